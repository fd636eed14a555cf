/*
 * Carries one configuration element, held as the identification script.
 */
package de.obvara.security.smartcard.model;

import de.obvara.tools.infoset.IElement;

public class CiIdentification {
	private IElement script;

	public IElement getScript() {
		return script;
	}

	public void setScript(IElement script) {
		this.script = script;
	}

}
