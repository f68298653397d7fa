/*
 * Holds a booking address with its coordinates and an order address, all as text.
 */
package com.nordano.bean;

import java.io.Serializable;

/*
 * poi地址实体
 */
public class PoiAddressEntity implements Serializable {
	/**
	 * The fields are public as well as having accessors, so code can write them directly and
	 * bypass the setters; both routes use the same storage.
	 */
	public String OUA_BOOKINGADDRESS;
	/**
	 * The booking longitude and latitude are strings, so callers parse them before using them as
	 * numbers.
	 */
	public String OUA_BOOKINGLONG;
	public String OUA_BOOKINGLAT;
	public String OUA_ORDERADDRESS;

	public String getOUA_BOOKINGADDRESS() {
		return OUA_BOOKINGADDRESS;
	}

	public void setOUA_BOOKINGADDRESS(String oUA_BOOKINGADDRESS) {
		OUA_BOOKINGADDRESS = oUA_BOOKINGADDRESS;
	}

	public String getOUA_BOOKINGLONG() {
		return OUA_BOOKINGLONG;
	}

	public void setOUA_BOOKINGLONG(String oUA_BOOKINGLONG) {
		OUA_BOOKINGLONG = oUA_BOOKINGLONG;
	}

	public String getOUA_BOOKINGLAT() {
		return OUA_BOOKINGLAT;
	}

	public void setOUA_BOOKINGLAT(String oUA_BOOKINGLAT) {
		OUA_BOOKINGLAT = oUA_BOOKINGLAT;
	}

	public String getOUA_ORDERADDRESS() {
		return OUA_ORDERADDRESS;
	}

	public void setOUA_ORDERADDRESS(String oUA_ORDERADDRESS) {
		OUA_ORDERADDRESS = oUA_ORDERADDRESS;
	}

}
