/*
 * Holds one check item as an integer flag, an integer id and two strings, set and read only
 * through plain accessors.
 */
package com.nordano.bean;

import java.io.Serializable;

public class CheckItemEntity implements Serializable {
	/**
	 * An int rather than a boolean, so callers compare it with numbers; a fresh object reads 0.
	 */
	private int IsNormal;

	private int oip_Id;
	private String i_Name;
	private String oip_Text;

	public int getIsNormal() {
		return IsNormal;
	}

	public void setIsNormal(int isNormal) {
		// The field starts with a capital letter, so the parameter does not shadow it and the bare
		// assignment writes the field.
		IsNormal = isNormal;
	}

	public int getOip_Id() {
		return oip_Id;
	}

	public void setOip_Id(int oip_Id) {
		this.oip_Id = oip_Id;
	}

	public String getI_Name() {
		return i_Name;
	}

	public void setI_Name(String i_Name) {
		this.i_Name = i_Name;
	}

	public String getOip_Text() {
		return oip_Text;
	}

	public void setOip_Text(String oip_Text) {
		this.oip_Text = oip_Text;
	}
}
