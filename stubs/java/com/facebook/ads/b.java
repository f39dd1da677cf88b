// Stand-in for the ad network's choices view (shrunk name b): a small solid square, an ad-choices icon's size.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class b extends View {
    public b(Context context, k ad, boolean expandable) {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }
}
