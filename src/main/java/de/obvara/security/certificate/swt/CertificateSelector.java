/*
 * Lists the certificates a provider returns for the current filter as rows of a single-selection
 * table, and keeps the table selection and the viewer value in step. createControl builds a label
 * and the table, then calls refresh, which reads certificateProvider; so initMemberVariables must
 * have set the provider before then. refresh fills certificates in row order, and basicUpdateModel
 * and basicUpdateView convert between a row index and a certificate through that list. The label
 * above the table is shown only while the list is empty.
 */
package de.obvara.security.certificate.swt;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.swt.GridLayoutTools;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lets the user choose one of the certificates of a provider that pass the certificate filter;
 * the value is the chosen certificate. {@link #refresh()} lists the certificates again; a message
 * tells when there are none.
 */
public class CertificateSelector extends Viewer<IX509Certificate> {

	/**
	 * In the same order as the table rows, so a row index is an index into this list; each refresh
	 * replaces it.
	 */
	private List<IX509Certificate> certificates;

	private IX509CertificateFilter certificateFilter;

	private ICertificateProvider certificateProvider;

	private Label cEmptyList;

	private Table cTable;

	public CertificateSelector(Composite parent, int style, ICertificateProvider certificateProvider) {
		super(parent, style, certificateProvider);
	}

	@Override
	protected void basicUpdateModel() {
		// getSelectionIndex is -1 when no row is selected, and that gives a null value.
		int index = cTable.getSelectionIndex();
		basicSetValue(index < 0 ? null : certificates.get(index));
	}

	@Override
	protected void basicUpdateView() {
		// indexOf compares with equals; a null value, or one no longer listed, gives -1 and clears
		// the selection.
		int index = certificates.indexOf(basicGetValue());
		if (index < 0) {
			cTable.deselectAll();
		} else {
			cTable.setSelection(index);
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		GridLayoutTools.applyLayout(composite, 1, false);
		cEmptyList = new Label(composite, SWT.WRAP);
		cEmptyList.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cTable = new Table(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
		cTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cTable.setHeaderVisible(true);
		// Each header text comes from a message key such as "CertificateSelector.column.subject".
		for (String column : new String[] { "subject", "issuer", "usage", "validUntil" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			new TableColumn(cTable, SWT.NONE)
					.setText(PACKAGE.Messages.getString("CertificateSelector.column." + column)); //$NON-NLS-1$
		}
		// Each selection the user makes copies the matching certificate into the value.
		cTable.addListener(SWT.Selection, event -> updateModel());
		// refresh needs cTable and cEmptyList, so it runs only after both are created.
		refresh();
		return composite;
	}

	@Override
	protected void initMemberVariables(Object... data) {
		certificateProvider = (ICertificateProvider) data[0];
		certificateFilter = AllCertificateFilter.UNIQUE;
	}

	/**
	 * List the certificates of the provider again; the value stays selected if it is still there.
	 */
	public void refresh() {
		certificates = ListTools.toList(certificateProvider.lookupCertificates(certificateFilter));
		cTable.removeAll();
		for (IX509Certificate certificate : certificates) {
			TableItem item = new TableItem(cTable, SWT.NONE);
			// A certificate that is not a public-key certificate still gets a row, but with no
			// text, so rows stay aligned with the list.
			if (certificate instanceof IX509PublicKeyCertificate pkc) {
				item.setText(new String[] { CertificateTools.getSubjectLabel(pkc), pkc.getIssuer().getName(),
						CertificateTools.getUsageLabel(pkc), String.valueOf(pkc.getX509Certificate().getNotAfter()) });
			}
		}
		for (TableColumn column : cTable.getColumns()) {
			column.pack();
		}
		cEmptyList.setVisible(certificates.isEmpty());
		((GridData) cEmptyList.getLayoutData()).exclude = !certificates.isEmpty();
		cEmptyList.getParent().layout(true);
		// A value missing from the new list is cleared, so the value is never a certificate
		// without a row.
		if (!certificates.contains(basicGetValue())) {
			basicSetValue(null);
		}
		updateView();
	}

	/**
	 * Takes effect at the next refresh; the table is not refilled here.
	 */
	public void setCertificateFilter(IX509CertificateFilter certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	/**
	 * The text shown when the provider has no certificates.
	 */
	public void setEmptyListMessage(String message) {
		// A null message shows no text.
		cEmptyList.setText(message == null ? "" : message); //$NON-NLS-1$
	}

}
