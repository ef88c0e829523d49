package com.valrador.stereoImgLib;

/**
 * Result fields of the last LibImgFun call. They are static, so callers read them as Info.errCode,
 * Info.width and Info.height after the call; 0 in errCode means success.
 */
public class Info {
    public static int errCode;
    public static int width;
    public static int height;
}
