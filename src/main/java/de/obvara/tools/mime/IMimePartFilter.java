/*
 * Decides for a single MIME part whether it is selected.
 */
package de.obvara.tools.mime;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimePart;

/**
 * Selects MIME parts.
 */
public interface IMimePartFilter {

	public boolean accept(MimePart mimePart) throws MessagingException;

}
