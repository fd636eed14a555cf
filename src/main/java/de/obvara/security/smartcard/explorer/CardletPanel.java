/*
 * Lets the user pick one of the cardlet factories found through ProviderTools and run the cardlet
 * it makes against the panel's card connection. The factory list is loaded once per class and
 * shared by every instance. Choosing a factory shows its description, and eventShow enables the
 * run button only when a connection exists. The button calls doCardletRun, which gets a connected
 * cardlet from createCardlet and shows either its result or the error in the text area.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.cardlet.CardConnectionCardlet;
import de.obvara.security.smartcard.cardlet.CommonCardletFactory;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.provider.ProviderTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CardletPanel extends CardDetailPanel {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Copies every provider the iterator yields into a new list, in iteration order. When there
	 * are none, the list is empty and the combo box has no entries.
	 */
	protected static List<CommonCardletFactory> findCardletFactories() {
		java.util.List<CommonCardletFactory> answer = new ArrayList<>();
		for (Iterator<CommonCardletFactory> i = ProviderTools
				.providers(CommonCardletFactory.class); i.hasNext();) {
			CommonCardletFactory action = i.next();
			answer.add(action);
		}
		return answer;
	}

	/**
	 * Filled once when the class is initialised, so the list stays fixed and is shared by all
	 * panels.
	 */
	private static List<CommonCardletFactory> factories = findCardletFactories();

	private JComboBox cCardlets;

	private JButton cButton;

	private JTextArea cText;

	private CardConnectionCardlet cardlet;

	public CardletPanel() {
		super();
		init();
	}

	/**
	 * Returns null in three cases, each leaving its reason in the text area: nothing selected, a
	 * functor that is not a CardConnectionCardlet, or an exception while creating it. Each call
	 * makes a new functor and binds it to the current connection.
	 */
	protected CardConnectionCardlet createCardlet() {
		CommonCardletFactory factory = (CommonCardletFactory) cCardlets
				.getSelectedItem();
		try {
			if (factory == null) {
				cText.setText("select a factory first");
				return null;
			}
			IFunctor functor = factory.createFunctor();
			if (functor instanceof CardConnectionCardlet) {
				CardConnectionCardlet cardlet = (CardConnectionCardlet) functor;
				cardlet.setCardConnection(getCardConnection());
				return cardlet;
			} else {
				cText.setText("cardlet " + functor + " not usable");
				return null;
			}
		} catch (Exception e) {
			cText.setText(ExceptionTools.getStackTraceString(e));
			return null;
		}
	}

	protected void doCardletRun() {
		try {
			cardlet = createCardlet();
			// createCardlet has already written the reason, so this line appends to that text
			// rather than replacing it.
			if (cardlet == null) {
				cText.append("\nno cardlet");
				return;
			}
			cText.setText("");
			// The cardlet receives this panel and the arguments from Args.create(). Its return
			// value, passed through StringTools.safeString, replaces the text.
			Object answer = cardlet.perform(new FunctorCall(this, Args
					.create()));
			cText.setText(StringTools.safeString(answer));
			return;
		} catch (Exception e) {
			cText.setText(ExceptionTools.getStackTraceString(e));
			return;
		}
	}

	@Override
	public void eventShow() {
		super.eventShow();
		if (getCardConnection() == null) {
			cText.setText("no connection");
		} else {
			cText.setText("");
		}
		// The button works only while a connection is present, so doCardletRun is reached from it
		// with a connection set.
		cButton.setEnabled(getCardConnection() != null);
	}

	@Override
	public String getLabel() {
		return "Cardlet launcher";
	}

	private void init() {
		setLayout(new GridBagLayout());

		cCardlets = new JComboBox<>();
		DefaultComboBoxModel model = new DefaultComboBoxModel<>(factories
				.toArray());
		cCardlets.setModel(model);
		cCardlets.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onSelection();
			}
		});
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 0;
		add(cCardlets, gridBagConstraints);

		cButton = new JButton();
		cButton.setText("Run...");
		cButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doCardletRun();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 0;
		add(cButton, gridBagConstraints);

		cText = new JTextArea();
		JScrollPane scrollPane = new JScrollPane(cText);
		// gridy stays RELATIVE, which places the scroll pane below the combo box and button row.
		// It spans both columns and takes all spare space.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		add(scrollPane, gridBagConstraints);
	}

	protected void onSelection() {
		String displayText = "";
		String text = "select a factory";
		CommonCardletFactory factory = (CommonCardletFactory) cCardlets
				.getSelectedItem();
		// Without a selection, or for a factory lacking IPresentationSupport, the prompt text
		// stays.
		if (factory instanceof IPresentationSupport) {
			text = ((IPresentationSupport) factory).getDescription();
		}
		cText.setText(text);
	}

}
