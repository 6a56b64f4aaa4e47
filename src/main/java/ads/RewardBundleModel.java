/*
 * Copies the five reward fields out of the bundle once, in the constructor, and the getters return
 * those copies. Changes made to the bundle afterwards do not show here.
 */
package ads;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * The reward the ad SDK passes to onRewardArrived, read from its bundle.
 */
public class RewardBundleModel {
    private final String rewardName;
    private final int rewardAmount;
    private final float rewardPercent;
    private final int errorCode;
    private final String errorMsg;

    /**
     * Keys missing from the bundle give 0 for the ints, 0f for the percent and null for the two
     * strings, as Bundle's getters do.
     */
    public RewardBundleModel(Bundle bundle) {
        rewardName = bundle.getString(TTRewardVideoAd.REWARD_EXTRA_KEY_REWARD_NAME);
        rewardAmount = bundle.getInt(TTRewardVideoAd.REWARD_EXTRA_KEY_REWARD_AMOUNT);
        // The percent is read from the REWARD_PROPOSE key; no other key feeds it.
        rewardPercent = bundle.getFloat(TTRewardVideoAd.REWARD_EXTRA_KEY_REWARD_PROPOSE);
        errorCode = bundle.getInt(TTRewardVideoAd.REWARD_EXTRA_KEY_ERROR_CODE);
        errorMsg = bundle.getString(TTRewardVideoAd.REWARD_EXTRA_KEY_ERROR_MSG);
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public float getRewardPercent() {
        return rewardPercent;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
