package share.popular.bean.base;

/**
 * Function menu of a product (table twenty_func_menu).
 * parentId -1 = bottom menu; url holds a message type, a place id or a web address.
 */
public class Menu {

	protected int id = Integer.MIN_VALUE;
	protected int productId = 0;
	protected int parentId = 0;
	protected String name = "";
	protected String icon = "";
	protected String url = "";
	protected int visitorState = 0;
	protected int orderby = 1;
	protected int version = 0;//lowest app version that shows the menu

	public Menu() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProducId() {
		return productId;
	}

	public void setProducId(int productId) {
		this.productId = productId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVisitorState() {
		return visitorState;
	}

	public void setVisitorState(int visitorState) {
		this.visitorState = visitorState;
	}

	public int getOrderby() {
		return orderby;
	}

	public void setOrderby(int orderby) {
		this.orderby = orderby;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
