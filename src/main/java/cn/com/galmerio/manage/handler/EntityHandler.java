/*
 * Converts row maps keyed by upper-case column name, like those BaseDaoImpl returns, into workflow
 * entity objects. Each mapTo method walks its rows in order and builds a new list, which is empty
 * when the input is null or empty. Required columns are read with toString or parseInt and throw
 * when null; optional columns become empty strings. Timestamps stored as 14-digit yyyyMMddHHmmss
 * text are parsed and rewritten as yyyy-MM-dd HH:mm:ss, while columns holding date objects are
 * formatted directly.
 */
package cn.com.galmerio.manage.handler;

import cn.com.galmerio.manage.entity.WorkFlowDefinition;
import cn.com.galmerio.manage.entity.WorkFlowDefinitionTemplate;
import cn.com.galmerio.manage.entity.WorkFlowInstance;
import cn.com.galmerio.manage.entity.WorkFlowTransaciton;
import cn.com.galmerio.manage.util.XmlUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

public class EntityHandler {
	// 处理Instance表的结果转化为模型
	public static List<WorkFlowInstance> mapToInstance(
			List<Map<String, Object>> data) throws ParseException {
		List<WorkFlowInstance> list = new ArrayList<WorkFlowInstance>();
		if (data != null && data.size() > 0) {
			for (Map<String, Object> map : data) {
				WorkFlowInstance workFlowInstance = new WorkFlowInstance();
				// Formatters are created per row, so no SimpleDateFormat, which is not
				// thread-safe, is shared between calls.
				SimpleDateFormat sf1 = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// ID and DELETE_FLAG are required: toString on a null value throws
				// NullPointerException, and DELETE_FLAG must also parse as an int.
				workFlowInstance.setId(map.get("ID").toString());
				workFlowInstance.setDeleteFlag(Integer.parseInt(map.get("DELETE_FLAG").toString()));
				workFlowInstance.setAuthor(map.get("AUTHOR") == null ? ""
						: map.get("AUTHOR").toString());
				// The 14-digit text is split into year, month, day, hour, minute and second and
				// rejoined with separators; text that does not parse throws ParseException and
				// stops the conversion of the whole list.
				String createdDateStr = map.get("CREATE_TIME") == null ? ""
						: sdf.format(sf1.parse(map.get("CREATE_TIME").toString()));
				workFlowInstance.setCreateDateStr(createdDateStr);
				workFlowInstance
						.setParentInstanceId(map.get("PARENT_INSTANCE_ID") == null ? ""
								: map.get("PARENT_INSTANCE_ID").toString());
				workFlowInstance
						.setPreTransactionId(map.get("PRE_TRANSACTION_ID") == null ? ""
								: map.get("PRE_TRANSACTION_ID").toString());
				workFlowInstance
						.setProcessdefinitionId(map.get("PROCESSDEFINITION_ID") == null ? ""
								: map.get("PROCESSDEFINITION_ID").toString());
				workFlowInstance
						.setProcessdefinitionName(map.get("PROCESSDEFINITION_NAME") == null ? ""
								: map.get("PROCESSDEFINITION_NAME").toString());
				workFlowInstance
						.setStatus(map.get("STATUS") == null ? "" : map.get(
								"STATUS").toString());
				
				String completeTimeStr = map.get("COMPLETE_TIME") == null ? ""
						: sdf.format(sf1.parse(map.get("COMPLETE_TIME").toString()));
				workFlowInstance.setCompleteTimeStr(completeTimeStr);
				workFlowInstance
						.setCurrentTransactionId(map
								.get("CURRENT_TRANSACTION_ID") == null ? ""
								: map.get("CURRENT_TRANSACTION_ID").toString());
				workFlowInstance.setMemo(map.get("MEMO") == null ? "" : map.get(
						"MEMO").toString());
				workFlowInstance.setTemplateId(map.get("TEMPLATE_ID") == null ? ""
								: map.get("TEMPLATE_ID").toString());
				list.add(workFlowInstance);
			}
		}
		return list;
	}

	// 处理Define表结果转化为模型
	public static List<WorkFlowDefinition> mapToDefinitions(
			List<Map<String, Object>> data) throws ParseException {
		List<WorkFlowDefinition> list = new ArrayList<WorkFlowDefinition>();
		if (data != null && data.size() > 0) {
			for (Map<String, Object> map : data) {
				WorkFlowDefinition workFlowDefinition = new WorkFlowDefinition();
				SimpleDateFormat sf1 = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				workFlowDefinition.setId(map.get("ID").toString());
				workFlowDefinition.setName(map.get("NAME").toString());
				String createdDateStr = map.get("CREATED_DATE") == null ? ""
						: sdf.format(sf1.parse(map.get("CREATED_DATE").toString()));
				workFlowDefinition.setCreateDateStr(createdDateStr);
				workFlowDefinition.setAuthor(map.get("AUTHOR") == null ? ""
						: map.get("AUTHOR").toString());
				workFlowDefinition.setDeleteFlag(Integer.parseInt(map.get(
						"DELETE_FLAG").toString()));
				// GLTIME is passed straight to format, so it must be a Date or a Number of
				// milliseconds, not yyyyMMddHHmmss text like CREATED_DATE.
				String glDateStr = map.get("GLTIME") == null ? "" : sdf.format(map.get("GLTIME"));
				workFlowDefinition.setGlDateStr(glDateStr);
				String gls = map.get("GLS") == null ? "" : map.get("GLS").toString();
				workFlowDefinition.setGls(gls);
				workFlowDefinition.setTemplateName(map.get("TEMPLATE_NAME") == null ? "" : map.get("TEMPLATE_NAME").toString());
				// Holds the id of the associated template when the query supplies it; a null value
				// becomes an empty string.
				String glTemplateId = map.get("C_WF_DEFINITION_TEMPLATE_ID") == null ? "" : map.get("C_WF_DEFINITION_TEMPLATE_ID").toString();
				workFlowDefinition.setGlTemplateId(glTemplateId);
				String nodes = map.get("NODES") == null ? "" : map.get("NODES").toString();
				workFlowDefinition.setNodes(nodes);
				list.add(workFlowDefinition);
			}
		}
		return list;
	}
	// 处理模板表结果转化为模型
	public static List<WorkFlowDefinitionTemplate> mapToTemplate(
			List<Map<String, Object>> data) {
		List<WorkFlowDefinitionTemplate> list = new ArrayList<WorkFlowDefinitionTemplate>();
		if (data != null && data.size() > 0) {
			for (Map<String, Object> map : data) {
				WorkFlowDefinitionTemplate workFlowDefinitionTemplate = new WorkFlowDefinitionTemplate();
				// Unlike the other mappers, nearly every column here is required: ID, AUTHOR,
				// BPMN_XML, NAME, TYPE and GLS throw on null, and CREATED_DATE must be a date
				// object, because format rejects null and text. Only LABEL is optional.
				workFlowDefinitionTemplate.setId(map.get("ID").toString());
				workFlowDefinitionTemplate
						.setAuthor(map.get("AUTHOR").toString());
				workFlowDefinitionTemplate.setBpmnStr(map.get("BPMN_XML")
						.toString());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String str = sdf.format(map.get("CREATED_DATE"));
				workFlowDefinitionTemplate.setCreateDateStr(str);
				workFlowDefinitionTemplate.setDeleteFlag(Integer.parseInt(map.get(
						"DELETE_FLAG").toString()));
				workFlowDefinitionTemplate.setLabel(map.get("LABEL") == null ? "" : map.get("LABEL").toString());
				workFlowDefinitionTemplate.setName(map.get("NAME").toString());
				workFlowDefinitionTemplate.setType(Integer.parseInt(map
						.get("TYPE").toString()));
				workFlowDefinitionTemplate.setGlCount(map.get("GLS").toString()); 
				// The node count comes from parsing the stored BPMN XML, not from a column, so
				// each row costs one XML parse.
				Integer nodes = getNodeCounts(workFlowDefinitionTemplate.getBpmnStr());
				workFlowDefinitionTemplate.setNodes(nodes);					
				list.add(workFlowDefinitionTemplate);
			}
		}
		return list;
	}
	//计算节点数目
	public static Integer getNodeCounts(String bpmnStr){		
		
		try{
			Document document = XmlUtil.getDocument(bpmnStr,null);					
			Element root = document.getRootElement();
			List<Element> listProcess=root.elements("process");
			Element process=listProcess.get(0);
			List<Element> nodeAndLines=process.elements();
			
			//获取全部task和endEvent节点
			List<Element> availableNodes = new ArrayList<Element>();
	        for (Element e:nodeAndLines){
		        String name = e.getName();
		        // Start events and flow lines are left out, so only steps that can be reached as
		        // task or end nodes are counted.
		        if(StringUtils.equals(name, "task")||StringUtils.equals(name, "endEvent")){
			        availableNodes.add(e);
		        }
	        }
	    	
	    	return availableNodes.size();
		}
		catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}

	// 处理流程节点表的结果转化为模型
	public static List<WorkFlowTransaciton> mapToTransaction(
			List<Map<String, Object>> data) throws ParseException {
		List<WorkFlowTransaciton> list = new ArrayList<WorkFlowTransaciton>();
		if (data != null && data.size() > 0) {
			for (Map<String, Object> map : data) {
				SimpleDateFormat sf1 = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				WorkFlowTransaciton workFlowTransaciton = new WorkFlowTransaciton();
				workFlowTransaciton.setId(map.get("ID").toString());
				// AUTHOR is required here and throws on null, unlike in mapToInstance and
				// mapToDefinitions.
				workFlowTransaciton.setAuthor(map.get("AUTHOR").toString());
				String createdDateStr = map.get("CREATED_DATE") == null ? ""
						: sdf.format(sf1.parse(map.get("CREATED_DATE").toString()));
				workFlowTransaciton.setCreateDateStr(createdDateStr);
				// TRANSACT_TIME and START_TIME use the same 14-digit conversion and stay empty
				// strings when their columns are null.
				String transactTime = map.get("TRANSACT_TIME") == null ? ""
						: sdf.format(sf1.parse(map.get("TRANSACT_TIME").toString()));
				workFlowTransaciton.setTransactTime(transactTime);
				String startTime = map.get("START_TIME") == null ? ""
						: sdf.format(sf1.parse(map.get("START_TIME").toString()));
				workFlowTransaciton.setStartTime(startTime);
				workFlowTransaciton.setDeleteFlag(Integer.parseInt(map.get(
						"DELETE_FLAG").toString()));
				workFlowTransaciton
						.setProcessinstanceId(map.get("PROCESSINSTANCE_ID") == null ? ""
								: map.get("PROCESSINSTANCE_ID").toString());
				workFlowTransaciton.setNodeId(map.get("NODE_ID") == null ? ""
						: map.get("NODE_ID").toString());
				workFlowTransaciton.setNodeName(map.get("NODE_NAME") == null ? ""
						: map.get("NODE_NAME").toString());
				workFlowTransaciton.setState(map.get("STATE") == null ? ""
						: map.get("STATE").toString());
				workFlowTransaciton.setMemo(map.get("MEMO") == null ? ""
						: map.get("MEMO").toString());					
				list.add(workFlowTransaciton);
			}
		}
		return list;
	}
}
