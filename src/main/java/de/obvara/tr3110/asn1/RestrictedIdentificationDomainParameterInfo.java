package de.obvara.tr3110.asn1;

public class RestrictedIdentificationDomainParameterInfo extends SecurityInfo {

	public static class Factory extends SecurityInfo.Factory<RestrictedIdentificationDomainParameterInfo> {
		/**
		 * Matches only the 21-character 5.1 and 5.2 OIDs exactly; longer OIDs under them are
		 * claimed by RestrictedIdentificationInfo.
		 */
		@Override
		public boolean isFactoryFor(String objectIdentifier) {
			if (objectIdentifier.startsWith("0.4.0.127.0.7.2.2.5.1")
					|| objectIdentifier.startsWith("0.4.0.127.0.7.2.2.5.2")) {
				return objectIdentifier.length() == "0.4.0.127.0.7.2.2.5.1".length();
			}
			return super.isFactoryFor(objectIdentifier);
		}
	}

	public static final Factory FACTORY = new Factory();

	public RestrictedIdentificationDomainParameterInfo() {
		super();
	}

}
