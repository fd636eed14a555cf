package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * SecurityInfos ::= SET OF SecurityInfo, as in EF.CardAccess.
 */
public class SecurityInfos extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SecurityInfos> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return ASN1ValueHolder.createSet();
		}
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * The factories of the known SecurityInfo types, asked in this order.
	 */
	private static final SecurityInfo.Factory<?>[] FACTORIES = { PACEInfo.FACTORY, PACEDomainParameterInfo.FACTORY,
			PrivilegedTerminalInfo.FACTORY, RestrictedIdentificationInfo.FACTORY,
			RestrictedIdentificationDomainParameterInfo.FACTORY };

	public SecurityInfos() {
		super();
	}

	/**
	 * Each info as the type its protocol names, a plain {@link SecurityInfo}
	 * where no type knows it.
	 */
	public List<SecurityInfo> getSecurityInfos() {
		List<SecurityInfo> result = new ArrayList<SecurityInfo>();
		for (ASN1ValueHolder holder : getValueHolder()) {
			String protocol = holder.getChild(0).toDERObjectIdentifier().getId();
			SecurityInfo.Factory<?> factory = SecurityInfo.FACTORY;
			for (SecurityInfo.Factory<?> candidate : FACTORIES) {
				if (candidate.isFactoryFor(protocol)) {
					factory = candidate;
					break;
				}
			}
			result.add(factory.create(holder));
		}
		return result;
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("securityInfos", getSecurityInfos(), null);
	}
}
