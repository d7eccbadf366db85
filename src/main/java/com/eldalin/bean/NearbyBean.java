/*
 * One nearby entry: author details, media urls, labels, address, city and distance. Here articl_id
 * and distance are strings, unlike the int ids used in the other beans.
 */
package com.eldalin.bean;

public class NearbyBean {
	public String icon;
	public String name;
	public int teacher;
	public int user_id;
	public int type;
	public String age;
	public String time;
	public String audio;
	public String image;
	public String video;
	public String lables;
	public String address;
	public String last_up_time;
	public String content;
	public String city;
	public String distance;
	public String articl_id;
}
