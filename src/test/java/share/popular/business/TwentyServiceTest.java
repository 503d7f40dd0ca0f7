/*
 * Runs the app's TwentyService against a stub server the way each screen would: register with the
 * texted code, log in and keep the user in UserCache, publish and page through messages, and edit
 * profile, feedback and credit entries. setUp resets the server and app before every test, so each
 * test registers its own user. The login helper must run before calls that rely on
 * UserCache.userModel. Replies are read through ConvertBllM and VerifyCode as the screens read
 * them.
 */
package share.popular.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import share.popular.AppTestSupport;
import share.popular.bean.common.PagingData;
import share.popular.bean.honest.Valuation;
import share.popular.bean.user.ClientUser;
import share.popular.bean.vo.feedback.ProposeVO;
import share.popular.bean.vo.honest.ValuationVO;
import share.popular.bean.vo.message.ListMessage;
import share.popular.cache.UserCache;
import share.popular.tools.HttpM;
import stubserver.StubServer;

/** The server calls of login, register, publish and list as the screens make them. */
@RunWith(RobolectricTestRunner.class)
public class TwentyServiceTest {

	/**
	 * The same number is registered in several tests, which works because setUp gives each test a
	 * fresh server where it is unregistered.
	 */
	private static final String PHONE = "13800138000";
	private static final String PASSWORD = "secret66";

	private TwentyService service;

	@Before
	public void setUp() throws Exception {
		// Starts each test from an empty stub server and app, so registrations and sessions from
		// earlier tests are gone.
		AppTestSupport.freshServerAndApp();
		service = TwentyService.CreateTwentyService();
	}

	/** RegisterActivity's steps: check the number, send the code, register with the typed code. */
	private String register(String phone, String password, boolean rightCode) throws Exception {
		// Each step must return an empty error or the helper fails before registering; the code is
		// read back from the stub's record of the last SMS sent to this number.
		assertEquals("", service.checkTelephone(phone));
		assertEquals("", service.sendTelephoneCode(phone));
		String code = AppTestSupport.lastSmsCode(phone);
		assertNotNull(code);
		return service.register(phone, password, 1, rightCode ? code : wrong(code));
	}

	/**
	 * Returns a six-digit code that differs from the real one: 000000 gives 111111, and any other
	 * code gives 000000.
	 */
	private static String wrong(String code) {
		return code.equals("000000") ? "111111" : "000000";
	}

	/** LoginActivity: the result becomes the current user when it has a userId. */
	private ClientUser login(String loginId, String password) throws Exception {
		ClientUser user = service.userLogin(loginId, password);
		// A failed login still returns a ClientUser with userId 0, so only a nonzero id replaces
		// the current user.
		if (user.getUserId() != 0) {
			UserCache.userModel = user;
		}
		return user;
	}

	@Test
	public void registerWithTheSmsCodeThenLogInRightAndWrong() throws Exception {
		// The second register reuses the same SMS code, so that code must stay valid after the
		// failed attempt.
		assertEquals("用户短信校验码错误", register(PHONE, PASSWORD, false));
		assertEquals("", service.register(PHONE, PASSWORD, 1, AppTestSupport.lastSmsCode(PHONE)));
		assertEquals("用户已注册", service.checkTelephone(PHONE));

		ClientUser wrong = login(PHONE, "other66");
		assertEquals(0, wrong.getUserId());
		// On a bad password the error text comes back in loginId, not in a separate field.
		assertEquals("用户名或者密码错误", wrong.getLoginId());
		ClientUser right = login(PHONE, PASSWORD);
		assertTrue(right.getUserId() != 0);
		assertEquals(PHONE, right.getLoginId());
		assertTrue(right.getSessionId().length() > 0);
	}

	@Test
	public void publishThenListNewestFirstInPages() throws Exception {
		assertEquals("", register(PHONE, PASSWORD, true));
		login(PHONE, PASSWORD);

		// MessageAddActivity: the error read by verifyMessageCode, the list type in result.value
		for (int i = 1; i <= 3; i++) {
			// The reply's result is itself a JSON string whose value field is the message type the
			// server assigned, 1 for all three.
			JSONObject jo = new JSONObject(service.addMessage("盐田装货 20GP 第" + i + "柜 " + PHONE, 0, 1));
			assertTrue(jo.getBoolean("state"));
			assertEquals("", VerifyCode.verifyMessageCode(jo.getString("error")));
			assertEquals(1, Integer.parseInt(new JSONObject(jo.getString("result")).getString("value")));
		}
		// This text gets the category error that VerifyCode maps from code 0003.
		JSONObject none = new JSONObject(service.addMessage("今天天气不错", 0, 1));
		assertEquals("没有找到符合条件的信息类别", VerifyCode.verifyMessageCode(none.getString("error")));

		// MessageActivity: type and region as search text, pages of pageSize
		PagingData pd = ConvertBllM.toPagingData(service.getMessage("&search.type=1&search.regionId=1", 1, 2),
				ListMessage.class);
		// Three type-1 messages at page size 2: page 1 holds the newest two with 第3柜 first, page 2
		// the remaining 第1柜, and type 2 matches none.
		assertEquals("", pd.getError());
		assertEquals(3, pd.getTotal());
		ListMessage[] page1 = (ListMessage[]) pd.getObjects();
		assertEquals(2, page1.length);
		assertTrue(page1[0].getContent().contains("第3柜"));
		pd = ConvertBllM.toPagingData(service.getMessage("&search.type=1&search.regionId=1", 2, 2),
				ListMessage.class);
		ListMessage[] page2 = (ListMessage[]) pd.getObjects();
		assertEquals(1, page2.length);
		assertTrue(page2[0].getContent().contains("第1柜"));
		pd = ConvertBllM.toPagingData(service.getMessage("&search.type=2&search.regionId=1", 1, 2),
				ListMessage.class);
		assertEquals(0, pd.getTotal());
	}

	@Test
	public void staleSessionGivesTheSessionErrorAndNoRows() throws Exception {
		// The visitor account logs in without registering, which gives the app a sessionId to keep
		// after the reset.
		login("visitor", "VISITOR_PASSWORD_PLACEHOLDER");
		assertTrue(UserCache.userModel.getUserId() != 0);
		StubServer.reset();// the server forgets its sessions, the app keeps its sessionId

		PagingData pd = ConvertBllM.toPagingData(service.getMessage("&search.type=1&search.regionId=1", 1, 10),
				ListMessage.class);
		assertEquals("请求session失效", pd.getError());
		assertEquals(null, pd.getObjects());
		// The server config call yields an empty collection on the session error instead of
		// throwing.
		assertEquals(0, service.getServerConfig().size());
	}

	/** Typed text with '&', '=', '+' and spaces reaches the server whole, and so does the region. */
	@Test
	public void typedTextArrivesWhole() throws Exception {
		// The password holds characters that would split or change a form-encoded query if sent
		// unescaped.
		String password = "a&b=c+d 1";
		assertEquals("", register(PHONE, password, true));
		assertTrue(login(PHONE, password).getUserId() != 0);

		String text = "盐田装货 A&B=1+1 " + PHONE;
		service.addMessage(text, 0, 1);
		PagingData pd = ConvertBllM.toPagingData(service.getMessage("&search.type=1&search.regionId=1", 1, 10),
				ListMessage.class);
		assertEquals(text, ((ListMessage[]) pd.getObjects())[0].getContent());

		service.addFeedBack("快&准+好", 1);
		pd = ConvertBllM.toPagingData(service.getFeedBackList(0, 1, 10), ProposeVO.class, true);
		assertEquals("快&准+好", ((ProposeVO[]) pd.getObjects())[0].getRemark());

		assertEquals("", service.modifyUserInfo("张&三", "12345", "粤B+1", "A&B=物流", "路1+2号", UserCache.userModel.getUserId()));
		assertEquals("A&B=物流", service.getUserInfo().getCompany());
		assertEquals("粤B+1", service.getUserInfo().getTruckNo());

		assertEquals(1, service.addHonest(PHONE, 1, "甲&乙", "诚信=好", 1));
		pd = ConvertBllM.toPagingData(service.getHonestList(1, "", 1, 1, 10), ValuationVO.class, true);
		ValuationVO honest = ((ValuationVO[]) pd.getObjects())[0];
		assertEquals("甲&乙", honest.getName());
		assertEquals(1, service.honestComment(PHONE, honest.getId(), 1, "准时 & 守信+1", 2));
		Valuation comment = service.getHonestCommentList(honest.getId()).get(0);
		assertEquals("准时 & 守信+1", comment.getContent());
		// Reads the comments action directly, so the region argument 2 passed to honestComment can
		// be checked in the raw reply.
		String comments = HttpM.doGet("http://www.freight-board.example/twenty/android/json/credit.action"
				+ "?actionType=comments&sessionId=" + UserCache.userModel.getSessionId() + "&id=" + honest.getId());
		assertEquals(2, new JSONObject(comments).getJSONArray("result").getJSONObject(0).getInt("region"));
	}

	/** A profile save that never reached the server is not reported as saved. */
	@Test
	public void unsavedProfileIsNotSuccess() throws Exception {
		assertEquals("", register(PHONE, PASSWORD, true));
		login(PHONE, PASSWORD);
		// The value networkDown returns is written back to http.proxyPort in finally so later
		// tests don't start with the network down; meanwhile the save must report a non-empty
		// error.
		String port = AppTestSupport.networkDown();
		try {
			assertFalse("".equals(service.modifyUserInfo("张三", "12345", "粤B1", "", "", UserCache.userModel.getUserId())));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
