package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.string.StringTools;

import java.util.regex.Pattern;

/**
 * Some generic information about a card terminal.
 * 
 */
@BeanComponent(role = ICardTerminalProduct.BEAN_ROLE_CARDTERMINALPRODUCT)
public class GenericCardTerminalProduct extends CommonCardTerminalProduct {

	private String name;

	private String vendor;

	private Pattern pattern;

	@Override
	public boolean accept(ICardConnection cardConnection) {
		// Without a pattern this product accepts every terminal.
		if (pattern == null) {
			return true;
		}
		// does the pattern match the description of the card connection?
		String s = cardConnection.getCardTerminal().getName();
		// The match must cover the whole terminal name, not a substring, and it is case-sensitive.
		return pattern.matcher(s).matches();
	}

	@Override
	public void configure(IElement e) throws ConfigurationException {
		super.configure(e);
		//
		setName(ElementTools.getString(e, "name", getName()));
		setVendor(ElementTools.getString(e, "vendor", getVendor()));
		//
		String pattern = ElementTools.getString(e, "pattern", "");
		// An empty or missing pattern leaves any earlier pattern in place rather than clearing it.
		// An invalid expression throws PatternSyntaxException from Pattern.compile.
		if (!StringTools.isEmpty(pattern)) {
			this.pattern = Pattern.compile(pattern);
		}
	}

	/**
	 * The display name of the card terminal.
	 * 
	 * @return The display name of the card terminal.
	 */
	@Override
	public String getName() {
		return name;
	}

	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * The name of the card terminal vendor.
	 * 
	 * @return The name of the card terminal vendor.
	 */
	@Override
	public String getVendor() {
		// Never null; an unset vendor reads as "unknown".
		return vendor == null ? "unknown" : vendor;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	@Override
	public boolean supportsPinModify(IPinCodec pinCodec) {
		// pin modify is not supported with a BCD pin codec
		if ("BCD".equals(pinCodec.getType())) {
			return false;
		}
		return super.supportsPinModify(pinCodec);
	}

}
