package de.obvara.security.smartcard.model;

/**
 * An interface covering smart card basic information.
 * <p>
 * It will always be used as the most fundamental interface for smart card
 * handling. It will always have to be implemented as a minimum for support of a
 * smart card!
 */
public interface ICardOperatingSystem extends IResponseValidator {

	<T extends ICommand> T getCommand(Class<T> commandClass);

	/**
	 * OS as reported by the card manufacturer
	 * 
	 * @uml.property name="id"
	 */
	public String getId();

	/**
	 * The manufacturer
	 */
	public String getManufacturer();

	/**
	 * The name of the operating system
	 */
	String getName();
}
