/*
 * Creates document signer sessions from the args entry "signer"; each session signs a PDF inside
 * the file through an incremental update. For each document the session loads the PDF and adds a
 * detached PKCS#7 signature field. It reserves room for the container, sized by the signer's
 * estimate, and saves incrementally into memory. It then signs the content that pdfbox's external
 * signing support returns, inserts the CMS bytes and writes the result to the target. Failures
 * while loading, signing or writing become a DocumentSignerException.
 */
package com.cabaret.security.method.pdf.signing;

import com.cabaret.security.document.signing.CMSDocumentSignerSession;
import com.cabaret.security.document.signing.DocumentSignerException;
import com.cabaret.security.document.signing.IDocumentSignerSession;

import de.obvara.document.model.IDocument;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.signature.AdESFamily;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.CMSSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Calendar;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Creates the sessions that sign PDF documents in the PDF itself, with the signer "signer": an
 * incremental update holding a CMS signature (adbe.pkcs7.detached) of the signed byte ranges,
 * made as {@link CMSDocumentSignerSession} makes it (PAdES for a signer that creates the CMS
 * itself). The signed PDF goes to the document's parent under the document's name.
 */
public class PDFDocumentSignerFactory implements IFactory<IDocumentSignerSession> {

	@Override
	public IDocumentSignerSession createInstance(IArgs args) {
		return new PDFDocumentSignerSession((ISigner) args.get("signer")); //$NON-NLS-1$
	}

	@Override
	public Class<? extends IDocumentSignerSession> getResultType() {
		return PDFDocumentSignerSession.class;
	}

	/**
	 * Signs each PDF document in an incremental update.
	 */
	private static class PDFDocumentSignerSession extends CMSDocumentSignerSession {

		PDFDocumentSignerSession(ISigner signer) {
			super(signer);
		}

		@Override
		protected AdESFamily getAdESFamily() {
			return AdESFamily.PAdES;
		}

		@Override
		public ISignatureContainer sign(IDocument document) throws DocumentSignerException {
			ILocator source = document.getLocator();
			ILocator target = getTarget(source, source.getLocalName());
			// The try-with-resources closes the options, the PDF and the stream in reverse order,
			// also when signing fails.
			try (InputStream is = source.getInputStream(); PDDocument pdf = Loader.loadPDF(is.readAllBytes());
					SignatureOptions options = new SignatureOptions()) {
				PDSignature signature = new PDSignature();
				signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
				signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
				signature.setSignDate(Calendar.getInstance());
				// The space reserved in the PDF comes from the signer's estimate; the encoded
				// container has to fit into it when setSignature inserts it.
				options.setPreferredSignatureSize(getSigner().getApproximatedContainerSize());
				pdf.addSignature(signature, options);
				ByteArrayOutputStream signed = new ByteArrayOutputStream();
				// Saving incrementally into the buffer leaves a gap for the signature; getContent
				// yields the bytes of the signed byte ranges, that is everything but that gap.
				ExternalSigningSupport external = pdf.saveIncrementalForExternalSigning(signed);
				ILocator content = new ByteArrayLocator(external.getContent().readAllBytes(), source.getLocalName());
				DigestAlgorithm digestAlgorithm = getDigestAlgorithm();
				// A basic signer gets createBasicSignature and any other gets
				// createCompleteSignature, both inherited and both fed the same content and digest
				// algorithm.
				byte[] encoded = getSigner().isBasic() ? createBasicSignature(content, digestAlgorithm)
						: createCompleteSignature(content, digestAlgorithm);
				// Fills the reserved gap in the buffered output; the buffer is written to the
				// target only after this.
				external.setSignature(encoded);
				try (OutputStream os = target.getOutputStream()) {
					signed.writeTo(os);
				}
				// The returned container wraps the same encoded CMS and points at the written PDF.
				return new CMSSignatureContainer(new CMSSignedData(encoded), target);
			} catch (GeneralSecurityException | IOException | OperatorCreationException | CMSException e) {
				throw new DocumentSignerException(e.getMessage(), e);
			}
		}

	}

}
