/*
 * Contract for workflow definition templates. It covers creating, updating and deleting a
 * template, counting templates and listing them page by page, and relating a template id to a
 * definition id or removing that relation. It also pages definitions through getGlDefinitions and
 * getNotGlDefinitions.
 */
package cn.com.galmerio.manage.service;

import cn.com.galmerio.manage.entity.PageInfo;
import cn.com.galmerio.manage.entity.WorkFlowDefinitionTemplate;

import java.util.Map;

public interface SinoWFPTemplateService {

	boolean add(WorkFlowDefinitionTemplate template) throws Exception;

	boolean update(WorkFlowDefinitionTemplate template) throws Exception;

	Map<String, Object> getCounts(Map<String, Object> queryCon) throws Exception;

	boolean delete(String id) throws Exception;

	PageInfo getGlDefinitions(Map<String, Object> queryCon) throws Exception;

	PageInfo getNotGlDefinitions(Map<String, Object> queryCon) throws Exception;

	boolean relate(String tid, String did) throws Exception;

	boolean unRelate(String tid, String did) throws Exception;

	PageInfo list(PageInfo pageInfo, Map<String, Object> queryCon) throws Exception;

}
