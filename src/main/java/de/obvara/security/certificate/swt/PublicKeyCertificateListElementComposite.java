/*
 * Builds a one-column block of two labels for one public-key certificate; the labels are filled
 * once at construction and never updated.
 */
package de.obvara.security.certificate.swt;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * An element of a certificate list: the certificate's subject in bold, below it its issuer, usage
 * and validity.
 */
public class PublicKeyCertificateListElementComposite extends Composite {

	public PublicKeyCertificateListElementComposite(Composite parent, int style, IX509PublicKeyCertificate certificate) {
		super(parent, style);
		GridLayoutTools.applyLayout(this, 1, true);
		Label subject = new Label(this, SWT.NONE);
		// The bold font comes from the JFace font registry, which manages it, so this label does
		// not dispose it.
		subject.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		subject.setText(CertificateTools.getSubjectLabel(certificate));
		subject.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Label details = new Label(this, SWT.WRAP);
		// The bundle formats the issuer name, the usage label and the notAfter date into one text;
		// the wrapping, horizontally filling label lets long details break across lines.
		details.setText(PACKAGE.Messages.getString("PublicKeyCertificateListElementComposite.details", //$NON-NLS-1$
				certificate.getIssuer().getName(), CertificateTools.getUsageLabel(certificate),
				certificate.getX509Certificate().getNotAfter()));
		details.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

}
