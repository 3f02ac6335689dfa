/*
 * Keys and fixed values for app settings. FavoriteActivity uses SETTING_TAG as the preferences
 * file name and reads NIGHT_TAG from it as a boolean.
 */
package com.aldazo.model;

public class SettingInfo {

	/**
	 * On and off value strings for settings; nothing in this document reads them.
	 */
	public static final String SETTING_OFF = "off";
	public static final String SETTING_ON = "on";
	public static final String SETTING_TAG = "setting_tag";
	public static final String USERACCOUNT = "useraccount";
	// 是否无图版
	public static final String FUCLL_CONTENT_TAG = "full_content_tag";

	public static final String FONT_SIZE = "size";

	/**
	 * The font size values are the literal display strings shown, compared as plain text.
	 */
	public static final String FONT_SIZE_SMALL = "小";

	public static final String FONT_SIZE_MIDDLE = "中";

	public static final String FONT_SIZE_BIG = "大";

	// 是否夜间版
	public static final String NIGHT_TAG = "night_tag";

	// 是否允许推送提示
	public static final String PUSH_TAG = "push_tag";

	// 是否允许在非wifi情况加载图片
	public static final String NET_WORK_TAG = "net_work_tag";

	// 是否清楚缓存
	public static final String CLEAN_TAG = "clean_tag";

	// 无图版的状态
	public static final String NET_STATE = "net_state";
	public static final String NET_ON = "net_on";
	public static final String NET_OFF = "net_off";

}
