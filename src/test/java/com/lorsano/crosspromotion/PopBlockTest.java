/*
 * Checks the pop block. It waits for the cached icon, stays off the screen while the exit dialog
 * is up, and is placed by scaling 480x800 design coordinates. It hides on a tap and comes back on
 * the next show, and a new request removes the stored list.
 */
package com.lorsano.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;

public class PopBlockTest extends ServedTest {

	@Test
	public void blockShowsCachedIconThatOpensItsLink() throws Exception {
		// the served list starts with an ad with no image
		ExampleActivity activity = launch();
		waitFor(() -> cached(server.root() + "img/icon.png"));

		ZYCrossPromotion.showExitCP();
		ZYCrossPromotion.showPopBlock(40, 80, 60, false);
		// The exit dialog stays topmost, so the block is not added over it.
		assertEquals(999, overlay().getTag());
		ZYCrossPromotion.hideExitCP();

		ZYCrossPromotion.showPopBlock(40, 80, 60, false);
		View block = overlay();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) block.getLayoutParams();
		// Expected values repeat transformValue's arithmetic: x 40 on a 720-pixel-wide screen
		// becomes 60, and y 80 on a 1280-pixel-high one becomes 128.
		assertEquals(40 * dm.widthPixels / 480, params.x);
		assertEquals(80 * dm.heightPixels / 800, params.y);
		assertEquals(60 * dm.widthPixels / 480, params.width);
		ImageView icon = (ImageView) block.findViewWithTag(BLOCK_LINK);
		assertNotNull(icon.getDrawable());

		icon.performClick();
		// The tap hides the same view instead of removing it, and the next show makes it visible
		// again.
		assertEquals(View.GONE, block.getVisibility());
		assertOpenedAndPosted(activity, BLOCK_LINK);

		ZYCrossPromotion.showPopBlock(40, 80, 60, false);
		assertEquals(View.VISIBLE, block.getVisibility());
		ZYCrossPromotion.hidePopBlock();
		assertEquals(View.GONE, block.getVisibility());

		// a new request first deletes the old list
		assertTrue(activity.getFileStreamPath("tblock.data").exists());
		server.setFailing(true);
		ZYCrossPromotion.requestPopBlock();
		// With the server failing, the file is already gone after the call, so deletion happens
		// before any fetch result.
		assertFalse(activity.getFileStreamPath("tblock.data").exists());
	}
}
