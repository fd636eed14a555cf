/*
 * Collects the options and the arguments before the first option, which the parser adds in command
 * line order through the package-private add methods. The getters build new arrays on each call,
 * so changing a returned array leaves the lists as they are.
 */
package de.obvara.tools.cli;

import java.util.ArrayList;
import java.util.List;

/**
 * A command line parsed by {@link CLICommandlineParser}.
 */
public class CLICommandline implements ICLICommandline {

	private final String[] args;

	private final List<CLIOption> options = new ArrayList<CLIOption>();

	private final List<String> remainingArgs = new ArrayList<String>();

	/**
	 * @param args
	 *            the arguments that were parsed (shown by toString)
	 */
	public CLICommandline(String[] args) {
		super();
		this.args = args;
	}

	void addOption(CLIOption option) {
		options.add(option);
	}

	void addRemainingArg(String arg) {
		remainingArgs.add(arg);
	}

	@Override
	public ICLIOption[] getOptions() {
		return options.toArray(new ICLIOption[options.size()]);
	}

	@Override
	public String[] getRemainingArgs() {
		return remainingArgs.toArray(new String[remainingArgs.size()]);
	}

	/**
	 * Writes the flag straight into each option, so isProcessed of every option from getOptions
	 * reports the value given here.
	 */
	@Override
	public void setProcessed(boolean processed) {
		for (CLIOption option : options) {
			option.processed = processed;
		}
	}

	@Override
	public String toString() {
		return String.join(" ", args); //$NON-NLS-1$
	}

}
