/*
 * Carries the int counts up_num, cmt_num and share_num with a CommentBean array.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.CommentBean;

public class GetZuoPinInfoCommentResponseBean extends ResponseBaseBean
{
	public int up_num;
	public int cmt_num;
	public int share_num;
	public CommentBean[] result;

}
