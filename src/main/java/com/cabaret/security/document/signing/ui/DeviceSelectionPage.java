/*
 * Offers a wizard page where the user picks one device from all providers in the device registry,
 * and stores the pick in the wizard args under ARG_DEVICE. The update method fills the table rows
 * and the devices list in the same order, so a row's selection index is also that device's index
 * in the list. The pageCommit method relies on this to find the chosen device. The page counts as
 * complete only once a row is selected.
 */
package com.cabaret.security.document.signing.ui;

import com.cabaret.security.common.AbstractSecurityWizardPage;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.swt.GridLayoutTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lists the devices of the registered device providers; the chosen one goes into the arg
 * {@link #ARG_DEVICE}.
 */
public class DeviceSelectionPage extends AbstractSecurityWizardPage {

	public static final String ARG_DEVICE = "device"; //$NON-NLS-1$

	private Table cDevices;

	/**
	 * Kept parallel to the table rows: entry i is the device of row i of cDevices, and both are
	 * rebuilt together in update.
	 */
	private final List<IDevice> devices = new ArrayList<>();

	public DeviceSelectionPage() {
		super(DeviceSelectionPage.class.getName());
		setTitle(PACKAGE.Messages.getString("DeviceSelectionPage.title")); //$NON-NLS-1$
		setDescription(PACKAGE.Messages.getString("DeviceSelectionPage.description")); //$NON-NLS-1$
		setMayBeSkipped(false);
	}

	@Override
	protected Composite createControlBodyScrolled(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(composite, 1, false);
		cDevices = new Table(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		cDevices.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return composite;
	}

	@Override
	public boolean isPageComplete() {
		// The null check covers calls made before createControlBodyScrolled has built the table.
		return cDevices != null && cDevices.getSelectionIndex() >= 0;
	}

	@Override
	protected boolean pageCommit() {
		// Reached only when the page is complete, so the selection index is at least 0 and valid
		// in devices.
		getArgs().put(ARG_DEVICE, devices.get(cDevices.getSelectionIndex()));
		return super.pageCommit();
	}

	/**
	 * List the devices, with the device of the args selected.
	 */
	@Override
	protected void update() {
		super.update();
		// Both are cleared together to keep list and rows index-aligned; otherwise a second update
		// would append duplicates.
		devices.clear();
		cDevices.removeAll();
		for (CommonDeviceProvider<?, ?> provider : DeviceProviderRegistry.get().getDeviceProviders()) {
			for (IDevice device : provider.getDevices()) {
				devices.add(device);
				new TableItem(cDevices, SWT.NONE).setText(device.getId() + " (" + provider.getId() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Restores an earlier choice by equals; if that device is no longer listed, indexOf gives
		// -1 and no row is selected.
		int index = devices.indexOf(getArgs().get(ARG_DEVICE));
		if (index >= 0) {
			cDevices.setSelection(index);
		}
	}

}
