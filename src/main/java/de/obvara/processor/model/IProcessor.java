package de.obvara.processor.model;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.functor.IArgsSupport;
import de.obvara.tools.functor.IResultProvider;

/**
 * Processors represent executable pieces of functionality. They are
 * reconfigurable and can be invoked repeatedly. Their state remains fixed
 * between invocations. Calls of processors are idempotent.
 * 
 * @param <R>
 *            The result class (Void if no result is provided)
 */
public interface IProcessor<R> extends IArgsSupport, IResultProvider<R>,
		IFactorySupport, INotificationSupport, IAttributeSupport, IStartStop {

	/**
	 * Adapt the logging level of a particular processor. In a pipeline, the
	 * logging level must match the logging level of the pipeline. Raise the
	 * logging level to hide all messages from an <code>IProcessor</code>.
	 */
	public static final String ARG_SILENT = "silent";

}
