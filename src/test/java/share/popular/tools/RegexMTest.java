/*
 * Checks RegexM's phone helpers: isMobileTelephone accepts exactly 11 digits and no landline, and
 * findTelephone pulls a number out of surrounding text or gives "".
 */
package share.popular.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegexMTest {

	@Test
	public void mobileNumberAsRegisterChecksIt() {
		assertTrue(RegexM.isMobileTelephone("13800138000"));
		// Ten digits fail here, and twelve fail on the next line.
		assertFalse(RegexM.isMobileTelephone("1380013800"));
		assertFalse(RegexM.isMobileTelephone("138001380001"));
		assertFalse(RegexM.isMobileTelephone("0755-12345678"));
	}

	@Test
	public void telephoneFoundInTheTextToCall() {
		// a region's or pile's telephone field, dialled as found
		assertEquals("0755-00001001", RegexM.findTelephone("0755-00001001"));
		assertEquals("13800138000", RegexM.findTelephone("调度 13800138000 王先生"));
		assertEquals("0769-22223333", RegexM.findTelephone("客服：0769-22223333（工作日）"));
		// Text that holds no number gives "", not null.
		assertEquals("", RegexM.findTelephone("暂无电话"));
	}
}
