/*
 * A DH parameter type that inherits the base createKeyAgreementFunction, which returns null.
 */
package de.obvara.tr3110.pace;

public class DomainParametersDH extends DomainParameters {

	public DomainParametersDH() {
		super();
	}

}
