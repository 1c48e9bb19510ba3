package com.welrotec.android.microsd;

/**
 * This class implements some static information about the SDK (version, name)
 */
public class Info {
	public static final String NAME = "Example MicroSD SDK";

	/**
	 * Reported to callers by MicroSD.getVersion().
	 */
	public static final String VERSION = "3.1.0";
	
}
