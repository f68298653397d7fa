/*
 * Holds a summary of one upkeep or maintenance order: id, mileage, total fee, vehicle number,
 * state and order time. The accessors only copy values in and out.
 */
package com.nordano.bean;

import java.io.Serializable;

/*
 * 保养和养护订单信息
 */
public class UpkeepAndMaintainEntity implements Serializable{

	private int OrderId;
	private float VehcMileage;
	/**
	 * A float, so amounts in decimal currency are not stored exactly; summing 0.1 and 0.2 this way
	 * does not give exactly 0.3, so totals should be rounded before display.
	 */
	private float OrderTotalFee;
	private String CustomerVehcNo;
	/**
	 * The numeric state and its text in OrderStateStr are set separately, and no code here keeps
	 * them in agreement.
	 */
	private int OrderState;
	private String OrderStateStr;
	/**
	 * The order time is kept as a preformatted string, not a date, so sorting it as text only
	 * matches time order if the stored format allows that.
	 */
	private String OrdertimeStr;

	public int getOrderId() {
		return OrderId;
	}
	public void setOrderId(int orderId) {
		OrderId = orderId;
	}
	public float getVehcMileage() {
		return VehcMileage;
	}
	public void setVehcMileage(float vehcMileage) {
		VehcMileage = vehcMileage;
	}
	public float getOrderTotalFee() {
		return OrderTotalFee;
	}
	public void setOrderTotalFee(float orderTotalFee) {
		OrderTotalFee = orderTotalFee;
	}
	public String getCustomerVehcNo() {
		return CustomerVehcNo;
	}
	public void setCustomerVehcNo(String customerVehcNo) {
		CustomerVehcNo = customerVehcNo;
	}
	public int getOrderState() {
		return OrderState;
	}
	public void setOrderState(int orderState) {
		OrderState = orderState;
	}
	public String getOrderStateStr() {
		return OrderStateStr;
	}
	public void setOrderStateStr(String orderStateStr) {
		OrderStateStr = orderStateStr;
	}
	public String getOrdertimeStr() {
		return OrdertimeStr;
	}
	public void setOrdertimeStr(String ordertimeStr) {
		OrdertimeStr = ordertimeStr;
	}

}
