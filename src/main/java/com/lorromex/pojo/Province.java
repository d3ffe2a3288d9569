/*
 * Bundles a province id and name with its City list. Every field type is Serializable, so the
 * whole object can go into an Intent.
 */
package com.lorromex.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A province with its cities; it travels to ChooseCityActivity as an Intent extra.
 */
public class Province implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pId;
	private String pName;
	/**
	 * Starts empty rather than null, so cities can be added through getCityList(), as CouponTest
	 * does.
	 */
	private ArrayList<City> cityList = new ArrayList<City>();

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public ArrayList<City> getCityList() {
		return cityList;
	}

	public void setCityList(ArrayList<City> cityList) {
		this.cityList = cityList;
	}
}
