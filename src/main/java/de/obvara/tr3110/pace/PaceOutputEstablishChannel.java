package de.obvara.tr3110.pace;

/**
 * The output of a PACE channel establishment: the content of EF.CardAccess and the card's
 * identifier ID_ICC (the compressed ephemeral public key of the card).
 */
public class PaceOutputEstablishChannel {

	private final byte[] efCardAccess;

	private final byte[] idIcc;

	public PaceOutputEstablishChannel(byte[] efCardAccess, byte[] idIcc) {
		super();
		this.efCardAccess = efCardAccess;
		this.idIcc = idIcc;
	}

	public byte[] getEfCardAccess() {
		return efCardAccess;
	}

	public byte[] getIdIcc() {
		return idIcc;
	}

}
