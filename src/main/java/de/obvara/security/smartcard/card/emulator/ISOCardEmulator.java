/*
 * Emulates an ISO 7816 card: transmit decodes each request APDU and dispatches on its instruction
 * byte to one handler per command. Only the select handler changes state. It moves the current
 * directory and current file selectors, starting from the path "3f00" set in the constructor.
 * Every other handler answers with the fixed response from createResponseOK, whatever its
 * parameters. Files registered through addFile are kept in a map keyed by path.
 */
package de.obvara.security.smartcard.card.emulator;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;

import java.util.HashMap;
import java.util.Map;

/**
 * A basic ISO7816 support implementation.
 * 
 * An {@link ISOCardEmulator} uses a separate method for each command applied
 * to the card OS.
 */
public class ISOCardEmulator extends AbstractCardEmulator {

	private Map<CardFilePath, ISOCardFile> files = new HashMap<CardFilePath, ISOCardFile>();

	private CardFileSelector currentDirectory;

	private CardFileSelector currentFile;

	public ISOCardEmulator() {
		super();
		// Relative selects resolve against this path until a select changes it.
		currentDirectory = new CardFilePath("3f00");
	}

	public void addFile(CardFilePath path, ISOCardFile file) {
		files.put(path, file);
	}

	/**
	 * Builds a response that holds only the status bytes 90 00. It is protected, so a subclass can
	 * change the answer that the other handlers return.
	 */
	protected ResponseAPDU createResponseOK() throws CardException {
		return new ResponseAPDU(new byte[] { (byte) 0x90, 0x00 });
	}

	private ResponseAPDU doAppendRecord(int p1, int p2, byte[] data, int le) throws CardException {
		return createResponseOK();
	}

	private ResponseAPDU doChangeReferenceData(int p1, int p2, byte[] data, int le) throws CardException {
		return createResponseOK();
	}

	private ResponseAPDU doCreate(int p1, int p2, byte[] data, int le) throws CardException {
		return createResponseOK();
	}

	private ResponseAPDU doExternalAuthenticate(int p1, int p2, byte[] data, int le) throws CardException {
		return createResponseOK();
	}

	private ResponseAPDU doGetChallenge(int p1, int p2, byte[] data, int le) throws CardException {
		return createResponseOK();
	}

	private ResponseAPDU doInternalAuthenticate(int p1, int p2, byte[] data, int le) throws CardException {
		return createResponseOK();
	}

	private ResponseAPDU doManageSecurityEnvironment(int p1, int p2, byte[] data, int le) throws CardException {
		return createResponseOK();
	}

	private ResponseAPDU doPerformSecurityOperation(int p1, int p2, byte[] data, int le) throws CardException {
		return createResponseOK();
	}

	private ResponseAPDU doReadBinary(int p1, int p2, byte[] data, int le) throws CardException {
		return createResponseOK();
	}

	private ResponseAPDU doReadRecord(int p1, int p2, byte[] data, int le) throws CardException {
		return createResponseOK();
	}

	private ResponseAPDU doResetRetryCounter(int p1, int p2, byte[] data, int le) throws CardException {
		return createResponseOK();
	}

	/**
	 * Protected, unlike the other handlers, so a subclass can replace selection. p1 picks the
	 * mode, and data carries the path or name.
	 */
	protected ResponseAPDU doSelect(int p1, int p2, byte[] data, int le) throws CardException {
		// Parsed before the switch for every p1, though only modes 0 to 2 use it.
		CardFilePath path = new CardFilePath(data);
		switch (p1) {
		case 0:
			// Modes 0 and 1 behave the same here: the resolved path becomes both the current
			// directory and the current file.
			currentDirectory = currentDirectory.resolve(path);
			currentFile = currentDirectory;
			return createResponseOK();
		case 1:
			currentDirectory = currentDirectory.resolve(path);
			currentFile = currentDirectory;
			return createResponseOK();
		case 2:
			// Mode 2 resolves against the current directory but moves only the current file.
			currentFile = currentDirectory.resolve(path);
			return createResponseOK();
		case 3:
			// Mode 3 steps to the parent and clears the current file, so no file is selected until
			// the next select.
			currentDirectory = currentDirectory.getParent();
			currentFile = null;
			return createResponseOK();
		case 4:
			// Mode 4 replaces the directory with a name selector built from the raw data, and
			// leaves the current file unchanged.
			currentDirectory = new CardFileName(data);
			return createResponseOK();
		default:
			// For example, p1 = 8 gives the message "p1 8 not supported".
			throw new CardException("p1 " + p1 + " not supported");
		}
	}

	private ResponseAPDU doUpdateBinary(int p1, int p2, byte[] data, int le) throws CardException {
		return createResponseOK();
	}

	private ResponseAPDU doVerify(int p1, int p2, byte[] data, int le) throws CardException {
		return createResponseOK();
	}

	@Override
	public ResponseAPDU transmit(RequestAPDU apdu) throws CardException {
		apdu.getCla();
		int ins = apdu.getIns();
		int p1 = apdu.getP1();
		int p2 = apdu.getP2();
		byte[] data = apdu.getData();
		int le = apdu.getLe();
		// Every handler receives the same four values; the case labels are the instruction byte
		// values named in the trailing comments.
		switch (ins) {
		case 0x20: /* INS_VERIFY */
			return doVerify(p1, p2, data, le);
		case 0x22: /* INS_MSE */
			return doManageSecurityEnvironment(p1, p2, data, le);
		case 0x24: /* INS_CHANGE_REFERENCE_DATA */
			return doChangeReferenceData(p1, p2, data, le);
		case 0x2A: /* INS_PERFORM_SECURITY_OPERATION */
			return doPerformSecurityOperation(p1, p2, data, le);
		case 0x2C: /* INS_RESET_RETRY_COUNTER */
			return doResetRetryCounter(p1, p2, data, le);
		case 0x82: /* INS_EXTERNAL_AUTHENTICATE */
			return doExternalAuthenticate(p1, p2, data, le);
		case 0x84: /* INS_GET_CHALLENGE */
			return doGetChallenge(p1, p2, data, le);
		case 0x88: /* INS_INTERNAL_AUTHENTICATE */
			return doInternalAuthenticate(p1, p2, data, le);
		case 0xA4: /* INS_SELECT_FILE */
			return doSelect(p1, p2, data, le);
		case 0xB0: /* INS_READ_BINARY */
			return doReadBinary(p1, p2, data, le);
		case 0xB2:
			return doReadRecord(p1, p2, data, le);
		case 0xD6: /* INS_UPDATE_BINARY */
			return doUpdateBinary(p1, p2, data, le);
		case 0xE0: /* INS_CREATE_FILE */
			return doCreate(p1, p2, data, le);
		case 0xE2: /* INS_APPEND_RECORD */
			return doAppendRecord(p1, p2, data, le);
		}
		// Reached only when no case matches. The int is printed in decimal, so instruction 0xCA
		// yields "ins 202 not supported".
		throw new CardException("ins " + ins + " not supported");
	}
}
