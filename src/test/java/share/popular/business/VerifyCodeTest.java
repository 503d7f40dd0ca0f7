/*
 * Checks the three VerifyCode lookups: each turns a listed server code into its user message. Each
 * returns an empty string for codes it does not list, including the success code 1000 and codes
 * only another lookup maps, such as 0004 and 2000.
 */
package share.popular.business;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VerifyCodeTest {

	@Test
	public void mappedCodesGiveTheirTextAndUnlistedOnesNothing() {
		assertEquals("请求session失效", VerifyCode.verifyServiceCode("2000"));
		assertEquals("账号异地登录", VerifyCode.verifyServiceCode("2001"));
		assertEquals("用户名或者密码错误", VerifyCode.verifyServiceCode("0001"));
		assertEquals("", VerifyCode.verifyServiceCode("1000"));
		assertEquals("", VerifyCode.verifyServiceCode("0004"));

		assertEquals("用户已注册", VerifyCode.verifyRegisterCode("0002"));
		assertEquals("用户短信校验码错误", VerifyCode.verifyRegisterCode("0004"));
		assertEquals("", VerifyCode.verifyRegisterCode("1000"));
		assertEquals("", VerifyCode.verifyRegisterCode("2000"));

		assertEquals("没有找到符合条件的信息类别", VerifyCode.verifyMessageCode("0003"));
		assertEquals("", VerifyCode.verifyMessageCode("1000"));
		assertEquals("", VerifyCode.verifyMessageCode("2000"));
	}
}
