/*
 * Holds integer result codes grouped by operation, with one nested class per request kind. In all
 * 15 groups 1 means success, 2 failure, 3 a parameter error and -1 a socket exception. The codes
 * from 4 upward differ from group to group, so the same number carries a different meaning
 * depending on which class a caller compares it against.
 */
package com.jaldezo.monitor.interactive;

public class ResultCollections {
	/**
	 * Here 4 reports that the account already exists, and 5 is a success that also reports an
	 * email was sent.
	 */
	public static class Register {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int ACCOUNT_EXIST = 4;
		public static final int SUCCESS_EMIAL_SEND = 5;
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class Login {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		/**
		 * Outcomes 4 and 5 separate a repeated login from a success that came back with a
		 * different token.
		 */
		public static final int REPEAT_LOGIN = 4;
		public static final int SUCCESS_DIFF_TOKEN = 5;
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class GetGlobalShow {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		/**
		 * Outcomes 4 and 5 separate an unknown point id from a point that exists but has no
		 * content.
		 */
		public static final int POINT_ID_NOT_EXIST = 4;
		public static final int POINT_NO_CONTENT = 5;
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class UpdateUsrPwd {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		/**
		 * Unlike in Login, 4 here means the account is missing and 5 means a wrong old password,
		 * so a 4 must be read against this class.
		 */
		public static final int ACCOUNT_NOT_EXIST = 4;
		public static final int OLD_PWD_ERROR = 5;
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class FetchUserPwd {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int ACCOUNT_NOT_EXIST = 4;
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class FetchSecurityQu {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int ACCOUNT_NOT_EXIST = 4;
		public static final int SOCKET_EXCEPTION = -1;
	}

	/**
	 * The constants are declared out of numeric order: DEVICE_NOT_EXIST is 4, while USER_NOT_EXIST
	 * is 5, DEVICE_HAS_ADD is 6 and DEVICE_BELONGS_OTHER_USER is 7.
	 */
	public static class AddDevice {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int USER_NOT_EXIST = 5;
		public static final int DEVICE_HAS_ADD = 6;
		public static final int DEVICE_NOT_EXIST = 4;
		public static final int DEVICE_BELONGS_OTHER_USER = 7;
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class EditDevice {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int DEVICE_NOT_EXIST = 4;
		public static final int USER_NOT_EXIST = 5;
		public static final int DEVICE_GIS_OR_IP_REPEAT = 6;
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class DelDevice {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int DEVICE_NOT_EXIST = 4;
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class FavoriteDevice {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		/**
		 * Here 4 marks a partial success rather than a missing device, as it does in
		 * CancelFavoriteDevice.
		 */
		public static final int PART_SUCCESS = 4;
		public static final int USER_NOT_EXIST = 5;
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class CancelFavoriteDevice {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int DEVICE_NOT_EXIST = 4;
		public static final int USER_NOT_EXIST = 5;
		public static final int DEVICE_NOT_FAVORITE = 6;
		public static final int SOCKET_EXCEPTION = -1;

	}

	public static class Exit {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		/**
		 * In Exit, 4 means an unknown user, while in Logout the same 4 means an unknown token.
		 */
		public static final int USER_NOT_EXIST = 4;
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class Logout {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		public static final int TOKEN_NOT_EXIST = 4;
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class IsUserOnline {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		/**
		 * This group has only the four shared codes and nothing above 3.
		 */
		public static final int SOCKET_EXCEPTION = -1;
	}

	public static class GetValidateCode {
		public static final int SUCCESS = 1;
		public static final int FAILURE = 2;
		public static final int PARAM_ERR = 3;
		/**
		 * As in Register, 4 is an existing account, but 5 here is a failed email send, the
		 * opposite of Register's 5.
		 */
		public static final int ACCOUNT_EXIST = 4;
		public static final int SEND_EMAIL_FAILURE = 5;
		public static final int SOCKET_EXCEPTION = -1;
	}
}
