package com.cabaret.claptz.common.document.processor;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Launches a processor that does nothing with its document (argument "document") but hold it
 * while it runs, e.g. to keep the document open until the user closes it.
 */
public class NullDocumentProcessorFactory implements IFactory<IDocumentProcessor>, IFunctor<IDocumentProcessor> {

	/**
	 * Holds a reference of its document while it is started.
	 */
	protected static class NullDocumentProcessor extends CommonProcessor<Object> implements IDocumentProcessor {

		private final IDocument document;

		protected NullDocumentProcessor(IFactory<?> factory, IDocument document) {
			super(factory);
			this.document = document;
		}

		@Override
		protected void basicStart() throws Exception {
			super.basicStart();
			document.acquire();
		}

		@Override
		protected void basicStop() throws Exception {
			document.release(this);
			super.basicStop();
		}

		@Override
		public IDocument getDocument() {
			return document;
		}

	}

	@Override
	public IDocumentProcessor createInstance(IArgs args) {
		return new NullDocumentProcessor(this, (IDocument) args.get(IDocumentProcessor.ARG_DOCUMENT));
	}

	@Override
	public Class<? extends IDocumentProcessor> getResultType() {
		return NullDocumentProcessor.class;
	}

	/**
	 * Create the processor and start it.
	 */
	@Override
	public IDocumentProcessor perform(IFunctorCall call) throws FunctorException {
		IDocumentProcessor processor = createInstance(call.getArgs());
		processor.start();
		return processor;
	}

}
