/*
 * Renders a small subset of XHTML in a StyledText by parsing it with SAX into plain text plus
 * style ranges. setText first rewrites named HTML entities into numeric references. A handler then
 * keeps a stack of styles: each start tag pushes a copy of the top style, adjusted for the tag and
 * its style attribute, and each end tag pops it. Text is appended with the top style. Any failure
 * falls back to showing the raw string unstyled.
 */
package de.obvara.swt.control;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.swing.text.html.StyleSheet;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Entity;
import javax.swing.text.html.parser.ParserDelegator;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XhtmlLabel extends Composite {

	/**
	 * Demo entry point that opens a modal shell holding one label with sample markup and runs the
	 * event loop until the shell closes.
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

	private String text;

	private StyledText cText;

	/**
	 * The fonts of the rendered text, disposed with this label.
	 */
	private final LocalResourceManager fonts = new LocalResourceManager(JFaceResources.getResources(), this);

	public XhtmlLabel(Composite parent, int style) {
		super(parent, style);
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

	/**
	 * Shows <code>text</code> rendered as XHTML (text, HTML entities, <code>b</code>, <code>br</code>,
	 * <code>a</code> and a <code>style</code> of font-family, font-size and color); malformed markup
	 * shows as plain text.
	 */
	public void setText(String text) {
		this.text = text;
		StringBuilder plain = new StringBuilder();
		List<StyleRange> ranges = new ArrayList<>();
		// Starts with one default style so that the outermost element and any text have a style to
		// clone.
		Deque<StyleRange> styles = new ArrayDeque<>(List.of(new StyleRange()));
		try {
			new ParserDelegator(); // loads the entities of HTML 3.2 into its DTD
			DTD dtd = DTD.getDTD("html32");
			// SAX parses XML, which lacks HTML's named entities, so names known to the DTD become
			// numeric references, e.g. &ouml; becomes &#246;; unknown names stay as they are and
			// are left to the parser.
			String xml = Pattern.compile("&(\\w+);").matcher(text).replaceAll(entity -> {
				Entity known = dtd.getEntity(entity.group(1));
				return known == null ? entity.group() : "&#" + known.getString().codePointAt(0) + ";";
			});
			DefaultHandler handler = new DefaultHandler() {

				/** Whether a space is due before the next text (whitespace collapses as in HTML). */
				private boolean space;

				@Override
				public void startElement(String uri, String localName, String name, Attributes attributes) {
					StyleRange style = (StyleRange) styles.peek().clone();
					// The font is derived from the inherited style's font, or from the widget's
					// font when no element has set one yet.
					FontData font = (style.font != null ? style.font : cText.getFont()).getFontData()[0];
					switch (name) {
					case "b" -> font.setStyle(style.fontStyle |= SWT.BOLD);
					case "br" -> {
						plain.append('\n');
						space = false;
					}
					case "a" -> {
						style.underline = true;
						style.underlineStyle = SWT.UNDERLINE_LINK;
						style.foreground = getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
					}
					}
					// Declarations are split on ';' and then on the first ':', so 'color: red'
					// yields the value 'red'; a missing value is empty and unknown properties are
					// ignored.
					for (String declaration : Objects.toString(attributes.getValue("style"), "").split(";")) {
						String[] property = declaration.split(":", 2);
						String value = property.length == 2 ? property[1].trim() : "";
						switch (property[0].trim()) {
						case "font-family" -> font.setName(value);
						// A trailing pt or px is dropped, e.g. '20px' gives height 20.
						case "font-size" -> font.setHeight(Integer.parseInt(value.replaceAll("(pt|px)$", "")));
						case "color" -> {
							java.awt.Color color = new StyleSheet().stringToColor(value);
							// An unparseable color leaves the inherited foreground.
							style.foreground = color == null ? style.foreground
									: new Color(color.getRed(), color.getGreen(), color.getBlue());
						}
						}
					}
					// Each start tag, br included, pushes exactly one entry, which its end tag
					// pops.
					style.font = fonts.create(FontDescriptor.createFrom(font));
					styles.push(style);
				}

				@Override
				public void endElement(String uri, String localName, String name) {
					styles.pop();
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					// Whitespace runs collapse to one space. Leading space is dropped at a line
					// start or after a pending space, and a trailing space is held back until more
					// text follows, e.g. 'a ' then 'b' gives 'a b'.
					String chars = new String(ch, start, length).replaceAll("\\s+", " ");
					boolean lineStart = plain.isEmpty() || plain.charAt(plain.length() - 1) == '\n';
					chars = space || lineStart ? chars.stripLeading() : chars;
					if (space && !chars.isEmpty()) { // a space between texts takes the style of the one before it
						plain.append(' ');
						ranges.get(ranges.size() - 1).length++;
					}
					space = chars.isEmpty() ? space : chars.endsWith(" ");
					chars = chars.stripTrailing();
					StyleRange range = (StyleRange) styles.peek().clone();
					range.start = plain.length();
					range.length = chars.length();
					plain.append(chars);
					ranges.add(range);
				}
			};
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		} catch (Exception malformed) {
			// Any error, from the parser or from a non-numeric font-size, shows the original
			// string including its tags, with no styling.
			plain.replace(0, plain.length(), text);
			ranges.clear();
		}
		cText.setText(plain.toString());
		cText.setStyleRanges(ranges.toArray(new StyleRange[0]));
	}
}
