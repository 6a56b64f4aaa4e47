/*
 * Starts a WeChat Pay payment from React Native. requestWXPay posts the order details with a
 * bearer token to a backend, and on a successful response passes the parsed JSON to sendWXPay,
 * which builds a PayReq and hands it to the WeChat SDK. The promise resolves once the request is
 * handed over, not when payment completes. The outcome is fetched separately through
 * getWXPayResult, which reads a stored result from SharedPreferences. The static amount and
 * productName keep the values of the latest request for use across the process.
 */
package com.torvero;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPayModule extends ReactContextBaseJavaModule {

    private static final String TAG = "WeChatPayModule";
    /**
     * Overwritten by every requestWXPay call, before the network request runs, so they hold the
     * last attempted order even if it failed.
     */
    public static Integer amount;
    public static String productName;

    public WeChatPayModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "WeChatPayModule";
    }

    @ReactMethod
    public void getWXPayResult(Promise promise){
        SharedPreferences prefs =
                getReactApplicationContext().getSharedPreferences("wxpay", Context.MODE_PRIVATE);

        // Reading removes the stored value, so each result is delivered to JS once and a later
        // call resolves null until a new one is stored.
        String result = prefs.getString("wxpay_result", null);

        if (result != null) {
            // 防止二次读取
            prefs.edit().remove("wxpay_result").apply();
        }

        promise.resolve(result); // 无结果时为 null
    }
    @ReactMethod
    public void requestWXPay(ReadableMap params, Promise promise) {
        String description = params.getString("productDesc");
        int total = params.getInt("total");
        String deviceId = params.getString("deviceId");
        String token = params.getString("token");
        amount = total;
        productName = description;

        String openid = params.getString("openid");
        // A new client is built per call; the request below runs on its dispatcher.
        OkHttpClient client = new OkHttpClient();

        // Создание объекта JSON для отправки в запросе
        JSONObject jsonBody = new JSONObject();

        try {
            // The body carries total, description, deviceId and openid; total is sent as the
            // integer received from JS.
            jsonBody.put("total", total);
            jsonBody.put("description", description);
            jsonBody.put("deviceId", deviceId);
            jsonBody.put("openid", openid);
        }catch (JSONException e){
            promise.reject("errMsg",e.getMessage());
        }




        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(jsonBody.toString(), JSON);

        Request request = new Request.Builder()
                .url(System.getProperty("torvero.payBackend", "https://payments.example") + "/api/v1/pay/createOrder") // Адрес бэкенд-сервера
                .post(body)
                .addHeader("Authorization", "Bearer " + token)
                .build();

        // enqueue is asynchronous, so both callbacks run on an OkHttp background thread and settle
        // the promise there.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                promise.reject("onFailure",e.getMessage());
                Log.e(TAG, "Request failed: " + e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseData = null;
                    try {
                        // The body can be read only once; string() consumes it.
                        responseData = response.body().string();
                        Log.d(TAG, "Response successful: " + responseData);


                        // The promise resolves true once the order has been handed to WeChat. So
                        // true means the order was created, not that it was paid.
                        JSONObject responseJson = new JSONObject(responseData);

                        // Запустить оплату
                        sendWXPay(responseJson);
                        // Сообщаем React Native, что заказ создан
                        promise.resolve(true);

                    } catch (JSONException | RuntimeException e) {
                        promise.reject("errMsg",e.getMessage());
                        Log.e(TAG, "JSON parsing error: " + e.getMessage(), e);

                    }

                } else {
                    // Handle failed response
                    response.close();
                    // Any non-2xx status rejects with the HTTP status message.
                    promise.reject("response",response.message());
                    Log.d(TAG,"Response failed: "+response.message());
                    Log.d(TAG,"Response details: "+response.toString());
                }
            }
        });
    }
    /**
     * Needs the fields appId, mchId, prepayId, nonceStr, timeStamp and paySign in the response,
     * each read as a string. A missing key throws JSONException, which is rethrown as
     * RuntimeException.
     */
    public void sendWXPay(JSONObject jsonObject) {

        // A new IWXAPI is created and registered on every payment, bound to MainActivity.instance.
        try {
            // ⚠️ ВАЖНО: MainActivity.instance — статический Activity
            IWXAPI api = WXAPIFactory.createWXAPI(
                    MainActivity.instance,
                    "YOUR_WECHAT_APP_ID",
                    true
            );

            api.registerApp("YOUR_WECHAT_APP_ID");

            PayReq req = new PayReq();
            req.appId = jsonObject.getString("appId");
            // WeChat's partnerId is filled from the backend's mchId field.
            req.partnerId = jsonObject.getString("mchId");
            req.prepayId = jsonObject.getString("prepayId");
            // Fixed package value; every other field comes from the backend response.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = jsonObject.getString("nonceStr");
            req.timeStamp = jsonObject.getString("timeStamp");

            req.sign = jsonObject.getString("paySign");

            // Hands the request to the WeChat app; the payment result comes back outside this
            // method.
            api.sendReq(req);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


    }
}
