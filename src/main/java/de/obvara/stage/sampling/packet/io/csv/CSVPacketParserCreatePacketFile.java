/*
 * Handles "BI:" columns: each row value names a new packet file, which receives the row's complete
 * metadata map and is then added to the packet.
 */
package de.obvara.stage.sampling.packet.io.csv;

import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.stage.sampling.packet.model.PacketFile;

import java.util.Map;

public class CSVPacketParserCreatePacketFile extends CSVPacketParserInstruction {

	public CSVPacketParserCreatePacketFile(String value) {
		super(value);
	}

	@Override
	public void process(Packet packet, Map<String, String> metaData, String value) {
		PacketFile packetFile = packet.createPacketFile(value);
		packetFile.putMetaData(metaData);
		packet.addPacketFile(packetFile);
	}
}
