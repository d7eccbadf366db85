/*
 * Supplies the public int code and String msg fields that the response beans inherit.
 */
package com.eldalin.bean.response;

public class ResponseBaseBean
{
	public int code;
	public String msg;

}
