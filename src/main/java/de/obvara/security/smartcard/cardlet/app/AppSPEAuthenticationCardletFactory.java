/*
 * Lets the cardlet framework create the SPE authentication test with no connection set, and
 * supplies its label and multi-line description for display.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.smartcard.cardlet.CardSystemCardlet;
import de.obvara.security.smartcard.cardlet.CommonCardletFactory;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Authentication test using SPE.
 */
public class AppSPEAuthenticationCardletFactory extends
		CommonCardletFactory {

	@Override
	public CardSystemCardlet createFunctor(Object... args) throws ObjectCreationException {
		// The args are ignored, and each call returns a new instance built with the no-argument
		// constructor.
		return new AppSPEAuthenticationCardlet();
	}

	public String getDescription() {
		return("Test the authentication application.\n" +
			"\n" +
			"The application performs a single card authentication\n" +
			"application for every certificate\n" +
			"\n" +
			"using SPE");
	}

	public String getLabel() {
		return("Application Authentication Test (SPE)");
	}

}
