package cn.com.galmerio.manage.service;

import cn.com.galmerio.manage.entity.PageInfo;

import java.util.Map;

public interface SinoWFPInstanceService {

	/**
	 * 实例跟踪的service层
	 * @param pageInfo
	 * @param queryCon
	 * @return
	 */
	PageInfo list(PageInfo pageInfo, Map<String, Object> queryCon) throws Exception;

	/**
	 * 获取动画仿真数据
	 * @param instanceId
	 * @return
	 */
	Map<String, Object> getPlayData(String instanceId) throws Exception;

	/**
	 * 获取不同状态实例的数量
	 * @param queryCon
	 * @return
	 */
	Map<String, Object> getCounts(Map<String, Object> queryCon) throws Exception;

}
