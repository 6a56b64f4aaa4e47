// Stand-in for the Pangle ad service itself (an ad network can't be had here). It answers on the
// main thread as the SDK does: a load before init or for a slot without a code id ends in onError;
// a reward video plays through and rewards; a feed load returns as many express ads as the slot
// asks for, each rendering at the slot's express width with a 16:9 height.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

final class AdStandIn {
    static final int ERROR_NOT_INIT = 4000;
    static final int ERROR_NO_CODE_ID = 40006;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static final class Manager implements TTAdManager {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new AdNative(context);
        }

        @Override
        public String getSDKVersion() {
            // Answers a fixed text where the real SDK's getSDKVersion gives its version number.
            return "stand-in";
        }
    }

    static final class AdNative implements TTAdNative {
        private final Context mContext;

        AdNative(Context context) {
            mContext = context;
        }

        /** Tells onError and answers true when the slot can't be served. */
        private static boolean refused(AdSlot slot, BiConsumer<Integer, String> onError) {
            if (!TTAdSdk.isInitSuccess()) {
                onError.accept(ERROR_NOT_INIT, "sdk not initialised");
            } else if (slot.getCodeId() == null || slot.getCodeId().isEmpty()) {
                onError.accept(ERROR_NO_CODE_ID, "code id is empty");
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
            MAIN.post(() -> {
                if (refused(slot, listener::onError)) return;
                RewardAd ad = new RewardAd(slot.getCodeId());
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            });
        }

        @Override
        public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
            MAIN.post(() -> {
                if (refused(slot, listener::onError)) return;
                List<TTFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < slot.getAdCount(); i++) {
                    ads.add(new FeedAd(mContext, slot, i));
                }
                listener.onFeedAdLoad(ads);
            });
        }
    }

    /** A reward video whose length, and so its reward, follows from its code id. */
    static final class RewardAd implements TTRewardVideoAd {
        private final String mCodeId;
        private final int mSeconds;
        private RewardAdInteractionListener mListener;

        RewardAd(String codeId) {
            mCodeId = codeId;
            // The video's length, and so the reward amount, is 15 to 30 seconds taken from the
            // code id's hash (the absolute remainder by 16 is 0 to 15), not from any served ad.
            mSeconds = 15 + Math.abs(codeId.hashCode() % 16);
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            mListener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            RewardAdInteractionListener listener = mListener;
            activity.runOnUiThread(listener::onAdShow);
            // No video is shown here: after that many seconds, completion, reward and close all
            // fire together, where the real SDK plays a full-screen video that the user may skip.
            MAIN.postDelayed(() -> {
                listener.onVideoComplete();
                Bundle reward = new Bundle();
                reward.putString(REWARD_EXTRA_KEY_REWARD_NAME, mCodeId + " reward");
                reward.putInt(REWARD_EXTRA_KEY_REWARD_AMOUNT, mSeconds);
                reward.putFloat(REWARD_EXTRA_KEY_REWARD_PROPOSE, 1f);
                listener.onRewardVerify(true, mSeconds, mCodeId + " reward", 0, "");
                listener.onRewardArrived(true, 0, reward);
                listener.onAdClose();
            }, mSeconds * 1000L);
        }
    }

    /** An express feed ad: a plain view with a label and a dislike button. */
    static final class FeedAd implements TTFeedAd, MediationNativeManager {
        private final Context mContext;
        private final AdSlot mSlot;
        private final int mIndex;
        private FrameLayout mView;
        private MediationExpressRenderListener mRenderListener;
        private TTAdDislike.DislikeInteractionCallback mDislike;

        FeedAd(Context context, AdSlot slot, int index) {
            mContext = context;
            mSlot = slot;
            mIndex = index;
        }

        @Override
        public boolean isExpress() {
            return mSlot.getExpressViewAcceptedWidth() > 0;
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            mDislike = callback;
        }

        @Override
        public MediationNativeManager getMediationManager() {
            return this;
        }

        @Override
        public Map<String, Object> getMediaExtraInfo() {
            Map<String, Object> info = new HashMap<>();
            info.put("code_id", mSlot.getCodeId());
            info.put("index", mIndex);
            return info;
        }

        @Override
        public void setExpressRenderListener(MediationExpressRenderListener listener) {
            mRenderListener = listener;
        }

        @Override
        public View getAdView() {
            if (mView == null) {
                mView = new FrameLayout(mContext);
                mView.setBackgroundColor(Color.rgb(255, 236, 179));
                TextView label = new TextView(mContext);
                label.setText("Ad " + mSlot.getCodeId() + " #" + mIndex);
                label.setTextColor(Color.BLACK);
                mView.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
                Button close = new Button(mContext);
                close.setText("×");
                close.setOnClickListener(v -> {
                    if (mDislike != null) {
                        mDislike.onShow();
                        mDislike.onSelected(0, "not interested", false);
                    }
                });
                mView.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            }
            return mView;
        }

        @Override
        public void render() {
            View view = getAdView();
            float widthDp = mSlot.getExpressViewAcceptedWidth();
            MAIN.post(() -> {
                if (mRenderListener == null) return;
                // Rendering always succeeds, at 16:9 of the slot's accepted width (360 dp gives
                // 202.5, rounded to 203 dp), unlike the real SDK, whose render can fail.
                mRenderListener.onRenderSuccess(view, widthDp, Math.round(widthDp * 9 / 16), true);
                mRenderListener.onAdShow();
            });
        }

        /**
         * Ignores the listener, which in the real SDK hears the download progress of an advertised
         * app.
         */
        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public void destroy() {
            mRenderListener = null;
            mDislike = null;
        }
    }
}
