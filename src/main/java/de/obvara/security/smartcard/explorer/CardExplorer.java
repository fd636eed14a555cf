package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.pcsc.nativec._PCSC;
import de.obvara.tools.activity.ActivityEnvironment;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;

import java.awt.BorderLayout;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

/**
 * A window on the card system: the tree of the readers, their cards and the ISO 7816 view and
 * cardlets of each card, and the detail panel of the node selected.
 */
public class CardExplorer extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Open the explorer on the PC/SC readers, with the card and card terminal products of the
	 * program's bean configuration; password requests are answered with a Swing dialog.
	 */
	public static void main(String[] args) throws Exception {
		try (InputStream in = CardExplorer.class.getResourceAsStream("/beans.xml")) { //$NON-NLS-1$
			for (Iterator<IElement> it = ElementFactory.get().parse(in).getRootElement().elementIterator("bean"); it //$NON-NLS-1$
					.hasNext();) {
				IElement element = it.next();
				String className = element.attributeValue("class", ""); //$NON-NLS-1$ //$NON-NLS-2$
				if (className.startsWith("de.obvara.security.smartcard.")) { //$NON-NLS-1$
					BeanContainer.get().createBean(element.attributeValue("id", null), className, element); //$NON-NLS-1$
				}
			}
		}
		ActivityEnvironment.get().registerActivityHandler(RequestPassword.class, new RequestPasswordHandler());
		ICardSystem cardSystem = SmartcardEnvironment.get().getCardSystem();
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame(Msg.getString("CardExplorer.title")); //$NON-NLS-1$
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setContentPane(new CardExplorer(cardSystem));
			frame.setSize(900, 600);
			frame.setVisible(true);
		});
	}

	private final transient ICardSystem cardSystem;

	private final transient List<ICardConnection> connections = new ArrayList<>();

	private final JTree tree = new JTree(new DefaultTreeModel(null));

	private final JSplitPane split;

	public CardExplorer(ICardSystem cardSystem) {
		super(new BorderLayout());
		this.cardSystem = cardSystem;
		JButton refresh = new JButton(Msg.getString("CardExplorer.refresh")); //$NON-NLS-1$
		refresh.addActionListener(e -> refresh());
		add(refresh, BorderLayout.NORTH);
		tree.addTreeSelectionListener(e -> show(tree.getLastSelectedPathComponent()));
		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JPanel());
		split.setDividerLocation(300);
		add(split, BorderLayout.CENTER);
		refresh();
	}

	/**
	 * The node of the card in <code>terminal</code>, null if there is none: the card's ISO 7816
	 * view and its cardlets, on a shared connection.
	 */
	protected CardExplorerNode createCardNode(ICardTerminal terminal) throws Exception {
		if (terminal.getCard() == null) {
			return null;
		}
		ICardConnection connection = terminal.getCard().connectShared(_PCSC.SCARD_PROTOCOL_ANY, null).get(10,
				TimeUnit.SECONDS);
		connections.add(connection);
		CardExplorerNode node = new CardExplorerNode(this, connection);
		ICardProduct product = node.getCardProduct();
		node.setLabel(Msg.getString("CardExplorer.card", product == null ? connection.getCard().getAtr() //$NON-NLS-1$
				: product.getName()));
		node.add(new ISO7816Node(this, connection));
		node.add(new CardExplorerPanelNode(this, connection, new CardletPanel()));
		return node;
	}

	public JTree getTree() {
		return tree;
	}

	/**
	 * Read the readers and their cards anew; the connections of the tree shown so far are closed.
	 */
	public void refresh() {
		for (ICardConnection connection : connections) {
			try {
				connection.close(_PCSC.SCARD_LEAVE_CARD);
			} catch (CardException e) {
				// the card is gone
			}
		}
		connections.clear();
		CardExplorerNode root = new CardExplorerNode(this, null);
		root.setLabel(Msg.getString("CardExplorer.cardSystem")); //$NON-NLS-1$
		try {
			for (ICardTerminal terminal : cardSystem.getCardTerminals()) {
				CardExplorerNode node = new CardExplorerNode(this, null) {

					private static final long serialVersionUID = 1L;

					@Override
					protected void basicCreateChildren() {
						try {
							CardExplorerNode card = createCardNode(terminal);
							if (card != null) {
								add(card);
							}
						} catch (Exception e) {
							setLabel(terminal.getName() + " (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				};
				node.setLabel(terminal.getName());
				root.add(node);
			}
		} catch (CardException e) {
			root.setLabel(e.getMessage());
		}
		tree.setModel(new DefaultTreeModel(root));
	}

	/**
	 * Show the detail panel of <code>node</code> (if it has one).
	 */
	protected void show(Object node) {
		JComponent detail = new JPanel();
		if (node instanceof CardExplorerPanelNode) {
			CardDetailPanel panel = ((CardExplorerPanelNode) node).getPanel();
			panel.eventShow();
			detail = panel;
		}
		int location = split.getDividerLocation();
		split.setRightComponent(detail);
		split.setDividerLocation(location);
	}

}
