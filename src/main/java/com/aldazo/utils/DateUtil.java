/*
 * Pulls the millisecond count between "Date(" and "+0800" out of a JSON date string and formats it
 * as yyyy.MM.dd in the device's default time zone.
 */
package com.aldazo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {

	/**
	 * 把从网络JSON获取的时间戳转换成"yyyy.MM.dd"格式的String，解析失败返回空字符串
	 */
	public static String getDate(String json) {
		String result = "";
		try {
			Pattern pattern = Pattern.compile("Date\\((.*)\\+0800");
			Matcher macther = pattern.matcher(json);
			// If nothing matches, group throws, and the catch turns that into an empty result.
			macther.find();
			String date = macther.group(1);

			Date d = new Date(Long.parseLong(date));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			result = sdf.format(d);
		} catch (Exception e) {
		}
		return result;
	}
}
