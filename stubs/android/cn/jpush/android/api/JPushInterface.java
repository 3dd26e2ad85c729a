/*
 * Stand-in for the JPush client SDK's JPushInterface (cn.jpush.android.api). The JPush client is not
 * served by any registry here (the served io.github.jpush:jiguang-sdk is the server-side REST SDK) and
 * its push service can't be reached, so this class is also the device end of the push service: it keeps
 * the alias and hands pushes to the app's receiver the way the service would.
 *
 * Delivery format: a broadcast limited to the app's package (so the system hands it to the receiver
 * registered in the manifest), action ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE",
 * string extra EXTRA_TYPE = "jpush.type" saying which callback of JPushMessageReceiver it is for:
 *  - TYPE_ALIAS_RESULT = "alias_result": extras "jpush.alias" (String), "jpush.sequence" (int),
 *    "jpush.errorCode" (int, 0 = success) -> onAliasOperatorResult(Context, JPushMessage).
 *  - TYPE_NOTIFICATION_OPENED = "notification_opened": extras "jpush.title", "jpush.content",
 *    "jpush.extras" (Strings; extras is the notification's JSON object text)
 *    -> onNotifyMessageOpened(Context, NotificationMessage).
 * setAlias sends the first; openNotification (called by whoever plays the push sender, e.g. a test)
 * sends the second, as when the user taps a notification pushed to that alias.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    public static final String EXTRA_TYPE = "jpush.type";
    public static final String TYPE_ALIAS_RESULT = "alias_result";
    public static final String TYPE_NOTIFICATION_OPENED = "notification_opened";
    public static final String EXTRA_ALIAS = "jpush.alias";
    public static final String EXTRA_SEQUENCE = "jpush.sequence";
    public static final String EXTRA_ERROR_CODE = "jpush.errorCode";
    public static final String EXTRA_TITLE = "jpush.title";
    public static final String EXTRA_CONTENT = "jpush.content";
    public static final String EXTRA_EXTRAS = "jpush.extras";

    private static final String TAG = "JPush";
    private static boolean debug;
    private static volatile String registrationId = "";
    private static volatile String alias;

    public static void init(Context context) {
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        }
        if (debug) Log.d(TAG, "init, registration id " + registrationId);
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /** Keeps the alias and reports the result to the app's receiver, as the push service does. */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        if (debug) Log.d(TAG, "setAlias " + sequence + ": " + newAlias);
        Intent intent = message(context, TYPE_ALIAS_RESULT)
                .putExtra(EXTRA_ALIAS, newAlias)
                .putExtra(EXTRA_SEQUENCE, sequence)
                .putExtra(EXTRA_ERROR_CODE, 0);
        context.sendBroadcast(intent);
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    /**
     * The push service's side: a notification pushed to {@code toAlias} and opened by the user reaches
     * the app's receiver. Returns false (nothing delivered) when this device does not hold that alias.
     */
    public static boolean openNotification(Context context, String toAlias, String title, String content,
                                           String extrasJson) {
        if (toAlias == null || !toAlias.equals(alias)) {
            return false;
        }
        Intent intent = message(context, TYPE_NOTIFICATION_OPENED)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_EXTRAS, extrasJson);
        context.sendBroadcast(intent);
        return true;
    }

    private static Intent message(Context context, String type) {
        return new Intent(ACTION_RECEIVER_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_TYPE, type);
    }
}
