/*
 * Serves the process definition views: a paged list of definitions joined to their bound template,
 * counts of bound and unbound definitions, and the data needed to draw a definition's diagram.
 * getTemplateXml finds the template bound to a definition, reads that template's BPMN XML from a
 * BLOB and loads the definition's nodes ordered by sortno. It passes both to replaceXml, which
 * replaces placeholder node names and measures the drawing with getWidth and getHeight. list
 * builds its SQL here and leaves paging and counting to BaseServiceImpl, while the other queries
 * use JDBC directly.
 */
package cn.com.galmerio.manage.service.impl;

import cn.com.galmerio.manage.entity.PageInfo;
import cn.com.galmerio.manage.entity.WorkFlowDefinition;
import cn.com.galmerio.manage.handler.EntityHandler;
import cn.com.galmerio.manage.service.SinoWFPDefinitionService;
import cn.com.galmerio.manage.util.JdbcUtil;
import cn.com.galmerio.manage.util.XmlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sql.BLOB;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

public class SinoWFPDefinitionServiceImpl implements SinoWFPDefinitionService {

	private static SinoWFPDefinitionServiceImpl instance;

	private SinoWFPDefinitionServiceImpl() {
		super();
	}

	public synchronized static SinoWFPDefinitionServiceImpl getInstance() {
		if (instance == null) {
			instance = new SinoWFPDefinitionServiceImpl();
		}
		return instance;
	}

	/**
	 * Returns null when the definition has no live binding. It also returns null when any step
	 * throws, because the exception is printed and not rethrown. Only the first binding row is
	 * used.
	 */
	public Map<String, Object> getTemplateXml(String definitionId) throws Exception {
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement prepareStatement = null;
		try {
			conn = JdbcUtil.getConnection();
			String sql = "select t.c_wf_definition_template_id from c_wf_definition_template_gl  t "
					+ "where t.delete_flag='0' "
					+ "and  t.c_wf_processdefinition_id=?";
			String id = "";
			prepareStatement = conn.prepareStatement(sql);
			prepareStatement.setString(1, definitionId);
			rs = prepareStatement.executeQuery();
			if (rs.next())
				id = rs.getObject(1).toString();

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

			if (StringUtils.isBlank(id))
				return null;

			String bpmnXmlSql = "select '1' ,BPMN_XML from C_WF_DEFINITION_TEMPLATE where ID =  '" + id + "'";
			rs = prepareStatement.executeQuery(bpmnXmlSql);
			rs.next();
		    // Casting to oracle.sql.BLOB ties this method to the Oracle driver. The whole BLOB is
		    // read into memory and decoded as UTF-8.
		    BLOB blob = (BLOB) rs.getBlob("BPMN_XML");
		    byte[] content = blob.getBytes(1L,(int)blob.length());
		    String xmlStr = new String(content, "UTF-8");
			// The leading empty-string column moves the real columns to index 2 and after, which
			// is why the loop starts at 2. Each row map is keyed by column name, such as
			// NODE_NAME, NEXT_NODE_NAME or START_OR_END.
			String sql2 = "select '',ID, PROCESSDEFINITION_ID,NEXT_NODE_NAME,NODE_NAME,PRE_NODE_NAME,START_OR_END from c_wf_node  t "
					+ " where t.PROCESSDEFINITION_ID='" + StringUtils.replace(definitionId, "'", "''") + "'" + " order by sortno";
			rs = prepareStatement.executeQuery(sql2);
			ResultSetMetaData md = rs.getMetaData();
			int columnCount = md.getColumnCount();
			while (rs.next()) {
				Map<String, Object> rowData = new HashMap<String, Object>();
				for (int i = 2; i <= columnCount; i++) {
					rowData.put(md.getColumnName(i), rs.getString(i));
				}
				list.add(rowData);
			}
			return this.replaceXml(xmlStr, list);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			JdbcUtil.close(conn, prepareStatement, rs);
		}
	}

	public Map<String, Object> getCounts(Map<String, Object> queryCon) throws Exception {

		// The inner query right-joins each live definition to its live bindings and adds gls, the
		// count of that definition's live bindings. The outer sums then split the rows into gls =
		// 0 and gls > 0. For example, a definition with two live bindings gives two joined rows,
		// and each of them has gls = 2.
		String sqlCounts = "select count(1),SUM( CASE WHEN gls = 0 THEN 1 ELSE 0 END) notGls,SUM( CASE WHEN gls > 0 THEN 1 ELSE 0 END) gls "
				+ " from "
				+ "(select t.*,(select count(1) from c_wf_definition_template_gl gl where gl.c_wf_processdefinition_id = t.id and gl.delete_flag = 0) gls from c_wf_definition_template_gl t2 right join c_wf_processdefinition t on t2.c_wf_processdefinition_id = t.id and t2.delete_flag = 0 where t.delete_flag = 0";
		String likeSearch = null;
		// The same %term% value is bound to both placeholders, so a row matches on either name or
		// id.
		if (queryCon.containsKey("likeSearch") && StringUtils.isNotBlank(queryCon.get("likeSearch").toString())) {
			likeSearch = "%" + queryCon.get("likeSearch").toString() + "%";
			sqlCounts += " and ( t.name like ? or t.id like ?)";
		}
		// The subquery is closed only after the optional filter has been added, so the filter sits
		// inside it.
		sqlCounts += ") t1";
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement prepareStatement = null;
		try {
			conn = JdbcUtil.getConnection();
			prepareStatement = conn.prepareStatement(sqlCounts);
			if (likeSearch != null) {
				prepareStatement.setString(1, likeSearch);
				prepareStatement.setString(2, likeSearch);
			}
			rs = prepareStatement.executeQuery();
			Map<String, Object> map = new HashMap<String, Object>();
			if (rs.next()) {
				// A null sum, which happens when no rows match, is stored as the Integer 0. A
				// value that is present is stored as a String.
				map.put("total", rs.getObject(1) == null ? 0 : rs.getObject(1).toString());
				map.put("notGls", rs.getObject(2) == null ? 0 : rs.getObject(2).toString());
				map.put("gls", rs.getObject(3) == null ? 0 : rs.getObject(3).toString());
			}
			return map;
		} finally {
			JdbcUtil.close(conn, prepareStatement, rs);
		}
	}

	/**
	 * Node elements in the first process element carry the placeholder names #1, #2 and so on. The
	 * node row at list position i (0-based, in sortno order) replaces the name of the element
	 * named "#" + (i + 1). For example, the third row's NODE_NAME replaces "#3". sequenceFlow
	 * elements are never renamed.
	 */
	public Map<String, Object> replaceXml(String bpmnXml, List<Map<String, Object>> list) throws Exception {
		Document document = XmlUtil.getDocument(bpmnXml, null);
		Element root = document.getRootElement();

		// 1.得到的是process标签
		List<Element> listProcess = root.elements("process");
		Element process = listProcess.get(0);

		List<Element> nodeAndLines = process.elements();

		Map<String, Object> map = new HashMap<String, Object>();
		List<Map<String, String>> nodeAndIdList = new ArrayList<Map<String, String>>();

		List<Element> resultList = new ArrayList<Element>();
		for (Element e : nodeAndLines) {
			if (!"sequenceFlow".equals(e.getName())) {
				resultList.add(e);
			}
		}
		// 获取回退的id
		String rollBackId = "";

		// Collects the ids that are prefixed with "!!" in the NEXT_NODE_NAME of every start row.
		// For example, "a,!!n7,!!n9" makes rollBackId "n7,n9,".
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("START_OR_END") != null && list.get(i).get("START_OR_END").equals("start")) {
				String NEXT_NODE_NAME = list.get(i).get("NEXT_NODE_NAME") == null ? null
						: list.get(i).get("NEXT_NODE_NAME").toString();
				if (NEXT_NODE_NAME != null) {
					String[] names = NEXT_NODE_NAME.split(",");
					for (String str : names) {
						if (str.startsWith("!!")) {
							rollBackId += str.substring(2) + ",";
						}
					}
				}
			}
		}

		for (int i = 0; i < list.size(); i++) {
			for (Element e : resultList) {

				// The match ignores case. Every non-sequenceFlow element must have a name
				// attribute, because getText is called on it directly.
				if (!e.attribute("name").getText().equalsIgnoreCase("#" + (i + 1))) {
					continue;
				}

				// 拿得到名字
				Map<String, String> mapNodeAndId = new HashMap<String, String>();
				Attribute nameAttr = e.attribute("name");
				String nodeName = list.get(i).get("NODE_NAME") == null ? "" : list.get(i).get("NODE_NAME").toString();
				// The name is overwritten in the document itself, so document.asXML() below
				// returns the renamed XML. A null NODE_NAME becomes an empty name.
				nameAttr.setValue(nodeName);
				mapNodeAndId.put("nodeName", nodeName);
				mapNodeAndId.put("id", e.attribute("id").getText());
				nodeAndIdList.add(mapNodeAndId);
				// Filling the map after it has been added to nodeAndIdList still works, because
				// the list holds the same map reference.
				mapNodeAndId.put("startOrEnd", list.get(i).get("START_OR_END") == null ? null
						: list.get(i).get("START_OR_END").toString());
				// An end node gets the isRollBack flag when its ID equals one of the collected
				// rollback ids.
				if (mapNodeAndId.get("startOrEnd") != null && mapNodeAndId.get("startOrEnd").endsWith("end")) {
					String[] rollBackIds = rollBackId.split(",");
					for (String str : rollBackIds) {
						if (list.get(i).get("ID") == null ? null : list.get(i).get("ID").toString().equals(str)) {
							mapNodeAndId.put("isRollBack", "rollBack");
							break;
						}
					}
				}
				// Stops at the first element that matches this position, so a duplicate
				// placeholder is renamed only once.
				break;
			}
		}
		map.put("nodeToId", nodeAndIdList);
		map.put("xmlData", document.asXML());
		// Both sizes are measured on the renamed XML text, not on the DOM.
		Integer width = this.getWidth(document.asXML());
		Integer height = this.getHeight(document.asXML());
		map.put("width", width);
		map.put("height", height);
		return map;
	}

	/**
	 * Matches every x="..." attribute in the text, whatever element it belongs to. It parses the
	 * part XmlUtil.subString returns, cuts the value to an int and returns max minus min. For
	 * example, x values 100.5, 40 and 260 give 260 - 40 = 220. With no usable x values,
	 * Collections.max throws NoSuchElementException.
	 */
	public Integer getWidth(String xml) {
		Matcher m = Pattern.compile("x=\".*?\"").matcher(xml);
		List<Integer> xList = new ArrayList<Integer>();
		while (m.find()) {
			String xPointStr = XmlUtil.subString(m.group());
			if (StringUtils.isNotBlank(xPointStr)) {
				Double dou = Double.valueOf(xPointStr);
				Integer xPointInt = dou.intValue();
				xList.add(xPointInt);
			}
		}
		return Collections.max(xList) - Collections.min(xList);
	}

	/**
	 * Works the same way as getWidth, using the y attributes.
	 */
	public Integer getHeight(String xml) {
		Matcher m = Pattern.compile("y=\".*?\"").matcher(xml);
		List<Integer> yList = new ArrayList<Integer>();
		while (m.find()) {
			String yPointStr = XmlUtil.subString(m.group());
			if (StringUtils.isNotBlank(yPointStr)) {
				Double dou = Double.valueOf(yPointStr);
				Integer yPointInt = dou.intValue();
				yList.add(yPointInt);
			}
		}
		return Collections.max(yList) - Collections.min(yList);
	}

	public PageInfo list(PageInfo pageInfo, Map<String, Object> queryCon) throws Exception {
		BaseServiceImpl baseService = BaseServiceImpl.getInstance();
		String baseSql = "select t1.* from "
				+ "(select t.*, t2.created_date as gltime,t2.c_wf_definition_template_id,"
				+ "(select t3.name from c_wf_definition_template t3 where t3.id=t2.c_wf_definition_template_id and t3.delete_flag=0) template_name "
				+ "from c_wf_definition_template_gl t2 "
				+ "right join c_wf_processdefinition t "
				+ " on t2.c_wf_processdefinition_id = t.id "
				+ " and t2.delete_flag=0 where t.delete_flag=0 )t1 where 1=1 ";
		String whereSql = "";
		if (queryCon.containsKey("likeSearch") && StringUtils.isNotBlank(queryCon.get("likeSearch").toString())) {
			// Single quotes are doubled before the term is placed inside the LIKE patterns on
			// t1.name and t1.id.
			String likeSearch = queryCon.get("likeSearch").toString().replace("'", "''");
			whereSql += " and ( name like '%" + likeSearch + "%' or id like '%"
					+ likeSearch + "%')";
		}
		// The search filter comes before the typeSearch clause, so any ORDER BY stays last in the
		// statement.
		String sql = baseSql + whereSql;
		// 筛选条件
		Integer typeSearch = queryCon.containsKey("typeSearch") ? Integer.parseInt(queryCon.get("typeSearch").toString()) : 5;
		switch (typeSearch) {
		case 1:
			sql += " order by t1.gltime DESC";
			break;
		case 2:
			sql += " order by t1.c_wf_definition_template_id ASC";
			break;
		case 3:
			sql += " and t1.c_wf_definition_template_id is not null";
			break;
		case 4:
			sql += " and t1.c_wf_definition_template_id is null";
			break;
		default:
			sql += " order by t1.c_wf_definition_template_id ASC";
			break;
		}

		// The same sql feeds both the paged query and the count wrapper, so totalCount covers all
		// matching rows and not only the current page.
		List<Map<String, Object>> data = baseService.getResultByPage(pageInfo.getStart(), pageInfo.getLimit(), sql);
		List<WorkFlowDefinition> list = EntityHandler.mapToDefinitions(data);
		Long totalCount = baseService.getResultByCount(sql);
		pageInfo.setData(list);
		pageInfo.setTotalCount(totalCount);
		return pageInfo;
	}
}
