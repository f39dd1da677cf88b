// Stand-in for the ad network's native ad (shrunk name k); no ad service is reached. b() (load)
// reports it loaded at once with plain placeholder fields, so the app's ad_unit is filled.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class k implements a_2 {
    private d listener;

    public k(Context context, String placementId) {
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void b() {
        if (listener != null) {
            listener.a(this);
        }
    }

    public String f() {
        return "Sponsored app";
    }

    public String i() {
        return "Ad";
    }

    public String g() {
        return "An app you may like.";
    }

    public String h() {
        return "Install";
    }

    public int d() {
        return android.R.drawable.sym_def_app_icon;
    }

    public static void a(int icon, ImageView view) {
        view.setImageResource(icon);
    }

    public void a(View view, List<View> clickableViews) {
    }
}
