package com.cabaret.security.document.signing.ui;

import com.cabaret.claptz.common.wizard.CommonWizardFactory;

import de.obvara.tools.functor.IArgs;

/**
 * Creates the wizards that open a document signer session (see
 * {@link DocumentSignerSessionWizard}); registered under {@link #ID}.
 */
public class DocumentSignerSessionWizardFactory extends CommonWizardFactory<DocumentSignerSessionWizard> {

	public static final String ID = DocumentSignerSessionWizardFactory.class.getName();

	@Override
	protected DocumentSignerSessionWizard basicCreateInstance(IArgs args) {
		return new DocumentSignerSessionWizard(this, args);
	}

}
