/*
 * Holds one honest entry or comment row as plain Serializable state: type, author login id, name,
 * content, time, and support and comment counters, behind unchecked getters and setters. A comment
 * points at its entry through parentId, which is 0 by default.
 */
package share.popular.bean.honest;

import java.io.Serializable;

/**
 * Honest entry (type 1 driver, 2 motorcade, 3 company, 4 integrity) or a comment on one (parentId).
 */
public class Valuation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer.MIN_VALUE marks an unset id.
	 */
	protected int id = Integer.MIN_VALUE;
	protected int parentId = 0;
	protected int type = 0;
	protected String userLoginId = "";
	protected String name = "";
	protected String content = "";
	protected String time = "";
	/**
	 * supportNum and commentNum are stored counts only; nothing here changes them when comments or
	 * supports are added, so callers must set them.
	 */
	protected int supportNum = 0;
	protected int commentNum = 0;

	public Valuation() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUserLoginId() {
		return userLoginId;
	}

	public void setUserLoginId(String userLoginId) {
		this.userLoginId = userLoginId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
}
