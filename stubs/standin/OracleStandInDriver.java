/*
 * Stand-in for the Oracle database and its JDBC driver, for machines without an Oracle server.
 * It hands the SQL to H2 in Oracle mode: URL jdbc:standin:h2:<H2 database and settings>.
 * It creates the tables from schema.sql on a database that lacks them, defines EMPTY_BLOB(),
 * lets PreparedStatement.executeQuery(String) run as Oracle's driver lets it, and returns
 * BLOB columns as oracle.sql.BLOB (StandInBLOB).
 */
package standin;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashSet;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Logger;

public class OracleStandInDriver implements Driver {

	private static final String PREFIX = "jdbc:standin:";
	private static final Set<String> PREPARED = new HashSet<String>();

	static {
		try {
			DriverManager.registerDriver(new OracleStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	// EMPTY_BLOB(): an empty value for a BLOB column
	public static byte[] emptyBlob() {
		return new byte[0];
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Connection h2 = org.h2.Driver.load().connect("jdbc:" + url.substring(PREFIX.length()), info);
		prepare(url, h2);
		return (Connection) wrap(Connection.class, h2, h2, null);
	}

	private static synchronized void prepare(String url, Connection h2) throws SQLException {
		if (!PREPARED.add(url))
			return;
		try (Statement st = h2.createStatement()) {
			ResultSet rs = st.executeQuery("select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_NAME = 'C_WF_DEFINITION_TEMPLATE'");
			rs.next();
			if (rs.getInt(1) == 0) {
				InputStream in = OracleStandInDriver.class.getResourceAsStream("/schema.sql");
				String schema = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
				for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";"))
					if (!sql.trim().isEmpty())
						st.execute(sql);
			}
			st.execute("CREATE ALIAS IF NOT EXISTS EMPTY_BLOB FOR 'standin.OracleStandInDriver.emptyBlob'");
		}
	}

	/**
	 * Wraps a Connection, Statement or ResultSet of H2's. sql is the query that a ResultSet
	 * came from, so that a BLOB of a "select ... for update" can be written back.
	 */
	static Object wrap(Class<?> type, Object target, Connection h2, String sql) {
		InvocationHandler handler = (proxy, method, args) -> {
			String name = method.getName();
			if (target instanceof PreparedStatement && name.equals("executeQuery") && args != null) {
				Statement st = h2.createStatement();
				st.closeOnCompletion();
				return wrap(ResultSet.class, st.executeQuery((String) args[0]), h2, (String) args[0]);
			}
			if (target instanceof ResultSet && (name.equals("getObject") || name.equals("getBlob")) && args.length == 1) {
				ResultSet rs = (ResultSet) target;
				int column = args[0] instanceof String ? rs.findColumn((String) args[0]) : (Integer) args[0];
				if (rs.getMetaData().getColumnType(column) == Types.BLOB) {
					Blob blob = rs.getBlob(column);
					return blob == null ? null
							: new StandInBLOB(blob.getBytes(1, (int) blob.length()), h2, rs.getMetaData().getTableName(column),
									rs.getMetaData().getColumnName(column), sql);
				}
			}
			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			if (result instanceof ResultSet)
				return wrap(ResultSet.class, result, h2, args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : sql);
			if (result instanceof PreparedStatement)
				return wrap(PreparedStatement.class, result, h2, (String) args[0]);
			if (result instanceof Statement)
				return wrap(Statement.class, result, h2, null);
			return result;
		};
		return Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
