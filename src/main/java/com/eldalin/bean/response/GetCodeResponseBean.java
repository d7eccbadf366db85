/*
 * Holds a String result beside the code and msg inherited from ResponseBaseBean.
 */
package com.eldalin.bean.response;

public class GetCodeResponseBean extends ResponseBaseBean
{
    /**
     * 返回的结果编号。success：发送成功。false：发送失败
     */
    public String result;

}
