/*
 * Stand-in for the remote signing service: a SOAP (OASIS DSS) endpoint with the operations sign
 * and pending, served by CXF in Jetty on 127.0.0.1. It signs the document hash of a request as
 * detached CMS, with its static key or with a key whose certificate it issues on demand for the
 * requested distinguished name, adding a time-stamp and revocation information when asked.
 * A step-up request stays pending until the owner of the phone number confirms it (confirm), the
 * client polls it with pending requests.
 *
 * Run: java -cp <classes and dependencies> de.obvara.stubs.ais.AisService customer staticKeyEntity [port]
 * prints the service address; each line read then is a phone number whose step-ups are confirmed.
 */
package de.obvara.stubs.ais;

import ch.dorvovex.ais._1_0.schema.CertificateRequestType;

import com.dorvovex.ais.service.IDigitalSignatureService;

import de.obvara.ais.SignRequestBuilder;
import de.obvara.ais.SignResponseFacadeSignature;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import oasis.names.tc.dss._1_0.core.schema.Base64Signature;
import oasis.names.tc.dss._1_0.core.schema.DocumentHash;
import oasis.names.tc.dss._1_0.core.schema.OptionalInputs;
import oasis.names.tc.dss._1_0.core.schema.OptionalOutputs;
import oasis.names.tc.dss._1_0.core.schema.PendingRequest;
import oasis.names.tc.dss._1_0.core.schema.Result;
import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;
import oasis.names.tc.dss._1_0.core.schema.SignatureObject;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * The stand-in service.
 */
public class AisService implements IDigitalSignatureService {

	/**
	 * A request the service refuses, with the DSS result minor URI.
	 */
	private static class Refused extends Exception {

		private static final long serialVersionUID = 1L;

		private final String minor;

		Refused(String minor, String message) {
			super(message);
			this.minor = minor;
		}

	}

	private static final String MINOR = "urn:oasis:names:tc:dss:1.0:resultminor:"; //$NON-NLS-1$

	private static final String MAJOR_REQUESTER_ERROR = "urn:oasis:names:tc:dss:1.0:resultmajor:RequesterError"; //$NON-NLS-1$

	private static final String MAJOR_RESPONDER_ERROR = "urn:oasis:names:tc:dss:1.0:resultmajor:ResponderError"; //$NON-NLS-1$

	/**
	 * The digest methods the service accepts, with their JCA names and hash lengths.
	 */
	private static final Map<String, String> DIGESTS = Map.of( //
			"http://www.w3.org/2001/04/xmlenc#sha256", "SHA-256", //$NON-NLS-1$ //$NON-NLS-2$
			"http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA-384", //$NON-NLS-1$ //$NON-NLS-2$
			"http://www.w3.org/2001/04/xmlenc#sha512", "SHA-512"); //$NON-NLS-1$ //$NON-NLS-2$

	public static void main(String[] args) throws Exception {
		AisService service = new AisService(args[0], args[1]);
		System.out.println(service.start(args.length > 2 ? Integer.parseInt(args[2]) : 0));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			System.out.println(service.confirm(line.trim()) ? "confirmed" : "nothing pending"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		service.stop();
	}

	private final AisAuthority authority;

	private final Set<String> confirmed = ConcurrentHashMap.newKeySet();

	private final String customer;

	private final Map<String, SignRequest> pending = new ConcurrentHashMap<>();

	private Server server;

	private final String staticKeyEntity;

	/**
	 * A service for the customer <code>customer</code>, whose static key is the key entity
	 * <code>staticKeyEntity</code>.
	 */
	public AisService(String customer, String staticKeyEntity) throws Exception {
		this.customer = customer;
		this.staticKeyEntity = staticKeyEntity;
		this.authority = new AisAuthority();
	}

	/**
	 * The owner of the phone number <code>msisdn</code> confirms the step-ups sent to it; true if
	 * there was one.
	 */
	public boolean confirm(String msisdn) {
		boolean any = false;
		for (Map.Entry<String, SignRequest> entry : pending.entrySet()) {
			if (msisdn.equals(entry.getValue().getOptionalInputs().getCertificateRequest().getStepUpAuthorisation()
					.getPhone().getMSISDN())) {
				any |= confirmed.add(entry.getKey());
			}
		}
		return any;
	}

	public X509Certificate getCaCertificate() throws Exception {
		return new JcaX509CertificateConverter().getCertificate(authority.getCaCertificate());
	}

	@Override
	public SignResponse pending(PendingRequest request) {
		String id = request.getOptionalInputs() == null ? null : request.getOptionalInputs().getResponseID();
		SignRequest original = id == null ? null : pending.get(id);
		if (original == null) {
			return response(null, MAJOR_REQUESTER_ERROR, MINOR + "GeneralError", "unknown ResponseID " + id); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (request.getOptionalInputs().getClaimedIdentity() == null || !original.getOptionalInputs()
				.getClaimedIdentity().getName().equals(request.getOptionalInputs().getClaimedIdentity().getName())) {
			return response(original, MAJOR_REQUESTER_ERROR, MINOR + "NotAuthorized", "not the requester of " + id); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!confirmed.remove(id)) {
			return pendingResponse(original, id);
		}
		pending.remove(id);
		return signNow(original);
	}

	private SignResponse pendingResponse(SignRequest request, String id) {
		SignResponse response = response(request, SignResponseFacadeSignature.RESULT_MAJOR_PENDING, null, null);
		response.setOptionalOutputs(new OptionalOutputs());
		response.getOptionalOutputs().setResponseID(id);
		return response;
	}

	private SignResponse response(SignRequest request, String major, String minor, String message) {
		SignResponse response = new SignResponse();
		if (request != null) {
			response.setRequestID(request.getRequestID());
			response.setProfile(request.getProfile());
		}
		Result result = new Result();
		result.setResultMajor(major);
		result.setResultMinor(minor);
		result.setResultMessage(message);
		response.setResult(result);
		return response;
	}

	@Override
	public SignResponse sign(SignRequest request) {
		try {
			check(request);
		} catch (Refused e) {
			return response(request, MAJOR_REQUESTER_ERROR, e.minor, e.getMessage());
		}
		CertificateRequestType certificateRequest = request.getOptionalInputs().getCertificateRequest();
		if (certificateRequest != null && certificateRequest.getStepUpAuthorisation() != null) {
			String id = UUID.randomUUID().toString();
			pending.put(id, request);
			return pendingResponse(request, id);
		}
		return signNow(request);
	}

	/**
	 * Refuse what the service can't do: another profile, another customer, an unknown static key,
	 * a certificate request without the on-demand profile (or the other way round), a step-up
	 * other than by phone, not exactly one document hash of a known digest method.
	 */
	private void check(SignRequest request) throws Refused {
		if (!SignRequestBuilder.PROFILE.equals(request.getProfile())) {
			throw new Refused(MINOR + "NotSupported", "unknown profile " + request.getProfile()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		OptionalInputs inputs = request.getOptionalInputs();
		if (inputs == null || inputs.getClaimedIdentity() == null) {
			throw new Refused(MINOR + "NotAuthorized", "no claimed identity"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String[] identity = inputs.getClaimedIdentity().getName().split(":", 2); //$NON-NLS-1$
		if (!customer.equals(identity[0]) || identity.length < 2) {
			throw new Refused(MINOR + "NotAuthorized", "unknown claimed identity " //$NON-NLS-1$ //$NON-NLS-2$
					+ inputs.getClaimedIdentity().getName());
		}
		boolean onDemand = inputs.getAdditionalProfile().contains(SignRequestBuilder.ADDITIONAL_PROFILE_ON_DEMAND);
		if (onDemand != (inputs.getCertificateRequest() != null)) {
			throw new Refused(MINOR + "GeneralError", "on-demand signing needs a certificate request and the other way round"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!onDemand && !staticKeyEntity.equals(identity[1])) {
			throw new Refused(MINOR + "NotAuthorized", "no static key " + identity[1]); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (onDemand && inputs.getCertificateRequest().getStepUpAuthorisation() != null
				&& inputs.getCertificateRequest().getStepUpAuthorisation().getPhone() == null) {
			throw new Refused(MINOR + "NotSupported", "step-up by phone only"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (request.getInputDocuments() == null || request.getInputDocuments().getDocumentHash().size() != 1) {
			throw new Refused(MINOR + "GeneralError", "one document hash expected"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		DocumentHash hash = request.getInputDocuments().getDocumentHash().get(0);
		String algorithm = hash.getDigestMethod() == null ? null : DIGESTS.get(hash.getDigestMethod().getAlgorithm());
		if (algorithm == null) {
			throw new Refused(MINOR + "NotSupported", "unknown digest method"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (hash.getDigestValue() == null
				|| hash.getDigestValue().length != Integer.parseInt(algorithm.substring(4)) / 8) {
			throw new Refused(MINOR + "GeneralError", "the digest value is no " + algorithm + " hash"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private SignResponse signNow(SignRequest request) {
		OptionalInputs inputs = request.getOptionalInputs();
		DocumentHash hash = request.getInputDocuments().getDocumentHash().get(0);
		try {
			AisAuthority.Identity signer;
			if (inputs.getCertificateRequest() == null) {
				signer = authority.getStaticSigner();
			} else {
				try {
					signer = authority.issue(inputs.getCertificateRequest().getDistinguishedName(), null);
				} catch (IllegalArgumentException | NullPointerException e) {
					return response(request, MAJOR_REQUESTER_ERROR, MINOR + "GeneralError", //$NON-NLS-1$
							"no distinguished name: " + inputs.getCertificateRequest().getDistinguishedName()); //$NON-NLS-1$
				}
			}
			boolean revocation = inputs.getAddRevocationInformation() != null;
			byte[] cms = authority.sign(DIGESTS.get(hash.getDigestMethod().getAlgorithm()), hash.getDigestValue(),
					signer, inputs.getAddTimestamp() != null, revocation,
					revocation || inputs.getAddOcspResponse() != null);
			SignResponse response = response(request, SignResponseFacadeSignature.RESULT_MAJOR_SUCCESS, null, null);
			Base64Signature signature = new Base64Signature();
			signature.setType("urn:ietf:rfc:3369"); //$NON-NLS-1$
			signature.setValue(cms);
			response.setSignatureObject(new SignatureObject());
			response.getSignatureObject().setBase64Signature(signature);
			return response;
		} catch (Exception e) {
			return response(request, MAJOR_RESPONDER_ERROR, MINOR + "GeneralError", e.toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Serve on 127.0.0.1 at <code>port</code> (0 for any free one).
	 *
	 * @return the service address
	 */
	public String start(int port) throws Exception {
		Bus bus = BusFactory.newInstance().createBus();
		CXFNonSpringServlet servlet = new CXFNonSpringServlet();
		servlet.setBus(bus);
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1"); //$NON-NLS-1$
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(servlet), "/*"); //$NON-NLS-1$
		server.setHandler(context);
		server.start();
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setBus(bus);
		factory.setServiceClass(IDigitalSignatureService.class);
		factory.setServiceBean(this);
		factory.setAddress("/ais"); //$NON-NLS-1$
		factory.create();
		return "http://127.0.0.1:" + connector.getLocalPort() + "/ais"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void stop() throws Exception {
		server.stop();
	}

}
