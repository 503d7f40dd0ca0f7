package share.popular.cache;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import share.popular.bean.base.Menu;
import share.popular.bean.base.MessageType;
import share.popular.bean.base.ProRegion;
import share.popular.bean.base.ServerConfig;

/**
 * Base data kept in memory; the lists are null until loaded.
 */
public class BaseCache {

	public static List<ProRegion> proRegionList = null;

	/**
	 * Menus of the current region.
	 */
	public static List<Menu> funcMenuList = null;

	/**
	 * Message types of the current region.
	 */
	public static List<MessageType> messageTypeList = null;

	public static List<ServerConfig> serverConfigList = null;

	/**
	 * Operate time filter names; time holds the start time of the entry at the same index
	 * ("" for all).
	 */
	public static String[] timeType = { "全部", "今天", "最近三天", "最近一周", "最近一个月" };

	public static String[] time = { "", daysAgo(0), daysAgo(2), daysAgo(6), daysAgo(29) };

	/**
	 * The date the given number of days before today, as yyyy-MM-dd.
	 */
	private static String daysAgo(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
	}
}
