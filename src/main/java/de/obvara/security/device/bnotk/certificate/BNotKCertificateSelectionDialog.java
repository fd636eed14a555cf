/*
 * A resizable JFace dialog that shows certificates in a scrollable single-select list and records
 * the user's choice. Call setCertificates before open, because updateView loads that list as soon
 * as the dialog area is built. Pressing OK, or opening a list element, copies the current
 * selection into the certificate field before the dialog closes. Cancelling leaves the field at
 * whatever it held before, which is null unless setCertificate was called. getCertificate reads
 * the field after open returns.
 */
package de.obvara.security.device.bnotk.certificate;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.swt.PublicKeyCertificateListElementComposite;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class BNotKCertificateSelectionDialog extends Dialog {

	static final private IMessageBundle Msg = PACKAGE.Messages;

	private List<IX509PublicKeyCertificate> certificates;

	private IX509PublicKeyCertificate certificate;

	private SingleSelectListComposite listComposite;

	/**
	 * Forwards selection events to onListElementSelected. That method does nothing here, so
	 * selection is read only when OK is pressed.
	 */
	private INotificationListener listenListSelection = new INotificationListener() {

		public void handleEvent(Event e) {
			onListElementSelected((SelectEvent) e);
		}
	};

	public BNotKCertificateSelectionDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	public BNotKCertificateSelectionDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg.getString("BNotKCertificateSelectionDialog.title"));
		newShell.setMinimumSize(400, 200);
		SWTTools.configureShell(newShell);
	}

	protected void createCertificateControl(ScrolledComposite composite) {
		listComposite = new SingleSelectListComposite(composite, SWT.NONE);
		// Each list element is drawn as a certificate composite, so the list data must contain
		// only IX509PublicKeyCertificate instances or the cast fails.
		listComposite.setListElementFactory(new IListElementFactory() {

			public Control createControl(Composite parent, Object element) {
				return new PublicKeyCertificateListElementComposite(parent, SWT.NONE,
						(IX509PublicKeyCertificate) element);
			}
		});
		composite.setContent(listComposite);
		listComposite.addSelectionListener(listenListSelection);
		// Opening an element, for example by double-clicking it, acts like OK: it stores the
		// selection and closes the dialog.
		listComposite.addOpenListener(new INotificationListener() {

			public void handleEvent(Event event) {
				okPressed();
			}
		});
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		result.setLayout(new GridLayout(2, false));
		result.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		ScrolledComposite scrolledComposite = new VerticallyScrolledComposite(result,
				SWT.BORDER);
		// The scrolled list spans both grid columns and fills the space, starting from a 500 by
		// 200 size hint.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.widthHint = 500;
		data.heightHint = 200;
		scrolledComposite.setLayoutData(data);
		createCertificateControl(scrolledComposite);
		// updateView has to run after createCertificateControl, because it uses listComposite and
		// its scrolled parent.
		updateView();
		return result;
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	public List<IX509PublicKeyCertificate> getCertificates() {
		return certificates;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		// The selection is read before super.okPressed closes the dialog, while the list widget
		// still exists.
		updateModel();
		super.okPressed();
	}

	protected void onListElementSelected(SelectEvent event) {
	}

	public void setCertificate(IX509PublicKeyCertificate certificate) {
		this.certificate = certificate;
	}

	public void setCertificates(List<IX509PublicKeyCertificate> certificates) {
		this.certificates = certificates;
	}

	@Override
	public void setShellStyle(int newShellStyle) {
		// Overridden only to make the method public, so that InteractiveBNotKCertificateProvider
		// can set the style before opening the dialog.
		super.setShellStyle(newShellStyle);
	}

	protected void updateModel() {
		if (listComposite != null) {
			certificate = (IX509PublicKeyCertificate) listComposite.getSelection();
		}
	}

	protected void updateView() {
		// Does nothing until the shell exists, or after it is disposed. Inside createDialogArea
		// the shell already exists, so the list gets filled there.
		if (getShell() == null || getShell().isDisposed()) {
			return;
		}
		listComposite.setListData(getCertificates());
		// The first entry is preselected, so pressing OK straight away picks it.
		listComposite.selectFirst();
		((VerticallyScrolledComposite) listComposite.getParent()).resizeContent();
		listComposite.setFocus();
	}
}
