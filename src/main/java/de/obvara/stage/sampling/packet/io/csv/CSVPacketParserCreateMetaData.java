/*
 * Stores an "FN:" column's row value in the metadata map under its name, replacing any earlier
 * value.
 */
package de.obvara.stage.sampling.packet.io.csv;

import java.util.HashMap;

public class CSVPacketParserCreateMetaData extends CSVPacketParserInstruction {

	public CSVPacketParserCreateMetaData(String value) {
		super(value);
	}

	@Override
	public void process(HashMap<String, String> metaData, String value) {
		metaData.put(getName(), value);
	}
}
