/*
 * Creates each viewer in a fresh FillLayout shell on a shared Display and drives it only through
 * its child widgets, found with Controls.find. Each test checks both directions: a value set shows
 * in the widgets, and input in the widgets comes back as the value. Selection events are sent with
 * notifyListeners because setting a widget's state fires none. Covered are FileSelector with
 * relative paths and variables, QuantityViewer number and unit, and the HostnameVerifierViewer
 * radios. Also covered are the TemplateViewer table, its Down button and its add popup, and the
 * XML tree content and label providers.
 */
package de.obvara.swt.viewer;

import static de.obvara.swt.Controls.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.swt.viewer.common.FileSelector;
import de.obvara.swt.viewer.common.QuantityViewer;
import de.obvara.swt.viewer.net.HostnameVerifierViewer;
import de.obvara.swt.viewer.template.TemplateViewer;
import de.obvara.swt.viewer.xml.XMLTreeContentProvider;
import de.obvara.swt.viewer.xml.XMLTreeLabelProvider;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.ssl.AcceptAllHostnameVerifier;
import de.obvara.tools.ssl.StrictHostnameVerifier;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import tec.units.ri.quantity.Quantities;

/**
 * The viewers the screens use, each through its widgets: a value set shows in the widgets, input
 * in the widgets comes back as the value.
 */
class ViewerControlsTest {

	private static Display display;

	private Shell shell;

	@BeforeAll
	static void createDisplay() {
		display = new Display();
	}

	@AfterAll
	static void disposeDisplay() {
		display.dispose();
	}

	@BeforeEach
	void openShell() {
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	/**
	 * Ticks the button and sends Selection by hand, since setSelection fires no event and doesn't
	 * untick sibling radios.
	 */
	private static void select(Button button) {
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void fileSelectorShowsAndParsesPathsBelowItsParentDirectory(@TempDir Path directory) {
		FileSelector selector = new FileSelector(shell, SWT.NONE);
		selector.setParentDirectory(directory.toFile());
		// The file is expected to show relative to the parent directory set before it.
		selector.setFile(new File(directory.toFile(), "in.pdf"));
		Text text = find(selector.getControl(), Text.class).get(0);
		assertEquals("in.pdf", text.getText());
		// The surrounding spaces are expected to be trimmed and the relative path resolved against
		// the parent directory.
		text.setText(" sub/out.pdf ");
		assertEquals(new File(directory.toFile(), "sub/out.pdf"), selector.getFile());
		// text with a variable stays a name, to be expanded later
		text.setText("${home}/out.pdf");
		// A name containing ${...} gives no File, while getFilename returns the text unchanged.
		assertNull(selector.getFile());
		assertEquals("${home}/out.pdf", selector.getFilename());
	}

	@Test
	void quantityViewerShowsNumberAndUnitAndTakesTypedNumber() {
		QuantityViewer viewer = new QuantityViewer(shell, SWT.NONE);
		// For 12 cm the number is expected as '12' without decimals and the combo as 'cm'.
		viewer.setQuantity(Quantities.getQuantity(12, EnumDistanceUnit.CM.getUnit()));
		Text number = find(viewer.getControl(), Text.class).get(0);
		Combo unit = find(viewer.getControl(), Combo.class).get(0);
		assertEquals("12", number.getText());
		assertEquals("cm", unit.getText());
		// Text.setText fires SWT.Modify itself, so no event is sent by hand; the value comes back
		// as the double 30.0 with the unit unchanged.
		number.setText("30");
		assertEquals(30.0, viewer.getScalarValue());
		assertSame(EnumDistanceUnit.CM, viewer.getEnumUnit());
	}

	@Test
	void hostnameVerifierViewerSelectsTheRadioOfTheVerifier() {
		HostnameVerifierViewer viewer = new HostnameVerifierViewer(shell, SWT.NONE);
		// The strict and accept-all radios are told apart only by their order in the widget tree.
		List<Button> radios = find(viewer.getControl(), Button.class);
		Button strict = radios.get(0);
		Button all = radios.get(1);
		viewer.setValue(new AcceptAllHostnameVerifier());
		assertTrue(all.getSelection());
		assertFalse(strict.getSelection());
		// setSelection on strict won't untick accept-all, so the test clears it first.
		all.setSelection(false);
		select(strict);
		assertInstanceOf(StrictHostnameVerifier.class, viewer.getValue());
		// a verifier of another kind can't be replaced here
		viewer.setValue((host, session) -> true);
		assertFalse(strict.getSelection() || all.getSelection());
		assertFalse(strict.isEnabled() || all.isEnabled());
	}

	@Test
	void templateViewerListsMovesAndAddsTemplateNodes() {
		// The anonymous subclass keeps the menu that createMenu returns, so the test can reach the
		// add popup's items.
		Menu[] popup = new Menu[1];
		TemplateViewer viewer = new TemplateViewer(shell, SWT.NONE) {
			@Override
			protected Menu createMenu() {
				popup[0] = super.createMenu();
				return popup[0];
			}
		};
		viewer.setStringValue("Signed by ${info.Name} in ${info.Location}");
		Table table = find(viewer.getControl(), Table.class).get(0);
		// The template splits into literal text and ${...} variable nodes, one table row each,
		// with spaces kept.
		assertEquals(List.of("Signed by ", "${info.Name}", " in ", "${info.Location}"),
				Stream.of(table.getItems()).map(item -> item.getText()).toList());
		List<Button> buttons = find(viewer.getControl(), Button.class);
		Button down = buttons.stream().filter(b -> b.getText().equals("Down")).findFirst().orElseThrow();
		// Selecting ${info.Name} at index 1 and pressing Down swaps it with ' in ', giving 'Signed
		// by ' + ' in ' + '${info.Name}' + '${info.Location}'.
		viewer.setSingleSelection(viewer.getValue().get(1));
		down.notifyListeners(SWT.Selection, new Event());
		assertEquals("Signed by  in ${info.Name}${info.Location}", viewer.getStringValue());
		// the add button offers the variables in a popup menu
		viewer.getBtnAdd().notifyListeners(SWT.Selection, new Event());
		MenuItem info = Stream.of(popup[0].getItems()).filter(item -> "info".equals(item.getText())).findFirst()
				.orElseThrow();
		MenuItem name = Stream.of(info.getMenu().getItems()).filter(item -> "Name".equals(item.getText()))
				.findFirst().orElseThrow();
		name.notifyListeners(SWT.Selection, new Event());
		// The test hides the popup again after choosing the item.
		popup[0].setVisible(false);
		assertEquals("Signed by  in ${info.Name}${info.Location}${info.Name}", viewer.getStringValue());
		assertEquals(5, table.getItemCount());
	}

	@Test
	void xmlProvidersShowTheDocumentAsTree() throws Exception {
		// The id attribute has surrounding spaces, and a comment comes before the element child.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
				new StringReader("<doc id=\" 7 \"><!--note--><name>Alice</name></doc>")));
		XMLTreeContentProvider content = new XMLTreeContentProvider();
		// All three display options are on, so comments, closing tags and the text node appear as
		// tree items.
		content.setShowComments(true);
		content.setShowClosingTags(true);
		content.setShowXMLCharacters(true);
		TreeViewer viewer = new TreeViewer(shell);
		viewer.setContentProvider(content);
		viewer.setLabelProvider(new XMLTreeLabelProvider());
		viewer.setInput(document.getDocumentElement());
		viewer.expandAll();
		TreeItem[] items = viewer.getTree().getItems();
		// attributes first (trimmed), then the child nodes, then the closing tag
		assertEquals(List.of(" id=\"7\"", "<#comment note>", "<name>", "</doc>"),
				Stream.of(items).map(TreeItem::getText).toList());
		// Inside <name> the text node is expected as <Alice>, followed by the closing tag.
		assertEquals(List.of("<Alice>", "</name>"), Stream.of(items[2].getItems()).map(TreeItem::getText).toList());
	}

}
