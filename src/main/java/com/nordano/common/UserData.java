/*
 * Static fields for the signed-in user and their shop, read by screens such as the order form;
 * they keep Java defaults (0, null) until set.
 */
package com.nordano.common;

/**
 * 登录用户的信息, filled by LoginActivity
 */
public class UserData {
	public static int userId;
	/** 用户编号 **/
	public static String usercode;
	public static String userName;
	public static String userMoblie;
	public static String usersex;
	/** 所属门店 **/
	public static String shopName;
	/** 登录时输入的手机号 **/
	public static String loginMobile;
	/** 门店地址及经纬度 **/
	public static String csAddress;
	/**
	 * Together with csAddress, these give the order form its default location.
	 */
	public static double cs_Lng;
	public static double cs_Lat;
}
