package cn.com.galmerio.manage.service;

import cn.com.galmerio.manage.entity.PageInfo;
import cn.com.galmerio.manage.entity.WorkFlowDefinitionTemplate;

import java.util.Map;

public interface SinoWFPTemplateService {

	boolean add(WorkFlowDefinitionTemplate template) throws Exception;

	boolean update(WorkFlowDefinitionTemplate template) throws Exception;

	Map<String, Object> getCouts(Map<String, Object> queryCon) throws Exception;

	boolean delete(String id) throws Exception;

	PageInfo getGlDefinitons(Map<String, Object> querCon) throws Exception;

	PageInfo getNotGlDefinitons(Map<String, Object> querCon) throws Exception;

	boolean relate(String wfId, String templateId) throws Exception;

	boolean unRelate(String wfId, String templateId) throws Exception;

	PageInfo list(PageInfo pageInfo, Map<String, Object> querCon) throws Exception;

}
