/*
 * Holds the integer result codes shared by the HTTP layer: 0 for success, 2001–2011 for request
 * and account errors, 8001–8004 for token problems, and 999 plus 9991–9994 for client-side
 * failures. HttpManager's failure mapping reports 999, 9991, 9992 and 9993, while an HttpException
 * passes its HTTP status code through instead.
 */
package com.selmeria.base.http;

public class HttpResultCode {
    public static final int SUCCESS = 0;
    public static final int PARAM_DONOT_EMPTY = 2002;
    public static final int VER_CODE_INVALID = 2003;
    public static final int VER_CODE_ERROE = 2004;
    public static final int ACCOUNT_HAS_EXIST = 2005;
    public static final int PSW_DECRYPT_ERROR = 2006;
    public static final int MD5_DECRYPT_ERROR = 2007;
    public static final int UNRECOGNIZED_LOGIN_TYPE = 2008;
    public static final int ACCOUNT_OR_PSW_MISMATCH = 2009;
    public static final int ACCOUNT_REPEAT = 2010;
    public static final int ACCOUNT_NOT_EXIST = 2011;
    public static final int TOKEN_VERIFY_FAIL = 8001;
    public static final int TOKEN_INVALID = 8002;
    public static final int TOKEN_EXPIRED = 8003;
    public static final int TOKEN_REMOTE_LOGIN = 8004;
    public static final int NETWORK_CONNECTION_FAILED = 999;
    public static final int UNKNOWN_HOST_EXCEPTION = 9991;
    public static final int SOCKET_TIMEOUT_EXCEPTION = 9992;
    public static final int CONNECT_EXCEPTION = 9993;
    public static final int HTTP_EXCEPTION = 9994;
    public static final int FORWARD_ERROR = 2001;
}
