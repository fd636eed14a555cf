package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The content of EF.DIR (2F00): the application templates of the card's applications.
 */
public class EFDir {

	public static final CardFilePath FILE_PATH = new CardFilePath("3F002F00"); //$NON-NLS-1$

	/**
	 * Read EF.DIR (a transparent EF) of the card.
	 *
	 * @throws IOException
	 *             if the content is no BER-TLV
	 */
	public static EFDir create(IFileSystemApplication app) throws CardApplicationException, IOException {
		byte[] data = app.readBinary(FILE_PATH);
		return new EFDir(TlvTemplate.parse(data, 0, data.length));
	}

	private final List<ApplicationTemplate> applicationTemplates = new ArrayList<>();

	/**
	 * @throws IOException
	 *             if an application template is no BER-TLV
	 */
	public EFDir(TlvTemplate template) throws IOException {
		super();
		for (TlvElement element : template.getElements()) {
			if (element.getIdentifier() == ApplicationTemplate.TAG) {
				applicationTemplates.add(new ApplicationTemplate(TlvTemplate.parse(element.getValue(), 0,
						element.getLength())));
			}
		}
	}

	public Iterator<ApplicationTemplate> getApplicationTemplates() {
		return applicationTemplates.iterator();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (ApplicationTemplate template : applicationTemplates) {
			sb.append(template).append('\n');
		}
		return sb.toString();
	}

}
