/*
 * Opens JDBC connections using the driver, url, user and password from /jdbc.properties, which is
 * loaded once and cached, and closes the result set, statement and connection in that order.
 */
package cn.com.galmerio.manage.util;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * 数据库连接工具，连接参数读自classpath中的jdbc.properties
 */
public class JdbcUtil {

	private static Properties props;

	/**
	 * Synchronized, so concurrent first calls read the file and load the driver class only once;
	 * if loading throws, props stays null and the next call tries again.
	 */
	private static synchronized Properties getProps() throws Exception {
		if (props == null) {
			Properties p = new Properties();
			InputStream in = JdbcUtil.class.getResourceAsStream("/jdbc.properties");
			try {
				p.load(in);
			} finally {
				IOUtil.close(in);
			}
			Class.forName(p.getProperty("driver"));
			props = p;
		}
		return props;
	}

	public static Connection getConnection() throws Exception {
		Properties p = getProps();
		return DriverManager.getConnection(p.getProperty("url"), p.getProperty("user"), p.getProperty("password"));
	}

	/**
	 * Any argument may be null; nulls are skipped.
	 */
	public static void close(Connection conn, Statement stat, ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
			if (stat != null)
				stat.close();
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
