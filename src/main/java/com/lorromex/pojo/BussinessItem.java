/*
 * Mutable bean holding an id, title, URL string and raw image bytes, reachable through public
 * fields or through the accessors.
 */
package com.lorromex.pojo;

public class BussinessItem {

	// id
	public String business_id;

	// title
	public String business_title;

	// 图片
	public byte[] business_image;

	// 链接
	public String business_url;

	public String getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	public String getBusiness_url() {
		return business_url;
	}

	public void setBusiness_url(String business_url) {
		this.business_url = business_url;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it show through.
	 */
	public byte[] getBusiness_image() {
		return business_image;
	}

	/**
	 * Keeps the caller's array rather than a copy.
	 */
	public void setBusiness_image(byte[] business_image) {
		this.business_image = business_image;
	}

	public String getBusiness_title() {
		return business_title;
	}

	public void setBusiness_title(String business_title) {
		this.business_title = business_title;
	}
}
