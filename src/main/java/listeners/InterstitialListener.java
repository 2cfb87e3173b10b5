package listeners;

/**
 * Called when an interstitial ad has closed or was not shown, so the caller can go on.
 */
public interface InterstitialListener {
    void shareContent();
}
