/*
 * Carries a grid page as a total count plus JSONObject rows; rows starts as an empty array, so
 * getRows returns non-null until setRows(null) is called.
 */
package share.popular.bean.common;

import java.io.Serializable;

import org.json.JSONObject;

public class GridData implements Serializable {

	private static final long serialVersionUID = 1L;
	private int total = 0;
	private JSONObject[] rows = {};

	public GridData() {
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public JSONObject[] getRows() {
		return rows;
	}

	public void setRows(JSONObject[] rows) {
		this.rows = rows;
	}
}
