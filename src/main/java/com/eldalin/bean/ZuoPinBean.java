package com.eldalin.bean;

import java.io.Serializable;

/**
 * Serializable record for one work: its article fields, author profile, comment, like and share
 * counts, shared audio and content, and a location as longitude and latitude doubles.
 * share_seconds is a String while seconds is an int, so callers have to convert between them.
 */
public class ZuoPinBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public int articl_id;
	public String articl_name;
	public String articl_time;
	public String image;
	public int user_id;
	public String name;
	public String introduction;
	public String time;
	public int teacher;
	public String age;
	public int type;
	public String content;
	public String video;

	public int cmt_num;
	public int up_num;

	public String icon;
	public String audio;
	public int seconds;

	public int share_num;

	public String share_audio;
	public String share_seconds;

	public int share_id;
	public String share_content;

	public int sex;
	public String address;
	public String phone;
	public int articl_user_id;
	public String lables;
	public String hobbies;
	public int group_id;
	public int city_id;

	public double longitude;
	public double latitude;
}
