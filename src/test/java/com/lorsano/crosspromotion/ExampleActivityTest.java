/*
 * Drives the example host activity against the local ad server and checks its exit dialog. The
 * tests cover back opening and then closing it, an exit ad filling into a dialog that is already
 * open, a tap on the ad opening its link and posting the click, and each button's effect.
 */
package com.lorsano.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

/**
 * The host app's run, and the exit dialog it shows on back.
 * Run it alone with the SDK's log: mvn -B test -Dtest=ExampleActivityTest -Drobolectric.logging=stdout
 */
public class ExampleActivityTest extends ServedTest {

	private static String exitImage() {
		return server.root() + "img/exit.jpg";
	}

	@Test
	public void launchFetchesAdsAndBackShowsThenHidesExitDialog() throws Exception {
		ExampleActivity activity = launch();
		// Launch fires all three requests, so waiting for every image means the exit ad is ready
		// before back.
		waitFor(() -> cached(server.root() + "img/portrait.png") && cached(server.root() + "img/icon.png")
				&& cached(exitImage()));
		activity.onBackPressed();
		View dialog = overlay();
		assertEquals(999, dialog.getTag());
		assertNotNull(dialog.findViewWithTag(1000).findViewWithTag(EXIT_LINK));
		// While the dialog is open, back is consumed and closes it; with nothing shown it returns
		// false, leaving back to the host.
		assertTrue(ZYCrossPromotion.onBackPressed());
		assertNull(overlay());
		assertFalse(ZYCrossPromotion.onBackPressed());
	}

	@Test
	public void exitAdFillsInWhenDownloadedWhileDialogIsOpen() throws Exception {
		server.setFailing(true);
		launch();
		// Waits for the logged failure so the dialog opens before any exit data exists.
		waitForLog("Fetch Exit CP Data fails");
		server.setFailing(false);
		ZYCrossPromotion.showExitCP();
		final View dialog = overlay();
		assertNull(dialog.findViewWithTag(EXIT_LINK));
		ZYCrossPromotion.requestExitCP();
		// The view captured earlier is polled, showing the ad is added to the open dialog without
		// reopening it.
		waitFor(() -> dialog.findViewWithTag(EXIT_LINK) != null);
		ZYCrossPromotion.hideExitCP();
	}

	@Test
	public void tappingExitAdOpensItsLinkAndLeavesAppOnce() throws Exception {
		ExampleActivity activity = launch();
		waitFor(() -> cached(exitImage()));
		ZYCrossPromotion.setLeaveAppState(false);
		ZYCrossPromotion.showExitCP();
		overlay().findViewWithTag(EXIT_LINK).performClick();
		assertOpenedAndPosted(activity, EXIT_LINK);
		assertNull(overlay());
		assertTrue(ZYCrossPromotion.getLeaveAppState());
		// The second read is false, because reading the state resets it.
		assertFalse(ZYCrossPromotion.getLeaveAppState());
	}

	@Test
	public void exitButtonsCloseOrExit() throws Exception {
		launch();
		ZYCrossPromotion.showExitCP();
		overlay().findViewWithTag(1).performClick();
		assertNull(overlay());

		ZYCrossPromotion.showExitCP();
		View yes = overlay().findViewWithTag(0);
		// Tag 0 lies two levels below the button row; the second cell's first child also closes
		// the dialog.
		ViewGroup buttons = (ViewGroup) yes.getParent().getParent();
		((ViewGroup) buttons.getChildAt(1)).getChildAt(0).performClick();
		assertNull(overlay());

		ZYCrossPromotion.showExitCP();
		// The listener throws so the test can tell Yes called it; finally clears it for later
		// tests.
		ZYCrossPromotion.setOnAppExitListener(() -> {
			throw new IllegalStateException("exit");
		});
		try {
			overlay().findViewWithTag(0).performClick();
			fail("Yes did not call the exit listener");
		} catch (IllegalStateException expected) {
		} finally {
			ZYCrossPromotion.setOnAppExitListener(null);
			ZYCrossPromotion.hideExitCP();
		}
	}
}
