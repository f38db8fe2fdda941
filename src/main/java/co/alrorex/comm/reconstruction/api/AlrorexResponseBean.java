/*
 * Carries one HTTP result as a status code and body text, where negative codes mark failures
 * before any reply; isSuccess means 200 to 299 and isServerError means 500 or above.
 */
package co.alrorex.comm.reconstruction.api;

import java.net.HttpURLConnection;

/**
 * 网络请求返回对象
 */
public class AlrorexResponseBean {
    /** 连接异常，没有正常返回 */
    public static final int CONNECT_ERROR = -1;
    /** 连接异常，业务代码出错 */
    public static final int LOCATION_ERROR = -3;
    /** 未授权，登录失败 */
    public static final int NOT_AUTHORIZE = 401;
    /** 业务逻辑错误 */
    public static final int SECURITY = 400;

    /** 状态码 */
    public int state;
    /** 返回json的body部分 */
    public String value;

    boolean isSuccess() {
        return state >= HttpURLConnection.HTTP_OK && state < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    boolean isServerError() {
        return state >= HttpURLConnection.HTTP_INTERNAL_ERROR;
    }
}
