package de.obvara.tools.message;

/**
 * The message texts of a package.
 */
public interface IMessageBundle {

	/**
	 * The message for key; its text is formatted with args when it is asked
	 * for.
	 */
	public IMessage getMessage(String key, Object... args);

	/**
	 * The text for key, formatted with args by {@link java.text.MessageFormat}
	 * when there are any; "!key!" when the bundle has no such key.
	 */
	public String getString(String key, Object... args);
}
