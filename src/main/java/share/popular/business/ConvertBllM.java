/*
 * Static helpers that shorten company names and turn a service JSON reply into PagingData.
 */
package share.popular.business;

import com.velberia.control.util.StringManage;

import org.json.JSONException;
import org.json.JSONObject;

import share.popular.bean.common.PagingData;
import share.popular.tools.JsonM;

public class ConvertBllM {

	private static String[] companyName = {"深圳市","深圳","有限公司","公司","物流"};
	
	public static String toCompanyShort(String company) {
		String companyShort = company;
		for (String s : companyName) {
			// replaceAll treats each word as a regex, and the array order matters. "深圳市" goes
			// before "深圳" and "有限公司" before "公司", so the longer form is removed whole. For
			// example, "深圳市X物流有限公司" becomes "X".
			companyShort = companyShort.replaceAll(s, "");
		}
		return companyShort;
	}
	

	public static <T> PagingData toPagingData(String json, Class<T> t) throws JSONException {
		return toPagingData(json, t, false);
	}
	public static <T> PagingData toPagingData(String json, Class<T> t, Boolean classParentFlag) throws JSONException {
		
		PagingData pd = new PagingData();
		JSONObject jo = new JSONObject(json);
		// A false state yields an empty PagingData. Codes that verifyServiceCode does not list map
		// to "", so they take the row-parsing branch, where "result" holds JSON text that is
		// parsed a second time.
		if (jo != null && jo.getBoolean("state")) {
			String error = VerifyCode.verifyServiceCode(jo.getString("error"));
			if (!StringManage.isEmpty(error)) {
				pd.setError(error);
			} else {
				JSONObject joResult = new JSONObject(jo.getString("result"));
				pd.setTotal(joResult.getInt("total"));
				pd.setObjects(JsonM.parseArray(joResult.getString("rows"),t,classParentFlag));
			}
		}
		return pd;
	}
}
