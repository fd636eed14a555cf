package de.obvara.tools.cli;

/**
 * Parses command line arguments: "--name" starts an option with a long name, "-n" one with a
 * short name; the arguments following an option are its values, those before the first option are
 * the remaining arguments ("-" alone is an argument).
 */
public class CLICommandlineParser {

	public ICLICommandline parse(String[] args) {
		CLICommandline commandline = new CLICommandline(args);
		CLIOption option = null;
		for (String arg : args) {
			if (arg.startsWith("--") && arg.length() > 2) { //$NON-NLS-1$
				option = new CLIOption(null, arg.substring(2));
				commandline.addOption(option);
			} else if (arg.startsWith("-") && arg.length() > 1) { //$NON-NLS-1$
				option = new CLIOption(arg.substring(1), null);
				commandline.addOption(option);
			} else if (option == null) {
				commandline.addRemainingArg(arg);
			} else {
				option.addValue(arg);
			}
		}
		return commandline;
	}

}
