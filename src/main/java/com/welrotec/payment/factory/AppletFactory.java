package com.welrotec.payment.factory;

import android.content.Context;

import com.welrotec.payment.exception.AppletTypeNotSupportedException;
import com.welrotec.payment.generic.AbstractEMVApplet;
import com.welrotec.payment.mchipadvance.MchipAdvanceApplet;
import com.welrotec.payment.mpp.MPPApplet;
import com.welrotec.payment.puremobile.PureMobileApplet;
import com.welrotec.payment.vmpa.VMPAApplet;

/**
 * Factory class aiming at creating Applet Object according a given Applet type
 */
public class AppletFactory {
	/**
	 * Type codes accepted by createApplet; any other value makes it throw
	 * AppletTypeNotSupportedException.
	 */
	public static final int MCHIP_ADVANCE_APPLET = 1;
	public static final int VMPA_APPLET = 2;
	public static final int MPP_APPLET = 3;
	public static final int PURE_MOBILE_APPLET = 4;
	
	
	/**
	 * @param context Context
	 * @param appletType Applet type, int value contained in AppletFactory
	 * @return Object describing the applet
	 * @throws AppletTypeNotSupportedException Applet is not supported by the framework
	 */
	public static AbstractEMVApplet createApplet(Context context, int appletType) throws AppletTypeNotSupportedException,Exception{
		// Every call builds a new applet object, and applet constructors may throw, hence the
		// broad Exception.
		switch (appletType) {
			case MCHIP_ADVANCE_APPLET:
				return new MchipAdvanceApplet(context);

			case VMPA_APPLET:
				return new VMPAApplet(context);

			case MPP_APPLET:
				return new MPPApplet(context);
				
			case PURE_MOBILE_APPLET:
				return new PureMobileApplet(context);

			default:
				throw new AppletTypeNotSupportedException();
		}
	}
}
