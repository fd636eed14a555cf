package de.obvara.swt.viewer.common;

import java.text.Format;
import java.text.ParsePosition;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Edits an object as text, formatted and parsed by the {@link Format} of the subclass, with a
 * button next to the text that lets the user select the object (see {@link #onSelect()}).
 * Text that the format rejects leaves the value unchanged.
 */
public abstract class ObjectTextSelector extends Viewer<Object> {

	private Format format;

	private Text cText;

	private Button cSelect;

	public ObjectTextSelector(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		ParsePosition position = new ParsePosition(0);
		Object object = format.parseObject(cText.getText(), position);
		if (position.getErrorIndex() < 0) {
			basicSetValue(object);
		}
	}

	@Override
	protected void basicUpdateView() {
		String text = basicGetValue() == null ? "" : format.format(basicGetValue()); //$NON-NLS-1$
		if (!text.equals(cText.getText())) {
			cText.setText(text);
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		cText = new Text(composite, SWT.BORDER);
		cText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cText.addModifyListener(event -> updateModel());
		cSelect = new Button(composite, SWT.PUSH);
		cSelect.setText("..."); //$NON-NLS-1$
		cSelect.setToolTipText(getTipSelect());
		cSelect.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		cSelect.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			Object selected = onSelect();
			if (selected != null) {
				setValue(selected);
			}
		}));
		return composite;
	}

	/**
	 * The format for showing and parsing the value.
	 */
	protected abstract Format createFormat();

	/**
	 * The tool tip of the select button.
	 */
	protected String getTipSelect() {
		return PACKAGE.Messages.getString("ObjectTextSelector.select.tip"); //$NON-NLS-1$
	}

	@Override
	protected void init() {
		super.init();
		format = createFormat();
	}

	/**
	 * The select button was pressed: let the user select the object.
	 * 
	 * @return The selected object, null if the user cancelled.
	 */
	protected abstract Object onSelect();

	protected void setFormat(Format format) {
		this.format = format;
	}

}
