/*
 * Base for one column of a "@FOLDER" header. Both process overloads do nothing, so subclasses
 * override the metadata pass, the packet-file pass, or neither.
 */
package de.obvara.stage.sampling.packet.io.csv;

import de.obvara.stage.sampling.packet.model.Packet;

import java.util.HashMap;
import java.util.Map;

public abstract class CSVPacketParserInstruction {

	private final String name;

	public CSVPacketParserInstruction(String value) {
		this.name = value;
	}

	public String getName() {
		return name;
	}

	public void process(HashMap<String, String> metaData, String value) {
	}

	public void process(Packet packet, Map<String, String> metaData,
			String value) {
	}
}
