/*
 * Holds one page of a list answer: the requested start row and page size, the rows as an untyped
 * list, and the total row count. All four are boxed and stay null until set.
 */
package cn.com.galmerio.manage.entity;

import java.util.List;

/**
 * 分页信息
 */
public class PageInfo {
	// 起始行号
	private Integer start;
	// 每页条数
	private Integer limit;
	// 当前页数据
	private List<?> data;
	// 总条数
	private Long totalCount;

	public Integer getStart() {
		return start;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public List<?> getData() {
		return data;
	}

	public void setData(List<?> data) {
		this.data = data;
	}

	public Long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}
}
