// Stand-in for the ads SDK behind the consent screen's "Show ads" choice (an outside ad service; no ads SDK is served
// here). It keeps the user's consent to ads and applies it to the ad requests it would make; it serves no ads.
package ads;

public class AdsManager {
    private static AdsManager instance;

    // the user's consent to ads
    private boolean enabled;
    // the consent the ad requests are made with, as last applied
    private boolean applied;

    public static synchronized AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void apply() {
        applied = enabled;
    }
}
