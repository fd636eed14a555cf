package de.obvara.stage.sampling.document;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * The type of {@link PacketDocument}s. Packet documents are made from their packet only, no
 * resource is read as a packet.
 */
public class PacketDocumentType implements IDocumentType {

	@Override
	public boolean accepts(ILocator locator) {
		return false;
	}

	@Override
	public IDocument createDocument(ILocator locator, Object impl, IArgs args) throws IOException {
		if (!(impl instanceof IPacket)) {
			throw new IOException("no packet for a packet document"); //$NON-NLS-1$
		}
		return new PacketDocument(this, locator, (IPacket) impl);
	}

	@Override
	public String getId() {
		return PacketDocumentType.class.getName();
	}

}
