/*
 * Holds an int result beside the code and msg inherited from ResponseBaseBean.
 */
package com.eldalin.bean.response;

public class RegisterResponseBean extends ResponseBaseBean
{
    /**
     * 返回的注册结果编号。-1，失败（未知原因），1，注册成功，2，该用户名已存在,3,该手机号已存在
     */
    public int result;

}
