package share.popular.cache;

/**
 * Global values of the running app.
 */
public class GlobalVariable {

	/**
	 * Current region (ProRegion id); 1 until the stored "region" is read at login.
	 */
	public static int Region = 1;

	/**
	 * Version code of this app: the local database version, the upper bound of the shown menus'
	 * version, and the value compared with the server's newest version.
	 */
	public static int VersionCode = 20150630;
}
