package de.obvara.stage.sampling.document;

import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.IPacketFile;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.factory.IBookkeepingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates the {@link PacketViewer}s of packet documents (the viewer factory of the
 * {@link PacketDocumentType}) and counts those still running.
 */
@BeanComponent(role = "de.obvara.stage.sampling.document.PacketDocumentType")
public class PacketViewerFactory implements IBookkeepingFactory<PacketViewer> {

	private final Set<Object> viewers = ConcurrentHashMap.newKeySet();

	private final INotificationListener<StoppedEvent> listenStopped = event -> viewers.remove(event.getSource());

	/**
	 * A viewer of the argument "document". The files of the packet are opened as documents first;
	 * a file that can't be opened is marked defective.
	 */
	@Override
	public PacketViewer createInstance(IArgs args) throws ObjectCreationException {
		Object document = args.get(IDocumentProcessor.ARG_DOCUMENT);
		if (!(document instanceof PacketDocument)) {
			throw new ObjectCreationException("no packet document"); //$NON-NLS-1$
		}
		for (IPacketFile file : ((IPacket) ((PacketDocument) document).getImpl()).getPacketFiles()) {
			try {
				file.createDocument(true).release(null);
			} catch (IOException e) {
				throw new ObjectCreationException("can't open '" + file.getName() + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		PacketViewer viewer = new PacketViewer(this, (PacketDocument) document);
		viewers.add(viewer);
		viewer.addNotificationListener(StoppedEvent.ID, listenStopped);
		return viewer;
	}

	@Override
	public Class<? extends PacketViewer> getResultType() {
		return PacketViewer.class;
	}

	@Override
	public int size() {
		return viewers.size();
	}

}
