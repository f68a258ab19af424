/*
 * Entity that links one workflow definition template to one workflow definition by holding both
 * ids as strings. It extends BaseEntity and adds only getters and setters.
 */
package cn.com.galmerio.manage.entity;

public class WorkFlowDefinitionTemplateGl extends BaseEntity {
	private static final long serialVersionUID = 7252119665485150203L;
	// 模板
	private String wfWorkFlowDefinitionTemplateId;
	// 定义
	private String wfWorkFlowDefinitionId;

	public String getWfWorkFlowDefinitionTemplateId() {
		return wfWorkFlowDefinitionTemplateId;
	}

	public void setWfWorkFlowDefinitionTemplateId(
			String wfWorkFlowDefinitionTemplateId) {
		this.wfWorkFlowDefinitionTemplateId = wfWorkFlowDefinitionTemplateId;
	}

	public String getWfWorkFlowDefinitionId() {
		return wfWorkFlowDefinitionId;
	}

	public void setWfWorkFlowDefinitionId(String wfWorkFlowDefinitionId) {
		this.wfWorkFlowDefinitionId = wfWorkFlowDefinitionId;
	}

}
