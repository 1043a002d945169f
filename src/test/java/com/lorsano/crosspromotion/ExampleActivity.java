package com.lorsano.crosspromotion;

import android.app.Activity;
import android.os.Bundle;

/**
 * What a host app does: start the SDK, fetch the ads, and show the exit dialog on back.
 */
public class ExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogEx.setDebug(true);
		ZYCrossPromotion.setCurrentContext(this);
		ZYCrossPromotion.init();
		ZYCrossPromotion.requestNewPopWindow();
		ZYCrossPromotion.requestPopBlock();
		ZYCrossPromotion.requestExitCP();
	}

	@Override
	public void onBackPressed() {
		// onBackPressed gives true when it closed an open SDK overlay; only otherwise does back
		// show the exit dialog.
		if (!ZYCrossPromotion.onBackPressed())
			ZYCrossPromotion.showExitCP();
	}
}
