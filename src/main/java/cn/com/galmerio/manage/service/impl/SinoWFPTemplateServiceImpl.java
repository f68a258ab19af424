/*
 * Stores, lists and links workflow definition templates in Oracle tables through SQL built as
 * strings. add and update first write the row with an empty BLOB. They then reselect it FOR UPDATE
 * and stream the UTF-8 BPMN text into it, all in one transaction that is rolled back on any
 * exception and reported as false. The paging, counting and linking methods hand their SQL to
 * BaseServiceImpl and turn the rows into entities through EntityHandler. Text placed inside quoted
 * literals passes through escapeSql first.
 */
package cn.com.galmerio.manage.service.impl;

import cn.com.galmerio.manage.entity.PageInfo;
import cn.com.galmerio.manage.entity.WorkFlowDefinition;
import cn.com.galmerio.manage.entity.WorkFlowDefinitionTemplate;
import cn.com.galmerio.manage.handler.EntityHandler;
import cn.com.galmerio.manage.service.SinoWFPTemplateService;
import cn.com.galmerio.manage.util.JdbcUtil;
import cn.com.galmerio.manage.util.UUIDUtil;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.BLOB;

import org.apache.commons.lang.StringUtils;

public class SinoWFPTemplateServiceImpl implements SinoWFPTemplateService{
	/**
	 * Created on the first getInstance call and shared afterwards; the class holds no other state.
	 */
	private static SinoWFPTemplateServiceImpl instance;
	
	private SinoWFPTemplateServiceImpl(){
		
	}
	
	//获得一个SinoWFPTemplateServiceImpl的实例
	public synchronized static SinoWFPTemplateServiceImpl getInstance() {
		// The synchronized modifier keeps two concurrent first callers from each creating an
		// instance.
		if(instance==null){
			instance = new SinoWFPTemplateServiceImpl();
		}
		return instance;
	}
	
	//转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside its literal, e.g. a'b becomes a''b; a null
		// passes through and string concatenation then writes the text null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public boolean add(WorkFlowDefinitionTemplate workFlowDefinitionTemplate) throws Exception {
		// Set to false only in the catch block, so the caller sees a failure as a false return
		// rather than as an exception.
		boolean result=true;
		
		String name = workFlowDefinitionTemplate.getName();
		String label = workFlowDefinitionTemplate.getLabel();
		String bpmn_xml=workFlowDefinitionTemplate.getBpmnStr();
		
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement prepareStatement = null;
		OutputStream outStream = null;
		try {
			conn = JdbcUtil.getConnection();
			// With manual commit, the insert and the BLOB write form one transaction, so a failed
			// write also rolls back the new row.
			conn.setAutoCommit(false);
			
            String uuid = UUIDUtil.getUUID32();
            
			String sqlEmpty= "insert into C_WF_DEFINITION_TEMPLATE (ID, NAME, LABEL, BPMN_XML, CREATED_DATE, DELETE_FLAG, AUTHOR, TYPE)";
			// Empty_BLOB() gives the row a locator that can be written through; CREATED_DATE comes
			// from the database clock and DELETE_FLAG 0 marks the row live.
			sqlEmpty+="values ('"+ uuid +"' , '"+escapeSql(name)+"', '"+escapeSql(label)+"', Empty_BLOB(), sysdate, 0, 'demo_user', 1)";

			prepareStatement = conn.prepareStatement(sqlEmpty);
			prepareStatement.executeUpdate();
			
			// FOR UPDATE locks the new row and returns a BLOB locator that can be written; the
			// generated uuid finds the same row again.
			String sqlQuery = "select BPMN_XML from C_WF_DEFINITION_TEMPLATE where ID =  '"+uuid+"'"+" for update";
			rs = prepareStatement.executeQuery(sqlQuery);
			if (rs.next())
			{
				// The cast to the Oracle driver's BLOB type gives access to getBinaryOutputStream.
				BLOB blob = (BLOB) rs.getBlob("BPMN_XML");
				outStream = blob.getBinaryOutputStream();
    			// The encoding is fixed to UTF-8, so a character outside ASCII, such as a Chinese
    			// one, takes three bytes.
    			byte[] bytes=bpmn_xml.getBytes("utf-8");
    			outStream.write(bytes,0,bytes.length);
			}
			outStream.flush(); 
			// The commit comes only after the flush, so the BLOB bytes are part of the same
			// transaction.
			conn.commit();
		} catch (Exception e) {
			result=false;
		      try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}  
		} finally {
			try {
				if(outStream!=null){
					// The stream is closed before JdbcUtil releases the connection it writes
					// through.
					outStream.close();
				}
				JdbcUtil.close(conn, prepareStatement, rs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	@Override
	public boolean update(WorkFlowDefinitionTemplate workFlowDefinitionTemplate) throws Exception {
		boolean result=true;
		
		String uuid = workFlowDefinitionTemplate.getId();
		String name = workFlowDefinitionTemplate.getName();
		String label = workFlowDefinitionTemplate.getLabel();
		String bpmn_xml=workFlowDefinitionTemplate.getBpmnStr();
		
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement prepareStatement = null;
		OutputStream outStream = null;
		try {
			conn = JdbcUtil.getConnection();
			conn.setAutoCommit(false);
			
			// Resetting BPMN_XML to Empty_BLOB() discards the old content, so a shorter new XML
			// leaves no bytes from the previous version behind.
			String sqlEmpty="UPDATE C_WF_DEFINITION_TEMPLATE SET NAME = '"+escapeSql(name)+"',LABEL ='"+escapeSql(label)+"' ,BPMN_XML = Empty_BLOB() WHERE ID='"+escapeSql(uuid)+"'";

			prepareStatement = conn.prepareStatement(sqlEmpty);
			prepareStatement.executeUpdate();

			String sqlQuery = "select BPMN_XML from C_WF_DEFINITION_TEMPLATE where ID =  '"+escapeSql(uuid)+"'"+" for update";
			rs = prepareStatement.executeQuery(sqlQuery);
			
			if (rs.next())
			{
				BLOB blob = (BLOB) rs.getBlob("BPMN_XML");
				outStream = blob.getBinaryOutputStream();
    			byte[] bytes=bpmn_xml.getBytes("utf-8");
    			outStream.write(bytes,0,bytes.length);
			}
			
			outStream.flush(); 
			conn.commit();
		} catch (Exception e) {
		      try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			} 
		      // result is set after the rollback attempt, so a failed rollback is printed and
		      // still yields false.
		      result=false;
		} finally {
			try {
				if(outStream!=null){
					outStream.close();
				}
				JdbcUtil.close(conn, prepareStatement, rs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	@Override
	public Map<String, Object> getCounts(Map<String, Object> queryCon) throws Exception {
		// The inner query gives each live template a gls value, the number of its live link rows.
		// The outer query counts these values and splits them into zero and non-zero. For example,
		// templates with 0, 2 and 5 links give total 3, notGls 1 and gls 2.
		String  sqlCounts = "select count(1),SUM( CASE WHEN gls = 0 THEN 1 ELSE 0 END) notGls,SUM( CASE WHEN gls > 0 THEN 1 ELSE 0 END) gls from (";
		sqlCounts+="select (select count(1) from c_wf_definition_template_gl gl  where gl.c_wf_definition_template_id = t.id and gl.delete_flag = 0) gls from C_WF_DEFINITION_TEMPLATE t  where t.delete_flag = 0";
		// The filter applies only when likeSearch is present and not blank, and it matches the
		// text anywhere in NAME or LABEL.
		if(queryCon.containsKey("likeSearch")  && StringUtils.isNotBlank(queryCon.get("likeSearch").toString())){
			sqlCounts+=" and ( name like '%"+escapeSql(queryCon.get("likeSearch").toString())+"%' or label like '%"+escapeSql(queryCon.get("likeSearch").toString())+"%')";
		}
		
		sqlCounts+=")";
		
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement prepareStatement = null;
		try {
			conn = JdbcUtil.getConnection();
			prepareStatement = conn.prepareStatement(sqlCounts);
			rs = prepareStatement.executeQuery();
			Map<String,Object> map = new HashMap<String,Object>();
			// A value that is not null is stored as a string, while a null SUM, as when no
			// template matches, becomes the Integer 0, so readers must handle both types.
			if (rs.next()){
				map.put("total", rs.getObject(1)==null ? 0 : rs.getObject(1).toString());
				map.put("notGls", rs.getObject(2)==null ? 0 : rs.getObject(2).toString());
				map.put("gls", rs.getObject(3)==null ? 0 : rs.getObject(3).toString());
			}
			return map;
		} finally {
			JdbcUtil.close(conn, prepareStatement, rs);
		}
	}
	
	/*移除一个模板，软删除*/
	@Override
	public boolean delete(String id) throws Exception {
		BaseServiceImpl baseService = BaseServiceImpl.getInstance();
		
		// Soft delete: the row is flagged rather than removed, and the list and count queries skip
		// flagged rows.
		String sql = "UPDATE C_WF_DEFINITION_TEMPLATE SET DELETE_FLAG = 1 WHERE ID='"+escapeSql(id)+"'";
		boolean result = baseService.update(sql);

		// Link rows are flagged only after the template update succeeds, and the result of this
		// second update does not change the return value.
		if(result){
			sql = "UPDATE C_WF_DEFINITION_TEMPLATE_GL SET DELETE_FLAG = 1 WHERE C_WF_DEFINITION_TEMPLATE_ID='"+escapeSql(id)+"'";
			baseService.update(sql);
		}
		
		return result;
	}
	
	
	/*获取当前模板关联的流程信息*/
	@Override
	public PageInfo getGlDefinitions(Map<String, Object> queryCon) throws Exception {
		// Selects the process definitions linked to the template through a live link row, each
		// with its node count in the nodes column.
		String sql = "select t.* , ( select count(*) from c_wf_node node where node.PROCESSDEFINITION_ID = t.id ) nodes from c_wf_processdefinition t where  exists (";
		
		// The id key must be present, because toString on a missing value throws a
		// NullPointerException.
		String templateId = queryCon.get("id").toString();
		sql+="select 1 from c_wf_definition_template_gl gl where gl.c_wf_processdefinition_id = t.id and gl.delete_flag='0'"
		+"and gl.c_wf_definition_template_id ='"+escapeSql(templateId)+"'";
		sql+=")";
		
		String likeSearch = queryCon.containsKey("likeSearch") ? queryCon.get("likeSearch").toString() : "";
		if(StringUtils.isNotBlank(likeSearch)){
				// The search also matches definitions whose id contains the text.
				sql += "and (t.name like '%"+escapeSql(likeSearch)+"%' or id like '%"+escapeSql(likeSearch)+"%')";
			
		}
		
		BaseServiceImpl baseService = BaseServiceImpl.getInstance();
		String begin = queryCon.get("begin").toString();
		String limit = queryCon.get("limit").toString();
		
		PageInfo pageInfo = new PageInfo();
		// The page query and the count use the same SQL string, so the total reflects the same
		// filters.
		List<Map<String,Object>> data = baseService.getResultByPage(Integer.parseInt(begin), Integer.parseInt(limit), sql);
		Long totalCount = baseService.getResultByCount(sql);
		
		List<WorkFlowDefinition> result = EntityHandler.mapToDefinitions(data);
		
		//封装分页对象
		pageInfo.setLimit(Integer.parseInt(limit));
		pageInfo.setData(result);
		pageInfo.setStart(Integer.parseInt(begin));
		pageInfo.setTotalCount(totalCount);
		
		return pageInfo;
	}
	
	@Override
	public PageInfo getNotGlDefinitions(Map<String, Object> queryCon) throws Exception {
		// Selects the process definitions that have no live link row to any template, each with
		// its node count; the search works as in getGlDefinitions.
		String sql = "select t.* , ( select count(*) from c_wf_node node where node.PROCESSDEFINITION_ID = t.id ) nodes from c_wf_processdefinition t where not exists (";
		
		queryCon.get("id").toString();
		sql+="select 1 from c_wf_definition_template_gl gl where gl.c_wf_processdefinition_id = t.id and gl.delete_flag='0'";
		sql+=")";
		
		String likeSearch = queryCon.containsKey("likeSearch") ? queryCon.get("likeSearch").toString() : "";
		if(StringUtils.isNotBlank(likeSearch)){
				sql += "and (t.name like '%"+escapeSql(likeSearch)+"%' or id like '%"+escapeSql(likeSearch)+"%')";
			
		}
		
		BaseServiceImpl baseService = BaseServiceImpl.getInstance();
		String begin = queryCon.get("begin").toString();
		String limit = queryCon.get("limit").toString();
		
		PageInfo pageInfo = new PageInfo();
		List<Map<String,Object>> data = baseService.getResultByPage(Integer.parseInt(begin), Integer.parseInt(limit), sql);
		Long totalCount = baseService.getResultByCount(sql);
		
		List<WorkFlowDefinition> result = EntityHandler.mapToDefinitions(data);
		
		//封装分页对象
		pageInfo.setLimit(Integer.parseInt(limit));
		pageInfo.setData(result);
		pageInfo.setStart(Integer.parseInt(begin));
		pageInfo.setTotalCount(totalCount);
		
		return pageInfo;
	}
	
	//关联模板与流程
	@Override
	public boolean relate(String tid, String did) throws Exception {
		BaseServiceImpl baseSerImp = BaseServiceImpl.getInstance();
		
		// did is a comma-separated list of definition IDs, and each ID gets its own link row with
		// a new key, so "a,b" inserts two rows for the same template. The method returns true
		// whatever each add returns.
		for(String id : did.split(",")){
			String sql = "INSERT INTO C_WF_DEFINITION_TEMPLATE_GL (C_WF_DEFINITION_TEMPLATE_ID, C_WF_PROCESSDEFINITION_ID, CREATED_DATE, AUTHOR, DELETE_FLAG, ID)";
			sql+="VALUES ('"+escapeSql(tid)+"' , '"+escapeSql(id)+"', sysdate, 'demo_user', 0, '"+UUIDUtil.getUUID32()+"')";
			baseSerImp.add(sql);
		}
		
		return true;
	}

	@Override
	public boolean unRelate(String tid, String did) throws Exception {
		BaseServiceImpl baseSerImp = BaseServiceImpl.getInstance();
		
		for(String id : did.split(",")){
		
			// This is a hard DELETE of the link rows, unlike delete, which only flags rows.
			String sql = "DELETE FROM C_WF_DEFINITION_TEMPLATE_GL WHERE C_WF_DEFINITION_TEMPLATE_ID='"+escapeSql(tid)+"' AND C_WF_PROCESSDEFINITION_ID='"+escapeSql(id)+"'";
			baseSerImp.delete(sql);
		}
		
		return true;
	}

	@Override
	public PageInfo list(PageInfo pageInfo, Map<String, Object> queryCon) throws Exception {
		BaseServiceImpl baseService = BaseServiceImpl.getInstance();
		// Each template row carries gls, its count of live link rows, computed in a correlated
		// subquery.
		String baseSql = " select t.*,( select count(1) from c_wf_definition_template_gl gl where gl.c_wf_definition_template_id = t.id and gl.delete_flag = 0) gls  from C_WF_DEFINITION_TEMPLATE t";
		String whereSql = " where DELETE_FLAG = '0' ";
		
		if(queryCon.containsKey("likeSearch")  && StringUtils.isNotBlank(queryCon.get("likeSearch").toString())){
			whereSql += " and ( name like '%"+escapeSql(queryCon.get("likeSearch").toString())+"%' or label like '%"+escapeSql(queryCon.get("likeSearch").toString())+"%')";
		}
		
		String sql = baseSql+whereSql;
		// Wrapping the query as t1 lets the clauses added below refer to the gls alias.
		sql = "select t1.* from ( "+sql+" ) t1";
		
		// A missing typeSearch becomes 5, which falls to the default branch and orders by creation
		// date, newest first. Cases 3 and 4 filter on links and set no order.
		Integer typeSearch = queryCon.containsKey("typeSearch") ? Integer.parseInt(queryCon.get("typeSearch").toString()) : 5; 
		
		switch (typeSearch) {
		case 1:  //时间排序
			sql+=" order by CREATED_DATE DESC";
			break;
		case 2: //关联流程数排序
			sql+=" order by t1.gls DESC";
			break;
		case 3: //已关联
			sql+=" where t1.gls > 0";
			break;
		case 4: //未关联
			sql+=" where t1.gls = 0";
			break;
		default:
			sql+=" order by CREATED_DATE DESC ";
			break;
		}
		
		// Paging uses the start and limit already in pageInfo, and the same object is filled and
		// returned.
		List<Map<String,Object>> data = baseService.getResultByPage(pageInfo.getStart(), pageInfo.getLimit(), sql );
		List<WorkFlowDefinitionTemplate> list = EntityHandler.mapToTemplate(data);
		
		// The count runs the same SQL, so it includes the typeSearch filter.
		Long totalCount = baseService.getResultByCount(sql);
		pageInfo.setData(list);
		pageInfo.setTotalCount(totalCount);
		
		return pageInfo;
	}
}
