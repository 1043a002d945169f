/*
 * Covers what the SDK sets up at start. init with a plain activity decodes the cancel bitmap and
 * builds the four data URLs, each carrying the package name and one shared device id. The cache
 * counts a file only when its header marks JPEG or PNG. LogEx writes only while debug is on.
 */
package com.lorsano.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;

public class StartupTest extends ServedTest {

	@Test
	public void initDecodesButtonsAndUrlsCarryPackageAndOneDeviceId() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZYCrossPromotion.setCurrentContext(activity);
		ZYCrossPromotion.init();
		assertNotNull(ZYCrossPromotion.getCanelBitmap());

		// The pop-window URL's device id is the reference that all four URLs must match.
		String deviceId = Uri.parse(AdConfig.getPopWindowUrl()).getQueryParameter("deviceid");
		assertFalse(deviceId.isEmpty());
		for (String url : new String[] {AdConfig.getPopWindowUrl(), AdConfig.getPopBlockUrl(),
				AdConfig.getExitCPDataUrl(), AdConfig.getMorePageDataURL()}) {
			assertEquals(activity.getPackageName(), Uri.parse(url).getQueryParameter("p"));
			assertEquals(deviceId, Uri.parse(url).getQueryParameter("deviceid"));
		}
		// Setting the context a second time must keep the same device id in the URLs.
		ZYCrossPromotion.setCurrentContext(activity);
		assertEquals(deviceId, Uri.parse(AdConfig.getExitCPDataUrl()).getQueryParameter("deviceid"));
	}

	@Test
	public void onlyJpegAndPngFilesCountAsCached() {
		CacheManager.init(Robolectric.buildActivity(Activity.class).setup().get());
		assertFalse(CacheManager.isExistCache("missing"));
		// These bytes meet FileType's JPEG check, and the trailing zero pads the header to four
		// bytes.
		CacheManager.writeCache("jpg", new ByteArrayInputStream(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0}));
		CacheManager.writeCache("png", new ByteArrayInputStream(new byte[] {(byte) 0x89, 'P', 'N', 'G'}));
		// A text file passes neither header check, so it does not count as a cached image even
		// though it exists.
		CacheManager.writeFile("json", "[{\"imageUrl\":\"x\"}]");
		assertTrue(CacheManager.isExistCache("jpg"));
		assertTrue(CacheManager.isExistCache("png"));
		assertFalse(CacheManager.isExistCache("json"));
	}

	@Test
	public void logExWritesOnlyInDebug() {
		LogEx.setDebug(false);
		LogEx.d("LogExTest", "hidden");
		assertTrue(ShadowLog.getLogsForTag("LogExTest").isEmpty());
		LogEx.setDebug(true);
		LogEx.d("LogExTest", "shown");
		// The first entry is the shown message, confirming the hidden one was never logged.
		assertEquals("shown", ShadowLog.getLogsForTag("LogExTest").get(0).msg);
	}
}
