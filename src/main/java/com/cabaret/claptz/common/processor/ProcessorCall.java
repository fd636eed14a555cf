package com.cabaret.claptz.common.processor;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * A configured call of a processor: where its factory comes from (told by the subclass) and the
 * arguments the factory gets.
 */
public abstract class ProcessorCall {

	private final IArgs processorFactoryArgs = Args.create();

	protected ProcessorCall() {
		super();
	}

	/**
	 * The arguments for the processor's factory; changes go into the call.
	 */
	public IArgs getProcessorFactoryArgs() {
		return processorFactoryArgs;
	}

}
