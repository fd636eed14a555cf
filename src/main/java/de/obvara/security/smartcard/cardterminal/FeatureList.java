/*
 * Parses the feature list a reader returns to a get-feature request into pairs of tag and control
 * code, and looks up a code by its tag. A missing tag gives 0. The named getters look up fixed tag
 * constants from _PCSC. Entries keep their original order.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.tools.reflect.ClassTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * See CM_IOCTL_GET_FEATURE_REQUEST
 */
public class FeatureList {

	private static class Feature {

		private final int id;

		private final int code;

		public Feature(int id, int code) {
			super();
			this.id = id;
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public int getId() {
			return id;
		}

	}

	private final List<Feature> features;

	public FeatureList(byte[] bytes) {
		// list of 6 byte entries: feature tag (1 byte), length (1 byte) and
		// corresponding CTL-code (4 bytes)
		this.features = new ArrayList<>(bytes.length);
		// Entries are 6 bytes apart, and the length byte at i+1 is skipped, not checked.
		// bytes.length must be a multiple of 6, or reading i+5 runs past the end and throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < bytes.length; i += 6) {
			int id = (bytes[i] & 0xff);
			// The 4 code bytes are big-endian, so bytes 0x01 0x02 0x03 0x04 give 0x01020304.
			// Masking with 0xff keeps a negative byte from sign-extending.
			int code = (bytes[i + 5] & 0xff) | ((bytes[i + 4] & 0xff) << 8) | ((bytes[i + 3] & 0xff) << 16)
					| ((bytes[i + 2] & 0xff) << 24);
			this.features.add(new Feature(id, code));
		}
	}

	/**
	 * Transform the feature id to the corresponding ctl-code if the feature is
	 * supported. Otherwise return 0.
	 */
	public int getCode(int feature) {
		// This is a linear scan. If a tag appears twice, the first entry wins.
		for (Feature f : features) {
			if (f.getId() == feature) {
				return f.getCode();
			}
		}
		// Callers treat 0 as "feature not supported".
		return 0;
	}

	public int getExecutePace() {
		return getCode(_PCSC.FEATURE_EXECUTE_PACE);
	}

	public int getGetKeyPressed() {
		return getCode(_PCSC.FEATURE_GET_KEY_PRESSED);
	}

	public int getModifyPinDirect() {
		return getCode(_PCSC.FEATURE_MODIFY_PIN_DIRECT);
	}

	public int getModifyPinFinish() {
		return getCode(_PCSC.FEATURE_MODIFY_PIN_FINISH);
	}

	public int getModifyPinStart() {
		return getCode(_PCSC.FEATURE_MODIFY_PIN_START);
	}

	public int getVerifyPinDirect() {
		return getCode(_PCSC.FEATURE_VERIFY_PIN_DIRECT);
	}

	public int getVerifyPinFinish() {
		return getCode(_PCSC.FEATURE_VERIFY_PIN_FINISH);
	}

	public int getVerifyPinStart() {
		return getCode(_PCSC.FEATURE_VERIFY_PIN_START);
	}

	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder("Features: ");
		for (Iterator<Feature> it = features.iterator(); it.hasNext();) {
			Feature feature = it.next();
			// When the id has a matching constant name, the output is "NAME-id:code"; otherwise it
			// is just "id:code". The code is printed in hex without leading zeros.
			String featureName = ClassTools.getConstantName(_PCSC.class, feature.getId());
			if (featureName != null) {
				buf.append(featureName);
				buf.append("-");
			}
			buf.append(feature.getId());
			buf.append(":");
			buf.append(Integer.toHexString(feature.getCode()));
			if (it.hasNext()) {
				buf.append(", ");
			}
		}
		return buf.toString();
	}
}
