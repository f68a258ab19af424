/*
 * Runs raw SQL strings on connections from JdbcUtil and turns result rows into maps keyed by
 * column name, decoding Oracle BLOB columns as UTF-8 text. Each query method opens its own
 * connection, statement and result set and closes them in finally, so no JDBC state is kept
 * between calls. The only shared state is the lazily created singleton that getInstance returns.
 */
package cn.com.galmerio.manage.dao.impl;

import cn.com.galmerio.manage.dao.BaseDao;
import cn.com.galmerio.manage.util.JdbcUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.BLOB;

/**
 * 数据处理Dao，提供了对数据库的操作
 * Description：该类为单例模式，每个方法各自获取并关闭数据库连接
 */
public class BaseDaoImpl implements BaseDao {

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private BaseDaoImpl() {
	}

	// 单例模式
	private static BaseDaoImpl instance;

	// 获取单例实例
	public static synchronized BaseDaoImpl getInstance() {
		// getInstance is synchronized, so two threads making the first call at the same moment
		// cannot each create an instance.
		if (instance == null) {
			instance = new BaseDaoImpl();
			
		}
		return instance;
	}

	/**
	 * Description：通过给定sql执行查询有关结果
	 * @param Sql
	 * @return map的列表，其中key为字段名，value为该字段名对应该行字段的值
	 */
	@Override
	public List<Map<String, Object>> getResultByPage(String Sql) throws Exception {
		// 创建链接核查询所使用到的参数
		Connection conn = null;
		Statement stat = null;
		ResultSet rs = null;
		// Stays empty when the query returns no rows.
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		try {
			// 创建连接
			conn = JdbcUtil.getConnection();
			stat = conn.createStatement();
			//执行sql
			rs = stat.executeQuery(Sql);
			ResultSetMetaData md = rs.getMetaData();
			int columnCount = md.getColumnCount();
			//处理结果数据并返回
			while (rs.next()) {
				Map<String,Object> rowData = new HashMap<String,Object>();
				for (int i = 1; i <= columnCount; i++) {
					// A BLOB is read whole and decoded as UTF-8, so callers receive a String
					// instead of a driver object; its length is cast to int, so the content must
					// fit in one byte array.
					if (rs.getObject(i) instanceof oracle.sql.BLOB) {
						BLOB blob = (BLOB) rs.getBlob(md.getColumnName(i));							
						byte[] content = blob.getBytes(1, (int) blob.length());							
						String value =new String(content,"UTF-8");
						rowData.put(md.getColumnName(i), value);
		          } else {
				    // Keys come from the metadata column names, so a later column with the same
				    // name as an earlier one overwrites it in the row map.
				    rowData.put(md.getColumnName(i), rs.getObject(i));
		         }
		           
				}
				
				
				list.add(rowData);
			}
		}
		finally
		{
			// Runs even when the query or the conversion throws, so the connection is released on
			// every path.
			JdbcUtil.close(conn, stat, rs);
		}
		return list;
	}

	@Override
	public Integer updateByPreparedStatement(PreparedStatement pstmt)
			throws Exception {
		// Neither opens nor closes a connection, so the caller owns the statement and its
		// connection.
		return pstmt.executeUpdate();
	}

	@Override
	public Map<String, Object> findById(String Sql) throws Exception {
		// 创建链接核查询所使用到的参数
		Connection conn = null;
		Statement stat = null;
		ResultSet rs = null;
		Map<String,Object> rowData = new HashMap<String,Object>();
		try {
			// 创建连接
			conn = JdbcUtil.getConnection();
			stat = conn.createStatement();
			
			//执行sql
			rs = stat.executeQuery(Sql);
			ResultSetMetaData md = rs.getMetaData();
			int columnCount = md.getColumnCount();
			
			//处理结果数据并返回
			if (rs.next()) {
				
				// Only the first row is converted, and any later rows are ignored.
				for (int i = 1; i <= columnCount; i++) {
					if (rs.getObject(i) instanceof oracle.sql.BLOB) {
						
						BLOB blob = (BLOB) rs.getBlob(md.getColumnName(i));					
					    byte[] content = blob.getBytes(1, (int) blob.length());						
					    String value =new String(content,"UTF-8");
				        rowData.put(md.getColumnName(i), value);
		            }
					 else {
				        rowData.put(md.getColumnName(i), rs.getObject(i));
		                }
				}
				return rowData;
			}
		}
		finally
		{
			JdbcUtil.close(conn, stat, rs);
		}
		// Reached only when the query returns no rows, which gives an empty map rather than null.
		return rowData;
	}

	@Override
	public Long getResultCountsByPage(String Sql) throws Exception {
		
		Connection conn = null;
		Statement stat = null;
		ResultSet rs = null;
		
		try {
			conn = JdbcUtil.getConnection();
			stat = conn.createStatement();	
			rs = stat.executeQuery(Sql);
			
			// Expects the query to yield a row, as a COUNT query does; the first column is turned
			// into text and parsed, so a numeric 42 becomes 42L.
			rs.next();
			return Long.valueOf(rs.getObject(1).toString());
		  }
		 finally
		{
				JdbcUtil.close(conn, stat, rs);
		}
		
	}	
	
	
}
