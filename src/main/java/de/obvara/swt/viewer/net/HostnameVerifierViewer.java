/*
 * Lets the user pick how TLS host names are checked, with two radio buttons that map to a
 * StrictHostnameVerifier or an AcceptAllHostnameVerifier. A null value is shown as strict. Any
 * other verifier type clears and disables both buttons, so the radios cannot replace it. Each
 * radio click runs updateModel, which writes the chosen verifier back through basicUpdateModel.
 */
package de.obvara.swt.viewer.net;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ssl.AcceptAllHostnameVerifier;
import de.obvara.tools.ssl.StrictHostnameVerifier;
import de.obvara.tools.swt.SWTTools;

import javax.net.ssl.HostnameVerifier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

@SuppressWarnings("serial")
public class HostnameVerifierViewer extends Viewer<HostnameVerifier> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button cStrict;

	private Button cAll;

	public HostnameVerifierViewer(Composite parent, int style) {
		super(parent, style);
	}

	public HostnameVerifierViewer(Composite parent, int style, Object... data) {
		super(parent, style, data);
	}

	public HostnameVerifierViewer(Control control) {
		super(control);
	}

	@Override
	protected void basicUpdateModel() {
		// With strict selected, a new strict verifier replaces only a non-null value; a null value
		// stays null, which basicUpdateView shows as strict anyway.
		if (cStrict.getSelection()) {
			if (basicGetValue() != null) {
				basicSetValue(new StrictHostnameVerifier());
			}
		} else if (cAll.getSelection()) {
			basicSetValue(new AcceptAllHostnameVerifier());
		}
	}

	@Override
	protected void basicUpdateView() {
		// Three cases: null or strict selects the strict button, accept-all selects the other
		// button, and any other verifier type falls to the inner else.
		if (getValue() != null && (!(getValue() instanceof StrictHostnameVerifier))) {
			if (getValue() instanceof AcceptAllHostnameVerifier) {
				cStrict.setSelection(false);
				cAll.setSelection(true);
				cStrict.setEnabled(true);
				cAll.setEnabled(true);
			} else {
				// A verifier of another type matches neither button, so both are cleared and
				// disabled and the user cannot overwrite it from here.
				cStrict.setSelection(false);
				cAll.setSelection(false);
				cStrict.setEnabled(false);
				cAll.setEnabled(false);
			}
		} else {
			cStrict.setSelection(true);
			cAll.setSelection(false);
			cStrict.setEnabled(true);
			cAll.setEnabled(true);
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Group resultControl = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, true);
		resultControl.setLayout(layout);
		resultControl.setText(Msg.getString("HostnameVerifierViewer.group.label"));
		// Both buttons share one Group parent, so SWT keeps them mutually exclusive as radios.
		cStrict = new Button(resultControl, style | SWT.RADIO);
		cStrict.setText(Msg.getString("HostnameVerifierViewer.strict.label"));
		cStrict.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Selecting a radio pushes the new choice into the model at once.
		cStrict.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateModel();
			}

		});
		cAll = new Button(resultControl, style | SWT.RADIO);
		cAll.setText(Msg.getString("HostnameVerifierViewer.all.label"));
		cAll.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateModel();
			}

		});
		return resultControl;
	}

}
