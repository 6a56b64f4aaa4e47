/*
 * Loads a rewarded video ad through the ad SDK and reports progress to JavaScript. loadAds builds
 * an AdSlot and hands the SDK an AdLoadListener that holds the JS promise. When the SDK reports
 * the ad, the listener stores it, attaches a RewardInteractionListener and settles the promise;
 * the cached callback then shows the ad on MainActivity.instance. The interaction listener emits
 * "RewardSuccess" for a valid type-0 reward, and "AdClosed" on close only if such a reward
 * arrived. The static mReactContext, set in the constructor, is the context both listeners use to
 * emit events.
 */
package com.torvero;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import ads.AdManagerHolder;
import ads.RewardBundleModel;

import java.lang.ref.WeakReference;

public class RewardVideo extends ReactContextBaseJavaModule {
    private static final String TAG = "RewardVideoModule";
    private TTAdNative mTTAdNative;
    private AdLoadListener mAdLoadListener;
    /**
     * Static, so every instance shares it and the most recently constructed module wins; loadAds
     * passes it to each new listener.
     */
    public static ReactContext mReactContext;


    public RewardVideo(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RewardVideo";
    }

    @ReactMethod
    public void loadAds(String deviceId, Promise promise){
        Log.i(TAG, "▶️ loadAds 开始 deviceId=" + deviceId+" codeId="+"YOUR_AD_CODE_ID");
        // 1. 获取TTAdNative对象，用于请求广告
        mTTAdNative = AdManagerHolder.get().createAdNative(getReactApplicationContext());
        String code_id="YOUR_AD_CODE_ID";

        // 2. 构建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(code_id)// 广告代码位ID（重要）
                .setAdLoadType(TTAdLoadType.LOAD)//用于标注此次的广告请求用途为预加载（当做缓存）还是实时加载
                .build();
        // 3. 实例化广告加载监听器（处理加载成功/失败回调）
        mAdLoadListener = new RewardVideo.AdLoadListener(MainActivity.instance, promise, mReactContext);

        // 4. 调用SDK加载激励视频广告（核心方法）
        Log.i(TAG, "📡 loadRewardVideoAd 已发起");
        // Returns immediately; the promise is settled later in one of the listener callbacks, not
        // here.
        mTTAdNative.loadRewardVideoAd(adSlot, mAdLoadListener);
    }

    /**
     * 激励视频广告加载监听器（回调处理）
     */
    private static class AdLoadListener implements TTAdNative.RewardVideoAdListener {
        private final MainActivity activity;
        /**
         * Set to null after the first resolve or reject, so across onError, handleAd and
         * onRewardVideoAdLoad the promise settles at most once.
         */
        private Promise promise;
        /**
         * Holds the loaded ad between handleAd and showAd; showAd clears it after displaying.
         */
        private TTRewardVideoAd rewardVideoAd;
        private ReactContext reactContext;


        public AdLoadListener(MainActivity activity, Promise promise,ReactContext reactContext) {
            this.activity = activity;
            this.promise = promise;
            this.reactContext=reactContext;
        }

        /**
         * Accepts an ad only while none is held, so a second callback with the same ad is ignored
         * until showAd has cleared the field.
         */
        public void handleAd(TTRewardVideoAd ttRewardVideoAd) {
            if(rewardVideoAd==null){
                this.rewardVideoAd=ttRewardVideoAd;
                // 5. 设置激励视频广告交互监听器（处理展示、关闭、奖励等事件）
                ttRewardVideoAd.setRewardAdInteractionListener(new RewardInteractionListener(activity,reactContext));
                // 6. 广告资源加载成功，resolve Promise通知JS层
                if (promise != null) {
                    promise.resolve("");
                    promise=null;
                }
            }

        }

        /**
         * 广告加载失败回调
         * @param i 错误码
         * @param s 错误描述
         */
        @Override
        public void onError(int i, String s) {
            Log.e(TAG, "❌❌ 广告加载失败（核心失败回调）onError: code=" + i + ", message=" + s);
            // 加载失败，reject Promise通知JS层
            if (promise != null) {
                promise.reject(i+"", s);
                promise=null;
            }
        }

        /**
         * 广告资源缓存成功回调（无参数版本）
         */
        @Override
        public void onRewardVideoCached() {

        }

        /**
         * 广告资源缓存成功回调，缓存后立即展示广告
         * @param ttRewardVideoAd 激励视频广告对象
         */
        @Override
        public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
            // Loading leads straight to display; there is no separate JS call to show the ad.
            Log.e(TAG, "Callback --> onRewardVideoCached");
            handleAd(ttRewardVideoAd);
            showAd();
        }

        /**
         * 广告资源加载成功回调
         * @param ttRewardVideoAd 激励视频广告对象
         */
        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            Log.e(TAG, "Callback --> onRewardVideoAdLoad");
            // If this runs first, handleAd resolves the promise with an empty string and nulls it,
            // so the "load success" resolve below is skipped.
            handleAd(ttRewardVideoAd);
            // 加载成功，resolve Promise通知JS层
            if (promise != null) {
                promise.resolve("load success");
                promise=null;
            }
        }

        /**
         * Shows the held ad once and clears the reference, so a repeated call only logs a warning.
         */
        public void showAd() {
            if (rewardVideoAd == null) {
                Log.w(TAG, "⚠️ showAd 时广告对象已为空，跳过展示");
                return;
            }
            Log.i(TAG, "📺 showRewardVideoAd 展示广告");
            rewardVideoAd.showRewardVideoAd(this.activity);
            rewardVideoAd = null;
        }
    }

    /**
     * 激励视频广告交互监听器（播放、关闭、奖励回调）
     */

    private static class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
        private final WeakReference activityRef;
        private ReactContext reactContext;
        /**
         * Set only by a valid type-0 reward; onAdClose reads it to decide whether to emit
         * "AdClosed".
         */
        private Boolean rewarded=false;

        public RewardInteractionListener(Context activity,ReactContext reactContext) {
            this.activityRef = new WeakReference<>(activity);
            this.reactContext=reactContext;
        }

        /**
         * Emits through RCTDeviceEventEmitter, so JS listeners subscribe by event name.
         */
        private void sendEvent(String eventName, WritableMap params) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }

        /**
         * 广告奖励回调（未使用，奖励在{@link #onRewardArrived(boolean, int, Bundle)}中处理）
         *
         * @param isVerify     奖励是否有效
         * @param rewardAmount 奖励数量
         * @param rewardName   奖励名称
         * @param code         错误码
         * @param msg          错误描述
         */
        @Override
        public void onRewardVerify(boolean isVerify, int rewardAmount, String rewardName, int code, String msg) {

        }
        /**
         * 广告奖励回调，返回奖励信息
         *
         * @param isRewardValid 奖励是否有效
         * @param rewardType    奖励类型： 0-普通奖励
         * @param extraInfo     奖励信息
         */
        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            RewardBundleModel rewardBundle = new RewardBundleModel(extraInfo);
            Log.e(TAG, "Callback --> rewardVideoAd has onRewardArrived " + "\n奖励是否有效：" + isRewardValid + "\n奖励类型：" + rewardType + "\n奖励名称：" + rewardBundle.getRewardName() + "\n奖励数量：" + rewardBundle.getRewardAmount() + "\n建议奖励百分比：" + rewardBundle.getRewardPercent());
            // An invalid reward emits nothing and leaves rewarded false, so the later close also
            // sends no event.
            if (!isRewardValid) {
                Log.d(TAG, "发送奖励失败 code：" + rewardBundle.getErrorCode() + "\n msg：" + rewardBundle.getErrorMsg());
                return;
            }
            // Only type 0 reaches JS; any other type is logged above and otherwise ignored.
            if (rewardType == 0) {
                Log.d(TAG, "普通奖励发放，name:" + rewardBundle.getRewardName() + "\namount:" + rewardBundle.getRewardAmount());
                WritableMap params = Arguments.createMap();
                params.putString("rewardName", rewardBundle.getRewardName());
                // The amount is sent as a string, so an amount of 10 arrives in JS as "10".
                params.putString("rewardAmount", "" + rewardBundle.getRewardAmount());
                rewarded = true;
                sendEvent("RewardSuccess", params);
            }
        }
        /**
         * 跳过视频回调
         */
        @Override
        public void onSkippedVideo() {
            Log.e(TAG, "Callback --> rewardVideoAd has onSkippedVideo");
        }

        /**
         * 广告展示回调
         */
        @Override
        public void onAdShow() {
            Log.d(TAG, "Callback --> rewardVideoAd show");
        }

        /**
         * 广告点击回调
         */
        @Override
        public void onAdVideoBarClick() {
            Log.d(TAG, "Callback --> rewardVideoAd bar click");
        }

        /**
         * 广告关闭回调
         */
        @Override
        public void onAdClose() {
            Log.d(TAG, "Callback --> rewardVideoAd close");
            // A close without a prior valid reward sends no event; JS must match the key
            // "hasReword" exactly as written.
            if(rewarded){
                // Create a WritableMap with string data
                WritableMap params = Arguments.createMap();
                params.putString("hasReword","true");
                sendEvent("AdClosed", params);
            }


        }

        /**
         * 广告播放完成回调
         */
        @Override
        public void onVideoComplete() {
            Log.d(TAG, "Callback --> rewardVideoAd complete");
        }

        /**
         * 广告播放错误回调
         */
        @Override
        public void onVideoError() {
            Log.e(TAG, "❌ 广告素材播放出错 onVideoError");
        }
    }

    @ReactMethod
    public void addListener(String eventName) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

}
