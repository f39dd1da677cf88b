// Stand-in for the ad network's choices view (shrunk name b): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class b extends View {
    public b(Context context, k ad, boolean expandable) {
        super(context);
    }
}
