/*
 * Marks "FN:." columns, whose values get the base class's no-op processing.
 */
package de.obvara.stage.sampling.packet.io.csv;

public class CSVPacketParserIgnoreMetaData extends CSVPacketParserInstruction {

	public CSVPacketParserIgnoreMetaData(String value) {
		super(value);
	}
}
