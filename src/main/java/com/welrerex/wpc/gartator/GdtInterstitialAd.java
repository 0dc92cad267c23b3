/*
 * Declares an empty class with no fields or methods.
 */
package com.welrerex.wpc.gartator;

public class GdtInterstitialAd {

}
