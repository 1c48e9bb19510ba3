/*
 * Names the two remote service calls and two task operations that the support screens pass to
 * SupportTask.executeTask.
 */
package com.melralor.mooestroevora.support;

public class SupportConstants
{
	public static final String SUPPORT_CLIENT = "contactSupportGetListClient";
	public static final String SUPPORT_SEND_EMAIL = "contactSupportSendMessageClient";
	
	public static final String GET_SEND = "getSend";
	public static final String GET_SUPPORT = "getSupport";
	
}
