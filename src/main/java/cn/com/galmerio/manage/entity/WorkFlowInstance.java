/*
 * Data holder for one workflow instance: definition id and name, status, parent instance, previous
 * and current transaction ids, completion time, memo and template id, added to what BaseEntity
 * provides. EntityHandler.mapToInstance fills it from query rows and sets each of these String
 * fields to an empty string, never null, when its column is null.
 */
package cn.com.galmerio.manage.entity;

import java.sql.Date;

/**
 * <p>
 * 功能描述：流程实例实体
 * </p>
 */

public class WorkFlowInstance extends BaseEntity {
	/**
	 * A fixed serial version keeps serialized instances compatible for as long as this value stays
	 * the same.
	 */
	private static final long serialVersionUID = -4899428167266491368L;
	// 流程定义Id
	private String processdefinitionId;
	// 流程定义名称
	private String processdefinitionName;
	// 流程状态
	private String status;
	// 父流程
	private String parentInstanceId;
	// 上一流程节点
	private String preTransactionId;
	// 当前流程
	private String currentTransactionId;
	// 完成时间
	private Date completeTime;
	/**
	 * Display form of the completion time; mapToInstance turns the 14-digit yyyyMMddHHmmss column
	 * into yyyy-MM-dd HH:mm:ss here and never sets completeTime.
	 */
	private String completeTimeStr;
	// 备注
	private String memo;
	//模板ID
	private String templateId;

	/**
	 * Filled from the TEMPLATE_ID column, with an empty string when that column is null.
	 */
	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}


	public String getProcessdefinitionId() {
		return processdefinitionId;
	}

	public void setProcessdefinitionId(String processdefinitionId) {
		this.processdefinitionId = processdefinitionId;
	}

	public String getProcessdefinitionName() {
		return processdefinitionName;
	}

	public void setProcessdefinitionName(String processdefinitionName) {
		this.processdefinitionName = processdefinitionName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getParentInstanceId() {
		return parentInstanceId;
	}

	public void setParentInstanceId(String parentInstanceId) {
		this.parentInstanceId = parentInstanceId;
	}

	public String getPreTransactionId() {
		return preTransactionId;
	}

	public void setPreTransactionId(String preTransactionId) {
		this.preTransactionId = preTransactionId;
	}

	public String getCurrentTransactionId() {
		return currentTransactionId;
	}

	public void setCurrentTransactionId(String currentTransactionId) {
		this.currentTransactionId = currentTransactionId;
	}

	public Date getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(Date completeTime) {
		this.completeTime = completeTime;
	}

	public String getCompleteTimeStr() {
		return completeTimeStr;
	}

	public void setCompleteTimeStr(String completeTimeStr) {
		this.completeTimeStr = completeTimeStr;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	
}
