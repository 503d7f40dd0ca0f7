/*
 * Collects string constants: message prefixes shown to users and status codes exchanged with the
 * service, grouped by session, login, registration and message publishing. The codes are strings,
 * so a match needs the exact text, such as "0001" and not "1".
 */
package share.popular.bean.common;

public class MsgCode {
	//user action success
		public static final String FS_ACTION_SUCCESS = "操作成功.";
		
		//system error
		public static final String FS_ACTION_ERROR = "系统错误:";
		/**
		 * English counterparts of the Chinese prefixes, each ending with a colon so the detail
		 * text can follow.
		 */
		public static final String FS_ACTION_EN_ERROR = "system error:";
		
		//operate fail
		public static final String FS_ACTION_FAIL = "操作失败:";
		public static final String FS_ACTION_EN_FAIL = "operate fail:";
		
		//any license is invalid.
		public static final String FS_ACTION_INVALID_LICENSE = "非法数字签名证书.";
		
		//expire license
		public static final String FS_ACTION_EXPIRE_LICENSE = "数字签名证书已过期.";
		
		//no license
		public static final String FS_ACTION_NO_LICENSE = "无法找到相关的数字签名证书.";
		
		//no soft dog
		public static final String FS_ACTION_NO_SOFTDOG = "无法找到相关的加密狗.";
		
		//user session invalid
		public static final String FS_REQUEST_SESSION_INVALID = "2000";
		//login on other device
		public static final String FS_REQUEST_LOGIN_ONOTHER = "2001";
		//user request code format error
		public static final String FS_REQUEST_FORMAT_ERROR = "2002";
		
		//user session invalid
		public static final String FS_ADMIN_REQUEST_SESSION_INVALID = "3000";
		//login on other device
		public static final String FS_ADMIN_REQUEST_LOGIN_ONOTHER = "3001";
		
		//user request code
		public static final String FS_LOGIN_CODE_USER_NULL = "0000";
		/**
		 * Login results; 1000 is the success code, the same value registration uses for a passed
		 * check code.
		 */
		public static final String FS_LOGIN_CODE_USER_ERROR = "0001";
		public static final String FS_LOGIN_CODE_USER_INAUDIT = "0002";
		/**
		 * Shares the value 0002 with the in-audit code above, so a reply of 0002 matches both
		 * constants.
		 */
		public static final String FS_LOGIN_CODE_QQOPENID_NULL= "0002";
		public static final String FS_LOGIN_CODE_TCHZWID_NOBIND = "0003";
		public static final String FS_LOGIN_CODE_USER_SUCCESS = "1000";
		// Regist Check
		public static final String FS_REGIST_CODE_USER_NULL = "0000";
		/**
		 * Registration codes are not declared in numeric order; 0003 and 0004 sit among the later
		 * check-code entries.
		 */
		public static final String FS_REGIST_CODE_PASSWORD_NULL = "0001";
		public static final String FS_REGIST_CODE_USER_REPEAT = "0002";
		public static final String FS_REGIST_CODE_QQ_NULL = "0005";
		public static final String FS_REGIST_CODE_TELEPHONE_NULL = "0006";
		public static final String FS_REGIST_CODE_CHECKCODE_ALREADY = "0003";
		public static final String FS_REGIST_CODE_CHECKCODE_FAILED = "0007";
		public static final String FS_REGIST_CODE_CHECKCODE_SUCCESS = "1000";
		public static final String FS_REGIST_CODE_CHECKCODE_ERROR = "0004";
		
		//消息发布
		public static final String FS_PUB_MESSAGE_0001 = "0001";
		/**
		 * Publishing codes carry only their value in the name; 1000 matches the success value used
		 * by the other groups.
		 */
		public static final String FS_PUB_MESSAGE_0002 = "0002";
		public static final String FS_PUB_MESSAGE_0003 = "0003";
		public static final String FS_PUB_MESSAGE_1000 = "1000";
}
