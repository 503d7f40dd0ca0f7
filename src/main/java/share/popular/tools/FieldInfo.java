package share.popular.tools;

/**
 * A condition for ListM: a bean field name and the value it should have.
 */
public class FieldInfo {

	private String name;
	private Object value;

	public FieldInfo(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
