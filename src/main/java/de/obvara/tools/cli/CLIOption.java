package de.obvara.tools.cli;

import java.util.ArrayList;
import java.util.List;

/**
 * An option of a parsed command line.
 */
public class CLIOption implements ICLIOption {

	private final String longName;

	/**
	 * Set by {@link CLICommandline#setProcessed(boolean)}.
	 */
	boolean processed;

	private final String shortName;

	private final List<String> values = new ArrayList<String>();

	/**
	 * @param shortName
	 *            the name given as "-shortName", may be null
	 * @param longName
	 *            the name given as "--longName", may be null
	 */
	public CLIOption(String shortName, String longName) {
		super();
		this.shortName = shortName;
		this.longName = longName;
	}

	public void addValue(String value) {
		values.add(value);
	}

	@Override
	public String getLongName() {
		return longName;
	}

	@Override
	public String getShortName() {
		return shortName;
	}

	@Override
	public String[] getValues() {
		return values.toArray(new String[values.size()]);
	}

	@Override
	public boolean isProcessed() {
		return processed;
	}

	@Override
	public String toString() {
		return (shortName != null ? "-" + shortName : "--" + longName) //$NON-NLS-1$ //$NON-NLS-2$
				+ (values.isEmpty() ? "" : " " + String.join(" ", values)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
