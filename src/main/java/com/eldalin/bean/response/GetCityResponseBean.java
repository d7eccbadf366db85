/*
 * Carries a ProvinceBean array in result, beside the inherited code and msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.ProvinceBean;

public class GetCityResponseBean extends ResponseBaseBean
{
	public ProvinceBean[] result;
}
