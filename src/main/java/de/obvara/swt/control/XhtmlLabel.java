package de.obvara.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A composite holding a single StyledText that fills it through a one-column GridLayout.
 */
public class XhtmlLabel extends Composite {

	/**
	 * Demo entry point that opens a modal dialog with a 400x300 label and runs the event loop
	 * until the shell is disposed.
	 */
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			Shell shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
			shell.setLayout(new GridLayout());
			XhtmlLabel label = new XhtmlLabel(shell, SWT.NONE);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			gridData.widthHint = 400;
			gridData.heightHint = 300;
			label.setLayoutData(gridData);
			label
					.setText("<html>diedl <b style=\"font-family:serif;font-size:20;color:dasd\"> THasdk</b> aklsdask &ouml;lskd<br/> as&ouml;lk <a href=\"http://www.sample.example\"><b> asdasd </b> asdasdlkalk </a>asdlkaslkjsa &ouml;ljkd </html>");
			shell.pack();
			shell.open();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Holds the last value passed to setText, and is null until then.
	 */
	private String text;

	private StyledText cText;

	public XhtmlLabel(Composite parent, int style) {
		super(parent, style);
		// Runs after super so the composite exists before the StyledText child is created in it.
		init();
	}

	public String getText() {
		return text;
	}

	private void init() {
		setLayout(new GridLayout());
		cText = new StyledText(this, SWT.NONE);
		cText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	public void setText(String text) {
		this.text = text;
	}
}
