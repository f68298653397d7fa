/*
 * Holds one progress step as two pieces of text, a time and an operation type, which nothing here
 * parses.
 */
package com.nordano.bean;

import java.io.Serializable;

public class ProgressEntity implements Serializable {
	/**
	 * Both fields stay null until set, and the setters accept any string, empty ones included.
	 */
	private String OperateTimeStr;
	private String OperateTypeStr;

	public String getOperateTimeStr() {
		return OperateTimeStr;
	}

	public void setOperateTimeStr(String operateTimeStr) {
		OperateTimeStr = operateTimeStr;
	}

	public String getOperateTypeStr() {
		return OperateTypeStr;
	}

	public void setOperateTypeStr(String operateTypeStr) {
		OperateTypeStr = operateTypeStr;
	}

}
