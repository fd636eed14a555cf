/*
 * Opens an embedded browser at the interaction URL and watches each navigation. The first location
 * that matches the finish pattern finishes the interaction with that URL and closes the browser.
 * Closing the browser before that cancels the interaction.
 */
package de.obvara.tools.activity.swt;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.RequestHttpInteraction;
import de.obvara.tools.swt.SimpleBrowser;

import org.eclipse.swt.browser.LocationListener;

public class RequestHttpInteractionHandler extends SWTActivityHandler {

	@Override
	protected <R>  void basicActivityEnter(final IActivity<R>  activity) {
		final RequestHttpInteraction interaction = (RequestHttpInteraction) activity;
		SimpleBrowser browser = new SimpleBrowser();
		browser.addCloseListener(o -> {
			// An interaction that is already done is left alone on close; only an unfinished one
			// is cancelled.
			if(interaction.isDone()) {
				return;
			}
			interaction.cancel();
		});
		browser.addLocationListener(LocationListener.changingAdapter(e -> {
			// String.matches needs the whole location to match the regular expression, not just a
			// part of it.
			if (e.location.matches(interaction.getFinishPattern())) {
				interaction.finish(e.location);
				browser.close();
			}
		}));
		browser.open(interaction.getUrl());
	}

}
