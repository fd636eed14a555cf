package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A card product described by a configuration element ("cardProduct"): its "id", "name",
 * "issuer" and "multicard" (true for a card whose PINs are all set from transport PINs), the ATRs
 * it is identified by ("atr" elements with a regular expression "pattern" over the ATR in upper
 * case hex), its "operatingSystem" (an element naming the "class") and its files, PINs, keys,
 * certificates and applications (see {@link CiCardInfo}).
 */
public class CiCardProduct extends CommonCardProduct {

	private String id;

	private String name;

	private String issuer;

	private boolean multicard;

	private final List<Pattern> atrPatterns = new ArrayList<>();

	private ICardOperatingSystem cardOperatingSystem;

	public CiCardProduct() {
		super();
	}

	/**
	 * True if the ATR of the card matches one of the patterns.
	 */
	public boolean accept(ICardConnection connection) {
		String atr = HexTools.bytesToHexString(connection.getCard().getAtr().getBytes()).toUpperCase();
		for (Pattern pattern : atrPatterns) {
			if (pattern.matcher(atr).matches()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void checkResponse(RequestAPDU request, ResponseAPDU response) throws CardApplicationException {
		cardOperatingSystem.checkResponse(request, response);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		id = ElementTools.getString(element, "id", id); //$NON-NLS-1$
		name = ElementTools.getString(element, "name", id); //$NON-NLS-1$
		issuer = ElementTools.getString(element, "issuer", ""); //$NON-NLS-1$ //$NON-NLS-2$
		multicard = ElementTools.getBoolean(element, "multicard", false); //$NON-NLS-1$
		for (Iterator<IElement> it = element.elementIterator("atr"); it.hasNext();) { //$NON-NLS-1$
			atrPatterns.add(Pattern.compile(it.next().attributeValue("pattern", ""), Pattern.CASE_INSENSITIVE)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IElement os = element.element("operatingSystem"); //$NON-NLS-1$
		if (os == null) {
			throw new ConfigurationException("card product " + id + " has no operating system"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			cardOperatingSystem = ElementTools.createObject(os, ICardOperatingSystem.class, this, null);
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
		setCardInfo(new CiCardInfo(element));
	}

	/**
	 * The application the product configures for <code>cardApplicationType</code>.
	 *
	 * @throws CardApplicationNotSupported
	 *             if it has none
	 */
	@Override
	public <T extends ICardApplication> T createCardApplication(ICardConnection cardConnection,
			Class<T> cardApplicationType) throws CardApplicationException {
		ICardApplicationInfo<?> info = getCardInfo().lookupCardApplicationInfo(cardApplicationType);
		if (info == null) {
			throw new CardApplicationNotSupported(cardApplicationType);
		}
		return cardApplicationType.cast(info.createCardApplication(cardConnection, this));
	}

	@Override
	public ICardOperatingSystem getCardOperatingSystem() {
		return cardOperatingSystem;
	}

	@Override
	public String getIssuer() {
		return issuer;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isMulticard() {
		return multicard;
	}

	@Override
	public String toString() {
		return id;
	}

}
