/*
 * Public-field record whose url keys cached bitmaps and decides whether a download is tried.
 */
package com.lorromex.pojo;

public class Screenshot {

	public String type;
	public int id;
	public String name;
	public String url;
	public String cover;

	public int position;

	public byte[] img;
}
