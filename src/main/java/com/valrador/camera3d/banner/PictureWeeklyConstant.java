/*
 * Constants shared by the recommendation screens, plus one mutable static that hands the chosen
 * item from the list to the detail screens. The host and IP pairs are swapped in URLs only when
 * NET_STATE_CURR equals NET_STATE_INNER. The category codes are compared with each item's parsed
 * category. ONCLICK_FROM_LIST is the handler message code for row button taps and for closing the
 * image preview.
 */
package com.valrador.camera3d.banner;

/**
 *  随手拍注释
 *
 */
public class PictureWeeklyConstant {
	//预生产
    public static final String DEV_URL_PUB = "content.dev-server.example";
    public static final String DEV_IP_PUB = "192.168.20.121";
    //投稿
    public static final String DEV_URL_STORE = "upload.dev-server.example";
    public static final String DEV_IP_STORE = "192.168.20.123";
	//anole
	public static final String DEV_URL_ANOLE= "web.dev-server.example";
	public static final String DEV_IP_ANOLE = "192.168.20.203";
    //推荐参数
	public static final int CATEGORY_SOLICIT = 0;
	public static final int CATEGORY_SELECTION = 1;
	public static final int CATEGORY_GENERAL = 2;

	public static final int ONCLICK_FROM_LIST = 291;//webView返回键和列表点击事件

	//网络标识
	public static final int NET_STATE_NORMAL = 1;
	public static final int NET_STATE_STAGING = 2;
	public static final int NET_STATE_INNER = 3;
	//当前使用的网络
	public static final int NET_STATE_CURR = 1;

	//状态返回值
	public static final int RTN_CODE_OK = 200;// 操作成功
	public static final int RTN_CODE_PARAM_ERR = 400;// 参数错误
	public static final int RTN_CODE_NOT_AUTHORIZED = 401;// 未授权访问
	public static final int RTN_CODE_NOT_FOUND = 404;// 无对应的数据
	public static final int RTN_CODE_EXCEPTION = 201;// 程序异常
	public static final int RTN_CODE_SERVER_ERROR = 500;// 服务器异常

	/**
	 * Written by the row button in PictureAdatper and by the row click in PictureWeeklyActivity,
	 * then read by the screens they start. It stays null until the first selection.
	 */
	public static PictureRecommend mPictureRecommend = null;

}
