/*
 * Gives NumberViewer a locale integer format without grouping separators, so "1234" shows as
 * typed.
 */
package de.obvara.swt.viewer.common;

import java.text.NumberFormat;

import org.eclipse.swt.widgets.Composite;

/**
 * Edits a whole number, written without grouping separators.
 */
public class IntegerViewer extends NumberViewer {

	public IntegerViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected NumberFormat createFormat() {
		// This format parses only the integer part, so for "1.5" parsing stops at the separator
		// and NumberViewer keeps the old value.
		NumberFormat format = NumberFormat.getIntegerInstance();
		format.setGroupingUsed(false);
		return format;
	}

}
