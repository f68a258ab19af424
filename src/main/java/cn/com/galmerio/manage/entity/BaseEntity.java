/*
 * Serializable holder for the fields every workflow entity shares: a string id, author, creation
 * time kept as text, and an int delete flag. It has plain getters and setters with no checks, so a
 * new instance has null strings and deleteFlag 0.
 */
package cn.com.galmerio.manage.entity;

import java.io.Serializable;

/**
 * 实体基类
 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	// 主键
	private String id;
	// 创建人
	private String author;
	// 创建时间
	private String createDateStr;
	// 删除标记
	private int deleteFlag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCreateDateStr() {
		return createDateStr;
	}

	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
}
