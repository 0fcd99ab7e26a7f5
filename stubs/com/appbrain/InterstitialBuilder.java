package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the AppBrain ad SDK's interstitial, which no registry serves. It shows no ad: show
 * runs the done callback at once, as the SDK does when a shown ad is closed.
 */
public class InterstitialBuilder {
    private Runnable onDone;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setAdId(AdId adId) {
        return this;
    }

    public InterstitialBuilder setOnDoneCallback(Runnable onDone) {
        this.onDone = onDone;
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        return this;
    }

    public boolean show(Context context) {
        onDone.run();
        return true;
    }
}
