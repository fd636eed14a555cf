/*
 * Select variant whose getLE returns zero for every result flag value, 12 included.
 */
package de.obvara.security.smartcard.os.jcop;

import de.obvara.security.smartcard.iso.cmd.ISOCmdSelect;

/**
 * jcop specific select command
 */

public class JcopCmdSelect extends ISOCmdSelect {

	@Override
	public int getLE(int resultFlags) {
		if (resultFlags == 12)
			return 0;
		else
			return 0;
	}
}
