/*
 * Plain data holder for one comment: the article it belongs to, the commenting and commented
 * users, share fields, text, audio or image, and a like count. It has no methods, so callers set
 * and read every field directly.
 */
package com.eldalin.bean;

public class CommentBean {

	public int comment_id;
	public int articl_id;
	public int articl_type;
	public int type;
	public String articl_content;
	public int cmt_user_id;
	public String cmt_name;
	public String time;
	public int seconds;
	public String content;
	public String audio;
	public String image;
	public int hide;
	public int cmted_user_id;
	public String cmted_name;

	public int share_user_id;
	public String share_name;
	public String icon;
	public int teacher;
	public int cmt_up_num;
}
