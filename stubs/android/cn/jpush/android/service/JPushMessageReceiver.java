/*
 * Stand-in for the JPush client SDK's JPushMessageReceiver: the JPush client is not served by any
 * registry here. onReceive turns the broadcast that JPushInterface sends (format described at the top
 * of JPushInterface.java) into the callback it stands for.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(JPushInterface.EXTRA_TYPE);
        if (JPushInterface.TYPE_ALIAS_RESULT.equals(type)) {
            onAliasOperatorResult(context, new JPushMessage(intent.getStringExtra(JPushInterface.EXTRA_ALIAS),
                    intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0),
                    intent.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, 0)));
        } else if (JPushInterface.TYPE_NOTIFICATION_OPENED.equals(type)) {
            NotificationMessage message = new NotificationMessage();
            message.notificationTitle = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
            message.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_CONTENT);
            message.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRAS);
            onNotifyMessageOpened(context, message);
        }
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
