/*
 * Handles workflow-template requests chosen by the action parameter: list, add, update, copy,
 * fetch one, count, delete, list related or unrelated definitions, and link or unlink a template
 * and a definition. Most branches pass request parameters to the template service and write its
 * result with HttpUtils.printAndClose. Boolean outcomes are wrapped as a small JSON object such as
 * {"success":true}. Fetching one template skips that service: it reads a row through
 * BaseServiceImpl and copies the columns into a WorkFlowDefinitionTemplate.
 */
package cn.com.galmerio.manage.action;

import cn.com.galmerio.manage.config.SinoWFPConfig;
import cn.com.galmerio.manage.entity.PageInfo;
import cn.com.galmerio.manage.entity.WorkFlowDefinitionTemplate;
import cn.com.galmerio.manage.service.SinoWFPTemplateService;
import cn.com.galmerio.manage.service.impl.BaseServiceImpl;
import cn.com.galmerio.manage.service.impl.SinoWFPTemplateServiceImpl;
import cn.com.galmerio.manage.util.HttpUtils;
import cn.com.galmerio.manage.util.PageInfoUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * 工作流模板
 */
public class SinoWFPTemplateAction extends HttpServlet {

	private static final long serialVersionUID = -7282665089983316623L;
	//获取SinoWFPTemplateServiceImpl的实例化对象
	private SinoWFPTemplateService sinoWFPTemplateService=SinoWFPTemplateServiceImpl.getInstance();

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try{
			String action=request.getParameter("action");
			if(action==null||action.equals(""))
				new SinoWFP404Action().doPost(request, response);
			else if(action.equals(SinoWFPConfig.QUERY_TEMPLATE_LIST_ITEM)){//查询列表
				Map<String, Object> queryCon=new HashMap<String, Object>();
				String likeSearch=request.getParameter("likeSearch");
				if(StringUtils.isNotBlank(likeSearch))
					queryCon.put("likeSearch", likeSearch);
				String typeSearch=request.getParameter("typeSearch");
				if(StringUtils.isNotBlank(typeSearch))
					queryCon.put("typeSearch", typeSearch);
				String begin=request.getParameter("begin");
				String limit=request.getParameter("limit");
				// Blank begin and limit default to 0 and 20; non-numeric values throw into the
				// catch.
				PageInfo pageInfo=PageInfoUtil.getPageInfo(Integer.parseInt(StringUtils.isNotBlank(begin) ? begin : "0"), Integer.parseInt(StringUtils.isNotBlank(limit) ? limit : "20"));
				pageInfo=sinoWFPTemplateService.list(pageInfo, queryCon);
				HttpUtils.printAndClose(response, pageInfo);
			}else if(action.equals(SinoWFPConfig.ADD_TEMPLATE_ITEM)||action.equals(SinoWFPConfig.UPDATE_TEMPLATE_ITEM)){//新增或者修改
				boolean result=false;
				// Add and update share one object built from name, label, xml and id, so add
				// receives the id too.
				WorkFlowDefinitionTemplate workFlowDefinitionTemplate=new WorkFlowDefinitionTemplate();
				workFlowDefinitionTemplate.setName(request.getParameter("name"));
				workFlowDefinitionTemplate.setLabel(request.getParameter("label"));
				workFlowDefinitionTemplate.setBpmnStr(request.getParameter("xml"));
				workFlowDefinitionTemplate.setId(request.getParameter("id"));
				if(action.equals(SinoWFPConfig.ADD_TEMPLATE_ITEM))
					result=sinoWFPTemplateService.add(workFlowDefinitionTemplate);
				else if(action.equals(SinoWFPConfig.UPDATE_TEMPLATE_ITEM))
					result=sinoWFPTemplateService.update(workFlowDefinitionTemplate);
				// The boolean is joined into the text, so a true result writes {"success":true}.
				HttpUtils.printAndClose(response, "{\"success\":"+result+"}");
			}else if(action.equals(SinoWFPConfig.COPY_TEMPLATE_ITEM)){//复制
				boolean result=false;
				// Copy builds the same object as add but sets no id here, then stores it through
				// add. The copy's content is whatever name, label and xml the client posts.
				WorkFlowDefinitionTemplate workFlowDefinitionTemplate=new WorkFlowDefinitionTemplate();
				workFlowDefinitionTemplate.setName(request.getParameter("name"));
				workFlowDefinitionTemplate.setLabel(request.getParameter("label"));
				workFlowDefinitionTemplate.setBpmnStr(request.getParameter("xml"));
				result=sinoWFPTemplateService.add(workFlowDefinitionTemplate);
				HttpUtils.printAndClose(response, "{\"success\":"+result+"}");
			}else if(action.equals(SinoWFPConfig.FIND_TEMPLATE)){
				String id=request.getParameter("id");
				// Besides the template columns, the subquery counts this template's rows in
				// c_wf_definition_template_gl whose delete_flag is 0. That count comes back as GLS
				// and becomes glCount. Only rows with DELETE_FLAG '0' are selected.
				String sql="select t.*,(select count(1) from c_wf_definition_template_gl gl where gl.c_wf_definition_template_id = t.id and gl.delete_flag = 0) gls from C_WF_DEFINITION_TEMPLATE t where DELETE_FLAG = '0' and t.id = '";
				BaseServiceImpl baseService=BaseServiceImpl.getInstance();
				Map<String, Object> map=baseService.findById(id, sql);
				WorkFlowDefinitionTemplate workFlowDefinitionTemplate=new WorkFlowDefinitionTemplate();
				// ID, AUTHOR, BPMN_XML, CREATED_DATE, DELETE_FLAG, NAME, TYPE and GLS must be
				// non-null. A null map or column throws here and the request ends in the 404
				// action; only LABEL falls back to an empty string.
				workFlowDefinitionTemplate.setId(map.get("ID").toString());
				workFlowDefinitionTemplate.setAuthor(map.get("AUTHOR").toString());
				workFlowDefinitionTemplate.setBpmnStr(map.get("BPMN_XML").toString());
				// format accepts a Date or a Number for CREATED_DATE; any other type throws
				// IllegalArgumentException.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String str=sdf.format(map.get("CREATED_DATE"));
				workFlowDefinitionTemplate.setCreateDateStr(str);
				workFlowDefinitionTemplate.setDeleteFlag(Integer.parseInt(map.get("DELETE_FLAG").toString()));
				workFlowDefinitionTemplate.setLabel(map.get("LABEL")==null ? "" : map.get("LABEL").toString());
				workFlowDefinitionTemplate.setName(map.get("NAME").toString());
				workFlowDefinitionTemplate.setType(Integer.parseInt(map.get("TYPE").toString()));
				workFlowDefinitionTemplate.setGlCount(map.get("GLS").toString());
				HttpUtils.printAndClose(response, workFlowDefinitionTemplate);
			}else if(action.equals(SinoWFPConfig.GET_COUNTS)){
				Map<String, Object> queryCon=new HashMap<String, Object>();
				String likeSearch=request.getParameter("likeSearch");
				if(StringUtils.isNotBlank(likeSearch))
					queryCon.put("likeSearch", likeSearch);
				HttpUtils.printAndClose(response, sinoWFPTemplateService.getCounts(queryCon));
			}else if(action.equals(SinoWFPConfig.DELETE_TEMPLATE_ITEM)){
				String id=request.getParameter("id");
				HttpUtils.printAndClose(response, "{\"success\":"+sinoWFPTemplateService.delete(id)+"}");
			}else if(action.equals(SinoWFPConfig.QUERY_RELATE_DEFINITION_LIST_ITEM)||action.equals(SinoWFPConfig.QUERY_UNRELATE_DEFINITION_LIST_ITEM)){
				Map<String, Object> queryCon=new HashMap<String, Object>();
				String likeSearch=request.getParameter("likeSearch");
				if(StringUtils.isNotBlank(likeSearch))
					queryCon.put("likeSearch", likeSearch);
				String begin=request.getParameter("begin");
				String limit=request.getParameter("limit");
				// Unlike the list branch, begin and limit stay as strings in the query map and are
				// not parsed here; they default to "0" and "20". The id is added even when it is
				// absent, as null.
				queryCon.put("begin", StringUtils.isNotBlank(begin) ? begin : "0");
				queryCon.put("limit", StringUtils.isNotBlank(limit) ? limit : "20");
				queryCon.put("id", request.getParameter("id"));
				PageInfo pageInfo=null;
				// Only these two actions reach this point, so pageInfo is always assigned before
				// it is written.
				if(action.equals(SinoWFPConfig.QUERY_RELATE_DEFINITION_LIST_ITEM))
					pageInfo=sinoWFPTemplateService.getGlDefinitions(queryCon);
				else if(action.equals(SinoWFPConfig.QUERY_UNRELATE_DEFINITION_LIST_ITEM))
					pageInfo=sinoWFPTemplateService.getNotGlDefinitions(queryCon);
				HttpUtils.printAndClose(response, pageInfo);
			}else if(action.equals(SinoWFPConfig.RELATE_TEMPLATE)){
				// tid and did are passed to the service as received, so either may be null.
				String type=request.getParameter("type"),tid=request.getParameter("tid"),did=request.getParameter("did");
				boolean result;
				// A type of "1" links the template and the definition. Any other value, including
				// a missing type, unlinks them, because StringUtils.equals treats null as unequal
				// to "1".
				if(StringUtils.equals(type, "1"))
					result=sinoWFPTemplateService.relate(tid, did);
				else
					result=sinoWFPTemplateService.unRelate(tid, did);
				HttpUtils.printAndClose(response, "{\"success\":"+result+"}");
			}else
				new SinoWFP404Action().doPost(request, response);
		}catch (Exception e) {
			// Any exception, whether from parsing, a missing column or the service, is logged and
			// answered by the 404 action.
			e.printStackTrace();
			new SinoWFP404Action().doPost(request, response);
		}
	}
}
