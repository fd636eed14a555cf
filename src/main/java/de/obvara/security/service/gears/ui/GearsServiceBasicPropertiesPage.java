/*
 * Lets a signature service pick one of the registered signer presets from a combo box. The combo
 * lists the default preset first and the others sorted by name. basicUpdateView reads the presets
 * name stored as a constant in the service's declaration block, selects the matching preset and
 * falls back to the default one. basicUpdateModel declares two constants in that block: the
 * device, always DEFAULT_DEVICE, and the name of the selected presets. pageCommit shows any
 * declaration error and refuses the commit.
 */
package de.obvara.security.service.gears.ui;

import com.cabaret.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.security.service.gears.GearsSignatureService;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.common.DeclarationTools;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;
import de.obvara.tools.validation.ValidationTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Allgemeine Properties für einen GEARS-Signer Signing Service definieren.
 * 
 */
public class GearsServiceBasicPropertiesPage extends
		CommonPropertiesPage<GearsSignatureService> {

	private static final String DEFAULT_DEVICE = "default@gears";
	/**
	 * Declaration keys become "digestSigner.args.device" and "digestSigner.args.presets".
	 */
	private static String ARG_DEVICE = String.join(".", "digestSigner", "args",
			"device");
	private static String ARG_PRESETS = String.join(".", "digestSigner", "args",
			"presets");

	/**
	 * The combo viewer's input is a list of presets, shown by name, and its selection is the
	 * chosen preset.
	 */
	private ComboViewer presetsViewer;

	/**
	 * Das Model mit Werten aus dem View aktualisieren.
	 */
	@Override
	protected IValidationResult basicUpdateModel() {
		ValidationResult result = (ValidationResult) super.basicUpdateModel();

		StructuredSelection selection = (StructuredSelection) presetsViewer
				.getSelection();
		GearsSignerPresets presets = (GearsSignerPresets) selection
				.getFirstElement();

		try {
			// The device constant is written with the same fixed value on every update, whichever
			// preset is selected.
			ArgumentDeclaration.declareConstant(getObject()
					.getDeclarationBlock(), ARG_DEVICE, null, DEFAULT_DEVICE,
					String.class);
			ArgumentDeclaration.declareConstant(getObject()
					.getDeclarationBlock(), ARG_PRESETS, null, presets
					.getName(), String.class);
		} catch (DeclarationException e) {
			result.addError(
					null,
					PACKAGE.Messages
							.getString("GearsServiceBasicPropertiesPage.presetsDeclarationError.message"));
		}

		return result;
	}

	/**
	 * Das View mit den Werten im Model initialisieren.
	 */
	@Override
	protected void basicUpdateView() {
		// The stored default value of the presets constant is read with an empty argument set.
		String presetsName = DeclarationTools.getDeclarationDefaultValueAsString(getObject()
				.getDeclarationBlock(), ARG_PRESETS, Args.create());

		// A missing or unknown name selects the default preset instead.
		GearsSignerPresets presets = GearsSignerPresets.lookupPresets(presetsName)
				.orElse(GearsSignerPresets.getDefault());

		presetsViewer.setSelection(new StructuredSelection(presets));
	}

	/**
	 * das SWT Composite mit seinen Controls aufbauen.
	 */
	@Override
	protected void createControl(Composite parent) {
		Composite fieldsComposite = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(fieldsComposite, 2, false);
		setControl(fieldsComposite);

		new Label(fieldsComposite, SWT.NONE)
				.setText(PACKAGE.Messages
						.getString("GearsServiceBasicPropertiesPage.presetsLabel.text"));

		presetsViewer = new ComboViewer(fieldsComposite);
		presetsViewer.setContentProvider(ArrayContentProvider.getInstance());
		presetsViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Each combo entry is labelled with the preset's name.
				return ((GearsSignerPresets) element).getName();
			}
		});

		// Sorting a copy leaves the order of the registered collection itself untouched.
		List<GearsSignerPresets> presetList = new ArrayList<>(GearsSignerPresets.getRegisteredPresets());
		// The default preset sorts before all others, and the rest compare by name with
		// case-sensitive String.compareTo. For example, "beta", the default, and "Alpha" sort to
		// the default, "Alpha", "beta".
		presetList.sort((p1, p2) -> {
			if (p1.isDefault()) {
				return -1;
			} else if (p2.isDefault()) {
				return 1;
			} else {
				return p1.getName().compareTo(p2.getName());
			}
		});
		presetsViewer.setInput(presetList);
	}

	/**
	 * "Ok"-Button kommittieren
	 */
	@Override
	protected boolean pageCommit() {
		// Errors from the declarations are shown for acknowledgement, and returning false skips
		// super.pageCommit.
		IValidationResult validationResult = updateModel();
		if (validationResult.hasError()) {
			RequestConfirmation.requestAcknowledge(
					null,
					CommonMessages.ErrorTitle,
					PACKAGE.Messages
							.getMessage(
									"GearsServiceBasicPropertiesPage.validationError.message",
									ValidationTools.getSummary(
											validationResult, 30)), 30);
			return false;
		}
		return super.pageCommit();
	}

}
