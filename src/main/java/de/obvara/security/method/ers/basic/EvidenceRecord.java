package de.obvara.security.method.ers.basic;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.ers.ERSEvidenceRecord;
import org.bouncycastle.tsp.ers.ERSException;

/**
 * An evidence record (RFC 4998) as parsed by BouncyCastle.
 */
public class EvidenceRecord {

	/**
	 * Parse the DER encoded evidence record at <code>locator</code>.
	 *
	 * @throws IOException
	 *             if it can't be read or is no evidence record
	 */
	public static EvidenceRecord load(ILocator locator) throws IOException {
		try (InputStream in = locator.getInputStream()) {
			return new EvidenceRecord(new ERSEvidenceRecord(in, new JcaDigestCalculatorProviderBuilder().build()));
		} catch (TSPException | ERSException | OperatorCreationException | IllegalArgumentException e) {
			throw new IOException("invalid evidence record " + locator.getFullName() + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private final ERSEvidenceRecord impl;

	public EvidenceRecord(ERSEvidenceRecord impl) {
		super();
		this.impl = impl;
	}

	public ERSEvidenceRecord getImpl() {
		return impl;
	}

}
