package cn.com.galmerio.manage.service;

import cn.com.galmerio.manage.entity.PageInfo;

import java.util.Map;

public interface SinoWFPDefinitionService {

	/**
	 * 获取所有的定义信息
	 * @param pageInfo
	 * @param queryCon
	 * @return
	 */
	PageInfo list(PageInfo pageInfo, Map<String, Object> queryCon) throws Exception;

	/**
	 * 获取获取定义的绑定的模板信息
	 * @param definitionId
	 * @return
	 */
	Map<String, Object> getTemplateXml(String definitionId) throws Exception;

	/**
	 * 获取关联模板的定义数量和未关联的定义数量
	 * @param queryCon
	 * @return
	 */
	Map<String,Object> getCounts(Map<String, Object> queryCon) throws Exception;

}
