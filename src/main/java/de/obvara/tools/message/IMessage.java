package de.obvara.tools.message;

/**
 * A text identified by a key, resolved when asked for.
 */
public interface IMessage {

	public String getKey();

	public String getString();
}
