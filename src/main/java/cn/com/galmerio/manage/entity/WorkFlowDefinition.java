/*
 * Definition row as a list shows it: the BaseEntity fields plus name, relation time, relation
 * count, related template name and id, and node count. Every added field is a String, counts
 * included, so Gson writes them as JSON strings. A definition with no template simply leaves the
 * template fields null.
 */
package cn.com.galmerio.manage.entity;

/**
 * 流程定义实体
 */
public class WorkFlowDefinition extends BaseEntity {
	private static final long serialVersionUID = 1L;
	// 流程名称
	private String name;
	// 关联时间
	private String glDateStr;
	// 关联数
	private String gls;
	// 模板名称
	private String templateName;
	// 关联模板Id
	private String glTemplateId;
	// 节点数
	private String nodes;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGlDateStr() {
		return glDateStr;
	}

	public void setGlDateStr(String glDateStr) {
		this.glDateStr = glDateStr;
	}

	public String getGls() {
		return gls;
	}

	public void setGls(String gls) {
		this.gls = gls;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getGlTemplateId() {
		return glTemplateId;
	}

	public void setGlTemplateId(String glTemplateId) {
		this.glTemplateId = glTemplateId;
	}

	public String getNodes() {
		return nodes;
	}

	public void setNodes(String nodes) {
		this.nodes = nodes;
	}
}
