/*
 * Lets a user pick a registered signer preset for a processor call and stores that choice in the
 * call's factory args. createControl builds a label and a combo whose input is the preset domain,
 * built once and cached. Every combo selection change calls updateModel, which writes the chosen
 * name under the "presets" arg, or removes that arg when the blank entry is chosen.
 * basicUpdateView reads the args back into the combo. getValue syncs the model from the combo
 * first, so callers always see the current choice.
 */
package de.obvara.security.device.gears.ui;

import com.cabaret.claptz.common.processor.ProcessorCall;
import com.cabaret.claptz.common.processor.ProcessorCallInstanceSpec;

import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class GearsDigestSignerCallPageViewer extends Viewer<ProcessorCall> {

	public static final String ARG_DEVICE = "device";

	private ComboViewer presetsViewer;

	/**
	 * Null until the first getPresets call, which fills it once; after that the same domain is
	 * reused as the combo input and for lookups in basicUpdateView.
	 */
	private Domain<String> presets;

	public GearsDigestSignerCallPageViewer(Composite parent, int style) {
		super(parent, style);
	}

	protected GearsDigestSignerCallPageViewer(Composite parent, int style, Object... args) {
		super(parent, style, args);
	}

	@Override
	protected void basicUpdateModel() {
		// Only a structured selection is read; any other selection type leaves the args unchanged.
		if (presetsViewer.getSelection() instanceof StructuredSelection selection) {
			DomainItem item = (DomainItem) selection.getFirstElement();
			// Both an empty selection (null first element) and the blank item from getPresets give
			// "", and "" removes the arg.
			String presetName = item == null ? "" : (String) item.getObject();
			IArgs args = basicGetValue().getProcessorFactoryArgs();
			if (presetName.isEmpty()) {
				// The arg is dropped rather than set to "", so the args carry no preset entry at
				// all when none is chosen.
				args.undefine("presets");
			} else {
				args.put("presets", presetName);
			}
		}
	}

	@Override
	protected void basicUpdateView() {
		// The combo selects the preset the args name. Otherwise its selection is cleared.
		// A name not in the domain selects the domain's default item.
		GearsSignerPresets.getPresets(basicGetValue().getProcessorFactoryArgs()).ifPresentOrElse(presets -> {
			DomainItem item = getPresets().findItemOrDefault(presets.getName());
			presetsViewer.setSelection(new StructuredSelection(item));
		}, () -> presetsViewer.setSelection(StructuredSelection.EMPTY));
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		Label titleLabel = new Label(composite, SWT.NONE);
		titleLabel.setText(PACKAGE.Messages.getString("GearsPresetsSelectionWizardPage.title"));

		presetsViewer = new ComboViewer(composite);
		presetsViewer.setContentProvider(new EnumerationContentProvider());
		presetsViewer.setLabelProvider(new EnumerationLabelProvider());
		presetsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateModel();
			}
		});
		// getPresets builds the domain here, so the combo and basicUpdateView share one set of
		// items.
		presetsViewer.setInput(getPresets());

		return composite;
	}

	@Override
	protected ProcessorCall defaultValue() {
		return new ProcessorCallInstanceSpec(InstanceSpec.createNew(Object.class));
	}

	/**
	 * @return the presets
	 */
	private Domain<String> getPresets() {
		// Cached domain: the registered presets are read only on the first call.
		if (presets != null) {
			return presets;
		}
		List<GearsSignerPresets> presetsList = new ArrayList<>(GearsSignerPresets.getRegisteredPresets());
		// Default presets sort first, the rest by name; for example a default "x" with "b" and "a"
		// gives x, a, b.
		presetsList.sort((o1, o2) -> {
			if (o1.isDefault()) {
				return -1;
			}
			if (o2.isDefault()) {
				return 1;
			}
			return o1.getName().compareTo(o2.getName());
		});
		if (presets == null) {
			presets = new Domain<>();
		}
		presets.setNullable(true);
		presets.setExtendable(true);
		// The blank item comes before every preset, and choosing it clears the preset arg in
		// basicUpdateModel.
		presets.createItem("");
		for (GearsSignerPresets pres : presetsList) {
			DomainItem<String> item = presets.createItem(pres.getName());
			item.setLabel(pres.getName());
		}
		return presets;
	}

	@Override
	public ProcessorCall getValue() {
		// Pushes the combo choice into the args before the value is returned.
		updateModel();
		return super.getValue();
	}

}
