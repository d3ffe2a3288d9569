/*
 * Holds the app-wide constants: server endpoint URLs built from one base address, the keys and
 * values used with status replies, broadcast action names, and image-size and maintenance flags.
 */
package com.lorromex.common;

/**
 * 定义常量
 */
public class Constants {

	/**
	 * Every endpoint below is this base with a path appended, and the base ends in a slash, so
	 * changing it moves all of them together.
	 */
	private static final String BASEURL = "http://api.coupon-service.example/yoquan/";// 圈子基本地址
	public static final String VERSIONMANUALTEST = BASEURL + "Version/ManualTest";// 手动检查版本
	public static final String BUSINESSLIST = BASEURL + "Business/BaseInfo";// 圈子基本信息
	public static final String COUPONLIST = BASEURL + "Coupon/Baseinfo";// 优惠券基本信息
	public static final String ADVICEFEEDBACK = BASEURL + "About/AdviceFeedback"; // 意见反馈
	public static final String APPRECOMMEND = BASEURL + "AppRecommend/AppInfo";// 应用推荐
	public static final String APPDOWNLOADCOUNT = BASEURL + "AppRecommend/Download";// 应用推荐 下载统计
	public static final String USERCLIENT = BASEURL + "UserClient/BaseInfo";
	public static final String YOQUAN = "1"; // 圈子标识
	public static final String STATUS = "status";
	public static final String LISTNAME = "listname";
	public static final String OK = "ok"; // 成功
	public static final String FAIL = "fail"; // 失败
	/**
	 * QUXIAO, DOWNQUXIAO and QUXIAOUPDATA carry the app's package-style prefix, which keeps these
	 * broadcast action strings apart from other apps' actions; UPDATAINFO has no such prefix.
	 */
	public static final String QUXIAO = "com.lorromex.yoquan.QUXIAO"; // 广播 事件
	public static final String UPDATAINFO = "updatainfo"; // 广播 事件
	public static final String DOWNQUXIAO = "com.lorromex.yoquan.DOWNQUXIAO";
	public static final String QUXIAOUPDATA = "com.lorromex.yoquan.QUXIAOUPDATA";

	// 定义加载隐式的图片 枚举类型
	public static final int BIG = 1; // 大图片
	public static final int SMALL = 0; // 小图片
	public static final String BIGIMG = "BigImage";
	public static final String SMALLIMG = "SmallImage";
	public static final String CHANGECITY = BASEURL + "Area/ProvinceCity";// 切换城市
	public static final String GOTOBUSINESSLIST = "BusinessListById";
	public static final String GETBASEINFOANDUPDATA = "test";
	/**
	 * SYSTEM has the same value as BIG, so the two can only be told apart by where they are used.
	 */
	public static final int SYSTEM = 1; // 系统维护

}
