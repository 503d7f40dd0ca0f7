package share.popular.bean.common;

/**
 * One page of a server list: the total row count, the rows of this page, or the error text.
 */
public class PagingData<T> {

	private int total = 0;
	/**
	 * "" when the server reported no error.
	 */
	private String error = "";
	/**
	 * Rows of this page; null until set.
	 */
	private T[] objects = null;

	public PagingData() {
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public T[] getObjects() {
		return objects;
	}

	public void setObjects(T[] objects) {
		this.objects = objects;
	}
}
