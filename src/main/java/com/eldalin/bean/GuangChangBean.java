/*
 * Plain holder of a banner entry: image, title, link, activity id, type.
 */
package com.eldalin.bean;

public class GuangChangBean {

	public int advertisement_id;
	public String banner_image;
	public String title;
	public String activities_id;
	public String link;
	public int type;
}
