/*
 * Contract for running SQL strings built by the caller: paged and counted queries, lookup of one
 * row by id, and insert, update or delete that report success as a Boolean.
 */
package cn.com.galmerio.manage.service;

import java.util.List;
import java.util.Map;

public interface BaseService {

	List<Map<String, Object>> getResultByPage(int begin, int limit, String sql) throws Exception;

	Long getResultByCount(String sql) throws Exception;

	Boolean add(String sql) throws Exception;

	Boolean update(String sql) throws Exception;

	Boolean delete(String sql) throws Exception;

	Map<String, Object> findById(String id, String sql) throws Exception;
}
