/*
 * Gathers the app's fixed settings as public static final fields: server endpoints built by
 * appending paths to one base address, a separate image host, four int codes, a refresh interval
 * and a string key. Every endpoint is concatenated from URL, so changing the base moves all of
 * them together.
 */
package com.evtetec.carstransporter.util;

public class Constant {

	/**
	 * Java treats each concatenation below as a compile-time constant and copies its value into
	 * the classes that read it, so a change here means rebuilding those classes as well.
	 */
	public static final String URL = "https://app.transport-service.example";

	public static final String UPLOAD_POSITION = URL
			+ "/transposition/addtransposition";

	public static final String UPDATEDRIVER = URL + "/driver/updatedriver";

	public static final String UPDATEPASSWORD = URL + "/driver/updatepassword";

	public static final String UPLOAD_IMG = URL + "/common/uploadimg";

	public static final String QUICKLOGIN = URL + "/driver/quicktlogin";

	public static final String NORMAL_LOGIN = URL + "/driver/login";

	public static final String CODE = URL + "/common/getcode";

	/**
	 * This host stands apart from URL, so image addresses do not follow a change to the base.
	 */
	public static final String IMAGE_URL = "https://picture.transport-service.example";

	public static final String DEVICE_ID = URL + "/driver/querydriverdevice";

	public static final String MESSAGE_LIST = URL
			+ "/user/querymessagelist";

	/**
	 * The v2_0 paths sit on the same base; only their path prefix sets them apart from the older
	 * endpoints.
	 */
	public static final String COURSE_LIST = URL
			+ "/v2_0/driver/mytransports";

	public static final String COURSE_INFO = URL + "/v2_0/driver/transreport";
	
	public static final String CHANGE_COURSE_STATUS = URL
			+ "/transport/updatetransportstatus";
	
	public static final String DRIVERVALICODE = URL + "/driver/valicode";
	
	public static final String GETVALIDCODE = URL + "/driver/getvalidcode";
	
	public static final String MSG_STATUS = URL + "/v2_0/driver/sysstatus";

	public static final String REFRESH_POS = URL
			+ "/v2_0/driver/refreshposition";

	public static final String CURRENT_COURSE = URL
			+ "/v2_0/driver/home";
	
	public static final String TICKET_LIST = URL
			+ "/v2_0/driver/transportorders";
	
	public static final String OFF_WORK = URL
			 + "/v2_0/driver/work";

	public static final String TICKET_DETAIL = URL
			 + "/v2_0/driver/orderinfo";

	public static final String REFRESH = URL
			 + "/v2_0/driver/refreshhome";

	public static final String CHECK_VIN = URL
			 + "/v2_0/order/checkvin";

	public static final String GET_CAR = URL
			 + "/v2_0/autono/putauto";

	public static final String VIN_LIST = URL
			 + "/v2_0/autono/transautonolist";

	public static final String UPDATE_VIN = URL
			 + "/v2_0/autono/recordautono";

	public static final String VIN_INFO = URL
			 + "/v2_0/autono/autonoinfo";

	public static final String HANDLE_CAR = URL
			 + "/v2_0/autono/deliveryauto";

	public static final String UPDATE_POSITION = URL
			 + "/v2_0/driver/updateposition";
	
	public static final String CHECK_DRIVER = URL
			 + "/v2_0/driver/checkdriver";
	
	public static final String CHECK_IDENDIDY = URL
			 + "/v2_0/autono/checkauto";
	
	/**
	 * These four ints are distinct, 1000 to 1003, so any code that matches on them depends on each
	 * staying unique.
	 */
	public static final int GET_CHECK_REFRESH = 1000;

	public static final int GET_CHECK_LIST = 1001;

	public static final int HANDLE_CHECK_LIST = 1002;
	
	public static final int HANDLE_CHECK = 1003;
	
	/**
	 * The value is in milliseconds: 1000 × 60 × 15 = 900000, which is fifteen minutes and well
	 * within int range.
	 */
	public static final int TIME_INTERVAL = 1000 * 60 * 15;
	
	public static final String REFRESH_HOME = "refresh_home";

}
