/*
 * Template row: the BaseEntity fields plus name, label, BPMN XML text, an Integer type, a relation
 * count and a node count. glCount is a String while type and nodes are Integer, so in JSON glCount
 * comes out quoted and nodes as a number.
 */
package cn.com.galmerio.manage.entity;

/**
 * 流程模板实体
 */
public class WorkFlowDefinitionTemplate extends BaseEntity {
	private static final long serialVersionUID = 1L;
	// 模板名称
	private String name;
	// 标签
	private String label;
	// 模板xml
	private String bpmnStr;
	// 类型
	private Integer type;
	// 关联流程数
	private String glCount;
	// 节点数
	private Integer nodes;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getBpmnStr() {
		return bpmnStr;
	}

	public void setBpmnStr(String bpmnStr) {
		this.bpmnStr = bpmnStr;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getGlCount() {
		return glCount;
	}

	public void setGlCount(String glCount) {
		this.glCount = glCount;
	}

	public Integer getNodes() {
		return nodes;
	}

	public void setNodes(Integer nodes) {
		this.nodes = nodes;
	}
}
