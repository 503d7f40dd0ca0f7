/*
 * Extends Message with a MessageExtend created eagerly, so getExtend() is non-null unless
 * setExtend(null) is called.
 */
package share.popular.bean.vo.message;

import share.popular.bean.message.Message;
import share.popular.bean.message.MessageExtend;

public class MessageVO extends Message {

	protected MessageExtend extend = new MessageExtend();

	public MessageExtend getExtend() { return extend; }

	public void setExtend(MessageExtend extend) { this.extend = extend; }
}
