/*
 * Keeps the settings of the remote signing service in a preferences node created lazily, and
 * builds web-service clients from them. The one shared instance creates the node and writes its
 * defaults on the first getPreferences call; every getter goes through that method, so the
 * defaults exist before any read. getClient makes a new proxy for the current service address on
 * each call. getSyncAsyncClient wraps such a proxy so that a pending sign becomes a blocking loop
 * of follow-up requests.
 */
package de.obvara.security.device.ais;

import com.dorvovex.ais.service.IDigitalSignatureService;

import de.obvara.ais.AisClientException;
import de.obvara.ais.SignResponseFacadeSignature;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import oasis.names.tc.dss._1_0.core.schema.OptionalInputs;
import oasis.names.tc.dss._1_0.core.schema.PendingRequest;
import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;

/**
 * The settings of the remote signing service, kept as preferences ("de.obvara.prefs.security.ais":
 * serviceAddress, customerName, pollInterval in milliseconds, pollTimeout in seconds), and its
 * clients.
 */
public class AisEnvironment implements IPreferencesSupport {

	private static final AisEnvironment ACTIVE = new AisEnvironment();

	private static final ILogger Log = LogTools.getLogger(AisEnvironment.class);

	public static final String PREF_CUSTOMERNAME = "customerName"; //$NON-NLS-1$

	public static final String PREF_POLLINTERVAL = "pollInterval"; //$NON-NLS-1$

	public static final String PREF_POLLTIMEOUT = "pollTimeout"; //$NON-NLS-1$

	public static final String PREF_SERVICEADDRESS = "serviceAddress"; //$NON-NLS-1$

	public static AisEnvironment get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	protected AisEnvironment() {
		super();
	}

	/**
	 * A new client of the service at the service address.
	 */
	public IDigitalSignatureService getClient() {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(IDigitalSignatureService.class);
		factory.setAddress(getServiceAddress());
		return (IDigitalSignatureService) factory.create();
	}

	public String getCustomerName() {
		return getPreferences().get(PREF_CUSTOMERNAME);
	}

	@Override
	public synchronized IPreferences getPreferences() {
		if (preferences == null) {
			// The node and its defaults are set up once, under the lock, while preferences is
			// still null.
			preferences = PreferencesFactory.get().getRoot().node("de.obvara.prefs.security.ais"); //$NON-NLS-1$
			IPreferences defaults = preferences.restrict("DEFAULT"); //$NON-NLS-1$
			defaults.put(PREF_SERVICEADDRESS, "https://ais.dorvovex.ch/DSS-Server/ws"); //$NON-NLS-1$
			defaults.put(PREF_POLLINTERVAL, 1000);
			defaults.put(PREF_POLLTIMEOUT, 300);
		}
		return preferences;
	}

	public String getServiceAddress() {
		return getPreferences().get(PREF_SERVICEADDRESS);
	}

	/**
	 * A client whose sign waits for a pending result (e.g. a step-up the user has to confirm):
	 * it polls every pollInterval until the result is final, for at most pollTimeout.
	 */
	public IDigitalSignatureService getSyncAsyncClient() {
		// The interval stays in milliseconds, while the timeout is read in seconds and converted:
		// 300 gives 300000 ms. The literals apply only when a value is missing.
		return new PollingClient(getClient(), getPreferences().getInt(PREF_POLLINTERVAL, 1000),
				getPreferences().getInt(PREF_POLLTIMEOUT, 300) * 1000L);
	}

	/**
	 * Signs through a client and polls while the response is pending.
	 */
	private static class PollingClient implements IDigitalSignatureService {

		private final IDigitalSignatureService client;

		private final int interval;

		private final long timeout;

		PollingClient(IDigitalSignatureService client, int interval, long timeout) {
			this.client = client;
			this.interval = interval;
			this.timeout = timeout;
		}

		/**
		 * A response without a result counts as final.
		 */
		private boolean isPending(SignResponse response) {
			return response.getResult() != null
					&& SignResponseFacadeSignature.RESULT_MAJOR_PENDING.equals(response.getResult().getResultMajor());
		}

		@Override
		public SignResponse pending(PendingRequest request) {
			return client.pending(request);
		}

		@Override
		public SignResponse sign(SignRequest request) {
			SignResponse response = client.sign(request);
			// The deadline starts after the first sign call returns, so the time that call takes
			// does not count against the timeout.
			long end = System.currentTimeMillis() + timeout;
			while (isPending(response)) {
				String responseId = response.getOptionalOutputs().getResponseID();
				Log.log(Level.DEBUG, "request {} pending as {}", request.getRequestID(), responseId); //$NON-NLS-1$
				// The check comes before sleeping, so with the defaults the loop fails once more
				// than 300 s have passed; the last wait can overrun by up to one interval plus one
				// pending call.
				if (System.currentTimeMillis() > end) {
					throw new AisClientException("no result for request " + request.getRequestID() + " in time"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					// Restores the interrupt flag before failing, so callers higher up still see
					// the interrupt.
					Thread.currentThread().interrupt();
					throw new AisClientException("waiting for request " + request.getRequestID() + " interrupted"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// Each poll builds a new pending request from the original profile and claimed
				// identity and the response ID of the latest response.
				PendingRequest pending = new PendingRequest();
				pending.setProfile(request.getProfile());
				OptionalInputs inputs = new OptionalInputs();
				inputs.setClaimedIdentity(request.getOptionalInputs().getClaimedIdentity());
				inputs.setResponseID(responseId);
				pending.setOptionalInputs(inputs);
				response = client.pending(pending);
			}
			// The loop ends with the first response that is not pending, and that response is
			// returned whatever its result.
			return response;
		}

	}

}
