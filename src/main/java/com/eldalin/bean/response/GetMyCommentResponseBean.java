/*
 * Carries a CommentBean array in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.CommentBean;

/**
 * 评论键值对
 * 
 */
public class GetMyCommentResponseBean extends ResponseBaseBean
{
	public CommentBean[] result;
}
