package com.lorromex.pojo;

/**
 * A hot city of the city picker.
 */
public class PopCity {

	private String popId;
	private String popName;

	public String getPopId() {
		return popId;
	}

	public void setPopId(String popId) {
		this.popId = popId;
	}

	public String getPopName() {
		return popName;
	}

	public void setPopName(String popName) {
		this.popName = popName;
	}
}
