package de.obvara.directorysigner.signing;

import de.obvara.directorysigner.component.CPComponent;
import de.obvara.directorysigner.component.CPFile;
import de.obvara.directorysigner.component.ComponentTools;
import de.obvara.directorysigner.filesystem.FSDirectory;
import de.obvara.directorysigner.filesystem.FSFile;
import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.directorysigner.validation.VTSignedFile;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.signature.ISigner;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.util.Base64;

/**
 * Seals a directory tree: the digests of all its files go into a component
 * ("&lt;component name&gt;.xml", "component.xml" without name) in the component info directory of
 * the root, and the component is signed.
 */
public class StandardDirectorySigner {

	private static final String DEFAULT_COMPONENTNAME = "component"; //$NON-NLS-1$

	private final ISigner signer;

	private String componentName;

	public StandardDirectorySigner(ISigner signer) {
		super();
		this.signer = signer;
	}

	/**
	 * Add the files of <code>directory</code> and its subdirectories, except <code>skip</code>.
	 */
	protected void addFiles(FSDirectory directory, String prefix, CPComponent component, DigestAlgorithm algorithm,
			File skip) throws IOException {
		for (IFSElement element : directory.listElements()) {
			File file = element.getFile();
			if (file.equals(skip)) {
				continue;
			}
			if (element instanceof FSDirectory) {
				addFiles((FSDirectory) element, prefix + file.getName() + "/", component, algorithm, skip); //$NON-NLS-1$
				continue;
			}
			CPFile cpFile = new CPFile();
			cpFile.setName(prefix + file.getName());
			cpFile.setHashAlgorithmName(algorithm.name());
			cpFile.setDigest(Base64.getEncoder()
					.encodeToString(((FSFile) element).getDigest(algorithm.name()).getBytes()));
			component.addFile(cpFile);
		}
	}

	public String getComponentName() {
		return componentName;
	}

	/**
	 * The signer's preferred digest algorithm if known, else SHA-256.
	 */
	protected DigestAlgorithm getDigestAlgorithm() {
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(signer.getPreferredHashAlgorithmName());
		return algorithm == null ? DigestAlgorithm.SHA256 : algorithm;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public void signDirectory(FSDirectory directory) throws IOException, JAXBException {
		File componentInf = directory.getComponentInf();
		CPComponent component = new CPComponent();
		addFiles(directory, "", component, getDigestAlgorithm(), componentInf); //$NON-NLS-1$
		File componentFile = new File(componentInf,
				(componentName == null ? DEFAULT_COMPONENTNAME : componentName) + ".xml"); //$NON-NLS-1$
		ComponentTools.serializeComponent(component, componentFile);
		new VTSignedFile(componentFile).sign(signer);
	}

}
