package de.obvara.security.smartcard.os.javacard;

import de.obvara.security.smartcard.iso.cmd.ISOCmdSelect;

/**
 * iso command select
 * 
 */
public class CmdSelect extends ISOCmdSelect {

	public CmdSelect() {
		super();
		// Result type 12 by default, which getLE maps to no Le.
		setDefaultResultType(12);
		setSelectUsingAny(true);  
	}

	@Override
	public int getLE(int responseType) {
		// no response data expected for result type 12
		if (responseType == 12) {
			return -1;
		}
		// Every other result type asks for up to 0x7f bytes.
		return 0x7f;
	}

}
