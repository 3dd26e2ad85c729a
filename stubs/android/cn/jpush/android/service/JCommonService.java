/*
 * Stand-in for the JPush client SDK's JCommonService, the service an app subclasses and declares so the
 * SDK can run in its process. The JPush client is not served by any registry here; nothing binds to it.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
