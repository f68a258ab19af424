/*
 * Serves workflow process instance data from the c_wf_process_instance and
 * c_wf_process_transaction tables through a lazily created singleton. getPlayData combines three
 * things into one map: one instance's header fields, the template XML for that instance's
 * definition (fetched from the definition service), and the instance's transaction rows in time
 * order. getCounts and list share the delete_flag filter and the same three-column fuzzy search,
 * so home page counts line up with the lists that typeSearch filters. Each method opens its own
 * connection from JdbcUtil and releases it in a finally block.
 */
package cn.com.galmerio.manage.service.impl;

import cn.com.galmerio.manage.entity.PageInfo;
import cn.com.galmerio.manage.entity.WorkFlowInstance;
import cn.com.galmerio.manage.entity.WorkFlowTransaciton;
import cn.com.galmerio.manage.handler.EntityHandler;
import cn.com.galmerio.manage.service.SinoWFPDefinitionService;
import cn.com.galmerio.manage.service.SinoWFPInstanceService;
import cn.com.galmerio.manage.util.IOUtil;
import cn.com.galmerio.manage.util.JdbcUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.BLOB;

import org.apache.commons.lang.StringUtils;

public class SinoWFPInstanceServiceImpl implements SinoWFPInstanceService {

	/**
	 * Fetched once when the singleton is built; getPlayData uses it to load the template for the
	 * instance's definition.
	 */
	private SinoWFPDefinitionService sinoWFPDefinitionService = SinoWFPDefinitionServiceImpl.getInstance();

	private SinoWFPInstanceServiceImpl() {
	}

	private static SinoWFPInstanceServiceImpl instance = null;

	/**
	 * Synchronized so concurrent first calls cannot create two instances; every later call returns
	 * the same object.
	 */
	public static synchronized SinoWFPInstanceServiceImpl getInstance() {
		if (instance == null) {
			instance = new SinoWFPInstanceServiceImpl();
		}
		return instance;
	}

	/**
	 * @param instanceId
	 *            流程实例id
	 * @Description 获取流程执行过程中的数据
	 */
	@Override
	public Map<String, Object> getPlayData(String instanceId) throws Exception {
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement prepareStatement = null;
		InputStream ins = null;
		Map<String, Object> map = null;
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			conn = JdbcUtil.getConnection();
			// 1 根据instanceId 从C_WF_PROCESS_INSTANCE 查询processDefinitionId及实例信息
			final String sql1 = "select t.PROCESSDEFINITION_ID ,t.STATUS ,t.COMPLETE_TIME ,t.AUTHOR ,t.MEMO from c_wf_process_instance   t where t.delete_flag='0' and  t.id=?";
			// These defaults remain when no undeleted row matches the id, leaving definitionId as
			// an empty string; a matching row with a null definition id sets definitionId to null
			// instead.
			String definitionId = "", instanceStatus = "", author = "", completeTime = "", memo = "";
			prepareStatement = conn.prepareStatement(sql1);
			prepareStatement.setString(1, instanceId);
			rs = prepareStatement.executeQuery();
			if (rs.next()) {
				definitionId = rs.getObject(1) == null ? null : rs.getObject(1).toString();
				instanceStatus = rs.getObject(2) == null ? "" : rs.getObject(2).toString();
				completeTime = rs.getObject(3) == null ? "" : rs.getObject(3).toString();
				author = rs.getObject(4) == null ? "" : rs.getObject(4).toString();
				memo = rs.getObject(5) == null ? "" : rs.getObject(5).toString();
			}
			// 2 根据查询结果获取模板xml
			map = sinoWFPDefinitionService.getTemplateXml(definitionId);
			// 3 根据实例id获取动作数据
			String transActionsSql = "select * from c_wf_process_transaction t where t.PROCESSINSTANCE_ID = ? order by CREATE_TIME";

			// The first result set and statement are closed here because both variables are
			// reassigned next, and the finally block only closes whatever they hold last.
			rs.close();
			prepareStatement.close();
			prepareStatement = conn.prepareStatement(transActionsSql);
			prepareStatement.setString(1, instanceId);
			rs = prepareStatement.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			// Columns are read generically by index, so every column of the transaction row lands
			// in the map under the name the driver reports.
			int columnCount = md.getColumnCount();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> rowData;
			while (rs.next()) {
				rowData = new HashMap<String, Object>();
				for (int i = 1; i <= columnCount; i++) {

					// BLOB列读取为字符串
					if (rs.getObject(i) instanceof BLOB) {
						BLOB blob = (BLOB) rs.getBlob(md.getColumnName(i));
						ins = blob.getBinaryStream();
						byte[] b = new byte[1024];
						int num = 0;
						ByteArrayOutputStream res = new ByteArrayOutputStream();
						while ((num = ins.read(b)) != -1) {
							res.write(b, 0, num);
						}
						// Each BLOB's stream is closed right after it is drained; the finally call
						// only reaches the last stream assigned to ins.
						IOUtil.close(ins);
						rowData.put(md.getColumnName(i), res.toString("UTF-8"));
					} else {
						rowData.put(md.getColumnName(i), rs.getObject(i));
					}
				}
				list.add(rowData);
			}
			// The raw column maps, already in CREATE_TIME order from the query, are handed to
			// EntityHandler to build the transaction entities.
			List<WorkFlowTransaciton> data = EntityHandler.mapToTransaction(list);
			// The key is spelled transacitons, so lookups on the returned map must use that exact
			// string.
			result.put("transacitons", data);
			result.put("template", map);
			result.put("instanceStatus", instanceStatus);
			result.put("author", author);
			result.put("completeTime", completeTime);
			result.put("memo", memo);
			result.put("instanceId", instanceId);

			return result;
		} finally {
			JdbcUtil.close(conn, prepareStatement, rs);
			IOUtil.close(ins);
		}
	}

	/**
	 * @Description 获取首页各状态流程实例
	 * @param queryCon
	 */
	@Override
	public Map<String, Object> getCounts(Map<String, Object> queryCon) throws Exception {
		String sqlCounts = "select count(*) total,"
				+ "SUM( CASE WHEN t.STATUS = 2 THEN 1 ELSE 0 END) todo  ," 
				+ "SUM( CASE WHEN t.STATUS = 3 THEN 1 ELSE 0 END) cancel  " 
				+ ",SUM( CASE WHEN t.STATUS = 5 THEN 1 ELSE 0 END) end " 
				+ " ,SUM( CASE WHEN t.STATUS = 99 THEN 1 ELSE 0 END) back "
				+ " from C_WF_PROCESS_INSTANCE t where t.delete_flag = 0 ";
		String likeSearch = null;
		if (queryCon.containsKey("likeSearch")
				&& StringUtils.isNotBlank(queryCon.get("likeSearch").toString())) {
			likeSearch = queryCon.get("likeSearch").toString();
			// The three placeholders match the three searched columns and are filled with the same
			// pattern in the loop below.
			sqlCounts += " and ( t.PROCESSDEFINITION_ID like ?"
					+ " or t.id like ?"
					+ " or t.PROCESSDEFINITION_NAME like ?)";
		}
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement prepareStatement = null;
		
		try {
			conn = JdbcUtil.getConnection();
			prepareStatement = conn.prepareStatement(sqlCounts);
			if (likeSearch != null) {
				for (int i = 1; i <= 3; i++) {
					// Wrapping the term in % makes a contains-match, so abc matches any id,
					// definition id or name holding abc.
					prepareStatement.setString(i, "%" + likeSearch + "%");
				}
			}
			rs = prepareStatement.executeQuery();
			Map<String, Object> map = new HashMap<>();
			if (rs.next()) {
				// SUM over no rows gives NULL, so a missing count is stored as the Integer 0 while
				// present counts are stored as strings.
				map.put("total", rs.getObject(1) == null ? 0 : rs.getObject(1).toString());
				map.put("todo", rs.getObject(2) == null ? 0 : rs.getObject(2).toString());
				map.put("cancel", rs.getObject(3) == null ? 0 : rs.getObject(3).toString());
				map.put("end", rs.getObject(4) == null ? 0 : rs.getObject(4).toString());
				map.put("back", rs.getObject(5) == null ? 0 : rs.getObject(5).toString());
			}
			return map;
		} finally {
			JdbcUtil.close(conn, prepareStatement, rs);
		}
	}

	/**
	 * @Description 获取流程实例list
	 * @param pageInfo
	 * @param queryCon
	 *            typeSearch:前端常量 1：查询所有，2：进行中实例，3：完成实例，4：退回实例；5：撤销实例
	 */
	@Override
	public PageInfo list(PageInfo pageInfo, Map<String, Object> queryCon) throws Exception {
		BaseServiceImpl baseService = BaseServiceImpl.getInstance();
		// The correlated subquery adds a template_id column by looking up the undeleted template
		// link for each instance's definition.
		String sql = "select t.*,(select t2.c_wf_definition_template_id from C_WF_DEFINITION_TEMPLATE_GL t2 where t2.c_wf_processdefinition_id = t.PROCESSDEFINITION_ID and t2.delete_flag = '0' ) template_id from c_wf_process_instance  t where t.delete_flag = 0 ";
		// A missing typeSearch means 1, all instances; a value that is not an integer makes
		// parseInt throw NumberFormatException.
		Integer typeSearch = queryCon.containsKey("typeSearch")
				? Integer.parseInt(queryCon.get("typeSearch").toString()) : 1;
		if (queryCon.containsKey("likeSearch")
				&& StringUtils.isNotBlank(queryCon.get("likeSearch").toString())) {
			// 转义单引号，防止拼接SQL被篡改
			String likeSearch = StringUtils.replace(queryCon.get("likeSearch").toString(), "'", "''");
			sql += " and ( t.PROCESSDEFINITION_ID like '%" + likeSearch + "%' "
					+ "or t.id like '%" + likeSearch + "%' "
					+ "or t.PROCESSDEFINITION_NAME like '%" + likeSearch + "%')";
		}
		// Codes map to status values: 2 to 2, 3 to 5, 4 to 99, 5 to 3, matching the buckets in
		// getCounts; 1 and any other value add no filter.
		switch (typeSearch) {
		case 1:
			sql += " ";
			break;
		case 2:
			sql += " and t.status = 2";
			break;
		case 3:
			sql += " and t.status = 5";
			break;
		case 4:
			sql += " and t.status = 99";
			break;
		case 5:
			sql += " and t.status = 3";
			break;
		default:
			sql += " ";
			break;
		}
		sql += " order by  t.CREATE_TIME DESC";
		// The same finished SQL feeds both the page query and the count, so the total reflects the
		// same filters as the page data.
		List<Map<String, Object>> data = baseService.getResultByPage(pageInfo.getStart(), pageInfo.getLimit(), sql);
		List<WorkFlowInstance> list = EntityHandler.mapToInstance(data);
		Long totalCount = baseService.getResultByCount(sql);
		// The caller's PageInfo is filled in and returned rather than a new one being created.
		pageInfo.setData(list);
		pageInfo.setTotalCount(totalCount);
		return pageInfo;
	}

}
