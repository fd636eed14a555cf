/*
 * Preference page that edits one string setting, the index file extension under key "extension",
 * in a preferences node named after BOKPacketImplementation. createControl builds a label and text
 * field; basicUpdateView copies the stored value into the field, and pageCommit writes the field
 * back and then has SamplingEnvironment restore its preferences.
 */
package de.obvara.stage.sampling.ui.bok;

import com.cabaret.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.packet.io.bok.BOKPacketImplementation;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BOKPacketFactoryCommonPreferences extends
		CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until createControl runs, so basicUpdateView and pageCommit depend on the control
	 * having been created first.
	 */
	private Text cBatchDefinitionExtension;

	public BOKPacketFactoryCommonPreferences() {
		super(Msg.getString("BOKPacketFactoryCommonPreferences.Title"));
	}

	@Override
	protected void basicUpdateView() {
		String stringValue;
		// Falls back to ".bok" when no extension has been stored yet.
		stringValue = getPreferences().get("extension", ".bok");
		cBatchDefinitionExtension.setText(stringValue);
		super.basicUpdateView();
	}

	@Override
	public void createControl(Composite parent) {
		Composite panel = createControlScrolledPanel(parent, 2);
		Label label;
		label = new Label(panel, SWT.NONE);
		label.setText(Msg
				.getString("BOKPacketFactoryCommonPreferences.IndexFile.label"));
		cBatchDefinitionExtension = new Text(panel, SWT.BORDER);
		cBatchDefinitionExtension.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
	}

	@Override
	protected IPreferences createPreferences() {
		// The node is keyed by the fully qualified BOKPacketImplementation class name.
		return SamplingEnvironment.get().getPreferences()
				.node(BOKPacketImplementation.class.getName());
	}

	@Override
	protected boolean pageCommit() {
		getPreferences()
				.put("extension", cBatchDefinitionExtension.getText());
		// Runs after the new value is put, so the environment re-reads preferences that already
		// hold the edited extension.
		SamplingEnvironment.get().preferencesRestore();
		return super.pageCommit();
	}

}
