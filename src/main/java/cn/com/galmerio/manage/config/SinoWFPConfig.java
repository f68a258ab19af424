/*
 * Holds string constants naming the workflow modules (definition, instance, template) and the
 * operation keys within each. Several operation values repeat across modules; for example "list"
 * is used by all three. An operation value alone therefore does not tell which module it belongs
 * to.
 */
package cn.com.galmerio.manage.config;

/**
 * Declares only static final String fields, so every value is a compile-time constant read as
 * SinoWFPConfig.NAME.
 */
public class SinoWFPConfig {
	// 流程定义模块
	public static final String DEFINITION_MODULE = "definition";
	// 流程定义-得到定义列表项
	public static final String QUERY_DEFINITION_LIST_ITEM = "list";
	// 流程定义-获取模板xml
	public static final String GET_DEFINITION_TEMPLATE_XML = "getXml";
	
	// 流程实例模块
	public static final String INSTANCE_MODULE = "instance";
	// 流程实例-得到业务列表项
	public static final String QUERY_INSTANCE_LIST_ITEM = "list";
	
	// 流程模板模块
	public static final String TEMPLATE_MODULE = "template";
	// 流程模板-查询模板列表
	public static final String QUERY_TEMPLATE_LIST_ITEM = "list";
	// 流程模板-添加模板
	public static final String ADD_TEMPLATE_ITEM = "add";
	// 流程模板-复制模板
	public static final String COPY_TEMPLATE_ITEM = "copy";
	// 流程模板-更新模板
	public static final String UPDATE_TEMPLATE_ITEM = "update";
	// 流程模板-删除模板
	public static final String DELETE_TEMPLATE_ITEM = "delete";
	// 流程模板 - 与流程关联
	public static final String RELATE_TEMPLATE = "relate";
	// 流程模板 - 查询关联定义列表项
	public static final String QUERY_RELATE_DEFINITION_LIST_ITEM = "gl";
	// 流程模板 - 查询未关联定义列表项
	public static final String QUERY_UNRELATE_DEFINITION_LIST_ITEM = "ngl";
	// 流程模板 - 根据ID查询模板
	public static final String FIND_TEMPLATE = "findById";
	// 流程模板 - 查询全部模板数量
	public static final String GET_COUNTS = "counts";
}
