/*
 * Holds one vehicle's id and display text; there are no setters, so the values come only from
 * parsing a reply.
 */
package com.nordano.bean;

import java.io.Serializable;

/*
 * 车辆信息, one row of GetCustomerVehc as Gson reads it (keys "id" and "carinfo")
 */
public class CarInfoEntity implements Serializable {
	private int id;
	/** 显示并返回的车辆信息 **/
	private String carinfo;

	public int getId() {
		return id;
	}

	public String getCarinfo() {
		return carinfo;
	}
}
