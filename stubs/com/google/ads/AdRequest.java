// Stand-in for the ad SDK's AdRequest: no ad network is reached here.
package com.google.ads;

public class AdRequest {
  public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }
}
