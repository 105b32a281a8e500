/*
 * Holds shared int codes and string keys as plain constants with no behaviour, so callers can use
 * one name instead of repeating a literal.
 */
package com.evtetec.carstransporter.util;

public class ConstantUtil {
	
    /**
     * The two int codes differ (1002 and 1001), so code comparing against them can tell them
     * apart.
     */
    public static final int FAST_LOGIN_REQUEST_CODE = 1002;
	
	public static final int MODIFY_PHONE_NUM = 1001;
	
	public static final String USER_INFO = "user_info"; 
	
	public static final String LOG_OUT = "logout";
	
	public static final String UPDATE_TICKET_STATUS = "update_ticket_status";
	
	public static final String HANDLE_TICKET = "handle_ticket";
	
	public static final String HANDLE_CAR_FLAG = "handle_car_flag";
	
	public static final String TICKET_NUMBER = "ticket_no";
	
	public static final String FINISH_TICKET_DETAIL = "finish_ticket_detail";
	
	public static final String MODIFY_USER_INFO = "modify_user_info";
	
	public static final String MODIFY_PHONE = "modify_phone";
	
	public static final String FINISH_FAST_LOGIN = "finish_fast_login";

	/**
	 * The value is the upper-case text YES, so equals comparisons against it are case-sensitive.
	 */
	public static final String YES = "YES";
	
}
