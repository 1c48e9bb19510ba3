package com.welrotec.android.microsd;

/**
 * Working mode of the microSD
 */
public class MicroSDMode {

	/**
	 * Default value for no terminal operating mode selected
	 */
	public static final byte NO_MODE = 0;
	
	/**
	 * Contact interface operating mode selected
	 */
	public static final byte CONTACT = 1;
	
	/**
	 * Deprecated - use CONTACT instead
	 */
	@Deprecated
	public static final byte ISO7816 = CONTACT;
	
	/**
	 * Proximity interface operating mode selected
	 */
	public static final byte CONTACTLESS = 2;

	/**
	 * Identifier for the T=0 smart card protocol
	 */
	static final int PROTOCOL_T0 = 0;
	
	/**
	 * Identifier for the T=1 smart card protocol
	 */
	static final int PROTOCOL_T1 = 1;
}
