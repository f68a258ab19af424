package cn.com.galmerio.manage.dao;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

public interface BaseDao {
	/**
	 * Description：通过给定sql执行查询有关结果
	 * @param Sql
	 * @return map的列表，其中key为字段名，value为该字段名对应该行字段的值
	 */
	public List<Map<String, Object>> getResultByPage(String Sql)
			throws Exception;

	/**
	 * Description：执行给定的PreparedStatement进行更新
	 * @param pstmt
	 * @return 更新成功的数目
	 */
	public Integer updateByPreparedStatement(PreparedStatement pstmt)
			throws Exception;

	/**
	 * Description：根据指定ID进行查询
	 * @param Sql
	 * @return 一个封装了字段数据的map
	 */
	public Map<String, Object> findById(String Sql) throws Exception;

	public Long getResultCountsByPage(String Sql) throws Exception;
}
