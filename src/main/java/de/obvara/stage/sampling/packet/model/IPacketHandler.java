/*
 * Declares what a packet handler does with a packet: check, take and release its lock (taking it
 * returns a file lock), save, validate, publish and close it.
 */
package de.obvara.stage.sampling.packet.model;

import de.obvara.tools.file.FileTools;

import java.io.IOException;

public interface IPacketHandler {

	void close(Packet packet);

	boolean isLocked(IPacket packet);

	FileTools.Lock lock(IPacket packet) throws IOException;

	void publish(IPacket packet) throws IOException;

	void save(IPacket packet) throws IOException;

	void unlock(IPacket packet) throws IOException;

	void validate(IPacket packet) throws IOException;

}
