/*
 * Shared constants: Handler message codes, the "rtn" result codes that ConnectBox compares, and
 * the preference keys under which the session is stored.
 */
package com.valrador.loginsdk.utils;

public class Constants {
    /**
     * Value of "rtn" that ConnectBox treats as success; also used as the message what that carries
     * the reply.
     */
    public static final int RTN_CODE_OK = 0;
    public static final String ACCOUNT = "account";
    public static final String TOKEN = "token";
    public static final String USERINFO = "userInfo";
    /**
     * Sent by ConnectBox when the reply is null or cannot be parsed.
     */
    public static final int RTN_CODE_NO_RESULT = 200;

    public static final int LOGIN_CANCEL = 100;
    public static final int UPDATE_SUCCESS = 291;
    /**
     * MyGetTask sends WAITING_SHOW before a request and WAITING_DISMISS after it returns.
     */
    public static final int WAITING_SHOW = 292;
    public static final int WAITING_DISMISS = 293;

    /**
     * Together with certain errMsg texts, this code makes ConnectBox open the login screen instead
     * of passing the code on.
     */
    public static final int RTN_CODE_ERROR = 400;

    public static final int RTN_CODE_LOGIN_ERROR = 20009;

    //参数错误
    public static final int RTN_CODE_MOBILE_EXIST = 20003;//手机号已经存在
    public static final int RTN_CODE_MOBILE_ILLEGAL = 20004;//手机号非法
    public static final int RTN_CODE_PASSWORD_NOT_EQUALS = 20005;//密码不一致,原密码错误,
    public static final int RTN_CODE_SMS_VERIFYCODE_ERROR = 20006;//短信验证码错误
    public static final int RTN_CODE_SMS_VERIFYCODE_EXPIRE = 20014;//短信验证码失效
    public static final int RTN_CODE_OLD_PASSWORD_ILLEGAL = 20013;//原密码非法
    public static final int RTN_CODE_MOBILE_NOT_EXIST = 20012;
    public static final int RTN_CODE_UPLOAD_IMAGE_ERROR = 20015;//图片上传失败
    public static final int RTN_CODE_OVER_MAX_UPLOAD_LIMIT = 20017;//文件超过上传大小限制
    public static final int RTN_CODE_ILLEGAL_IMAGE_FORMAT = 20016;//不支持的图片格式

    //短信服务状态码
    public static final int RTN_CODE_SMS_SEND_FREQUENCY_OVER_LIMIT = 26001;//短信发送频率超过限制
    public static final int RTN_CODE_SMS_SEND_ERROR = 26002;//短信发送错误
}
