/*
 * Stands in for a command-line option descriptor described by an element. Option names are read
 * from the element's "opt" and "longopt" attributes until the real descriptor exists, and
 * everything else goes to the realized descriptor.
 */
package de.obvara.tools.cli;

import de.obvara.tools.infoset.ElementProxy;

import jakarta.annotation.PostConstruct;

public class ProxyCLIOptionDescriptor extends
		ElementProxy<ICLIOptionDescriptor> implements ICLIOptionDescriptor,
		ICLIArgProcessor {

	static final private String UNDEFINED = "undefined";

	@Override
	public boolean canProcessArgument(String argument) {
		// Returning false for non-argument descriptors lets the processor's argument lookup skip
		// this proxy.
		if (getRealized() instanceof ICLIArgProcessor) {
			return ((ICLIArgProcessor) getRealized())
					.canProcessArgument(argument);
		}
		return false;
	}

	@Override
	public String getLongOpt() {
		if (basicGetRealized() == null) {
			String longopt = getElement().attributeValue("longopt", UNDEFINED);
			// The identity check against UNDEFINED treats a returned default as a missing
			// attribute, which falls through to the realized descriptor.
			if (longopt != UNDEFINED) {
				return longopt;
			}
		}
		return getRealized().getLongOpt();
	}

	@Override
	public String getOpt() {
		if (basicGetRealized() == null) {
			String opt = getElement().attributeValue("opt", UNDEFINED);
			if (opt != UNDEFINED) {
				return opt;
			}
		}
		return getRealized().getOpt();
	}

	@Override
	public ICLIOptionProcessor getOptionProcessor() {
		return getRealized().getOptionProcessor();
	}

	@Override
	public boolean isMainOption() {
		return getRealized().isMainOption();
	}

	/**
	 * Runs after construction, so the proxy is listed in the registry that command-line processing
	 * reads.
	 */
	@PostConstruct
	public void register() {
		CLIOptionDescriptorRegistry.get().registerDescriptor(this);
	}

}
