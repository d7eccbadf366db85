/*
 * Carries a single VersionBean in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.VersionBean;

public class GetVersionResponseBean extends ResponseBaseBean
{
	public VersionBean result;
}
