/*
 * Lets React Native JavaScript start and stop speech recognition. setup builds the recognition
 * client from the credential fields. startRecognize runs a session with the request, listener and
 * silence configuration that are built once per module instance. stopRecognize ends the session. A
 * final result or failure reaches JavaScript two ways: as a realTimeRecognizer device event, and
 * by settling the promise saved by the latest startRecognize call. That promise field is shared
 * state that each start overwrites, so the listener settles whichever call came last.
 */
package com.torvero;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

public class QVoiceRecognizer extends ReactContextBaseJavaModule {
    public QVoiceRecognizer(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    private int appId = 0;
    private int projectId = 0;
    private String online_secret_id = "YOUR_SECRET_ID";
    private String online_secret_key = "YOUR_SECRET_KEY";

    AAIClient aaiClient = null;
    /**
     * Sends params to JavaScript subscribers of eventName through the React context's device event
     * emitter; only the recognition listener calls it, always with realTimeRecognizer.
     */
    private void sendEvent(String eventName, WritableMap params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
    @NonNull
    @Override
    public String getName() {
        // JavaScript looks this module up by this exact string, so renaming it breaks every
        // NativeModules lookup on the JavaScript side.
        return "QVoiceRecognizer";
    }

    /**
     * Must run before startRecognize; calling it again releases aaiClient and makes a new one.
     */
    @ReactMethod
    public void setup() {
        // 设置语音识别连接超时
        ClientConfiguration.setAudioRecognizeConnectTimeout(3000);
        // 设置语音识别写入超时
        ClientConfiguration.setAudioRecognizeWriteTimeout(5000);
        // 初始化AAIClient，优先使用当前Activity作为Context
        Activity currentActivity = getReactApplicationContext().getCurrentActivity();
        // Uses the foreground Activity when one is attached and falls back to the application
        // context otherwise, for example when setup runs before any Activity is shown.
        Context context = currentActivity != null ? currentActivity : getReactApplicationContext();
        if (aaiClient != null) aaiClient.release();
        aaiClient = new AAIClient(context, appId, projectId,
        online_secret_id ,new LocalCredentialProvider(online_secret_key));
    }

    /**
     * Set by startRecognize and settled by the listener; a second start before the first finishes
     * replaces it, so callbacks then settle only the newer caller's promise.
     */
    Promise promise;
    AudioRecognizeRequest.Builder builder = new AudioRecognizeRequest.Builder();
    /**
     * Built once when the module is constructed and reused by every startRecognize call, so the
     * engine model and filter settings cannot be changed from JavaScript.
     */
    final AudioRecognizeRequest audioRecognizeRequest =
            builder.pcmAudioDataSource(new AudioRecordDataSource(false))
                    .setEngineModelType("16k_zh") //引擎类型
                    .setFilterDirty(0) //脏词过滤
                    .setFilterModal(0) //语气词过滤
                    .setFilterPunc(0) //标点符号过滤
                    .setConvert_num_mode(1) //数字转换模式
                    .setNeedvad(1) //vad 开关
                    .build();
    /**
     * onSliceSuccess and onSegmentSuccess do nothing, so partial results are never forwarded; only
     * the final text in onSuccess and the message in onFailure reach JavaScript.
     */
    final AudioRecognizeResultListener audioRecognizeResultlistener = new AudioRecognizeResultListener() {
        @Override
        public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seqId) {
        }
        @Override
        public void onSegmentSuccess(AudioRecognizeRequest audioRecognizeRequest, AudioRecognizeResult list, int i) {

        }

        @Override
        public void onSuccess(AudioRecognizeRequest audioRecognizeRequest, String s) {
            // On success the event carries the text under the key result, and the promise resolves
            // with the same string.
            WritableMap params = Arguments.createMap();
            params.putString("result",s);
            sendEvent("realTimeRecognizer",params);
            promise.resolve(s);
        }

        @Override
        public void onFailure(AudioRecognizeRequest request, ClientException clientException, ServerException serverException, String errMsg) {
            // Failure events use the key errMsg instead of result, so JavaScript can tell the
            // outcome by which key is present; the client and server exception objects are not
            // passed on.
            WritableMap params = Arguments.createMap();
            params.putString("errMsg",errMsg);
            sendEvent("realTimeRecognizer",params);
            promise.reject("errMsg",errMsg);
        }
    };
    /**
     * Enables the silence timeout at 3000 ms of silence in the audio flow and sets the minimum
     * volume callback interval to 80.
     */
    final AudioRecognizeConfiguration audioRecognizeConfiguration = new AudioRecognizeConfiguration.Builder().setSilentDetectTimeOut(true).
    audioFlowSilenceTimeOut(3000).
    minVolumeCallbackTime(80).build();

@ReactMethod
    public void startRecognize(Promise promise) {
        this.promise = promise;
        // If setup has not run, the promise is rejected and no event is emitted; otherwise it
        // settles with the recognition's result or failure.
        if(aaiClient != null){
            aaiClient.startAudioRecognize(audioRecognizeRequest, audioRecognizeResultlistener,null, audioRecognizeConfiguration);
        } else {
            promise.reject("errMsg","setup has not run");
        }
    }
@ReactMethod
    public void stopRecognize(){
        // Before setup this does nothing, whereas startRecognize rejects its promise in the same
        // situation.
        if(aaiClient != null){
            aaiClient.stopAudioRecognize();
        }
    }

    /**
     * Both methods are empty on purpose: the React Native event emitter on the JavaScript side
     * calls them when subscriptions change, and events are sent whether or not anyone listens.
     */
    @ReactMethod
    public void addListener(String eventName) {
    }
    @ReactMethod
    public void removeListeners(Integer count) {
    }

}
