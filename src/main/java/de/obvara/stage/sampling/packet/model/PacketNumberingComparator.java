package de.obvara.stage.sampling.packet.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Orders packets by their name, comparing the numbers in it by value: "p2" comes before "p10".
 */
public class PacketNumberingComparator extends PacketComparator {

	private static final Pattern DIGITS = Pattern.compile("\\d+"); //$NON-NLS-1$

	/**
	 * <code>name</code> with each number padded to 20 digits, so that the keys compare like the
	 * numbers.
	 */
	protected static String getNumberingKey(String name) {
		Matcher matcher = DIGITS.matcher(name);
		StringBuilder key = new StringBuilder();
		while (matcher.find()) {
			String digits = matcher.group().replaceFirst("^0+(?=.)", ""); //$NON-NLS-1$ //$NON-NLS-2$
			matcher.appendReplacement(key, "0".repeat(Math.max(0, 20 - digits.length())) + digits); //$NON-NLS-1$
		}
		matcher.appendTail(key);
		return key.toString();
	}

	@Override
	public int compare(IPacket packet1, IPacket packet2) {
		return getNumberingKey(packet1.getName()).compareTo(getNumberingKey(packet2.getName()));
	}

	@Override
	public String toString() {
		return PACKAGE.Messages.getString("PacketNumberingComparator.label"); //$NON-NLS-1$
	}

}
