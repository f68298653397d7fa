package com.nordano.common;

/**
 * 配置信息
 */
public class Configs {
	/**
	 * 服务器地址, ends in "/". Set with -Dfixcar.url=...; by default the backend on this machine.
	 */
	public static String url = System.getProperty("fixcar.url", "http://localhost:8080/");
	/** 应用包名 **/
	public static final String PackString = "com.nordano.fixcar";
	/** SharedPreferences 文件名 **/
	public static final String sharedPreferencesName = "fixcar_config";
}
