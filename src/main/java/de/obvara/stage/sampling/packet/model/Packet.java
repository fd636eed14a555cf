package de.obvara.stage.sampling.packet.model;

import com.cabaret.application.common.CommonApplication;
import com.cabaret.claptz.application.model.ApplicationTools;
import com.cabaret.claptz.application.model.IApplicationWindow;
import com.cabaret.security.document.signing.DocumentSignerException;

import de.obvara.aaa.user.UserProvider;
import de.obvara.app.application.Application;
import de.obvara.app.application.IApplication;
import de.obvara.processor.document.model.IViewer;
import de.obvara.security.app.AuthenticationException;
import de.obvara.security.app.RetryException;
import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.app.SamplingTools;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.collection.ReverseListIterator;
import de.obvara.tools.component.IReferenceCounter;
import de.obvara.tools.component.ISaveStateSupport;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.concurrent.ITaskListener;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.DestroyedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.wrapper.RequestEvent;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.facade.FacadeTools;
import de.obvara.tools.file.FileAttachmentTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.objectsession.IObjectSession;
import de.obvara.tools.objectsession.ObjectSessionException;
import de.obvara.tools.objectsession.ObjectSessionType;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.progress.NullProgressMonitor;
import de.obvara.tools.progress.SubProgressMonitor;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.ReplayReporter;
import de.obvara.tools.transaction.ITransaction;
import de.obvara.tools.transaction.NoTransactionException;
import de.obvara.tools.transaction.TransactionException;
import de.obvara.tools.transaction.TransactionManager;
import de.obvara.tools.transaction.TransactionTools;
import de.obvara.tools.transaction.file.FileSystemResource;
import de.obvara.tools.transaction.file.FileSystemResourceType;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.api.Yalf;
import de.obvara.tools.yalf.common.LogSwitcher;
import de.obvara.tools.yalf.common.LogTools;
import de.obvara.tools.yalf.handler.IFileHandler;
import de.obvara.tools.yalf.handler.IFileHandlerFactory;
import de.obvara.tools.yalf.handler.IMemoryHandler;
import de.obvara.tools.yalf.handler.IMemoryHandlerFactory;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.text.DateFormatter;

public class Packet extends PacketModelObject implements IPacket, ISaveStateSupport {

	final public static String ARG_MONITOR = "monitor";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/** doing reporting for the packet */
	private final ReplayReporter reporter = new ReplayReporter(this);

	/** A backref to the defining base file. */
	private File baseFile;

	private File baseDirectory;

	private boolean flat;

	private ILocator baseLocator;

	/**
	 * The current file with the actual data. This can be some temporary location
	 * different from base (e.g for review).
	 */
	private File workFile;

	/**
	 * The current workDirectory for the packet.<br>
	 * Internal usage only. Use {@link #getWorkDirectory()} for accessing this
	 * attribute.
	 */
	private File workDirectory;

	private boolean keepLastModified = false;

	private String packetFileAttachmentExtensions = ".p7s;.p7m;.pkcs7;.log";

	private String packetAttachmentExtensions = ".log";

	/** the content */
	private final List<PacketFile> packetFiles;

	/** identify the packet, normally the file name */
	private String name;

	private long initialLastModified;

	/**
	 * A list of all files to delete in basicClose. This is filled during copy
	 * and close.
	 */
	private final List<File> cleanUpFiles = new ArrayList<>();

	/** this is set when we have a successful external lock */
	private FileTools.Lock externalLock;

	private final IPacketHandler handler;

	private EnumPacketState state;

	/**
	 * A map of custom attributes. This is used as a memo object during
	 * sampling.
	 */
	private final AttributeMap attributes = new AttributeMap();

	private final INotificationListener listenTaskChange = new INotificationListener() {

		@Override
		public void handleEvent(Event remoteEvent) {
			onTaskChanged((AttributeChangedEvent) remoteEvent);
		}

	};

	/**
	 * called from {@link #acquire()} and {@link #release(Object)}
	 */
	private int referenceCount = 0;

	private boolean basicClosed = false;

	/** reference to all attached files of the input file */
	private final List<File> baseAttachments = new ArrayList<>();

	private List<File> workAttachments = new ArrayList<>();

	private ILogger log = PACKAGE.Log;

	private IStringEvaluator templateEvaluator;

	/** indicates if the packet is open */
	private boolean open = false;

	private ITransaction transaction;

	private PacketTask activeTask;

	private final ExecutorService executor;

	private final List<PacketTask> tasks = new ArrayList<>();

	private Comparator<PacketFile> comparator = new PacketFileModifiedComparator();

	private final LogSwitcher switcher;

	/** location within working directory for per packet logging */
	private File logFile;

	private final IFileHandlerFactory fileHandlerFactory;

	private IMemoryHandler memoryHandler;

	/** just for locking actions on this object */
	private final Object lock = new Object();

	/**
	 * Create a new packet.
	 *
	 * @param handler
	 *            The handler used for packet file access
	 * @param baseFile
	 *            The base file that corresponds with the created packet.
	 */
	public Packet(IPacketHandler handler, File baseFile) {
		super();
		this.handler = handler;
		this.packetFiles = new ArrayList<>();
		setBaseFile(baseFile);
		setWorkFile(getBaseFile());
		// A single thread runs the tasks one at a time, in submit order. setBaseFile must come
		// first so that name is already set for the thread name.
		executor = Executors.newSingleThreadExecutor(ThreadTools.newThreadFactory("packet " + name + " executor"));
		// The state is set last because monitorChange returns early while the state is still null.
		// The setters above therefore record no change in an object session.
		setState(EnumPacketState.INREVIEW);
		fileHandlerFactory = (IFileHandlerFactory) Yalf.get().getFactory(IFileHandler.class);
		// A single log file is used in append mode, so reopening the same file keeps earlier
		// records.
		fileHandlerFactory.setCount(1);
		fileHandlerFactory.setAppend(true);
		fileHandlerFactory.setPattern("[%d{yyyy.MM.dd-HH:mm:ss.SSS}][%.-1p][%-20.20c{20}][%-15.15t][%X] %msg%n%rEx");
		switcher = new LogSwitcher();
		switcher.setHandlerFactory(fileHandlerFactory);
		log = LogTools.getLogger("Packet " + getName());
	}

	/**
	 * Accept (permanent, if not rolled back) that all packet files are
	 * accepted.<br>
	 *
	 * This function is returning immediately. The actual acceptance is running
	 * in a task.
	 *
	 */
	public Future accept() {
		return submit(new PacketTask(this, "Packet.Task.Accept") {
			@Override
			protected Object basicCompute() throws Exception {
				performAccept(this);
				return null;
			}
		});
	}

	/**
	 * Acquire the packet. This is called by all sampling activities currently
	 * using the packet.
	 *
	 */
	@Override
	public Object acquire() {
		// basicAcquire returns the count before the increment, so a first acquire reports 0 to 1.
		int oldCount = basicAcquire();
		triggerChanged(IReferenceCounter.ATTR_REFERENCECOUNT, oldCount, oldCount + 1);
		return null;
	}

	@Override
	public void activate() {
		txActivate();
		PacketTask task = getActiveTask();
		if (task != null) {
			getReporter().reportStatus(task.getLabel(), 0);
		}
	}

	/**
	 * Add an attachment to the work list. If required the attachment is
	 * moved to the work directory. Otherwise it will be kept in its original
	 * location.<br>
	 *
	 * Adding the same file will be ignored
	 *
	 * @param attachment
	 * @param copy
	 */
	@Override
	public void addAttachment(File attachment, boolean copy) {
		String msg = Msg.getString("Packet.Log.AddAttachment", attachment.getAbsolutePath());
		getLog().log(Level.INFO, msg);

		// if we do an attachment change, monitor this
		monitorChange();

		// this is the attachment for the input file
		if (!baseAttachments.contains(attachment)) {
			baseAttachments.add(attachment);
		}

		// remember the final attachment file for work
		File workAttachment = attachment;
		// When copying, the attachment is moved beside the work file and deleted again on
		// rollback. If the move fails, the original file is kept as the work attachment.
		if (copy) {
			// move the file to the work directory
			try {
				workAttachment = FileAttachmentTools.moveAttachment(getBaseFile(), attachment,
						getWorkFile(), false);
				((FileSystemResource) FileSystemResourceType.get().getResource()).onRollbackDelete(workAttachment);
			} catch (Exception e) {
				getLog().log(Level.INFO, "can't move attachment '" + attachment + "'");
			}
		}
		if (!workAttachments.contains(workAttachment)) {
			this.workAttachments.add(workAttachment);
		}
	}

	/**
	 * This file is marked for deletion during close.
	 *
	 * @param file
	 */
	@Override
	public void addCleanUp(File file) {
		if (!cleanUpFiles.contains(file)) {
			cleanUpFiles.add(file);
		}
	}

	public void addCleanUpAll(List<File> files) {
		if (files == null)
			return;
		for (File file : files) {
			addCleanUp(file);
		}
	}

	/**
	 * Register a new {@link PacketFile} with this packet.
	 *
	 * @param file
	 */
	public void addPacketFile(PacketFile file) {
		packetFiles.add(file);
	}

	@Override
	public void addReporter(IReporter reporter) {
		this.reporter.addReporter(reporter);
	}

	protected int basicAcquire() {
		if (getLog().isLoggable(Level.DEBUG)) {
			getLog().log(Level.DEBUG, "packet " + getLabel() + " acquire (" + referenceCount + ")");
		}
		synchronized (lock) {
			int result = referenceCount;
			referenceCount++;
			// collect log messages in memory until the packet is opened
			if ((result == 0) && (memoryHandler == null)) {
				IMemoryHandlerFactory factory = (IMemoryHandlerFactory) Yalf.get()
						.getFactory(IMemoryHandler.class);
				factory.setSize(1000);
				try {
					memoryHandler = (IMemoryHandler) factory.createHandler();
				} catch (IOException e) {
					// ignore
				}
				getLog().addHandler(memoryHandler);
			}
			return result;
		}
	}

	protected void basicCleanUp() {
		String msg = Msg.getString("Packet.Log.DeleteTemp");
		getLog().log(Level.INFO, msg);
		for (File file : cleanUpFiles) {
			basicCleanUpFile(file);
		}
	}

	/**
	 * Children are deleted before their directory. A failed delete is only logged.
	 */
	protected void basicCleanUpFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					basicCleanUpFile(child);
				}
			}
		}
		try {
			FileTools.delete(file);
		} catch (IOException e) {
			getLog().log(Level.INFO, "can't delete temp file '" + file + "'");
		}
	}

	protected void basicClose(IProgressMonitor monitor) {
		synchronized (lock) {
			// Closing runs at most once. basicClosed and open are changed under the lock, so a
			// concurrent second call returns at once.
			if (basicClosed) {
				return;
			} else {
				basicClosed = true;
				open = false;
			}
		}
		if (getLog().isLoggable(Level.DEBUG)) {
			getLog().log(Level.DEBUG, "close");
		}
		monitor.begin(Msg.getString("Packet.Task.Close"), getPacketFiles().size() + 2);
		try {
			for (IPacketFile pFile : getPacketFiles()) {
				monitor.subTask(Msg.getString("Packet.Task.Close.PacketFile",
						((PacketFile) pFile).getWorkFile().getName()));
				monitor.worked(1);
				if (monitor.isCancelled()) {
					return;
				}
				((PacketFile) pFile).basicClose();
			}

			monitor.subTask(Msg.getString("Packet.Task.Close.Packet"));
			monitor.worked(1);
			if (monitor.isCancelled()) {
				return;
			}
			basicClosePacket();
		} finally {
			monitor.end();
		}
	}

	/**
	 * {@link #basicClose(IProgressMonitor)}
	 *
	 *
	 */
	protected void basicClosePacket() {
		// add input or output as cleanup, depending on state
		if (getState().isFinal()) {
			// ready, add the current input files to be deleted
			String msg = Msg.getString("Packet.Log.AddDeleteInput");
			getLog().log(Level.INFO, msg);
			addCleanUp(getBaseFile());
			addCleanUpAll(getBaseAttachments());
		} else {
			// not ready, add possible output to be deleted
			String msg = Msg.getString("Packet.Log.AddDeleteOutput");
			getLog().log(Level.INFO, msg);
			addCleanUp(getWorkFile());
			addCleanUpAll(getWorkAttachments());
			addCleanUp(getLogFile());
		}

		// close the logfile
		getSwitcher().close();

		if (memoryHandler != null) {
			getLog().removeHandler(memoryHandler);
			memoryHandler = null;
		}

		// do the cleanup work
		basicCleanUp();

		// The work copy was just deleted, so the work file points back at the base file.
		if (!getState().isFinal()) {
			setWorkFile(getBaseFile());
		}
		if (isKeepLastModified()) {
			getWorkFile().setLastModified(getInitialLastModified());
		}

		// let the handler close the packet
		getHandler().close(this);
	}

	/**
	 * This copy the content of this packet somewhere to a new file or
	 * directory. The work file of the packet will point to the new location
	 * when done.
	 *
	 * @param targetDirectory
	 * @param removeFromQueue
	 *
	 * @throws IOException
	 */
	protected void basicCopy(IProgressMonitor monitor, File targetDirectory, boolean removeFromQueue)
			throws IOException {
		monitor.begin(Msg.getString("Packet.Task.Copy"), getPacketFiles().size() + 2);
		try {
			monitor.subTask(Msg.getString("Packet.Task.Copy.Packet"));
			monitor.worked(1);
			if (monitor.isCancelled()) {
				return;
			}
			if (basicCopyPacket(targetDirectory, removeFromQueue)) {
				for (IPacketFile pFile : getPacketFiles()) {
					if (monitor.isCancelled()) {
						return;
					}
					monitor.subTask(Msg.getString("Packet.Task.Copy.PacketFile",
							pFile.getWorkFile().getName()));
					monitor.worked(1);
					((PacketFile) pFile).basicCopy(getWorkDirectory());
				}
			}
		} finally {
			monitor.end();
		}
	}

	/**
	 * The current work is copied to the new folder.
	 *
	 * @param targetDirectory
	 *            The directory where the current workdir is copied
	 * @param removeFromQueue
	 *
	 * @return <code>false</code> if the packet is already at the target
	 *
	 * @throws IOException
	 */
	protected boolean basicCopyPacket(File targetDirectory, boolean removeFromQueue) throws IOException {
		// copying changes the monitored model
		monitorChange();

		// prepare directories
		if (!targetDirectory.exists()) {
			targetDirectory.mkdirs();
		}

		getWorkDirectory();
		File oldFile = getWorkFile();
		// This is true only when the work file is a copy apart from the base file. Only such a
		// copy and its work attachments are scheduled for deletion, so the base is never removed
		// here.
		boolean oldFileExists = !oldFile.equals(getBaseFile());
		File newDirectory;
		File newFile;
		// A flat packet, whose base is a single file, is copied as a file into the target. A
		// directory packet becomes target/name. For example, target /out with name p1 gives
		// /out/p1. Only that directory is created here; basicCopy copies the packet files into it
		// afterwards.
		if (isFlat()) {
			newDirectory = targetDirectory;
			newFile = new File(newDirectory, oldFile.getName());
		} else {
			newDirectory = new File(targetDirectory, getName());
			newFile = newDirectory;
		}
		// The result false makes basicCopy skip the per-file copy, since the packet already lives
		// at the target.
		if (newFile.equals(oldFile)) {
			// nothing to do
			return false;
		}
		if (oldFileExists) {
			// remove the current work file and all attached files
			addCleanUp(oldFile);
			addCleanUpAll(workAttachments);
		}
		String msg = Msg.getString("Packet.Log.CopyPacket", targetDirectory.getAbsoluteFile());
		getLog().log(Level.INFO, msg);
		if (isFlat()) {
			// copy the packet file to its new location
			FileTools.copyFile(oldFile, newFile);
			((FileSystemResource) FileSystemResourceType.get().getResource()).onRollbackDelete(newFile);
		} else {
			// create a new work directory
			if (newDirectory.mkdirs()) {
				((FileSystemResource) FileSystemResourceType.get().getResource()).onRollbackDelete(newDirectory);
			} else {
				// mkdirs returned false, so the directory already exists (or could not be made).
				// Collision handling either throws or empties it after keeping a backup.
				handleWorkCollision(newDirectory, removeFromQueue);
			}
		}
		// set new 'current' work file and work directory for this packet
		setWorkFile(newFile);
		if (isKeepLastModified()) {
			getWorkFile().setLastModified(getInitialLastModified());
		}
		// modify the current data
		workAttachments = FileAttachmentTools.moveAttachments(oldFile, getWorkAttachments(), newFile,
				false);
		for (File attachment : workAttachments) {
			((FileSystemResource) FileSystemResourceType.get().getResource()).onRollbackDelete(attachment);
		}
		// close the actual logfile
		getSwitcher().close();
		// move the logfile to the new location
		try {
			File attachment = FileAttachmentTools.moveAttachment(oldFile, getLogFile(),
					newFile, true);
			((FileSystemResource) FileSystemResourceType.get().getResource()).onRollbackMove(attachment,
					getLogFile());
			// new working logfile for the packet
			setLogFile(attachment);
		} catch (Exception e) {
			// do nothing, logging will go on, logs will not be switched
		}
		// and open again
		getSwitcher().open();
		return true;
	}

	protected void basicHash(IProgressMonitor monitor) throws IOException {
		monitor.begin(Msg.getString("Packet.Task.Hash"), getPacketFiles().size() + 2);
		try {
			monitor.subTask(Msg.getString("Packet.Task.Hash.Packet"));
			monitor.worked(1);
			if (monitor.isCancelled()) {
				return;
			}
			getBaseLocator();
			for (IPacketFile pFile : getPacketFiles()) {
				monitor.subTask(
						Msg.getString("Packet.Task.Hash.PacketFile", pFile.getWorkFile().getName()));
				monitor.worked(1);
				if (monitor.isCancelled()) {
					return;
				}
				((PacketFile) pFile).basicHash();
			}
		} finally {
			monitor.end();
		}
	}

	protected boolean basicIsExternalLocked() {
		return (externalLock != null) && externalLock.isValid();
	}

	protected void basicPublish(IProgressMonitor monitor) throws IOException {
		monitor.begin(Msg.getString("Packet.Task.Publish"), getPacketFiles().size() + 2);
		try {
			monitor.subTask(Msg.getString("Packet.Task.Publish.Packet"));
			monitor.worked(1);
			getHandler().publish(this);
		} finally {
			monitor.end();
		}
	}

	/**
	 * Try to cancel the running task.
	 *
	 * @param reason
	 *            a reason tip for cancellation
	 *
	 * @return
	 */
	@Override
	public boolean cancelActiveTask(String reason) {
		synchronized (lock) {
			if (activeTask == null) {
				return true;
			}
			if (reason != null) {
				activeTask.setLabelPrefix(activeTask.getLabel() + " (" + reason + ")");
			}
			// cancel(false) does not interrupt a task that is already running. The result is true
			// when there was no active task or the cancel succeeded.
			if (activeTask.cancel(false)) {
				activeTask = null;
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	public void cancelTasks() {
		synchronized (lock) {
			// The loop runs over a copy, so callbacks that remove a task from tasks during cancel
			// do not disturb it.
			for (PacketTask task : new ArrayList<>(tasks)) {
				task.cancel(false);
				task.subTask(Msg.getString("Packet.TaskInCancel"));
				task.end();
			}
		}
	}

	/**
	 * Create attachments for current input file..
	 *
	 */
	public void createAttachments() {
		getLog().log(Level.INFO, Msg.getString("Packet.Log.CreateAttachments"));
		List<File> attachmentList = createPacketAttachments();
		if (attachmentList != null) {
			for (File attachment : attachmentList) {
				addAttachment(attachment, false);
			}
		}
	}

	protected IFunctorCall createCall(IProgressMonitor monitor) {
		Args args = createCallArgs(monitor);
		return new FunctorCall(this, args);
	}

	/**
	 * The callbacks receive the request as a facade under "event", as the raw object under
	 * "jEvent", and the monitor under ARG_MONITOR.
	 */
	protected Args createCallArgs(IProgressMonitor monitor) {
		RequestEvent request = new RequestEvent(this);
		Args args = Args.create();
		args.put("event", FacadeTools.createFacade(request));
		args.put("jEvent", request);
		args.put(ARG_MONITOR, monitor);
		return args;
	}

	/**
	 * create an expression evaluator based on the packet properties
	 *
	 * @return
	 */
	protected MapResolver createExpressionEvaluator() {
		return new MapResolver(true);
	}

	/**
	 * Create attachments for all files found in the given directory.<br>
	 *
	 * @return a list of files that contains all found attachments.
	 */
	protected List<File> createPacketAttachments() {
		return createPacketAttachmentsRecurse(getBaseFile());
	}

	/**
	 * @param file
	 * @return
	 */
	private List<File> createPacketAttachmentsRecurse(File file) {
		List<File> attachments = FileAttachmentTools
				.createAttachments(file, getPacketAttachmentExtensions());
		// listFiles returns null for a plain file, so only directories are searched further.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					attachments.addAll(createPacketAttachmentsRecurse(child));
				}
			}
		}
		return attachments;
	}

	/**
	 * Factory for {@link PacketFile}
	 *
	 * @param relativeFileName
	 * @return the {@link PacketFile}
	 */
	public PacketFile createPacketFile(String relativeFileName) {
		// The relative name is resolved against the current work directory, so the result depends
		// on where the packet has been copied.
		File file = FileTools.resolvePath(getWorkDirectory(), relativeFileName);
		PacketFile pFile = new PacketFile(this, file, relativeFileName);
		pFile.createAttachments();
		return pFile;
	}

	/**
	 * create an expression evaluator based on the packet properties
	 *
	 * @return
	 */
	protected IStringEvaluator createTemplateEvaluator() {
		return TaggedStringEvaluator
				.decorate(new IStringEvaluator[] { createExpressionEvaluator(), ExpressionEvaluator.get() });
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Packet)) {
			return false;
		}
		// A closed packet equals only itself, even if another packet has the same base file.
		if (basicClosed) {
			return false;
		}
		return ((Packet) obj).getBaseFile().equals(getBaseFile());
	}

	/**
	 * The packet has failed. It is moved to the error directory and closed.
	 *
	 */
	public Future fail() {
		return submit(new PacketTask(this, "Packet.Task.Fail") {
			@Override
			protected Object basicCompute() throws Exception {
				performFail(this);
				return null;
			}
		});
	}

	public PacketTask getActiveTask() {
		synchronized (lock) {
			return activeTask;
		}
	}

	/**
	 * Get the attribute with the given key.<br>
	 *
	 * @return the attribute associated with key or null
	 *
	 */
	@Override
	final public Object getAttribute(Object attributeKey) {
		return attributes.getAttribute(attributeKey);
	}

	public List<File> getBaseAttachments() {
		return baseAttachments;
	}

	/** @return the directory of the base packet */
	@Override
	public File getBaseDirectory() {
		return baseDirectory;
	}

	/** @return the location (file or directory) of the base packet */
	@Override
	public File getBaseFile() {
		return baseFile;
	}

	@Override
	public ILocator getBaseLocator() throws IOException {
		if (baseLocator == null) {
			baseLocator = SamplingEnvironment.get().getLocatorFactory()
					.createLocator(getBaseFile().getAbsolutePath());
		}
		return baseLocator;
	}

	public Comparator<PacketFile> getComparator() {
		return comparator;
	}

	public String getDescription() {
		return getTip();
	}

	public Object getExternalLock() {
		synchronized (lock) {
			return externalLock;
		}
	}

	protected IPacketHandler getHandler() {
		return handler;
	}

	@Override
	public String getIconName() {
		return getState().getIconName();
	}

	/**
	 * @return the initialLastModified
	 */
	public long getInitialLastModified() {
		return initialLastModified;
	}

	@Override
	public String getLabel() {
		return getName() + " - " + getState();
	}

	/**
	 * @return the log
	 */
	@Override
	public ILogger getLog() {
		return log;
	}

	/** the logfile for packet specific logging */
	@Override
	public File getLogFile() {
		return logFile;
	}

	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}

	public String getPacketAttachmentExtensions() {
		return packetAttachmentExtensions;
	}

	/**
	 * @param name
	 * @return the {@link IPacketFile} with the identification <code>name</code>
	 */
	public IPacketFile getPacketFile(String name) {
		for (IPacketFile pFile : packetFiles) {
			if (pFile.getName().equals(name)) {
				return pFile;
			}
		}
		return null;
	}

	/**
	 * @return the attachmentExtensions
	 */
	public String getPacketFileAttachmentExtensions() {
		return packetFileAttachmentExtensions;
	}

	/**
	 * @return the packetFiles
	 */
	@Override
	public List<IPacketFile> getPacketFiles() {
		// This returns a copy. getSelectedPacketFiles and the other iterators work on the live
		// list.
		return new ArrayList<>(packetFiles);
	}

	/**
	 * @return the referenceCount
	 */
	public int getReferenceCount() {
		return referenceCount;
	}

	/**
	 * @return the reporter
	 */
	@Override
	public IReporter getReporter() {
		return reporter;
	}

	public Iterator<PacketFile> getSelectedPacketFiles() {
		return new FilterIterator<PacketFile>(packetFiles.iterator()) {
			@Override
			protected boolean accept(PacketFile obj) {
				return obj.isSelected();
			}
		};
	}

	public int getSelectedPacketFilesCount() {
		return (int) packetFiles.stream().filter(pf -> pf.isSelected()).count();
	}

	public Iterator<PacketFile> getSelectedPacketFilesReverse() {
		return new FilterIterator<PacketFile>(new ReverseListIterator<>(packetFiles)) {
			@Override
			protected boolean accept(PacketFile obj) {
				return obj.isSelected();
			}
		};
	}

	@Override
	public EnumPacketState getState() {
		return state;
	}

	protected LogSwitcher getSwitcher() {
		return switcher;
	}

	public IStringEvaluator getTemplateEvaluator() {
		if (templateEvaluator == null) {
			templateEvaluator = createTemplateEvaluator();
		}
		return templateEvaluator;
	}

	@Override
	public String getTimestamp() {
		DateFormatter formatter;
		try {
			formatter = new DateFormatter(new SimpleDateFormat("dd.MM.yyyy', 'HH:mm:ss"));
			// The time is formatted as day.month.year, a comma, then hours:minutes:seconds. A
			// ParseException gives an empty string.
			return (String) formatter.valueToString(initialLastModified);
		} catch (ParseException e) {
			return "";
		}
	}

	public String getTip() {
		return getLabel();
	}

	@Override
	public int getTotalPageCount() {
		int count = 0;
		for (IPacketFile pFile : packetFiles) {
			count += pFile.getPageCount();
		}
		return count;
	}

	@Override
	public int getTotalSampleAcceptedCount() {
		int count = 0;
		for (IPacketSample sample : getTotalSamples()) {
			if (sample.getState() == EnumSampleState.ACCEPTED) {
				count++;
			}
		}
		return count;
	}

	@Override
	public int getTotalSampleCount() {
		return getTotalSamples().size();
	}

	@Override
	public List<IPacketSample> getTotalSamples() {
		List<IPacketSample> result = new ArrayList<>();
		for (IPacketFile pFile : packetFiles) {
			result.addAll(pFile.getSamples());
		}
		return result;
	}

	/**
	 * @return the transaction
	 */
	@Override
	public ITransaction getTransaction() {
		return transaction;
	}

	/**
	 * @return the attachments
	 */
	protected List<File> getWorkAttachments() {
		return workAttachments;
	}

	/**
	 * @return the workDirectory
	 */
	@Override
	public File getWorkDirectory() {
		return workDirectory;
	}

	/**
	 * @return the workFile
	 */
	@Override
	public File getWorkFile() {
		return workFile;
	}

	/**
	 * Handling of a collision when a file to be created already exists. Unless
	 * configured to fail, the original file is moved to a time-stamped new
	 * file and a problem is logged.
	 *
	 * @throws IOException
	 */
	protected void handleWorkCollision(final File destFile, boolean move) throws IOException {
		// The method throws only when collisions are configured as errors and the caller passed
		// move = true. performFail passes false, so copying into the error directory never fails
		// here.
		if (SamplingEnvironment.get().isErrorOnCollision() && move) {
			String msg = Msg.getString("Packet.Log.WorkCollision");
			getLog().log(Level.SEVERE, msg);
			IOException error = new IOException(Msg.getString("Packet.Log.WorkCollision"));
			getReporter().reportError(null, Msg.getString("Packet.Log.WorkCollision"), error, 0);
			throw error;
		} else {
			final String msg = Msg.getString("Packet.Log.WorkCollision");
			getLog().log(Level.WARN, msg);
			SimpleDateFormat df = new SimpleDateFormat("yyMMdd_HHmmss");
			// The backup sits beside the destination as <dest>.collision.<yyMMdd_HHmmss>. On
			// rollback it is copied back over the destination and then deleted.
			final String tempName = destFile.getAbsolutePath() + ".collision." + df.format(new Date());
			final String destName = destFile.getAbsolutePath();
			if (destFile.isDirectory()) {
				FileTools.copyRecursively(destFile, new File(tempName));
				((FileSystemResource) FileSystemResourceType.get().getResource()).onRollback(new IFunctor() {
					@Override
					public Object perform(IFunctorCall call) throws FunctorException {
						try {
							FileTools.copyRecursively(new File(tempName), new File(destName));
							FileTools.deleteRecursively(new File(tempName));
						} catch (IOException e) {
							throw new FunctorExecutionException(e);
						}
						return null;
					}
				});
				FileTools.deleteRecursively(destFile, false);
			} else {
				FileTools.copyFile(destFile, new File(tempName));
				((FileSystemResource) FileSystemResourceType.get().getResource()).onRollback(new IFunctor() {
					@Override
					public Object perform(IFunctorCall call) throws FunctorException {
						try {
							FileTools.copyFile(new File(tempName), new File(destName));
							FileTools.deleteRecursively(new File(tempName));
						} catch (IOException e) {
							throw new FunctorExecutionException(e);
						}
						return null;
					}
				});
				destFile.delete();
				destFile.createNewFile();
			}

			getLog().log(Level.WARN, Msg.getString("Packet.Log.WorkCollisionMoved", tempName));
		}
	}

	/**
	 * Return <code>true</code> if a task is currently running.
	 *
	 * @return
	 */
	public boolean hasActiveTask() {
		synchronized (lock) {
			return activeTask != null;
		}
	}

	/**
	 * Check if <code>attachment</code> is currently registered as a work
	 * attachment of this packet.
	 *
	 * @param attachment
	 *            The attachment file to check
	 *
	 * @return <code>true</code> if <code>attachment</code> is a registered work
	 *         attachment
	 *
	 * @throws IOException
	 */
	@Override
	public boolean hasAttachment(File attachment) throws IOException {
		for (File a : workAttachments) {
			if (FileTools.equals(a, attachment)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Future hash() {
		return submit(new PacketTask(this, "Packet.Task.Hash") {
			@Override
			protected Object basicCompute() throws Exception {
				performHash(this);
				return null;
			}
		});
	}

	@Override
	public int hashCode() {
		return getBaseFile().hashCode();
	}

	@Override
	public boolean hasSamples() {
		for (IPacketFile pFile : packetFiles) {
			if (pFile.hasSamples()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return <code>true</code> if a task is pending or running.
	 *
	 * @return
	 */
	@Override
	public boolean hasTasks() {
		synchronized (lock) {
			return tasks.size() > 0;
		}
	}

	/**
	 * Initialize the packet before being used. Do resource allocations here
	 * etc.
	 */
	public void initialize() {
		// The log file is named after the base file and lives in the current work directory. The
		// logger is fetched again because the name may have changed since construction.
		setLogFile(new File(getWorkDirectory(), FileTools.trimPath(getBaseFile().getName()) + ".log"));
		log = LogTools.getLogger("Packet " + getName());
	}

	@Override
	public boolean isClosed() {
		synchronized (lock) {
			return basicClosed;
		}
	}

	public boolean isFlat() {
		return flat;
	}

	public boolean isKeepLastModified() {
		return keepLastModified;
	}

	@Override
	public boolean isLocked() {
		// The packet counts as locked if it holds a valid lock itself or the handler reports one.
		synchronized (lock) {
			// check for internal locks for current access
			if (basicIsExternalLocked()) {
				return true;
			}
			// check for external locks by handler currently
			return getHandler().isLocked(this);
		}
	}

	public boolean isOpen() {
		synchronized (lock) {
			return open;
		}
	}

	/**
	 * @return <code>true</code> if the packet can be processed (e.g. signed).
	 */
	@Override
	public boolean isProcessOK() {
		// Processing is allowed when there are no samples or the packet is ACCEPTED, and the
		// packet is neither PROCESSED nor PUBLISHED.
		return (!hasSamples() || getState() == EnumPacketState.ACCEPTED)
				&& (getState() != EnumPacketState.PROCESSED) && (getState() != EnumPacketState.PUBLISHED);
	}

	/**
	 * @return <code>true</code> if the packet can be published.
	 */
	@Override
	public boolean isPublishOK() {
		if (getState() != EnumPacketState.PROCESSED) {
			return false;
		}
		return true;
	}

	/**
	 * @return <code>true</code> if the packet can be rejected.
	 */
	@Override
	public boolean isRejectOK() {
		return !getState().isFinal();
	}

	/**
	 * @return <code>true</code> if the packet can be reviewed.
	 */
	@Override
	public boolean isReviewOK() {
		EnumPacketState state = getState();
		if (!hasSamples()) {
			return false;
		}
		return state == EnumPacketState.INREVIEW || state == EnumPacketState.ACCEPTED;
	}

	@Override
	public boolean lock() throws IOException {
		if (getLog().isLoggable(Level.DEBUG)) {
			getLog().log(Level.DEBUG, "lock requested");
		}
		synchronized (lock) {
			// check for internal locks for current access
			if (basicIsExternalLocked()) {
				return false;
			}
			// The handler returns null when it cannot lock. An existing valid lock makes this call
			// return false without asking the handler.
			externalLock = getHandler().lock(this);
			if (externalLock != null) {
				String msg = Msg.getString("Packet.Log.Locked");
				getLog().log(Level.INFO, msg);
			}
			return externalLock != null;
		}
	}

	protected void logInfo() {
		// write a line to the log
		String msg = Msg.getString("Packet.Log.OpenPacket", getName());
		getLog().log(Level.INFO, msg);
		msg = Msg.getString("Packet.Log.CurrentUser", UserProvider.get().getUser().getLabel());
		getLog().log(Level.INFO, msg);
		msg = Msg.getString("Packet.Log.BaseFile", getBaseFile().getAbsolutePath());
		getLog().log(Level.INFO, msg);
		if (getBaseAttachments() != null) {
			for (File attachmentFile : getBaseAttachments()) {
				msg = Msg.getString("Packet.Log.BaseFileAttachment", attachmentFile.getAbsolutePath());
				getLog().log(Level.INFO, msg);
			}
		}

		// log the content on the packet files
		for (PacketFile pFile : packetFiles) {
			pFile.logInfo();
		}
	}

	/**
	 * The change is recorded in the current object session before the model is altered. A missing
	 * session or transaction is ignored.
	 */
	protected void monitorChange() {
		if (state == null) {
			// packet is not yet initialized
			return;
		}
		try {
			IObjectSession objectSession = ((IObjectSession) ObjectSessionType.get().getResource());
			if (objectSession != null) {
				objectSession.change(this);
			} else {
				if (getLog().isLoggable(Level.DEBUG)) {
					getLog().log(Level.DEBUG, "unmonitored change");
				}
			}
		} catch (ObjectSessionException e) {
			// do nothing
		} catch (NoTransactionException e) {
			// do nothing
		}
	}

	protected void onTaskChanged(AttributeChangedEvent event) {
	}

	protected void onTaskFailed(PacketTask task, TaskFailed e) {
		// The rollback happens before any reporting, so files created for the packet during the
		// task are undone. A cancellation is only reported. Any other failure reports the
		// underlying cause when there is one and queues a fail task behind the current one.
		txRollback();
		if (e.isCancellation()) {
			getLog().log(Level.INFO, task.getLabel());
			getReporter().reportMessage(null, task.getLabel(), 0);
		} else {
			Object failureCause = e;
			if (e.getCause() != null) {
				failureCause = e.getCause();
			}
			getLog().log(Level.SEVERE, task.getLabel());
			String msg = task.getLabel() + " (" + ((Throwable) failureCause).getMessage() + ")";
			PACKAGE.Log.log(Level.SEVERE, msg, e);
			getReporter().reportError(null, msg, (Throwable) failureCause, 0);
			fail();
		}
		removeTask(task);
	}

	protected void onTaskFinished(PacketTask task, Object result) {
		getLog().log(Level.INFO, task.getLabel());
		removeTask(task);
		txCommit();
		getReporter().reportStatus(task.getLabel(), 0);
	}

	protected void onTaskStarted(PacketTask task) {
		// activate resumes the packet transaction on the executor thread before the task computes.
		setActiveTask(task);
	}

	/**
	 * Open the packet for review. This function is returning immediately, the
	 * actual opening is running in a task.
	 *
	 */
	@Override
	public Future open() {
		return submit(new PacketTask(this, "Packet.Task.Open") {
			@Override
			protected Object basicCompute() throws Exception {
				return performOpen(this);
			}
		});
	}

	protected void performAccept(IProgressMonitor monitor) throws FunctorException {
		// Three ticks are used: one for the state, one for saving, one for the callback.
		monitor.begin(Msg.getString("Packet.Task.Accept"), 3);

		monitor.subTask(Msg.getString("Packet.Task.Accept.SetState"));
		setState(EnumPacketState.ACCEPTED);
		monitor.worked(1);
		try {
			save();
			monitor.worked(1);
		} catch (IOException e1) {
			throw new FunctorExecutionException(e1);
		}

		IFunctor onAcceptDone = SamplingEnvironment.get().getOnAcceptDone();
		if (onAcceptDone != null) {
			onAcceptDone.perform(createCall(new SubProgressMonitor(monitor, 1)));
		}
		monitor.worked(1);
	}

	protected void performFail(IProgressMonitor monitor) throws FunctorException {
		// Failing a packet that is already final does nothing. Otherwise every step below is
		// attempted in turn: errors from the copy and the callback are only logged, and any
		// throwable is reported, not rethrown.
		if (getState().isFinal()) {
			getLog().log(Level.WARN, "packet failed but is already final");
			return;
		}
		monitor.begin(Msg.getString("Packet.Task.Fail"), 4);
		try {
			monitor.subTask(Msg.getString("Packet.Task.Fail.SetState"));
			setState(EnumPacketState.FAILED);
			monitor.worked(1);

			File errorPacket = SamplingEnvironment.get().getErrorDirectory();

			try {
				basicCopy(new SubProgressMonitor(monitor, 1), errorPacket, false);
			} catch (Exception e) {
				getLog().log(Level.WARN, "packet move to '" + errorPacket + "' failed (" + e.getMessage() + ")");
			}

			IFunctor onFailDone = SamplingEnvironment.get().getOnFailDone();
			if (onFailDone != null) {
				try {
					onFailDone.perform(createCall(new SubProgressMonitor(monitor, 1)));
				} catch (Exception e) {
					getLog().log(Level.WARN, "packet onFail handling failed (" + e.getMessage() + ")");
				}
			}

			basicClose(new SubProgressMonitor(monitor, 1));
		} catch (Throwable e) {
			String msg = "Exception in fail handling (" + e.getMessage() + ")";
			getReporter().reportError("", msg, e, 0);
		}
	}

	protected void performHash(IProgressMonitor monitor) throws FunctorException {
		monitor.begin(Msg.getString("Packet.Task.Hash"), 1);
		try {
			basicHash(new SubProgressMonitor(monitor, 1));
		} catch (IOException e) {
			throw new FunctorExecutionException(e);
		}
	}

	/**
	 * Open the packet. Copies it to the work directory and shows it in a
	 * viewer for review.
	 *
	 * @return the reviewer component
	 *
	 * @throws FunctorExecutionException
	 * @throws IOException
	 *
	 */
	protected Object performOpen(IProgressMonitor monitor) throws IOException, FunctorException {
		// Check if user may really open
		synchronized (this) {
			// Opening happens at most once. A packet that is already open or already closed
			// returns null instead of a viewer.
			if (open || basicClosed) {
				return null;
			} else {
				open = true;
			}
		}

		// wait until the application window is started
		waitApplicationWindow();
		((CommonApplication) Application.get()).wakeUp();

		monitor.begin(null, 4);
		try {
			monitor.subTask(Msg.getString("PacketOpenTask.Task.Prepare"));
			// start file logging with log messages collected this far
			if (memoryHandler != null) {
				getLog().removeHandler(memoryHandler);
				memoryHandler.publishTo(getSwitcher().getHandler());
				memoryHandler = null;
				getLog().addHandler(getSwitcher().getHandlerDetached());
			}

			// callback before opening
			{
				IFunctor onOpenBefore = SamplingEnvironment.get().getOnOpenBefore();
				if (onOpenBefore != null) {
					onOpenBefore.perform(createCall(new SubProgressMonitor(monitor, 1)));
				}
			}
			monitor.worked(1);

			// create a transaction on the filesystem and the object session
			try {
				// Any transaction on this thread is suspended and a new one is started for the
				// packet. The file system and object session resources are enlisted, so the copy
				// below and later model changes commit or roll back with this task.
				TransactionManager.get().suspend();
				TransactionManager.get().begin();
				transaction = TransactionManager.get().getTransaction();
				TransactionTools.getResource(FileSystemResourceType.get(), true);
				TransactionTools.getResource(ObjectSessionType.get(), true);
			} catch (TransactionException e) {
				throw new IOException(e.getMessage(), e);
			}

			{
				// copy to the work directory, or to the output directory if none is set
				File packetWorkDirectory = SamplingEnvironment.get().getWorkDirectory();
				if (packetWorkDirectory == null) {
					packetWorkDirectory = SamplingEnvironment.get().getOutputDirectory();
				}
				basicCopyPacket(packetWorkDirectory, true);
			}
			monitor.worked(1);

			logInfo();

			{
				IFunctor onOpenDone = SamplingEnvironment.get().getOnOpenDone();
				if (onOpenDone != null) {
					onOpenDone.perform(createCall(new SubProgressMonitor(monitor, 1)));
				}
			}
			monitor.worked(1);

			monitor.subTask(Msg.getString("PacketOpenTask.Task.Show"));
			IViewer viewer = SamplingTools.openViewer(this);
			monitor.worked(1);
			if (viewer == null) {
				throw new FunctorExecutionException(
						new RuntimeException(Msg.getString("PacketOpenTask.ViewerFailed")));
			}
			for (IPacketFile packetFile : getPacketFiles()) {
				if (packetFile.getAttribute(IPacketFile.ATTR_DEFECTIVE) == Boolean.TRUE) {
					throw new FunctorExecutionException(
							new RuntimeException(Msg.getString("PacketOpenTask.Defective")));
				}
			}
			return viewer;
		} catch (Exception e) {
			// Once the environment is no longer started, the failure is swallowed and null is
			// returned. Otherwise the null processor is opened and the error is passed on.
			if (!SamplingEnvironment.get().isStarted()) {
				return null;
			}
			try {
				SamplingTools.openNullProcessor(this);
			} catch (IOException e1) {
				// do nothing
			}
			throw e;
		}
	}

	protected void performProcess(IProgressMonitor monitor) throws FunctorException {
		monitor.begin(Msg.getString("Packet.Task.Sign"), 5);

		try {
			monitor.subTask(Msg.getString("Packet.Task.Sign.SetState"));
			monitor.worked(1);
			setState(EnumPacketState.PROCESSING);
			// On success the packet becomes PROCESSED, is saved, runs the callback and may publish
			// at once. A declined signature sets the state back to ACCEPTED.
			if (new PacketSigner(this).sign(new SubProgressMonitor(monitor, 1))) {
				// sign OK, set the state to signed, finished
				monitor.subTask(Msg.getString("Packet.Task.Sign.SetState"));
				monitor.worked(1);
				setState(EnumPacketState.PROCESSED);
				try {
					save();
				} catch (IOException e) {
					throw new FunctorExecutionException(e);
				}
				IFunctor onProcessDone = SamplingEnvironment.get().getOnProcessDone();
				if (onProcessDone != null) {
					onProcessDone.perform(createCall(new SubProgressMonitor(monitor, 1)));
				}
				// start release?
				if (SamplingEnvironment.get().isAutoRelease()) {
					IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
					try {
						performPublish(subMonitor);
					} finally {
						subMonitor.end();
					}
				}
			} else {
				// sign declined, set state back to accepted
				setState(EnumPacketState.ACCEPTED);
				try {
					save();
				} catch (IOException e) {
					throw new FunctorExecutionException(e);
				}
			}
		} catch (DocumentSignerException e) {
			// A retry or authentication error anywhere in the cause chain counts as a user abort.
			// The state goes back to ACCEPTED and the task ends without failing.
			if (ExceptionTools.isInChain(e, RetryException.class)
					|| ExceptionTools.isInChain(e, AuthenticationException.class)) {
				// user aborted the signature, set state back to accepted
				setState(EnumPacketState.ACCEPTED);
				try {
					save();
				} catch (IOException e1) {
					throw new FunctorExecutionException(e1);
				}
				if (monitor instanceof PacketTask) {
					((PacketTask) monitor).setDetailMessage(Msg.getString("Packet.Task.Sign.Abort"));
				}
			} else {
				throw new FunctorExecutionException(e);
			}
		} catch (FunctorException e) {
			throw e;
		} catch (Exception e) {
			throw new FunctorExecutionException(e);
		}
	}

	protected void performPublish(IProgressMonitor monitor) throws FunctorException {
		if (!isPublishOK()) {
			return;
		}
		monitor.begin(Msg.getString("Packet.Task.Publish"), 5);

		try {
			monitor.subTask(Msg.getString("Packet.Task.Publish.SetState"));
			monitor.worked(1);
			// set new state in packet
			setState(EnumPacketState.PUBLISHED);
			if (SamplingEnvironment.get().isValidateBeforePublish()) {
				getHandler().validate(this);
			}
			// copy to the output directory
			File dst = SamplingEnvironment.get().getOutputDirectory();
			basicCopy(new SubProgressMonitor(monitor, 1), dst, true);
			basicPublish(new SubProgressMonitor(monitor, 1));
			IFunctor onPublishDone = SamplingEnvironment.get().getOnPublishDone();
			if (onPublishDone != null) {
				onPublishDone.perform(createCall(new SubProgressMonitor(monitor, 1)));
			}
			basicClose(new SubProgressMonitor(monitor, 1));
		} catch (IOException e) {
			try {
				SamplingTools.openNullProcessor(this);
			} catch (IOException e1) {
			}
			throw new FunctorExecutionException(e);
		}
	}

	protected void performReject(IProgressMonitor monitor) throws FunctorException {
		if (!isRejectOK()) {
			return;
		}
		monitor.begin(Msg.getString("Packet.Task.Reject"), 4);
		try {
			monitor.subTask(Msg.getString("Packet.Task.Reject.SetState"));
			monitor.worked(1);
			setState(EnumPacketState.REJECTED);
			// The rejected state is saved before the copy, so the copied packet already carries
			// it.
			save();
			File rejectDir = SamplingEnvironment.get().getRejectedDirectory();
			basicCopy(new SubProgressMonitor(monitor, 1), rejectDir, true);
			IFunctor onRejectDone = SamplingEnvironment.get().getOnRejectDone();
			if (onRejectDone != null) {
				onRejectDone.perform(createCall(new SubProgressMonitor(monitor, 1)));
			}
			basicClose(new SubProgressMonitor(monitor, 1));
		} catch (IOException e) {
			try {
				SamplingTools.openNullProcessor(this);
			} catch (IOException e1) {
			}
			throw new FunctorExecutionException(e);
		}
	}

	@Override
	public Future process() {
		return submit(new PacketTask(this, "Packet.Task.Sign") {
			@Override
			protected Object basicCompute() throws Exception {
				performProcess(this);
				return null;
			}
		});
	}

	@Override
	public Future publish() {
		return submit(new PacketTask(this, "Packet.Task.Publish") {
			@Override
			protected Object basicCompute() throws Exception {
				performPublish(this);
				return null;
			}
		});
	}

	@Override
	public Future reject() {
		return submit(new PacketTask(this, "Packet.Task.Reject") {
			@Override
			protected Object basicCompute() throws Exception {
				performReject(this);
				return null;
			}
		});
	}

	public void release() {
		release(null);
	}

	/**
	 * Release the packet. This is called by all sampling activities currently
	 * using the packet.
	 *
	 * @see #acquire()
	 */
	@Override
	public void release(Object callingSample) {
		if (getLog().isLoggable(Level.DEBUG)) {
			getLog().log(Level.DEBUG, "packet " + getLabel() + " release (" + referenceCount + ")");
		}
		// After the decrement, oldCount holds the new count, so the event below reports the change
		// from oldCount + 1 to oldCount. When it reaches 0, shutdownNow interrupts a running task
		// and drops queued ones, and the packet is closed, unlocked and destroyed.
		int oldCount;
		synchronized (lock) {
			referenceCount -= 1;
			oldCount = referenceCount;
			if (referenceCount == 0) {
				executor.shutdownNow();
			}
		}
		if (oldCount == 0) {
			try {
				basicClose(NullProgressMonitor.get());
			} catch (Exception e) {
				// ignore at runtime
			}
			try {
				unlock();
			} catch (IOException e) {
				// ignore at runtime
			}
			// close the packet logger
			getSwitcher().close();
		}
		triggerChanged(IReferenceCounter.ATTR_REFERENCECOUNT, oldCount + 1, oldCount);
		if (oldCount == 0) {
			triggerEvent(new DestroyedEvent(this));
		}
	}

	@Override
	public void removeAttachment(File file) {
		// remove the attachment from the base and the work attachments
		String msg = Msg.getString("Packet.Log.RemoveAttachment", file.getAbsolutePath());
		getLog().log(Level.INFO, msg);

		// if we do an attachment change, monitor this
		monitorChange();

		baseAttachments.remove(file);
		workAttachments.remove(file);
	}

	/**
	 * Remove a custom attribute and return its old value.<br>
	 *
	 * @param object
	 * @return
	 */
	final public Object removeAttribute(Object object) {
		return attributes.removeAttribute(object);
	}

	@Override
	public void removeReporter(IReporter reporter) {
		this.reporter.removeReporter(reporter);
	}

	/**
	 * Remove a task from the task queue.
	 *
	 * @param task
	 *            the task to remove.
	 */
	protected void removeTask(PacketTask task) {
		if (getLog().isLoggable(Level.DEBUG)) {
			getLog().log(Level.DEBUG, "remove task " + task.getLabel());
		}
		synchronized (lock) {
			tasks.remove(task);
			task.removeNotificationListener(AttributeChangedEvent.ID, listenTaskChange);
			if (activeTask == task) {
				activeTask = null;
			}
		}
		// This release balances the acquire taken in submit.
		release(null);
	}

	public void restoreState(Object state) {
		Packet other = (Packet) state;
		this.name = other.name;
		this.basicClosed = other.basicClosed;
		this.externalLock = other.externalLock;
		this.logFile = other.logFile;
		this.open = other.open;
		this.state = other.state;
		this.workAttachments = other.workAttachments;
		this.workDirectory = other.workDirectory;
		this.workFile = other.workFile;
		triggerChanged(null, null, null);
	}

	@Override
	public void save() throws IOException {
		getLog().log(Level.INFO, Msg.getString("Packet.Log.Save"));
		getHandler().save(this);
	}

	public Object saveState() {
		Packet copy = new Packet(getHandler(), baseFile);
		copy.name = this.name;
		copy.basicClosed = this.basicClosed;
		copy.keepLastModified = this.keepLastModified;
		copy.comparator = this.comparator;
		copy.externalLock = this.externalLock;
		copy.logFile = this.logFile;
		copy.open = this.open;
		copy.state = this.state;
		// The snapshot is a full new Packet, whose constructor runs entirely. workAttachments is
		// copied, so later changes to this packet do not reach the snapshot.
		copy.workAttachments = new ArrayList<>(this.workAttachments);
		copy.workDirectory = this.workDirectory;
		copy.workFile = this.workFile;
		return copy;
	}

	protected void setActiveTask(PacketTask activeTask) {
		synchronized (lock) {
			this.activeTask = activeTask;
		}
		activate();
	}

	/**
	 * Set a custom attribute store it with the key and return the value object of
	 * the old attribute value.<br>
	 *
	 * @param attributeKey
	 * @param attributeValue
	 * @return
	 */
	@Override
	final public Object setAttribute(Object attributeKey, Object attributeValue) {
		return attributes.setAttribute(attributeKey, attributeValue);
	}

	/**
	 * The name comes from the file name. A base directory makes the packet non-flat. For a base
	 * file, its parent becomes the base directory, resolved through the absolute path when the
	 * given path has none.
	 */
	protected void setBaseFile(File baseFile) {
		this.baseFile = baseFile;
		name = baseFile.getName();
		initialLastModified = baseFile.lastModified();
		if (this.baseFile.isDirectory()) {
			baseDirectory = this.baseFile;
			flat = false;
		} else {
			baseDirectory = this.baseFile.getParentFile();
			if (baseDirectory == null) {
				baseDirectory = this.baseFile.getAbsoluteFile().getParentFile();
			}
			flat = true;
		}
	}

	public void setComparator(Comparator<PacketFile> comparator) {
		this.comparator = comparator;
	}

	public void setKeepLastModified(boolean keepLastModified) {
		this.keepLastModified = keepLastModified;
	}

	protected void setLogFile(File logFile) {
		this.logFile = logFile;
		fileHandlerFactory.setFilename(logFile.getAbsolutePath());
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setPacketAttachmentExtensions(String packetAttachmentExtensions) {
		this.packetAttachmentExtensions = packetAttachmentExtensions;
	}

	/**
	 * @param attachmentExtensions
	 *            the attachmentExtensions to set
	 */
	public void setPacketFileAttachmentExtensions(String attachmentExtensions) {
		this.packetFileAttachmentExtensions = attachmentExtensions;
	}

	public void setState(EnumPacketState state) {
		// Setting the same state again records no change and fires no event.
		if (this.state == state) {
			return;
		}
		monitorChange();
		this.state = state;
		triggerChanged(IPacket.ATTR_STATE, null, null);
	}

	/**
	 * @param workFile
	 *            changed the workFile and the workDirectory accordingly
	 */
	protected void setWorkFile(File workFile) {
		// this attribute is on the monitored model
		monitorChange();
		this.workFile = workFile;
		if (this.workFile.isDirectory()) {
			workDirectory = this.workFile;
		} else {
			workDirectory = this.workFile.getParentFile();
			if (workDirectory == null) {
				workDirectory = this.workFile.getAbsoluteFile().getParentFile();
			}
		}
	}

	@Override
	public void shutdown() {
		synchronized (lock) {
			if (executor.isShutdown()) {
				return;
			}
			if (getLog().isLoggable(Level.DEBUG)) {
				getLog().log(Level.DEBUG, getLabel() + " shutdown");
			}
			// execute a close after all tasks have been finished
			submit(new PacketTask(this, "Packet.Task.Close") {
				@Override
				protected Object basicCompute() throws Exception {
					SamplingTools.closeProcessors(Packet.this);
					Packet.this.release(null);
					return null;
				}

				@Override
				protected boolean isLogging() {
					// no logging for this task
					return false;
				}
			});
		}
	}

	public void sortPacketFiles() {
		synchronized (lock) {
			Collections.sort(packetFiles, getComparator());
		}
	}

	protected Future submit(PacketTask task) {
		synchronized (lock) {
			// Once the executor is shut down, no more tasks are taken and the returned Future is
			// null. Callers of accept, fail, open and the others must allow for a null result.
			if (executor.isShutdown()) {
				return null;
			}
			if (getLog().isLoggable(Level.DEBUG)) {
				getLog().log(Level.DEBUG, "start " + task.getLabel());
			}
			// Each submitted task holds one reference from here on. removeTask gives it back after
			// the task finishes or fails, so the packet cannot reach a count of 0 while a task is
			// pending.
			basicAcquire();
			tasks.add(task);
			task.addNotificationListener(AttributeChangedEvent.ID, listenTaskChange);
			task.addTaskCallback(new ITaskListener<Object>() {
				@Override
				public void failed(TaskFailed failed) {
					onTaskFailed(task, failed);
				}

				@Override
				public void finished(Object result) {
					onTaskFinished(task, result);
				}

				@Override
				public void started() {
					onTaskStarted(task);
				}
			});
			return executor.submit(task);
		}
	}

	public void triggerChange() {
		monitorChange();
		triggerChanged(IPacket.ATTR_STATE, null, null);
	}

	protected void txActivate() {
		try {
			TransactionManager.get().resume(getTransaction());
		} catch (TransactionException e) {
			getLog().log(Level.WARN, "transaction exception", e);
		}
	}

	protected void txCommit() {
		if (getTransaction() != null) {
			try {
				getTransaction().commitResume();
			} catch (TransactionException e) {
				getLog().log(Level.WARN, "transaction exception", e);
			}
		}
	}

	/**
	 * The log file is closed before rollback because rollback may move it back to its old place.
	 * Resetting the same log file afterwards points the handler factory at that path again.
	 */
	protected void txRollback() {
		if (getTransaction() != null) {
			try {
				getSwitcher().close();
				getTransaction().rollbackResume();
				setLogFile(getLogFile());
			} catch (Exception e) {
				getLog().log(Level.WARN, "transaction exception", e);
			}
		}
	}

	@Override
	public void unlock() throws IOException {
		if (getLog().isLoggable(Level.DEBUG)) {
			getLog().log(Level.DEBUG, Msg.getString("Packet.Log.Unlocked"));
		}
		synchronized (lock) {
			// The lock reference is cleared even when the handler fails to unlock. In a final
			// state the base file is deleted recursively.
			try {
				getHandler().unlock(this);
			} finally {
				externalLock = null;
			}
		}
		if (isKeepLastModified()) {
			getWorkFile().setLastModified(getInitialLastModified());
		}
		if (getState().isFinal()) {
			// clean up base
			FileTools.deleteRecursively(getBaseFile());
		}
	}

	/**
	 * Update the packet state after a file state change
	 *
	 * @param file
	 */
	protected void updateStateFromFile(PacketFile file) {
		if (!getState().isReview()) {
			// don't touch the state if we aren't in review
			return;
		}
		// A single REJECTED file decides the result and ends the scan. Any file that is still in
		// review or in another state keeps the packet INREVIEW. All files ACCEPTED, or no files at
		// all, starts an accept task. For example, file states ACCEPTED, INREVIEW, REJECTED give
		// REJECTED.
		EnumPacketState nextState = EnumPacketState.ACCEPTED;
		for (IPacketFile pFile : packetFiles) {
			EnumFileState iFs = pFile.getState();
			if (iFs == EnumFileState.INREVIEW) {
				nextState = EnumPacketState.INREVIEW;
			} else if (iFs == EnumFileState.ACCEPTED) {
				// accepted files keep the current state
			} else if (iFs == EnumFileState.REJECTED) {
				nextState = EnumPacketState.REJECTED;
				break;
			} else {
				nextState = EnumPacketState.INREVIEW;
			}
		}
		if (nextState == EnumPacketState.ACCEPTED) {
			accept();
		} else if (nextState == EnumPacketState.REJECTED) {
			reject();
		} else {
			setState(nextState);
		}
	}

	protected void waitApplicationWindow() {
		IApplication application = Application.get();

		// wait until the application window is started, or a startable application is stopped
		while (!(application instanceof IStartStop) || ((IStartStop) application).isStarted()) {
			IApplicationWindow applicationWindow = ApplicationTools.getApplicationWindow();

			if (applicationWindow != null && applicationWindow.isStarted()) {
				break;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
	}

}
