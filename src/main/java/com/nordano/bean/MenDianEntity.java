/*
 * Holds a service station's name and its coordinates as text, with plain accessors.
 */
package com.nordano.bean;

import java.io.Serializable;

/*
 *服务站信息
 */
public class MenDianEntity implements Serializable{
	/**
	 * Latitude and longitude are stored as strings, so a caller must parse them before doing any
	 * numeric work.
	 */
	private String CS_Lat;
	private String CS_Lng;
	private String Cs_Name;
	public String getCs_Name() {
		return Cs_Name;
	}
	public void setCs_Name(String cs_Name) {
		Cs_Name = cs_Name;
	}
	public String getCS_Lng() {
		return CS_Lng;
	}
	public void setCS_Lng(String cS_Lng) {
		CS_Lng = cS_Lng;
	}
	public String getCS_Lat() {
		return CS_Lat;
	}
	public void setCS_Lat(String cS_Lat) {
		CS_Lat = cS_Lat;
	}

}
