/*
 * Runs a folder signing flow on a background thread: the user picks a folder, every regular file
 * in it is sent to the gears signer-create flow with the chosen presets, and returned signatures
 * are written into a result folder, optionally moving the sources there. The steps share one
 * FolderSignerContext: stepSelectSource fills in the folder path and file list, stepProcessSource
 * reads the list, and stepProcessResultDocument reads the path. Presets come from the literal
 * first, then a lookup by name, then a selection by the user. Cancellation ends the thread without
 * logging; any other failure is logged as severe.
 */
package de.obvara.security.device.gears.tools;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.signer.api.RequestSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResponseSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.security.device.gears.conversation.GearsConversationHandler;
import de.obvara.security.device.gears.device.GearsDevice;
import de.obvara.security.device.gears.device.GearsDeviceProvider;
import de.obvara.tools.action.Action;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.activity.RequestFile;
import de.obvara.tools.activity.RequestSelection;
import de.obvara.tools.concurrent.Promise;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.locator.LocatorUsage;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.ConverterException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * An {@link Action} that performs a gears signing process
 * 
 */
public class FolderSignerAction extends Action {

	private static final ILogger Log = LogTools.getLogger(FolderSignerAction.class);

	private static final IMessageBundle Msg = MessageTools.getMessageBundle(FolderSignerAction.class);

	/**
	 * Added as the "redirectUri" option after the preset options are set on the request.
	 */
	private static final String REDIRECT_URI = "http://signer.example/callback/"; //$NON-NLS-1$

	private static final String CSURL_SIGNER_CREATE = "/flow/signer/create"; //$NON-NLS-1$

	private static final String OPTION_REDIRECT_URI = "redirectUri"; //$NON-NLS-1$

	private String presetsName;

	/**
	 * When set, this takes precedence over presetsName in stepProcessSource.
	 */
	private GearsSignerPresets presetsLiteral;

	/**
	 * Resolved against the chosen folder; an empty value saves signatures into the folder itself
	 * and leaves the sources in place.
	 */
	private String resultPath = "finished"; //$NON-NLS-1$

	/**
	 * Only has an effect when resultPath is not empty.
	 */
	private boolean moveSource = true;

	protected GearsDevice getDevice() {
		GearsDeviceProvider provider = (GearsDeviceProvider) DeviceTools
				.lookupDeviceProvider(GearsDeviceProvider.class);
		return (GearsDevice) DeviceTools.lookupDevice(provider, "default"); //$NON-NLS-1$
	}

	public GearsSignerPresets getPresetsLiteral() {
		return presetsLiteral;
	}

	public String getPresetsName() {
		return presetsName;
	}

	public String getResultPath() {
		return resultPath;
	}

	public boolean isChecked(IFunctorCall call) {
		return false;
	}

	public boolean isEnabled(IFunctorCall call) {
		return true;
	}

	public boolean isMoveSource() {
		return moveSource;
	}

	/**
	 * Compares canonical paths, so names such as "../x" or "sub/../../x" that leave base, and "."
	 * or "" that resolve to base itself, throw IOException; the returned file is the non-canonical
	 * one.
	 */
	private static File resolveChild(File base, String name) throws IOException {
		File file = new File(base, name);
		Path basePath = base.getCanonicalFile().toPath();
		Path filePath = file.getCanonicalFile().toPath();
		if (!filePath.startsWith(basePath) || filePath.equals(basePath)) {
			throw new IOException("invalid document name " + name); //$NON-NLS-1$
		}
		return file;
	}

	/**
	 * Returns null right away; the steps run in order on a new thread and an exception from any
	 * step skips the steps after it.
	 */
	public Object perform(IFunctorCall call) throws FunctorException {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FolderSignerContext context = new FolderSignerContext();
					stepSelectSource(context);
					stepProcessSource(context);
					stepFinish(context);
				} catch (Exception e) {
					// Exceptions the tools classify as cancellation, such as a dismissed dialog,
					// end the flow silently.
					if (!ExceptionTools.isCancellation(e)) {
						Log.severe("folder signing failed", e); //$NON-NLS-1$
					}
				}
			}
		}).start();
		return null;
	}

	protected void prompt(IMessage message) {
		RequestConfirmation.prompt(null, Msg.getMessage("FolderSignerAction.prompt.title"), message, 10);
	}

	public void setMoveSource(boolean moveSource) {
		this.moveSource = moveSource;
	}

	public void setMoveSource(String value) {
		try {
			moveSource = Converter.asBoolean(value);
		} catch (ConverterException e) {
			throw ExceptionTools.argumentInvalid("deleteSource", null, e); //$NON-NLS-1$
		}

	}

	/**
	 * A String is stored as the presets name and a GearsSignerPresets as the literal; null or any
	 * other type throws an invalid-argument exception.
	 */
	public void setPresets(Object value) {
		if (value instanceof String) {
			presetsName = (String) value;
			return;
		}
		if (value instanceof GearsSignerPresets) {
			presetsLiteral = (GearsSignerPresets) value;
			return;
		}
		throw ExceptionTools.argumentInvalid("presets", null, null); //$NON-NLS-1$
	}

	public void setPresetsLiteral(GearsSignerPresets presetsLiteral) {
		this.presetsLiteral = presetsLiteral;
	}

	public void setPresetsName(String presetsName) {
		this.presetsName = presetsName;
	}

	public void setResultPath(String resultPath) {
		this.resultPath = resultPath;
	}

	/**
	 * This and the three setters below create the literal presets on first use, so setting any of
	 * them makes the literal win over presetsName.
	 */
	public void setSignerArgs(String value) {
		if (presetsLiteral == null) {
			presetsLiteral = new GearsSignerPresets();
		}
		presetsLiteral.setSignerArgs(value);
	}

	public void setSignerConfiguration(String value) {
		if (presetsLiteral == null) {
			presetsLiteral = new GearsSignerPresets();
		}
		presetsLiteral.setSignerConfiguration(value);
	}

	public void setSignerOptions(String value) {
		if (presetsLiteral == null) {
			presetsLiteral = new GearsSignerPresets();
		}
		presetsLiteral.setSignerOptions(value);
	}

	public void setSignerVariables(String value) {
		if (presetsLiteral == null) {
			presetsLiteral = new GearsSignerPresets();
		}
		presetsLiteral.setSignerVariables(value);
	}

	protected void stepFinish(FolderSignerContext context) throws Exception {
		prompt(Msg.getMessage("FolderSignerAction.step.finish.message"));
	}

	protected void stepProcessResult(FolderSignerContext context, ResultSigner signer) throws IOException {
		// An IOException on one document stops the documents after it.
		for (TransportDocument document : signer.getSignatures()) {
			stepProcessResultDocument(context, document);
		}
	}

	protected void stepProcessResultDocument(FolderSignerContext context, TransportDocument document)
			throws IOException {
		// fileName is the name of the returned signature, targetName the name of the signed source
		// file in the chosen folder.
		String fileName = document.getName();
		String targetName = (String) document.getProperty("signature.targetName"); //$NON-NLS-1$
		ILocator signature = document.getLocator();
		try {
			File folder = new File(context.getDocumentPath());
			File targetFolder = StringTools.isEmpty(getResultPath()) ? folder
					: FileTools.resolvePath(folder, getResultPath());
			File targetFile = resolveChild(targetFolder, fileName);
			Log.debug("save signature {} of {} in {}", fileName, targetName, targetFolder); //$NON-NLS-1$
			LocatorTools.copy(signature, new FileLocator(targetFile));
			//
			if (!StringTools.isEmpty(getResultPath()) && isMoveSource()) {
				File sourceFile = resolveChild(folder, targetName);
				// When the signature carries the source name, the signature already written under
				// that name stays and the source is only deleted.
				if (!LangTools.equals(fileName, targetName)) {
					FileTools.copyFile(sourceFile, resolveChild(targetFolder, targetName));
				}
				sourceFile.delete();
			}
		} finally {
			// The signature returned by the service is deleted even when saving it failed.
			signature.delete();
		}
	}

	protected void stepProcessSource(FolderSignerContext context) throws Exception {
		GearsSignerPresets presets = getPresetsLiteral();
		if (presets == null && !StringTools.isEmpty(getPresetsName())) {
			// lookup named preset config
			presets = GearsSignerPresets.lookupPresets(getPresetsName()).orElseThrow(
					() -> ExceptionTools.argumentInvalid("presets", "presets " + getPresetsName() + " not found", null));
		}
		if (presets == null) {
			// request preset config from user
			presets = (GearsSignerPresets) RequestSelection.requestSelection(null,
					Msg.getMessage("FolderSignerAction.step.presets.message"),
					GearsSignerPresets.getRegisteredPresets(), null);
		}
		// Reached when the user dismisses the presets selection.
		if (presets == null) {
			throw new CancellationException();
		}
		// create the signer call
		RequestSignerCreate call = new RequestSignerCreate();
		call.setConfiguration(presets.getSignerConfigurationExpanded());
		call.setOptions(presets.getSignerOptionsExpanded());
		call.setOption(OPTION_REDIRECT_URI, REDIRECT_URI);
		call.setVariables(presets.getSignerVariablesExpanded());
		call.setArgs(presets.getSignerArgsExpanded());
		call.setDocuments(toTransportDocumentList(context.getDocuments()));
		//
		Promise promise = new Promise();
		GearsConversationHandler callHandler = new GearsConversationHandler(getDevice().getClient());
		Log.info("call gears"); //$NON-NLS-1$
		// The call runs asynchronously and delivers its result or failure through the promise.
		callHandler.call(CSURL_SIGNER_CREATE, call, ResponseSignerCreate.class, promise);
		try {
			try {
				ResultSigner result = (ResultSigner) promise.get();
				Log.info("signature sucessful"); //$NON-NLS-1$
				if (result.getSignatures() != null) {
					stepProcessResult(context, result);
				}
			} catch (InterruptedException e) {
				// interrupted, cancel the running call
				callHandler.callCancel();
			}
		} catch (CancellationException e) {
			Log.info("signature cancelled"); //$NON-NLS-1$
			throw new AuthenticationCanceled();
		} catch (Exception e) {
			Log.info("signature failed", e); //$NON-NLS-1$
			throw new SecurityApplicationException(ExceptionTools.unwrap(e));
		}
	}

	/**
	 * Remembers the chosen folder under "FolderSigner" and offers it next time; only regular files
	 * directly inside the folder are collected, subfolders are ignored.
	 */
	protected void stepSelectSource(FolderSignerContext context) throws Exception {
		List<File> documents;
		//
		String lastPath = LocatorUsage.get().getLastLocator("FolderSigner"); //$NON-NLS-1$
		IMessage title = Msg.getMessage("FolderSignerAction.step.folder.title"); //$NON-NLS-1$
		IMessage message = Msg.getMessage("FolderSignerAction.step.folder.message"); //$NON-NLS-1$
		// maybe lastPath is a file, get parent
		Path lastFile = lastPath == null || !new File(lastPath).isFile() ? null : Path.of(lastPath).getParent();
		String documentPath = RequestFile.requestDirectory(title, message,
				lastFile == null ? lastPath : lastFile.toString());
		//
		if (documentPath == null) {
			throw new CancellationException();
		}
		context.setDocumentPath(documentPath);
		LocatorUsage.get().setLastLocator("FolderSigner", new FileLocator(context.getDocumentPath())); //$NON-NLS-1$
		//
		File[] files = new File(context.getDocumentPath()).listFiles(file -> file.isFile());
		// listFiles returns null when the path is not a readable directory; both that and an empty
		// folder prompt the user and cancel the flow.
		if (files == null || files.length == 0) {
			Log.info("selected {}, no files found", context.getDocumentPath()); //$NON-NLS-1$
			prompt(Msg.getMessage("FolderSignerAction.prompt.nopresets"));
			throw new CancellationException();
		}
		documents = Arrays.asList(files);
		context.setDocuments(documents);
	}

	/**
	 * Only the content is set; names of results come from the service's documents.
	 */
	protected TransportDocument toTransportDocument(File file) throws IOException {
		TransportDocument document = new TransportDocument();
		document.setContent(new FileLocator(file));
		return document;
	}

	protected List<TransportDocument> toTransportDocumentList(List<File> files) throws IOException {
		List<TransportDocument> documents = new ArrayList<>();
		for (File file : files) {
			documents.add(toTransportDocument(file));
		}
		return documents;
	}

}
