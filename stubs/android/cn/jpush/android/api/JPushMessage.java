/*
 * Stand-in for the JPush client SDK's JPushMessage (result of an alias operation): the JPush client is
 * not served by any registry here.
 */
package cn.jpush.android.api;

public class JPushMessage {
    private final String alias;
    private final int sequence;
    private final int errorCode;

    public JPushMessage(String alias, int sequence, int errorCode) {
        this.alias = alias;
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{alias='" + alias + "', sequence=" + sequence + ", errorCode=" + errorCode + "}";
    }
}
