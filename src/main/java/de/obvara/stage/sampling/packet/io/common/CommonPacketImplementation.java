package de.obvara.stage.sampling.packet.io.common;

import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.IPacketHandler;
import de.obvara.stage.sampling.packet.model.Packet;
import de.obvara.stage.sampling.packet.monitor.GenericPacketMonitor;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.yalf.api.ILogger;

import java.io.FileFilter;
import java.io.IOException;
import java.util.function.Function;

/**
 * The abstract packet implementation that provides required infrastructure
 * methods.
 *
 */
public abstract class CommonPacketImplementation implements IPacketHandler, IPreferencesSupport, IPreferencesSyncher {
	/**
	 * Shared logger for this package.
	 */
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Created lazily by getPreferences, so it stays null until first use.
	 */
	private IPreferences preferences;

	private SamplingEnvironment environment;

	@Override
	public void close(Packet packet) {
	}

	protected abstract FileFilter createFileFilter();

	/**
	 * Defers to the hook at call time, so subclasses override hookPacketDecorate rather than this
	 * factory.
	 */
	protected Throwing.Consumer<Packet> createPacketDecorator() {
		return (packet) -> hookPacketDecorate(packet);
	}

	protected Throwing.Consumer<Packet> createPacketLoader() {
		return (packet) -> hookPacketLoad(packet);
	}

	/**
	 * Build a fully configured packet monitor.
	 * 
	 * @return The configured packet monitor.
	 */
	public GenericPacketMonitor createPacketMonitor() {
		GenericPacketMonitor packetMonitor = new GenericPacketMonitor(this);
		packetMonitor.setFileFilter(createFileFilter());
		packetMonitor.setFnPacketDecorator(createPacketDecorator());
		packetMonitor.setFnPacketTrackingStateFactory(createPacketTrackingStateFactory());
		packetMonitor.setFnPacketLoader(createPacketLoader());
		return packetMonitor;
	}

	protected abstract Function<Packet, CommonPacketTrackingState> createPacketTrackingStateFactory();

	/**
	 * The node is named after the runtime class, so each subclass gets its own node. It is read
	 * from SamplingEnvironment.get(), not from the environment set via setEnvironment.
	 */
	protected IPreferences createPreferences() {
		return SamplingEnvironment.get().getPreferences().node(getClass().getName());
	}

	public SamplingEnvironment getEnvironment() {
		return environment;
	}

	public IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	/**
	 * A hook to influence the packet attributes after basic import is performed.
	 * By default this methods does nothing.
	 * 
	 * @param packet
	 *          The import packet.
	 * @throws IOException
	 *           When import fails.
	 */
	protected void hookPacketDecorate(Packet packet) throws IOException {
	}

	/**
	 * A hook to influence packet behavior.
	 * 
	 * @param packet
	 *          The import packet.
	 * @throws IOException
	 *           When import fails.
	 */
	protected void hookPacketLoad(Packet packet) throws IOException {
	}

	@Override
	public boolean isLocked(IPacket packet) {
		FileTools.Lock externalLock = (FileTools.Lock) ((Packet) packet).getExternalLock();
		if (externalLock != null && externalLock.isValid()) {
			return true;
		}
		try {
			return FileTools.isLocked(packet.getWorkFile());
		} catch (Exception e) {
			// treat an unreadable lock state as locked
		}
		return true;
	}

	@Override
	public FileTools.Lock lock(IPacket packet) {
		FileTools.Lock externalLock = (FileTools.Lock) ((Packet) packet).getExternalLock();
		if (externalLock != null && externalLock.isValid()) {
			// a valid external lock prevents creating a new one
			return null;
		}
		try {
			return FileTools.lock(packet.getWorkFile());
		} catch (Exception e) {
			// no lock could be acquired
		}
		return null;
	}

	public void preferencesRestore() {
	}

	public void preferencesStore() {
	}

	public void setEnvironment(SamplingEnvironment environment) {
		this.environment = environment;
	}

	@Override
	public void unlock(IPacket packet) {
		FileTools.Lock externalLock = (FileTools.Lock) ((Packet) packet).getExternalLock();
		if (externalLock != null) {
			externalLock.release();
		}
	}

}
