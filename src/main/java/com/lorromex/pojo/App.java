/*
 * A plain bean for one recommended app: seven String fields, each with a getter and setter and no
 * checks, so any field may be null or empty. AppRecommendTest fills one with setters and stores it
 * through sqliteHelperUtil.updataAppMeg.
 */
package com.lorromex.pojo;

/**
 * One recommended app, as stored in app_table.
 */
public class App {

	/**
	 * Kept as a String. In AppRecommendTest the id "7" becomes view id 7, the stored app's
	 * download button in the details dialog.
	 */
	private String app_id;
	private String app_name;
	private String app_cover;
	private String app_version;
	private String app_url;
	private String app_explains;
	private String app_size;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getApp_cover() {
		return app_cover;
	}

	public void setApp_cover(String app_cover) {
		this.app_cover = app_cover;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	public String getApp_explains() {
		return app_explains;
	}

	public void setApp_explains(String app_explains) {
		this.app_explains = app_explains;
	}

	public String getApp_size() {
		return app_size;
	}

	public void setApp_size(String app_size) {
		this.app_size = app_size;
	}
}
