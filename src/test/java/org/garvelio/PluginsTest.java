/*
 * Tests the plugins screen: its help overlay, the two purchase buttons, and how a purchase's
 * outcome shows there and on the record list's banner. A purchase click records an intent for
 * InappActivity, which `buy` then runs by hand. The outcome comes from the static `setAnswerPaid`
 * switch, so the `@After` hook resets it to unpaid; otherwise a paid answer would leak into tests
 * that run later.
 */
package org.garvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.github.espiandev.showcaseview.ShowcaseView;

import org.garvelio.list.record.PluginList;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.socialmirror.market.InappActivity;

public class PluginsTest extends AppFixture {

	@After
	public void answerUnpaid() {
		InappActivity.setAnswerPaid(false);
	}

	/**
	 * Searches the view tree depth-first and returns the first ShowcaseView, or null. The loop's
	 * instanceof check makes leaf views end the search at once.
	 */
	private static ShowcaseView overlay(View view) {
		if (view instanceof ShowcaseView) {
			return (ShowcaseView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ShowcaseView found = overlay(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void ok(ShowcaseView sv) {
		// Clicks every touchable Button whose text is OK. contentEquals compares against the
		// CharSequence, so styled text still matches. If there is no such button, nothing happens.
		for (View button : sv.getTouchables()) {
			if (button instanceof Button && "OK".contentEquals(((Button) button).getText())) {
				button.performClick();
			}
		}
	}

	private PluginList open() {
		PluginList plugins = start(PluginList.class, new Intent(app, PluginList.class));
		// Idling the main looper runs work the screen posted during setup, such as showing the
		// help overlay, before callers look for it.
		shadowOf(Looper.getMainLooper()).idle();
		return plugins;
	}

	private PluginList openPastHelp() {
		PluginList plugins = open();
		// If no overlay is found, ok receives null and getTouchables throws, failing the test.
		ok(overlay(plugins.getWindow().getDecorView()));
		return plugins;
	}

	/** Clicks the button and runs the billing screen on the intent it sent. */
	private Intent buy(Activity screen, int button) {
		screen.findViewById(button).performClick();
		Intent sent = shadowOf(screen).getNextStartedActivity();
		// Robolectric only records the started intent, so the billing activity is built and taken
		// through setup here to produce its paid or unpaid outcome.
		Robolectric.buildActivity(InappActivity.class, sent).setup();
		return sent;
	}

	private int accountsBanner() throws Exception {
		login();
		Activity list = start(LeftAndRightActivity.class, new Intent(app, LeftAndRightActivity.class)
				.putExtra("moduleName", "Accounts").putExtra("moduleLabel", "Accounts"));
		// A set adapter on the list means the records have loaded, so the banner's visibility is
		// final when read.
		waitFor(() -> ((ListView) list.findViewById(R.id.lsComposer)).getAdapter() != null);
		return list.findViewById(R.id.bannerview).getVisibility();
	}

	/** The help shows its title and text, a click on the tasks button then only replays the gesture, and OK hides it. */
	@Test
	public void helpShowsAndHides() throws Exception {
		PluginList plugins = open();
		ShowcaseView sv = overlay(plugins.getWindow().getDecorView());
		assertTrue(sv.isShown());
		// The pattern requires a title line and body text, each starting with a non-space
		// character, then a final OK line. (?s) lets the body span lines. The text is also the
		// assertion message.
		assertTrue(texts(sv), texts(sv).matches("(?s)\\S[^\\n]*\\n\\S.*\\nOK\\n"));

		plugins.findViewById(R.id.gtask_button).performClick();
		// While the help shows, the tasks button starts nothing.
		assertNull(shadowOf(plugins).getNextStartedActivity());

		ok(sv);
		assertFalse(sv.isShown());
	}

	/** Unpaid, both purchases say so and change nothing: the ad layout and the record list's banner stay. */
	@Test
	public void unpaidPurchasesChangeNothing() throws Exception {
		PluginList plugins = openPastHelp();
		Intent sent = buy(plugins, R.id.gtask_button);
		assertEquals(InappActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals("gpurchase", sent.getStringExtra("purchase"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("not purchased"));
		// After an unpaid answer, nothing such as the set-up screen follows.
		assertNull(shadowOf(plugins).getNextStartedActivity());

		assertEquals("adpurchase", buy(plugins, R.id.button_ad).getStringExtra("purchase"));
		// The ad preference stays absent, not set to false, so fresh screens still show ads.
		assertFalse(sp.contains("enable_ad_preferences"));
		assertEquals(View.VISIBLE, open().findViewById(R.id.adlayout).getVisibility());
		assertEquals(View.VISIBLE, accountsBanner());
	}

	/** Paid, the ad purchase hides the banners and the tasks purchase opens the set-up. */
	@Test
	public void paidPurchasesHideBannersAndOpenSetup() throws Exception {
		InappActivity.setAnswerPaid(true);
		PluginList plugins = openPastHelp();
		buy(plugins, R.id.button_ad);
		// The ad purchase is read before the tasks purchase, because the next buy records a new
		// intent.
		assertTrue(sp.getBoolean("enable_ad_preferences", false));
		buy(plugins, R.id.gtask_button);
		assertEquals(GoogleSetup.class.getName(), shadowOf(plugins).getNextStartedActivity().getComponent().getClassName());

		// A fresh open reads the stored preference, so both ad views are hidden.
		assertEquals(View.GONE, open().findViewById(R.id.adlayout).getVisibility());
		assertEquals(View.GONE, accountsBanner());
	}

	/** With a task account set up, the tasks button is gone and the account name shows instead. */
	@Test
	public void accountSetUpHidesTasksButton() throws Exception {
		// Stored before opening, so the screen builds with the account already set.
		sp.edit().putString("google_account_name", "jane@example.com").commit();
		PluginList plugins = open();
		assertEquals(View.GONE, plugins.findViewById(R.id.gtask_button).getVisibility());
		assertEquals("jane@example.com", ((TextView) plugins.findViewById(R.id.gtasktext)).getText().toString());
	}
}
