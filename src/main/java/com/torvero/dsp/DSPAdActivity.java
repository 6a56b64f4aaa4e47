/*
 * Hosts the SDK's short-video feed fragment full screen, records how many seconds of it the user
 * watches each day in the "user_prefs" SharedPreferences, and turns those seconds into coins.
 * onResume opens a timing window in resumeTimeMillis. Each video completion calls recordWatchTime,
 * which adds the elapsed seconds, restarts the window and passes the old and new totals to
 * grantCoinRewards. onPause, onDestroy and the close button call persistWatchTime to add the
 * remainder and close the window. Coins are stored as be_coins, emitted to React Native and shown
 * as a toast.
 */
package com.torvero.dsp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.torvero.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import util.NotchUtils;

public class DSPAdActivity extends AppCompatActivity {

    /**
     * Start of the current timing window in epoch milliseconds. Zero means no window is open,
     * which persistWatchTime uses to avoid counting the same interval twice.
     */
    private long resumeTimeMillis = 0;

    /**
     * Daily milestones in seconds, paired by index with coinRewards, so both arrays must keep the
     * same length. For example, crossing 180 seconds pays 5 coins.
     */
    private final int[] coinThresholds = {60, 180, 360, 600};
    private final int[] coinRewards = {10, 5, 3, 2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置 Activity 的根视图为 activity_dsp_ad.xml
        setContentView(R.layout.activity_dsp_ad);

        // 获取布局中的 FrameLayout 作为 Fragment 容器
        FrameLayout fragmentContainer = findViewById(R.id.fragment_container);

        // 保证只在第一次创建时添加 Fragment，避免屏幕旋转时重复创建
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment dspFragment = createDspFragment();
            int containerId = fragmentContainer.getId(); // 获取布局中的容器 ID

            // An id of 0 means the container has no usable id. A null fragment means the SDK
            // factory threw an exception.
            if (dspFragment != null && containerId != 0) {
                // 添加 Fragment 到 FrameLayout 容器中
                fragmentManager.beginTransaction()
                        .replace(containerId, dspFragment)
                        .commitAllowingStateLoss(); // 使用 commitAllowingStateLoss 避免状态丢失异常
                Log.d("DSPAdActivity", "onCreate: DSP Fragment attached successfully.");
            } else {
                Log.e("DSPAdActivity", "onCreate: Failed to create DSP Fragment.");
            }
        }

        // 检查日期，决定是否需要重置数据
        resetDailyDataIfNewDay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        persistWatchTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在 onResume() 中重置 resumeTimeMillis，防止重复计算时间
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // 确保销毁时持久化最终的时间
        super.onDestroy();
        persistWatchTime();
    }

    // 检查是否是新的一天，若是新的一天则重置数据
    private void resetDailyDataIfNewDay() {
        SharedPreferences preferences = getSharedPreferences("user_prefs", MODE_PRIVATE);
        // The empty default never equals a formatted date, so the first run always counts as a new
        // day.
        String lastWatchDate = preferences.getString("last_watch_date", "");
        // The day boundary follows the device clock and default locale. Any change in the
        // formatted string triggers a reset.
        String todayDate = todayDateString();

        if (!todayDate.equals(lastWatchDate)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("last_watch_date", todayDate);
            editor.putInt("total_watch_time", 0);  // 重置观看时长
            // The periodic bonus marker is cleared together with the total so that bonus periods
            // count from zero again each day.
            editor.putInt("last_rewarded_time", 0);
            editor.apply();
            Log.d("DSPAdActivity", "已重置当日数据: " + todayDate);
        }
    }

    private Fragment createDspFragment() {
        // The title is pushed below the notch plus 20 extra.
        int topMargin = NotchUtils.getNotchHeight(this);
        Log.d("DSPAdActivity", "刘海屏高度: " + topMargin);
        DPWidgetDrawParams drawParams = DPWidgetDrawParams.obtain()
                .titleTopMargin(topMargin + 20)
                .hideClose(false, this::onCloseClicked)
                .listener(new IDPDrawListener() {
                    @Override
                    public void onDPVideoCompletion(Map data) {
                        super.onDPVideoCompletion(data);
                        Log.d("DSPAdActivity", "onDPVideoCompletion: Video completed. Data: " + data);
                        // 更新当日观看时长
                        recordWatchTime();
                    }
                })
                .customCategory("Recommended")
                .progressBarStyle(2)
                .drawContentType(1);

        try {
            // 创建 Fragment
            return DPSdk.factory().createDraw(drawParams).getFragment();
        } catch (Exception e) {
            Log.e("DSPAdActivity", "createDSPFragment: Failed to create DSP Fragment", e);
            return null;
        }
    }

    private String todayDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    private void onCloseClicked(View view) {
        Log.d("DSPAdActivity", "Close button clicked");
        persistWatchTime(); // 在关闭 Activity 前保存观看时长
        finish();
    }

    private void showRewardToast(int rewardedCoins, int totalCoins) {
        Toast.makeText(this, "你获得了 " + rewardedCoins + " 贝币，共计 " + totalCoins + " 贝币", Toast.LENGTH_SHORT).show();
    }

    private void grantCoinRewards(int previousSeconds, int totalSecondsToday) {
        // Returns early on a zero or negative total, so no milestone or bonus is checked.
        if (totalSecondsToday <= 0) {
            return;
        }

        SharedPreferences preferences = getSharedPreferences("user_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int currentBeCoins = preferences.getInt("be_coins", 0);
        int lastRewardedTime = preferences.getInt("last_rewarded_time", 0);

        int rewardedCoins = 0;

        for (int i = 0; i < coinThresholds.length; i++) {
            int threshold = coinThresholds[i];
            int reward = coinRewards[i];

            // A milestone pays only when this update crosses it. For example, previous 150 and
            // total 400 cross 180 and 360, which pays 5 + 3 = 8 coins.
            if (previousSeconds < threshold && totalSecondsToday >= threshold) {
                rewardedCoins += reward;
            }
        }

        // Once the day reaches 20 minutes, each whole 600 seconds past last_rewarded_time pays 1
        // coin. For example, marker 0 and total 1500 give 2 periods, so 2 coins, and the marker
        // moves to 1200. A later total of 1850 gives (1850 - 1200) / 600 = 1 coin and moves the
        // marker to 1800.
        if (totalSecondsToday > lastRewardedTime && totalSecondsToday >= 20 * 60) {
            int rewardPeriods = (totalSecondsToday - lastRewardedTime) / (10 * 60);
            if (rewardPeriods > 0) {
                rewardedCoins += rewardPeriods;
                // The marker advances only by whole periods, so leftover seconds carry into the
                // next check.
                editor.putInt("last_rewarded_time", lastRewardedTime + rewardPeriods * 10 * 60);
            }
        }

        // apply runs only inside this branch. A bonus period always adds coins, so the marker
        // write above is never dropped.
        if (rewardedCoins > 0) {
            currentBeCoins += rewardedCoins;
            editor.putInt("be_coins", currentBeCoins);
            editor.apply();

            WritableMap params = Arguments.createMap();
            params.putString("rewardName", "小视频");  // 奖励名称
            // The amount is sent as a string, not a number.
            params.putString("rewardAmount", String.valueOf(rewardedCoins));  // 奖励数量

            // 调用 emitRewardEvent 发送奖励事件
            emitRewardEvent("WatchVideo", params);

            // 显示奖励提醒
            notifyRewarded(rewardedCoins, currentBeCoins);
        }
    }

    private void recordWatchTime() {
        long currentTimeMillis = System.currentTimeMillis();
        long durationMillis = currentTimeMillis - resumeTimeMillis;
        // Integer division drops the sub-second part.
        int durationSeconds = (int) (durationMillis / 1000);

        // For a completion less than a second after the window opened, this returns without
        // touching the window. The fraction then stays in the next measurement.
        if (durationSeconds <= 0) {
            return;
        }

        SharedPreferences preferences = getSharedPreferences("user_prefs", MODE_PRIVATE);
        int previousSeconds = preferences.getInt("total_watch_time", 0);
        int totalSecondsToday = previousSeconds + durationSeconds;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("total_watch_time", totalSecondsToday);
        editor.apply();

        Log.d("DSPAdActivity", "增量时长: " + durationSeconds + "秒, 当日总时长: " + totalSecondsToday + "秒");

        // 更新 resumeTimeMillis 为当前时间
        resumeTimeMillis = currentTimeMillis;

        // The pre-update total is passed so that grantCoinRewards can detect which milestones were
        // crossed by this increment alone.
        grantCoinRewards(previousSeconds, totalSecondsToday);
    }

    private void persistWatchTime() {
        // 已经持久化过（未处于前台计时），避免重复累计
        if (resumeTimeMillis == 0) {
            return;
        }

        SharedPreferences preferences = getSharedPreferences("user_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        long currentTimeMillis = System.currentTimeMillis();
        long durationMillis = currentTimeMillis - resumeTimeMillis;
        int durationSeconds = (int) (durationMillis / 1000);

        int previousSeconds = preferences.getInt("total_watch_time", 0);
        // No reward check runs here. These seconds become part of previousSeconds at the next
        // recordWatchTime.
        int totalSecondsToday = previousSeconds + durationSeconds;

        editor.putInt("total_watch_time", totalSecondsToday);
        editor.apply();

        // Closing the window makes later calls from onPause, onDestroy or the close button add
        // nothing until onResume opens a new one.
        resumeTimeMillis = 0;
    }

    // 发送事件到 React Native
    private void emitRewardEvent(String eventName, WritableMap params) {
        ReactContext reactContext = DSPViewManager.getReactContext();
        // When no React context is available the event is only logged, but the coins have already
        // been saved.
        if (reactContext != null) {
            Log.d("DSPAdActivity", "ReactApplicationContext obtained successfully");
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params); // 使用传递的事件名
        } else {
            Log.e("DSPAdActivity", "ReactApplicationContext is null");
        }
    }

    private void notifyRewarded(int rewardedCoins, int totalCoins) {
        // Posting to the UI thread lets the toast show whichever thread delivered the
        // video-completion callback.
        runOnUiThread(() -> showRewardToast(rewardedCoins, totalCoins));
        Log.d("DSPAdActivity", "Rewarded " + rewardedCoins + " coins. Total coins: " + totalCoins);
    }

}
