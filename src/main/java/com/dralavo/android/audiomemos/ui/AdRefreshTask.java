/*
 * Timer task whose every run passes the ad view's startLoading call to the view's post method, so
 * the timer thread never starts loading directly.
 */
package com.dralavo.android.audiomemos.ui;

import java.util.TimerTask;

class AdRefreshTask extends TimerTask {

    final AdView adView;

    AdRefreshTask(AdView adView) {
        super();
        this.adView = adView;
    }

    @Override
    public void run() {
        //  reload the ad on the UI thread
        adView.post(this::reloadAd);
    }

    private void reloadAd() {
        adView.startLoading();
    }
}
