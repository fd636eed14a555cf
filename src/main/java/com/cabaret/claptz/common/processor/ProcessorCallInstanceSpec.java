package com.cabaret.claptz.common.processor;

import de.obvara.tools.factory.InstanceSpec;

/**
 * A processor call whose processor factory is given by an {@link InstanceSpec}.
 */
public class ProcessorCallInstanceSpec extends ProcessorCall {

	private final InstanceSpec processorFactory;

	public ProcessorCallInstanceSpec(InstanceSpec processorFactory) {
		super();
		this.processorFactory = processorFactory;
	}

	public InstanceSpec getProcessorFactory() {
		return processorFactory;
	}

}
