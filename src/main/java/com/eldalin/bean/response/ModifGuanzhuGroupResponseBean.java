/*
 * Holds a String result beside the code and msg inherited from ResponseBaseBean.
 */
package com.eldalin.bean.response;

public class ModifGuanzhuGroupResponseBean extends ResponseBaseBean
{
    /**
     * 返回的结果编号。-1：没有进行修改分组。1：修改成功。2该分组名称已存在！3，不存在该分组
     */
    public String result;

}
