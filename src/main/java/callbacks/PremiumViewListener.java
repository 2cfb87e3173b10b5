package callbacks;

/**
 * Receives the steps of a rewarded ad shown from the premium screen.
 */
public interface PremiumViewListener {
    void onRewardPresented();

    void onRewardEarned();

    void onRewardUnavailable(String reason);

    void onRewardFlowFinished();
}
