/*
 * Static helpers used across screens: blank-string checks, a double-tap guard, mobile-number
 * validation, reformatting date strings and finding their weekday, hiding the keyboard, sizing a
 * ListView to all its rows, and comma joining. Both date methods go through parse, which chooses
 * its pattern from the trimmed length, so any string longer than 10 characters must include
 * seconds or it yields "".
 */
package com.evtetec.carstransporter.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Util {

	private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	/**
	 * The time of the last click that isFastClick accepted; it is static, so one guard is shared
	 * by every caller.
	 */
	private static long lastClickTime;

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 两次点击间隔小于ms毫秒时视为重复点击
	 */
	public static synchronized boolean isFastClick(long ms) {
		long time = System.currentTimeMillis();
		// A rejected click does not move lastClickTime; with ms=500, taps 300 ms and 600 ms after
		// an accepted one are rejected and accepted.
		if (time - lastClickTime < ms) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 校验11位大陆手机号
	 */
	public static boolean checkPno(String phone) {
		// The pattern is a 1, then a digit from 3 to 9, then nine more digits; matches requires
		// the whole string to fit, so spaces or a country prefix fail.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为 "MM-dd HH:mm"，"yyyy-MM-dd" 转为 "MM-dd"
	 */
	public static String getTimeStr(String time) {
		Date date = parse(time);
		if (date == null) {
			return "";
		}
		String pattern = time.trim().length() > 10 ? "MM-dd HH:mm" : "MM-dd";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 日期对应的星期，如"周三"
	 */
	public static String getWeek(String time) {
		Date date = parse(time);
		if (date == null) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes WEEK
		// from 0.
		return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	private static Date parse(String time) {
		if (isEmpty(time)) {
			return null;
		}
		String pattern = time.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * ScrollView中的ListView按所有子项设置高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 以逗号拼接
	 */
	public static String spliceStr(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String str : list) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(str);
		}
		return sb.toString();
	}
}
