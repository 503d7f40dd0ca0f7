package share.popular.cache;

import share.popular.bean.user.ClientUser;
import share.popular.bean.vo.base.GoldInfo;

/**
 * The logged-in user and its gold information.
 */
public class UserCache {

	/**
	 * Never null: an empty user (no session) until the first login replaces it.
	 */
	public static ClientUser userModel = new ClientUser();

	/**
	 * Null until a (non-visitor) login loads it.
	 */
	public static GoldInfo goldInfo = null;
}
