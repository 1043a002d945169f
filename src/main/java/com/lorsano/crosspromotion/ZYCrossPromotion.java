/*
 * Shows cross-promotion ads as overlay windows attached to the current Activity's WindowManager,
 * and fetches their data and images over HTTP. setCurrentContext must run first, and init then
 * decodes the bundled button and frame bitmaps. The request methods download JSON with OkHttp,
 * parse it with Gson into DataExit records, and cache each image under the MD5 of its URL. The
 * image ads read from that cache, so an ad appears only once its file exists. All state is static:
 * rlRootExit holds the one exit dialog, pop window or more-games page that was last attached, and
 * hideExitCP detaches it; ad clicks open the link externally, report it and close the overlay.
 */
package com.lorsano.crosspromotion;

import static com.lorsano.crosspromotion.CommonUtils.transformValue;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lorsano.crosspromotion.data.DataExit;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ZYCrossPromotion {

	private static final String TAG="ZYCrossPromotion";
	
	/**
	 * Set by setCurrentContext; the show and hide methods cast it to Activity, so it has to be
	 * one, and init reads assets and raw resources through it.
	 */
	private static Context mContext;
	/**
	 * Created when the class initializes, so it posts to the looper of that thread; OkHttp
	 * callbacks and click handlers use it to move view work onto that looper.
	 */
	private static Handler mHandle = new Handler();
    /**
     * One shared client for data, image and click requests; every call is enqueued, so responses
     * arrive on OkHttp's background threads rather than the caller's thread.
     */
    private static final OkHttpClient okClient = new OkHttpClient();
    /**
     * Classpath folder for bundled images; with the leading slash removed, the same path is tried
     * again as an asset path.
     */
    private static final String BaseResourceRoot = "/com/lorsano/crosspromotion/resimage/";
    
    /**
     * Exit-dialog ad parsed by requestExitCP; while it is null, showExitCP keeps its Loading
     * placeholder.
     */
    private static DataExit mDataExit;
    /**
     * Pop-window ad list from requestNewPopWindow, replaced as a whole on each successful fetch;
     * each entry's imageUrl has already been set to the orientation-specific URL when it is
     * stored.
     */
    private static List<DataExit> mPopData;
    /**
     * Dim backdrop behind every overlay: black with alpha 0x77, about 47% opaque.
     */
    private static int mBgColor = Color.parseColor("#77000000");
    
    /**
     * Floating block image; its tag holds the link of the entry currently displayed.
     */
    private static ImageView mBlockImageView;
    /**
     * Block window root, built once by showPopBlock and afterwards only hidden or shown again; no
     * code here removes it from the window manager.
     */
    private static LinearLayout rlBlockRoot;
    /**
     * Root of the full-screen overlay; set by showExitCP, showPopWindow and showMorePage, and
     * reset to null by hideExitCP, which showPopBlock and onBackPressed check.
     */
    private static RelativeLayout rlRootExit;
    /**
     * Frame and button bitmaps for the exit dialog, decoded once in init and reused for every
     * dialog.
     */
    private static Bitmap mBitmapExitTopClose;
    private static Bitmap mBitmapExitTopBg;
    private static Bitmap mBitmapExitBottomBg;
    private static Bitmap mBitmapExitBottomYes;
    private static Bitmap mBitmapExitBottomNo;
    
    /**
     * Private file holding the last block JSON that parsed; showPopBlock does nothing unless it
     * exists.
     */
    private static final String BlockFileName = "tblock.data";
    /**
     * Fixed view ids so clickAdImageEvent can tell the block image apart from the other ad views.
     */
    private static final int ID_BlockImage = 22332;
    private static final int ID_BlockRoot = 22333;

    /**
     * Yes and Cancel button bitmaps; More never gets an entry, so looking it up returns null.
     */
    private static HashMap<ButtonType,Bitmap> mPopButtonBitmap;
    
    /**
     * Notified by the exit dialog's Yes button just before the process exits.
     */
    private static OnAppExitListener mOnAppExitListener;

    private enum ButtonType {Yes, Cancel, More}

    /**
     * Set when the user leaves the app through an ad or showFullCp; read and cleared by
     * getLeaveAppState.
     */
    private static boolean leaveApp;
    
    /**
     * Must run before init and before any show or request method, since they read mContext and the
     * URLs and state AdConfig provides; the device UUID is handed to AdConfig before CacheManager
     * and AdConfig are initialised.
     */
    public static void setCurrentContext(Context context){
		mContext = context;
		AdConfig.setDeviceUUID(new DeviceUuidFactory(context).getDeviceUuid().toString());

	    CacheManager.init(mContext);
	    AdConfig.init(mContext);
    }
    
    /**
     * Decodes each button bitmap from up to three sources in order: classpath resource, app
     * assets, then the library's raw resource, keeping the first non-null result. For Yes that is
     * /com/lorsano/crosspromotion/resimage/ic_popok.png, then the same path without the leading
     * slash as an asset, then R.raw.ic_popok.
     */
    public static void init(){

        mPopButtonBitmap = new HashMap<>();
        HashMap<ButtonType, String> buttonImgNames = new HashMap<>();
        buttonImgNames.put(ButtonType.Yes, "ic_popok.png");
        buttonImgNames.put(ButtonType.Cancel, "ic_popcanel.png");

        // More has no image name, so it is skipped instead of building a path that ends in null.
        for (ButtonType t : ButtonType.values()) {
            if (t == ButtonType.More)
                continue;
            String imageName = buttonImgNames.get(t);
            String imagePath = BaseResourceRoot + imageName;
            Bitmap bitmap = BitmapFactory.decodeStream(ZYCrossPromotion.class.getResourceAsStream(imagePath));

            if (bitmap == null) {
            	// Asset paths are relative, hence the leading slash is cut off.
            	bitmap = CommonUtils.getBitmapFromAsset(mContext, imagePath.substring(1));
            }
            
            // Last fallback, chosen by type; any type other than Yes reaching here is Cancel.
            if(bitmap == null){
            	if(t == ButtonType.Yes)
                    bitmap = BitmapFactory.decodeStream(mContext.getResources().openRawResource(R.raw.ic_popok));
                else
                	bitmap = BitmapFactory.decodeStream(mContext.getResources().openRawResource(R.raw.ic_popcanel));
            }

            mPopButtonBitmap.put(t, bitmap);
        }
        
        // Exit-dialog images follow the same chain: getBitmapFromAssets tries classpath and
        // assets, and a raw resource is the final source.
        mBitmapExitTopClose = getBitmapFromAssets("ic_newexit_close.png");
        if(mBitmapExitTopClose == null)
        	mBitmapExitTopClose = BitmapFactory.decodeStream(mContext.getResources().openRawResource(R.raw.ic_newexit_close));
        
        mBitmapExitTopBg = getBitmapFromAssets("ic_newexit_topbg.png");
        if(mBitmapExitTopBg == null)
        	mBitmapExitTopBg = BitmapFactory.decodeStream(mContext.getResources().openRawResource(R.raw.ic_newexit_topbg));
        
        mBitmapExitBottomBg = getBitmapFromAssets("ic_newexit_bottombg.png");
        if(mBitmapExitBottomBg == null)
        	mBitmapExitBottomBg = BitmapFactory.decodeStream(mContext.getResources().openRawResource(R.raw.ic_newexit_bottombg));
        
        mBitmapExitBottomYes = getBitmapFromAssets("ic_newexit_yes.png");
        if(mBitmapExitBottomYes == null)
        	mBitmapExitBottomYes = BitmapFactory.decodeStream(mContext.getResources().openRawResource(R.raw.ic_newexit_yes));
        
        mBitmapExitBottomNo = getBitmapFromAssets("ic_newexit_no.png");
        if(mBitmapExitBottomNo == null)
        	mBitmapExitBottomNo = BitmapFactory.decodeStream(mContext.getResources().openRawResource(R.raw.ic_newexit_no));
    }
    
    /**
     * Depends on init having run; before it mPopButtonBitmap is null and this call throws.
     */
    public static Bitmap getCanelBitmap(){
    	return mPopButtonBitmap.get(ButtonType.Cancel);
    }
    
    /**
     * Tries the classpath first and the asset path second; returns null when neither holds the
     * image, leaving any raw-resource fallback to the caller.
     */
    private static Bitmap getBitmapFromAssets(String imgName){
        String imagePath = BaseResourceRoot + imgName;
        Bitmap tempBitmap = BitmapFactory.decodeStream(ZYCrossPromotion.class.getResourceAsStream(imagePath));
        if (tempBitmap == null) {
        	tempBitmap = CommonUtils.getBitmapFromAsset(mContext, imagePath.substring(1));
        }
        return tempBitmap;
    }
    
    /**
     * Redraws the cached exit CP image into the visible exit dialog.
     */
    private static void retryRequestCPImage(){
    	// Runs on an OkHttp callback thread, so it only finds the target views here and posts the
    	// actual view changes through mHandle.
    	final RelativeLayout root = rlRootExit;
    	// Tag 999 is set only by showExitCP; the pop window and more page leave their root
    	// untagged and are skipped. mDataExit must be present to know which cached image to show.
    	if(root != null && root.getTag() != null && mDataExit != null && Integer.parseInt(root.getTag().toString()) == 999){
    		// Follows the tags showExitCP assigned: the dialog layout tagged 9991000, then the ad
    		// area tagged 1000 inside it.
    		final View outer = root.findViewWithTag(9991000);
    		final View v = outer == null ? null : outer.findViewWithTag(1000);
    		if(v != null){
    			try{
    				mHandle.post(new Runnable() {
						
						@Override
						public void run() {
							final RelativeLayout r = (RelativeLayout)v;
							// Clears the Loading placeholder, or an image drawn earlier, before
							// adding the cached one.
							r.removeAllViews();
			    			final String fileName = CommonUtils.md5(mDataExit.imageUrl);
			    			ImageView imageView = new ImageView(mContext);
			    			imageView.setImageBitmap(CacheManager.getBitmapFromCache(fileName));
			    			imageView.setScaleType(ScaleType.FIT_XY);
			    			// The link goes in the tag because clickAdImageEvent reads the URL
			    			// from there.
			    			imageView.setTag(mDataExit.link);
			    			imageView.setOnClickListener(new clickAdImageEvent());
			    			LayoutParams pls = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			    			r.addView(imageView, pls);
						}
					});
    			}catch(Exception e){
    				LogEx.e(TAG, "redrawing cp image", e);
    			}
    		}
    	}
    }

    /**
     * 加载退出广告图片
     */
    @SuppressLint("NewApi")
	public static void showExitCP(){
    	// The dialog is added through the Activity's WindowManager, so mContext must be an
    	// Activity.
    	final Activity activity = (Activity)mContext;
    	rlRootExit = new RelativeLayout(mContext);
    	// Tag 999 marks this root as the exit dialog, the only overlay retryRequestCPImage
    	// redraws.
    	rlRootExit.setTag(999);
    	rlRootExit.setBackgroundColor(mBgColor);
    	rlRootExit.setFocusable(true);
    	rlRootExit.requestFocus();
    	
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        
    	// In landscape the two pixel counts are swapped back, so the sizes below are computed
    	// against portrait dimensions in either orientation.
    	if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		screenWidth = dm.heightPixels;
            screenHeight = dm.widthPixels;
    	}
    	
    	//Outside layout
    	LinearLayout dialogLayout = new LinearLayout(mContext);
    	dialogLayout.setTag(9991000);
    	dialogLayout.setBackgroundColor(Color.GREEN);
    	dialogLayout.setOrientation(LinearLayout.VERTICAL);
    	
    	// Sizes are design values against a 1080-wide, 1920-tall reference. The 750 design height
    	// equals the three stacked rows below: title 80, image 520 and bottom 150.
    	int dialogWidth = transformValue(1080, 1080, screenWidth);
    	int dialogHeight = transformValue(750, 1920, screenHeight);
    	LayoutParams llls = new LayoutParams(dialogWidth, dialogHeight);
    	llls.addRule(RelativeLayout.CENTER_IN_PARENT);
    	rlRootExit.addView(dialogLayout, llls);
    	
    	//Title
    	RelativeLayout titleLayout = new RelativeLayout(mContext);
        // setBackground exists only from API 16 (Jelly Bean); older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            titleLayout.setBackground(new BitmapDrawable(mContext.getResources(), mBitmapExitTopBg));
        } else {
            titleLayout.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), mBitmapExitTopBg));
        }
        
        int titleHeight = transformValue(80, 1920, screenHeight);
    	LinearLayout.LayoutParams tls = new LinearLayout.LayoutParams(dialogWidth, titleHeight);
    	dialogLayout.addView(titleLayout, tls);
    	
    	TextView titleTextView = new TextView(mContext);
    	int textSize = transformValue(42, 1920, screenHeight);
    	// Sizes are already in screen pixels from transformValue, so the text is set with
    	// COMPLEX_UNIT_PX rather than sp.
    	titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    	titleTextView.setText("You May Like");
    	titleTextView.setTextColor(Color.BLACK);
    	titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    	LayoutParams tv11 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	tv11.addRule(RelativeLayout.CENTER_IN_PARENT);
    	titleLayout.addView(titleTextView, tv11);
    	
    	//Close button
    	ImageView closeButton = new ImageView(mContext);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setScaleType(ScaleType.FIT_XY);
        closeButton.setImageBitmap(mBitmapExitTopClose);
        closeButton.setOnClickListener(new clickExitButtonEvent());
        // Tag 1 makes clickExitButtonEvent only hide the dialog.
        closeButton.setTag(1);
        int ivSize = transformValue(75, 1920, screenHeight);
        LayoutParams ivls1 = new LayoutParams(ivSize, ivSize);
        ivls1.addRule(RelativeLayout.CENTER_VERTICAL);
        ivls1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleLayout.addView(closeButton, ivls1);
    	
    	//Left Image
    	RelativeLayout adImageLayout = new RelativeLayout(mContext);
    	// Tag 1000 is what retryRequestCPImage searches for when it swaps in the image.
    	adImageLayout.setTag(1000);
    	adImageLayout.setBackgroundColor(Color.WHITE);
    	int h1 = transformValue(520, 1920, screenHeight);
    	LinearLayout.LayoutParams lls1 = new LinearLayout.LayoutParams(dialogWidth, h1);
    	dialogLayout.addView(adImageLayout, lls1);
    	
    	// Placeholder that stays until a cached image replaces it, either below or later in
    	// retryRequestCPImage.
    	TextView loadingView = new TextView(mContext);
    	int textSize1 = transformValue(80, 1920, screenHeight);
    	loadingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);
    	loadingView.setText("Loading...");
    	loadingView.setTypeface(Typeface.DEFAULT_BOLD);
    	loadingView.setTextColor(Color.BLACK);
    	LayoutParams lls2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lls2.addRule(RelativeLayout.CENTER_IN_PARENT);
    	adImageLayout.addView(loadingView, lls2);
    	
    	LinearLayout bottomLayout = new LinearLayout(mContext);
    	bottomLayout.setOrientation(LinearLayout.VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	bottomLayout.setBackground(new BitmapDrawable(mContext.getResources(), mBitmapExitBottomBg));
        } else {
        	bottomLayout.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), mBitmapExitBottomBg));
        }
        // The 150-high bottom area holds the 70-high question row and the 80-high button row.
        int h2 = transformValue(150, 1920, screenHeight);
        
    	LinearLayout.LayoutParams lls3 = new LinearLayout.LayoutParams(dialogWidth, h2);
    	dialogLayout.addView(bottomLayout, lls3);
    	
    	//Title
    	RelativeLayout ll3itemTitle = new RelativeLayout(mContext);
    	int rh1 = transformValue(70, 1920, screenHeight);
    	LinearLayout.LayoutParams lls4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rh1);
    	bottomLayout.addView(ll3itemTitle, lls4);
    	
    	TextView tvTitle = new TextView(mContext);
    	int h3 = transformValue(48, 1920, screenHeight);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, h3);
        tvTitle.setText("Do you want to quit now?");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    	LayoutParams tv12 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	tv12.addRule(RelativeLayout.CENTER_IN_PARENT);
        ll3itemTitle.addView(tvTitle, tv12);
    	
        //Button
        LinearLayout ll3itemBtn = new LinearLayout(mContext);
        int rh2 = transformValue(80, 1920, screenHeight);
    	LinearLayout.LayoutParams lls5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rh2);
    	bottomLayout.addView(ll3itemBtn, lls5);
    	
    	// Button width scales against the 1080 width reference and height against the 1920 height
    	// reference.
    	int btnWidth = transformValue(193, 1080, screenWidth);
        int btnHeight = transformValue(70, 1920, screenHeight);
    	// Index 0 gets the Yes image and 1 the No image; the index is also the tag, so 0 exits the
    	// process and 1 only hides the dialog.
    	for(int i=0;i<2;i++){
    		LinearLayout buttonCell = new LinearLayout(mContext);
    		buttonCell.setGravity(Gravity.CENTER);
    		LinearLayout.LayoutParams ppsd = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    		// Weight 1 on both cells splits the row into two equal halves, and each cell centers
    		// its button.
    		ppsd.weight = 1;
    		ppsd.gravity = Gravity.CENTER;
    		
            LinearLayout.LayoutParams ls5 = new LinearLayout.LayoutParams(btnWidth, btnHeight);
            ls5.gravity = Gravity.CENTER;
    		
    		ImageView buttonView = new ImageView(mContext);
    		buttonView.setBackgroundColor(Color.TRANSPARENT);
    		buttonView.setScaleType(ScaleType.FIT_XY);
    		if(i == 0)
    			buttonView.setImageBitmap(mBitmapExitBottomYes);
    		else
    			buttonView.setImageBitmap(mBitmapExitBottomNo);
            buttonView.setOnClickListener(new clickExitButtonEvent());
            buttonView.setTag(i);
            buttonCell.addView(buttonView, ls5);
            ll3itemBtn.addView(buttonCell, ppsd);
    	}

    	LayoutParams rls1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	// With the image already cached, the placeholder is replaced now; otherwise
    	// requestExitCP's callback fills the area later through retryRequestCPImage.
    	if(mDataExit != null){
    		String fileName = CommonUtils.md5(mDataExit.imageUrl);
    		if(CacheManager.isExistCache(fileName)){
    			adImageLayout.removeAllViews();
    			ImageView ivBanner = new ImageView(mContext);
    			ivBanner.setImageBitmap(CacheManager.getBitmapFromCache(fileName));
    			ivBanner.setScaleType(ScaleType.FIT_XY);
    			ivBanner.setTag(mDataExit.link);
    			ivBanner.setOnClickListener(new clickAdImageEvent());
    			adImageLayout.addView(ivBanner, rls1);
    			// An extra Yes button pinned to the image's bottom-right corner opens the same
    			// link as the image.
    			int yesBtnWidth = transformValue(360, 1080, screenWidth);
            	int yesBtnHeight = transformValue(107, 1920, screenHeight);
                ButtonType type = ButtonType.Yes;
                ImageView imgView = new ImageView(mContext);
                imgView.setImageBitmap(mPopButtonBitmap.get(type));
                LayoutParams buttonLayout = new LayoutParams(yesBtnWidth, yesBtnHeight);
                buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                imgView.setTag(mDataExit.link);
                imgView.setOnClickListener(new clickAdImageEvent());
    			adImageLayout.addView(imgView,buttonLayout);
    		}
    	}
    	
    	// Grows the dialog from zero to full size on both axes over 300 ms.
    	AnimatorSet as = new AnimatorSet();
        as.playTogether(
                ObjectAnimator.ofFloat(dialogLayout, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(dialogLayout, "scaleY", 0, 1)
        );
        as.setDuration(300).start();
    	
		// Full-screen translucent window with the literal type 5; FLAG_NOT_FOCUSABLE leaves key
		// events with the Activity window.
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, 5, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
		activity.getWindowManager().addView(rlRootExit, wmlp);
    }
    
    
    /**
     * 加载传统的广告图片
     */
    private static void showPopWindow(DataExit dataExit){
    	// Reuses rlRootExit but sets no tag, so retryRequestCPImage leaves this popup alone.
    	final Activity activity = (Activity)mContext;
    	rlRootExit = new RelativeLayout(mContext);
    	rlRootExit.setBackgroundColor(mBgColor);
    	rlRootExit.setFocusable(true);
    	rlRootExit.requestFocus();
    	
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // The swapped screenWidth and screenHeight only size the buttons; the popup itself uses
        // the raw display pixels below.
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        	screenWidth = dm.heightPixels;
            screenHeight = dm.widthPixels;
        }
        
        // The popup takes 75% of the display in each direction; on a 1080 by 1920 portrait screen
        // that is 810 by 1440.
        int popWidth = (int) (dm.widthPixels * 0.75);
        int popHeight = (int) (dm.heightPixels * 0.75);
        
        RelativeLayout popRootLayout = new RelativeLayout(mContext);
        // bgColor is optional; when present it has to be a string Color.parseColor accepts, or the
        // call throws.
        if (!TextUtils.isEmpty(dataExit.bgColor))
            popRootLayout.setBackgroundColor(Color.parseColor(dataExit.bgColor));

        LayoutParams popLayoutParams = new LayoutParams(popWidth, popHeight);
        popLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRootExit.addView(popRootLayout, popLayoutParams);
        
        // A 2 dp margin leaves a thin band of the background color around the image.
        int margin = CommonUtils.dip2px(mContext, 2);

        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ScaleType.FIT_XY);
        // Callers pass only entries whose image is cached, so the file for this MD5 name exists.
        imageView.setImageBitmap(CacheManager.getBitmapFromCache(CommonUtils.md5(dataExit.imageUrl)));
        LayoutParams imageViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageViewLayoutParams.setMargins(margin, margin, margin, margin);
        popRootLayout.addView(imageView, imageViewLayoutParams);

        imageView.setTag(dataExit.link);
        imageView.setOnClickListener(new clickAdImageEvent());

        // Cancel is added first and Yes second, so Yes is drawn above it where they overlap.
        ButtonType[] buttonTypes = new ButtonType[]{ButtonType.Cancel, ButtonType.Yes};
        // The cancel button scales against an 800-pixel width reference, unlike the 1080 reference
        // used for the Yes button.
        int buttonSize = transformValue(50, 800, screenWidth);
        int buttonMargin = transformValue(10, 800, screenWidth);
        for (int i = 0; i < buttonTypes.length; i++) {
            ButtonType t = buttonTypes[i];
            if(t == ButtonType.Yes){
            	int yesBtnWidth = transformValue(450, 1080, screenWidth);
            	int yesBtnHeight = transformValue(134, 1920, screenHeight);
            	
                ImageView imgView = new ImageView(mContext);
                imgView.setImageBitmap(mPopButtonBitmap.get(t));
                LayoutParams buttonLayout = new LayoutParams(yesBtnWidth, yesBtnHeight);
                buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                buttonLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The Yes button carries the same link as the image, so both open the ad.
                imgView.setTag(dataExit.link);
                imgView.setOnClickListener(new clickAdImageEvent());
                popRootLayout.addView(imgView, buttonLayout);
                
            }else{
            	ImageView cancelButton = new ImageView(mContext);
                cancelButton.setImageBitmap(mPopButtonBitmap.get(t));
                cancelButton.setScaleType(ScaleType.FIT_XY);
                LayoutParams buttonLayout = new RelativeLayout.LayoutParams(buttonSize,buttonSize);
                buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                cancelButton.setOnClickListener(new clickExitButtonEvent());
                // Tag 10 sends the click to the case in clickExitButtonEvent that only closes the
                // popup.
                cancelButton.setTag(10);
                popRootLayout.addView(cancelButton, buttonLayout);
                
            }
        }
        
        AnimatorSet as = new AnimatorSet();
        as.playTogether(
                ObjectAnimator.ofFloat(popRootLayout, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(popRootLayout, "scaleY", 0, 1)
        );
        as.setDuration(300).start();
        
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, 5, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        activity.getWindowManager().addView(rlRootExit, wmlp);
    }
    
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" }) 
    public static void showMorePage(){
    	LogEx.d(TAG, " showMorePage ");
    	final Activity activity = (Activity)mContext;
    	// Overwrites rlRootExit, so callers close the current overlay first, as
    	// clickExitButtonEvent does before calling this.
    	rlRootExit = new RelativeLayout(mContext);
    	rlRootExit.setBackgroundColor(mBgColor);
    	rlRootExit.setFocusable(true);
    	rlRootExit.requestFocus();
    	
    	RelativeLayout.LayoutParams rly1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	LinearLayout pageLayout = new LinearLayout(mContext);
    	pageLayout.setOrientation(LinearLayout.VERTICAL);
    	pageLayout.setBackgroundColor(Color.WHITE);
    	rlRootExit.addView(pageLayout,rly1);
    	
    	RelativeLayout titleLayout = new RelativeLayout(mContext);
    	// Light-to-dark blue vertical gradient behind the 50 dp title bar.
    	GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#4dc4ff"),Color.parseColor("#177daf")});
    	LinearLayout.LayoutParams lls1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,CommonUtils.dip2px(mContext, 50));
    	lls1.gravity = Gravity.CENTER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	titleLayout.setBackground(gd);
        } else {
        	titleLayout.setBackgroundDrawable(gd);
        }
        titleLayout.setGravity(Gravity.CENTER);
        pageLayout.addView(titleLayout, lls1);
        
        TextView title = new TextView(mContext);
        title.setText("MoreGame");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setTextColor(Color.parseColor("#003b58"));
        title.setGravity(Gravity.CENTER);
        
        // A 1-pixel-radius white shadow offset by 1 dp on each axis.
        title.setShadowLayer(1.0f, CommonUtils.dip2px(mContext, 1), CommonUtils.dip2px(mContext, 1), 0x68ffffff);//设置阴影
        
    	LayoutParams tv11 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	tv11.addRule(RelativeLayout.CENTER_IN_PARENT);
    	titleLayout.addView(title,tv11);
    	WebView wv = new WebView(mContext);
    	pageLayout.addView(wv,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        wv.setDrawingCacheEnabled(false);
        wv.setBackgroundColor(Color.TRANSPARENT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType is invoked by reflection and any Throwable is swallowed, so if the call
            // fails the WebView keeps its default layer type.
            try {
                Class<?> viewClass = wv.getClass();
                Method setLayerType = viewClass.getMethod("setLayerType",
                		int.class,Paint.class);
                setLayerType.invoke(wv, View.LAYER_TYPE_SOFTWARE, null);
            } catch (Throwable ignored) {
            }
        }    
        // JavaScript is on, the app cache is off, and the wide viewport lets the page define its
        // own layout width.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setUseWideViewPort(true);
        wv.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogEx.d(TAG, failingUrl+",errorCode="+errorCode+",description="+description);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Returning true means the WebView never navigates by itself: only the more-page URL,
            // compared ignoring case, is loaded in place, and any other link leaves the app
            // through openUrl.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equalsIgnoreCase(AdConfig.getMorePageDataURL()))
                    view.loadUrl(url);
                else
                    openUrl(url);
                return true;
            }
        });
        wv.loadUrl(AdConfig.getMorePageDataURL());
        
    	
    	// Unlike the two dialogs, this window sets only FLAG_NOT_FOCUSABLE, so it is neither
    	// full-screen nor watching outside touches.
    	WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, 5, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
		activity.getWindowManager().addView(rlRootExit, wmlp);
    }
    
    public static boolean isPopWindowDataLoaded(){
        // True as soon as one entry has a non-empty link and a cached image; entries without a
        // link never count, and a null list gives false.
        if(mPopData != null){
        	for(int i=0; i< mPopData.size(); i++){
        		if(TextUtils.isEmpty(mPopData.get(i).link))
                    continue;
                if (CacheManager.isExistCache(CommonUtils.md5(mPopData.get(i).imageUrl)))
                    return true;
        	}
        }
        return false;
    }
    
    public static void showPopWindow(){
        // Checks first so the current overlay is hidden only when something can replace it, then
        // shows the first qualifying entry in list order.
        if (isPopWindowDataLoaded()) {
        	hideExitCP();
        	
        	for(int i=0;i<mPopData.size();i++){
        		DataExit temp = mPopData.get(i);
        		if(TextUtils.isEmpty(temp.link))
        			continue;
                if (CacheManager.isExistCache(CommonUtils.md5(temp.imageUrl))){
                	showPopWindow(temp);
                	return;
                }
        	}
        }
    }
    
    public static void showFullCp(){
    	if (mPopData == null || mPopData.size() == 0) {
            return;
        }
    	// Qualifying entries are collected only to learn whether any exist; the activity starts
    	// when at least one is found.
    	Vector<DataExit> locals = new Vector<DataExit>();
        for (int i = 0; i < mPopData.size(); i++) {
            DataExit temp = mPopData.get(i);
            if(TextUtils.isEmpty(temp.link))
            	continue;
            if (CacheManager.isExistCache(CommonUtils.md5(temp.imageUrl))) {
                locals.add(temp);
            }
        }
        
        if(locals.size()>0){
        	// The leave flag is raised before the activity starts, so getLeaveAppState reports
        	// this switch.
        	setLeaveAppState(true);
        	Intent intent = new Intent(mContext, CpActivity.class);
        	mContext.startActivity(intent);
        }
    }
    
    public static List<DataExit> getCpData(){
    	// Returns the live list rather than a copy: a fixed-size list from Arrays.asList, or null
    	// before the first successful fetch.
    	return mPopData;
    }

    /**
     * Reports a click by posting the link as form field key to the click URL; it runs on mHandle's
     * thread, but the request is enqueued and completes on OkHttp's threads.
     */
    public static class PingUrlRunnable implements Runnable {
        private String url;

        public PingUrlRunnable(String url) {
            this.url = url;
        }
        @Override
        public void run() {
        	FormBody.Builder builder = new FormBody.Builder();
            builder.add("key", url);
            FormBody body = builder.build();
            Request request = new Request.Builder().url(AdConfig.getPostClickUrl()).post(body).build();
            
            okClient.newCall(request).enqueue(new Callback(){
				
				@Override
				public void onFailure(Call call, IOException e) {
					LogEx.e(TAG, "Post Click Data."+e.getMessage());
				}

				@Override
				public void onResponse(Call call, Response response)
						throws IOException {
					// A failed response is closed explicitly; on success, reading the body with
					// string() consumes and closes it.
					if (!response.isSuccessful()) {
						LogEx.d(TAG, "send click fails.Unexpected code ===>" + response);
						response.close();
		            } else {
		            	LogEx.d(TAG, "send click secc.result===>" + response.body().string());
		            }
				}
            });
        }
    }
    
    /**
     * 下载图片并存到本地
     * @param imgUrls 网址
     */
    private static void downloadImages(Vector<String> imgUrls){
    	// Each URL is cached under its MD5 hash, the same key the show methods look up; URLs
    	// already cached are not fetched again, and the remaining downloads run concurrently in no
    	// fixed order.
    	for(int i=0;i<imgUrls.size();i++){
    		final String imgUrl = imgUrls.elementAt(i);
    		final String fileName = CommonUtils.md5(imgUrl);
        	if(CacheManager.isExistCache(fileName)){
        		LogEx.d(TAG, "Local Image ["+imgUrl+"]");
        	}else{
        		// Accepts a cached HTTP response up to 365 days stale instead of requiring a fresh
        		// one.
        		Request request = new Request.Builder().url(imgUrl).cacheControl(new CacheControl.Builder().maxStale(365, TimeUnit.DAYS).build()).build();
                okClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    	LogEx.e(TAG, "Load PopWindow Image Fails. "+e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                    	
                        if (!response.isSuccessful()) {
                        	LogEx.e(TAG, "Load Image["+call.request().url()+"] fails");
                        	response.close();
                        } else {
                            // The body stream goes to CacheManager.writeCache under the MD5 name
                            // computed before the request.
                            InputStream bis = response.body().byteStream();
                            CacheManager.writeCache(fileName, bis);
                            LogEx.d(TAG, "Load Image["+call.request().url()+"] Secc");
                        }
                    }
                });
        	}
    	}
    }
    
    /**
     * 将json转换成指定类
     * @param jsonStr json字符串
     * @param cls 类
     * @return T
     */
	public static <T> List<T> getListFromJSON(String jsonStr, Class<T[]> cls){
    	// Gson parses the text into an array of the given array class, and Arrays.asList wraps it
    	// as a fixed-size list whose elements can be changed but not added or removed. Parse
    	// errors throw, and each caller catches them.
    	Gson gson = new Gson();
    	T[] retType = gson.fromJson(jsonStr, cls);
    	return Arrays.asList(retType);
    }
    
    /**
     * 获取弹出广告数据
     */
    public static void requestNewPopWindow(){
        // noCache makes the request go to the server rather than use any cached copy.
        Request request = new Request.Builder().url(AdConfig.getPopWindowUrl())
                .cacheControl(new CacheControl.Builder().noCache().build()).build();
        okClient.newCall(request).enqueue(new Callback() {
        	
			@Override
			public void onFailure(Call call, IOException e) {
				LogEx.e(TAG, "Fetch PopWindow data fails. "+ e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (!response.isSuccessful()) {
					LogEx.e(TAG, "etch PopWindow Data fails.Unexpected code " + response);
					response.close();
	            } else {
	            	LogEx.d(TAG, "Fetch PopWindow data secc.");
	            	String jsonStr = response.body().string();
	            	LogEx.d(TAG, "Data:"+jsonStr);
	            	List<DataExit> popData;
	            	try{
	            		popData = getListFromJSON(jsonStr, DataExit[].class);
	            	}catch(Exception e){
	            		LogEx.e(TAG, "Gson PopWindow error.", e);
	            		return;
	            	}
                    Vector<String> localImages = new Vector<String>();
	            	for(int i=0; i<popData.size(); i++){
	            		String imgUrl;
	            		// The orientation when the response arrives picks landscape or portrait
	            		// art, and that URL is copied into imageUrl, which every later lookup
	            		// uses; rotating afterwards keeps the old choice until the next fetch.
	            		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	            			imgUrl = popData.get(i).landscapeImageUrl;
	            		else
	            			imgUrl = popData.get(i).portraitImageUrl;
                        popData.get(i).imageUrl = imgUrl;
                        if (!TextUtils.isEmpty(imgUrl)) {
                            localImages.add(imgUrl);
	            		}
	            	}
	            	// The list is published before its images finish downloading, so
	            	// isPopWindowDataLoaded ignores an entry until its file is written.
	            	mPopData = popData;
	            	ZYCrossPromotion.downloadImages(localImages);
	            }
			}
        });
    }
    
    private static void deleteBlockCache(){
    	// Checks the app's private files directory for the block file before deleting it through
    	// CacheManager.
    	if(mContext.getFileStreamPath(BlockFileName).exists()){
    		CacheManager.deleteCache(BlockFileName);
    	}
    }
    
    public static void requestPopBlock(){
        Request request = new Request.Builder().url(AdConfig.getPopBlockUrl())
                .cacheControl(new CacheControl.Builder().noCache().build()).build();
        // The old block file is deleted before the request, so showPopBlock shows nothing from
        // here until a new response parses; if the request fails the file stays gone.
        deleteBlockCache();
        okClient.newCall(request).enqueue(new Callback() {
        	
			@Override
			public void onFailure(Call call, IOException e) {
				LogEx.e(TAG, "Fetch Block data fails. "+ e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (!response.isSuccessful()) {
					LogEx.e(TAG, "etch Block Data fails.Unexpected code " + response);
					response.close();
	            } else {
	            	LogEx.d(TAG, "Fetch Block data secc.");
	            	String jsonStr = response.body().string();
	            	LogEx.d(TAG, "Data:"+jsonStr);
	            	List<DataExit> blockData;
	            	try{
	            		blockData = getListFromJSON(jsonStr, DataExit[].class);
	            		// The JSON is saved only once it has parsed, because the write follows the
	            		// parse inside the same try; showPopBlock parses this saved text again.
	            		CacheManager.writeFile(BlockFileName, jsonStr);
	            	}catch(Exception e){
	            		LogEx.e(TAG, "Gson Block error.", e);
	            		return;
	            	}
                    Vector<String> localImages = new Vector<String>();
	            	for(int i=0; i<blockData.size(); i++){
                        // Unlike pop data, block entries use imageUrl directly with no orientation
                        // choice.
                        if (!TextUtils.isEmpty(blockData.get(i).imageUrl)) {
                            localImages.add(blockData.get(i).imageUrl);
	            		}
	            	}
	            	ZYCrossPromotion.downloadImages(localImages);
	            }
			}
        });
    }
    
    public static void requestExitCP(){
    	Request request = new Request.Builder().url(AdConfig.getExitCPDataUrl()).cacheControl(new CacheControl.Builder().noCache().build()).build();
        okClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				LogEx.e(TAG, "Fetch Exit cp Data onFailure."+e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (!response.isSuccessful()) {
					LogEx.e(TAG, "Fetch Exit CP Data fails.Unexpected code " + response);
					response.close();
	            }else {
	            	String jsonStr = response.body().string();
                    LogEx.d(TAG, "Fetch Exit CP data secc.");
                    LogEx.d(TAG, "Data:" + jsonStr);
	            	try{
	            		Gson gson = new Gson();
	            		// The body is a single object, not a list; a parse exception keeps the
	            		// previous mDataExit, while a body Gson reads as null sets it to null and
	            		// the method returns below.
	            		mDataExit = gson.fromJson(jsonStr, DataExit.class);
	            	}catch(Exception e){
	            		LogEx.e(TAG, "Gson DataExit error.", e);
	            		return;
	            	}
	            	if(mDataExit == null)
	            		return;
                    String imgUrl = mDataExit.imageUrl;
                    if (TextUtils.isEmpty(imgUrl)) {
                        return;
                    }
                    final String fileName = CommonUtils.md5(imgUrl);
	            	// When the image is already cached only the redraw runs; otherwise it is
	            	// downloaded first and redrawn after the file is written.
	            	if(CacheManager.isExistCache(fileName)){
	            		retryRequestCPImage();
	            		LogEx.d(TAG, "Cache in");
	            	}else{
	            		Request request = new Request.Builder().url(imgUrl).cacheControl(new CacheControl.Builder().maxStale(365, TimeUnit.DAYS).build()).build();
	                    okClient.newCall(request).enqueue(new Callback() {
	                        @Override
	                        public void onFailure(Call call, IOException e) {
	                        	LogEx.e(TAG, "Load CPImage error." + e.getMessage());
	                        }

	                        @Override
	                        public void onResponse(Call call, Response response) throws IOException {
	                        	
	                            if (!response.isSuccessful()) {
	                            	LogEx.e(TAG, "Load Image[" + call.request().url() + "] fails");
	                            	response.close();
	                            } else {
	                            	LogEx.d(TAG, "Cache ==" + response.cacheResponse());
	                                InputStream bis = response.body().byteStream();
	                                CacheManager.writeCache(fileName, bis);
	                                LogEx.d(TAG, "Load Image Secc");
	                                // retryRequestCPImage redraws only while the exit dialog is
	                                // open; otherwise showExitCP finds the cached file the next
	                                // time it opens.
	                                retryRequestCPImage();
	                            }
	                        }
	                    });
	            	}
	            }
			}
        });
    }
    
    /**
     * 隐藏传统广告位
     */
    public static void hidePopBlock(){
    	if(rlBlockRoot != null){
    		// Only hides the block window; it stays attached and the next showPopBlock makes it
    		// visible again.
    		rlBlockRoot.setVisibility(View.GONE);
    	}
    }
    
    /**
     * 显示传统广告位
     * @param animated 是否显示图标渐变扩大动画
     */
    public static void showPopBlock(int x, int y, int size, boolean animated){
    	// x, y and size are design values against a 480 by 800 reference; nothing happens without
    	// a saved block file or while a full-screen overlay is attached.
    	if(mContext.getFileStreamPath(BlockFileName).exists() && rlRootExit == null){
    		String jsonStr = CacheManager.readFile(BlockFileName);
        	LogEx.d(TAG, "json:::"+jsonStr);
            Vector<DataExit> shownData = new Vector<DataExit>();
        	List<DataExit> blockData;
        	// A parse failure is logged rather than thrown; if nothing was collected the call then
        	// returns below.
        	try{
        		blockData = getListFromJSON(jsonStr, DataExit[].class);
        		for(int i=0; i<blockData.size(); i++){
                    DataExit temp = blockData.get(i);
                    if (TextUtils.isEmpty(temp.link))
                        continue;
                    if (CacheManager.isExistCache(CommonUtils.md5(temp.imageUrl))) {
                        shownData.add(temp);
                    }
                }
        	}catch(Exception e){
        		LogEx.e(TAG, "Decode local block data err.", e);
        	}
        	if(shownData.size() == 0){
            	return;
            }
        	
        	// The window and its views are built only on the first call that reaches here; later
        	// calls just pick a new image and show it, so changed x, y, size or animated values
        	// have no effect once built.
        	if(rlBlockRoot == null){
        		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        		int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                	screenWidth = dm.heightPixels;
                    screenHeight = dm.widthPixels;
                }
                int realSize = transformValue(size, 480, screenWidth);
                int realX = transformValue(x, 480, screenWidth);
                int realY = transformValue(y, 800, screenHeight);

                //渐变放大效果是在原来基础上增大百分之20
                int realEndSize = transformValue((int)(size*1.2f), 480, screenWidth);
                // Without animation the window is exactly the image size.
                if(!animated)
                	realEndSize = realSize;

            	final Activity activity = (Activity)mContext;
            	rlBlockRoot = new LinearLayout(mContext);
                rlBlockRoot.setId(ID_BlockRoot);
                
        		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams(realEndSize, realEndSize,
                        5, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
                        PixelFormat.TRANSLUCENT);
        		// TOP|START gravity makes x and y offsets from the top-left corner of the screen.
        		wmlp.gravity = Gravity.TOP|Gravity.START;
                wmlp.x = realX;
                wmlp.y = realY;
                activity.getWindowManager().addView(rlBlockRoot, wmlp);
        		
        		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(realSize, realSize);
        		lps.gravity = Gravity.CENTER;
        		mBlockImageView = new ImageView(mContext);
                mBlockImageView.setId(ID_BlockImage);
                mBlockImageView.setScaleType(ScaleType.FIT_XY);
                mBlockImageView.setOnClickListener(new clickAdImageEvent());
                rlBlockRoot.addView(mBlockImageView, lps);
                
                // Pulses between 1.0 and 1.05 scale and back indefinitely, each direction taking
                // 1500 ms.
                if(animated){
                	AnimatorSet as = new AnimatorSet();
                	ObjectAnimator oaX = ObjectAnimator.ofFloat(mBlockImageView, "scaleX", 1, 1.05f);
                	ObjectAnimator oaY = ObjectAnimator.ofFloat(mBlockImageView, "scaleY", 1, 1.05f);
                	oaX.setRepeatCount(ValueAnimator.INFINITE);
                	oaY.setRepeatCount(ValueAnimator.INFINITE);
                	oaX.setRepeatMode(ValueAnimator.REVERSE);
                	oaY.setRepeatMode(ValueAnimator.REVERSE);
                    as.playTogether(
                    		oaX,oaY
                    );
                    as.setDuration(1500).start();
                }
        	}
        	
        	// Picks a random index from 0 to shownData.size() - 1, each entry equally likely,
        	// among entries with a link and a cached image.
        	int r = new Random().nextInt(shownData.size());
        	DataExit dataExit = shownData.elementAt(r);
        	String fileName = CommonUtils.md5(dataExit.imageUrl);
        	mBlockImageView.setImageBitmap(CacheManager.getBitmapFromCache(fileName));
        	// The tag carries the chosen link for clickAdImageEvent.
        	mBlockImageView.setTag(dataExit.link);
        	rlBlockRoot.setVisibility(View.VISIBLE);
    	}
    }

    public static void hideExitCP() {
    	LogEx.d(TAG, " hideExitCP ");
    	// Does nothing when no overlay is attached; removeViewImmediate detaches synchronously,
    	// and clearing the field tells showPopBlock and onBackPressed that no overlay remains.
    	if(rlRootExit != null){
    		final Activity activity = (Activity)mContext;
    		
    		rlRootExit.removeAllViews();
    		rlRootExit.destroyDrawingCache();
    		rlRootExit.setVisibility(View.GONE);
			activity.getWindowManager().removeViewImmediate(rlRootExit);
			rlRootExit = null;
    	}
    }

    private static class clickExitButtonEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Tags are stored as Integers, so toString and parseInt recover the number; every view
            // using this listener needs an integer tag.
            int tag = Integer.parseInt(v.getTag().toString());
            switch (tag) {
                // Tag 0, the Yes button: notifies the listener, then ends the process with
                // System.exit(0), so nothing after it runs.
                case 0:
                    if (mOnAppExitListener != null) {
                        mOnAppExitListener.onExit();
                    }
                    System.exit(0);
                	break;
                case 1:
                    hideExitCP();
                    break;
                // Tag 2 swaps the overlay for the more-games page, hiding first because
                // showMorePage overwrites rlRootExit.
                case 2:
                    hideExitCP();
                    showMorePage();
                    break;
                case 10://弹窗关闭
                	hideExitCP();
            }
        }
    }

    private static class clickAdImageEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	// A click on the block image also hides the block window before the link opens.
        	if(v.getId() == ID_BlockImage){
        		hidePopBlock();
        	}
        	// Every view using this listener holds its link string in the tag.
        	String link = v.getTag().toString();
        	// Raised before opening the link so getLeaveAppState can report that the app was left
        	// through an ad.
        	leaveApp = true;
        	openUrl(link);
            // The click report and the overlay removal are posted rather than run inline, so they
            // run after this click callback returns, in the order posted.
            mHandle.post(new PingUrlRunnable(link));
            mHandle.post(new Runnable() {
				
				@Override
				public void run() {
					hideExitCP();
				}
			});
        }
    }

    private static void openUrl(String url) {
    	try {
            // Opens the link with whatever app handles ACTION_VIEW for it; NEW_TASK allows the
            // start from a non-Activity context, and a failure such as no matching app is logged
            // instead of thrown.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
        	LogEx.e(TAG, "Open Ad error. ", e);
        }
    }
    
    /**
     * 获取离开app的状态。
     */
    public static boolean getLeaveAppState(){
    	// Read-and-clear: returns the flag once and resets it, so a second call returns false
    	// until an ad click or showFullCp sets it again.
    	boolean temp = leaveApp;
    	leaveApp = false;
    	return temp;
    }
    
    public static void setLeaveAppState(boolean value){
    	leaveApp = value;
    }

    public static boolean onBackPressed(){
    	// Returns true when an overlay was open and has now been closed, so the caller should
    	// treat the back press as consumed.
    	if(rlRootExit != null){
    		hideExitCP();
    		return true;
    	}else{
    		return false;
    	}
    }
    
    public static void setOnAppExitListener(OnAppExitListener lis){
    	mOnAppExitListener = lis;
    }
    
    /**
     * Callback run by the exit dialog's Yes button just before the process exits.
     */
    public interface OnAppExitListener{
    	public void onExit();
    }
}
