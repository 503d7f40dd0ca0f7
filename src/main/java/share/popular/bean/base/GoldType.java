/*
 * Plain data holder for one gold type row, with a getter and a setter per field and no logic.
 * parentId links a row to another row of the same table.
 */
package share.popular.bean.base;

/**
 * Gold operation type (table twenty_gold_type).
 */
public class GoldType {

	/**
	 * id starts at Integer.MIN_VALUE until set. actflag defaults to 1, and value, gold and
	 * parentId default to 0.
	 */
	protected int id = Integer.MIN_VALUE;
	protected int value = 0;
	protected int gold = 0;
	protected String remark = "";
	protected int actflag = 1;
	protected int parentId = 0;

	public GoldType() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getActflag() {
		return actflag;
	}

	public void setActflag(int actflag) {
		this.actflag = actflag;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
}
