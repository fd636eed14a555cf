package com.cabaret.application.processor;

import com.cabaret.claptz.application.model.ApplicationTools;
import com.cabaret.claptz.application.model.IApplicationWindow;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;

/**
 * A view part that shows details of the window's subject (the current document viewer) and its
 * document. While started it follows the subject: on a change {@link #setSubject(IProcessor)}
 * takes the new subject and its document ({@link #setDocument(IDocument)}) and updates the view
 * ({@link #updateView()}); the attribute changes of the subject are handed to
 * {@link #onSubjectChanged(AttributeChangedEvent)}. The application window shows one instance from
 * each {@link IFactory} bean registered under the role {@link #ROLE}.
 */
public abstract class DetailViewer extends ViewPartProcessor {

	/**
	 * The bean role of the factories of the detail viewers.
	 */
	public static final String ROLE = "detailViewer"; //$NON-NLS-1$

	private final INotificationListener<AttributeChangedEvent> listenSubject = event -> onSubjectChanged(event);

	private final INotificationListener<AttributeChangedEvent> listenWindow = event -> {
		if (event.getAttribute() == IApplicationWindow.ATTR_SUBJECT) {
			setSubject((IProcessor) event.getNewValue());
		}
	};

	private IApplicationWindow window;

	private IProcessor subject;

	private IDocument document;

	protected DetailViewer(IFactory<?> factory) {
		super(factory);
	}

	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		window = ApplicationTools.getApplicationWindow();
		if (window != null) {
			window.addNotificationListener(AttributeChangedEvent.ID, listenWindow);
			setSubject(window.getSubject());
		}
	}

	@Override
	protected void basicStop() throws Exception {
		if (window != null) {
			window.removeNotificationListener(AttributeChangedEvent.ID, listenWindow);
			window = null;
		}
		setSubject(null);
		super.basicStop();
	}

	/**
	 * The document of the subject, or null.
	 */
	public IDocument getDocument() {
		return document;
	}

	/**
	 * The title is the label prefix.
	 */
	@Override
	public String getLabel() {
		return getLabelPrefix();
	}

	/**
	 * The text the title of this viewer starts with.
	 */
	public abstract String getLabelPrefix();

	public IProcessor getSubject() {
		return subject;
	}

	/**
	 * An attribute of the subject changed; nothing by default.
	 */
	protected void onSubjectChanged(AttributeChangedEvent event) {
	}

	protected void setDocument(IDocument document) {
		this.document = document;
	}

	/**
	 * Take <code>subject</code> (may be null): listen to it instead of the old one, take its
	 * document and update the view.
	 */
	protected void setSubject(IProcessor subject) {
		if (subject == this.subject) {
			return;
		}
		if (this.subject != null) {
			this.subject.removeNotificationListener(AttributeChangedEvent.ID, listenSubject);
		}
		this.subject = subject;
		if (subject != null) {
			subject.addNotificationListener(AttributeChangedEvent.ID, listenSubject);
		}
		setDocument(subject instanceof IDocumentProcessor ? ((IDocumentProcessor) subject).getDocument() : null);
		updateView();
	}

	/**
	 * Show the current subject and document; nothing by default.
	 */
	protected void updateView() {
	}

}
