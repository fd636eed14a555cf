package com.cabaret.claptz.stage.main;

import com.cabaret.application.common.CommonApplication;
import com.cabaret.application.processor.ViewerTools;
import com.cabaret.claptz.application.ui.ApplicationWindow;

import de.obvara.cryptoki.ui.swt.SWTCryptokiReporter;
import de.obvara.cryptoki.ui.swt.SWTToolkit;
import de.obvara.document.common.DocumentTools;
import de.obvara.service.api.ServiceException;
import de.obvara.service.container.CommonServiceContainer;
import de.obvara.tools.activity.ActivityEnvironment;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.activity.RequestFile;
import de.obvara.tools.activity.RequestHttpInteraction;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.activity.RequestSelection;
import de.obvara.tools.activity.swt.RequestConfirmationHandler;
import de.obvara.tools.activity.swt.RequestFileHandler;
import de.obvara.tools.activity.swt.RequestHttpInteractionHandler;
import de.obvara.tools.activity.swt.RequestPasswordHandler;
import de.obvara.tools.activity.swt.RequestSelectionHandler;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.cli.CLICommandlineParser;
import de.obvara.tools.cli.CLIProcessor;
import de.obvara.tools.cli.ICLIProcessor;
import de.obvara.tools.cli.ICLIProcessorClient;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The start of the desktop program.
 * 
 * It creates the beans listed in the configuration {@link #CONFIGURATION} and
 * the user's bean extensions, starts those that are {@link IStartStop} and
 * the service containers, processes the command line,
 * installs the SWT toolkit, the reporter and the SWT activity handlers and
 * runs the application window until it is closed. Operands the command line
 * leaves are documents to open.
 */
public class Stage implements ICLIProcessorClient {

	/**
	 * The beans configuration on the class path: one &lt;bean id="..."
	 * class="..."&gt; element a bean; its content configures an
	 * IElementConfigurable bean.
	 */
	public static final String CONFIGURATION = "/beans.xml"; //$NON-NLS-1$

	/**
	 * The beans the user added, as BeanExtensions stores them in the profile directory.
	 */
	public static final String EXTENSIONS = "bean-extensions.xml"; //$NON-NLS-1$

	private static final ILogger Log = LogTools.getLogger(Stage.class);

	private static final IMessageBundle Msg = MessageTools.getMessageBundle(Stage.class);

	private static Stage ACTIVE;

	public static Stage get() {
		return ACTIVE;
	}

	public static void main(String[] args) {
		System.exit(new Stage().run(args));
	}

	private final List<String> documents = new ArrayList<>();

	/**
	 * How to stop the beans started, in the order they started.
	 */
	private final List<Runnable> started = new ArrayList<>();

	public Stage() {
		super();
		ACTIVE = this;
	}

	@Override
	public void cleanupLicenseAttributes(ICLIProcessor processor) {
		// the command line sets no licence attributes here
	}

	/**
	 * Create and start the beans of one element each, named by the attribute idName.
	 */
	protected void createBeans(Iterator<IElement> elements, String idName) {
		while (elements.hasNext()) {
			IElement element = elements.next();
			String id = element.attributeValue(idName, null);
			try {
				Object bean = BeanContainer.get().createBean(id, element.attributeValue("class", null), element); //$NON-NLS-1$
				if (bean instanceof IStartStop) {
					((IStartStop) bean).start();
					started.add(((IStartStop) bean)::stop);
				} else if (bean instanceof CommonServiceContainer) {
					CommonServiceContainer container = (CommonServiceContainer) bean;
					container.start();
					started.add(() -> {
						try {
							container.stop();
						} catch (ServiceException e) {
							Log.log(Level.WARN, e.getMessage(), e);
						}
					});
				}
			} catch (Exception e) {
				Log.log(Level.WARN, "bean '" + id + "' not created", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Create and start the beans of the configuration, then those the user added (the bean
	 * extensions in the profile directory).
	 */
	protected void createBeans() throws IOException {
		try (InputStream in = Stage.class.getResourceAsStream(CONFIGURATION)) {
			if (in == null) {
				throw new IOException("no beans configuration " + CONFIGURATION); //$NON-NLS-1$
			}
			createBeans(ElementFactory.get().parse(in).getRootElement().elementIterator("bean"), "id"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		File extensions = new File(FileEnvironment.get().getProfileDir(), EXTENSIONS);
		if (extensions.isFile()) {
			try (InputStream in = new FileInputStream(extensions)) {
				createBeans(ElementFactory.get().parse(in).getRootElement().elementIterator("object"), "bean-id"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	public String getName() {
		return Msg.getString("Stage.name"); //$NON-NLS-1$
	}

	/**
	 * Install the SWT toolkit, the reporter and the SWT activity handlers.
	 */
	protected void installUI() {
		SWTToolkit.get();
		Reporter.set(new SWTCryptokiReporter());
		ActivityEnvironment environment = ActivityEnvironment.get();
		environment.registerActivityHandler(RequestConfirmation.class, new RequestConfirmationHandler());
		environment.registerActivityHandler(RequestFile.class, new RequestFileHandler());
		environment.registerActivityHandler(RequestHttpInteraction.class, new RequestHttpInteractionHandler());
		environment.registerActivityHandler(RequestPassword.class, new RequestPasswordHandler());
		environment.registerActivityHandler(RequestSelection.class, new RequestSelectionHandler());
	}

	/**
	 * Open the documents the command line named, once the window runs.
	 */
	protected void openDocuments() {
		for (String name : documents) {
			try {
				ViewerTools.open(DocumentTools.createFromLocator(LocatorFactory.get().createLocator(name),
						Args.create()));
			} catch (IOException e) {
				Log.log(Level.WARN, "can't open '" + name + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	@Override
	public void processCommandlineRemainingOperand(Object operand) {
		documents.add(String.valueOf(operand));
	}

	/**
	 * Run the program until its window is closed.
	 * 
	 * @return The result code of the command line, {@link CLIProcessor#RC_DEFAULT} if it was
	 *         processed
	 */
	public int run(String[] args) {
		CommonApplication application = new CommonApplication();
		application.start();
		try {
			createBeans();
		} catch (IOException e) {
			Log.log(Level.SEVERE, e.getMessage(), e);
		}
		installUI();
		int resultCode = CLIProcessor.processCommandline(new CLICommandlineParser().parse(args), this);
		ApplicationWindow window = new ApplicationWindow(getName());
		SWTToolkit.get().getDisplay().asyncExec(this::openDocuments);
		window.run();
		List<Runnable> stopping = new ArrayList<>(started);
		Collections.reverse(stopping);
		for (Runnable stop : stopping) {
			try {
				stop.run();
			} catch (RuntimeException e) {
				Log.log(Level.WARN, "bean not stopped", e); //$NON-NLS-1$
			}
		}
		application.stop();
		return resultCode;
	}
}
