/*
 * Edits a signer presets object through single-line name and description fields and multi-line
 * scrolling fields for configuration, options, variables and args. basicUpdateView fills the
 * fields from the edited object and makes every field read-only when that object is the default
 * preset. basicUpdateModel checks that the name is filled in and not used by another registered
 * preset, and that each signer text expands without an IllegalArgumentException. It writes the
 * texts back to the object only when all of these checks pass. pageCommit reports any errors in a
 * dialog and stops the commit.
 */
package de.obvara.security.device.gears.ui;

import com.cabaret.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.LayoutConstants;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;
import de.obvara.tools.validation.ValidationTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Allgemeine Properties für einen GEARS-Signer Signer Preset definieren.
 */
public class GearsPresetsBasicPropertiesPage extends
		CommonPropertiesPage<GearsSignerPresets> {

	/**
	 * Input fields created in createControl and read by both update methods, so createControl must
	 * run before either of them.
	 */
	private Text nameText;
	private Text descriptionText;
	private Text configurationText;
	private Text optionsText;
	private Text variablesText;
	private Text argsText;

	/**
	 * Das Model mit Werten aus dem View aktualisieren.
	 */
	@Override
	protected IValidationResult basicUpdateModel() {
		// Errors from the superclass check are kept, and this method adds its own errors to the
		// same result.
		ValidationResult result = (ValidationResult) super.basicUpdateModel();
		
		String name = nameText.getText();
		// An empty name is reported, but the uniqueness check below still runs.
		if (StringTools.isEmpty(name)) {
			result.addError(null, PACKAGE.Messages.getString(
					"GearsPresetsBasicPropertiesPage.nameMissingError.message"));
		}
		// The edited object is excluded by identity, so keeping a preset's current name is not
		// reported as a clash. Only presets other than the edited one can cause this error.
		GearsSignerPresets.lookupPresets(p -> (p != getObject() && LangTools.equals(name, p.getName()))).ifPresent( p -> {
			result.addError(null, PACKAGE.Messages.getString(
					"GearsPresetsBasicPropertiesPage.nameNotUniqueError.message", name));
		});

		// A separate presets object holds the entered texts so that expansion can be tried without
		// changing the edited object.
		GearsSignerPresets presets = new GearsSignerPresets();
		presets.setSignerConfiguration(configurationText.getText());
		presets.setSignerOptions(optionsText.getText());
		presets.setSignerVariables(variablesText.getText());
		presets.setSignerArgs(argsText.getText());

		try {
			// The expanded value is discarded. The call is made only to see whether it throws
			// IllegalArgumentException. Each of the four checks runs on its own, so several
			// invalid fields each add their own error.
			presets.getSignerConfigurationExpanded();
		} catch (IllegalArgumentException e) {
			result.addError(null, PACKAGE.Messages.getString(
					"GearsPresetsBasicPropertiesPage.configurationInvalidError.message"));
		}
		
		try {
			presets.getSignerOptionsExpanded();
		} catch (IllegalArgumentException e) {
			result.addError(null, PACKAGE.Messages.getString(
					"GearsPresetsBasicPropertiesPage.optionsInvalidError.message"));
		}
		
		try {
			presets.getSignerVariablesExpanded();
		} catch (IllegalArgumentException e) {
			result.addError(null, PACKAGE.Messages.getString(
					"GearsPresetsBasicPropertiesPage.variablesInvalidError.message"));
		}
		
		try {
			presets.getSignerArgsExpanded();
		} catch (IllegalArgumentException e) {
			result.addError(null, PACKAGE.Messages.getString(
					"GearsPresetsBasicPropertiesPage.argsInvalidError.message"));
		}
		
		// All checks run before this return, so every error is collected at once. On any error the
		// edited object stays unchanged.
		if (result.hasError()) {
			return result;
		}
		
		getObject().setName(name);
		getObject().setDescription(descriptionText.getText());
		// The raw texts that passed validation are copied from the scratch object, not their
		// expanded forms.
		getObject().setSignerConfiguration(presets.getSignerConfiguration());
		getObject().setSignerOptions(presets.getSignerOptions());
		getObject().setSignerVariables(presets.getSignerVariables());
		getObject().setSignerArgs(presets.getSignerArgs());

		return result;
	}

	/**
	 * Das View mit den Werten im Model initialisieren.
	 */
	@Override
	protected void basicUpdateView() {
		// For the default preset every field, including the name, is shown but cannot be edited.
		boolean isDefaultPreset = getObject().isDefault();
		
		nameText.setEditable(!isDefaultPreset);
		String name = getObject().getName();
		// Null model values are shown as empty text, because SWT's Text.setText rejects null.
		nameText.setText(name == null ? "" : name);
		
		descriptionText.setEditable(!isDefaultPreset);
		String description = getObject().getDescription();
		descriptionText.setText(description == null ? "" : description);
		
		configurationText.setEditable(!isDefaultPreset);
		String configuration = getObject().getSignerConfiguration();
		configurationText.setText(configuration == null ? "" : configuration);

		optionsText.setEditable(!isDefaultPreset);
		optionsText.setText(getObject().getSignerOptions() == null ? ""
				: getObject().getSignerOptions());

		variablesText.setEditable(!isDefaultPreset);
		variablesText
				.setText(getObject().getSignerVariables() == null ? ""
						: getObject().getSignerVariables());
		
		argsText.setEditable(!isDefaultPreset);
		argsText
				.setText(getObject().getSignerArgs() == null ? ""
						: getObject().getSignerArgs());

	}

	/**
	 * das SWT Composite mit seinen Controls aufbauen.
	 */
	@Override
	protected void createControl(Composite parent) {
		Composite fieldsComposite = new Composite(parent, SWT.NONE);
		// Two columns: one label, then its field, per row.
		GridLayoutTools.applyLayout(fieldsComposite, 2, false);
		setControl(fieldsComposite);

		new Label(fieldsComposite, SWT.NONE).setText(PACKAGE.Messages
				.getString("GearsPresetsBasicPropertiesPage.nameLabel.text"));
		nameText = new Text(fieldsComposite, SWT.BORDER);
		nameText
				.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		new Label(fieldsComposite, SWT.NONE).setText(PACKAGE.Messages
				.getString("GearsPresetsBasicPropertiesPage.descriptionLabel.text"));
		descriptionText = new Text(fieldsComposite, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));

		new Label(fieldsComposite, SWT.NONE).setText(PACKAGE.Messages
				.getString("GearsPresetsBasicPropertiesPage.configurationLabel.text"));
		configurationText = new Text(fieldsComposite, SWT.BORDER);
		configurationText.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
				true, false));

		new Label(fieldsComposite, SWT.NONE).setText(PACKAGE.Messages
				.getString("GearsPresetsBasicPropertiesPage.optionsLabel.text"));
		VerticallyScrolledComposite optionsScroller = new VerticallyScrolledComposite(
				fieldsComposite, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(optionsScroller, 4, true);
		optionsText = new Text(optionsScroller, SWT.MULTI | SWT.WRAP);
		// Resizing the content on each change lets the scroller follow the text as lines are added
		// or removed.
		optionsText.addListener(SWT.Modify, event -> optionsScroller.resizeContent());
		optionsScroller.setContent(optionsText);

		new Label(fieldsComposite, SWT.NONE)
				.setText(PACKAGE.Messages
						.getString("GearsPresetsBasicPropertiesPage.variablesLabel.text"));
		VerticallyScrolledComposite variablesScroller = new VerticallyScrolledComposite(
				fieldsComposite, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(variablesScroller, 4, true);
		variablesText = new Text(variablesScroller, SWT.MULTI | SWT.WRAP);
		variablesText.addListener(SWT.Modify, event -> variablesScroller.resizeContent());
		variablesScroller.setContent(variablesText);

		new Label(fieldsComposite, SWT.NONE)
				.setText(PACKAGE.Messages
						.getString("GearsPresetsBasicPropertiesPage.argsLabel.text"));
		VerticallyScrolledComposite argsScroller = new VerticallyScrolledComposite(
				fieldsComposite, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(argsScroller, 4, true);
		argsText = new Text(argsScroller, SWT.MULTI | SWT.WRAP);
		argsText.addListener(SWT.Modify, event -> argsScroller.resizeContent());
		argsScroller.setContent(argsText);

		// The help label spans both columns. The width hint bounds the width at which the wrapping
		// label is laid out.
		Label helpText = new Label(fieldsComposite, SWT.WRAP);
		GridData gd_helpText = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd_helpText.horizontalSpan = 2;
		gd_helpText.widthHint = LayoutConstants.getEntryFieldWidth();
		helpText.setLayoutData(gd_helpText);
		helpText.setText(PACKAGE.Messages.getString(
				"GearsPresetsBasicPropertiesPage.helpLabel.text"));

	}

	/**
	 * "Ok"-Button kommittieren
	 */
	@Override
	protected boolean pageCommit() {
		// If updateModel reports an error, the summary is shown for acknowledgement. Returning
		// false then skips super.pageCommit, so nothing is committed.
		IValidationResult validationResult = updateModel();
		if (validationResult.hasError()) {
			RequestConfirmation.requestAcknowledge(null, CommonMessages.ErrorTitle,
					PACKAGE.Messages.getMessage(
							"GearsPresetsBasicPropertiesPage.validationError.message",
							ValidationTools.getSummary(validationResult, 30)),
					30);
			return false;
		}
		return super.pageCommit();
	}

}
