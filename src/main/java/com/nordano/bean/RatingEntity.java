/*
 * Holds a rating's type and result as plain strings.
 */
package com.nordano.bean;

import java.io.Serializable;

public class RatingEntity implements Serializable{
	private String OEI_Resu;
	private String OEI_Type;
	public String getOEI_Type() {
		return OEI_Type;
	}
	public void setOEI_Type(String oEI_Type) {
		OEI_Type = oEI_Type;
	}
	public String getOEI_Resu() {
		return OEI_Resu;
	}
	public void setOEI_Resu(String oEI_Resu) {
		OEI_Resu = oEI_Resu;
	}

}
