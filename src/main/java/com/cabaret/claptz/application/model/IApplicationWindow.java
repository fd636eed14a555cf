package com.cabaret.claptz.application.model;

import com.cabaret.application.processor.ViewPartProcessor;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.INotificationSupport;

import java.util.List;

/**
 * The main window of the program. It shows view parts: the independent and detail viewers in its
 * tiles and the document viewers in its center. The document viewer the user works with is the
 * window's subject; a change of the subject is told by an attribute change event of
 * {@link #ATTR_SUBJECT}.
 */
public interface IApplicationWindow extends INotificationSupport {

	public static final Attribute ATTR_SUBJECT = new Attribute("subject"); //$NON-NLS-1$

	/**
	 * The current document viewer, or null.
	 */
	public IProcessor getSubject();

	/**
	 * The view parts shown, in the order they were added.
	 */
	public List<ViewPartProcessor> getViewParts();

	/**
	 * <code>true</code> while the window is open.
	 */
	public boolean isStarted();

	/**
	 * Start the document viewer <code>viewPart</code> and show it in the center. It is shown until
	 * it stops (the user may close it).
	 */
	public void open(ViewPartProcessor viewPart);

	/**
	 * Bring the view part to the front of its tile; a document viewer becomes the subject.
	 */
	public void showViewPart(ViewPartProcessor viewPart);

	/**
	 * Bring the window to the front of the desktop.
	 */
	public void toFront();

}
