package de.obvara.directorysigner.validation;

import de.obvara.directorysigner.component.CPComponent;
import de.obvara.directorysigner.component.CPFile;
import de.obvara.directorysigner.component.ComponentTools;
import de.obvara.directorysigner.filesystem.FSDirectory;
import de.obvara.directorysigner.filesystem.FSFile;
import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IValidationMessage;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Validates a directory tree sealed by the
 * {@link de.obvara.directorysigner.signing.StandardDirectorySigner}: the signed components in the
 * component info directory must list every file of the tree with its current digest, and every
 * file they list must exist.
 */
public class StandardDirectoryValidator {

	private static void addError(ValidationState state, String text) {
		state.addMessage(ValidationMessage.createError(text));
		state.setState(3);
	}

	private final IValidationParameters validationParametersSig;

	private final IValidationParameters validationParametersCert;

	public StandardDirectoryValidator(IValidationParameters validationParameters) {
		this(validationParameters, validationParameters);
	}

	/**
	 * @param validationParametersSig
	 *            the parameters of the signature validation
	 * @param validationParametersCert
	 *            the parameters of the signer certificate validation
	 */
	public StandardDirectoryValidator(IValidationParameters validationParametersSig,
			IValidationParameters validationParametersCert) {
		super();
		this.validationParametersSig = validationParametersSig;
		this.validationParametersCert = validationParametersCert;
	}

	/**
	 * The files listed by the components in <code>componentInf</code> whose signature is valid, by
	 * their relative name; the failures are added to <code>state</code>.
	 */
	protected Map<String, CPFile> readComponents(File componentInf, VSSecureDirectory state) {
		Map<String, CPFile> sealed = new LinkedHashMap<>();
		File[] components = componentInf.listFiles((dir, name) -> name.endsWith(".xml")); //$NON-NLS-1$
		if (components == null || components.length == 0) {
			addError(state, "the directory is not sealed"); //$NON-NLS-1$
			return sealed;
		}
		Arrays.sort(components);
		for (File component : components) {
			ValidationState signatureState = (ValidationState) new VTSignedFile(component).verify(
					validationParametersSig, validationParametersCert);
			if (!signatureState.isValid()) {
				for (IValidationMessage message : signatureState.getMessages()) {
					state.addMessage(message);
				}
				state.setState(3);
				continue;
			}
			try {
				for (CPFile file : ComponentTools.parseComponent(component).getFiles()) {
					sealed.putIfAbsent(file.getName(), file);
				}
			} catch (IOException | JAXBException e) {
				addError(state, "can't read component " + component.getName() + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return sealed;
	}

	/**
	 * Check the members of <code>directory</code> and its subdirectories against the sealed files,
	 * removing each one found from <code>sealed</code>.
	 */
	protected void validateMembers(FSDirectory directory, String prefix, VSSecureDirectory state,
			Map<String, CPFile> sealed, File skip) {
		for (IFSElement element : directory.listElements()) {
			File file = element.getFile();
			if (file.equals(skip)) {
				continue;
			}
			String name = prefix + file.getName();
			if (element instanceof FSDirectory) {
				VSSecureDirectory child = new VSSecureDirectory(element);
				validateMembers((FSDirectory) element, name + "/", child, sealed, skip); //$NON-NLS-1$
				state.addMember(child);
				continue;
			}
			VSSecureFile fileState = new VSSecureFile(element);
			CPFile cpFile = sealed.remove(name);
			if (cpFile == null) {
				addError(fileState, "file is not sealed"); //$NON-NLS-1$
			} else {
				try {
					byte[] digest = ((FSFile) element).getDigest(cpFile.getHashAlgorithmName()).getBytes();
					if (!Base64.getEncoder().encodeToString(digest).equals(cpFile.getDigest())) {
						addError(fileState, "file was modified"); //$NON-NLS-1$
					}
				} catch (IOException e) {
					addError(fileState, "can't check file: " + e.getMessage()); //$NON-NLS-1$
				}
			}
			state.addMember(fileState);
		}
	}

	public IVSSecureDirectory validateDirectory(FSDirectory directory) {
		VSSecureDirectory state = new VSSecureDirectory(directory);
		File componentInf = directory.getComponentInf();
		Map<String, CPFile> sealed = readComponents(componentInf, state);
		validateMembers(directory, "", state, sealed, componentInf); //$NON-NLS-1$
		for (String missing : sealed.keySet()) {
			addError(state, "sealed file is missing: " + missing); //$NON-NLS-1$
		}
		return state;
	}

}
