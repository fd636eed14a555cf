/*
 * Exposes validation material held in an IArgs as the objects the validation API expects. Each
 * getter reads a list of Base64 strings under its own key ("certificates", "crls" or
 * "ocspResponses"), decodes and parses every entry, and builds a new array on each call instead of
 * caching.
 */
package de.obvara.security.device.gears.app.signature;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.Base64;
import java.util.List;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

public class ArgsValidationData implements IExtendedValidationData {
	private IArgs args;

	public ArgsValidationData(IArgs args) {
		super();
		this.args = args;
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificates() {
		// A missing list yields an empty array, never null; one entry that fails to parse aborts
		// the whole call with a RuntimeException wrapping the cause.
		List<String> p = ArgTools.<String>getList(args, "certificates", null);
		if (p == null) {
			return new IX509PublicKeyCertificate[] {};
		}
		return p.stream().map(encoded -> Base64.getDecoder().decode(encoded)) //
				.map(bytes -> {
					try (InputStream bis = new ByteArrayInputStream(bytes)) {
						return X509CertificateFactory.get().createPublicKeyCertificate(bis);
					} catch (IOException | CertificateException e) {
						throw new RuntimeException(e);
					}
				}) //
				.toArray(IX509PublicKeyCertificate[]::new);
	}

	@Override
	public IX509CRL[] getCRLs() {
		List<String> p = ArgTools.<String>getList(args, "crls", null);
		if (p == null) {
			return new IX509CRL[] {};
		}
		// Same path as for certificates, except the bytes go to createCRL and a CRLException is
		// wrapped.
		return p.stream().map(encoded -> Base64.getDecoder().decode(encoded)) //
				.map(bytes -> {
					try (InputStream bis = new ByteArrayInputStream(bytes)) {
						return X509CertificateFactory.get().createCRL(bis);
					} catch (IOException | CRLException e) {
						throw new RuntimeException(e);
					}
				}) //
				.toArray(IX509CRL[]::new);
	}

	@Override
	public IOCSPResponse[] getOCSPResponses() {
		List<String> p = ArgTools.<String>getList(args, "ocspResponses", null);
		if (p == null) {
			return new IOCSPResponse[] {};
		}
		// The bytes must hold a bare ASN.1 BasicOCSPResponse, which is wrapped in BasicOCSPResp
		// and then in the local OCSPResponse type; parse errors here are not caught.
		return p.stream().map(encoded -> Base64.getDecoder().decode(encoded)) //
				.map(bytes -> new OCSPResponse(new BasicOCSPResp(BasicOCSPResponse.getInstance(bytes)))) //
				.toArray(IOCSPResponse[]::new);
	}

}
