package de.obvara.security.smartcard.model.app;

import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A detector based on {@link ICardHolderCertificate}s available for a
 * {@link ICardHolderApplication}.
 * <p>
 * Each result is based on a specific card holder certificate associated with
 * the card.
 */
public class CardHolderCertificateDetector<R extends CardHolderCertificateDetector.Result<A>, A extends ICardApplication>
		extends CardApplicationDetector<R, A> {

	public static class Result<A extends ICardApplication> extends
			CardApplicationDetector.Result<A> {

		private final ICardHolderCertificate cardHolderCertificate;

		public Result(A application, ICardHolderCertificate cardHolderCertificate) {
			super(application);
			this.cardHolderCertificate = cardHolderCertificate;
		}

		public ICardHolderCertificate getCardHolderCertificate() {
			return cardHolderCertificate;
		}
	}

	/**
	 * Default filter; setting null instead accepts every certificate.
	 */
	private IX509CertificateFilter certificateFilter = AllCertificateFilter.UNIQUE;

	public CardHolderCertificateDetector(final Class<A> cardApplicationClass) {
		super(cardApplicationClass);
	}

	/**
	 * All supported card holder certificates of the application are checked.
	 * One result is created for each certificate accepted by the certificate
	 * filter, or for every certificate if no filter is set.
	 * 
	 */
	@Override
	protected List<R> findForApplication(A cardApplication) {
		// A must implement ICardHolderApplication. A ClassCastException here is caught by
		// findForConnection and gives null.
		Collection<ICardHolderCertificate> certificates = ((ICardHolderApplication) cardApplication)
				.getSupportedCardHolderCertificates();
		// An empty certificate collection yields an empty list, not null.
		List<R> result = new ArrayList<>();
		for (ICardHolderCertificate certificate : certificates) {
			if (getCertificateFilter() == null) {
				result.add(findForCertificate(cardApplication, certificate));
			} else if (getCertificateFilter().accept(certificate)) {
				result.add(findForCertificate(cardApplication, certificate));
			}
		}
		return result;
	}

	/**
	 * Collect additional certificate information for the found card holder
	 * certificate.
	 * <p>
	 * Subscribers may override this to add additional detail inspection
	 * capabilities or to suppress matches for certificate subtypes.
	 * 
	 * @param cardApplication
	 * @param certificate
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected R findForCertificate(A cardApplication,
			ICardHolderCertificate certificate) {
		// Unchecked cast; subclasses with a narrower R must override to build their own result
		// type.
		return (R) new Result<A>(cardApplication, certificate);
	}

	public IX509CertificateFilter getCertificateFilter() {
		return certificateFilter;
	}

	public void setCertificateFilter(IX509CertificateFilter certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

}
