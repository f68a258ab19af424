/*
 * Wraps the given begin and limit values into a new PageInfo as its start and limit.
 */
package cn.com.galmerio.manage.util;

import cn.com.galmerio.manage.entity.PageInfo;

public class PageInfoUtil {
	
	public static PageInfo getPageInfo(Integer begin,Integer limit) {
		PageInfo pageInfo = new PageInfo();
		pageInfo.setLimit(limit);
		pageInfo.setStart(begin);
		return pageInfo;
		
	}

}
