package de.obvara.stage.sampling.packet.monitor;

import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.packet.io.common.CommonPacketTrackingState;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.IPacketHandler;
import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * A class to monitor a directory for packet detection and state change
 * tracking.
 * 
 * <ul>
 * <li>A packet is something similar to a document. It consists of a main file
 * (the main packet file identified by {@code packetFileAttachmentExtensions})
 * and a variable number of attachments that are identified by the
 * {@code packetAttachmentExtensions}.
 * <li>A packet is identified by the existence of a base file. This base file
 * is the basis for the generation of all packet files, so if the base file
 * exists we know we are creating a new packet.
 * <li>The packet can be in {@code trackingState} which means there is a "state"
 * object related to the base file, but the result of this states validation
 * function returns {@code false}. This means the base file is there so we
 * suspect a new packet but it is not yet final (e.g. a directory needs time to
 * be filled).
 * <li>The packet can be in locked {@code lockedState} which means that while
 * there is a valid packet the corresponding input data is not accessible. This
 * can occur when the packet file is there but the file lock is still hold by
 * the producing process.
 * <li>When a packet is fully present like described in {@code trackingState}
 * and {@code lockedState}, it will be added to the {@code detectedPackets} list
 * ({@link #triggerChanged(Object, Object, Object)} on
 * {@link IPacketMonitor#ATTR_PACKETS} will be called).
 * </ul>
 * 
 * It has to be started by calling {@link #start()} and stopped by calling
 * {@link #stop()}. While being stopped, a start may be performed with another
 * set of configuration values (update interval, root directory) lateron for
 * example.
 * 
 * A timer ({@code ScheduledExecutorService}) is used for further processing of
 * newly detected files at a configurable interval - see
 * {@link #getUpdateInterval()}.
 */
public class GenericPacketMonitor implements IStartStop, IPacketMonitor {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Attribute used to store the current tracking state on a packet
	 */
	private static final Attribute ATTR_TRACKINGSTATE = new Attribute(
			"trackingState");

	public static final String PREFS_UPDATEINTERVAL = "updateInterval";

	public static final String PREFS_CHANGETRACKINTERVAL = "changeTrackInterval";

	/**
	 * The root of the preferences for this class.
	 */
	public final static String PREFS_ROOT = "monitor";

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private volatile boolean started = false;

	private int updateInterval = 5000;

	private ScheduledExecutorService changeTracker;

	private ScheduledExecutorService monitorScheduler;

	/**
	 * A list of {@link Packet} instances that are ready for further processing.
	 */
	protected final List<IPacket> detectedPackets = new ArrayList<IPacket>();

	/**
	 * The directory where we expect packets to appear.
	 */
	private File inputDirectory;

	/**
	 * List of packet which are currently tracked for state changes
	 * (trackingState false, locked true or false).
	 */
	protected final List<IPacket> trackedPackets = new ArrayList<IPacket>();

	private String filterPattern = null;

	private boolean filterRegex = false;

	/** the packetHandler that controls packet movements */
	private final IPacketHandler packetHandler;

	private java.io.FileFilter fileFilter;

	private Throwing.Consumer<Packet> fnPacketDecorator;

	private Throwing.Consumer<Packet> fnPacketLoader;

	private Function<Packet, CommonPacketTrackingState> fnPacketTrackingStateFactory;

	private int changeTrackInterval = 500;

	public GenericPacketMonitor(IPacketHandler packetHandler) {
		this.packetHandler = packetHandler;
	}

	/**
	 * The loader runs under the monitor lock. If it throws, the packet is left in neither list, so
	 * a later scan creates and tracks it again. The event below fires either way.
	 */
	protected void addDetectedPacket(Packet packet,
			CommonPacketTrackingState state) {
		synchronized (this) {
			try {
				getFnPacketLoader().accept(packet);
				detectedPackets.add(packet);
			} catch (Exception e) {
				Log.log(Level.WARN, "Exception: "+e.getMessage(), e);
				packet.getLog()
				.log(Level.WARN, "Exception: "+e.getMessage(), e);
			}
			
		}
		// Fired outside the synchronized block, so listeners never run while the monitor lock is
		// held.
		triggerChanged(ATTR_PACKETS, null, packet);
	}

	@Override
	public void addNotificationListener(EventType eventType,
			INotificationListener notificationListener) {
		dispatcher.addNotificationListener(eventType, notificationListener);
	}

	protected void addTrackedPacket(Packet packet) {
		synchronized (this) {
			// update() builds a new Packet for every file on each scan, so this duplicate check
			// relies on Packet equality, not identity.
			if (trackedPackets.contains(packet)) {
				return;
			}
			if (packet.getLog().isLoggable(Level.DEBUG)) {
				packet.getLog().debug(
						"packet " + packet.getLabel() + " track...");
			}
			trackedPackets.add(packet);
			// The first check runs at once and only creates the tracking state; validity is first
			// tested one changeTrackInterval later.
			scheduleTrackChange(packet, 0);
		}
		// caller is responsible for triggering changes
	}

	protected Packet createPacket(File baseFile) {
		Packet packet = new Packet(getPacketHandler(), baseFile);
		packet.setPacketFileAttachmentExtensions(SamplingEnvironment.get()
				.getPacketFileAttachmentExtensions());
		packet.setPacketAttachmentExtensions(SamplingEnvironment.get()
				.getPacketAttachmentExtensions());
		packet.setKeepLastModified(SamplingEnvironment.get()
				.isKeepLastModified());
		return packet;
	}

	/**
	 * Used to add custom attributes to a newly created packet. This may be
	 * overriden to specialize a packet.
	 * 
	 * @param packet
	 *            The packet to be decorated.
	 * @throws Exception
	 */
	protected void decoratePacket(Packet packet) throws Exception {
		if (fnPacketDecorator != null) {
			fnPacketDecorator.accept(packet);
		}
	}

	public int getChangeTrackInterval() {
		return changeTrackInterval;
	}

	/**
	 * @return The list of detected packets.
	 */
	public List<IPacket> getDetectedPackets() {
		return detectedPackets;
	}

	public java.io.FileFilter getFileFilter() {
		return fileFilter;
	}

	public String getFilterPattern() {
		return filterPattern;
	}

	public Throwing.Consumer<Packet> getFnPacketDecorator() {
		return fnPacketDecorator;
	}

	public Throwing.Consumer<Packet> getFnPacketLoader() {
		return fnPacketLoader;
	}

	public Function<Packet, CommonPacketTrackingState> getFnPacketTrackingStateFactory() {
		return fnPacketTrackingStateFactory;
	}

	public File getInputDirectory() {
		// Falls back to the environment's directory when none is set; null if there is no
		// environment either.
		if (inputDirectory == null) {
			if (SamplingEnvironment.get() == null) {
				return null;
			}
			return SamplingEnvironment.get().getInputDirectory();
		}
		return inputDirectory;
	}

	@Override
	public IPacketHandler getPacketHandler() {
		return packetHandler;
	}

	@Override
	public List<IPacket> getPackets() {
		return getDetectedPackets();
	}

	public int getUpdateInterval() {
		return updateInterval;
	}

	public boolean isFilterRegex() {
		return filterRegex;
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	public void preferencesRestore(IPreferences prefs) {
		setUpdateInterval(prefs.getInt(PREFS_UPDATEINTERVAL, getUpdateInterval()));
		setChangeTrackInterval(prefs.getInt(PREFS_CHANGETRACKINTERVAL, getChangeTrackInterval()));
	}

	public void preferencesStore(IPreferences prefs) {
	}

	@Override
	public void removeNotificationListener(EventType eventType,
			INotificationListener notificationListener) {
		dispatcher.removeNotificationListener(eventType, notificationListener);
	}

	protected void removeTrackedPacket(Packet trackedPacket) {
		synchronized (this) {
			trackedPackets.remove(trackedPacket);
		}
		// caller is responsible for triggering changes
	}

	protected synchronized void scheduleTrackChange(final Packet packet, long delay) {
		// changeTracker exists only between start() and stop(); once stopped, the packet is no
		// longer tracked and a later scan picks it up again.
		if (changeTracker == null) {
			trackedPackets.remove(packet);
			return;
		}
		changeTracker.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					trackChange(packet);
				} catch (RuntimeException e) {
					Log.log(Level.WARN, "Exception: " + e.getMessage(), e);
					removeTrackedPacket(packet);
				}
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	protected void scheduleUpdate() {
		// A one-shot task that reschedules itself at the end, so scans never overlap and a changed
		// interval applies from the next run. Exceptions are caught so the chain is not broken.
		final ScheduledExecutorService scheduler = monitorScheduler;
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					boolean changed = update();
					if (changed) {
						// Fires after every completed scan, even when no packet was added or
						// removed.
						triggerChanged(ATTR_PACKETS, null, null);
					}
				} catch (Exception e) {
					Log.log(Level.WARN, getClass().getName()
							+ " unexpected exception", e);
				}
				synchronized (GenericPacketMonitor.this) {
					if (monitorScheduler == scheduler) {
						scheduleUpdate();
					}
				}
			}
		}, getUpdateInterval(), TimeUnit.MILLISECONDS);
	}

	public void setChangeTrackInterval(int changeInterval) {
		// Negative values clamp to 0; for example, -100 means immediate re-checks.
		if (changeInterval < 0) {
			changeInterval = 0;
		}
		this.changeTrackInterval = changeInterval;
	}

	public void setFileFilter(java.io.FileFilter fileFilter) {
		this.fileFilter = fileFilter;
	}

	@Override
	public void setFilterPattern(String filterPattern) {
		// An unchanged pattern causes no rescan. When started, a new pattern is applied at once on
		// the caller's thread.
		if (LangTools.equals(this.filterPattern, filterPattern)) {
			return;
		}
		this.filterPattern = filterPattern;
		if (isStarted()) {
			update();
		}
	}

	@Override
	public void setFilterRegex(boolean filterRegex) {
		if (LangTools.equals(this.filterRegex, filterRegex)) {
			return;
		}
		this.filterRegex = filterRegex;
		if (isStarted()) {
			update();
		}
	}

	/**
	 * Set a {@link Throwing.Consumer} to be called after the creation of a
	 * {@link Packet} instance and before it is added into the
	 * {@code detectedPackets} list.
	 * 
	 * @param fnPacketDecorator
	 *            a consumer called to allow further decorations of the
	 *            {@link Packet} instance
	 */
	public void setFnPacketDecorator(Throwing.Consumer<Packet> fnPacketDecorator) {
		this.fnPacketDecorator = fnPacketDecorator;
	}

	public void setFnPacketLoader(Throwing.Consumer<Packet> fnPacketLoader) {
		this.fnPacketLoader = fnPacketLoader;
	}

	public void setFnPacketTrackingStateFactory(
			Function<Packet, CommonPacketTrackingState> fnPacketTrackingStateFactory) {
		this.fnPacketTrackingStateFactory = fnPacketTrackingStateFactory;
	}

	public void setInputDirectory(File inputDirectory) {
		this.inputDirectory = inputDirectory;
	}

	public void setUpdateInterval(int updateInterval) {
		this.updateInterval = updateInterval;
	}

	@Override
	public synchronized void start() {
		started = true;
		// Fresh single-thread daemon executors on each start. All track checks run one after
		// another, as do all scans, and neither keeps the JVM alive.
		changeTracker = Executors
				.newSingleThreadScheduledExecutor(ThreadTools
						.newThreadFactoryDaemon(getClass().getName()
								+ " packet change tracker"));
		monitorScheduler = Executors
				.newSingleThreadScheduledExecutor(ThreadTools
						.newThreadFactoryDaemon(getClass().getName()
								+ " packet monitor"));
		scheduleUpdate();
	}

	@Override
	public synchronized void stop() {
		started = false;
		trackedPackets.clear();
		if (monitorScheduler != null) {
			monitorScheduler.shutdownNow();
			monitorScheduler = null;
		}
		if (changeTracker != null) {
			changeTracker.shutdownNow();
			changeTracker = null;
		}
	}

	@Override
	public boolean stopRequested(Set bundles) {
		return true;
	}

	/**
	 * Called from {@link #scheduleTrackChange(Packet, long)}.
	 * 
	 * Be sure to call methods making use of synchronization here because this
	 * method operates outside the caller's thread. When tracking of packet
	 * changes ends the changed file will be shifted from the tracked packets to
	 * detected packets (see
	 * {@link #addDetectedPacket(Packet, CommonPacketTrackingState)}).
	 * 
	 * @param packet
	 */
	protected void trackChange(Packet packet) {
		boolean trackingFinished = false;

		// A vanished base file ends tracking without detection.
		if (!packet.getBaseFile().exists()) {
			// base file is gone, stop tracking
			trackingFinished = true;
		} else {
			CommonPacketTrackingState trackingState = (CommonPacketTrackingState) packet
					.getAttribute(ATTR_TRACKINGSTATE);
			if (trackingState == null) {
				// The first pass only creates the state, so detection takes at least one
				// changeTrackInterval (500 ms by default).
				packet.setAttribute(ATTR_TRACKINGSTATE, getFnPacketTrackingStateFactory()
						.apply(packet));
				scheduleTrackChange(packet, getChangeTrackInterval());
			} else if (trackingState.isValid()) {
				//
				// remove this packet from tracking
				//
				removeTrackedPacket(packet);
				//
				// add to detected
				//
				addDetectedPacket(packet, trackingState);
			} else {
				// keep on tracking
				scheduleTrackChange(packet, getChangeTrackInterval());
			}
		}
		if (trackingFinished) {
			removeTrackedPacket(packet);
		}
	}

	protected void triggerChanged(Object type, Object data, Object data2) {
		triggerEvent(new AttributeChangedEvent(this, type, data, data2));
	}

	protected void triggerEvent(Event event) {
		try {
			this.dispatcher.triggerEvent(event);
		} catch (RuntimeException e) {
			// never fail because of problems in dispatching
			Log.log(Level.WARN, "unexpected exception", e);
		}
	}

	/**
	 * Called from {@link #scheduleUpdate()}.
	 * 
	 * Be sure to call methods making use of synchronization here because this
	 * method operates outside the caller's thread. All files in the input
	 * directory will be checked here. If a file's packet matches the filter
	 * and is not yet known, it is directed to
	 * {@link #addTrackedPacket(Packet)}.
	 * 
	 * detected packets are those which are ready to be handled by the rest of
	 * framework.
	 * 
	 * tracked packets are those in tracking state from {@link #trackChange}
	 * 
	 * @return true if the input directory has been scanned
	 */
	protected boolean update() {
		if ((getInputDirectory() == null) || (!getInputDirectory().exists())) {
			return false;
		}

		synchronized (this) {
			//
			// remove closed packets from detected packets list
			//
			Iterator it = detectedPackets.iterator();
			while (it.hasNext()) {
				if (((IPacket) it.next()).isClosed()) {
					it.remove();
				}
			}

			// A null filter lists every entry. listFiles returns null if the path is not a
			// directory or cannot be read.
			File files[] = getInputDirectory().listFiles(getFileFilter());
			if (files == null) {
				return false;
			}
			// the list is used to remember the detected packets; those that
			// are no longer found in the input directory are removed below.
			//
			List oldListing = new ArrayList(detectedPackets);
			for (File file : files) {
				Packet packet = createPacket(file);
				try {
					// A decorator failure skips the file for this scan only; it is tried again on
					// the next.
					decoratePacket(packet);
				} catch (Exception e) {
					// ignored
					continue;
				}
				if (!StringTools.isEmpty(getFilterPattern())) {
					if (isFilterRegex()) {
						// A regex must match the whole name. A plain pattern is a case-insensitive
						// substring, so "INV" matches "invoice_1".
						if (!packet.getName().matches(getFilterPattern())) {
							continue;
						}
					} else {
						if (packet.getName().toLowerCase()
								.indexOf(getFilterPattern().toLowerCase()) < 0) {
							continue;
						}
					}
				}
				// Locked packets are skipped and checked again on the next scan.
				if (packet.isLocked()) {
					continue;
				}
				oldListing.remove(packet);
				if (detectedPackets.contains(packet)
						|| trackedPackets.contains(packet)) {
					continue;
				}
				// Only packets seen for the first time are initialized and acquired before
				// tracking.
				packet.initialize();
				packet.acquire();
				addTrackedPacket(packet);
			}

			//
			// managed packets that have vanished from input directory do not
			// need further processing.
			//
			detectedPackets.removeAll(oldListing);
			// true means the directory was scanned, not that anything changed.
			return true;
		}
	}

}
