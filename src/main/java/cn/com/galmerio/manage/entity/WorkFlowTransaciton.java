/*
 * One handling record of a process instance: the BaseEntity fields plus instance id, node id and
 * name, state, memo, and handling and start times, all kept as strings. It has no logic, so each
 * field holds exactly what the caller set. Unset fields stay null, and a Gson built without
 * serializeNulls, like the one in HttpUtils, leaves them out of the JSON.
 */
package cn.com.galmerio.manage.entity;

/**
 * 流程办理记录实体
 */
public class WorkFlowTransaciton extends BaseEntity {
	private static final long serialVersionUID = 1L;
	// 流程实例Id
	private String processinstanceId;
	// 节点Id
	private String nodeId;
	// 节点名称
	private String nodeName;
	// 状态
	private String state;
	// 备注
	private String memo;
	// 办理时间
	private String transactTime;
	// 开始时间
	private String startTime;

	public String getProcessinstanceId() {
		return processinstanceId;
	}

	public void setProcessinstanceId(String processinstanceId) {
		this.processinstanceId = processinstanceId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getTransactTime() {
		return transactTime;
	}

	public void setTransactTime(String transactTime) {
		this.transactTime = transactTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
