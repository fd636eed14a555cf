/*
 * Holds the configuration and working state of a packet-sampling application. It reads its
 * settings from a preferences tree and tracks packets reported by a packet monitor, keeping
 * packets that are not yet opened in availablePackets and opened ones in activePackets. start sets
 * the started flag, runs preferencesRestore and then update. preferencesRestore configures
 * directories, flags, limits, script code exits, the comparator, the packet implementation and the
 * sampling strategy, and installs a new monitor last. Monitor changes rebuild the available list
 * and may auto-open its first packet, and each list change is announced to listeners as an
 * AttributeChangedEvent. One lock guards both lists, started and autoOpenActive, and events are
 * fired after that lock is released.
 */
package de.obvara.stage.sampling.app;

import com.cabaret.application.common.ApplicationLocatorFactory;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.stage.sampling.packet.io.common.CommonPacketImplementation;
import de.obvara.stage.sampling.packet.io.dir.DirPacketImplementation;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.stage.sampling.packet.model.PacketModifiedComparator;
import de.obvara.stage.sampling.packet.monitor.GenericPacketMonitor;
import de.obvara.stage.sampling.packet.sampling.CommonSamplingStrategy;
import de.obvara.stage.sampling.packet.sampling.LinearSamplingStrategy;
import de.obvara.stage.sampling.packet.sampling.NoSamplingStrategy;
import de.obvara.stage.sampling.packet.sampling.RandomSamplingStrategy;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IReferenceCounter;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The configuration and working environment for the application.
 */
@BeanComponent(role = "application.lifecycle")
@SuppressWarnings("rawtypes")
public class SamplingEnvironment implements IFileEnvironment, IStartStop,
		IPreferencesSupport, IPreferencesSyncher, INotificationSupport,
		IElementConfigurable, IContextSupport {

	/**
	 * default set of document extensions which will be preserved in a packet.
	 */
	public final static String DEFAULT_PACKETFILEATTACHMENTS = ".p7s;.pkcs7;.pkcs#7;.log;.jpl;.txt;.tv;.xml";

	/**
	 * default set of file extensions which will be preserved in a packet.
	 */
	public final static String DEFAULT_PACKETATTACHMENTS = ".log";

	/**
	 * Fired with null old and new values whenever availablePackets is rebuilt or shrunk, so
	 * listeners must reread the list through getPackets.
	 */
	public final static Attribute ATTR_AVAILABLEPACKETS = new Attribute(
			"availablePackets");

	/**
	 * Fired with null old and new values after a packet is added to or removed from activePackets.
	 * Listeners read the current state through getActivePackets.
	 */
	public final static Attribute ATTR_ACTIVEPACKETS = new Attribute(
			"activePackets");

	/**
	 * Set by every constructor call, so it refers to the most recently constructed instance. It is
	 * null until one exists.
	 */
	static private SamplingEnvironment ACTIVE;

	/**
	 * Returns the last constructed instance whether or not it has been started.
	 */
	public static SamplingEnvironment get() {
		return ACTIVE;
	}

	/**
	 * Most of the keys below are read from the environment node in preferencesRestore and
	 * createFile. restrictCount, restrictTime and signatureContainerExtension come from the
	 * signature node, while packetComparator and implementation come from the root node.
	 */
	public static final String PREFS_ERRORDIRECTORY = "errorDirectory";

	public static final String PREFS_REJECTEDDIRECTORY = "rejectedDirectory";

	public static final String PREFS_INPUTDIRECTORY = "inputDirectory";

	/**
	 * Holds a class name that preferencesRestore instantiates as the CommonPacketImplementation.
	 * If the key is missing, DirPacketImplementation is used.
	 */
	public static final String PREFS_IMPLEMENTATION = "implementation";

	/**
	 * preferencesRestore reads this boolean and uses it to pick DocumentLocatorFactory when true
	 * or ApplicationLocatorFactory when false.
	 */
	public static final String PREFS_TRUSTED = "trusted";

	public static final String PREFS_AUTOOPEN = "autoOpen";

	public static final String PREFS_KEEPLASTMODIFIED = "keepLastModified";

	public static final String PREFS_AUTORELEASE = "autoRelease";

	public static final String PREFS_VALIDATEBEFOREPUBLISH = "validateBeforePublish";

	public static final String PREFS_AUTOCLOSE = "autoClose";

	public static final String PREFS_FILTERPATTERN = "filterPattern";

	public static final String PREFS_FILTERREGEX = "filterRegex";

	public static final String PREFS_FILTERSHOW = "filterShow";

	public static final String PREFS_OUTPUTDIRECTORY = "outputDirectory";

	public static final String PREFS_WORKDIRECTORY = "workDirectory";

	public static final String PREFS_ENVIRONMENT = "environment";

	public static final String PREFS_DLGMAXPACKETFILESEXCEEDEDTOGGLE = "dlgMaxPacketFilesExceededToggle";

	public static final String PREFS_DLGMAXPACKETFILESEXCEEDEDRESULT = "dlgMaxPacketFilesExceededResult";

	public static final String PREFS_MAXPACKETFILES = "maxPacketFiles";

	public static final String PREFS_MAXPAGES = "maxPages";

	public static final String PREFS_MAXPENDINGPACKETS = "maxPendingPackets";

	public static final String PREFS_TOOLBARLOCATIONX = "toolbarLocationX";

	public static final String PREFS_TOOLBARLOCATIONY = "toolbarLocationY";

	public static final String PREFS_MAXOPENPACKETS = "maxOpenPackets";

	public static final String PREFS_PACKETFILEATTACHMENTS = "packetFileAttachments";

	/**
	 * Holds a class name for a Comparator that is created reflectively. An empty value or a class
	 * that fails to load falls back to PacketModifiedComparator.
	 */
	public static final String PREFS_PACKETCOMPARATOR = "packetComparator";

	public static final String PREFS_PACKETATTACHMENTS = "packetAttachments";

	public static final String PREFS_SIGNATURE = "signature";

	public static final String PREFS_RESTRICTCOUNT = "restrictCount";

	public static final String PREFS_RESTRICTTIME = "restrictTime";

	/**
	 * The onXxx keys hold script source that createCodeExit turns into a CodeExit. An empty value
	 * leaves the matching functor null.
	 */
	public static final String PREFS_ONREJECTDONE = "onRejectDone";

	public static final String PREFS_ONOPENDONE = "onOpenDone";

	public static final String PREFS_ONOPENBEFORE = "onOpenBefore";

	public static final String PREFS_ONFAILDONE = "onFailDone";

	public static final String PREFS_ONACCEPTDONE = "onAcceptDone";

	public static final String PREFS_ONPROCESSDONE = "onProcessDone";

	public static final String PREFS_ONPUBLISHDONE = "onPublishDone";

	/**
	 * Supplies the titles and texts of the dialogs and the error report shown by doOpen.
	 */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The constant name differs from its key string errorOnCollision. preferencesRestore stores
	 * the value directly in the errorOnCollision field.
	 */
	public static final String PREFS_COLLISIONHANDLING = "errorOnCollision";

	/**
	 * A plain object key rather than an Attribute. setFilterPattern fires it with the new pattern
	 * as the new value.
	 */
	public static final Object ATTR_FILTERCHANGED = "fc";

	public static final String PREFS_SIGNATURECONTAINEREXTENSION = "signatureContainerExtension";

	public static final String PREFS_SIGNERFACTORY = "signerFactory";

	static private final ILogger Log = PACKAGE.Log;

	/**
	 * If true, available packets are opened automatically
	 */
	private boolean autoOpen = false;

	/**
	 * These defaults only take effect when a key is missing, because preferencesRestore passes
	 * each current field value as the default of its getter call.
	 */
	private boolean autoRelease = false;

	private boolean validateBeforePublish = true;

	private boolean autoClose = true;

	/**
	 * Delivers every event built by triggerEvent to listeners registered through
	 * addNotificationListener, with this environment as the event source.
	 */
	private final EventDispatcher dispatcher;

	/**
	 * Guarded by lock. addActivePacket, checkAvailablePackets, checkAutoOpen and update all do
	 * nothing while it is false.
	 */
	private boolean started = false;

	/**
	 * Created lazily by getPreferences on first use.
	 */
	private IPreferences preferences;

	private boolean keepLastModified = false;

	/**
	 * Null until preferencesRestore sets it. packetMonitorInstall depends on it to create the
	 * monitor, so the implementation must be set first.
	 */
	private CommonPacketImplementation implementation;

	/**
	 * The five directory fields stay null until configureDirectories runs at the start of
	 * preferencesRestore.
	 */
	private File errorDirectory;

	private File rejectedDirectory;

	private File inputDirectory;

	private File outputDirectory;

	private File workDirectory;

	private int toolbarLocationX = 0;

	private int toolbarLocationY = 0;

	/**
	 * Read from the signature node, where preferencesInit writes "0" as the default.
	 */
	private int restrictCount = 0;

	private int restrictTime = 0;

	/**
	 * Stored as given by setContext. When it is an IFileEnvironment it also replaces
	 * fileEnvironment.
	 */
	private Object context;

	/**
	 * The {@link List} of all available packets.
	 */
	private final List<IPacket> availablePackets = new ArrayList<>();

	/**
	 * The {@link List} of all active packets.
	 */
	private final List<IPacket> activePackets = new ArrayList<>();

	/**
	 * Guard for critical regions with packet monitors and packets
	 */
	private final Object lock = new Object();

	/**
	 * Registered on the monitor in packetMonitorInstall and removed in packetMonitorDispose. Any
	 * attribute change from the monitor, whatever the attribute, runs a full update.
	 */
	private final INotificationListener<AttributeChangedEvent> listenPacketMonitorChanged = new INotificationListener<AttributeChangedEvent>() {
		public void handleEvent(AttributeChangedEvent event) {
			onPacketMonitorChanged();
		}
	};

	/**
	 * Attached to a packet when addActivePacket accepts it and detached in removeActivePacket, so
	 * only active packets are observed.
	 */
	private final INotificationListener<AttributeChangedEvent> listenPacketChanged = new INotificationListener<AttributeChangedEvent>() {
		public void handleEvent(AttributeChangedEvent event) {
			onPacketChanged(event);
		}
	};

	/**
	 * Chosen from PREFS_TRUSTED in preferencesRestore. start sets DocumentLocatorFactory just
	 * before that call.
	 */
	private ILocatorFactory locatorFactory;

	/**
	 * Defaults to true when the environment node lacks the PREFS_TRUSTED key.
	 */
	private boolean trusted = true;

	/**
	 * The extension replacing an existing signature container, if a new
	 * signature is added. The default value is ".p7s"
	 */
	private String signatureContainerExtension = ".p7s";

	/**
	 * A semicolon-separated list of extensions, initialised from DEFAULT_PACKETATTACHMENTS and
	 * overwritten from preferences.
	 */
	private String packetAttachmentExtensions = DEFAULT_PACKETATTACHMENTS;

	/**
	 * The extensions of attachments to packet files
	 */
	private String packetFileAttachmentExtensions = DEFAULT_PACKETFILEATTACHMENTS;

	/**
	 * The filter pattern applied by the packet monitor
	 */
	private String filterPattern = null;

	/**
	 * A value of zero or less disables the check in doOpen. Above the limit, the user is asked
	 * whether to open the packet anyway.
	 */
	private int maxPacketFiles = 250;

	/**
	 * The default of -1 means doOpen skips the page-count check.
	 */
	private int maxPages = -1;

	/**
	 * Stored and exposed through getMaxPendingPackets; nothing in this class reads it otherwise.
	 */
	private int maxPendingPackets = 3;

	/**
	 * Caps the size of activePackets. checkAutoOpen and doOpen both compare against it before
	 * opening a packet.
	 */
	private int maxOpenPackets = 3;

	/**
	 * setFilterRegex only stores this flag. The monitor receives it in packetMonitorInstall.
	 */
	private boolean filterRegex = false;

	/**
	 * Only stored here and exposed through isFilterShow.
	 */
	private boolean filterShow = true;

	/**
	 * Each onXxx functor is either a CodeExit built by createCodeExit or null when the preference
	 * is empty.
	 */
	private IFunctor onRejectDone;

	private IFunctor onOpenDone;

	private IFunctor onOpenBefore;

	private IFunctor onAcceptDone;

	private IFunctor onFailDone;

	private IFunctor onProcessDone;

	private IFunctor onPublishDone;

	/**
	 * getBaseDir, getProfileDir, getTempDir and getWorkingDir all delegate to this field. It
	 * starts as FileEnvironment.get() and may be replaced by setContext.
	 */
	private IFileEnvironment fileEnvironment;

	/**
	 * Indicates, if there should be a warning, when trying to open a packet
	 * that contains the target:<br>
	 * <ul>
	 * <li>output</li>
	 * <li>rejected</li>
	 * <li>error</li>
	 * </ul>
	 * directory
	 */
	private boolean errorOnCollision = false;

	/**
	 * true, if the current environment is in autoOpen mode
	 */
	private boolean autoOpenActive = false;

	/**
	 * Sorts availablePackets. Because checkAutoOpen opens the first entry, the comparator decides
	 * which packet is auto-opened next.
	 */
	private Comparator<IPacket> comparator = new PacketModifiedComparator();

	/**
	 * Replaced by a new monitor on every preferencesRestore; the previous one is stopped first.
	 */
	private GenericPacketMonitor packetMonitor;

	private CommonSamplingStrategy samplingStrategy;

	/**
	 * Registers this instance as ACTIVE before the dispatcher exists, so get() can return it while
	 * construction is still running.
	 */
	public SamplingEnvironment() {
		super();
		ACTIVE = this;
		dispatcher = new EventDispatcher(this);
		fileEnvironment = FileEnvironment.get();
	}

	/**
	 * Returns true only when the environment is started and the packet was not already active. In
	 * that case the packet moves from the available list to the active list and gets the change
	 * listener. The event is fired after the lock is released, so listeners do not run while
	 * holding it.
	 */
	protected boolean addActivePacket(IPacket packet) {
		boolean added = false;
		//
		synchronized (lock) {
			// isStarted locks the same object again, which is allowed because Java monitors are
			// re-entrant.
			if (isStarted()) {
				if (!activePackets.contains(packet)) {
					activePackets.add(packet);
					availablePackets.remove(packet);
					// get notified about changes of the packet
					packet.addNotificationListener(AttributeChangedEvent.ID,
							listenPacketChanged);
					added = true;
				}
			}
		}
		if (added) {
			triggerChanged(ATTR_ACTIVEPACKETS, null, null);
		}
		return added;
	}

	/**
	 * Register <code>listener</code> for receiving all events described by
	 * <code>type</code>.
	 * 
	 * @param type
	 *            The event type filter
	 * @param listener
	 *            The listener to be registered.
	 */
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Handle the autoOpen functionality.
	 * <p>
	 * Consider if there is an available packet and try to open it
	 */
	protected void checkAutoOpen() {
		// Picks the first available packet while holding the lock and opens it after releasing the
		// lock. autoOpenActive turns away nested calls: if opening a packet leads to
		// removeActivePacket, the checkAutoOpen call made from there returns at once instead of
		// opening another packet.
		IPacket packet = null;
		synchronized (lock) {
			if (!isStarted()) {
				return;
			}
			if (!isAutoOpen()) {
				return;
			}
			//
			if (autoOpenActive) {
				// do not handle nested calls 
				return;
			}
			// For example, with maxOpenPackets 3 and three active packets, the method returns here
			// without setting autoOpenActive.
			if (activePackets.size() >= getMaxOpenPackets()) {
				// maximum number of open packets reached
				return;
			}
			// The flag is set before the lock is released, so any call arriving before the reset
			// below is turned away.
			autoOpenActive = true;
			// Only the first element is taken. An empty list leaves packet null and nothing is
			// opened.
			for (Iterator iterator = availablePackets.iterator(); iterator
					.hasNext();) {
				packet = (IPacket) iterator.next();
				break;
			}
		}
		if (packet != null) {
			// Passing report false suppresses the acknowledge dialogs and the error report inside
			// doOpen.
			doOpen(packet, false);
		}
		// The flag is reset whether or not a packet was found, which allows the next trigger to
		// try again.
		synchronized (lock) {
			autoOpenActive = false;
		}
	}

	/**
	 * Update {@link #availablePackets} based on the {@link #packetMonitor}
	 * scanning state.
	 * 
	 * 
	 */
	protected void checkAvailablePackets() {
		// Rebuilds availablePackets from the monitor's current packets, leaving out packets that
		// are active or already closed. The result is sorted with the comparator, so its first
		// entry is the one checkAutoOpen will pick.
		synchronized (lock) {
			if (!isStarted()) {
				return;
			}
			List packets = getPacketMonitor().getPackets();
			availablePackets.clear();
			for (Iterator iterator = packets.iterator(); iterator.hasNext();) {
				IPacket packet = (IPacket) iterator.next();
				// Skipping active packets keeps each packet in at most one of the two lists.
				if (activePackets.contains(packet)) {
					// packet is active ?
					continue;
				}
				if (packet.isClosed()) {
					// packet has been closed already
					continue;
				}
				availablePackets.add(packet);
			}
			//
			Collections.sort(availablePackets, getComparator());
		}
		// Fired after every rebuild, even when the content did not change.
		triggerChanged(ATTR_AVAILABLEPACKETS, null, null);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		
	}

	/**
	 * Each default path is relative and is resolved against the base directory, so "scan/input"
	 * becomes scan/input under the profile directory.
	 */
	protected void configureDirectories() {
		inputDirectory = createFile(PREFS_INPUTDIRECTORY, "scan/input");
		workDirectory = createFile(PREFS_WORKDIRECTORY, "scan/work");
		errorDirectory = createFile(PREFS_ERRORDIRECTORY, "scan/error");
		rejectedDirectory = createFile(PREFS_REJECTEDDIRECTORY, "scan/rejected");
		outputDirectory = createFile(PREFS_OUTPUTDIRECTORY, "scan/output");
	}

	/**
	 * Starts from an empty Args and merges into it the values under the node "<name>/call" of the
	 * root preferences.
	 */
	public IArgs createArgs(String name) {
		Args args = Args.create();
		PreferencesTools.mergeArgs(getPreferences().node(name).node("call"),
				args);
		return args;
	}

	/**
	 * Returns null for empty or null source, so the onXxx getters return null when no script is
	 * configured.
	 */
	protected CodeExit createCodeExit(String source) {
		if (StringTools.isEmpty(source)) {
			return null;
		}
		CodeExit exit = new CodeExit(this);
		exit.setType("JavaScript");
		exit.setSource(source);
		return exit;
	}

	/**
	 * Create a file from the environment preference <code>key</code>
	 * (defaulting to <code>defaultValue</code>), evaluated as a template and
	 * resolved against the base directory.
	 * 
	 * @param key
	 *            The preference key
	 * @param defaultValue
	 *            The path used if the preference is not set
	 * @return The resolved file
	 */
	protected File createFile(String key, String defaultValue) {
		// Reads the value from the environment node. For example, with no stored inputDirectory,
		// value is "scan/input".
		String value = getPreferences().node(PREFS_ENVIRONMENT).get(key,defaultValue);
		try {
			// The value is evaluated as a template with empty arguments. If evaluation throws an
			// EvaluationException, the raw preference value is kept.
			value = StringTools.safeString(TemplateEvaluator.get().evaluate(value, Args.create() ));
		} catch (EvaluationException e) {
			// use original value
		}
		// A relative value is resolved against getBaseDirectory, the profile directory.
		return FileTools.resolvePath(getBaseDirectory(), value);
	}

	/**
	 * Opens the root node named by getPreferencesName. Before returning it, the built-in defaults
	 * are written through the restricted "DEFAULT" view of that node.
	 */
	protected IPreferences createPreferences() {
		String preferencesName = getPreferencesName();
		IPreferences preferences = PreferencesFactory.get().getRoot()
				.node(preferencesName);
		preferencesInit(preferences.restrict("DEFAULT"));
		return preferences;
	}

	/**
	 * Chooses the strategy from the sampling node. doSampling false gives NoSamplingStrategy.
	 * doSampling true gives RandomSamplingStrategy when samplesIncludeRandom is true and
	 * LinearSamplingStrategy otherwise. With both keys missing, the defaults (true, false) give
	 * LinearSamplingStrategy.
	 */
	protected CommonSamplingStrategy createSamplingStrategy() {
		boolean doSampling = getPreferences().node("sampling").getBoolean("doSampling", true);
		boolean samplesIncludeRandom = getPreferences().node("sampling").getBoolean("samplesIncludeRandom", false);
		CommonSamplingStrategy strategy;
		if(doSampling) {
			if(samplesIncludeRandom) {
				strategy = new RandomSamplingStrategy();
			} else {
				strategy = new LinearSamplingStrategy();
			}
		} else {
			strategy = new NoSamplingStrategy();
		}
		return strategy;
	}

	/**
	 * Open and view the packet.
	 * 
	 * @param packet
	 * @param report
	 */
	public void doOpen(IPacket packet, boolean report) {
		// Locks the packet, then runs the open-count, file-count and page-count checks. Each check
		// that refuses the packet unlocks it before returning. Only after addActivePacket succeeds
		// is the packet hashed and opened.
		try {
			// A false return means the packet could not be locked. Nothing else is attempted.
			if (!packet.lock()) {
				if (report) {
					RequestConfirmation
							.requestAcknowledge(
									null,
									Msg.getMessage("SamplingEnvironment.MsgLocked.Title"), //$NON-NLS-1$
									Msg.getMessage(
											"SamplingEnvironment.MsgLocked.Msg", packet.getName()), //$NON-NLS-1$
									10);
				}
				return;
			}
			// Compares against a snapshot of the active list; addActivePacket does not check this
			// limit again.
			if (getActivePackets().size() >= getMaxOpenPackets()) {
				if (report) {
					RequestConfirmation
							.requestAcknowledge(
									null,
									Msg.getMessage("SamplingEnvironment.MsgMaxActivePacketReached.Title"), //$NON-NLS-1$
									Msg.getMessage("SamplingEnvironment.MsgMaxActivePacketReached.Msg"), //$NON-NLS-1$
									10);
				}
				packet.unlock();
				return;
			}
			// For example, with maxPacketFiles 250 and a packet of 300 files, a yes/no dialog
			// defaulting to No appears. Any answer other than Yes unlocks the packet and returns.
			if ((getMaxPacketFiles() > 0)
					&& (packet.getPacketFiles().size() > getMaxPacketFiles())) {
				de.obvara.tools.message.IMessage selection = RequestConfirmation.requestYesNo(
						null,
						Msg.getMessage("SamplingEnvironment.MsgMaxPacketFilesExceeded.Title"), //$NON-NLS-1$
						Msg.getMessage("SamplingEnvironment.MsgMaxPacketFilesExceeded.Msg", getMaxPacketFiles()), //$NON-NLS-1$
						RequestConfirmation.OPTION_NO);
				if (selection != RequestConfirmation.OPTION_YES) {
					packet.unlock();
					return;
				}
			}
			// With the default maxPages of -1 this check is skipped.
			if ((getMaxPages() > 0)
					&& (packet.getTotalPageCount() > getMaxPages())) {
				de.obvara.tools.message.IMessage selection = RequestConfirmation.requestYesNo(
						null,
						Msg.getMessage("SamplingEnvironment.MsgMaxPagesExceeded.Title"), //$NON-NLS-1$
						Msg.getMessage("SamplingEnvironment.MsgMaxPagesExceeded.Msg", getMaxPages()), //$NON-NLS-1$
						RequestConfirmation.OPTION_NO);
				if (selection != RequestConfirmation.OPTION_YES) {
					packet.unlock();
					return;
				}
			}
			// addActivePacket returns false when the environment is stopped or the packet is
			// already active. The packet is then unlocked again.
			if (addActivePacket(packet)) {
				try {
					// release(null) in the finally block runs even if hash or open throws. An
					// IOException then reaches the catch below.
					packet.hash();
					packet.open();
				} finally {
					packet.release(null);
				}
			} else {
				packet.unlock();
			}
		} catch (IOException e) {
			if (report) {
				Reporter.get().reportError(
						Msg.getString("SamplingEnvironment.ExOpenPacket.Title"), //$NON-NLS-1$
						Msg.getString("SamplingEnvironment.ExOpenPacket.Msg"), //$NON-NLS-1$
						e, 0);
			}
		}
	}

	/**
	 * Returns a copy taken under the lock, so callers can iterate it while packets are added or
	 * removed.
	 */
	public List<IPacket> getActivePackets() {
		ArrayList list;
		synchronized (lock) {
			list = new ArrayList<>(activePackets);
		}
		return list;
	}

	/**
	 * Delegates to fileEnvironment, which setContext may have replaced.
	 */
	@Override
	public File getBaseDir() {
		return fileEnvironment.getBaseDir();
	}

	/**
	 * Resolved baseDirectory to use for relative paths in the configuration.
	 * 
	 * @return The resolved baseDirectory to use for relative paths in the
	 *         configuration.
	 */
	public File getBaseDirectory() {
		// Resolved through FileEnvironment.get(), independent of any environment set by
		// setContext. All configured directories are made relative to this directory.
		return FileEnvironment.get().getProfileDir();
	}

	public Comparator<IPacket> getComparator() {
		return comparator;
	}

	public String getContainerExtension() {
		return signatureContainerExtension;
	}

	public Object getContext() {
		return context;
	}

	public File getErrorDirectory() {
		return errorDirectory;
	}

	public String getFilterPattern() {
		return filterPattern;
	}

	public CommonPacketImplementation getImplementation() {
		return implementation;
	}

	public File getInputDirectory() {
		return inputDirectory;
	}

	public ILocatorFactory getLocatorFactory() {
		return locatorFactory;
	}

	public int getMaxOpenPackets() {
		return maxOpenPackets;
	}

	public int getMaxPacketFiles() {
		return maxPacketFiles;
	}

	public int getMaxPages() {
		return maxPages;
	}

	public int getMaxPendingPackets() {
		return maxPendingPackets;
	}

	public IFunctor getOnAcceptDone() {
		return onAcceptDone;
	}

	public IFunctor getOnFailDone() {
		return onFailDone;
	}

	public IFunctor getOnOpenBefore() {
		return onOpenBefore;
	}

	public IFunctor getOnOpenDone() {
		return onOpenDone;
	}

	public IFunctor getOnProcessDone() {
		return onProcessDone;
	}

	public IFunctor getOnPublishDone() {
		return onPublishDone;
	}

	public IFunctor getOnRejectDone() {
		return onRejectDone;
	}

	public File getOutputDirectory() {
		return outputDirectory;
	}

	public String getPacketAttachmentExtensions() {
		return packetAttachmentExtensions;
	}

	public String getPacketFileAttachmentExtensions() {
		return packetFileAttachmentExtensions;
	}

	public GenericPacketMonitor getPacketMonitor() {
		return packetMonitor;
	}

	/**
	 * return all available packets
	 * 
	 * @return
	 */
	public List<IPacket> getPackets() {
		// Returns a copy of the available packets, taken under the lock and already in comparator
		// order.
		ArrayList list;
		synchronized (lock) {
			list = new ArrayList<>(availablePackets);
		}
		return list;
	}

	/**
	 * Creates the preferences on first call and returns the same instance afterwards.
	 */
	public IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	/**
	 * Names the root preferences node. Subclasses can override it to use a different tree.
	 */
	protected String getPreferencesName() {
		return "de.obvara.prefs.sampling"; //$NON-NLS-1$
	}

	@Override
	public File getProfileDir() {
		return fileEnvironment.getProfileDir();
	}

	public File getRejectedDirectory() {
		return rejectedDirectory;
	}

	public int getRestrictCount() {
		return restrictCount;
	}

	public int getRestrictTime() {
		return restrictTime;
	}

	public CommonSamplingStrategy getSamplingStrategy() {
		return samplingStrategy;
	}

	@Override
	public File getTempDir() {
		return fileEnvironment.getTempDir();
	}

	public int getToolbarLocationX() {
		return toolbarLocationX;
	}

	public int getToolbarLocationY() {
		return toolbarLocationY;
	}

	public File getWorkDirectory() {
		return workDirectory;
	}

	@Override
	public File getWorkingDir() {
		return fileEnvironment.getWorkingDir();
	}

	public boolean isAutoClose() {
		return autoClose;
	}

	public boolean isAutoOpen() {
		return autoOpen;
	}

	public boolean isAutoRelease() {
		return autoRelease;
	}

	public boolean isErrorOnCollision() {
		return errorOnCollision;
	}

	public boolean isFilterRegex() {
		return filterRegex;
	}

	public boolean isFilterShow() {
		return filterShow;
	}

	public boolean isKeepLastModified() {
		return keepLastModified;
	}

	/**
	 * Reads the flag under the lock so the value written by start or stop in another thread is
	 * seen.
	 */
	@Override
	public boolean isStarted() {
		synchronized (lock) {
			return started;
		}
	}

	public boolean isValidateBeforePublish() {
		return validateBeforePublish;
	}

	/**
	 * Implements listener for active packets. An active packet is removed when
	 * its reference count reaches zero; it is shut down when its state becomes
	 * final and not failed and autoClose is set.
	 * 
	 * @param event
	 */
	protected void onPacketChanged(AttributeChangedEvent event) {
		// A reference count of zero or less removes the packet from the active list. When a state
		// change reaches a final state that is not failed and autoClose is set, the packet is shut
		// down. The cast requires the reference-count event to carry an Integer as its new value.
		IPacket source = (IPacket) event.getSource();
		if (event.getAttribute() == IReferenceCounter.ATTR_REFERENCECOUNT) {
			if (((Integer) event.getNewValue()).intValue() <= 0) {
				removeActivePacket(source);
			}
		} else if (event.getAttribute() == IPacket.ATTR_STATE) {
			if (source.getState().isFinal() && (!source.getState().isFailed())) {
				if (isAutoClose() && (!source.getState().isFailed())) {
					source.shutdown();
				}
			}
		}
	}

	/**
	 * Update the available packets when the packet monitor changes.
	 * 
	 */
	protected void onPacketMonitorChanged() {
		update();
	}

	/**
	 * Stops the current monitor and unsubscribes from it. The field keeps the stopped monitor
	 * until packetMonitorInstall replaces it.
	 */
	protected void packetMonitorDispose() {
		if (getPacketMonitor() != null) {
			getPacketMonitor().stop();
			getPacketMonitor().removeNotificationListener(
					AttributeChangedEvent.ID, listenPacketMonitorChanged);
		}
	}

	/**
	 * Creates a monitor from the implementation and restores it first from the implementation's
	 * preferences and then from the "monitor" node, so values in the latter are applied last. The
	 * filter is applied and the listener registered before start, so changes from the first scan
	 * reach update.
	 */
	protected void packetMonitorInstall() {
		setPacketMonitor(getImplementation().createPacketMonitor());
		getPacketMonitor().preferencesRestore(
				getImplementation().getPreferences());
		getPacketMonitor().preferencesRestore(
				getPreferences().node("monitor"));
		getPacketMonitor().setFilterRegex(isFilterRegex());
		getPacketMonitor().setFilterPattern(getFilterPattern());
		getPacketMonitor().addNotificationListener(
				AttributeChangedEvent.ID, listenPacketMonitorChanged);
		getPacketMonitor().start();
	}

	/**
	 * Writes the built-in defaults for the five directories, the two signature limits and the two
	 * attachment extension lists into the given node.
	 */
	protected void preferencesInit(IPreferences preferences) {
		//
		preferences.node(PREFS_ENVIRONMENT).put(PREFS_INPUTDIRECTORY,
				"scan/input"); //$NON-NLS-1$
		preferences.node(PREFS_ENVIRONMENT).put(PREFS_WORKDIRECTORY,
				"scan/work"); //$NON-NLS-1$
		preferences.node(PREFS_ENVIRONMENT).put(PREFS_OUTPUTDIRECTORY,
				"scan/output"); //$NON-NLS-1$
		preferences.node(PREFS_ENVIRONMENT).put(PREFS_REJECTEDDIRECTORY,
				"scan/rejected"); //$NON-NLS-1$
		preferences.node(PREFS_ENVIRONMENT).put(PREFS_ERRORDIRECTORY,
				"scan/error"); //$NON-NLS-1$
		// Stored as strings. preferencesRestore reads them back with getInt, which yields 0 for
		// these values.
		preferences.node(PREFS_SIGNATURE).put(PREFS_RESTRICTCOUNT, "0"); //$NON-NLS-1$
		preferences.node(PREFS_SIGNATURE).put(PREFS_RESTRICTTIME, "0"); //$NON-NLS-1$
		preferences.node(PREFS_ENVIRONMENT).put(PREFS_PACKETFILEATTACHMENTS,
				DEFAULT_PACKETFILEATTACHMENTS);
		preferences.node(PREFS_ENVIRONMENT).put(PREFS_PACKETATTACHMENTS,
				DEFAULT_PACKETATTACHMENTS);
	}

	/**
	 * The order matters. Directories come first, and the old monitor is disposed before
	 * reconfiguring. The implementation must exist before the sampling keys are moved from its
	 * preferences, the strategy is created after the move, and the monitor is installed last
	 * because it needs the implementation and the filter settings.
	 */
	public void preferencesRestore() {
		configureDirectories();
		packetMonitorDispose();
		//
		IPreferences preferences = getPreferences().node(
				SamplingEnvironment.PREFS_ENVIRONMENT);
		//
		trusted = preferences.getBoolean(SamplingEnvironment.PREFS_TRUSTED,
				trusted);
		// Replaces the DocumentLocatorFactory that start set.
		if (trusted) {
			setLocatorFactory(DocumentLocatorFactory.get());
		} else {
			setLocatorFactory(ApplicationLocatorFactory.get());
		}
		//
		setAutoOpen(preferences.getBoolean(
				SamplingEnvironment.PREFS_AUTOOPEN, isAutoOpen()));
		setKeepLastModified(preferences.getBoolean(
				SamplingEnvironment.PREFS_KEEPLASTMODIFIED,
				isKeepLastModified()));
		setAutoRelease(preferences.getBoolean(SamplingEnvironment.PREFS_AUTORELEASE,
				isAutoRelease()));
		setValidateBeforePublish(preferences.getBoolean(
				SamplingEnvironment.PREFS_VALIDATEBEFOREPUBLISH,
				isValidateBeforePublish()));
		setAutoClose(preferences.getBoolean(SamplingEnvironment.PREFS_AUTOCLOSE,
				isAutoClose()));
		setPacketFileAttachmentExtensions(preferences.get(
				SamplingEnvironment.PREFS_PACKETFILEATTACHMENTS,
				getPacketFileAttachmentExtensions()));
		setPacketAttachmentExtensions(preferences.get(
				SamplingEnvironment.PREFS_PACKETATTACHMENTS,
				getPacketAttachmentExtensions()));
		setFilterPattern(preferences.get(
				SamplingEnvironment.PREFS_FILTERPATTERN, getFilterPattern()));
		setFilterRegex(preferences.getBoolean(
				SamplingEnvironment.PREFS_FILTERREGEX, isFilterRegex()));
		setFilterShow(preferences.getBoolean(
				SamplingEnvironment.PREFS_FILTERSHOW, isFilterShow()));
		setMaxPacketFiles(preferences.getInt(
				SamplingEnvironment.PREFS_MAXPACKETFILES, getMaxPacketFiles()));
		setMaxPages(preferences.getInt(SamplingEnvironment.PREFS_MAXPAGES,
				getMaxPages()));
		setMaxPendingPackets(preferences.getInt(
				SamplingEnvironment.PREFS_MAXPENDINGPACKETS,
				getMaxPendingPackets()));
		setMaxOpenPackets(preferences.getInt(
				SamplingEnvironment.PREFS_MAXOPENPACKETS, getMaxOpenPackets()));
		setRestrictCount(getPreferences().node(PREFS_SIGNATURE).getInt(PREFS_RESTRICTCOUNT,
				getRestrictCount()));
		setRestrictTime(getPreferences().node(PREFS_SIGNATURE).getInt(PREFS_RESTRICTTIME,
				getRestrictTime()));
		setContainerExtension(getPreferences().node(PREFS_SIGNATURE).get(PREFS_SIGNATURECONTAINEREXTENSION,
				getContainerExtension()));
		//
		setToolbarLocationX(preferences.getInt(
				SamplingEnvironment.PREFS_TOOLBARLOCATIONX,
				getToolbarLocationX()));
		setToolbarLocationY(preferences.getInt(
				SamplingEnvironment.PREFS_TOOLBARLOCATIONY,
				getToolbarLocationY()));
		// Assigned directly instead of through a setter; no setter for this field is present in
		// the class.
		errorOnCollision = preferences.getBoolean(PREFS_COLLISIONHANDLING, isErrorOnCollision());
		//
		String comparatorName = getPreferences().get(PREFS_PACKETCOMPARATOR, null);
		// The comparator class name is read from the root node. An empty name or a failed load
		// uses PacketModifiedComparator; the failure is logged as a warning.
		if (StringTools.isEmpty(comparatorName)) {
			this.setComparator(new PacketModifiedComparator());
		} else {
			try {
				setComparator(ObjectTools.createObject(comparatorName, Comparator.class, getClass().getClassLoader()));
			} catch (ObjectCreationException e) {
				Log.log(Level.WARN, "can't load comparator '" + comparatorName + "'", e);
				this.setComparator(new PacketModifiedComparator());
			}
		}
		// Each code exit is rebuilt on every restore. An empty preference clears the previous
		// functor to null.
		setOnOpenBefore(createCodeExit(preferences.get(SamplingEnvironment.PREFS_ONOPENBEFORE,
				"")));
		setOnOpenDone(createCodeExit(preferences.get(SamplingEnvironment.PREFS_ONOPENDONE,
				"")));
		setOnRejectDone(createCodeExit(preferences.get(SamplingEnvironment.PREFS_ONREJECTDONE,
				"")));
		setOnFailDone(createCodeExit(preferences.get(SamplingEnvironment.PREFS_ONFAILDONE,
				"")));
		setOnAcceptDone(createCodeExit(preferences.get(SamplingEnvironment.PREFS_ONACCEPTDONE,
				"")));
		setOnProcessDone(createCodeExit(preferences.get(SamplingEnvironment.PREFS_ONPROCESSDONE,
				"")));
		setOnPublishDone(createCodeExit(preferences.get(SamplingEnvironment.PREFS_ONPUBLISHDONE,
				"")));
		//
		String implementationName = getPreferences().get(SamplingEnvironment.PREFS_IMPLEMENTATION,
				DirPacketImplementation.class.getName());
		// On a load failure a warning is logged and a DirPacketImplementation is used, so the
		// implementation is never null after this block.
		try {
			setImplementation(ObjectTools.createObject(implementationName, CommonPacketImplementation.class, getClass().getClassLoader()));
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN, "can't load implementation '" + implementationName + "'", e);
			setImplementation(new DirPacketImplementation());
		}
		// The environment is set on the implementation before its preferencesRestore runs.
		getImplementation().setEnvironment(this);
		getImplementation().preferencesRestore();
	
	
		
		// take over sampling settings from the implementation preferences where absent
		IPreferences implPreferences = getImplementation().getPreferences();
		IPreferences samplingPreferences = getPreferences().node("sampling");
		PreferencesTools.moveIfAbsent(samplingPreferences, implPreferences, "doSampling");
		PreferencesTools.moveIfAbsent(samplingPreferences, implPreferences, "samplesIncludeRandom");
		PreferencesTools.moveIfAbsent(samplingPreferences, implPreferences, "samplesFilesMin");
		PreferencesTools.moveIfAbsent(samplingPreferences, implPreferences, "samplesFilesPercent");
		PreferencesTools.moveIfAbsent(samplingPreferences, implPreferences, "samplesMinPacket");
		PreferencesTools.moveIfAbsent(samplingPreferences, implPreferences, "samplesMinFile");
		PreferencesTools.moveIfAbsent(samplingPreferences, implPreferences, "samplesPercentPacket");
		PreferencesTools.moveIfAbsent(samplingPreferences, implPreferences, "samplesPercentFile");
		PreferencesTools.moveIfAbsent(samplingPreferences, implPreferences, "samplesOddOnly");
		PreferencesTools.moveIfAbsent(samplingPreferences, implPreferences, "samplesIncludeCoverPacket");
		PreferencesTools.moveIfAbsent(samplingPreferences, implPreferences, "samplesIncludeCoverPacketFile");
		PreferencesTools.moveIfAbsent(samplingPreferences, implPreferences, "samplesFrontOnly");
		// The strategy type is chosen from the sampling node after the keys above are moved over.
		setSamplingStrategy(createSamplingStrategy());
		// The strategy reads its settings from the sampling node, which now includes any keys
		// moved over above.
		getSamplingStrategy().preferencesRestore(samplingPreferences);
		//
		packetMonitorInstall();
	}

	/**
	 * Writes back only the filter pattern and the toolbar location. Every other setting is only
	 * read by preferencesRestore.
	 */
	public void preferencesStore() {
		IPreferences preferences = getPreferences().node(PREFS_ENVIRONMENT);
		//
		preferences.put(PREFS_FILTERPATTERN, getFilterPattern());
		//
		preferences.put(PREFS_TOOLBARLOCATIONX, getToolbarLocationX());
		preferences.put(PREFS_TOOLBARLOCATIONY, getToolbarLocationY());
	}

	/**
	 * After removal the available list is rebuilt and auto-open may fill the freed place. For
	 * example, with maxOpenPackets 3 and three active packets, one packet whose reference count
	 * drops to 0 is removed, and the first available packet is then opened.
	 */
	protected void removeActivePacket(IPacket packet) {
		synchronized (lock) {
			activePackets.remove(packet);
			packet.removeNotificationListener(AttributeChangedEvent.ID,
					listenPacketChanged);
		}
		triggerChanged(ATTR_ACTIVEPACKETS, null, null);
		checkAvailablePackets();
		checkAutoOpen();
	}

	/**
	 * Unregister a previously registered listener.
	 * 
	 * @param type
	 *            The event type filter
	 * @param listener
	 *            The listener to be unregistered.
	 */
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Removes the packet only from the available list and announces the change; the active list is
	 * untouched.
	 */
	protected void removePacket(IPacket packet) {
		synchronized (lock) {
			availablePackets.remove(packet);
		}
		triggerChanged(ATTR_AVAILABLEPACKETS, null, null);
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	public void setAutoOpen(boolean autoOpen) {
		this.autoOpen = autoOpen;
	}

	public void setAutoRelease(boolean autoRelease) {
		this.autoRelease = autoRelease;
	}

	public void setComparator(Comparator<IPacket> comparator) {
		this.comparator = comparator;
	}

	public void setContainerExtension(String signatureContainerExtension) {
		this.signatureContainerExtension = signatureContainerExtension;
	}

	/**
	 * A context that is not an IFileEnvironment is stored but leaves fileEnvironment unchanged.
	 */
	@Override
	public void setContext(Object context) {
		this.context = context;
		if (context instanceof IFileEnvironment) {
			this.fileEnvironment = (IFileEnvironment) context;
		}
	}

	/**
	 * Forwards the pattern to a running monitor and fires ATTR_FILTERCHANGED with a null old
	 * value. Before any monitor exists, only the field and the event are affected.
	 */
	public void setFilterPattern(String filterPattern) {
		this.filterPattern = filterPattern;
		if (getPacketMonitor() != null) {
			getPacketMonitor().setFilterPattern(getFilterPattern());
		}
		triggerChanged(ATTR_FILTERCHANGED, null, filterPattern);
	}

	public void setFilterRegex(boolean filterRegex) {
		this.filterRegex = filterRegex;
	}

	public void setFilterShow(boolean filterShow) {
		this.filterShow = filterShow;
	}

	public void setImplementation(CommonPacketImplementation implementation) {
		this.implementation = implementation;
	}

	public void setKeepLastModified(boolean keepLastModified) {
		this.keepLastModified = keepLastModified;
	}

	protected void setLocatorFactory(ILocatorFactory locatorFactory) {
		this.locatorFactory = locatorFactory;
	}

	public void setMaxOpenPackets(int maxOpenPackets) {
		this.maxOpenPackets = maxOpenPackets;
	}

	public void setMaxPacketFiles(int maxPacketFiles) {
		this.maxPacketFiles = maxPacketFiles;
	}

	public void setMaxPages(int maxPages) {
		this.maxPages = maxPages;
	}

	public void setMaxPendingPackets(int maxPendingPackets) {
		this.maxPendingPackets = maxPendingPackets;
	}

	public void setOnAcceptDone(IFunctor onAcceptDone) {
		this.onAcceptDone = onAcceptDone;
	}

	public void setOnFailDone(IFunctor onFailDone) {
		this.onFailDone = onFailDone;
	}

	public void setOnOpenBefore(IFunctor onOpenBefore) {
		this.onOpenBefore = onOpenBefore;
	}

	public void setOnOpenDone(IFunctor onOpenDone) {
		this.onOpenDone = onOpenDone;
	}

	public void setOnProcessDone(IFunctor onProcessDone) {
		this.onProcessDone = onProcessDone;
	}

	public void setOnPublishDone(IFunctor onPublishDone) {
		this.onPublishDone = onPublishDone;
	}

	public void setOnRejectDone(IFunctor onRejectDone) {
		this.onRejectDone = onRejectDone;
	}

	public void setPacketAttachmentExtensions(
			String packetAttachmentExtensions) {
		this.packetAttachmentExtensions = packetAttachmentExtensions;
	}

	public void setPacketFileAttachmentExtensions(
			String packetFileAttachmentExtensions) {
		this.packetFileAttachmentExtensions = packetFileAttachmentExtensions;
	}

	public void setPacketMonitor(GenericPacketMonitor packetMonitor) {
		this.packetMonitor = packetMonitor;
	}

	public void setRestrictCount(int restrictCount) {
		this.restrictCount = restrictCount;
	}

	public void setRestrictTime(int restrictTime) {
		this.restrictTime = restrictTime;
	}

	public void setSamplingStrategy(CommonSamplingStrategy samplingStrategy) {
		this.samplingStrategy = samplingStrategy;
	}

	public void setToolbarLocationX(int toolbarLocationX) {
		this.toolbarLocationX = toolbarLocationX;
	}

	public void setToolbarLocationY(int toolbarLocationY) {
		this.toolbarLocationY = toolbarLocationY;
	}

	public void setValidateBeforePublish(boolean validateBeforePublish) {
		this.validateBeforePublish = validateBeforePublish;
	}

	/**
	 * started is set first because preferencesRestore and update go through methods that do
	 * nothing while the environment is stopped.
	 */
	@Override
	public void start() {
		synchronized (lock) {
			started = true;
		}
		setLocatorFactory(DocumentLocatorFactory.get());
		//
		preferencesRestore();
		//
		update();
	}

	/**
	 * Clears started and snapshots the active packets under the lock, then shuts them down outside
	 * it. The copy is needed because shutdown events can lead to removeActivePacket, which changes
	 * activePackets. Its follow-up calls then return early because started is already false.
	 */
	@Override
	public void stop() {
		List list;
		synchronized (lock) {
			started = false;
			list = new ArrayList<>(activePackets);
		}
		packetMonitorDispose();
		//
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			IPacket packet = (IPacket) iterator.next();
			packet.shutdown();
		}
	}

	/**
	 * Never vetoes a stop request.
	 */
	@Override
	public boolean stopRequested(Set requests) {
		return true;
	}

	/**
	 * Trigger an event for an attribute change.
	 * 
	 * @param attribute
	 *            The changed property
	 * @param oldValue
	 *            The old value
	 * @param newValue
	 *            The new value
	 */
	protected void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		// Wraps the change in an AttributeChangedEvent with this environment as the source and
		// dispatches it at once.
		triggerEvent(new AttributeChangedEvent(this, attribute, oldValue,
				newValue));
	}

	/**
	 * Trigger a new notification event.
	 * 
	 * @param event
	 */
	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	/**
	 * Checks started under the lock but runs the rebuild and auto-open outside it. Both methods
	 * take the lock themselves and check started again.
	 */
	protected void update() {
		synchronized (lock) {
			if (!started) {
				return;
			}
		}
		checkAvailablePackets();
		checkAutoOpen();
	}
}
