// Stand-in for the ad network's NativeAd; no ad service is reached. loadAd() reports it loaded at
// once with plain placeholder fields, so the app's ad_unit is filled.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public String getAdTitle() {
        return "Sponsored app";
    }

    public String getAdSocialContext() {
        return "Ad";
    }

    public String getAdBody() {
        return "An app you may like.";
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public Image getAdIcon() {
        return new Image();
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        view.setImageResource(android.R.drawable.sym_def_app_icon);
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public static class Image {
    }
}
