// Stand-in for the ad SDK's AdView: a plain banner view from the layout. With no ad network
// here, every load is answered at once with onReceiveAd.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {
  private AdListener mAdListener;
  private boolean bReady = false;

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdListener(AdListener adListener) { mAdListener = adListener; }

  public void loadAd(AdRequest adRequest) {
    bReady = true;
    if (mAdListener != null) mAdListener.onReceiveAd(this);
  }

  public void stopLoading() { }

  public boolean isReady() { return bReady; }
}
