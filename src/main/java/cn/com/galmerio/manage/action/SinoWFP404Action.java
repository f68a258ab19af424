/*
 * Answers a POST with status 404 and the fixed JSON body success false, message not found, written
 * by HttpUtils.printAndClose, which sends a String unchanged.
 */
package cn.com.galmerio.manage.action;

import cn.com.galmerio.manage.util.HttpUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 未知的模块、动作或处理失败时返回404
 */
public class SinoWFP404Action extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// The status goes first, because once writing the body commits the response a later
		// setStatus has no effect.
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		HttpUtils.printAndClose(response, "{\"success\":false,\"message\":\"not found\"}");
	}
}
