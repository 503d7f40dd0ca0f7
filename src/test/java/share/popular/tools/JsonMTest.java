/*
 * Checks that JsonM turns bean arrays into JSON and parseArray reads them back field for field.
 */
package share.popular.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import share.popular.bean.base.Menu;
import share.popular.bean.vo.honest.ValuationVO;

public class JsonMTest {

	@Test
	public void beanArrayRoundTrip() {
		Menu m = new Menu();
		m.setId(401);
		m.setParentId(4);
		m.setName("地图");
		m.setUrl("http://www.freight-board.example/");
		// A one-element round trip; the Chinese name and the URL come back unchanged.
		Menu[] back = JsonM.parseArray(JsonM.toJSON(new Menu[] { m }), Menu.class);
		assertEquals(1, back.length);
		assertEquals(401, back[0].getId());
		assertEquals(4, back[0].getParentId());
		assertEquals("地图", back[0].getName());
		assertEquals("http://www.freight-board.example/", back[0].getUrl());
	}

	@Test
	public void voArrayWithParentFieldsRoundTripsWithTheParentFlag() {
		ValuationVO v = new ValuationVO();
		v.setId(12);
		v.setName("某车队");
		v.setSupportNum(3);
		v.setSupportState(1);
		// as the honest lists read them: ConvertBllM.toPagingData(json, ValuationVO.class, true)
		ValuationVO[] back = JsonM.parseArray(JsonM.toJSON(new ValuationVO[] { v }, true), ValuationVO.class, true);
		// The same true flag is passed to both toJSON and parseArray, so writer and reader agree
		// on it.
		assertEquals(1, back.length);
		assertEquals(12, back[0].getId());
		assertEquals("某车队", back[0].getName());
		assertEquals(3, back[0].getSupportNum());
		assertEquals(1, back[0].getSupportState());
	}
}
