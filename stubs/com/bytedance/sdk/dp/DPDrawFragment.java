// Stand-in for the short-video SDK's draw feed (no video service can be had here): a page that
// plays its category's videos one after another while resumed, each ending after its own length
// on the main looper and reported to the listener with its data; a close button unless hidden.
package com.bytedance.sdk.dp;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class DPDrawFragment extends Fragment {
    private final DPWidgetDrawParams mParams;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mVideoEnd = this::onVideoEnd;
    private TextView mTitle;
    private int mVideo;

    DPDrawFragment(DPWidgetDrawParams params) {
        mParams = params;
    }

    /** Seconds of video number index. */
    static int duration(int index) {
        // This stub gives each video a fixed length by its position, cycling 20, 30 and 40 seconds
        // (index 4 gives 20 + 10 * (4 % 3) = 30 s), whereas the SDK's feed plays actual videos,
        // each lasting as long as that video runs.
        return 20 + 10 * (index % 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        mTitle = new TextView(inflater.getContext());
        mTitle.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        titleParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mParams.mTitleTopMargin, getResources().getDisplayMetrics());
        root.addView(mTitle, titleParams);
        if (!mParams.mHideClose) {
            Button close = new Button(inflater.getContext());
            close.setText("Close");
            close.setOnClickListener(mParams.mCloseListener);
            root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        mTitle.setText(title());
        mHandler.postDelayed(mVideoEnd, duration(mVideo) * 1000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mVideoEnd);
    }

    private String title() {
        return mParams.mCustomCategory + " #" + (mVideo + 1);
    }

    private void onVideoEnd() {
        Map<String, Object> data = new HashMap<>();
        data.put("group_id", (long) mVideo + 1);
        data.put("title", title());
        data.put("duration", duration(mVideo));
        mVideo++;
        mTitle.setText(title());
        mHandler.postDelayed(mVideoEnd, duration(mVideo) * 1000L);
        if (mParams.mListener != null) mParams.mListener.onDPVideoCompletion(data);
    }
}
