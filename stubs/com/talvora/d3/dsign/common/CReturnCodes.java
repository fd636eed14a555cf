/*
 * Stand-in for the return codes of the DSign API of the document-management system (host code,
 * not part of this program): a code is the category, the API function code and the result code
 * written one after the other, e.g. "2" "06" "00" gives "20600".
 */
package com.talvora.d3.dsign.common;

/**
 * Builds the return codes of the DSign API.
 */
public class CReturnCodes {

	public static final String INT_OK = "00";

	public static final String INT_UNDEFINED_ERROR = "01";

	public static String getCode(String aCategory, String aApiFunctionCode, String aErrorLevelCode) {
		return aCategory + aApiFunctionCode + aErrorLevelCode;
	}

	public static String getCodeOk(String aCategory, String aApiFunctionCode) {
		return getCode(aCategory, aApiFunctionCode, INT_OK);
	}

	public static String getCodeUndefinedError(String aCategory, String aApiFunctionCode) {
		return getCode(aCategory, aApiFunctionCode, INT_UNDEFINED_ERROR);
	}

}
