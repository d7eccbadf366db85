/*
 * Carries a single ZuoPinBean in result, plus the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.ZuoPinBean;

public class SendZuoPinResponseBean extends ResponseBaseBean
{
	public ZuoPinBean result;
}
