package com.cabaret.trusted.viewer;

import com.cabaret.claptz.application.model.ApplicationTools;
import com.cabaret.claptz.application.model.IApplicationWindow;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Opens a {@link TrustedViewer} of the argument "document" in the application window. As a bean,
 * it is the viewer factory of the page documents (images and PDF files).
 */
@BeanComponent(role = "de.obvara.stage.sampling.virtualimage.PageDocumentType")
public class TrustedViewerFactory implements IFactory<TrustedViewer>, IFunctor<IViewer> {

	@Override
	public TrustedViewer createInstance(IArgs args) {
		return new TrustedViewer(this, (IDocument) args.get(IDocumentProcessor.ARG_DOCUMENT));
	}

	@Override
	public Class<? extends TrustedViewer> getResultType() {
		return TrustedViewer.class;
	}

	/**
	 * @return The viewer shown, or null if no window runs
	 */
	@Override
	public IViewer perform(IFunctorCall call) {
		IApplicationWindow window = ApplicationTools.getApplicationWindow();
		if (window == null || !window.isStarted()) {
			return null;
		}
		TrustedViewer viewer = createInstance(call.getArgs());
		window.open(viewer);
		return viewer;
	}

}
