/*
 * Contract for a startable monitor that exposes its packet handler and current packet list,
 * signals changes to that list via ATTR_PACKETS, and filters packet names by a plain or regex
 * pattern.
 */
package de.obvara.stage.sampling.packet.monitor;

import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.IPacketHandler;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.INotificationSupport;

import java.util.List;

public interface IPacketMonitor extends IStartStop, INotificationSupport {
	public static final Attribute ATTR_PACKETS = new Attribute("packets");

	IPacketHandler getPacketHandler();

	List<IPacket> getPackets();

	void setFilterPattern(String filterPattern);

	void setFilterRegex(boolean filterRegex);
}
