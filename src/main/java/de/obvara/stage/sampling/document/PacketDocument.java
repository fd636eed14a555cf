package de.obvara.stage.sampling.document;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.tools.locator.ILocator;

/**
 * A packet as a document (its impl is the packet). The document holds a reference on the packet
 * while it lives, so the packet stays open as long as a viewer or processor shows it.
 */
public class PacketDocument extends CommonDocument {

	public PacketDocument(IDocumentType type, ILocator locator, IPacket packet) {
		super(type, locator, packet);
		packet.acquire();
	}

	@Override
	protected void basicDispose() {
		((IPacket) getImpl()).release(this);
	}

}
