// Stand-in for RxPermissions 3 (RxJava 3); the library is not served here. request() asks the
// activity for the permissions through its ActivityResultRegistry and emits once: true only if all
// are granted (at once when they already are).
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import io.reactivex.rxjava3.core.Observable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class RxPermissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            // With no permissions this stays true, so request emits true at once; RxPermissions
            // itself throws IllegalArgumentException when request is given an empty permission
            // list.
            boolean granted = true;
            for (String p : permissions) {
                granted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
            launcher.set(activity.getActivityResultRegistry().register("rxpermissions#" + NEXT_KEY.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                        launcher.get().unregister();
                        emitter.onNext(!result.isEmpty() && !result.containsValue(false));
                        emitter.onComplete();
                    }));
            launcher.get().launch(permissions);
        });
    }
}
