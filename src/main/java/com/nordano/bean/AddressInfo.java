/*
 * Holds one search result as plain serializable fields, so it can be passed between screens in an
 * Intent.
 */
package com.nordano.bean;

import java.io.Serializable;

/*
 * 检索到的地址, one point of the keyword search. Coordinates stay Strings.
 */
public class AddressInfo implements Serializable {
	private String name;
	private String cityName;
	/**
	 * address and type have setters but no getters here.
	 */
	private String address;
	private String district;
	private String type;
	/**
	 * Longitude and latitude are kept as text, so a reader has to parse them, e.g. with
	 * Double.valueOf, before using them as numbers.
	 */
	private String longitude;
	private String latitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
