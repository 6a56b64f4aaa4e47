/*
 * Lets React Native JavaScript use text to speech. setup configures the TtsController from the
 * credential and online voice fields, registers a result listener, and creates the
 * QCloudMediaPlayer that plays the returned audio. synthesisAndPlay passes text to the controller.
 * Synthesized chunks arrive in the listener and are queued on the player, or are written to
 * temporary files when isPlay is false. The player's start, stop, error and wait callbacks reach
 * JavaScript as onTTSPlayState events. stopPlay and synthesisAndPlay use mTtsController and
 * mediaPlayer without a null check, so setup must run first.
 */
package com.torvero;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.cloud.libqcloudtts.MediaPlayer.QCloudMediaPlayer;
import com.tencent.cloud.libqcloudtts.MediaPlayer.QCloudPlayerCallback;
import com.tencent.cloud.libqcloudtts.MediaPlayer.QPlayerError;
import com.tencent.cloud.libqcloudtts.TtsController;
import com.tencent.cloud.libqcloudtts.TtsError;
import com.tencent.cloud.libqcloudtts.TtsMode;
import com.tencent.cloud.libqcloudtts.TtsResultListener;
import com.tencent.cloud.libqcloudtts.engine.offlineModule.auth.AuthErrorCode;
import com.tencent.cloud.libqcloudtts.engine.offlineModule.auth.QCloudOfflineAuthInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

public class QttsEngine extends ReactContextBaseJavaModule {
    /**
     * Log tag used by every direct Log call and by ShowMsg.
     */
    private static final String TAG = "TtsDemo";

    /**
     * Declared volatile so that the value written in setup is visible to any other thread that
     * later reads it, such as one running a callback.
     */
    private volatile TtsController mTtsController;
    TtsMode mTtsmode = TtsMode.ONLINE; //当前合成模式，离线 或 在线
    String mOfflineVoiceType = ""; //当前离线发音人voiceType
    float mOfflineVolume = 1.f; //当前离线发音人音量
    float mOfflineSpeed = 1.f; //当前离线发音人语速

    /**
     * These online values are copied into the controller by setup, and updateOnlineSetting
     * overwrites them, so a later setup reapplies the newest speed, volume and voice type.
     */
    float mVoiceSpeed = 0f;//在线合成语速
    float mVoiceVolume = 0f; //在线合成音量
    int mVoiceType = 101008; //在线合成音色
    int mPrimaryLanguage = 1;//在线合成主语言类型
    /**
     * Passed unchanged in setup to the controller's connect timeout, read timeout and
     * network-check interval setters.
     */
    int mConnectTimeout = 15000;
    int mReadTimeout = 30000;
    int mCheckNetworkIntervalTime = 300;
    /**
     * Selects the branch in onSynthesizeData: true queues each chunk on the player, false writes
     * each chunk to its own temporary file; nothing in this class changes it.
     */
    boolean isPlay = true;// 直接播放or输出到文件
    /**
     * Becomes true only in onOfflineAuthInfo when the returned code equals the success code; a
     * failed authorization leaves it unchanged.
     */
    boolean isOfflineAuth = false;
    private String online_secret_id = "YOUR_SECRET_ID";
    private String online_secret_key = "YOUR_SECRET_KEY";
    private QCloudMediaPlayer mediaPlayer;
    private ReactApplicationContext reactContext;
    public QttsEngine(ReactApplicationContext reactContext){
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Despite its name this only writes an info-level log line under TAG; nothing appears on
     * screen.
     */
    private void ShowMsg(final String msg){
        Log.i(TAG, msg);
    }

    /**
     * Every player state goes out under the single event name onTTSPlayState, with the state
     * carried in the name field; for example, a stop emits name set to onTTSPlayStop. JavaScript
     * therefore tells states apart by that field.
     */
    private void sendEvent(String eventName){
        WritableMap params = Arguments.createMap();
        params.putString("name", eventName);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onTTSPlayState", params);
    }

    @NonNull
    @Override
    public String getName() {
        return "QttsEngine";
    }
    
    @ReactMethod
    public void setup() {
        // The settings below come from the current fields, so values saved earlier by
        // updateOnlineSetting carry into this setup; a repeated setup reconfigures whatever
        // instance getInstance returns.
        mTtsController = TtsController.getInstance();
        mTtsController.setSecretId(online_secret_id);
        mTtsController.setSecretKey(online_secret_key);
        mTtsController.setOnlineProjectId(0);
        mTtsController.setOnlineVoiceSpeed(mVoiceSpeed);
        mTtsController.setOnlineVoiceVolume(mVoiceVolume);
        mTtsController.setOnlineVoiceType(mVoiceType);
        mTtsController.setOnlineVoiceLanguage(mPrimaryLanguage);
        mTtsController.setConnectTimeout(mConnectTimeout);
        mTtsController.setReadTimeout(mReadTimeout);
        mTtsController.setCheckNetworkIntervalTime(mCheckNetworkIntervalTime);
        // Asks for subtitle data, which the listener receives as the subtitles argument of the
        // six-argument onSynthesizeData.
        mTtsController.setOnlineParam("EnableSubtitle", true);

        // Uses the static MainActivity.mainActivity as the context, so setup depends on that field
        // holding the activity when it runs; the toasts in onError use the same field.
        mTtsController.init(MainActivity.mainActivity, mTtsmode, new TtsResultListener() {
            @Override
            public void onError(TtsError error, String requestID, String text) {
                Log.d(TAG, "onError: " + error.getCode() + ":" + error.getMessage() + ":" + requestID);
                // Errors with a nested service error report that error's code and message, and
                // include the raw response when one exists; any other error reports only the
                // top-level code and message.
                if (error.getServiceError() != null) {
                    Log.d(TAG, "Server response error: " + error.getServiceError().getCode() + ":" + error.getServiceError().getMessage() + ":" + requestID);
                    ShowMsg("Server response error："+error.getServiceError().getCode() + ":" + error.getServiceError().getMessage());
                    if (error.getServiceError().getResponse() != null) {
                        ShowMsg("Server response :" + error.getServiceError().getResponse());
                    }

                    // Posting through UiThreadUtil lets the toast be shown whatever thread
                    // delivers the error callback.
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.mainActivity, "error:" + error.getServiceError().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else{
                    ShowMsg("合成失败："+error.getCode() + ":" + error.getMessage());
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.mainActivity, "error:" + error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                if (error.getThrowable() != null) {
                    Log.d(TAG, "Throwable err: " + error.getThrowable().toString());
                    ShowMsg("Throwable err："+error.getThrowable().toString());
                }
            }

            @Override
            public void onOfflineAuthInfo(QCloudOfflineAuthInfo info) {
                // Success is detected by comparing codes, not objects; the early return keeps the
                // failure log from running.
                if (info.getError().getCode() == AuthErrorCode.OFFLINE_AUTH_SUCCESS.getCode()) {
                    isOfflineAuth = true;
                    Log.d(TAG, "tts离线引擎授权成功 到期时间：" + info.getExpireTime() + " deviceid：" + info.getDeviceId() + " debug info:" + info.getResponse() + " auth voice list:" + info.getVoiceAuthList());
                    ShowMsg("tts离线引擎授权成功\n到期时间：" + info.getExpireTime() + "\ndeviceid：" + info.getDeviceId() + "\ndebug info:" + info.getResponse() + "\nauth voice list:" + info.getVoiceAuthList());
                    return;
                }
                Log.d(TAG, "tts离线引擎授权失败:" + info.getError().getMessage() + " 到期时间：" + info.getExpireTime() + " deviceid：" + info.getDeviceId() + " debug info:" + info.getResponse() + " auth voice list:" + info.getVoiceAuthList());
                ShowMsg("tts离线引擎授权失败:" + info.getError().getMessage() + " \n到期时间：" + info.getExpireTime() + "\ndeviceid：" + info.getDeviceId() + "\ndebug info:" + info.getResponse() + "\nauth voice list:" + info.getVoiceAuthList());
            }

            // The four- and five-argument overloads are left empty; all logging, playback and file
            // output happen in the six-argument overload below.
            @Override
            public void onSynthesizeData(byte[] audioData, String requestId, String text, int engineType) {

            }

            @Override
            public void onSynthesizeData(byte[] audioData, String requestId, String text, int engineType, String sessionId) {
            }

            @Override
            public void onSynthesizeData(byte[] audioData, String requestId, String text, int engineType, String sessionId, String subtitles) {

                Log.d(TAG, "onSynthesizeData: " + audioData.length + ":" + requestId + ":" + text + ":" + engineType);

                ShowMsg("success:data length="+audioData.length +"   text = "+text +"    requestId = "+sessionId);

                // The subtitles are parsed only so they can be logged; a missing Response or
                // Subtitles key throws here and is reported through ShowMsg, and playback or file
                // output still runs below.
                try {
                    if (subtitles != null) {
                        JSONObject jsonObject = new JSONObject(subtitles);
                        JSONObject response = jsonObject.getJSONObject("Response");
                        JSONObject subtitlesObject = response.getJSONObject("Subtitles");
                        Log.d(TAG, "Subtitles: " + subtitlesObject.toString());
                    }
                } catch (Exception e) {
                    ShowMsg(e.getMessage());
                }
                if (isPlay) {
                    // The player is assigned only after init returns, so a chunk that arrives
                    // while mediaPlayer is still null is skipped without being queued.
                    if (mediaPlayer != null) {
                        // A non-null result is treated as an enqueue failure and only logged; the
                        // chunk is not retried.
                        QPlayerError error = mediaPlayer.enqueue(audioData, text, requestId,subtitles);
                        if (error != null) {
                            Log.d(TAG, "mediaPlayer enqueue error" + error.getmMessage());
                            ShowMsg("mediaPlayer enqueue error" + error.getmMessage());
                        }
                    }
                } else {
                    File tempFile;
                    try {
                        // engineType 1 gives a .wav suffix, and any other value gives .mp3.
                        if (engineType == 1) {
                            tempFile = File.createTempFile("temp",".wav");
                        } else {
                            tempFile = File.createTempFile("temp",".mp3");
                        }

                        // Each chunk gets a new temporary file in the default temp directory, so
                        // one request can produce several files; each path appears only in the
                        // log.
                        OutputStream os = new FileOutputStream(tempFile);
                        os.write(audioData);
                        os.flush();
                        os.close();
                        Log.d(TAG, "file: " + tempFile.toString());
                        ShowMsg("合成成功,保存音频文件路径为："+ tempFile.toString());

                    } catch (IOException e) {
                        ShowMsg("合成成功,保存音频文件失败："+ e.toString());
                    }
                }
            }
        });

        // Created after init and replaced on every setup call; its callbacks are the only source
        // of onTTSPlayState events.
        mediaPlayer = new QCloudMediaPlayer(new QCloudPlayerCallback() {
            @Override
            public void onTTSPlayStart() {
                Log.d(TAG, "开始播放");
                ShowMsg("开始播放");
                sendEvent("onTTSPlayStart");
            }

            @Override
            public void onTTSPlayProgress(String requestID, int progress) {
                Log.d(TAG, "onTTSPlayProgress: " + requestID + "|" + progress);
                ShowMsg("onTTSPlayProgress:|"+requestID+"|"+progress);
            }

            @Override
            public void onTTSPlayPause() {
                Log.d(TAG, "暂停播放");
                ShowMsg("暂停播放");
            }

            @Override
            public void onTTSPlayResume() {
                Log.d(TAG, "恢复播放");
                ShowMsg("恢复播放");
            }

            @Override
            public void onTTSPlayStop() {
                // Stopping from the player side also cancels the controller, so a stop that comes
                // from the player also ends synthesis that is still pending.
                mTtsController.cancel();
                Log.d(TAG, "播放停止，内部队列已清空");
                ShowMsg("播放停止或手动取消");
                sendEvent("onTTSPlayStop");
            }

            @Override
            public void onTTSPlayError(QPlayerError error) {
                Log.d(TAG, "播放器发生异常:" + error.getmCode() + ":" + error.getmMessage());
                ShowMsg("播放器发生异常:" + error.getmCode() + ":" + error.getmMessage());
                sendEvent("onTTSPlayError");
            }

            @Override
            public void onTTSPlayNext(String text, String requestID) {
                Log.d(TAG, "开始播放: " + requestID + "|" + text);
                ShowMsg("即将播放:"+requestID+":"+text);
            }

            @Override
            public void onTTSPlayWait() {
                // Reached when the player has finished its queued audio and is waiting for more
                // data; this is the event JavaScript gets when playback runs dry.
                Log.d(TAG, "播放完成，等待音频数据");
                ShowMsg("播放完成，等待音频数据");
                sendEvent("onTTSPlayWait");
            }

        });
    }

    @ReactMethod
    public void stopPlay() {
                // Synthesis is cancelled before the player stops, so no new chunk is queued
                // between the two calls.
                mTtsController.cancel();
                mediaPlayer.StopPlay();
                ShowMsg("stopPlay");
    }

    @ReactMethod
    public void synthesisAndPlay(String text, String voiceType) {
                // voiceType goes through as a string along with the text; a non-null return is
                // only logged, and errors reported later arrive through onError, which is
                // registered in setup.
                TtsError ret = mTtsController.synthesize(text,voiceType);
                if (ret != null) {
                    ShowMsg("合成发生错误:"+ret.getMessage());
                }
    }

    /**
     * Empty on purpose: the JavaScript event emitter calls these when subscriptions change, and
     * sendEvent emits whether or not anyone is subscribed.
     */
    @ReactMethod
    public void addListener(String eventName) {
    }
    @ReactMethod
    public void removeListeners(Integer count) {
    }


    /**
     * Voice type, speed and volume are stored so a later setup reuses them, and are pushed to the
     * controller when it exists. Emotion category and intensity are not stored, so a later setup
     * does not restore them. JavaScript doubles are narrowed to float, for example 1.2 becomes
     * 1.2f.
     */
    @ReactMethod
    public void updateOnlineSetting(int voiceType, String emotionCategory, int emotionIntensity, double voiceSpeed, double voiceVolume){
        mVoiceType = voiceType;
        mVoiceSpeed = (float) voiceSpeed;
        mVoiceVolume = (float)  voiceVolume;
        if (mTtsController != null) {
            mTtsController.setOnlineVoiceType(mVoiceType);
            mTtsController.setOnlineVoiceSpeed(mVoiceSpeed);
            mTtsController.setOnlineVoiceVolume(mVoiceVolume);
            mTtsController.setOnlineEmotionCategory(emotionCategory);
            mTtsController.setOnlineEmotionIntensity(emotionIntensity);
        }

    }

}
