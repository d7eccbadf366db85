/*
 * Carries a GroupBean array in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.GroupBean;

public class SaveGroupResponseBean extends ResponseBaseBean
{
    /**
     * 新建的分组对象
     */
    public GroupBean[] result;

}
