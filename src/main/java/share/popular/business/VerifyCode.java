/*
 * Maps server error-code strings to Chinese user messages, with one method per service kind. The
 * same code means different things in each method: "0001" is a wrong username or password here,
 * but a category match in verifyMessageCode. Unknown codes and "1000" both yield "", so an empty
 * result cannot tell success from an unlisted code. A null code throws NullPointerException.
 */
package share.popular.business;

public class VerifyCode {

	public static String verifyServiceCode(String errorCode){
		String result = "";
		if(errorCode.equals("2000")){
			result = "请求session失效";
		}else if(errorCode.equals("2001")){
			result = "账号异地登录";
		}else if(errorCode.equals("2002")){
			result = "请求数据格式错误";
		}else if(errorCode.equals("0001")){
			result = "用户名或者密码错误";
		}else if(errorCode.equals("0002")){
			result = "该用户未通过审核";
		}
		return result;
	}

	public static String verifyMessageCode(String errorCode){
		// "1000" is listed only to return "", which unlisted codes already get.
		String result = "";
		if(errorCode.equals("0001")){
			result = "符合当前类别信息，有找到其他类别的信息";
		}else if(errorCode.equals("0002")){
			result = "不符合当前类别的信息，找到其他类别的信息";
		}else if(errorCode.equals("0003")){
			result = "没有找到符合条件的信息类别";
		}else if(errorCode.equals("1000")){
			result = "";
		}
		return result;
	}
	
	// 0000-登录账号为空 
	//0001-密码为空 
	//0002-用户已注册 
	//0003-用户短信校验码已发送,未达到校验间隔时间 
	//0004-用户短信校验码错误 
	//0005-qq为空 
	//0006-业务电话为空
	//0007-验证码发送失败
	//1000表示成功
	public static String verifyRegisterCode(String errorCode){
		String result = "";
		if(errorCode.equals("0000")){
			result = "登录账号为空";
		}else if(errorCode.equals("0001")){
			result = "密码为空";
		}else if(errorCode.equals("0002")){
			result = "用户已注册";
		}else if(errorCode.equals("0003")){
			result = "用户短信校验码已发送,未达到校验间隔时间";
		}else if(errorCode.equals("0004")){
			result = "用户短信校验码错误";
		}else if(errorCode.equals("0005")){
			result = "QQ为空";
		}else if(errorCode.equals("0006")){
			result = "业务电话为空";
		}else if(errorCode.equals("0007")){
			result = "验证码发送失败";
		}else if(errorCode.equals("1000")){
			result = "";
		}
		return result;
	}
}
