package com.talvora.d3.dsign.signlive;

/**
 * A class for generating different ReturnCodes. The ReturnCodes are used by the
 * DSign API to provide further information about the return of a call to the
 * API.
 * 
 * A ReturnCode is set up of a category, the code of the API function and a
 * result code. SignLive ReturnCodes use a category of 2.
 * 
 */
public class CReturnCodes extends com.talvora.d3.dsign.common.CReturnCodes {
	/**
	 * Result code for a user cancel. The SignLive tools report it whenever a SignLiveAPIException
	 * carries code 1.
	 */
	public static final String INT_CANCEL = "02";

	public static String getCode(String aApiFunctionCode, String aErrorLevelCode) {
		return com.talvora.d3.dsign.common.CReturnCodes.getCode(
				"2", aApiFunctionCode, aErrorLevelCode);
	}

	public static String getCodeCancel(String aApiFunctionCode) {
		return com.talvora.d3.dsign.common.CReturnCodes.getCode(
				"2", aApiFunctionCode, INT_CANCEL);
	}

	public static String getCodeOk(String aApiFunctionCode) {
		return com.talvora.d3.dsign.common.CReturnCodes.getCodeOk(
				"2", aApiFunctionCode);
	}

	public static String getCodeUndefinedError() {
		// Function code "00" is used when no API function applies, as for an unknown call name or
		// a failed connect or disconnect in perform.
		return getCodeUndefinedError("00");
	}

	public static String getCodeUndefinedError(String aApiFunctionCode) {
		return com.talvora.d3.dsign.common.CReturnCodes.getCodeUndefinedError(
				"2", aApiFunctionCode);
	}

}
