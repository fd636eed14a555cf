package de.obvara.security.smartcard.module.common;

import de.obvara.tools.codeexit.CodeExit;

/**
 * A named function on cards whose behaviour is a code exit (e.g. a script).
 */
public class CardFunction {

	private String name;

	private CodeExit delegate;

	public CodeExit getDelegate() {
		return delegate;
	}

	public String getName() {
		return name;
	}

	public void setDelegate(CodeExit delegate) {
		this.delegate = delegate;
	}

	public void setName(String name) {
		this.name = name;
	}

}
