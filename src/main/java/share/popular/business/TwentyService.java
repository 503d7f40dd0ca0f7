/*
 * Wraps each server endpoint the client uses in one method: it builds a query or form string,
 * sends it through HttpM as GET or POST, and either returns the raw response text or parses the
 * JSON envelope. Most calls put the session id read from UserCache.userModel into the request, so
 * that model must be set before they run; the login, password-reset and registration calls send no
 * session. Parsed responses pass the same gate: the boolean "state" field must be true and, for
 * most calls, VerifyCode must map the "error" field to an empty string before "result" is read
 * through JsonM. Methods that catch exceptions fall back to a blank object, empty list, null or a
 * default code, while those declared to throw pass failures to the caller.
 */
package share.popular.business;

import com.velberia.control.cryptography.DES;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import share.popular.bean.base.ClientDataSync;
import share.popular.bean.base.ServerConfig;
import share.popular.bean.honest.Valuation;
import share.popular.bean.message.MessageOrder;
import share.popular.bean.message.QueryHistory;
import share.popular.bean.telephonefare.TelephonefareLog;
import share.popular.bean.user.ClientUser;
import share.popular.bean.user.User;
import share.popular.bean.user.UserPaper;
import share.popular.bean.vo.base.GoldInfo;
import share.popular.bean.vo.base.InitDataVO;
import share.popular.bean.vo.message.ListMessageVO;
import share.popular.bean.vo.telephonefare.TelephonefareLogVO;
import share.popular.cache.UserCache;
import share.popular.tools.HttpM;
import share.popular.tools.JsonM;

/*
 * 20票接口调用类
 */
public class TwentyService {

	/**
	 * Shared instance handed out by CreateTwentyService; the class holds no other fields, so every
	 * caller works against the same stateless object.
	 */
	private static TwentyService twentySercice = null;

	/**
	 * Creates the instance lazily; the outer null check skips locking once it exists, and the
	 * inner check under the class lock stops two threads that both saw null from each building
	 * one.
	 */
	public static TwentyService CreateTwentyService() {
		if (twentySercice == null) {
			synchronized (TwentyService.class) {
				if (twentySercice == null) {
					twentySercice = new TwentyService();
				}
			}
		}
		return twentySercice;
	}

	/*
	 * 登陆 入参：登陆用户名、密码
	 */
	public ClientUser userLogin(String loginId, String password)
			throws Exception {
		// Returned with no fields filled when "state" is false.
		ClientUser result = new ClientUser();
		String www = "http://www.freight-board.example/twenty/android/json/login.action";
		// The password goes through DES encrypt before being appended; the login id is appended as
		// given.
		String param = "actionType=client&loginId="
				+ loginId + "&password=" + new DES().encrypt(password);
		// getBoolean throws if "state" is missing or not a boolean; since this method declares
		// throws, that and any request or parse failure reach the caller.
		JSONObject jo = new JSONObject(HttpM.doPost(www, param));
		if (jo != null && jo.getBoolean("state")) {
			// An empty mapped error means success and the parsed user replaces the blank one;
			// otherwise the mapped message is stored in loginId, so the caller gets a user whose
			// loginId holds message text instead of an id.
			if (VerifyCode.verifyServiceCode(jo.getString("error")).equals("")) {
				result = JsonM.parseObject(jo.getString("result"),
						ClientUser.class);
			} else {
				result.setLoginId(VerifyCode.verifyServiceCode(jo
						.getString("error")));
			}
		}
		return result;
	}

	/*
	 * 获取基础信息 入参：无
	 */
	public InitDataVO getInitData() {
		InitDataVO result = new InitDataVO();
		// Built before the try block, so a null UserCache.userModel throws here instead of being
		// swallowed below; the same holds for the other session-based methods.
		String path = "http://www.freight-board.example/twenty/android/json/initData.action?actionType=initData&sessionId="
				+ UserCache.userModel.getSessionId();
		try {
			// Any request or JSON failure is swallowed, leaving the blank InitDataVO as the
			// result.
			JSONObject jo = new JSONObject(HttpM.doGet(path));
			if (jo != null && jo.getBoolean("state")
					&& VerifyCode.verifyServiceCode(jo.getString("error"))
							.equals("")) {
				result = JsonM.parseObject(jo.getString("result"),
						InitDataVO.class);
			}
		} catch (Exception e) {

		}
		return result;
	}

	/*
	 * 获取服务器配置信息 入参：无
	 */
	public List<ServerConfig> getServerConfig() {
		List<ServerConfig> result = new ArrayList<ServerConfig>();
		String path = "http://www.freight-board.example/twenty/android/json/serverConfig.action?"
				+ "actionType=list&sessionId=" + UserCache.userModel.getSessionId();
		try {
			JSONObject jo = new JSONObject(HttpM.doGet(path));
			if (jo != null && jo.getBoolean("state")
					&& VerifyCode.verifyServiceCode(jo.getString("error"))
							.equals("")) {
				// Arrays.asList wraps the parsed array in a fixed-size list, so on success callers
				// can't add or remove items, while the empty fallback is a growable ArrayList.
				result = Arrays.asList(JsonM.parseArray(
						jo.getString("result"), ServerConfig.class));
			}
		} catch (Exception e) {

		}
		return result;
	}

	/*
	 * 登陆日志保存 入参：分辨率、操作系统、mac地址、程序版本号
	 */
	public String saveLoginLog(String resolutionRatio, String windowsType,
			String macAddress, int versionCode) {
		String www = "http://www.freight-board.example/twenty/android/json/machineInfo.action";
		String param = "actionType=addSave&sessionId="
				+ UserCache.userModel.getSessionId();
		// The fields are sent under search.* names; the raw response text is returned without any
		// state check.
		param += "&search.resolutionRatio=" + resolutionRatio
				+ "&search.windowsType=" + windowsType + "&search.version="
				+ versionCode + "&search.mac=" + macAddress;
		return HttpM.doPost(www, param);
	}

	/*
	 * 批量保存日志 入参：日志内容
	 */
	public String saveTrackLog(String batchInfo) {
		String result = "";
		// Sends nothing for null or for a value of two characters or fewer, e.g. "[]" has length
		// 2, and then returns the empty string.
		if (batchInfo != null && batchInfo.length() > 2) {
			String www = "http://www.freight-board.example/twenty/android/json/track.action";
			String param = "actionType=addSaveBatch&sessionId="
					+ UserCache.userModel.getSessionId() + "&batchInfo="
					+ batchInfo;
			result = HttpM.doPost(www, param);
		}
		return result;
	}

	/*
	 * 获取客户端同步表信息 入参：无
	 */
	public List<ClientDataSync> getClientDataSync() {
		List<ClientDataSync> result = new ArrayList<ClientDataSync>();
		// Same endpoint as getInitData with actionType sync; failures print a stack trace before
		// the empty list is returned.
		String path = "http://www.freight-board.example/twenty/android/json/initData.action?actionType=sync&sessionId="
				+ UserCache.userModel.getSessionId();
		try {
			JSONObject jo = new JSONObject(HttpM.doGet(path));
			if (jo != null && jo.getBoolean("state")
					&& VerifyCode.verifyServiceCode(jo.getString("error"))
							.equals("")) {
				result = Arrays.asList(JsonM.parseArray(
						jo.getString("result"), ClientDataSync.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * 获取某张基础表的更新信息 入参：表名
	 */
	public String getBaseDataUpdate(String tName) {
		String result = "";
		// tName becomes the actionType itself, so the table name selects the server action; the
		// raw "result" string is returned, or empty on any failure.
		String path = "http://www.freight-board.example/twenty/android/json/initData.action?actionType=" + tName
				+ "&sessionId=" + UserCache.userModel.getSessionId();
		try {
			JSONObject jo = new JSONObject(HttpM.doGet(path));
			if (jo != null && jo.getBoolean("state")
					&& VerifyCode.verifyServiceCode(jo.getString("error"))
							.equals("")) {
				result = jo.getString("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * 获取H5发布内容 入参：查询内容、页索引、页大小
	 */
	public String getMessage(String search, int pageIndex, int pageSize)
			throws Exception {
		String www = "http://www.freight-board.example/twenty/android/json/message.action";
		// search is appended straight after the session id, so it must begin with "&" and carry
		// its own name=value pairs, e.g. "&search.x=1".
		String param = "actionType=list&sessionId="
				+ UserCache.userModel.getSessionId() + search;
		param += "&page=" + pageIndex + "&rows=" + pageSize;
		return HttpM.doPost(www, param);
	}

	/*
	 * 发布H5 入参：发布信息内容、发布类型（装或卸）、区域代码
	 */
	public String addMessage(String content, int type, int regionId) {
		String www = "http://www.freight-board.example/twenty/android/json/message.action";
		String param = "actionType=addSave&sessionId="
				+ UserCache.userModel.getSessionId();
		// URL-encoded so an & or = inside the text can't split the form body into extra fields.
		param += "&search.content=" + encode(content);
		param += "&search.regionId=" + regionId;
		// A type of 0 leaves search.type out entirely, while the region is always sent.
		if (type != 0) {
			param += "&search.type=" + type;
		}
		return HttpM.doPost(www, param);
	}

	/*
	 * 获取单条发布消息信息 入参：发布信息主键
	 */
	public ListMessageVO getMessageDetail(int messageId) throws Exception {
		// Stays null when state is false or the error maps to a message; request and parse
		// failures are thrown instead.
		ListMessageVO result = null;
		String path = "http://www.freight-board.example/twenty/android/json/message.action?"
				+ "actionType=detail&sessionId="
				+ UserCache.userModel.getSessionId() + "&search.id="
				+ messageId;
		JSONObject jo = new JSONObject(HttpM.doGet(path));
		if (jo != null && jo.getBoolean("state")
				&& VerifyCode.verifyServiceCode(jo.getString("error"))
						.equals("")) {
			// Passes an extra true flag to JsonM.parseObject, unlike the other single-object calls
			// here.
			result = JsonM.parseObject(jo.getString("result"),
					ListMessageVO.class, true);
		}
		return result;
	}

	/*
	 * 获取与此条发布信息相同信息 入参：发布信息主键、页索引、页大小
	 */
	public String getOtherMessage(int messageId, int pageIndex, int pageSize)
			throws Exception {
		String www = "http://www.freight-board.example/twenty/android/json/message.action";
		String param = "actionType=listMatch&sessionId="
				+ UserCache.userModel.getSessionId();
		param += "&search.id=" + messageId;
		param += "&page=" + pageIndex + "&rows=" + pageSize;
		return HttpM.doPost(www, param);
	}

	/*
	 * 获取发布记录 入参：开始时间、结束时间、按装或者卸保查询、按区域查询、页索引、页大小
	 */
	public String getPublishRecord(String startTime, String endTime, int type,
			int regionId, int pageIndex, int pageSize) {
		String path = "http://www.freight-board.example/twenty/android/json/userMessage.action?sessionId="
				+ UserCache.userModel.getSessionId();
		// Empty strings omit the time filters, and a null time throws NullPointerException from
		// equals. Example: ("", "", 0, 5, 1, 20) adds only &search.region=5&page=1&rows=20 after
		// the session id.
		if (!startTime.equals("")) {
			path += "&search.beginTime=" + startTime;
		}
		if (!endTime.equals("")) {
			path += "&search.endTime=" + endTime;
		}
		if (type != 0) {
			path += "&search.type=" + type;
		}
		path += "&search.region=" + regionId;
		path += "&page=" + pageIndex + "&rows=" + pageSize;
		return HttpM.doGet(path);
	}

	/*
	 * 发布信息处理完毕
	 */
	public String messageArrange(int messageId) {
		// Sends the id as a plain id parameter rather than search.id, and returns the raw response
		// text.
		String path = "http://www.freight-board.example/twenty/android/json/userMessage.action?"
				+ "actionType=complete&sessionId="
				+ UserCache.userModel.getSessionId() + "&id=" + messageId;
		return HttpM.doGet(path);
	}

	/*
	 * 获取查询记录 入参：无
	 */
	public List<QueryHistory> getQueryHistory() {
		List<QueryHistory> result = new ArrayList<QueryHistory>();
		String path = "http://www.freight-board.example/twenty/android/json/queryHistory.action?"
				+ "actionType=historyAll&sessionId="
				+ UserCache.userModel.getSessionId();
		try {
			JSONObject jo = new JSONObject(HttpM.doGet(path));
			if (jo != null && jo.getBoolean("state")
					&& VerifyCode.verifyServiceCode(jo.getString("error"))
							.equals("")) {
				// Same fixed-size list on success and growable empty list on failure as the other
				// list getters.
				result = Arrays.asList(JsonM.parseArray(
						jo.getString("result"), QueryHistory.class));
			}
		} catch (Exception e) {

		}
		return result;
	}

	/*
	 * 清空查询记录 入参：无
	 */
	public String clearQueryHistory() {
		String path = "http://www.freight-board.example/twenty/android/json/queryHistory.action?actionType=delete&sessionId="
				+ UserCache.userModel.getSessionId();
		// Returns the raw response text; nothing here checks whether the clear succeeded.
		return HttpM.doGet(path);
	}

	/*
	 * 获取首页推荐信息 入参：区域、页索引、页大小
	 */
	public String getIndexRecommend(int regionId, int pageIndex, int pageSize)
			throws Exception {
		String www = "http://www.freight-board.example/twenty/android/json/message.action";
		String param = "actionType=indexRecommend&sessionId="
				+ UserCache.userModel.getSessionId() + "&search.regionId="
				+ regionId;
		param += "&page=" + pageIndex + "&rows=" + pageSize;
		return HttpM.doPost(www, param);
	}

	/*
	 * 搜索停车桩 
	 */
	public String getPile(int placeId, String searchContent, int pageIndex,
			int pageSize) {
		String www = "http://www.freight-board.example/twenty/android/json/pilePhone.action";
		// Carries no actionType; the search text is encoded, and encode throws on null before any
		// request is made.
		String param = "sessionId=" + UserCache.userModel.getSessionId()
				+ "&search.placeId=" + placeId + "&search.name="
				+ encode(searchContent);
		param += "&page=" + pageIndex + "&rows=" + pageSize;
		return HttpM.doPost(www, param);
	}

	/*
	 * 获取金币余额信息
	 */
	public GoldInfo getGoldInfo() {
		// Returned blank when the request fails or the envelope is rejected.
		GoldInfo result = new GoldInfo();
		String path = "http://www.freight-board.example/twenty/android/json/goldLog.action?actionType=goldInfo&sessionId="
				+ UserCache.userModel.getSessionId();
		try {
			JSONObject jo = new JSONObject(HttpM.doGet(path));
			if (jo != null && jo.getBoolean("state")
					&& VerifyCode.verifyServiceCode(jo.getString("error"))
							.equals("")) {
				result = JsonM.parseObject(jo.getString("result"),
						GoldInfo.class);
			}
		} catch (Exception e) {

		}
		return result;
	}

	/*
	 * 添加金币
	 */
	public int addGold(int goldType) {
		int result = 0;
		String path = "http://www.freight-board.example/twenty/android/json/goldLog.action?"
				+ "actionType=addSave&sessionId="
				+ UserCache.userModel.getSessionId() + "&search.typeId="
				+ goldType;
		try {
			JSONObject jo = new JSONObject(HttpM.doGet(path));
			// Only "state" is checked here, not the error field; "result" is parsed as a nested
			// JSON object whose int "value" is returned, and 0 comes back on any failure or
			// missing key.
			if (jo != null && jo.getBoolean("state")) {
				result = new JSONObject(jo.getString("result")).getInt("value");
			}
		} catch (Exception e) {

		}
		return result;
	}

	/*
	 * 意见反馈提交
	 */
	public String addFeedBack(String feedBackInfo, int regionId) {
		String www = "http://www.freight-board.example/twenty/android/json/feedBack.action";
		String param = "actionType=addSave&sessionId="
				+ UserCache.userModel.getSessionId();
		param += "&search.remark=" + encode(feedBackInfo) + "&search.region="
				+ regionId;
		return HttpM.doPost(www, param);
	}
	
	/*
	 * 获取意见反馈列表
	 */
	public String getFeedBackList(int userId, int pageIndex, int pageSize) throws Exception {
		String www = "http://www.freight-board.example/twenty/android/json/feedBack.action";
		String param = "sessionId=" + UserCache.userModel.getSessionId();
		// A userId of 0 omits the filter.
		if (userId != 0) {
			param += "&search.userId=" + userId;
		}
		param += "&page=" + pageIndex + "&rows=" + pageSize;
		return HttpM.doPost(www, param);
	}

	/*
	 * 获取当前登陆用户信息
	 */
	public User getUserInfo() {
		User result = new User();
		String path = "http://www.freight-board.example/twenty/android/json/infoSet.action?actionType=userInfo&sessionId="
				+ UserCache.userModel.getSessionId();
		try {
			JSONObject jo = new JSONObject(HttpM.doGet(path));
			if (jo != null && jo.getBoolean("state")
					&& VerifyCode.verifyServiceCode(jo.getString("error"))
							.equals("")) {
				result = JsonM.parseObject(jo.getString("result"), User.class);
			}
		} catch (Exception e) {

		}
		return result;
	}

	/*
	 * 修改用户信息
	 */
	public String modifyUserInfo(String name, String QQ, String truck,
			String company, String address, int userId) {
		// Default text returned when the request or parsing fails or state is false.
		String result = "修改失败！";
		String www = "http://www.freight-board.example/twenty/android/json/infoSet.action";
		String param = "actionType=resetUserForApp&sessionId="
				+ UserCache.userModel.getSessionId() + "&search.name=" + encode(name);
		param += "&search.qq=" + encode(QQ) + "&search.truckNo=" + encode(truck);
		param += "&search.company=" + encode(company) + "&search.address=" + encode(address)
				+ "&search.id=" + userId;
		try {
			JSONObject jo = new JSONObject(HttpM.doPost(www, param));
			if (jo != null && jo.getBoolean("state")) {
				// When state is true the mapped error text is returned, which by this class's
				// convention is empty on success.
				result = VerifyCode.verifyServiceCode(jo.getString("error"));
			}
		} catch (Exception e) {

		}
		return result;
	}

	/*
	 * 获取用户证件资料
	 */
	public List<UserPaper> getUserPaper() {
		List<UserPaper> result = new ArrayList<UserPaper>();
		String path = "http://www.freight-board.example/twenty/android/json/userPaper.action?actionType=list&sessionId="
				+ UserCache.userModel.getSessionId();
		try {
			JSONObject jo = new JSONObject(HttpM.doGet(path));
			if (jo != null && jo.getBoolean("state")
					&& VerifyCode.verifyServiceCode(jo.getString("error"))
							.equals("")) {
				result = Arrays.asList(JsonM.parseArray(
						jo.getString("result"), UserPaper.class));
			}
		} catch (Exception e) {

		}
		return result;
	}

	/*
	 * 上传证件照
	 */
	public UserPaper uploadPaperPhoto(String identityPhoto, String lifePhoto) {
		// 上传失败时返回null
		UserPaper result = null;
		String www = "http://www.freight-board.example/twenty/android/json/userPaper.action";
		// Fields go as name/value pairs through httpClientPost instead of a hand-built string, so
		// the photo values need no encode call here.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("actionType", "addSave"));
		nameValuePairs.add(new BasicNameValuePair("sessionId",
				UserCache.userModel.getSessionId()));
		nameValuePairs.add(new BasicNameValuePair("paperCode", identityPhoto));
		nameValuePairs.add(new BasicNameValuePair("lifePaperCode", lifePhoto));
		try {
			JSONObject jo = new JSONObject(HttpM.httpClientPost(www,
					nameValuePairs));
			if (jo != null && jo.getBoolean("state")
					&& VerifyCode.verifyServiceCode(jo.getString("error"))
							.equals("")) {
				result = JsonM.parseObject(jo.getString("result"),
						UserPaper.class);
			}
		} catch (Exception e) {

		}
		return result;
	}

	/*
	 * 检测登录ID(手机号)
	 */
	public String checkLoginId(String loginId) throws Exception {
		String result = "";
		String path = "http://www.freight-board.example/twenty/android/json/regist.action?actionType=getMbTel&user.loginId=" + loginId;
		JSONObject jo = new JSONObject(HttpM.doGet(path));
		// Three outcomes: the nested "value" on success, the mapped error message when the error
		// field is set, and the empty string when state is false.
		if (jo != null && jo.getBoolean("state")) {
			if (VerifyCode.verifyServiceCode(jo.getString("error")).equals("")) {
				// "result" holds a nested JSON object as a string, so it is parsed again to read
				// "value".
				result = new JSONObject(jo.getString("result")).getString("value");
			} else {
				result = VerifyCode.verifyServiceCode(jo.getString("error"));
			}
		}
		return result;
	}
	
	/*
	 * 发送验证码到手机
	 */
	public String sendVerficationCode(String loginId) throws Exception {
		String result = "";
		String path = "http://www.freight-board.example/twenty/android/json/regist.action?actionType=findPassCode&user.loginId=" + loginId;
		JSONObject jo = new JSONObject(HttpM.doGet(path));
		if (jo != null && jo.getBoolean("state")
				&& VerifyCode.verifyServiceCode(jo.getString("error"))
						.equals("")) {
			// "1" marks success; any rejected envelope leaves the empty string.
			result = "1";
		}
		return result;
	}
	
	/*
	 * 验证验证码
	 */
	public int checkVerficationCode(String loginId, String inputCheckCode) throws Exception {
		int result = 0;
		String path = "http://www.freight-board.example/twenty/android/json/regist.action?actionType=findPassSuccess&user.loginId=" + loginId 
				+ "&inputCheckCode=" + inputCheckCode;
		JSONObject jo = new JSONObject(HttpM.doGet(path));
		// The conditions short-circuit, so the nested result is parsed only after state and error
		// pass, and the result is 1 only when its value is exactly "1000"; any other value gives
		// 0.
		if (jo != null && jo.getBoolean("state") && VerifyCode.verifyServiceCode(jo.getString("error")).equals("") &&
				new JSONObject(jo.getString("result")).getString("value").equals("1000")) {
			result = 1;
		}
		return result;
	}
	
	/*
	 * 重设密码
	 */
	public int modifyPassword(String loginId, String password) throws Exception {
		int result = 0;
		String www = "http://www.freight-board.example/twenty/android/json/regist.action";
		// The password is URL-encoded here, whereas userLogin sends it DES-encrypted.
		String param = "actionType=updatePass&user.loginId=" + loginId + "&user.password=" + encode(password);
		JSONObject jo = new JSONObject(HttpM.doPost(www, param));
		if (jo != null && jo.getBoolean("state") && VerifyCode.verifyServiceCode(jo.getString("error")).equals("") && 
				new JSONObject(jo.getString("result")).getString("value").equals("1"))  {
			result = 1;
		}
		return result;	
	}
	
	/*
	 * 检测手机号是否已注册
	 */
	public String checkTelephone(String loginId) throws Exception {
		String result = "";
		String path = "http://www.freight-board.example/twenty/android/json/regist.action?actionType=checkLoginId&user.loginId=" + loginId;
		JSONObject jo = new JSONObject(HttpM.doGet(path));
		// Uses verifyRegisterCode for both the error field and the nested value, so the caller
		// gets the mapped text, not the raw value.
		if (jo != null && jo.getBoolean("state") && VerifyCode.verifyRegisterCode(jo.getString("error")).equals("")) {
			result = VerifyCode.verifyRegisterCode(new JSONObject(jo.getString("result")).getString("value"));
		} 
		return result;
	}
	
	/*
	 * 发送注册验证码到手机
	 */
	public String sendTelephoneCode(String loginId) throws Exception {
		String result = "";
		String path = "http://www.freight-board.example/twenty/android/json/regist.action?actionType=sendCheckCode&user.loginId=" + loginId;
		JSONObject jo = new JSONObject(HttpM.doGet(path));
		if (jo != null && jo.getBoolean("state") && VerifyCode.verifyRegisterCode(jo.getString("error")).equals("")) {
			// Same two-step mapping as checkTelephone; the empty string comes back when state is
			// false or the error maps to a message.
			result = VerifyCode.verifyRegisterCode(new JSONObject(jo.getString("result")).getString("value"));
		} 
		return result;
	}
	
	/*
	 * 注册
	 */
	public String register(String loginId, String password, int regionId, String inputCheckCode) throws Exception {
		// Stays "0" unless state is true and the error maps to empty; then the mapped nested value
		// replaces it.
		String result = "0";
		String www = "http://www.freight-board.example/twenty/android/json/regist.action";
		String param = "actionType=add&user.loginId=" + loginId  + "&user.password=" + encode(password) 
				+ "&user.region=" + regionId + "&inputCheckCode=" + inputCheckCode;
		JSONObject jo = new JSONObject(HttpM.doPost(www, param));
		if (jo != null && jo.getBoolean("state") && VerifyCode.verifyRegisterCode(jo.getString("error")).equals("")) {
			result = VerifyCode.verifyRegisterCode(new JSONObject(jo.getString("result")).getString("value"));
		}
		return result;
	}
	
	/*
	 * 获取诚信库列表
	 */
	public String getHonestList(int type, String searchContent, int regionId, int pageIndex, int pageSize) throws Exception {
		String www = "http://www.freight-board.example/twenty/android/json/credit.action";
		String param = "actionType=list&sessionId=" + UserCache.userModel.getSessionId()
				+ "&search.S_type=" + type + "&search.region=" + regionId;
		// Empty search text omits the filter, and a null one throws from equals.
		if (!searchContent.equals("")) {
			param += "&search.searchContent=" + encode(searchContent);
		}
		param += "&page=" + pageIndex + "&rows=" + pageSize;
		return HttpM.doPost(www, param);
	}
	
	/*
	 * 添加诚信库评论
	 */
	public int honestComment(String loginId, int parentId, int type, String content, int regionId) throws Exception {
		int result = 0;
		String www = "http://www.freight-board.example/twenty/android/json/credit.action";
		String param = "actionType=addComment&sessionId=" + UserCache.userModel.getSessionId() 
				+ "&search.userLoginId=" + loginId + "&search.parentId=" + parentId
				+ "&search.type=" + type + "&search.content=" + encode(content)
				+ "&search.region=" + regionId;
		JSONObject jo = new JSONObject(HttpM.doPost(www, param));
		// Returns 1 on an accepted envelope and 0 otherwise; request and parse failures propagate.
		if (jo != null && jo.getBoolean("state") && VerifyCode.verifyServiceCode(jo.getString("error")).equals("")) {
			result = 1;
		}
		return result;
	}
	
	/*
	 * 诚信库点赞
	 */
	public int honestZan(int parentId) throws Exception {
		int result = 0;
		String www = "http://www.freight-board.example/twenty/android/json/credit.action";
		// The id goes as a plain id parameter.
		String param = "actionType=zan&sessionId=" + UserCache.userModel.getSessionId() + "&id=" + parentId;
		JSONObject jo = new JSONObject(HttpM.doPost(www, param));
		if (jo != null && jo.getBoolean("state") && VerifyCode.verifyServiceCode(jo.getString("error")).equals("")) {
			result = 1;
		}
		return result;
	}
	
	/*
	 * 添加诚信库
	 */
	public int addHonest(String loginId, int type, String name, String content, int regionId) throws Exception {
		int result = 0;
		String www = "http://www.freight-board.example/twenty/android/json/credit.action";
		String param = "actionType=addSave&sessionId=" + UserCache.userModel.getSessionId() 
				+ "&search.userLoginId=" + loginId + "&search.name=" + encode(name) 
				+ "&search.type=" + type + "&search.content=" + encode(content) 
				+ "&search.region=" + regionId;
		JSONObject jo = new JSONObject(HttpM.doPost(www, param));
		if (jo != null && jo.getBoolean("state") && VerifyCode.verifyServiceCode(jo.getString("error")).equals("")) {
			result = 1;
		}
		return result;
	}
	
	/*
	 * 获取诚信详情列表
	 */
	public List<Valuation> getHonestCommentList(int valuetionId) {
		List<Valuation> result = new ArrayList<Valuation>();
		String path = "http://www.freight-board.example/twenty/android/json/credit.action?actionType=comments&sessionId=" +  UserCache.userModel.getSessionId() + 
				"&id=" + valuetionId;
		try {
			JSONObject jo = new JSONObject(HttpM.doGet(path));
			if (jo != null && jo.getBoolean("state")
					&& VerifyCode.verifyServiceCode(jo.getString("error"))
							.equals("")) {
				// Returns a fixed-size list on success, and a growable empty list on failure.
				result = Arrays.asList(JsonM.parseArray(
						jo.getString("result"), Valuation.class));
			}
		} catch (Exception e) {

		}
		return result;
	}
	
	/**
	 * 获取我的防偷列表
	 */
	public MessageOrder[] getMyMessageOrderList(int orderType) throws Exception{
		// Left null when the envelope is rejected, so callers must check for null before
		// iterating.
		MessageOrder[] messageOrders=null;		
		String www="http://www.freight-board.example/twenty/android/json/messageOrder.action";
		String param="actionType=list&sessionId="+UserCache.userModel.getSessionId()+"&type="+orderType;		
		JSONObject jo=new JSONObject(HttpM.doPost(www, param));
		if (jo!=null&&jo.getBoolean("state")&&VerifyCode.verifyServiceCode(jo.getString("error")).equals("")) {
			messageOrders=JsonM.parseArray(jo.getString("result"), MessageOrder.class);
		}		
		return messageOrders;
	}
	
	/**
	 * 添加防偷信息
	 * @param messageOrderString 装卸保信息的ID拼成的字符串
	 */
	public void addMessageOrders(String messageOrderString){
		String www="http://www.freight-board.example/twenty/android/json/messageOrder.action";
		String param="actionType=addSave&sessionId="+UserCache.userModel.getSessionId();
		param+="&messageOrderString="+messageOrderString;		
		// The response is discarded, so the caller learns nothing about success or failure.
		HttpM.doPost(www, param);
	}
	
	/**
	 * 删除装卸保信息内容
	 */
	public void deleteMessageOrder(int orderType){
		String path="http://www.freight-board.example/twenty/android/json/messageOrder.action?actionType=delete&sessionId="+UserCache.userModel.getSessionId()+"&type="+orderType;
		// The response is discarded here too.
		HttpM.doGet(path);
	}
	
	/**
	 * 获取与我有关的装卸信息（想帮忙、被帮忙）
	 */
	public String getOrderMessage(int orderType, int pageIndex, int pageSize) throws Exception{	
		String www = "http://www.freight-board.example/twenty/android/json/message.action";
		// Filters by search.type and pages with page and rows, returning the raw response text.
		String param = "actionType=searchOrderMessage&sessionId="+ UserCache.userModel.getSessionId()+"&search.type="+orderType;
		param += "&page=" + pageIndex + "&rows=" + pageSize;
		return HttpM.doPost(www, param);	
	}
	
	/*
	 * 获取未领取的话费日志列表
	 */
	public List<TelephonefareLog> getTelfaceLog() {
		List<TelephonefareLog> result = new ArrayList<TelephonefareLog>();
		String path = "http://www.freight-board.example/twenty/android/json/telephonefareLog.action?actionType=unGainList&sessionId=" 
				+ UserCache.userModel.getSessionId();
		try {			
			JSONObject jo = new JSONObject(HttpM.doGet(path));
			if (jo != null && jo.getBoolean("state")
					&& VerifyCode.verifyServiceCode(jo.getString("error"))
							.equals("")) {
				// Any failure leaves the empty list.
				result = Arrays.asList(JsonM.parseArray(
						jo.getString("result"), TelephonefareLog.class));
			}
		} catch (Exception e) {

		}
		return result;
	}
	
	/*
	 * 领取话费日志
	 */
	public int getTelfaceGain(int id, String mobileTelephone) throws Exception {
		int result = 0;
		String path = "http://www.freight-board.example/twenty/android/json/telephonefareLog.action?actionType=gain&sessionId=" 
				+ UserCache.userModel.getSessionId();
		// The phone number is appended to the GET query as given; the result is 1 on an accepted
		// envelope and 0 otherwise.
		path += "&search.id=" + id + "&search.mobileTelephone=" + mobileTelephone;
		JSONObject jo=new JSONObject(HttpM.doGet(path));
		if (jo!=null&&jo.getBoolean("state")&&VerifyCode.verifyServiceCode(jo.getString("error")).equals("")) {
			result = 1;
		}
		return result;
	}
	
	/*
	 * 获取我的话费日志
	 */
	public List<TelephonefareLogVO> getMyTelfaceLog() {
		List<TelephonefareLogVO> result = new ArrayList<TelephonefareLogVO>();
		String path = "http://www.freight-board.example/twenty/android/json/telephonefareLog.action?sessionId=" 
				+ UserCache.userModel.getSessionId();	
		try {
			JSONObject jo = new JSONObject(HttpM.doGet(path));
			if (jo != null && jo.getBoolean("state")
					&& VerifyCode.verifyServiceCode(jo.getString("error"))
							.equals("")) {
				// Passes the extra true flag to JsonM.parseArray, unlike the other list getters.
				result = Arrays.asList(JsonM.parseArray(
						jo.getString("result"), TelephonefareLogVO.class, true));
			}
		} catch (Exception e) {

		}
		return result;
	}

	/*
	 * 表单参数值编码，使&、=、+等字符原样送达
	 */
	private static String encode(String value) {
		try {
			// UTF-8 is a charset every Java platform must support, so the fallback is not expected
			// to run; spaces become "+" and reserved characters are percent-escaped, e.g. "a&b c"
			// becomes "a%26b+c", and a null value throws NullPointerException.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
