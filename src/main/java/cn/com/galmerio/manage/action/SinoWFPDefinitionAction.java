/*
 * Answers workflow-definition requests chosen by the action parameter: a paged and filtered list,
 * a count, or one definition's template XML. Each branch reads request parameters, calls the
 * definition service and writes the result through HttpUtils.printAndClose. A missing or unknown
 * action, or any exception, goes to the 404 action.
 */
package cn.com.galmerio.manage.action;

import cn.com.galmerio.manage.config.SinoWFPConfig;
import cn.com.galmerio.manage.entity.PageInfo;
import cn.com.galmerio.manage.service.SinoWFPDefinitionService;
import cn.com.galmerio.manage.service.impl.SinoWFPDefinitionServiceImpl;
import cn.com.galmerio.manage.util.HttpUtils;
import cn.com.galmerio.manage.util.PageInfoUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * 工作流定义
 */
public class SinoWFPDefinitionAction extends HttpServlet {

	private static final long serialVersionUID = 645683074457691784L;
	//获取SinoWFPDefinitionServiceImpl的实例化对象
	private SinoWFPDefinitionService sinoWFPDefinitionService = SinoWFPDefinitionServiceImpl.getInstance();

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String action=request.getParameter("action");
		try {
			if(action==null||action.equals(""))
				new SinoWFP404Action().doPost(request, response);
			else if(action.equals(SinoWFPConfig.QUERY_DEFINITION_LIST_ITEM)){//查询列表
				// Only non-blank filters go into the map, so a blank likeSearch or typeSearch is
				// left out entirely rather than passed as an empty string.
				Map<String, Object> queryCon=new HashMap<String, Object>();
				String likeSearch=request.getParameter("likeSearch");
				if(StringUtils.isNotBlank(likeSearch))
					queryCon.put("likeSearch", likeSearch);
				String typeSearch=request.getParameter("typeSearch");
				if(StringUtils.isNotBlank(typeSearch))
					queryCon.put("typeSearch", typeSearch);
				String begin=request.getParameter("begin");
				String limit=request.getParameter("limit");
				// Blank begin and limit default to 0 and 20, so limit=50 with no begin gives
				// getPageInfo(0, 50). A non-numeric value makes parseInt throw, and the catch
				// below handles it.
				PageInfo pageInfo=PageInfoUtil.getPageInfo(Integer.parseInt(StringUtils.isNotBlank(begin) ? begin : "0"), Integer.parseInt(StringUtils.isNotBlank(limit) ? limit : "20"));
				pageInfo=sinoWFPDefinitionService.list(pageInfo, queryCon);
				HttpUtils.printAndClose(response, pageInfo);
			}else if(action.equals("counts")){
				Map<String, Object> queryCon=new HashMap<String, Object>();
				String likeSearch=request.getParameter("likeSearch");
				if(StringUtils.isNotBlank(likeSearch))
					queryCon.put("likeSearch", likeSearch);
				// The count uses likeSearch only; typeSearch is not read here.
				HttpUtils.printAndClose(response, sinoWFPDefinitionService.getCounts(queryCon));
			}else if(action.equals(SinoWFPConfig.GET_DEFINITION_TEMPLATE_XML)){
				String id=request.getParameter("id");
				HttpUtils.printAndClose(response, sinoWFPDefinitionService.getTemplateXml(id));
			}else
				new SinoWFP404Action().doPost(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			new SinoWFP404Action().doPost(request, response);
		}
	}
}
