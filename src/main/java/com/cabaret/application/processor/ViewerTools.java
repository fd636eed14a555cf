package com.cabaret.application.processor;

import com.cabaret.claptz.application.model.ApplicationTools;
import com.cabaret.claptz.application.model.IApplicationWindow;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.io.IOException;
import java.util.Collections;

/**
 * Opens document viewers in the application window. The viewer of a document is made by the
 * {@link IFactory} bean of {@link IViewer}s registered under the id of the document's type as role;
 * the factory gets the document as argument {@link IDocumentProcessor#ARG_DOCUMENT}.
 */
public class ViewerTools {

	private static final ILogger Log = LogTools.getLogger(ViewerTools.class);

	/**
	 * The viewer open in the window for <code>document</code> or for a document with the same
	 * content, or null.
	 */
	public static IViewer getViewer(IDocument document) {
		IApplicationWindow window = ApplicationTools.getApplicationWindow();
		if (window == null) {
			return null;
		}
		for (ViewPartProcessor viewPart : window.getViewParts()) {
			if (viewPart instanceof IViewer) {
				IDocument other = ((IViewer) viewPart).getDocument();
				if (other == document
						|| (other != null && other.getImpl() != null && other.getImpl() == document.getImpl())) {
					return (IViewer) viewPart;
				}
			}
		}
		return null;
	}

	/**
	 * Create a viewer for <code>document</code> and open it in the window.
	 * 
	 * @return The viewer, or null if no window runs or no viewer is registered for the document's
	 *         type
	 * @throws IOException
	 *             if the viewer can't be created
	 */
	public static IViewer open(IDocument document) throws IOException {
		IApplicationWindow window = ApplicationTools.getApplicationWindow();
		if (window == null || !window.isStarted()) {
			Log.log(Level.WARN, "no application window to open {}", document); //$NON-NLS-1$
			return null;
		}
		String typeId = document.getType().getId();
		IFactory<IViewer> factory = FactoryTools.lookupFactoryFor(IViewer.class, Collections.singletonList(typeId));
		if (factory == null) {
			Log.log(Level.WARN, "no viewer for document type '{}'", typeId); //$NON-NLS-1$
			return null;
		}
		Args args = Args.create();
		args.put(IDocumentProcessor.ARG_DOCUMENT, document);
		IViewer viewer;
		try {
			viewer = factory.createInstance(args);
		} catch (ObjectCreationException e) {
			throw new IOException("can't create viewer for " + document + " (" + e.getMessage() + ")", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (!(viewer instanceof ViewPartProcessor)) {
			throw new IOException("viewer " + viewer + " can't be shown in the window"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		window.open((ViewPartProcessor) viewer);
		return viewer;
	}

	private ViewerTools() {
	}

}
