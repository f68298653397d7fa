/*
 * Holds one evaluation entry as four strings; every accessor passes its value through unchanged.
 */
package com.nordano.bean;

import java.io.Serializable;

public class EvalutionEntity implements Serializable{
	/**
	 * All four fields, the id included, are strings and stay null until their setters run.
	 */
	private String O_ID;
	private String OEI_Content;
	private String OEI_Type;
	private String OEI_Result;
	public String getO_ID() {
		return O_ID;
	}
	public void setO_ID(String o_ID) {
		// The parameter differs from the field only in letter case, so no this. is needed here.
		O_ID = o_ID;
	}
	public String getOEI_Content() {
		return OEI_Content;
	}
	public void setOEI_Content(String oEI_Content) {
		OEI_Content = oEI_Content;
	}
	public String getOEI_Type() {
		return OEI_Type;
	}
	public void setOEI_Type(String oEI_Type) {
		OEI_Type = oEI_Type;
	}
	public String getOEI_Result() {
		return OEI_Result;
	}
	public void setOEI_Result(String oEI_Result) {
		OEI_Result = oEI_Result;
	}

}
