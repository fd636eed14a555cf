package com.cabaret.claptz.common.ui.swt;

import de.obvara.app.activity.common.IComponent;

import org.eclipse.swt.widgets.Control;

/**
 * An {@link IComponent} made of an SWT control.
 */
public class SWTComponent implements IComponent {

	private final Control control;

	public SWTComponent(Control control) {
		super();
		this.control = control;
	}

	@Override
	public Control getImpl() {
		return control;
	}

}
