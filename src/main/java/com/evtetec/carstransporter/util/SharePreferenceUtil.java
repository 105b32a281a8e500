package com.evtetec.carstransporter.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

	public static final String USER_NAME = "username";

	public static final String PASSWORD = "password";

	public static final String IS_FIRST_LOGIN = "is_first_login";

	public static final String REGISTRATION_ID = "RegistrationId";

	public static final String IS_LOG_OUT = "is_log_out";

	public static final String COULD_LOG_OUT = "couldLogout";
	
	public static final String IS_LOGIN = "islogin";
	
	public static final String DRIVER_ID = "driver_id";

	/**
	 * 设置用户名
	 * 
	 * @param context
	 *            上下文对象
	 * @param name
	 *            用户名
	 */
	public static void setUserName(Context context, String name) {
		SharedPreferences sp = context.getSharedPreferences(USER_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(USER_NAME, name);
		editor.commit();
	}

	/**
	 * 获取用户名
	 * 
	 * @param context
	 *            上下文对象
	 * @return String 用户名
	 */
	public static String getUserName(Context context) {
		String username = context.getSharedPreferences(USER_NAME,
				Context.MODE_PRIVATE).getString(USER_NAME, "");
		return username;
	}

	/**
	 * 设置密码
	 * 
	 * @param context
	 *            上下文对象
	 * @param password
	 *            密码
	 */
	public static void setPassword(Context context, String password) {
		SharedPreferences sp = context.getSharedPreferences(PASSWORD,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PASSWORD, password);
		editor.commit();
	}

	/**
	 * 获取密码
	 * 
	 * @param context
	 *            上下文对象
	 * @return String 密码
	 */
	public static String getPassword(Context context) {
		String password = context.getSharedPreferences(PASSWORD,
				Context.MODE_PRIVATE).getString(PASSWORD, "");
		return password;
	}

	/**
	 * 设置是否是第一次登陆
	 * 
	 * @param context
	 *            上下文对象
	 * @param isFirstLogin
	 *            user is first login or not
	 */
	public static void setFirstLogin(Context context, boolean isFirstLogin) {
		SharedPreferences sp = context.getSharedPreferences(IS_FIRST_LOGIN,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(IS_FIRST_LOGIN, isFirstLogin);
		editor.commit();
	}

	/**
	 * 获取是否是第一次登陆
	 * 
	 * @param context
	 *            上下文对象
	 * @return boolean 是否第一次登陆
	 */
	public static boolean getIsFirstLogin(Context context) {
		boolean isFirstLogin = context.getSharedPreferences(IS_FIRST_LOGIN,
				Context.MODE_PRIVATE).getBoolean(IS_FIRST_LOGIN, true);
		return isFirstLogin;
	}

	/**
	 * 设置否是注销登陆
	 * 
	 * @param context
	 *            上下文对象
	 * @param logOut
	 *            user has logged out or not
	 */
	public static void setIsLogOut(Context context, boolean logOut) {
		SharedPreferences sp = context.getSharedPreferences(IS_LOG_OUT,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(IS_LOG_OUT, logOut);
		editor.commit();
	}

	/**
	 * 获取是否注销过
	 * 
	 * @param context
	 *            上下文对象
	 * @return boolean 是否注销

	 */
	public static boolean getIsLogOut(Context context) {
		boolean isLogout = context.getSharedPreferences(IS_LOG_OUT,
				Context.MODE_PRIVATE).getBoolean(IS_LOG_OUT, false);
		return isLogout;
	}
	
	/**
	 * 设置推送注册id
	 * 
	 * @param context
	 *            上下文对象
	 * @param RegistrationId
	 *            user's RegistrationId
	 */
	public static void setRegistrationId(Context context, String RegistrationId) {
		SharedPreferences sp = context.getSharedPreferences(REGISTRATION_ID,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(REGISTRATION_ID, RegistrationId);
		editor.commit();
	}
	
	/**
	 * get user's RegistrationId
	 * 
	 * @param context
	 *            上下文对象
	 * @return RegistrationId

	 */
	public static String getRegistrationId(Context context) {
		String RegistrationId = context.getSharedPreferences(REGISTRATION_ID,
				Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
		return RegistrationId;
	}
	
	/**
	 * 设置是否是可以注销登陆
	 * 
	 * @param context
	 *            上下文对象
	 * @param couldLogOut
	 *           could logout no yes
	 */
	public static void setCouldLogOut(Context context, boolean couldLogOut) {
		SharedPreferences sp = context.getSharedPreferences(COULD_LOG_OUT,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(COULD_LOG_OUT, couldLogOut);
		editor.commit();
	}
	
	/**
	 * get couldLogOut or not
	 * 
	 * @param context
	 *            上下文对象
	 * @return couldLogOut

	 */
	public static boolean getCouldLogout(Context context){
		boolean couldLogout = context.getSharedPreferences(COULD_LOG_OUT,
				Context.MODE_PRIVATE).getBoolean(COULD_LOG_OUT, true);
		return couldLogout;
	}
	
	/**
	 * set is user isLogin
	 * 
	 * @param context
	 *            上下文对象
	 * @param islogin
	 */
	public static void setIsLogin(Context context,boolean islogin){
		SharedPreferences sp = context.getSharedPreferences(IS_LOGIN,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(IS_LOGIN, islogin);
		editor.commit();
	}
	
	/**
	 * get is user is login or not
	 * 
	 * @param context
	 *            上下文对象
	 * @return boolean 用户是否登录
	 */
	public static boolean getIsLogin(Context context){
		boolean isLogin = context.getSharedPreferences(IS_LOGIN,
				Context.MODE_PRIVATE).getBoolean(IS_LOGIN, false);
		return isLogin;
	}
	
	/**
	 * set the driver id
	 * @param context
	 * @param driverid
	 */
	public static void setDriverId(Context context,String driverid){
		SharedPreferences sp = context.getSharedPreferences(DRIVER_ID,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(DRIVER_ID, driverid);
		editor.commit();
	}
	
	/**
	 * get the driver id
	 * @param context
	 * @return the stored driver id, or an empty string if none
	 */
	public static String getDriverId(Context context){
		String driverid = context.getSharedPreferences(DRIVER_ID,
				Context.MODE_PRIVATE).getString(DRIVER_ID, "");
		return driverid;
	}
	
	
}
