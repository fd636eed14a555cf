/*
 * Static helpers that open viewers and processors for a sampling packet and record each one in a
 * list stored as an attribute on the packet, so that the close methods can stop them later. Each
 * open method builds a document for the packet or for one of its files, hands it to a launched
 * factory or to ViewerTools, adds the result through getProcessors, and releases its own document
 * reference in a finally block. closeProcessors stops every started entry, while
 * closeRequestedProcessors stops only those whose stopRequested returns true.
 */
package de.obvara.stage.sampling.app;

import com.cabaret.application.processor.ViewerTools;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.IPacketFile;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.FileLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SamplingTools {

	/**
	 * Key under which a packet holds its list of opened processors; getProcessors creates the list
	 * on first use.
	 */
	private static final Attribute ATTR_PROCESSORS = new Attribute("processors");

	public static void closeProcessors(IPacket packet) {
		List<IProcessor> processors = getProcessors(packet);
		for (IProcessor processor : processors) {
			// Null entries and processors that are not started are skipped; the list itself is
			// left unchanged, so stopped entries stay recorded.
			if ((processor != null) && processor.isStarted()) {
				processor.stop();
			}
		}
	}

	public static void closeRequestedProcessors(IPacket packet) {
		List<IProcessor> processors = getProcessors(packet);
		for (IProcessor processor : processors) {
			if ((processor != null) && processor.isStarted()) {
				// Each processor is asked with its own new empty set, and is stopped only when
				// stopRequested returns true.
				if (processor.stopRequested(new HashSet<IProcessor>())) {
					processor.stop();
				}
			}
		}
	}

	/**
	 * The document type is chosen by implementation class name, with the packet's base locator as
	 * location and the packet itself as the implementation.
	 */
	public static IDocument createDocument(IPacket packet) throws IOException {
		return DocumentTools.createFromImpl(
				"de.obvara.stage.sampling.document.PacketDocumentType",
				packet.getBaseLocator(), packet);
	}

	/**
	 * Returns the live list, so additions made by the open methods are seen by the close methods;
	 * the cast holds only as long as nothing else stores a different value under this key.
	 */
	protected static List<IProcessor> getProcessors(IPacket packet) {
		List<IProcessor> processors = (List<IProcessor>) packet
				.getAttribute(ATTR_PROCESSORS);
		if (processors == null) {
			processors = new ArrayList<IProcessor>();
			packet.setAttribute(ATTR_PROCESSORS, processors);
		}
		return processors;
	}

	public static IProcessor openNullProcessor(IPacket packet)
			throws IOException {
		IDocument document = createDocument(packet);
		try {
			try {
				Args args = Args.create();
				args.put("document", document);
				IProcessor processor = (IProcessor) FunctorTools
						.launch(
								"com.cabaret.claptz.common.document.processor.NullDocumentProcessorFactory",
								args);
				// The processor is recorded before the finally block releases this method's
				// document reference.
				getProcessors(packet).add(processor);
				return processor;
			} catch (Exception e) {
			}
			// Any exception from the launch ends here with null, and nothing is recorded for the
			// packet.
			return null;
		} finally {
			document.release(null);
		}
	}

	public static IViewer openTrustedViewer(final IPacketFile file)
			throws IOException {
		// A null file returns null without creating a document.
		if (file == null) {
			return null;
		}
		// Unlike the other open methods, the document comes from the file's work file, not from
		// the packet.
		IDocument document = DocumentTools.createFromLocator(new FileLocator(
				file.getWorkFile()), Args.create());
		try {
			Args args = Args.create();
			args.put("document", document);
			IViewer viewer = null;
			try {
				viewer = (IViewer) FunctorTools
						.launch(
								"com.cabaret.trusted.viewer.TrustedViewerFactory",
								args);
			} catch (Exception e) {
			}
			// Falls back to the default viewer when the factory fails or returns nothing.
			if (viewer == null) {
				viewer = ViewerTools.open(document);
			}
			// The viewer is recorded under the packet that owns the file.
			getProcessors(file.getPacket()).add(viewer);
			return viewer;
		} finally {
			document.release(null);
		}
	}

	public static IViewer openViewer(final IPacket packet) throws IOException {
		IDocument document = createDocument(packet);
		try {
			// An existing viewer for the document is reused as is; only a newly opened one gets
			// the listener and is recorded, so repeated calls add no duplicates.
			IViewer viewer = ViewerTools.getViewer(document);
			if (viewer == null) {
				viewer = ViewerTools.open(document);
				// register a handler that listens on an explicit close of the
				// viewer and then shuts down the packet
				if (viewer != null) {
					viewer.addNotificationListener(StoppedEvent.ID,
							new INotificationListener() {
								@Override
								public void handleEvent(Event anEvent) {
									packet.shutdown();
								}
							});
					getProcessors(packet).add(viewer);
				}
			}
			return viewer;
		} finally {
			document.release(null);
		}
	}

}
