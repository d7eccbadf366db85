package com.eldalin.bean;

import java.io.Serializable;

/**
 * Serializable record of one post within an activity: author fields, text with an optional image,
 * audio or video, a seconds count and an up count.
 */
public class HuoDongInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int articl_id;
	public int user_id;
	public int type;
	public String content;
	public String image;
	public String audio;
	public String video;
	public int seconds;
	public int up;
	public String name;
	public String icon;
	public String time;
	public int teacher;
	public String age;
}
