/*
 * Pairs a ZuoPinBean array in result with one MyInfoNumberBean in personal_info, plus code and
 * msg.
 */
package com.eldalin.bean.response;

import com.eldalin.bean.MyInfoNumberBean;
import com.eldalin.bean.ZuoPinBean;

/**
 * 获取他人主页（作品、统计信息）结果返回
 * 
 */
public class GetUserPageResponseBean extends ResponseBaseBean
{
	public ZuoPinBean[] result;

	public MyInfoNumberBean personal_info;
}
