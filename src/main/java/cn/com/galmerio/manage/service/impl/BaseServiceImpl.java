/*
 * Lazily created singleton that takes SQL strings built by the caller and passes them to the
 * BaseDaoImpl singleton. Each write method opens its own JDBC connection, prepares the SQL and
 * returns true when at least one row changed. On failure it rolls back and rethrows, and in every
 * case it closes the connection and the statement. The read methods only rewrite the SQL, by
 * adding Oracle ROWNUM paging, a count wrapper or the id, before they delegate.
 */
package cn.com.galmerio.manage.service.impl;

import cn.com.galmerio.manage.dao.impl.BaseDaoImpl;
import cn.com.galmerio.manage.service.BaseService;
import cn.com.galmerio.manage.util.JdbcUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BaseServiceImpl implements BaseService {

	private static BaseServiceImpl instance;

	private BaseServiceImpl() {
		super();
	}

	public static synchronized BaseServiceImpl getInstance() {
		if (instance == null) {
			instance = new BaseServiceImpl();
		}
		return instance;
	}

	private BaseDaoImpl baseDao = BaseDaoImpl.getInstance();

	public Boolean add(String sql) throws Exception {

		Connection conn = JdbcUtil.getConnection();
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			int i = baseDao.updateByPreparedStatement(pstmt);
			return i > 0;
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			JdbcUtil.close(conn, pstmt, null);
		}
	}

	public Boolean update(String sql) throws Exception {

		Connection conn = JdbcUtil.getConnection();
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			int i = baseDao.updateByPreparedStatement(pstmt);
			return i > 0;
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			JdbcUtil.close(conn, pstmt, null);
		}
	}

	public Boolean delete(String sql) throws Exception {

		Connection conn = JdbcUtil.getConnection();
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			int i = baseDao.updateByPreparedStatement(pstmt);
			return i > 0;
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			JdbcUtil.close(conn, pstmt, null);
		}
	}

	/**
	 * 通过分页查询出相应的结果集
	 * 
	 * @param begin
	 *            起始行号（从1开始）
	 * @param limit
	 *            每页条数
	 * @param sql
	 *            带有查询条件的sql语句
	 * @return 返回当前页的结果集
	 */
	public List<Map<String, Object>> getResultByPage(int begin, int limit, String sql) throws Exception {

		// The begin value is 1-based. For example, begin 11 and limit 10 keep rows whose RN is
		// between 11 and 20. ROWNUM is numbered over the inner query after that query's own ORDER
		// BY has run, so the page follows the caller's ordering.
		sql = " SELECT * FROM (SELECT A.*, ROWNUM RN FROM ( " + sql + " ) A) "
				+ " WHERE RN BETWEEN " + begin + " AND " + (begin + limit - 1);
		return BaseDaoImpl.getInstance().getResultByPage(sql);
	}

	public Long getResultByCount(String sql) throws Exception {

		// The caller's SQL becomes an unnamed subquery, so the count covers every row that query
		// matches and ignores paging.
		sql = " select count(*) from ( " + sql + ")";
		return BaseDaoImpl.getInstance().getResultCountsByPage(sql);

	}

	/**
	 * 根据ID查询对应的对象信息
	 * 
	 * @param id
	 *            ID值
	 * @param sql
	 *            sql语句不带ID值
	 * @return
	 */
	public Map<String, Object> findById(String id, String sql) throws Exception {

		// The sql must end with an opening quote. Single quotes in id are doubled, so O'Neil
		// becomes O''Neil, and a closing quote is appended.
		sql += StringUtils.replace(id, "'", "''") + "'";
		return BaseDaoImpl.getInstance().findById(sql);
	}
}
