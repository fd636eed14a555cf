package de.obvara.tools.cli;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.component.IReferenceCounter;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.monitor.IMonitor;
import de.obvara.tools.monitor.MonitorTools;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * An engine to process a commandline and choose the corresponding commands to be
 * executed.
 */
public class CLIProcessor implements ICLIProcessor {

	/**
	 * Holds the processor while processCommandLine(ICLICommandline, ...) runs on this thread; it
	 * is reset to null in its finally block, so getActive() returns null outside of processing.
	 */
	private static final ThreadLocal<ICLIProcessor> ACTIVE = new ThreadLocal<ICLIProcessor>();

	private static final ILogger Log = PACKAGE.Log;

	private static final String MONITOR_ID = "de.obvara.cli";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final int RC_DEFAULT = 0;

	public static ICLIProcessor getActive() {
		return ACTIVE.get();
	}

	/**
	 * Process commandline and execute descriptions.
	 * 
	 * Operands remaining on the stack after processing are handed to the
	 * ICLIProcessorClient.
	 * 
	 * @param commandline
	 *            The commandline to process
	 * @param client
	 *            The client handling remaining operands and cleanup
	 * @return The result code of the processing
	 */
	public static int processCommandline(ICLICommandline commandline,
			ICLIProcessorClient client) {
		// Result codes: -1 for an unusable first argument, -4 for an unknown option, -3 for any
		// RuntimeException, and -2 for a CLIException that left the code at RC_DEFAULT.
		CLIProcessor processor = new CLIProcessor();
		try {
			processor
					.processCommandLine(commandline, CLIOptionDescriptorRegistry
							.get().getOptionDescriptors());
			int resultCode = processor.getResultCode();
			String resultMessage = processor.getResultMessage();
			Log.log(Level.INFO, "CLI OK " + resultCode + ": '" + resultMessage
					+ "' (" + commandline + ")");
			// there may be some remaining operands (on the stack) that cannot
			// be handled by cli processor
			while (!processor.isEmpty()) {
				// Peek first and pop in finally, so each operand leaves the stack and is released
				// even when the client throws.
				Object operand = processor.peek();
				try {
					client.processCommandlineRemainingOperand(operand);
				} finally {
					processor.pop();
				}
			}
		} catch (CLIException e) {
			handleException(processor, commandline, e);
		} catch (RuntimeException e) {
			handleException(processor, commandline, e);
		} finally {
			// Runs on success and on both handled exception paths.
			client.cleanupLicenseAttributes(processor);
		}
		return processor.getResultCode();
	}

	private static void handleException(CLIProcessor processor,
			ICLICommandline commandline, Exception e) {
		String prefix;
		int rc;
		// A RuntimeException always overrides the code with -3, while a CLIException keeps any
		// nonzero code already set.
		if (e instanceof RuntimeException) {
			rc = -3;
			processor.setResultCode(rc);
			prefix = "CLI UNEXPECTEDERROR ";
		} else {
			rc = processor.getResultCode();
			if (rc == RC_DEFAULT) {
				rc = -2;
				processor.setResultCode(rc);
			}
			prefix = "CLI ERROR ";
		}
		String msg = processor.getResultMessage();
		// A message set during processing wins over the exception message.
		if (msg == null || msg.length() == 0) {
			msg = e.getMessage();
			processor.setResultMessage(msg);
		}
		// Code -1 (no processor for the first argument) is only logged and never reported through
		// the Reporter.
		if (rc != -1) {
			if (!Toolkit.get().isSilent()
					&& System.getProperty("de.obvara.cli.silent") == null) {
				String message;
				if (ExceptionTools.isKnownReason(e)) {
					message = PACKAGE.Messages.getString(
							"CLIProcessor.error.knownError", msg);
				} else {
					message = PACKAGE.Messages
							.getString("CLIProcessor.error.unknownError");
				}
				Reporter.get().reportError(CommonMessages.ErrorTitle.getString(),
						message, null, 0);
			}
		}
		Log.log(Level.SEVERE, prefix + rc + ": '" + msg + "' (" + commandline
				+ ")", e);
	}

	private final Map<Object, Object> data = new HashMap<Object, Object>();

	private final AttributeMap attributes = new AttributeMap();

	private EventDispatcher dispatcher;

	private Exception exception;

	// the currently processed main option
	private ICLIOption mainOption = null;

	// optionprocessor of the current main option
	private ICLIOptionProcessor mainOptionProcessor = null;

	private IMonitor monitor;

	private Stack<Object> operands = new Stack<Object>();

	private int optionIndex;

	private Object result;

	private int resultCode = RC_DEFAULT;

	private String resultMessage = "";

	private Stack<Stack<Object>> stacks = new Stack<Stack<Object>>();

	public CLIProcessor() {
		super();
		monitor = MonitorTools.getMonitor(MONITOR_ID);
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		if (dispatcher == null) {
			dispatcher = new EventDispatcher(this);
		}
		dispatcher.addNotificationListener(eventType, listener);
	}

	public void clearData() {
		data.clear();
	}

	@Override
	public void freeOperands() {
		// Must follow a matching saveOperands(); with no saved stack, stacks.pop() throws.
		Stack<Object> storedOperands = operands;
		// Swapping the saved stack in lets isEmpty() and pop() drain it, releasing the references
		// taken for it, before the working stack is restored.
		operands = stacks.pop();
		while (!isEmpty()) {
			pop();
		}
		operands = storedOperands;
	}

	protected ICLIOptionDescriptor getArgumentProcessor(
			ICLIOptionDescriptor[] descriptors, String arg) {
		// The first descriptor in array order that accepts the argument wins.
		for (int i = 0; i < descriptors.length; i++) {
			ICLIOptionDescriptor ocard = descriptors[i];
			if (ocard instanceof ICLIArgProcessor) {
				if (((ICLIArgProcessor) ocard).canProcessArgument(arg))
					return ocard;
			}
		}
		return null;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public final Object getData(Object key) {
		return data.get(key);
	}

	public Exception getException() {
		return exception;
	}

	@Override
	public Object[] getOperands() {
		return operands.toArray();
	}

	protected ICLIOptionDescriptor getOptionDescriptor(
			ICLIOptionDescriptor[] descriptors, ICLIOption option) {
		for (int i = 0; i < descriptors.length; i++) {
			ICLIOptionDescriptor ocard = descriptors[i];
			// getOpt() must not be null. A match on either the short or the long name wins, with
			// array order deciding ties.
			if (ocard.getOpt().equals(option.getShortName())
					|| (ocard.getLongOpt() != null && ocard.getLongOpt()
							.equals(option.getLongName()))) {
				return ocard;
			}
		}
		return null;
	}

	public Object getResult() {
		return result;
	}

	@Override
	public int getResultCode() {
		return resultCode;
	}

	@Override
	public String getResultMessage() {
		return resultMessage;
	}

	@Override
	public boolean isEmpty() {
		return operands.isEmpty();
	}

	@Override
	public Object peek() {
		return operands.peek();
	}

	/**
	 * Counts from the top, so i = 0 is the top. With 3 operands, i = 1 reads elementAt(1).
	 */
	public Object peek(int i) {
		int index = operands.size();
		return operands.elementAt(index - i - 1);
	}

	@Override
	public Object pop() {
		Object result = operands.pop();
		// Balances the acquire() done in push().
		if (result instanceof IReferenceCounter) {
			((IReferenceCounter) result).release(null);
		}
		return result;
	}

	/**
	 * Process a command line with a given set of works options, update the
	 * current data set and call all the (registered) option processors. Each
	 * currently defined command line option is tested if it describes a work
	 * option.
	 * 
	 * @param commandLine
	 *            The commandline to process
	 * @param cards
	 *            The available option descriptors to support.
	 * @throws CLIException
	 *             If something goes wrong.
	 */
	public void processCommandLine(ICLICommandline commandLine,
			ICLIOptionDescriptor[] cards) throws CLIException {
		setResultCode(RC_DEFAULT);
		setResultMessage("");
		String[] remainingArgs = commandLine.getRemainingArgs();
		// An empty commandline leaves the code at RC_DEFAULT and neither attaches the monitor nor
		// sets ACTIVE.
		if (commandLine.getOptions().length == 0 && remainingArgs.length == 0)
			return;
		monitor.attach();
		ACTIVE.set(this);
		ICLIOption coption = null;
		try {
			optionIndex = 1;
			if (remainingArgs.length > 0) {
				// the first argument is not an option by default, but will be
				// processed if possible
				String s = remainingArgs[0].replaceAll("\"", "");
				ICLIOptionDescriptor ocard = getArgumentProcessor(cards, s);
				if (ocard == null) {
					setResultCode(-1);
					setResultMessage(Msg.getString(
							"CLIProcessor.error.InvalidArgument", s));
					throw new CLIException(getResultMessage());
				}
				// dummy option to signal the argument was not specified with
				// the "-arg" syntax
				CLIOption argOption = new CLIOption("arg", "arg");
				argOption.addValue(s);
				coption = argOption;
				processOption(ocard, coption);
				commandLine.setProcessed(true);
			}
			ICLIOption[] options = commandLine.getOptions();
			for (int i = 0; i < options.length; i++) {
				coption = options[i];
				boolean isProcessed = coption.isProcessed();
				if (isProcessed) {
					// An option that is already processed still closes and executes the pending
					// main option.
					processOption(null, null);
				} else {
					ICLIOptionDescriptor optionCard = null;
					optionCard = getOptionDescriptor(cards, coption);
					if (optionCard == null) {
						// The pending main option still executes before the unknown option aborts
						// processing.
						processOption(null, null);
						setResultCode(-4);
						setResultMessage("invalid commandline option '"
								+ coption + "'");
						throw new CLIException(getResultMessage());
					} else {
						processOption(optionCard, coption);
					}
				}
			}
			// finally process last stored option.
			processOption(null, null);
		} catch (CLIException e) {
			// Clears the pending main option so a later call cannot execute a stale one.
			mainOption = null;
			mainOptionProcessor = null;
			throw e;
		} catch (Exception e) {
			mainOption = null;
			mainOptionProcessor = null;
			// Other exceptions are wrapped and the result code is left as it was.
			throw new CLIException("exception processing commandline option "
					+ coption + " (" + e.getMessage() + "'", e);
		} finally {
			ACTIVE.set(null);
			monitor.detach();
		}
	}

	/**
	 * Process a command line with a given set of works options, update the
	 * current data set and call all the (registered) option processors. Each
	 * currently defined command line option is tested if it describes a work
	 * option.
	 * 
	 * @param args
	 *            The argument list to process.
	 * @param cards
	 *            The available option descriptors to support.
	 * @throws CLIException
	 *             If something goes wrong.
	 */
	@Override
	public void processCommandLine(String[] args, ICLIOptionDescriptor[] cards)
			throws CLIException {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, "processing command line args");
			for (int i = 0; i < args.length; i++) {
				Log.log(Level.DEBUG, "    " + args[i]);
			}
		}
		CLICommandlineParser parser = new CLICommandlineParser();
		processCommandLine(parser.parse(args), cards);
	}

	protected void processOption(ICLIOptionDescriptor optionCard,
			ICLIOption coption) throws CLIException {
		ICLIOptionProcessor optionProcessor = optionCard == null ? null
				: optionCard.getOptionProcessor();

		// a null descriptor or a main option closes the pending main option
		if (optionCard == null || optionCard.isMainOption()) {
			// execute previous main option first, then remove its data
			// because a new main option is beginning
			if (mainOptionProcessor != null) {
				mainOptionProcessor.processOption(this, mainOption);
			}
			clearData();
			// set current main option
			mainOptionProcessor = optionProcessor;
			mainOption = coption;
			// Counts the main options that were closed, starting from 1.
			optionIndex++;
		}

		// A descriptor without a processor still closes the pending main option above.
		if (optionProcessor == null) {
			return;
		}
		// initialize pending option
		optionProcessor.initOption(this, coption);
		// non main options are processed immediately
		if (!optionCard.isMainOption()) {
			optionProcessor.processOption(this, coption);
		}
	}

	@Override
	public void push(Object value) {
		// Each push acquires once, and pop() releases once.
		if (value instanceof IReferenceCounter) {
			((IReferenceCounter) value).acquire();
		}
		operands.push(value);
	}

	public final Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		if (dispatcher == null) {
			return;
		}
		dispatcher.removeNotificationListener(eventType, listener);
	}

	@Override
	public void saveOperands() {
		Stack<Object> storedOperands = operands;
		stacks.push(storedOperands);
		operands = new Stack<Object>();
		// Stack iterates bottom to top, so the copy keeps the same order. Each operand is acquired
		// again here, and freeOperands() releases those extra references from the saved stack.
		for (Object operand : storedOperands) {
			push(operand);
		}
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	@Override
	public final Object setData(Object key, Object value) {
		return data.put(key, value);
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public void setResult(Object resultObject) {
		this.result = resultObject;
	}

	@Override
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	@Override
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	protected void triggerEvent(Event evt) {
		if (dispatcher == null) {
			return;
		}
		dispatcher.triggerEvent(evt);
	}

}
