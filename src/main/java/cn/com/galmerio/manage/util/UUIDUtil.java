/*
 * Returns a random UUID as 32 hex characters, with the hyphens removed.
 */
package cn.com.galmerio.manage.util;

import java.util.UUID;

public class UUIDUtil {

	// 32位无横线的UUID
	public static String getUUID32() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
