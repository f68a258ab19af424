/*
 * Appends synthetic transaction records to the transacitons list in a loaded instance's result
 * map, depending on instanceStatus. For status 99 it adds one record for each rollback node and
 * each end node in template.nodeToId; for status 5 it adds one for each end node only. Each record
 * takes the instance id plus "rb" or "end" as its id, the memo, and the reformatted completion
 * time as both its transact and create time.
 */
package cn.com.galmerio.manage.handler;

import cn.com.galmerio.manage.entity.WorkFlowTransaciton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class HsAfterLoadingPlayDataInterface implements
		AfterLoadingPlayDataInterface {

	@Override
	public void afterLoadingPlayDatahandler(Map<String, Object> result) throws ParseException {
		String author = result.get("author")==null ? "" : result.get("author").toString();
		String completeTime = result.get("completeTime")==null ? "" : result.get("completeTime").toString();
		String memo = result.get("memo")==null ? "" : result.get("memo").toString();

		// completeTime is expected as 14-digit yyyyMMddHHmmss text; an empty value leaves both
		// record times empty, and text that does not parse throws ParseException before any record
		// is added.
		SimpleDateFormat sf1 = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String createdDateStr = "";
		if(!completeTime.isEmpty()){
			createdDateStr = sdf.format(sf1.parse(completeTime));
		}
		
		
		// A missing status, or any status other than 99 and 5, leaves the map unchanged.
		if(result.get("instanceStatus") != null){
			if(result.get("instanceStatus").toString().equals("99")){
				// The template map, its nodeToId list and a modifiable transacitons list must all
				// be present, or a NullPointerException or failed add ends the handler.
				Map template = (Map)result.get("template");
				List<Map<String,String>> nodeToId = (List)template.get("nodeToId");
				List<WorkFlowTransaciton> transacitons = (List)result.get("transacitons");
				for(Map<String, String> node: nodeToId){//遍历所有线图节点
					// A node counts as a rollback point when the isRollBack key is present,
					// whatever its value.
					if(node.containsKey("isRollBack")){//退回点,自定义结构[{"id":"node00.15926314036462432","nodeName":"撤销申请","isRollBack":"isRollBack"}]
						WorkFlowTransaciton workFlowTransaciton = new WorkFlowTransaciton();
						workFlowTransaciton.setProcessinstanceId(result.get("instanceId") == null ? null : result.get("instanceId").toString());
						// When instanceId is null, both the id and the process instance id stay
						// null; several rollback nodes all share the same instanceId+"rb" id.
						workFlowTransaciton.setId(result.get("instanceId") == null ? null : result.get("instanceId").toString()+"rb");
						workFlowTransaciton.setNodeName(node.get("nodeName"));
						workFlowTransaciton.setTransactTime(createdDateStr);
						workFlowTransaciton.setCreateDateStr(createdDateStr);
						workFlowTransaciton.setMemo(memo);						
						transacitons.add(workFlowTransaciton);
						result.put("transacitons", transacitons);						
					}
					// End nodes are those without isRollBack whose startOrEnd equals "end", so no
					// node matches both branches.
					if(!node.containsKey("isRollBack")&&node.get("startOrEnd")!=null&&node.get("startOrEnd").toString().equals("end")){
						WorkFlowTransaciton workFlowTransaciton = new WorkFlowTransaciton();
						workFlowTransaciton.setProcessinstanceId(result.get("instanceId") == null ? null : result.get("instanceId").toString());
						workFlowTransaciton.setId(result.get("instanceId") == null ? null : result.get("instanceId").toString()+"end");
						workFlowTransaciton.setNodeName(node.get("nodeName"));
						workFlowTransaciton.setTransactTime(createdDateStr);
						workFlowTransaciton.setCreateDateStr(createdDateStr);
						workFlowTransaciton.setMemo(memo);				
						transacitons.add(workFlowTransaciton);		
					}
					
				}	
			}
			else if(result.get("instanceStatus").toString().equals("5")){
				Map template =  (Map)result.get("template");
				List<Map<String,String>> nodeToId = (List)template.get("nodeToId");
				List<WorkFlowTransaciton> transacitons = (List)result.get("transacitons");
				for(Map<String, String> node: nodeToId){//遍历所有线图节点
					
					// Status 5 adds end-node records only, never rollback records; several end
					// nodes share the id instanceId+"end".
					if(!node.containsKey("isRollBack")&&node.get("startOrEnd")!=null&&node.get("startOrEnd").toString().equals("end")){
						WorkFlowTransaciton workFlowTransaciton = new WorkFlowTransaciton();
						workFlowTransaciton.setProcessinstanceId(result.get("instanceId") == null ? null : result.get("instanceId").toString());
						workFlowTransaciton.setId(result.get("instanceId") == null ? null : result.get("instanceId").toString()+"end");
						workFlowTransaciton.setNodeName(node.get("nodeName"));
						workFlowTransaciton.setTransactTime(createdDateStr);
						workFlowTransaciton.setCreateDateStr(createdDateStr);
						workFlowTransaciton.setMemo(memo);				
						transacitons.add(workFlowTransaciton);						
					}
				}
				result.put("transacitons", transacitons);	
			}
		}
		
	}

}
