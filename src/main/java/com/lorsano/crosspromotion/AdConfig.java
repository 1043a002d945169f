/*
 * Builds the request URLs for the cross-promotion ad server. Every endpoint hangs off one server
 * root read from a system property. The page getters then append the app package name, a fixed
 * version code and the device id as the p, v and deviceid query parameters. Call init before any
 * getter, or the p parameter stays empty; call setDeviceUUID first as well, or deviceid stays
 * empty.
 */
package com.lorsano.crosspromotion;

import android.content.Context;

public class AdConfig {

	// the ad server's root, a base URL ending in '/': the system property crosspromotion.server
	private final static String SERVER = System.getProperty("crosspromotion.server", "https://apc.crosspromo.example/");
	private final static String URL_POPWINDOW = SERVER + "api/popwindow.php";
	private final static String URL_POPBLOCK = SERVER + "api/popblock.php";
	/**
	 * The bare server root, so getExitCPDataUrl queries the root itself rather than an api/
	 * script.
	 */
	private final static String ADDATAURL = SERVER;
	private final static String MOREGAMEWEBURL = SERVER + "MoreGame/";
	private final static String POSTCLICKURL = SERVER + "api/clickpost.php";

	private static String DeviceUUID = "";
	private static Context mContext;


	private static String AppPackageName = "";
	/**
	 * Sent as the v parameter on every page URL; nothing in this class changes it.
	 */
	private static int VerCode = 7;

	/**
	 * The context is kept only to read the package name, which then goes into each URL as p.
	 */
	public static void init(Context context){
		mContext = context;
		AppPackageName = mContext.getPackageName();
	}
	public static void setDeviceUUID(String value){
		DeviceUUID = value;
	}
	// -----------------------------------------------------
	// <PopWindow API url>
	// -----------------------------------------------------
	public static String getPopWindowUrl() {
		// Example: with package com.game and device id abc this gives SERVER +
		// "api/popwindow.php?p=com.game&v=7&deviceid=abc".
		return URL_POPWINDOW + "?p=" + AppPackageName +
				"&v=" + VerCode +
				"&deviceid=" + DeviceUUID;
	}

	// -----------------------------------------------------
	// <PopBlock API url>
	// -----------------------------------------------------
	public static String getPopBlockUrl() {
		return URL_POPBLOCK + "?p=" + AppPackageName +
				"&v=" + VerCode +
				"&deviceid=" + DeviceUUID;
	}

	// -----------------------------------------------------
	// <ExitCp API url>
	// -----------------------------------------------------
	public static String getExitCPDataUrl() {
		return ADDATAURL + "?p=" + AppPackageName +
				"&v=" + VerCode +
				"&deviceid=" + DeviceUUID;
	}

	// -----------------------------------------------------
	// <MoreGame API url>
	// -----------------------------------------------------
	public static String getMorePageDataURL() {
		return MOREGAMEWEBURL + "?p=" + AppPackageName +
				"&v=" + VerCode +
				"&deviceid=" + DeviceUUID;
	}
	/**
	 * Unlike the other getters, this one returns the endpoint with no query parameters.
	 */
	public static String getPostClickUrl(){
		return POSTCLICKURL;
	}

}
