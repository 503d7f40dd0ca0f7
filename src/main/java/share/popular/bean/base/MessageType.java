/*
 * Holds one message type row as plain state: each field is read and written only through its
 * getter and setter, with no checks or derived values. Fields start from usable defaults: strings
 * are empty rather than null, and the numeric fields are zero.
 */
package share.popular.bean.base;

/**
 * Message type of a region (table twenty_base_message_type).
 */
public class MessageType {

	/**
	 * Starts at Integer.MIN_VALUE rather than 0, so an object whose id was never set differs from
	 * any row given id 0.
	 */
	protected int id = Integer.MIN_VALUE;
	protected int regionId = 0;
	protected String name = "";
	/**
	 * word and notWord are free strings; the default is empty, and nothing here checks or splits
	 * them.
	 */
	protected String word = "";
	protected String notWord = "";
	protected int screenOrderby = 0;
	protected int messageExtend = 0;
	protected int contentFormat = 0;
	protected int appendHours = 0;

	public MessageType() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getNotWord() {
		return notWord;
	}

	public void setNotWord(String notWord) {
		this.notWord = notWord;
	}

	public int getScreenOrderby() {
		return screenOrderby;
	}

	public void setScreenOrderby(int screenOrderby) {
		this.screenOrderby = screenOrderby;
	}

	public int getMessageExtend() {
		return messageExtend;
	}

	public void setMessageExtend(int messageExtend) {
		this.messageExtend = messageExtend;
	}

	public int getContentFormat() {
		return contentFormat;
	}

	public void setContentFormat(int contentFormat) {
		this.contentFormat = contentFormat;
	}

	public int getAppendHours() {
		return appendHours;
	}

	public void setAppendHours(int appendHours) {
		this.appendHours = appendHours;
	}
}
