/*
 * Closes an input stream: it skips null and prints any IOException instead of throwing it.
 */
package cn.com.galmerio.manage.util;

import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

	// 静默关闭输入流
	public static void close(InputStream in) {
		if (in == null)
			return;
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
