/*
 * Feeds hand-written server replies to ConvertBllM.toPagingData and checks the PagingData it
 * builds. With error 1000 the rows become an array of the requested class and the total is copied.
 * A mapped error code instead yields its message, a zero total and null objects.
 */
package share.popular.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import share.popular.bean.common.PagingData;
import share.popular.bean.vo.honest.ValuationVO;
import share.popular.bean.vo.message.ListMessage;

@RunWith(RobolectricTestRunner.class)
public class ConvertBllMTest {

	@Test
	public void pageRowsAndTotalOrTheMappedErrorOrNothing() throws Exception {
		PagingData pd = ConvertBllM.toPagingData("{\"state\":true,\"error\":\"1000\",\"result\":{\"total\":13,"
				+ "\"rows\":[{\"messageId\":5,\"content\":\"装货\"},{\"messageId\":4,\"content\":\"卸货\"}]}}",
				ListMessage.class);
		assertEquals("", pd.getError());
		assertEquals(13, pd.getTotal());
		ListMessage[] rows = (ListMessage[]) pd.getObjects();
		assertEquals(2, rows.length);
		assertEquals(5, rows[0].getMessageId());
		assertEquals("卸货", rows[1].getContent());

		// a VO read with the parent flag, as the honest lists do
		pd = ConvertBllM.toPagingData("{\"state\":true,\"error\":\"1000\",\"result\":{\"total\":1,"
				+ "\"rows\":[{\"id\":8,\"name\":\"某车队\",\"supportState\":1}]}}", ValuationVO.class, true);
		// The cast holds because the array is built with the class passed in, here ValuationVO
		// read from the id, name and supportState fields.
		ValuationVO[] vos = (ValuationVO[]) pd.getObjects();
		assertEquals("某车队", vos[0].getName());
		assertEquals(1, vos[0].getSupportState());

		// Code 2000 with state true gives the session message but no rows, since result is an
		// empty string here.
		pd = ConvertBllM.toPagingData("{\"state\":true,\"error\":\"2000\",\"result\":\"\"}", ListMessage.class);
		assertEquals("请求session失效", pd.getError());
		assertEquals(0, pd.getTotal());
		assertNull(pd.getObjects());

		// With state false and code 2002 the test expects an empty error together with total 0 and
		// null objects, so a caller sees this reply only through the missing rows.
		pd = ConvertBllM.toPagingData("{\"state\":false,\"error\":\"2002\",\"result\":\"\"}", ListMessage.class);
		assertEquals("", pd.getError());
		assertEquals(0, pd.getTotal());
		assertNull(pd.getObjects());
	}
}
