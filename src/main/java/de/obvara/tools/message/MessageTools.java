/*
 * Builds IMessage objects whose text is resolved only when asked for, either from a package's
 * ResourceBundle or from a fixed text, and formatted with MessageFormat when arguments are given.
 * A MessageBundle loads its ResourceBundle on first lookup and keeps it; each Message refers back
 * to its bundle.
 */
package de.obvara.tools.message;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Creates message bundles and messages.
 */
public class MessageTools {

	protected static class Message implements IMessage {

		private final IMessageBundle bundle;

		private final String key;

		private final Object[] args;

		private final String text;

		protected Message(IMessageBundle bundle, String key, String text, Object[] args) {
			this.bundle = bundle;
			this.key = key;
			this.text = text;
			this.args = args;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public String getString() {
			// A bundle-backed message looks its key up again on every call; the fixed text is used
			// only when there is no bundle.
			if (bundle != null) {
				return bundle.getString(key, args);
			}
			return format(text, args);
		}

		@Override
		public String toString() {
			return getString();
		}
	}

	protected static class MessageBundle implements IMessageBundle {

		private final String baseName;

		private final ClassLoader classLoader;

		private ResourceBundle bundle;

		protected MessageBundle(String baseName, ClassLoader classLoader) {
			this.baseName = baseName;
			this.classLoader = classLoader;
		}

		/**
		 * Synchronized so that concurrent first lookups load the bundle once; the default locale
		 * at that moment then applies to all later lookups.
		 */
		protected synchronized ResourceBundle getBundle() {
			if (bundle == null) {
				bundle = ResourceBundle.getBundle(baseName, java.util.Locale.getDefault(), classLoader);
			}
			return bundle;
		}

		@Override
		public IMessage getMessage(String key, Object... args) {
			return new Message(this, key, null, args);
		}

		@Override
		public String getString(String key, Object... args) {
			try {
				return format(getBundle().getString(key), args);
			} catch (MissingResourceException e) {
				// A missing key yields, for example, "!ErrorTitle!" for the key ErrorTitle instead
				// of throwing.
				return '!' + key + '!';
			}
		}
	}

	/**
	 * A message with a fixed text that no bundle holds.
	 */
	public static IMessage createMessage(String key, String text, Object... args) {
		return new Message(null, key, text, args);
	}

	protected static String format(String text, Object... args) {
		// Without arguments the text is returned unformatted, so quotes and braces in it stay as
		// written.
		if (text == null || args == null || args.length == 0) {
			return text;
		}
		return MessageFormat.format(text, args);
	}

	/**
	 * The bundle "Messages" of the class's package, read from the class path.
	 */
	public static IMessageBundle getMessageBundle(Class<?> clazz) {
		return new MessageBundle(clazz.getPackageName() + ".Messages", clazz.getClassLoader());
	}

	private MessageTools() {
	}
}
