/*
 * Holds message texts shared across packages, looked up in this package's Messages bundle when
 * asked for.
 */
package de.obvara.tools.message;

/**
 * Messages shared by all packages.
 */
public class CommonMessages {

	private static final IMessageBundle Messages = MessageTools.getMessageBundle(CommonMessages.class);

	public static final IMessage ErrorTitle = Messages.getMessage("CommonMessages.ErrorTitle"); //$NON-NLS-1$

	private CommonMessages() {
	}
}
