/*
 * Holds an int result on top of the code and msg inherited from ResponseBaseBean.
 */
package com.eldalin.bean.response;

public class AddZanResponseBean extends ResponseBaseBean
{
    /**
     * 返回的结果编号：1，添加成功。2，该点赞已存在
     */
    public int result;

}
