/*
 * One like record; WhoZanMeAdapter treats an up_cmt_id above zero as a like on a comment, and a
 * type of 2 as a video.
 */
package com.eldalin.bean;

public class ZanBean {

	public int up_id;
	public String name;
	public String icon;
	public String time;
	public int type;
	public String content;
	public int articl_id;
	public int up_cmt_id;
	public String cmt_content;
	public int up_user_id;
	public int teacher;
	public String image;
}
