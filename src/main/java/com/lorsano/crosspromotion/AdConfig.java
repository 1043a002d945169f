package com.lorsano.crosspromotion;

import android.content.Context;

public class AdConfig {

	private final static String URL_POPWINDOW = "https://apc.crosspromo.example/api/popwindow.php";
	private final static String URL_POPBLOCK = "https://apc.crosspromo.example/api/popblock.php";
	private final static String ADDATAURL = "https://apc.crosspromo.example/";
	private final static String MOREGAMEWEBURL = "https://apc.crosspromo.example/MoreGame/";
	private final static String POSTCLICKURL = "https://apc.crosspromo.example/api/clickpost.php";

	private static String DeviceUUID = "";
	private static Context mContext;


	private static String AppPackageName = "";
	private static int VerCode = 7;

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
	public static String getPostClickUrl(){
		return POSTCLICKURL;
	}

}
