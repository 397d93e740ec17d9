// Stand-in for the ad SDK's Ad: no ad network is reached here.
package com.google.ads;

public interface Ad {
  boolean isReady();
}
