/*
 * Implementations change the given map in place, since the method returns nothing;
 * HsAfterLoadingPlayDataInterface is one that appends transaction records.
 */
package cn.com.galmerio.manage.handler;

import java.text.ParseException;
import java.util.Map;

/**
 * Description：在加载流程实例线图时，将业务数据一并加载并附在返回结果集中，当在加载业务数据后需要对结果集进行修改则需要实现接口并注入到Hander中
 */
public interface AfterLoadingPlayDataInterface {
	public void afterLoadingPlayDatahandler(Map<String,Object> result) throws ParseException;
}
