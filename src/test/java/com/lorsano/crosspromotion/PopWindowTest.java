/*
 * Checks the pop-window ad both as an overlay and as the full-screen CpActivity. The served list's
 * first entries lack a link or a portrait image. The tests wait on isPopWindowDataLoaded before
 * showing anything. The close control only hides the ad, while the image and Yes open the link and
 * post the click. Blank links or a failing server leave nothing shown.
 */
package com.lorsano.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.lorsano.crosspromotion.data.DataExit;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The pop-window ads: the overlay window and the full-screen CpActivity.
 */
public class PopWindowTest extends ServedTest {

	@Test
	public void popWindowShowsCachedAdThatOpensItsLink() throws Exception {
		// the served list starts with an ad with no link, then one with no portrait image
		ExampleActivity activity = launch();
		waitFor(ZYCrossPromotion::isPopWindowDataLoaded);
		assertTrue(cached(server.root() + "img/portrait.png"));
		assertFalse(cached(server.root() + "img/landscape.jpg"));

		ZYCrossPromotion.showPopWindow();
		overlay().findViewWithTag(10).performClick();
		assertNull(overlay());

		for (int child : new int[] {0, 2}) { // the image, the Yes button
			// Clears the recorded clicks so each pass proves its own post reached the server.
			server.clicks().clear();
			ZYCrossPromotion.showPopWindow();
			((ViewGroup) ((ViewGroup) overlay()).getChildAt(0)).getChildAt(child).performClick();
			assertOpenedAndPosted(activity, POP_LINK);
			assertNull(overlay());
		}
	}

	@Test
	public void fullScreenAdOpensItsLinkOrCloses() throws Exception {
		ExampleActivity activity = launch();
		waitFor(ZYCrossPromotion::isPopWindowDataLoaded);
		ZYCrossPromotion.showFullCp();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CpActivity.class.getName(), intent.getComponent().getClassName());

		// The captured intent builds CpActivity twice, once for each control.
		CpActivity cp = Robolectric.buildActivity(CpActivity.class, intent).setup().get();
		cp.findViewById(999).performClick();
		assertOpenedAndPosted(cp, POP_LINK);
		// Opening the link also finishes the activity.
		assertTrue(cp.isFinishing());

		cp = Robolectric.buildActivity(CpActivity.class, intent).setup().get();
		cp.findViewById(998).performClick();
		assertTrue(cp.isFinishing());
	}

	@Test
	public void adWithEmptyLinkIsNotShown() throws Exception {
		ExampleActivity activity = launch();
		waitFor(ZYCrossPromotion::isPopWindowDataLoaded);
		// Blanking every link in the loaded list leaves no ad that may be shown, so neither view
		// appears.
		for (DataExit ad : ZYCrossPromotion.getCpData())
			ad.link = "";
		ZYCrossPromotion.showPopWindow();
		ZYCrossPromotion.showFullCp();
		assertNull(overlay());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Built without the show intent and with only blank links, CpActivity finishes at once.
		assertTrue(Robolectric.buildActivity(CpActivity.class).setup().get().isFinishing());
	}

	@Test
	public void failingServerLeavesNothingToShow() throws Exception {
		server.setFailing(true);
		ExampleActivity activity = launch();
		waitForLog("etch PopWindow Data fails");
		ZYCrossPromotion.showPopWindow();
		ZYCrossPromotion.showFullCp();
		// A failing fetch leaves no data, so no overlay is added and no activity starts.
		assertNull(overlay());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
