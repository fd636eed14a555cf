/*
 * Signs the files of one packet through a document signer session obtained from a wizard.
 * sign(monitor) checks the licensed batch size, copies the packet to a work directory, opens the
 * session and signs files one by one inside a lock shared by every instance, so only one signing
 * run proceeds at a time. Each file goes to PROCESSING and then PROCESSED or FAILED; detached
 * signatures are added as attachments, embedded ones become the new work file. The workFile field
 * holds the packet file currently being signed.
 */
package de.obvara.stage.sampling.packet.model;

import com.cabaret.claptz.common.wizard.WizardTools;
import com.cabaret.security.document.signing.DocumentSignerException;
import com.cabaret.security.document.signing.IDocumentSignerSession;
import com.cabaret.security.document.signing.ui.DocumentSignerSessionWizardFactory;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.stage.product.signlive.SignLive;
import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseProperty;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.transaction.file.FileSystemResource;
import de.obvara.tools.transaction.file.FileSystemResourceType;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;

public class PacketSigner {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Static, so all PacketSigner instances wait on the same monitor.
	 */
	private static Object lock = new Object();

	public static final String LICPROP_BATCHSIZE = "batchsize"; //$NON-NLS-1$

	/**
	 * The packet file that is currently being worked on
	 * 
	 * Do not access it directly but only via getWorkFile()
	 */
	private IPacketFile workFile;

	/**
	 * Assigned by doOpenSession and stopped by sign once the file loop ends.
	 */
	private IDocumentSignerSession session;

	private final IPacket packet;

	protected PacketSigner(Packet packet) {
		super();
		this.packet = packet;
	}

	/**
	 * Without the license property the limit is 1; -1 means no limit; e.g. a limit of 10 allows 10
	 * files and throws a LicenseException for 12.
	 */
	protected void checkMaxBatchSize(int size) {
		LicenseProperty licensePropertyMax = LicenseEnvironment.get()
				.getLicensePropertyMaxGlobal(LICPROP_BATCHSIZE);
		int maxBatchSize = 1;
		if (licensePropertyMax != null) {
			maxBatchSize = licensePropertyMax.getValueInt();
		}
		if ((maxBatchSize != -1) && (maxBatchSize < size)) {
			throw new LicenseException(Msg.getString(
					"PacketSigner.ErrorBatchSizeExceeded", //$NON-NLS-1$
					new Object[] { maxBatchSize }));
		}
	}

	/**
	 * @param monitor
	 * @return Return true if the session could be opened successfully.
	 * @throws Exception
	 */
	protected boolean doOpenSession(IProgressMonitor monitor) throws Exception {
		// Runs the signer wizard with the "signature" arguments; cancelling it is logged and
		// returns false, otherwise the environment's count and time restrictions are applied to
		// the session's signer.
		String message = Msg.getString("PacketSigner.Log.OpenSession"); //$NON-NLS-1$
		getPacket().getLog().log(Level.INFO, message);

		IArgs args = SamplingEnvironment.get().createArgs("signature"); //$NON-NLS-1$
		try {
			session = (IDocumentSignerSession) WizardTools
					.processWizardFactoryId(
							DocumentSignerSessionWizardFactory.ID, args);
		} catch (FunctorCancelledException ex) {
			String cMessage = Msg
					.getString("PacketSigner.Log.OpenSessionCancelled"); //$NON-NLS-1$
			getPacket().getLog().log(Level.INFO, cMessage);
			// cancelled
			return false;
		}
		// try to restrict a signer that is not dedicated to sampling station
		ISigner signer = session.getSigner();
		signer.setRestrictionCount(SamplingEnvironment.get().getRestrictCount());
		signer.setRestrictionTime(SamplingEnvironment.get().getRestrictTime());
		return true;
	}

	/**
	 * Uses the output directory when no work directory is configured, and copies the packet there
	 * before the wizard opens.
	 */
	protected void doPrepare() throws IOException {
		// need a workfile before opening the wizard
		File dir = SamplingEnvironment.get().getWorkDirectory();
		if (dir == null) {
			dir = SamplingEnvironment.get().getOutputDirectory();
		}
		((Packet) getPacket())
				.basicCopyPacket(dir, true);
	}

	/**
	 * @return Returns the packet
	 */
	public IPacket getPacket() {
		return packet;
	}

	protected IPacketFile getWorkFile() {
		return workFile;
	}

	/**
	 * The monitor total is the file count plus 3; the batch size is checked first, so an oversized
	 * packet throws before the monitor begins.
	 */
	protected boolean sign(IProgressMonitor monitor) throws Exception {
		IPacket packet = getPacket();
		checkMaxBatchSize(packet.getPacketFiles().size());

		monitor.begin(Msg.getString("PacketSigner.Task.Sign"), packet //$NON-NLS-1$
				.getPacketFiles().size() + 3);
		try {
			monitor.subTask(Msg.getString("PacketSigner.Task.Sign.WaitDevice")); //$NON-NLS-1$
			monitor.worked(1);
			// The wait subtask is reported before entering this block, where another run may
			// already hold the lock.
			synchronized (lock) {
				monitor
						.subTask(Msg.getString("PacketSigner.Task.Sign.OpenWizard")); //$NON-NLS-1$
				monitor.worked(1);
				// Cancellation is checked between steps and returns false; monitor.end still runs
				// in the outer finally.
				if (monitor.isCancelled()) {
					return false;
				}
				doPrepare();
				if (monitor.isCancelled()) {
					return false;
				}
				if (!doOpenSession(monitor)) {
					return false;
				}
				if (monitor.isCancelled()) {
					return false;
				}
				// The session is stopped on every exit from the loop, including early returns and
				// exceptions.
				try {
					for (IPacketFile packetFile : packet.getPacketFiles()) {
						monitor.subTask(Msg.getString(
								"PacketSigner.Task.Sign.Signing", packetFile //$NON-NLS-1$
										.getBaseFile().getName()));
						monitor.worked(1);
						// Already signed files are skipped, so running again continues with the
						// rest.
						if (EnumFileState.PROCESSED == packetFile.getState()) {
							continue;
						}
						// Set before signing because the per-file sign reaches the current file
						// through getWorkFile.
						workFile = packetFile;
						sign((PacketFile) packetFile, session);
						// If sampling is not authorized, a message is reported and the run ends
						// with true after this file, leaving the rest unsigned and workFile set.
						if (!SignLive.isAuthorizedSampling()) {
							Reporter
									.get()
									.reportMessage(
											Msg
													.getString("PacketSigner.LicenseRestriction.Title"), //$NON-NLS-1$
											Msg
													.getString("PacketSigner.LicenseRestriction.Msg"), //$NON-NLS-1$
											0);
							return true;
						}
						if (monitor.isCancelled()) {
							return false;
						}
					}
					// Cleared only when every file has been handled.
					workFile = null;
					return true;
				} finally {
					session.stop();
				}
			}
		} finally {
			monitor.end();
		}
	}

	/**
	 * Signs the document read from the base locator and takes the container's full name as a file;
	 * an IOException or DocumentSignerException sets FAILED and is rethrown, and the document is
	 * released on every exit.
	 */
	protected void sign(PacketFile packetFile, IDocumentSignerSession session)
			throws IOException, DocumentSignerException {
		IDocument document = null;
		try {
			packetFile.setState(EnumFileState.PROCESSING);
			document = packetFile.createDocument(false);
			ISignatureContainer container = session.sign(document);
			ILocator sLocator = container.getLocator();
			File file = new File(sLocator.getFullName());
			// A detached signature is added without moving and registered for deletion on
			// rollback; otherwise the signed file replaces the work file.
			if (container.isDetached()) {
				// if a file is signed detached, it won't get saved at all
				getWorkFile().addAttachment(file, false);
				// ensure that the signature file (which has been newly created)
				// will be deleted in rollback scenarios
				((FileSystemResource) FileSystemResourceType.get().getResource()).onRollbackDelete(
						file);
			} else {
				((PacketFile) getWorkFile()).setWorkFile(file);
			}
			packetFile.setState(EnumFileState.PROCESSED);
		} catch (IOException ex) {
			packetFile.setState(EnumFileState.FAILED);
			throw ex;
		} catch (DocumentSignerException ex) {
			packetFile.setState(EnumFileState.FAILED);
			throw ex;
		} finally {
			if (document != null) {
				document.release(document);
			}
		}
	}

}
