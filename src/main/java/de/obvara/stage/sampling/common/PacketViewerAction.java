/*
 * Base for actions whose subject is a packet viewer. When a subject is set, it takes the packet
 * from a document processor whose document is a PacketDocument; while armed, it listens for
 * attribute changes on that packet. perform runs only for PacketViewer subjects and activates the
 * packet before handing off to basicPerform.
 */
package de.obvara.stage.sampling.common;

import com.cabaret.claptz.application.model.ApplicationWindowSubjectAction;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.stage.sampling.document.PacketDocument;
import de.obvara.stage.sampling.document.PacketViewer;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.functor.FunctorException;

public abstract class PacketViewerAction extends ApplicationWindowSubjectAction {

	/**
	 * Null unless the subject is a document processor over a PacketDocument.
	 */
	private IPacket packet;

	@Override
	protected void armSubject() {
		super.armSubject();
		// With no packet there is nothing to listen to; listenSubjectChanged is the inherited
		// handler that is removed again in disarmSubject.
		if (packet != null) {
			packet.addNotificationListener(AttributeChangedEvent.ID,
					listenSubjectChanged);
		}
	}

	protected abstract Object basicPerform();

	@Override
	protected void basicSetSubject(IProcessor processor) {
		IDocument document = null;
		IPacket packet = null;
		if (processor instanceof IDocumentProcessor) {
			document = ((IDocumentProcessor) processor).getDocument();
		}
		if (document instanceof PacketDocument) {
			packet = (IPacket) document.getImpl();
		}
		// Set even when null, so a subject without a packet clears the previous one.
		this.packet = packet;
		super.basicSetSubject(processor);
	}

	@Override
	protected void disarmSubject() {
		super.disarmSubject();
		if (packet != null) {
			packet.removeNotificationListener(AttributeChangedEvent.ID,
					listenSubjectChanged);
		}
	}

	public IPacket getPacket() {
		return packet;
	}

	@Override
	public final Object perform() throws FunctorException {
		if (!(getSubject() instanceof PacketViewer)) {
			return null;
		}
		// Assumes that a PacketViewer subject always yields a packet from basicSetSubject.
		getPacket().activate();
		return basicPerform();
	}

}
