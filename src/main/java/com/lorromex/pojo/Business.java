/*
 * Plain record of public fields with no behaviour; callers read and write them directly.
 */
package com.lorromex.pojo;

public class Business {

	public int id;
	public String title;
	public String small;
	public String big;
	public String explains;
	public String price;
	public String cacheSmallUrl;
	public String cacheBigUrl;
	public String expiry;
	public int whereId;
}
