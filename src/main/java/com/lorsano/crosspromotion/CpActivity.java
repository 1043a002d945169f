/*
 * Shows one exit cross-promotion ad, picked at random, as a full-screen interstitial. At creation
 * it keeps only the ZYCrossPromotion ad entries that have a link and an image already cached under
 * the MD5 of the image URL. It shows one of them with a square close button in the top-right
 * corner and grows the whole layout from half size. Tapping the image opens its link, posts a ping
 * of the link through ZYCrossPromotion.PingUrlRunnable, and finishes; tapping close only finishes.
 * With no usable entry the activity finishes at once.
 */
package com.lorsano.crosspromotion;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsano.crosspromotion.data.DataExit;

import java.util.List;
import java.util.Random;
import java.util.Vector;

public class CpActivity extends Activity implements View.OnClickListener{

    /**
     * Fixed ids let onClick tell the ad image from the close button.
     */
    private static final int ID_Image = 999;
    private static final int ID_Close = 998;
    /**
     * Created with the activity, so posted runnables run on the thread that built it.
     */
    Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout rl = new RelativeLayout(this);
        addContentView(rl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        List<DataExit> cpData = ZYCrossPromotion.getCpData();
        if(cpData != null && cpData.size() != 0)
        {
            List<DataExit> showData = new Vector<DataExit> ();
            for (int i = 0; i < cpData.size(); i ++)
            {
                DataExit tt = cpData.get(i);
                // Images come only from the cache here; entries whose image was never cached are
                // skipped, never downloaded.
                if(!TextUtils.isEmpty(tt.link) && CacheManager.isExistCache(CommonUtils.md5(tt.imageUrl)))
                {
                    showData.add(tt);
                }
            }
            // nothing with a link and a cached image to show
            if(showData.isEmpty())
            {
                finish();
                return;
            }
            // The early return above ensures showData is non-empty, so nextInt gets a positive
            // bound.
            int pos = new Random().nextInt(showData.size());
            DataExit item = showData.get(pos);
            DisplayMetrics dp = getResources().getDisplayMetrics();
            int w_screen = dp.widthPixels;
            int h_screen = dp.heightPixels;
            int orientation = getResources().getConfiguration().orientation;
            // In landscape the height is the shorter side, so w_screen holds the short edge in
            // both orientations.
            if(orientation == Configuration.ORIENTATION_LANDSCAPE)//横向
            {
                w_screen = h_screen;
            }
            String key = CommonUtils.md5(item.imageUrl);
            ImageView icon = new ImageView(this);
            icon.setId(ID_Image);
            icon.setImageBitmap(CacheManager.getBitmapFromCache(key));
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            // The link rides on the view's tag so onClick can read it back without a field.
            icon.setTag(item.link);
            icon.setOnClickListener(this);
            rl.addView(icon, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            // The close button's side comes from the short edge via CommonUtils.transformValue(96,
            // 800, …), and the same value is used for width and height.
            w_screen = CommonUtils.transformValue(96, 800, w_screen);
            ImageView close = new ImageView(this);
            close.setId(ID_Close);
            close.setScaleType(ImageView.ScaleType.FIT_XY);
            close.setImageBitmap(ZYCrossPromotion.getCanelBitmap());
            close.setOnClickListener(this);
            RelativeLayout.LayoutParams param =  new RelativeLayout.LayoutParams(w_screen,w_screen);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl.addView(close, param);

            // Scales the whole layout, close button included, from 0.5 to 1 over 200 ms.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(rl, "scaleX", 0.5f, 1f),
                    ObjectAnimator.ofFloat(rl, "scaleY", 0.5f, 1f)
            );
            set.setDuration(200).start();
        }else
        {
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case ID_Image:
            {
                // Only the ad image carries a tag, so this branch always finds the link set in
                // onCreate.
                String url = v.getTag().toString();
                openUrl(url);
                mHandler.post(new ZYCrossPromotion.PingUrlRunnable(url));
                finish();
            }
            break;
            case ID_Close:
            {
                finish();
            }
            break;
        }
    }
    /**
     * Any exception is swallowed, for instance when no app can handle the URL, so a bad link just
     * does nothing.
     */
    void openUrl(String url) {
        try {
            Intent actionEvent = new Intent(Intent.ACTION_VIEW);
            actionEvent.setData(Uri.parse(url));
            // NEW_TASK opens the target in its own task, apart from this activity.
            actionEvent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(actionEvent);
        } catch (Exception e) {
        }

    }
}
