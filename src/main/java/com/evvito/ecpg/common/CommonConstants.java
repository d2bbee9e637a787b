/*
 * Shared literals for the payment gateway code: flag values for the IS_VALID column, URL
 * separators, transaction modes in both numeric and text form, and the success response code.
 */
package com.evvito.ecpg.common;

public class CommonConstants {

	public static final String IS_VALID_Y = "Y";
	public static final String IS_VALID_N = "N";
	public static final String SLASH = "/";
	public static final String QUESTION = "?";
	public static final String AMPERSAND = "&";
	
	/**
	 * The gateway uses these numbers as TransMode in the request URL and in its notifications, and
	 * the service maps them to and from the text modes below.
	 */
	public static final int TRANSMODE_INT_BASIC = 0;
	public static final int TRANSMODE_INT_INSTALLMENT = 1;
	public static final int TRANSMODE_INT_BONUS = 2;
	
	public static final String TRANSMODE_BASIC = "BASIC";
	public static final String TRANSMODE_INSTALLMENT = "INSTALLMENT";
	public static final String TRANSMODE_BONUS = "BONUS";
	
	public static final String STATUS_SUCCESS = "00";
	
}
