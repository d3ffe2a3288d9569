/*
 * A city's id and name. Being Serializable lets it travel inside Province's city list when a
 * Province is put into an Intent.
 */
package com.lorromex.pojo;

import java.io.Serializable;

public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cityId;
	private String cityName;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
