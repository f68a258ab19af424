/*
 * Writes a servlet response as UTF-8 JSON and closes its writer. A String goes out exactly as
 * given; anything else goes through one shared Gson that leaves <, > and & unescaped.
 */
package cn.com.galmerio.manage.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class HttpUtils {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/**
	 * 以JSON输出结果并关闭输出流；字符串视为已拼好的JSON原样输出
	 */
	public static void printAndClose(HttpServletResponse response, Object result) throws IOException {
		response.setContentType("application/json");
		// The encoding must be set before getWriter, since the writer's charset is fixed once it
		// is obtained.
		response.setCharacterEncoding("UTF-8");
		PrintWriter writer = response.getWriter();
		writer.write(result instanceof String ? (String) result : GSON.toJson(result));
		writer.close();
	}
}
