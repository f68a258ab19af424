/*
 * Drives SinoWFPAction.doPost through mocked requests and responses, then checks its JSON answers
 * against rows written straight to the database through JdbcUtil. Each test starts from six
 * emptied tables. engineRows then seeds two definitions, four nodes, four instances and two
 * handling records, and relates the template it adds to d1. call captures the body and the status,
 * json requires status 200 and parses the body, and column pulls one field from each row of a JSON
 * array. sql and first each open their own connection and close it again.
 */
package cn.com.galmerio.manage.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import cn.com.galmerio.manage.util.JdbcUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 经SinoWFPAction调用各个功能，数据库为stubs/中的Oracle替身
 */
public class SinoWFPActionTest {

	// #n 由定义的第n个节点命名；task与两个endEvent共3个节点；宽300，高200
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><definitions><process id=\"p\">"
			+ "<startEvent id=\"s1\" name=\"#1\"/><task id=\"t1\" name=\"#2\"><documentation>审批说明</documentation></task>"
			+ "<endEvent id=\"e1\" name=\"#3\"/><endEvent id=\"e2\" name=\"#4\"/>"
			+ "<sequenceFlow id=\"f1\" sourceRef=\"s1\" targetRef=\"t1\"/></process>"
			+ "<diagram><Bounds x=\"100\" y=\"50\"/><Bounds x=\"400.5\" y=\"250\"/></diagram></definitions>";

	/**
	 * Status of the last call. call resets it to 200, the servlet default, and only a setStatus
	 * from the action changes it, so a 404 never carries over to the next call.
	 */
	int status;

	/**
	 * Runs before each test and empties the six tables the action reads, so no test sees another's
	 * rows. It deletes rows only and does not restore changed column types.
	 */
	@Before
	public void emptyTables() throws Exception {
		for (String table : new String[] { "C_WF_DEFINITION_TEMPLATE", "C_WF_DEFINITION_TEMPLATE_GL", "C_WF_PROCESSDEFINITION",
				"C_WF_NODE", "C_WF_PROCESS_INSTANCE", "C_WF_PROCESS_TRANSACTION" })
			sql("delete from " + table);
	}

	/** 以module、action等参数请求，返回应答的文本 */
	String call(String... params) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// params alternate name and value, so an odd count fails with an index error; a repeated
		// name keeps its last value.
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		HttpServletRequest request = mock(HttpServletRequest.class);
		// A parameter that was not given reads as null, as on a real request, which is how a
		// missing module or action reaches the action.
		when(request.getParameter(anyString())).thenAnswer(inv -> map.get(inv.getArgument(0)));
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter out = new StringWriter();
		// Every getWriter call returns the same PrintWriter, and everything written to it lands in
		// out.
		when(response.getWriter()).thenReturn(new PrintWriter(out));
		status = 200;
		// Records each status the action sets, so a 404 can be checked after the call returns.
		doAnswer(inv -> status = inv.getArgument(0)).when(response).setStatus(anyInt());
		new SinoWFPAction().doPost(request, response);
		// A PrintWriter built on a StringWriter writes straight through, so out holds the whole
		// body once doPost returns.
		return out.toString();
	}

	JsonObject json(String... params) throws Exception {
		String body = call(params);
		// The body serves as the failure message, so a non-200 answer shows what the action wrote.
		assertEquals(body, 200, status);
		// Fails unless the body is a JSON object; the bare null that getXml gives for d2 would
		// fail here.
		return JsonParser.parseString(body).getAsJsonObject();
	}

	/** 结果中某列表各行的某字段 */
	List<String> column(JsonObject result, String list, String field) {
		List<String> values = new ArrayList<String>();
		// If the list or a field is missing, this fails with an exception rather than an
		// assertion.
		for (JsonElement row : result.getAsJsonArray(list))
			values.add(row.getAsJsonObject().get(field).getAsString());
		return values;
	}

	static void sql(String sql, Object... args) throws Exception {
		// Each call has its own connection, closed with the statement on exit; with JDBC's default
		// auto-commit the write is visible to the action at once.
		try (Connection conn = JdbcUtil.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			// JDBC parameters are numbered from 1, hence i + 1.
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ps.executeUpdate();
		}
	}

	/** 查询结果首行首列 */
	static String first(String sql, Object... args) throws Exception {
		try (Connection conn = JdbcUtil.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			// Closing the statement at the end of the try block also closes this result set.
			ResultSet rs = ps.executeQuery();
			// The query must return at least one row, since the result of next is not checked.
			rs.next();
			return rs.getString(1);
		}
	}

	static String templateId(String name) throws Exception {
		// Assumes template names are unique; with several matches, whichever row the query returns
		// first is used.
		return first("select ID from C_WF_DEFINITION_TEMPLATE where NAME = ?", name);
	}

	/** 引擎写入的数据：d1有4个节点并关联模板“请假模板”，d2无关联；实例i1退回、i2完成、i3进行中、i4撤销 */
	String engineRows() throws Exception {
		// Each row is ID, NODE_NAME, NEXT_NODE_NAME and START_OR_END. The !! before n4 in n1's
		// list is what getXml later reports as isRollBack rollBack. SORTNO is the array position
		// plus one, 1 to 4, and matches #1 to #4 in XML.
		String[][] nodes = { { "n1", "开始", "n2,!!n4", "start" }, { "n2", "审批", "n3", null }, { "n3", "结束", null, "end" },
				{ "n4", "撤销", null, "end" } };
		// The 14-digit CREATED_DATE comes back from the definition list in yyyy-MM-dd HH:mm:ss
		// form.
		sql("insert into C_WF_PROCESSDEFINITION (ID, NAME, CREATED_DATE, AUTHOR, DELETE_FLAG) values (?, ?, ?, 'admin', 0)", "d1", "请假流程", "20261201093000");
		sql("insert into C_WF_PROCESSDEFINITION (ID, NAME, CREATED_DATE, AUTHOR, DELETE_FLAG) values (?, ?, ?, 'admin', 0)", "d2", "报销流程", "20261202093000");
		for (int i = 0; i < nodes.length; i++)
			sql("insert into C_WF_NODE (ID, PROCESSDEFINITION_ID, NODE_NAME, NEXT_NODE_NAME, START_OR_END, SORTNO) values (?, 'd1', ?, ?, ?, ?)",
					nodes[i][0], nodes[i][1], nodes[i][2], nodes[i][3], i + 1);
		// Each row is ID, STATUS, PARENT_INSTANCE_ID and CREATE_TIME. The statuses are 99, 5, 2
		// and 3, and the create times rise from i1 to i4.
		Object[][] instances = { { "i1", 99, "p0", "20261203100000" }, { "i2", 5, null, "20261204100000" },
				{ "i3", 2, null, "20261205100000" }, { "i4", 3, null, "20261206100000" } };
		for (Object[] row : instances)
			sql("insert into C_WF_PROCESS_INSTANCE (ID, PROCESSDEFINITION_ID, PROCESSDEFINITION_NAME, STATUS, PARENT_INSTANCE_ID, CREATE_TIME, COMPLETE_TIME, AUTHOR, MEMO, DELETE_FLAG)"
					+ " values (?, 'd1', '请假流程', ?, ?, ?, '20261207120000', 'zhang', '备注', 0)", row);
		// x2 is inserted before x1 but has the later time, so seeing x1 first in getPlayData shows
		// the ordering is by time.
		sql("insert into C_WF_PROCESS_TRANSACTION (ID, PROCESSINSTANCE_ID, NODE_ID, NODE_NAME, AUTHOR, CREATE_TIME, CREATED_DATE, TRANSACT_TIME, DELETE_FLAG)"
				+ " values ('x2', 'i1', 'n2', '审批', 'wang', '20261203110000', '20261203110000', '20261203110000', 0)");
		sql("insert into C_WF_PROCESS_TRANSACTION (ID, PROCESSINSTANCE_ID, NODE_ID, NODE_NAME, AUTHOR, CREATE_TIME, CREATED_DATE, TRANSACT_TIME, DELETE_FLAG)"
				+ " values ('x1', 'i1', 'n1', '开始', 'zhang', '20261203100000', '20261203100000', '20261203100000', 0)");
		// The template is added through the action, so its generated id has to be looked up by
		// name.
		call("module", "template", "action", "add", "name", "请假模板", "label", "hr", "xml", XML);
		String tid = templateId("请假模板");
		// type 1 links the template tid to definition d1.
		assertEquals("{\"success\":true}", call("module", "template", "action", "relate", "type", "1", "tid", tid, "did", "d1"));
		return tid;
	}

	@Test
	public void definitionListShowsTheRelatedTemplateAndFilters() throws Exception {
		String tid = engineRows();
		// d3 carries DELETE_FLAG 1, so totalCount stays 2 (d1 and d2).
		sql("insert into C_WF_PROCESSDEFINITION (ID, NAME, CREATED_DATE, AUTHOR, DELETE_FLAG) values ('d3', '已删流程', '20261202093000', 'admin', 1)");
		// begin is a page number from 1. typeSearch 2 lists every definition, 3 only related ones,
		// 4 only unrelated ones.
		JsonObject page = json("module", "definition", "action", "list", "begin", "1", "limit", "20", "typeSearch", "2");
		assertEquals(2, page.get("totalCount").getAsInt());
		JsonObject d1 = page.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("d1", d1.get("id").getAsString());
		assertEquals("2026-12-01 09:30:00", d1.get("createDateStr").getAsString());
		assertEquals("请假模板", d1.get("templateName").getAsString());
		assertEquals(tid, d1.get("glTemplateId").getAsString());
		// The relation time comes from when relate ran, so only its format can be checked.
		assertTrue(d1.get("glDateStr").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		assertEquals("[d1]", column(json("module", "definition", "action", "list", "begin", "1", "typeSearch", "3"), "data", "id").toString());
		assertEquals("[d2]", column(json("module", "definition", "action", "list", "begin", "1", "typeSearch", "4"), "data", "id").toString());
		assertEquals("[d2]", column(json("module", "definition", "action", "list", "begin", "1", "likeSearch", "报销"), "data", "id").toString());
		// Page 2 with one row per page returns the second row, d2, which shows begin counts pages,
		// not rows.
		assertEquals("[d2]", column(json("module", "definition", "action", "list", "begin", "2", "limit", "1", "typeSearch", "2"), "data", "id").toString());
	}

	@Test
	public void definitionCounts() throws Exception {
		engineRows();
		// The counts come back as JSON strings.
		assertEquals(JsonParser.parseString("{\"total\":\"2\",\"notGls\":\"1\",\"gls\":\"1\"}"), json("module", "definition", "action", "counts"));
		assertEquals(JsonParser.parseString("{\"total\":\"1\",\"notGls\":\"0\",\"gls\":\"1\"}"), json("module", "definition", "action", "counts", "likeSearch", "请假"));
		// 模板删除后d1关联到另一模板，留下两条关联记录
		call("module", "template", "action", "delete", "id", templateId("请假模板"));
		call("module", "template", "action", "add", "name", "模板B", "label", "it", "xml", XML);
		call("module", "template", "action", "relate", "type", "1", "tid", templateId("模板B"), "did", "d1");
		// The counts are unchanged after relinking: d1 counts once in gls even though two relation
		// rows exist.
		assertEquals(JsonParser.parseString("{\"total\":\"2\",\"notGls\":\"1\",\"gls\":\"1\"}"), json("module", "definition", "action", "counts"));
	}

	@Test
	public void getXmlNamesTheNodesAfterTheDefinition() throws Exception {
		engineRows();
		JsonObject xml = json("module", "definition", "action", "getXml", "id", "d1");
		String xmlData = xml.get("xmlData").getAsString();
		// #2 became 审批, the name of the node with SORTNO 2, while the documentation text inside
		// the task is kept.
		assertTrue(xmlData, xmlData.contains("<task id=\"t1\" name=\"审批\"><documentation>审批说明</documentation>"));
		// #4 on the second endEvent takes the name of the fourth node, 撤销.
		assertTrue(xmlData, xmlData.contains("<endEvent id=\"e2\" name=\"撤销\"/>"));
		JsonArray nodes = xml.getAsJsonArray("nodeToId");
		assertEquals(4, nodes.size());
		// Entry 2 pairs node 结束 (n3) with diagram id e1 and its end flag.
		assertEquals(JsonParser.parseString("{\"nodeName\":\"结束\",\"id\":\"e1\",\"startOrEnd\":\"end\"}"), nodes.get(2));
		assertEquals("rollBack", nodes.get(3).getAsJsonObject().get("isRollBack").getAsString());
		// The size follows from the two Bounds: 400.5 minus 100 is 300.5, reported as 300; 250
		// minus 50 is 200.
		assertEquals(300, xml.get("width").getAsInt());
		assertEquals(200, xml.get("height").getAsInt());

		// d2 has no template, so the body is the bare text null; call is used here because json
		// would reject it.
		assertEquals("null", call("module", "definition", "action", "getXml", "id", "d2"));
	}

	@Test
	public void instanceListFiltersByStatus() throws Exception {
		String tid = engineRows();
		JsonObject page = json("module", "instance", "action", "list", "begin", "1");
		// Newest create time first, so i4 leads and i1 comes last.
		assertEquals("[i4, i3, i2, i1]", column(page, "data", "id").toString());
		JsonObject i1 = page.getAsJsonArray("data").get(3).getAsJsonObject();
		// i1 gets templateId through its definition d1 and the relation made in engineRows.
		assertEquals(tid, i1.get("templateId").getAsString());
		assertEquals("p0", i1.get("parentInstanceId").getAsString());
		assertEquals("2026-12-03 10:00:00", i1.get("createDateStr").getAsString());

		// For typeSearch 1 to 5: 1 lists all, 2 gives status 2 (i3), 3 gives status 5 (i2), 4
		// gives status 99 (i1), and 5 gives status 3 (i4).
		String[] expected = { "[i4, i3, i2, i1]", "[i3]", "[i2]", "[i1]", "[i4]" };
		for (int type = 1; type <= 5; type++)
			assertEquals(expected[type - 1], column(json("module", "instance", "action", "list", "begin", "1", "typeSearch", "" + type), "data", "id").toString());
		assertEquals("[i2]", column(json("module", "instance", "action", "list", "begin", "1", "likeSearch", "i2"), "data", "id").toString());
	}

	@Test
	public void instanceCounts() throws Exception {
		engineRows();
		sql("insert into C_WF_PROCESS_INSTANCE (ID, PROCESSDEFINITION_ID, PROCESSDEFINITION_NAME, STATUS, CREATE_TIME, DELETE_FLAG) values ('i5', 'd1', '请假流程', 2, '20261206100000', 1)");
		assertEquals(JsonParser.parseString("{\"todo\":\"1\",\"cancel\":\"1\",\"total\":\"4\",\"back\":\"1\",\"end\":\"1\"}"),
				json("module", "instance", "action", "counts"));
		// i3 matches by instance id, giving 1; 请假 matches the definition name of all four
		// instances.
		assertEquals("1", json("module", "instance", "action", "counts", "likeSearch", "i3").get("total").getAsString());
		assertEquals("4", json("module", "instance", "action", "counts", "likeSearch", "请假").get("total").getAsString());
	}

	@Test
	public void playDataOfASentBackInstanceEndsOnEveryEndNode() throws Exception {
		engineRows();
		JsonObject play = json("module", "instance", "action", "getPlayData", "id", "i1");
		assertEquals("99", play.get("instanceStatus").getAsString());
		assertEquals("zhang", play.get("author").getAsString());
		assertEquals("撤销", play.getAsJsonObject("template").getAsJsonArray("nodeToId").get(3).getAsJsonObject().get("nodeName").getAsString());
		// After the two stored records come two generated rows, one for each end node, 结束 and 撤销,
		// because i1 was sent back.
		assertEquals("[x1, x2, i1end, i1rb]", column(play, "transacitons", "id").toString());
		assertEquals("[开始, 审批, 结束, 撤销]", column(play, "transacitons", "nodeName").toString());
		// The last generated row takes the instance COMPLETE_TIME, formatted.
		assertEquals("2026-12-07 12:00:00", play.getAsJsonArray("transacitons").get(3).getAsJsonObject().get("transactTime").getAsString());
	}

	@Test
	public void playDataOfACompletedInstanceEndsOnce() throws Exception {
		engineRows();
		JsonObject play = json("module", "instance", "action", "getPlayData", "id", "i2");
		// A completed instance with no stored records gets exactly one generated end row.
		assertEquals("[i2end]", column(play, "transacitons", "id").toString());
		// 办理意见存为BLOB（UTF-8）时按文本读出
		String memo = String.join("", Collections.nCopies(400, "同意"));
		// The memo is 400 copies of a two-character word: 800 characters, or 2400 UTF-8 bytes. The
		// column change outlasts this test, because emptyTables only deletes rows, so the finally
		// block undoes it.
		sql("alter table C_WF_PROCESS_TRANSACTION alter column MEMO BLOB");
		try {
			sql("insert into C_WF_PROCESS_TRANSACTION (ID, PROCESSINSTANCE_ID, AUTHOR, CREATE_TIME, DELETE_FLAG, MEMO) values ('x3', 'i2', 'wang', '20261204110000', 0, ?)",
					memo.getBytes("UTF-8"));
			play = json("module", "instance", "action", "getPlayData", "id", "i2");
			// The BLOB comes back decoded as UTF-8 text, and x3 comes before the generated end
			// row.
			assertEquals(memo, play.getAsJsonArray("transacitons").get(0).getAsJsonObject().get("memo").getAsString());
		} finally {
			// Rows go first so that changing the column back does not have to convert the
			// 2400-byte value.
			sql("delete from C_WF_PROCESS_TRANSACTION");
			sql("alter table C_WF_PROCESS_TRANSACTION alter column MEMO VARCHAR2(1000)");
		}
		// 无模板时不追加
		call("module", "template", "action", "relate", "type", "0", "tid", templateId("请假模板"), "did", "d1");
		play = json("module", "instance", "action", "getPlayData", "id", "i2");
		assertTrue(play.get("template") == null);
		// Zero rows: the finally block deleted the stored records, and no end row is added without
		// a template.
		assertEquals(0, play.getAsJsonArray("transacitons").size());
	}

	@Test
	public void addedAndCopiedTemplatesComeBackFromList() throws Exception {
		// add and copy each insert a new template from the given name, label and XML.
		assertEquals("{\"success\":true}", call("module", "template", "action", "add", "name", "模板A", "label", "hr", "xml", XML));
		assertEquals("{\"success\":true}", call("module", "template", "action", "copy", "name", "模板B", "label", "it", "xml", XML));
		JsonObject page = json("module", "template", "action", "list", "begin", "1");
		assertEquals(2, page.get("totalCount").getAsInt());
		for (JsonElement row : page.getAsJsonArray("data")) {
			assertEquals(XML, row.getAsJsonObject().get("bpmnStr").getAsString());
			assertEquals(3, row.getAsJsonObject().get("nodes").getAsInt());
			// glCount reads as the text 0 for a template with no relations.
			assertEquals("0", row.getAsJsonObject().get("glCount").getAsString());
		}
		// it matches the label of 模板B; neither name contains it.
		assertEquals("[模板B]", column(json("module", "template", "action", "list", "begin", "1", "likeSearch", "it"), "data", "name").toString());
		// 空标签在Oracle中存为NULL
		call("module", "template", "action", "add", "name", "模板C", "label", "", "xml", XML);
		// The template whose label is NULL is still listed, making 3.
		assertEquals(3, json("module", "template", "action", "list", "begin", "1").get("totalCount").getAsInt());
		// findById returns the NULL label as an empty string.
		assertEquals("", json("module", "template", "action", "findById", "id", templateId("模板C")).get("label").getAsString());
	}

	@Test
	public void updateReplacesNameLabelAndXml() throws Exception {
		call("module", "template", "action", "add", "name", "模板A", "label", "hr", "xml", XML);
		String id = templateId("模板A");
		// Only the documentation text changes, so the bpmnStr check shows the XML was fully
		// replaced.
		String xml = XML.replace("审批说明", "新说明");
		assertEquals("{\"success\":true}", call("module", "template", "action", "update", "id", id, "name", "模板C", "label", "it", "xml", xml));
		JsonObject template = json("module", "template", "action", "findById", "id", id);
		assertEquals("模板C", template.get("name").getAsString());
		assertEquals("it", template.get("label").getAsString());
		assertEquals(xml, template.get("bpmnStr").getAsString());
	}

	@Test
	public void failedAddAndUpdateAnswerFalseAndLeaveNoRow() throws Exception {
		// Without xml the add answers false, and the next line shows no row was written.
		assertEquals("{\"success\":false}", call("module", "template", "action", "add", "name", "模板A", "label", "hr"));
		assertEquals(0, json("module", "template", "action", "list", "begin", "1").get("totalCount").getAsInt());
		// The id none matches no row, so the update answers false.
		assertEquals("{\"success\":false}", call("module", "template", "action", "update", "id", "none", "name", "模板C", "label", "it", "xml", XML));
		// 写入失败时也关闭连接
		call("module", "template", "action", "add", "name", "模板A", "label", "hr", "xml", XML);
		// The session count is taken after the setup add; a 201-character name makes both of the
		// following writes fail.
		String sessions = first("select count(*) from INFORMATION_SCHEMA.SESSIONS"), tooLong = String.join("", Collections.nCopies(201, "n"));
		assertEquals("{\"success\":false}", call("module", "template", "action", "add", "name", tooLong, "label", "hr", "xml", XML));
		assertEquals("{\"success\":false}", call("module", "template", "action", "update", "id", templateId("模板A"), "name", tooLong, "label", "hr", "xml", XML));
		// The same count after two failed writes shows both failures closed their connections.
		assertEquals(sessions, first("select count(*) from INFORMATION_SCHEMA.SESSIONS"));
	}

	@Test
	public void findByIdAndItsFailure() throws Exception {
		String tid = engineRows();
		JsonObject template = json("module", "template", "action", "findById", "id", tid);
		assertEquals("请假模板", template.get("name").getAsString());
		// glCount is 1 because engineRows related this template to d1.
		assertEquals("1", template.get("glCount").getAsString());
		assertEquals(XML, template.get("bpmnStr").getAsString());
		call("module", "template", "action", "findById", "id", "none");
		// An unknown id ends in 404, not a success answer.
		assertEquals(404, status);
	}

	@Test
	public void templateListAndCountsByRelation() throws Exception {
		engineRows();
		call("module", "template", "action", "add", "name", "模板B", "label", "it", "xml", XML);
		// Two live templates: 请假模板 is related to d1 and 模板B to nothing.
		assertEquals(JsonParser.parseString("{\"total\":\"2\",\"notGls\":\"1\",\"gls\":\"1\"}"), json("module", "template", "action", "counts"));
		assertEquals("1", json("module", "template", "action", "counts", "likeSearch", "it").get("total").getAsString());
		// typeSearch codes here match the definition list: 2 all, 3 related, 4 unrelated.
		assertEquals("[请假模板, 模板B]", column(json("module", "template", "action", "list", "begin", "1", "typeSearch", "2"), "data", "name").toString());
		assertEquals("[请假模板]", column(json("module", "template", "action", "list", "begin", "1", "typeSearch", "3"), "data", "name").toString());
		assertEquals("[模板B]", column(json("module", "template", "action", "list", "begin", "1", "typeSearch", "4"), "data", "name").toString());
	}

	@Test
	public void deleteMarksTheTemplateAndItsRelations() throws Exception {
		String tid = engineRows();
		// After delete the template leaves the list and d1 no longer counts as related.
		assertEquals("{\"success\":true}", call("module", "template", "action", "delete", "id", tid));
		assertEquals(0, json("module", "template", "action", "list", "begin", "1").get("totalCount").getAsInt());
		assertEquals("0", json("module", "definition", "action", "counts").get("gls").getAsString());
	}

	@Test
	public void relatedAndUnrelatedDefinitions() throws Exception {
		String tid = engineRows();
		// gl lists the definitions related to the template; ngl lists those that are not.
		JsonObject gl = json("module", "template", "action", "gl", "id", tid, "begin", "1");
		assertEquals("[d1]", column(gl, "data", "id").toString());
		// nodes is 4, the number of C_WF_NODE rows seeded for d1.
		assertEquals("[4]", column(gl, "data", "nodes").toString());
		assertEquals("[d2]", column(json("module", "template", "action", "ngl", "id", tid, "begin", "1"), "data", "id").toString());
		// Only d1 matches 请假, and it is related, so ngl finds nothing.
		assertEquals(0, json("module", "template", "action", "ngl", "id", tid, "begin", "1", "likeSearch", "请假").get("totalCount").getAsInt());

		assertEquals("{\"success\":true}", call("module", "template", "action", "relate", "type", "1", "tid", tid, "did", "d2"));
		assertEquals("[d1, d2]", column(json("module", "template", "action", "gl", "id", tid, "begin", "1"), "data", "id").toString());
		// type 2 takes comma-separated definition ids and unlinks each one.
		assertEquals("{\"success\":true}", call("module", "template", "action", "relate", "type", "2", "tid", tid, "did", "d1,d2"));
		assertEquals(0, json("module", "template", "action", "gl", "id", tid, "begin", "1").get("totalCount").getAsInt());
	}

	@Test
	public void missingOrUnknownModuleAndActionAnswer404() throws Exception {
		// The cases are: no parameters, an empty or unknown module, a module without an action, an
		// empty action, and an unknown action for each of the three modules.
		String[][] requests = { {}, { "module", "" }, { "module", "other" }, { "module", "definition" }, { "module", "instance", "action", "" },
				{ "module", "template", "action", "other" }, { "module", "definition", "action", "other" }, { "module", "instance", "action", "other" } };
		for (String[] request : requests) {
			String body = call(request);
			// The joined parameters name the failing case in the assertion message.
			assertEquals(String.join(",", request), 404, status);
			// Each 404 body still parses as JSON with success false.
			assertEquals("false", JsonParser.parseString(body).getAsJsonObject().get("success").getAsString());
		}
	}
}
