package com.welrotec.android.microsd.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

/**
 * Utility class that provides methods to check if the microSD smartcard is supported by the handset, 
 * or to open the Service's application page.
 *
 */
public abstract class MicroSDAccessUtils {

	/**
	 * The service package name is appended to this prefix to build the store page URI.
	 */
	protected static final String MARKET_LOCATION = "market://details?id=";

	/**
	 * Returns a boolean indicating if the MircoSDAccess service can detect the microSDACL
	 * 
	 * @return true if the MircoSD can be detected, false otherwise.
	 */
	public static boolean handsetContainsMicroSDACL(){
		boolean microSDACLPresent = false;

		// Storage state is the only test made. No card hardware is queried.
		String state = Environment.getExternalStorageState();
		boolean extStorageAvailable = true;
		boolean extStorageWriteable = true;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			extStorageAvailable = extStorageWriteable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			extStorageAvailable = true;
			extStorageWriteable = false;
		}
		else {
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we can neither read nor write
			extStorageAvailable = extStorageWriteable = false;
		}
		// The method returns true only for MEDIA_MOUNTED. A read-only mount returns false, the
		// same as unmounted.
		if (extStorageAvailable && extStorageWriteable) {
			microSDACLPresent = true;
		}
		return microSDACLPresent;
	}

	/**
	 * Open the Microsd Access service application's page on Google Play.
	 * 
	 * @param context The application's context.
	 */
	public static void openServiceAppPageOnGooglePlay(Context context) {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW)
		.setData(Uri.parse(MARKET_LOCATION+MicroSDAccessRemoteServiceClient.SERVICE_PACKAGE_NAME));
		// This throws ActivityNotFoundException when no installed app handles market: URIs.
		context.startActivity(goToMarket);
	}


	/**
	 * Check if the Microsd Access service application is already installed on the handset.
	 * 
	 * @param context The application's context.
	 * 
	 * @return TRUE if the microSD service is already installed, or else return FALSE.
	 */
	public static boolean isServiceAppAlreadyInstalled(Context context) {
		boolean alreadyInstalled = false;
		PackageManager packageManager = context.getPackageManager();
		try {
			// Only existence matters. getPackageInfo throws NameNotFoundException when the package
			// is absent, which leaves the result false.
			packageManager.getPackageInfo(MicroSDAccessRemoteServiceClient.SERVICE_PACKAGE_NAME,PackageManager.GET_ACTIVITIES);
			alreadyInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			// not installed
		}
		return alreadyInstalled;
	}

	/**
	 * Check the status of the service.
	 * @param started If the service has been started or not.
	 * @param conn The connection to the Service.
	 */
	public static int updateServiceStatus(boolean started, IRemoteServiceConnection conn) {
		int status;
		// Maps (started, bound) to a status: (true, null) 10, (true, set) 11, (false, null) 9,
		// (false, set) 12.
		if(started){
			if(conn == null){
				status = 10;
			}else{
				status = 11;
			}
		}else{
			if(conn == null){
				status = 9;
			}else{
				status = 12;
			}
		}
		return status;
	}

}
