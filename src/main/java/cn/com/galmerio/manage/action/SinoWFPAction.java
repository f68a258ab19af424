/*
 * Routes every request to a handler chosen by its module parameter. The handlers are the
 * definition, instance and template actions, and the 404 action handles a module that is missing,
 * empty or unknown. GET and POST take the same path.
 */
package cn.com.galmerio.manage.action;

import cn.com.galmerio.manage.config.SinoWFPConfig;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SinoWFPAction extends HttpServlet{

	private static final long serialVersionUID = 6647240312505393111L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// The chosen handler is built for each request and its protected doPost is called
		// directly. That call compiles only because all these actions share this package.
		String module=request.getParameter("module");
		if(module==null||module.equals(""))
			new SinoWFP404Action().doPost(request, response);
		else if(module.equals(SinoWFPConfig.DEFINITION_MODULE))
			new SinoWFPDefinitionAction().doPost(request, response);
		else if(module.equals(SinoWFPConfig.INSTANCE_MODULE))
			new SinoWFPInstanceAction().doPost(request, response);
		else if(module.equals(SinoWFPConfig.TEMPLATE_MODULE))
			new SinoWFPTemplateAction().doPost(request, response);
		else
			new SinoWFP404Action().doPost(request, response);
	}
	
}
