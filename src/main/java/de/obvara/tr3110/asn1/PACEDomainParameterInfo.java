/*
 * Reads a SecurityInfo whose OID is exactly one of the four 0.4.0.127.0.7.2.2.4.x arcs, exposing
 * the domain parameter held at child 1 and an optional parameter ID at child 2.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

public class PACEDomainParameterInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<PACEDomainParameterInfo> {
		@Override
		public boolean isFactoryFor(String objectIdentifier) {
			if (objectIdentifier.startsWith("0.4.0.127.0.7.2.2.4.1")
					|| objectIdentifier.startsWith("0.4.0.127.0.7.2.2.4.2")
					|| objectIdentifier.startsWith("0.4.0.127.0.7.2.2.4.3")
					|| objectIdentifier.startsWith("0.4.0.127.0.7.2.2.4.4")) {
				// All four prefixes are 21 characters long, so equality rejects deeper OIDs such
				// as 0.4.0.127.0.7.2.2.4.2.2, which PACEInfo claims instead.
				return objectIdentifier.length() == "0.4.0.127.0.7.2.2.4.1".length();
			}
			return super.isFactoryFor(objectIdentifier);
		}
	}

	public static final Factory FACTORY = new Factory();

	public PACEDomainParameterInfo() {
		super();
	}

	public AlgorithmIdentifier getDomainParameter() {
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	public Integer getParameterId() {
		final ASN1ValueHolder valueHolder = getValueHolder().getChild(2);
		// Child 2 is optional, so a missing element yields null instead of being decoded.
		return valueHolder == null ? null : valueHolder.toDERInteger().getValue().intValue();
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("domainParameter", getDomainParameter(), null);
		pp.appendMember("parameterId", getParameterId(), null);
	}
}
