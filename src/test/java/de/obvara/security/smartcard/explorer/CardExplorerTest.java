/*
 * Builds a CardExplorer over the StandInReader's card system without showing a window. It finds
 * tree nodes by label prefix down to the ISO 7816 nodes and selects each node before reading the
 * text of its panel. Two cardlets are then run through the launcher panel, each with a password
 * provider swapped in for that run. The test ends by reading EF.ATR again and refreshing the
 * explorer.
 */
package de.obvara.security.smartcard.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import de.obvara.security.smartcard.StandInReader;
import de.obvara.security.smartcard.cardlet.app.AppSPEAuthenticationCardletFactory;
import de.obvara.security.smartcard.cardlet.npa.AppPaceCardletFactory;
import de.obvara.stubs.card.IsoCard;
import de.obvara.stubs.card.PaceCard;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.Secret;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The card explorer on the stand-in card, without a display: the tree of reader, card and
 * ISO 7816 nodes with their detail panels, and the cardlets run from it.
 */
class CardExplorerTest {

	/**
	 * Returns the first child whose label starts with the given prefix.
	 */
	private static CardExplorerNode child(CardExplorerNode node, String label) {
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChildAt(i).toString().startsWith(label)) {
				return (CardExplorerNode) node.getChildAt(i);
			}
		}
		// fail throws, and its generic return type lets this line satisfy the method's return.
		return fail("no node " + label + " below " + node);
	}

	/**
	 * Choose the cardlet of the factory, press "Run..." and return the text shown.
	 */
	private static String run(CardletPanel panel, Class<?> factoryType, String password) {
		// The global provider is saved, and the finally block restores it even if the run throws.
		IPasswordProvider active = PasswordProvider.get();
		PasswordProvider.set(() -> Secret.hide(password.toCharArray()));
		try {
			// The panel layout is fixed: component 0 is the cardlet chooser, 1 is the run button,
			// and 2 is the scroll pane around the output text.
			JComboBox<?> cardlets = (JComboBox<?>) panel.getComponent(0);
			for (int i = 0; i < cardlets.getItemCount(); i++) {
				// If several items match, the last one stays selected. If none match, the
				// selection is left as it was.
				if (factoryType.isInstance(cardlets.getItemAt(i))) {
					cardlets.setSelectedIndex(i);
				}
			}
			((JButton) panel.getComponent(1)).doClick();
			return ((JTextArea) ((JScrollPane) panel.getComponent(2)).getViewport().getView()).getText();
		} finally {
			PasswordProvider.set(active);
		}
	}

	@Test
	void showsTheCardAndRunsItsCardlets() throws Exception {
		try (StandInReader reader = new StandInReader()) {
			CardExplorer explorer = new CardExplorer(reader.getSystem());
			JTree tree = explorer.getTree();
			CardExplorerNode card = child(child((CardExplorerNode) tree.getModel().getRoot(),
					reader.getTerminal().getName()), "Card PKCS#15 card");
			CardExplorerNode iso = child(card, "ISO7816");
			CardExplorerPanelNode efDir = (CardExplorerPanelNode) child(iso, "EF.Dir");
			// The node is selected before its panel is read, the same way the later panels are
			// reached.
			tree.setSelectionPath(new TreePath(efDir.getPath()));
			assertTrue(((ISO7816EfDirPanel) efDir.getPanel()).getText().contains("PKCS#15 stand-in"));
			assertTrue(((TextPanel) ((CardExplorerPanelNode) child(child(iso, "CIA"), "TokenInfo")).getPanel())
					.getText().contains("Stand-in token"));

			CardExplorerPanelNode launcher = (CardExplorerPanelNode) child(card, "Cardlet launcher");
			tree.setSelectionPath(new TreePath(launcher.getPath()));
			CardletPanel cardlets = (CardletPanel) launcher.getPanel();
			assertTrue(run(cardlets, AppSPEAuthenticationCardletFactory.class, IsoCard.USER_PIN).endsWith(
					"authentication application tests finished successfully.\n"));
			// the PACE cardlet shows nothing but an error
			assertEquals("", run(cardlets, AppPaceCardletFactory.class, PaceCard.CAN));
			// the card answers plain again
			CardExplorerPanelNode atr = (CardExplorerPanelNode) child(iso, "EF.Atr");
			tree.setSelectionPath(new TreePath(atr.getPath()));
			// Read after the PACE run: the ATR panel still shows the historical bytes.
			assertTrue(((ISO7816EfAtrPanel) atr.getPanel()).getText().contains("47 = C00140"));
			// Refreshing with the reader still open must not throw.
			explorer.refresh();
		}
	}
}
