/*
 * Serves workflow-instance requests chosen by the action parameter: a paged and filtered list,
 * playback data for one instance, or a count. Playback data that carries a template is passed to
 * HsAfterLoadingPlayDataInterface before it is written, so any changes that handler makes to the
 * map appear in the output. A missing or unknown action, or any exception, goes to the 404 action.
 */
package cn.com.galmerio.manage.action;

import cn.com.galmerio.manage.config.SinoWFPConfig;
import cn.com.galmerio.manage.entity.PageInfo;
import cn.com.galmerio.manage.handler.AfterLoadingPlayDataInterface;
import cn.com.galmerio.manage.handler.HsAfterLoadingPlayDataInterface;
import cn.com.galmerio.manage.service.SinoWFPInstanceService;
import cn.com.galmerio.manage.service.impl.SinoWFPInstanceServiceImpl;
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

public class SinoWFPInstanceAction extends HttpServlet {

	private static final long serialVersionUID = -2847636227612890796L;
	
	//获取SinoWFPInstanceServiceImpl实例化对象
	private SinoWFPInstanceService sinoWFPInstanceService=SinoWFPInstanceServiceImpl.getInstance();

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try{
			String action=request.getParameter("action");
			if(action==null||action.equals(""))
				new SinoWFP404Action().doPost(request, response);
			else if(action.equals(SinoWFPConfig.QUERY_INSTANCE_LIST_ITEM)){//查询列表
				Map<String, Object> queryCon=new HashMap<String, Object>();
				String likeSearch=request.getParameter("likeSearch");
				if(StringUtils.isNotBlank(likeSearch))
					queryCon.put("likeSearch", likeSearch);
				String typeSearch=request.getParameter("typeSearch");
				if(StringUtils.isNotBlank(typeSearch))
					queryCon.put("typeSearch", typeSearch);
				String begin=request.getParameter("begin");
				String limit=request.getParameter("limit");
				// Paging uses the same defaults as the other list actions: a blank begin is 0 and
				// a blank limit is 20. Non-numeric input throws into the catch.
				PageInfo pageInfo=PageInfoUtil.getPageInfo(Integer.parseInt(StringUtils.isNotBlank(begin) ? begin : "0"), Integer.parseInt(StringUtils.isNotBlank(limit) ? limit : "20"));
				pageInfo=sinoWFPInstanceService.list(pageInfo, queryCon);
				HttpUtils.printAndClose(response, pageInfo);
			}else if(action.equals("getPlayData")){//查询播放数据
				String id=request.getParameter("id");
				// If the service returns a null map, the get below throws NullPointerException,
				// and the catch turns that into a 404 response.
				Map<String, Object> map=sinoWFPInstanceService.getPlayData(id);
				// When there is no non-null template entry, the map is written exactly as the
				// service returned it.
				if(map.get("template")!=null){ //有模板数据时交给加载后处理器处理
					AfterLoadingPlayDataInterface afterLoadingPlayDataInterface=new HsAfterLoadingPlayDataInterface();
					afterLoadingPlayDataInterface.afterLoadingPlayDatahandler(map);
				}
				HttpUtils.printAndClose(response, map);
			}else if(action.equals("counts")){//查询实例的总数
				Map<String, Object> queryCon=new HashMap<String, Object>();
				String likeSearch=request.getParameter("likeSearch");
				if(StringUtils.isNotBlank(likeSearch))
					queryCon.put("likeSearch", likeSearch);
				// Only likeSearch filters the count.
				HttpUtils.printAndClose(response, sinoWFPInstanceService.getCounts(queryCon));
			}else
				new SinoWFP404Action().doPost(request, response);
		}catch (Exception e) {
			// Every failure, including bad paging numbers, is logged to standard error and
			// answered by the 404 action.
			e.printStackTrace();
			new SinoWFP404Action().doPost(request, response);
		}
		
	}

}
