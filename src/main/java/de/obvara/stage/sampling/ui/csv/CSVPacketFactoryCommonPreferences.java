/*
 * Edits one setting: the file extension stored under the "extension" key, in the preferences node
 * named after CSVPacketImplementation. createControl builds a label and a text field.
 * basicUpdateView copies the stored value into that field. pageCommit writes the field back and
 * then calls preferencesRestore on the environment. basicUpdateView uses the field, so
 * createControl must run first.
 */
package de.obvara.stage.sampling.ui.csv;

import com.cabaret.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.packet.io.csv.CSVPacketImplementation;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CSVPacketFactoryCommonPreferences extends CommonPreferencesPage {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private Text cBatchDefinitionExtension;

	public CSVPacketFactoryCommonPreferences() {
		super(Msg.getString("CSVPacketFactoryCommonPreferences.Title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		// When the key has never been stored, the field shows ".rdy".
		String root = getPreferences().get("extension", //$NON-NLS-1$
				".rdy"); //$NON-NLS-1$
		cBatchDefinitionExtension.setText(root);
		super.basicUpdateView();
	}

	public void createControl(Composite parent) {
		Composite composite = createControlScrolledPanel(parent, 2);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Msg
				.getString("CSVPacketFactoryCommonPreferences.IndexFile.label")); //$NON-NLS-1$
		cBatchDefinitionExtension = new Text(composite, SWT.BORDER);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		cBatchDefinitionExtension.setLayoutData(layoutData);

	}

	protected IPreferences createPreferences() {
		return SamplingEnvironment.get().getPreferences()
				.node(CSVPacketImplementation.class.getName());
	}

	@Override
	protected boolean pageCommit() {
		getPreferences().put("extension", //$NON-NLS-1$
				cBatchDefinitionExtension.getText());
		// Called only after the new extension has been put into the node.
		SamplingEnvironment.get().preferencesRestore();
		return super.pageCommit();
	}

}
