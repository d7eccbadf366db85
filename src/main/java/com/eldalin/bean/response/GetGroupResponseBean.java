/*
 * Carries a GroupBean array in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.GroupBean;

public class GetGroupResponseBean extends ResponseBaseBean
{
    /**
     * 该用户的所有分组信息
     */
    public GroupBean[] result;

}
