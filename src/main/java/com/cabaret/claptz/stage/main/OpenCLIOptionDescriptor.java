package com.cabaret.claptz.stage.main;

import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.ICLIArgProcessor;
import de.obvara.tools.cli.ICLIOption;
import de.obvara.tools.cli.ICLIOptionDescriptor;
import de.obvara.tools.cli.ICLIOptionProcessor;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

/**
 * The main option naming documents to open, also taken for a plain first argument: its values
 * are left as operands, which the {@link Stage} opens. Its names are the attributes "opt" and
 * "longopt" of the configuring element (a ProxyCLIOptionDescriptor bean).
 */
public class OpenCLIOptionDescriptor implements ICLIOptionDescriptor, ICLIArgProcessor, ICLIOptionProcessor,
		IElementConfigurable {

	private IElement element;

	@Override
	public boolean canProcessArgument(String argument) {
		return true;
	}

	@Override
	public void configure(IElement element) {
		this.element = element;
	}

	@Override
	public String getLongOpt() {
		return element.attributeValue("longopt", null); //$NON-NLS-1$
	}

	@Override
	public String getOpt() {
		return element.attributeValue("opt", null); //$NON-NLS-1$
	}

	@Override
	public ICLIOptionProcessor getOptionProcessor() {
		return this;
	}

	@Override
	public void initOption(ICLIProcessor processor, ICLIOption option) {
	}

	@Override
	public boolean isMainOption() {
		return true;
	}

	@Override
	public void processOption(ICLIProcessor processor, ICLIOption option) throws CLIException {
		// the operands are taken from the top of the stack: the first document is pushed last
		String[] values = option.getValues();
		for (int i = values.length - 1; i >= 0; i--) {
			processor.push(values[i]);
		}
	}

}
