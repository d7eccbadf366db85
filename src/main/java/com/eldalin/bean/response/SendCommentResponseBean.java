/*
 * Carries a single CommentBean in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.CommentBean;

/**
 * 发布评论或回复
 * 
 */
public class SendCommentResponseBean extends ResponseBaseBean
{
	public CommentBean result;
}
