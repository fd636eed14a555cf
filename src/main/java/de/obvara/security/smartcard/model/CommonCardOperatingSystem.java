/*
 * Base for card operating system models. A subclass supplies the ISO command set through
 * createCommandSet, and this class hands out commands from it, checks card responses and reads its
 * id and manufacturer from a configuration element. Response checking goes through one static
 * handler shared by every instance. That handler is filled once at class load with rules that tie
 * an instruction pattern and the two status bytes to an exception type and a message. The command
 * set is created while the object is being constructed, so it exists before any getCommand call.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

/**
 * A utility implementation of {@link ICardOperatingSystem} implementing many
 * functions.
 * <p>
 */
public abstract class CommonCardOperatingSystem implements ICardOperatingSystem,
		IElementConfigurable {
	/**
	 * Shared by all subclasses and instances. Rules are registered only in the static block below.
	 */
	private static CardResponseHandler cardResponseHandler = new CardResponseHandler();

	/**
	 * Declared before the static block, because the 6985 rule reads a localized message from this
	 * bundle during class initialization.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	static {
		// Wildcards in all three positions, mapped to a generic status-code exception with an
		// unknown-exception message.
		cardResponseHandler.addResponseMap("*", "*", "*",
				CardStatusCodeException.class, "unknown exception");
		// Rules with no exception class for READ BINARY (b0) and READ RECORD (b2) with the ISO
		// 7816 warnings 6281 and 6282.
		cardResponseHandler.addResponseMap("b0", "62", "81", null, null);
		cardResponseHandler.addResponseMap("b0", "62", "82", null, null);
		cardResponseHandler.addResponseMap("b2", "62", "81", null, null);
		cardResponseHandler.addResponseMap("b2", "62", "82", null, null);
		// Warning class 63 maps to authentication failures. The C* pattern matches any second
		// status byte beginning with C.
		cardResponseHandler.addResponseMap("*", "63", "0",
				CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("*", "63", "C*",
				CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("*", "64", "0",
				CardAuthenticationFailedException.class, null);
		// The only 64 entry mapped to a cancellation rather than a failure.
		cardResponseHandler.addResponseMap("*", "64", "1",
				CardAuthenticationCanceledException.class, null);
		cardResponseHandler.addResponseMap("*", "64", "2",
				CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("*", "64", "3",
				CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("*", "64", "4",
				CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("*", "65", "0",
				CardStatusCodeException.class, "no information given");
		cardResponseHandler.addResponseMap("*", "65", "81",
				CardStatusCodeException.class,
				"memory failure (unsuccessful change)");
		cardResponseHandler
				.addResponseMap(
						"*",
						"66",
						"0",
						CardStatusCodeException.class,
						"the environment cannot be set or modified (no further information)");
		cardResponseHandler.addResponseMap("*", "67", "0",
				CardStatusCodeException.class, "wrong length (no Le field)");
		cardResponseHandler.addResponseMap("*", "68", "0",
				CardStatusCodeException.class, "no information given");
		cardResponseHandler.addResponseMap("*", "68", "81",
				CardStatusCodeException.class, "logical channel not supported");
		cardResponseHandler.addResponseMap("*", "68", "82",
				CardStatusCodeException.class, "secure messaging not supported");
		cardResponseHandler.addResponseMap("*", "68", "83",
				CardStatusCodeException.class,
				"final chained command expected");
		cardResponseHandler.addResponseMap("*", "68", "84",
				CardStatusCodeException.class,
				"command chaining not supported");
		cardResponseHandler.addResponseMap("*", "69", "0",
				CardStatusCodeException.class, "no information given");
		cardResponseHandler.addResponseMap("*", "69", "81",
				CardStatusCodeException.class,
				"command incompatible with file structure");
		cardResponseHandler.addResponseMap("*", "69", "82",
				CardAuthenticationFailedException.class,
				"security status not satisfied");
		cardResponseHandler.addResponseMap("*", "69", "83",
				CardAuthenticationFailedException.class,
				"authentication method blocked");
		cardResponseHandler.addResponseMap("*", "69", "84",
				CardAuthenticationFailedException.class,
				"referenced data invalidated");
		// For 6985, VERIFY (20) maps to an authentication failure. The wildcard entry below covers
		// every other instruction with a message taken from the package bundle.
		cardResponseHandler.addResponseMap("20", "69", "85",
				CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("*", "69", "85",
				CardStatusCodeException.class,
				Msg.getString("CommonCardOperatingSystem.6985"));
		cardResponseHandler.addResponseMap("*", "69", "86",
				CardStatusCodeException.class,
				"command not allowed (no current EF)");
		cardResponseHandler.addResponseMap("*", "69", "87",
				CardStatusCodeException.class,
				"expected secure messaging data objects missing");
		cardResponseHandler.addResponseMap("*", "69", "88",
				CardStatusCodeException.class,
				"incorrect secure messaging data objects");
		cardResponseHandler.addResponseMap("*", "6A", "0",
				CardStatusCodeException.class, "no information given");
		cardResponseHandler.addResponseMap("*", "6A", "80",
				CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("*", "6A", "81",
				CardStatusCodeException.class, "function not supported");
		// File-not-found gets its own exception type and an empty message.
		cardResponseHandler.addResponseMap("*", "6A", "82",
				CardFileNotFoundException.class, "");
		cardResponseHandler.addResponseMap("*", "6A", "83",
				CardStatusCodeException.class, "record not found");
		cardResponseHandler.addResponseMap("*", "6A", "84",
				CardStatusCodeException.class,
				"not enough memory space in the file");
		cardResponseHandler.addResponseMap("*", "6A", "85",
				CardStatusCodeException.class,
				"Lc inconsistent with TLV structure");
		cardResponseHandler.addResponseMap("*", "6A", "86",
				CardStatusCodeException.class, "incorrect parameters P1-P2");
		cardResponseHandler.addResponseMap("*", "6A", "87",
				CardStatusCodeException.class,
				"wrong length of the data in the data field");
		// Wrong data length (6A87) is mapped to an authentication failure for VERIFY (20), CHANGE
		// REFERENCE DATA (24) and RESET RETRY COUNTER (2c). The wildcard entry above maps it to a
		// status-code error for all other instructions.
		cardResponseHandler.addResponseMap("20", "6A", "87",
				CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("24", "6A", "87",
				CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("2c", "6A", "87",
				CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("*", "6A", "88",
				CardStatusCodeException.class, "referenced data not found");
		cardResponseHandler.addResponseMap("*", "6A", "89",
				CardStatusCodeException.class, "file already exists");
		cardResponseHandler.addResponseMap("*", "6A", "8A",
				CardStatusCodeException.class, "DF name already exists");
		cardResponseHandler.addResponseMap("*", "6B", "0",
				CardStatusCodeException.class,
				"wrong parameters (offset outside the EF)");
		// The second status byte is a wildcard for classes 6C through 6F, so each class carries a
		// single message.
		cardResponseHandler.addResponseMap("*", "6C", "*",
				CardStatusCodeException.class, "wrong length");
		cardResponseHandler.addResponseMap("*", "6D", "*",
				CardStatusCodeException.class,
				"instruction code not supported or invalid");
		cardResponseHandler.addResponseMap("*", "6E", "*",
				CardStatusCodeException.class, "class not supported");
		cardResponseHandler.addResponseMap("*", "6F", "*",
				CardStatusCodeException.class, "no precise diagnosis");
		// Success class 90 is registered with no exception class, both as a wildcard and as the
		// exact 0 entry.
		cardResponseHandler.addResponseMap("*", "90", "*", null, null);
		cardResponseHandler.addResponseMap("*", "90", "0", null, null);
	}

	/**
	 * Initialized after the static block, so the rules above cannot log through it.
	 */
	private static final ILogger Log = PACKAGE.Log;

	private String manufacturer = null;
	private String id;

	/**
	 * Set by the abstract factory during superclass construction, before subclass field
	 * initializers run. createCommandSet implementations must therefore not rely on the subclass's
	 * own fields.
	 */
	private final ISOCommandSet commandSet = createCommandSet();

	public CommonCardOperatingSystem() {
		super();
	}

	/**
	 * Delegates to the shared handler built in the static block. The rules registered there decide
	 * which exception, if any, is thrown.
	 */
	public void checkResponse(RequestAPDU apdu, ResponseAPDU response)
			throws CardApplicationException {
		cardResponseHandler.checkResponse(apdu, response);
	}

	/**
	 * Reads the id and manufacturer attributes, passing the current values as defaults.
	 */
	public void configure(IElement element) throws ConfigurationException {
		setId(ElementTools.getString(element, "id", getId()));
		setManufacturer(ElementTools.getString(element, "manufacturer",
				getManufacturer()));
	}

	protected abstract ISOCommandSet createCommandSet();

	/**
	 * Looks the command up by its type in the command set created at construction.
	 */
	public <T extends ICommand> T getCommand(Class<T> commandClass) {
		return getCommandSet().getCommand(commandClass);
	}

	protected ISOCommandSet getCommandSet() {
		return commandSet;
	}

	public String getId() {
		return id;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

}
