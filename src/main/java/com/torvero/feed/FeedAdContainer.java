/*
 * Hosts a single feed ad inside a React Native view. Once the view is attached and has a nonzero
 * width, it requests one ad sized to that width and renders it as a template ad. It then adds the
 * rendered view as its only child and reports the outcome to JS through onAdSuccess, onAdError or
 * onCloseAd. The fields feedAd, loading and requestId are shared by load callbacks and posted
 * steps: each load bumps requestId, and releaseAd bumps it again, so results and posted work for
 * an older ad are dropped. Width changes, detach and host destroy release the ad; attach, a later
 * width or host resume start a new load.
 */
package com.torvero.feed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;

import java.util.List;
import java.util.Map;

public class FeedAdContainer extends FrameLayout implements LifecycleEventListener {
    private final ThemedReactContext reactContext;
    /**
     * Created lazily by initAdNative once an Activity exists; loadAdIfReady and loadFeedAd do
     * nothing while it is null.
     */
    private TTAdNative adNative = null;
    /**
     * The ad currently owned; set only in onFeedAdLoad and cleared by releaseAd. Posted steps
     * compare it with their captured ad to skip stale work.
     */
    private TTFeedAd feedAd = null;
    /**
     * Mirrors window attachment; loadAdIfReady starts nothing while false, and onHostResume checks
     * it before reloading.
     */
    private boolean attached = false;
    // 等待宽度就绪的监听器
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    /**
     * Set in loadFeedAd and cleared by the current request's callbacks or by releaseAd; while
     * true, further loadFeedAd calls return at once.
     */
    private boolean loading = false; // 防重入
    /**
     * Each load captures ++requestId and releaseAd also increments it, e.g. a load captures 3, a
     * release makes it 4, and the callback for 3 then returns early.
     */
    private int requestId = 0;      // 请求序列号
    /**
     * Starts at -1 so the first positive width seen by onSizeChanged always counts as a change.
     */
    private int lastWidth = -1;     // 最近一次宽度

    public FeedAdContainer(ThemedReactContext context) {
        super(context);
        this.reactContext = context;
        // Lets the ad child draw past this container's bounds and its padding.
        setClipChildren(false);
        setClipToPadding(false);
        // Lets onHostDestroy release the ad; detach and onHostDestroy unregister it, attach again
        // registers it.
        context.addLifecycleEventListener(this);
    }


    /**
     * The ad view may still sit in another parent from an earlier render, and ViewGroup.addView
     * throws IllegalStateException for a child that already has a parent.
     */
    private void detachFromParent(View v) {
        ViewParent p = v.getParent();
        if (p instanceof ViewGroup) ((ViewGroup) p).removeView(v);
    }

    /**
     * Nulling the field lets loadAdIfReady register a fresh listener later.
     */
    private void removeLayoutListener() {
        if (layoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    /**
     * Sets the close and render callbacks on the newly loaded ad, rejects non-template ads, then
     * posts a render. The local copy of the ad lets every later step check that feedAd was not
     * released or replaced in the meantime.
     */
    private void showFeedAd() {
        final TTFeedAd ad = feedAd;
        if (ad == null) return;

        /* —— 关闭按钮监听（可选） —— */
        if (reactContext.getCurrentActivity() != null) {
            ad.setDislikeCallback(reactContext.getCurrentActivity(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int i, String s, boolean b) {
                    // Picking a reason releases the ad before telling JS to close; cancelling only
                    // emits onCloseAd and keeps the ad.
                    releaseAd();
                    emitCloseAd();
                }

                @Override
                public void onCancel() {
                    emitCloseAd();
                }
            });
        }


        /* —— 判定是模板还是自渲染 —— */
        MediationNativeManager manager = ad.getMediationManager();
        Log.i("FeedAdView", "mediation: manager=" + (manager != null)
                + ", isExpress=" + (manager != null && manager.isExpress())
                + ", extra=" + (feedAd != null ? feedAd.getMediaExtraInfo() : null));

        if (manager == null || !manager.isExpress()) {
            Log.w("FeedAdView", "非模板信息流，直接不展示");
            // The error is emitted before releaseAd, while feedAd is still set, so the payload can
            // include its media extra info.
            emitAdError("not_express", -2, "only express supported");
            releaseAd();
            return;
        }

        /* —— 模板信息流：render 成功后再 addView，并手动量 & 布 layout —— */
        ad.setExpressRenderListener(new MediationExpressRenderListener() {
            @Override
            public void onAdClick() {
                Log.d("FeedAdView", "feed express click");
            }

            @Override
            public void onAdShow() {
                Log.d("FeedAdView", "feed express show");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.d("FeedAdView", "express render fail: " + code + ", " + msg);
                emitAdError("render_fail", code, msg);
                releaseAd();
            }

            @Override
            public void onRenderSuccess(View view, float wDp, float hDp, boolean isWrap) {
                if (view == null) return;

                // Content width inside the padding, at least 1, so the size math and measure specs
                // never see zero or a negative value.
                int availW = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
                float density = getResources().getDisplayMetrics().density;

                // 宽必须 >0 或 MATCH_PARENT(-1)；高必须 >0 或 WRAP_CONTENT(-2)
                boolean invalidW = !(wDp > 0f || wDp == ViewGroup.LayoutParams.MATCH_PARENT);
                boolean invalidH = !(hDp > 0f || hDp == ViewGroup.LayoutParams.WRAP_CONTENT);
                if (invalidW || invalidH) {
                    Log.w("FeedAdView", "skip show: invalid size wDp=" + wDp + ", hDp=" + hDp);
                    releaseAd();
                    emitAdError("render_invalid_size", -3, "invalid express size");
                    return;
                }

                // 目标宽度
                int targetWPx =
                        (wDp == ViewGroup.LayoutParams.MATCH_PARENT) ? availW : Math.max(1, Math.round(wDp * density));
                // MATCH_PARENT takes availW; otherwise wDp is scaled by density and rounded. For
                // example, 300 dp at density 2.75 gives 825 px, which is clamped here to 800 when
                // availW is 800.
                if (targetWPx > availW) targetWPx = availW;

                // 目标高度（-2 表示 WRAP_CONTENT）
                boolean wrapH = (hDp == ViewGroup.LayoutParams.WRAP_CONTENT);
                // A wrap height stays WRAP_CONTENT (-2) as a layout param; otherwise, e.g., 150 dp
                // at density 2.75 is 412.5, which rounds to 413 px.
                int targetHPx = wrapH ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.max(1, Math.round(hDp * density));

                // targetWPx is reassigned above, so the lambda needs this effectively final copy.
                final int finalTargetWPx = targetWPx;

                // 等下一拍再 addView
                post(() -> {
                    // Dropped if the ad was released or replaced before this runs.
                    if (feedAd != ad) return;
                    // ★ 优先用模板返回的实例
                    View adView = (feedAd != null && feedAd.getAdView() != null) ?
                            feedAd.getAdView() : view;

                    // 从可能的父容器拿下来
                    detachFromParent(adView);

                    // 清旧的再加
                    removeAllViews();

                    // 宽为 -1 时用 MATCH_PARENT，高用目标高度
                    int lpW = (wDp == ViewGroup.LayoutParams.MATCH_PARENT) ? ViewGroup.LayoutParams.MATCH_PARENT : finalTargetWPx;
                    // Width stays MATCH_PARENT when the template asked for it, otherwise the
                    // clamped pixel width; height is the target pixels or WRAP_CONTENT.
                    ViewGroup.LayoutParams initLp =
                            new LayoutParams(lpW, targetHPx);
                    // removeAllViews just before this leaves the ad as the only child, which
                    // onMeasure reads as getChildAt(0).
                    addView(adView, initLp);

                    // 先让真实内容把外部尺寸定下来
                    measureAndLayoutView(adView, lpW == ViewGroup.LayoutParams.MATCH_PARENT ? availW : finalTargetWPx);

                    // 显示
                    adView.setMinimumWidth(availW);
                    // A fixed height is enforced as a minimum; a wrap height is left to the
                    // content.
                    if (!wrapH) adView.setMinimumHeight(targetHPx);
                    // Reverses the alpha 0 that renderFeedAd applied before render().
                    adView.setAlpha(1f);
                    adView.setVisibility(VISIBLE);

                    // 触发一次系统布局（我们在 onMeasure/onLayout/requestLayout 里做的兜底）
                    requestLayout();

                    // 给 RN 上报真实像素高度（给 JS 用）
                    int realHpx = adView.getMeasuredHeight();
                    if (wrapH) realHpx = Math.max(realHpx, 1);
                    // A wrap height reports the measured child height (at least 1); a fixed height
                    // reports targetHPx whatever the content measured.
                    int reportHpx = wrapH ? realHpx : targetHPx;

                    // Uses the same density as the size math, so heightDp matches the dp the
                    // template returned for fixed heights.
                    emitAdSuccess(reportHpx, density);
                    Log.i("FeedAdView", "final size(w)="
                            + (lpW == ViewGroup.LayoutParams.MATCH_PARENT ? "MATCH" : finalTargetWPx)
                            + " x " + (wrapH ? "WRAP" : targetHPx));
                });

            }
        });

        /* ===== 触发一次渲染 ===== */
        final int availW = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        // availW is captured now, and the post rechecks feedAd, so an ad released or replaced
        // before the next frame is not rendered.
        post(() -> {
            if (feedAd == ad) renderFeedAd(ad, availW);
        });
    }

    /**
     * Adds the template's existing view, if any, hidden and measured at full width, then calls
     * render(). The render listener later swaps in the final view and reveals it. A throw from
     * render() becomes a render_throw error followed by a release.
     */
    private void renderFeedAd(TTFeedAd ad, int availW) {
        View adView = ad.getAdView();

        removeAllViews();

        if (adView != null) {
            detachFromParent(adView);
            addView(adView, new LayoutParams(availW, LayoutParams.WRAP_CONTENT));
            adView.setVisibility(VISIBLE);
            // Kept hidden until onRenderSuccess sets alpha back to 1.
            adView.setAlpha(0f); // 渲染前隐藏
            measureAndLayoutView(adView, availW);
        }

        try {
            Log.i("FeedAdView", "call render()");
            ad.render();
        } catch (Throwable t) {
            Log.e("FeedAdView", "render() threw", t);
            emitAdError("render_throw", -4, t.getMessage());
            releaseAd();
        }
    }

    /* 统一的释放入口 */
    private void releaseAd() {
        try {
            removeAllViews();
        } catch (Throwable ignore) {
        }

        try {
            if (feedAd != null) {
                feedAd.setDownloadListener(null);
                feedAd.destroy();
            }
        } catch (Throwable ignore) {
        }

        feedAd = null;
        loading = false;
        // Invalidates any load in flight, e.g. a load that captured 5 now sees 6 and ignores its
        // result.
        requestId++;
    }

    /**
     * Leaves out code and message when they are null, and adds feedAd's media extra info as a
     * string when present. Events go to this view's React tag from getId(). Failures are swallowed
     * so emitting never throws back into SDK callbacks.
     */
    private void emitAdError(String action, Integer code, String message) {
        try {
            WritableMap e = Arguments.createMap();
            e.putString("action", action);
            if (code != null) e.putInt("code", code);
            if (message != null) e.putString("message", message);
            Map<String, Object> extra = (feedAd != null) ? feedAd.getMediaExtraInfo() : null;
            if (extra != null) e.putString("extra", String.valueOf(extra));
            reactContext.getJSModule(RCTEventEmitter.class)
                    .receiveEvent(getId(), "onAdError", e);
        } catch (Throwable ignore) {
        }
    }

    private void emitAdSuccess(int heightPx, float density) {
        try {
            WritableMap e = Arguments.createMap();
            e.putString("action", "render_success");
            // For example, 413 px at density 2.75 gives a heightDp of about 150.2.
            e.putDouble("heightDp", heightPx / density);
            e.putInt("heightPx", heightPx);
            reactContext.getJSModule(RCTEventEmitter.class)
                    .receiveEvent(getId(), "onAdSuccess", e);
        } catch (Throwable ignore) {
        }
    }


    private void emitCloseAd() {
        try {
            // onCloseAd carries no payload.
            reactContext.getJSModule(RCTEventEmitter.class)
                    .receiveEvent(getId(), "onCloseAd", null);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Created once from the current Activity; with no Activity it stays null, and the call is
     * retried on the next attach or resume.
     */
    private void initAdNative() {
        if (adNative != null || reactContext.getCurrentActivity() == null) return;
        adNative = TTAdSdk.getAdManager().createAdNative(reactContext.getCurrentActivity());
    }

    /**
     * Measures at the exact width with unbounded height, then lays out at 0,0 with the measured
     * size. A zero measured width falls back to wPx and a zero height to 1, so the view never gets
     * an empty box. Exceptions are ignored.
     */
    private void measureAndLayoutView(View v, int wPx) {
        try {
            v.measure(
                    MeasureSpec.makeMeasureSpec(wPx, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            v.layout(0, 0, w > 0 ? w : wPx, h > 0 ? h : 1);
        } catch (Throwable ignore) {
        }
    }
    /**
     * Runs on every global layout while waiting; only the first pass with a nonzero width removes
     * the listener and starts the load.
     */
    private void onWidthKnown() {
        if (getWidth() > 0) {
            removeLayoutListener();
            loadFeedAd();
        }
    }
    /**
     * Remeasures this container at its current width (or its last measured width, at least 1) with
     * unbounded height. It then resizes its own bounds to the measured height, keeping left, top
     * and right, and only ever raises the minimum height.
     */
    private void layoutSelf() {
        final int w = getWidth();
        // 用当前实际宽度强制重测
        measure(
                MeasureSpec.makeMeasureSpec(Math.max(1, w > 0 ? w : getMeasuredWidth()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );
        int h = Math.max(1, getMeasuredHeight());
        layout(getLeft(), getTop(), getRight(), getTop() + h);
        if (getMinimumHeight() < h) setMinimumHeight(h);
        invalidate();
    }

    private void loadFeedAd() {
        // Returns with zero width, no adNative, or a load already running.
        if (getWidth() == 0 || adNative == null || loading) return;
        loading = true;
        // Captured so the callbacks can tell whether a release or a newer load has superseded this
        // request.
        final int myReqId = ++requestId; // 标记本次请求
        Log.i("FeedAdView", "sdkInited=" + TTAdSdk.isInitSuccess() + ", sdkVer=" + TTAdSdk.getAdManager().getSDKVersion()+", w="+getWidth()+", h="+getHeight());

        MediationAdSlot mediationSlot = new MediationAdSlot.Builder()
                .setExtraObject("key_gdt_video_option", new VideoOption.Builder()
                        .setAutoPlayMuted(true)
                        .setAutoPlayPolicy(1)
                        .build())
                .setExtraObject("key_gdt_min_video_duration", 5)
                .setExtraObject("key_gdt_max_video_duration", 30)
                .setExtraObject("key_gdt_down_app_config_policy", DownAPPConfirmPolicy.NOConfirm)
                .build();

        // The slot size uses the padded content width, e.g. 1080 px with no padding at density
        // 2.75 gives about 392.7 dp.
        final int finalWidth = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        final float widthDp = finalWidth / getResources().getDisplayMetrics().density;


        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_FEED_CODE_ID")
                .setImageAcceptedSize(finalWidth, Math.max(getHeight(), 1))
                .setExpressViewAcceptedSize(widthDp, 0f)
                .setAdCount(1)
                .setMediationAdSlot(mediationSlot)
                .build();

        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // Stale responses leave loading and feedAd untouched because they belong to the
                // newer request.
                if (myReqId != requestId) return;
                loading = false;
                Log.d("FeedAdView", "loadFeedAd error: " + code + ", " + message);
                emitAdError("load_error", code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ttFeedAds) {
                if (myReqId != requestId) return; // 已过期
                loading = false;
                Log.i("FeedAd", "onFeedAdLoad size=" + (ttFeedAds == null ? 0 : ttFeedAds.size()));
                // Only the first ad is used, matching the ad count of 1 in the slot.
                TTFeedAd ad = (ttFeedAds != null && !ttFeedAds.isEmpty()) ? ttFeedAds.get(0) : null;

                // 释放旧的再换新的
                if (feedAd != null) {
                    try {
                        feedAd.setDownloadListener(null);
                        feedAd.destroy();
                    } catch (Throwable ignore) {
                    }
                }

                if (ad == null) {
                    Log.d("FeedAdView", "loadFeedAd success but empty");
                    emitAdError("load_empty", -1, "empty list");
                    return;
                }

                // Set before showFeedAd, which reads feedAd and whose posted steps compare against
                // it.
                feedAd = ad;
                showFeedAd();
            }
        });
    }

    /**
     * Needs attachment and adNative. With zero width it registers at most one global-layout
     * listener to wait for a width, since the field is checked first; otherwise it loads now.
     */
    private void loadAdIfReady() {
        if (!attached || adNative == null) return;
        if (getWidth() == 0) {
            if (layoutListener == null) {
                layoutListener = () -> onWidthKnown();
                getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        } else {
            loadFeedAd();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set before loadAdIfReady, which refuses to load while detached.
        attached = true;
        reactContext.addLifecycleEventListener(this);
        initAdNative();
        loadAdIfReady();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any width wait, frees the ad and unregisters; a later attach initialises and loads
        // again.
        attached = false;
        removeLayoutListener();
        releaseAd();
        reactContext.removeLifecycleEventListener(this);
    }

    @Override
    public void onHostResume() {
        initAdNative();
        // Reloads only when no ad is held and the view is attached; initAdNative comes first for
        // the case where no Activity existed earlier.
        if (feedAd == null && attached) loadAdIfReady();
    }

    @Override
    public void onHostPause() { /* no-op */ }

    @Override
    public void onHostDestroy() {
        removeLayoutListener();
        releaseAd();
        reactContext.removeLifecycleEventListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only logs the container size and the child's measured height.
        Log.i("FeedAdView", "onLayout self=" + (right - left) + "x" + (bottom - top)
                + ", childH=" + (getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : -1));
    }

    /**
     * When a child exists and the height is open (UNSPECIFIED, AT_MOST or EXACTLY 0), the child is
     * measured at the padded width with unbounded height. This view then takes the child's height
     * plus vertical padding, e.g. a 413 px child with 8 px top and bottom padding gives 429.
     * Otherwise, or when the child measures 0, FrameLayout's measure is used.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int hMode = MeasureSpec.getMode(heightMeasureSpec);
        final int hSize = MeasureSpec.getSize(heightMeasureSpec);

        if (getChildCount() > 0) {
            int availW = Math.max(1, w - getPaddingLeft() - getPaddingRight());
            View child = getChildAt(0);

            // ★ WRAP 读子高度
            child.measure(
                    MeasureSpec.makeMeasureSpec(availW, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );
            int childH = child.getMeasuredHeight();
            if (childH > 0 && (hMode == MeasureSpec.UNSPECIFIED
                    || hMode == MeasureSpec.AT_MOST
                    || (hMode == MeasureSpec.EXACTLY && hSize == 0))) {
                // ★ 兜底：子视图高度 + padding
                setMeasuredDimension(w, childH + getPaddingTop() + getPaddingBottom());
                return;
            }

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero widths are ignored, so they neither release the ad nor change lastWidth.
        if (w <= 0) return;
        // Each new positive width releases the ad and re-requests it at that width; the load is
        // posted so it runs after the current layout pass.
        if (w != lastWidth) {
            lastWidth = w;
            // 宽度变化：释放旧的后再重载
            removeLayoutListener();
            releaseAd();
            post(() -> loadAdIfReady());
        }
    }

    @Override
    public void requestLayout() {
        // Every layout request also posts layoutSelf, including the one at the end of the posted
        // render step, so the container's own bounds follow the child's measured height.
        super.requestLayout();
        post(() -> layoutSelf());
    }
}
