/*
 * Shows the property pages of one object in a JFace dialog: the constructor hands the object to
 * every page, the dialog area then builds each page's control and fills it, and OK commits the
 * pages in list order.
 */
package com.cabaret.claptz.common.properties.swt;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A modal dialog with the {@link CommonPropertiesPage}s of an object, one below the other. OK
 * commits the pages and closes the dialog if all of them accept.
 */
public class PropertiesDialog extends Dialog {

	private final List<CommonPropertiesPage<?>> pages;

	private final String title;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public PropertiesDialog(Shell parentShell, String title, Object object,
			List<CommonPropertiesPage<?>> pages) {
		super(parentShell);
		this.title = title;
		this.pages = pages;
		// A raw type is needed here because a wildcard-typed page cannot take an Object argument
		// in setObject.
		for (CommonPropertiesPage page : pages) {
			page.setObject(object);
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		for (CommonPropertiesPage<?> page : pages) {
			page.createControl(area);
			// Every page fills and grows in the area's grid, so the pages share any extra space.
			page.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			// The page shows its values only once its control exists.
			page.updateView();
		}
		return area;
	}

	@Override
	protected void okPressed() {
		for (CommonPropertiesPage<?> page : pages) {
			if (!page.pageCommit()) {
				// The first refusal stops the loop and keeps the dialog open: pages before it have
				// already committed, and pages after it are not committed.
				return;
			}
		}
		super.okPressed();
	}

}
