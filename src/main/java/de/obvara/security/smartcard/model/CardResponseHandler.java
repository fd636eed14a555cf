package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the status words of responses to exceptions. An entry gives hex patterns for the
 * instruction byte, SW1 and SW2 ("*" matches any digit, e.g. "C*" any 0xCx, a lone "*" any
 * byte; "0" is 00) and the exception class (null: no exception) with its message. The entry with
 * the most fixed digits wins, among equals the last added.
 */
public class CardResponseHandler {

	/**
	 * An entry: the three patterns as two hex digits each, the exception class and the message.
	 */
	private static class ResponseMap {

		private final String pattern;

		private final Class<? extends CardApplicationException> exceptionClass;

		private final String message;

		private ResponseMap(String pattern, Class<? extends CardApplicationException> exceptionClass,
				String message) {
			this.pattern = pattern;
			this.exceptionClass = exceptionClass;
			this.message = message;
		}

		private int getSpecificity() {
			return pattern.replace("*", "").length(); //$NON-NLS-1$ //$NON-NLS-2$
		}

		private boolean matches(String value) {
			for (int i = 0; i < pattern.length(); i++) {
				if (pattern.charAt(i) != '*' && pattern.charAt(i) != value.charAt(i)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * The pattern as two upper case hex digits: "*" becomes "**", a number without wildcard is
	 * padded with 0.
	 */
	private static String normalize(String pattern) {
		if ("*".equals(pattern)) { //$NON-NLS-1$
			return "**"; //$NON-NLS-1$
		}
		if (pattern.indexOf('*') < 0) {
			return String.format("%02X", Integer.parseInt(pattern, 16)); //$NON-NLS-1$
		}
		return pattern.toUpperCase();
	}

	private final List<ResponseMap> maps = new ArrayList<>();

	public CardResponseHandler() {
		super();
	}

	public synchronized void addResponseMap(String ins, String sw1, String sw2,
			Class<? extends CardApplicationException> exceptionClass, String message) {
		maps.add(new ResponseMap(normalize(ins) + normalize(sw1) + normalize(sw2), exceptionClass, message));
	}

	/**
	 * Throw the exception of the entry matching the response best; nothing if no entry matches
	 * or the best has no exception class.
	 */
	public void checkResponse(RequestAPDU request, ResponseAPDU response) throws CardApplicationException {
		String value = String.format("%02X%02X%02X", request.getIns(), response.getSw1(), response.getSw2()); //$NON-NLS-1$
		ResponseMap best = null;
		synchronized (this) {
			for (ResponseMap map : maps) {
				if (map.matches(value) && (best == null || map.getSpecificity() >= best.getSpecificity())) {
					best = map;
				}
			}
		}
		if (best != null && best.exceptionClass != null) {
			throw createException(best, response.getSw1(), response.getSw2());
		}
	}

	/**
	 * The exception by its constructor (sw1, sw2, message), (sw1, sw2), (message) or (), the first
	 * there is; those with the message only if there is one.
	 */
	private CardApplicationException createException(ResponseMap map, int sw1, int sw2) {
		Object[][] arguments = { { sw1, sw2, map.message }, { sw1, sw2 }, { map.message }, {} };
		Class<?>[][] signatures = { { int.class, int.class, String.class }, { int.class, int.class },
				{ String.class }, {} };
		for (int i = 0; i < signatures.length; i++) {
			if (map.message == null && (i == 0 || i == 2)) {
				continue;
			}
			try {
				Constructor<? extends CardApplicationException> constructor = map.exceptionClass
						.getConstructor(signatures[i]);
				return constructor.newInstance(arguments[i]);
			} catch (NoSuchMethodException e) {
				// try the next form
			} catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
				return new CardApplicationException(map.exceptionClass.getName() + " not created: " + e); //$NON-NLS-1$
			}
		}
		return new CardApplicationException("status " + Integer.toHexString((sw1 << 8) | sw2)); //$NON-NLS-1$
	}

}
