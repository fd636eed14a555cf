/*
 * A JFace dialog that edits three values. createDialogArea fills the controls from the constructor
 * arguments, and the getters return those arguments until okPressed copies the trimmed texts and
 * the check state back. updateButtons runs once after createContents, when the OK button exists,
 * and then on every change to the name or path text. On Cancel the fields keep their constructor
 * values.
 */
package de.obvara.stage.security.device.pkcs11.common;

import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the name, the library path and the auto refresh flag of a PKCS#11 module. OK is enabled
 * only with a name and a path; the values entered are kept when the dialog closes with OK.
 */
public class ModuleElementDialog extends Dialog {

	private boolean autoRefresh;

	private Button cAutoRefresh;

	private Text cModule;

	private Text cName;

	private String module;

	private String name;

	public ModuleElementDialog(Shell parentShell, String name, String module, boolean autoRefresh) {
		super(parentShell);
		this.name = name;
		this.module = module;
		this.autoRefresh = autoRefresh;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(PACKAGE.Messages.getString("ModuleElementDialog.Title")); //$NON-NLS-1$
	}

	@Override
	protected Control createContents(Composite parent) {
		// super.createContents also builds the button bar, so the OK button exists only after this
		// call; updating here sets its first state from the prefilled texts.
		Control contents = super.createContents(parent);
		updateButtons();
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite) super.createDialogArea(parent);
		// Three columns hold the path row's label, text and browse button. The name text spans two
		// columns and the check box all three, so the rows line up.
		GridLayoutTools.applyLayout(result, 3, true);
		new Label(result, SWT.NONE).setText(PACKAGE.Messages.getString("ModuleElementDialog.LabelName")); //$NON-NLS-1$
		cName = new Text(result, SWT.BORDER);
		cName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// name and module must not be null, because SWT's Text.setText rejects null.
		cName.setText(name);
		new Label(result, SWT.NONE).setText(PACKAGE.Messages.getString("ModuleElementDialog.LabelModule")); //$NON-NLS-1$
		cModule = new Text(result, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 300;
		cModule.setLayoutData(data);
		cModule.setText(module);
		Button browse = new Button(result, SWT.PUSH);
		browse.setText(PACKAGE.Messages.getString("ModuleElementDialog.LabelBrowse")); //$NON-NLS-1$
		browse.addListener(SWT.Selection, event -> {
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			// The chooser opens at the current path. A canceled chooser returns null and leaves
			// the text unchanged.
			dialog.setFileName(cModule.getText());
			String path = dialog.open();
			if (path != null) {
				cModule.setText(path);
			}
		});
		cAutoRefresh = new Button(result, SWT.CHECK);
		cAutoRefresh.setText(PACKAGE.Messages.getString("ModuleElementDialog.LabelAutoRefresh")); //$NON-NLS-1$
		cAutoRefresh.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		cAutoRefresh.setSelection(autoRefresh);
		// The listeners are added after the texts are filled, so the initial setText calls trigger
		// no update; createContents makes the first update.
		cName.addListener(SWT.Modify, event -> updateButtons());
		cModule.addListener(SWT.Modify, event -> updateButtons());
		return result;
	}

	public String getModule() {
		return module;
	}

	public String getName() {
		return name;
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	@Override
	protected void okPressed() {
		// The values are read before super.okPressed closes the dialog and disposes the controls.
		// They are trimmed, so a padded name or path is stored without its spaces.
		name = cName.getText().trim();
		module = cModule.getText().trim();
		autoRefresh = cAutoRefresh.getSelection();
		super.okPressed();
	}

	private void updateButtons() {
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null) {
			// Text made only of whitespace counts as empty, which matches the trimming in
			// okPressed.
			ok.setEnabled(!cName.getText().trim().isEmpty() && !cModule.getText().trim().isEmpty());
		}
	}

}
