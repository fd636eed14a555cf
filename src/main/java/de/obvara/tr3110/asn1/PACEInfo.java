/*
 * Reads a SecurityInfo under the four 0.4.0.127.0.7.2.2.4.x arcs whose OID reaches past them,
 * exposing the integer version at child 1 and an optional parameter ID at child 2.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

public class PACEInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<PACEInfo> {
		@Override
		public boolean isFactoryFor(String objectIdentifier) {
			if (objectIdentifier.startsWith("0.4.0.127.0.7.2.2.4.1")
					|| objectIdentifier.startsWith("0.4.0.127.0.7.2.2.4.2")
					|| objectIdentifier.startsWith("0.4.0.127.0.7.2.2.4.3")
					|| objectIdentifier.startsWith("0.4.0.127.0.7.2.2.4.4")) {
				// Strictly longer than 21 characters, for example 0.4.0.127.0.7.2.2.4.2.4; the
				// bare 21-character OID belongs to PACEDomainParameterInfo.
				return objectIdentifier.length() > "0.4.0.127.0.7.2.2.4.1".length();
			}
			return super.isFactoryFor(objectIdentifier);
		}
	}

	public static final Factory FACTORY = new Factory();

	public PACEInfo() {
		super();
	}

	public Integer getParameterId() {
		final ASN1ValueHolder valueHolder = getValueHolder().getChild(2);
		return valueHolder == null ? null : valueHolder.toDERInteger().getValue().intValue();
	}

	public int getVersion() {
		return getValueHolder().getChild(1).toDERInteger().getValue().intValue();
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		// Only the version is added to the printout here; parameterId is not printed.
		pp.appendMember("version", getVersion(), null);
	}
}
