/*
 * Plain holder for one exit ad; CpActivity uses its link and imageUrl.
 */
package com.lorsano.crosspromotion.data;

import android.graphics.Bitmap;

public class DataExit {
    public String adId;
    public String imageUrl;
    public String landscapeImageUrl;
    public String portraitImageUrl;
    public String link;
    public String description;
    public String bgColor;
    public Bitmap imageBitmap;
}
