/*
 * Reads a SecurityInfo under arc 0.4.0.127.0.7.2.2.8 whose child 1 is a nested SecurityInfos,
 * printed after the inherited fields.
 */
package de.obvara.tr3110.asn1;

import de.obvara.tools.string.PrettyPrinter;

public class PrivilegedTerminalInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<PrivilegedTerminalInfo> {
		@Override
		public boolean isFactoryFor(String objectIdentifier) {
			// Any OID with this prefix matches, deeper arcs included; unlike the PACE factories
			// there is no length check.
			if (objectIdentifier.startsWith("0.4.0.127.0.7.2.2.8")) {
				return true;
			}
			return super.isFactoryFor(objectIdentifier);
		}
	}

	public static final Factory FACTORY = new Factory();

	public PrivilegedTerminalInfo() {
		super();
	}

	public SecurityInfos getPrivilegedTerminalInfos() {
		return SecurityInfos.FACTORY.create(getValueHolder().getChild(1));
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("privilegedTerminalInfos", getPrivilegedTerminalInfos(), null);
	}

}
