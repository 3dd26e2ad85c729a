/*
 * Stand-in for the JPush client SDK's NotificationMessage: the JPush client is not served by any
 * registry here. Holds what JPushMessageReceiver reads from a delivered notification.
 */
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    /** The notification's extras as JSON object text. */
    public String notificationExtras;
}
