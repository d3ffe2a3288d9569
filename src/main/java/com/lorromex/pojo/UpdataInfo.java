package com.lorromex.pojo;

import java.io.Serializable;

/**
 * The server's update answer: sign "1" means a newer client at url, described by content. It
 * travels to MainGroup as an Intent extra.
 */
public class UpdataInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sign;
	private String url;
	private String content;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
