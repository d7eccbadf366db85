/*
 * Carries a LabelBean array in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.LabelBean;

public class GetLabelResponseBean extends ResponseBaseBean
{
	public LabelBean[] result;

}
