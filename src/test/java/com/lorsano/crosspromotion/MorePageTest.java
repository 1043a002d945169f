/*
 * Checks the more-games page. Its web view loads the server's MoreGame address with package,
 * version and device id in the query, any other link leaves through an ACTION_VIEW intent, and
 * back closes the page.
 */
package com.lorsano.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;

public class MorePageTest extends ServedTest {

	@Test
	public void morePageLoadsMoreGameUrlAndOpensOtherLinksOutside() throws Exception {
		ExampleActivity activity = launch();
		ZYCrossPromotion.showMorePage();
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) overlay()).getChildAt(0)).getChildAt(1);
		String url = shadowOf(web).getLastLoadedUrl();
		Uri uri = Uri.parse(url);
		// Only the part before '?' is compared, since the query holds per-device values checked
		// one by one below.
		assertEquals(server.root() + "MoreGame/", url.substring(0, url.indexOf('?')));
		assertEquals(activity.getPackageName(), uri.getQueryParameter("p"));
		assertEquals("7", uri.getQueryParameter("v"));
		assertFalse(uri.getQueryParameter("deviceid").isEmpty());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true keeps the web view from loading the store link itself; an outside intent
		// opens it instead.
		assertTrue(client.shouldOverrideUrlLoading(web, POP_LINK));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(POP_LINK, intent.getDataString());

		// Loads another page first, so the next check shows the client itself loaded the MoreGame
		// address again.
		web.loadUrl("about:blank");
		assertTrue(client.shouldOverrideUrlLoading(web, url));
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The page's own address starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertTrue(ZYCrossPromotion.onBackPressed());
		assertNull(overlay());
	}
}
