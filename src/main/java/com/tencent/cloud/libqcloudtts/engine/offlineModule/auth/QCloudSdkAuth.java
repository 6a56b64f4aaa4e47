/*
 * Obtains and checks an offline text-to-speech license. doAnthOnline first tries a license cached
 * in the app's files directory and validates it through QCloudOflineTtsNative. It goes online
 * instead when the cache is missing, empty, rejected, bypassed by isOnline, or within three days
 * of expiry. getOnlineAuthLicense sends an HMAC-SHA256 signed POST, and the reply is checked for
 * an Error object, validated natively, and written back to the cache on success. doAnthString lets
 * the native layer authorize directly from the secret pair and key. Native state set by doAuthJson
 * or doAuthLic is read back through getExpireTime and getAuthVoiceList, so those reads must follow
 * the authorization call.
 */
package com.tencent.cloud.libqcloudtts.engine.offlineModule.auth;

import android.content.Context;
import android.util.Log;

import com.tencent.cloud.libqcloudtts.engine.offlineModule.QCloudOflineTtsNative;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief: offline auth tool class
 *
 */
public class QCloudSdkAuth {
    /**
     * Cache file name, resolved under context.getFilesDir(); doAnthOnline reads it before going
     * online and overwrites it only after the online license passes native validation.
     */
    private static final String LIC_NAME = "qcloud_tts.lic";

    /**
     * Goes into both the credential scope and the signing key derivation chain, so it must match
     * the service the server signs against.
     */
    private static final String SERVICE = "tts";
    private static final String HOST = "tts.tencentcloudapi.com";
    /**
     * Used instead of HOST when mIsDevHost is true; whichever host is chosen is also placed in the
     * Host header and the signed canonical headers.
     */
    private static final String DEV_HOST = "tts.test.tencentcloudapi.com";


    /**
     * Fixed charset so the bytes fed to SHA-256 and HMAC do not depend on the platform default.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Static switch shared by all callers and read on each doAnthOnline call; set it before
     * calling to send the license request to DEV_HOST instead of HOST.
     */
    public static Boolean mIsDevHost = false;

    /**
     * 写字符串到文件
     * @param path 文件路径
     * @param wstr 要写入的字符串
     * @return 写入成功返回 true
     */
    public static boolean WriteStringToFile(String path, String wstr) {

        // Writes wstr in the platform default encoding, replacing any previous file content; any
        // exception, including one from a null wstr, is caught and reported as false.
        try {
            FileOutputStream outputStream = new FileOutputStream(path);
            outputStream.write(wstr.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Result pair from getOnlineAuthLicense: mCode 0 means mResponse holds the body, while the
     * negative codes leave mResponse null.
     */
    public static class ResponseInfo {
        public String mResponse;
        public int mCode;

        ResponseInfo(String res, int code) {
            mResponse = res;
            mCode = code;
        }
    }

    /**
     *
     * 离线授权接口。
     *
     * 优先使用本地缓存的 license 文件；缓存不可用、即将到期或要求在线时，通过网络获取授权信息。
     *
	 * 获取到的授权信息放在QCloudOfflineAuthInfo 中。
	 *
	 * QCloudOfflineAuthInfo.License 是授权回来，前端服务返回的授权文件的字符串。
	 *
	 * QCloudOfflineAuthInfo.DeviceId 当前设备的ID
	 *
	 * QCloudOfflineAuthInfo.ErrorInfo 是错误信息，以及错误码
	 *
	 * QCloudOfflineAuthInfo.ExpireTime 授权到期时间，--- yyyy-MM-dd HH:mm:ss
	 *
	 * QCloudOfflineAuthInfo.AuthVoiceList 授权的音色列表，逗号分隔的字符串
	 *
     * @param context 上下文
     * @param isOnline 为 true 时不使用缓存文件，直接在线获取
     * @param secId secid 网络通信签名
     * @param secKey seckey 网络通信签名
     * @param token 临时密钥的 TOKEN，可为空
     * @param key 授权的时候License 的key
     * @param tag 传给 native 授权校验的字符串标识
     * @return 获取到的授权信息放在QCloudOfflineAuthInfo
     */
    public static QCloudOfflineAuthInfo doAnthOnline(Context context, boolean isOnline, String secId, String secKey, String token, String key, String tag) {
        String deviceId;
        String authVoiceList;

        // token is the only argument allowed to be null; getOnlineAuthLicense adds it as a header
        // only when it is longer than one character.
        if(context == null|| secId==null||secKey==null||key==null||tag==null){
            // 传入授权的时候参数出错
            return new QCloudOfflineAuthInfo(new AuthError(AuthErrorCode.OFFLINE_AUTH_PARAMETERS_ERROR),"","","","");
        }

        // 优先判断离线授权可用性
        deviceId = new QCloudOflineTtsNative().getDeviceId(context);
        // Read before any authorization in this call, so it reflects whatever the native layer
        // already holds; the network-failure returns below carry this value when no cache was
        // validated.
        authVoiceList = new QCloudOflineTtsNative().getAuthVoiceList();

        File licFile = new File(context.getFilesDir().toString() + "/" + LIC_NAME);
        boolean needRenewLic = false;
        // A zero-length file is treated like a missing one, so the code goes straight to the
        // online request.
        if (licFile.exists() && licFile.length()!=0) {

            // 如果lic 文件存在，使用文件内容
            String licstring = readStringFromFile(licFile);
            int authResult = 0;
            // 使用缓存文件
            if (licstring != null && !isOnline){
                // 对文件内容进行解析
                authResult = new QCloudOflineTtsNative().doAuthJson(context, licstring, tag);
                authVoiceList = new QCloudOflineTtsNative().getAuthVoiceList();
            }
            // Reached when isOnline is false and native validation of the cache returned 0;
            // needRenewal reads the expiry that doAuthJson just loaded, so it must run after that
            // call.
            if (authResult==0 && !isOnline) {  // 使用缓存文件，至少授权信息离线可用，
                // Example: with 10 days left the cached result is returned at once without any
                // network use; with 2 days left control falls through with needRenewLic set.
                if (!needRenewal()) {  // 文件有效期没过，不需要在线更新,，直接使用缓存文件

                    // 通过nativie接口获取文件的过期信息
                    long expireTimetramp = new QCloudOflineTtsNative().getExpireTime();
                    String expireTime = "";
                    authVoiceList = new QCloudOflineTtsNative().getAuthVoiceList();

                    // A non-positive expiry leaves expireTime empty; otherwise seconds are scaled
                    // to milliseconds and formatted in the device's default time zone.
                    if(expireTimetramp>0){
                        Date date = new Date(expireTimetramp *1000L);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        expireTime = format.format(date);

                    }

                    // The license string is returned empty on the cache path; only online results
                    // carry the response text.
                    return new QCloudOfflineAuthInfo(new AuthError(AuthErrorCode.OFFLINE_AUTH_SUCCESS),
                            "", deviceId, expireTime, authVoiceList);
                }
                // Records that a still-valid cache exists, so every online failure below is
                // reported as success with an empty expireTime instead of an error.
                needRenewLic = true;
            }
        }
        // 在线获取授权
        ResponseInfo responseInfo;
        // The host chosen here is used for the URL, the Host header and the signature, so all
        // three stay consistent.
        if (mIsDevHost) {
            responseInfo = getOnlineAuthLicense(DEV_HOST, SERVICE, secId, secKey, token, key, deviceId, "");
        } else {
            responseInfo = getOnlineAuthLicense(HOST, SERVICE, secId, secKey, token, key, deviceId, "");
        }

        // 网络交互失败，直接返回
        if (responseInfo.mCode != 0) {
            if (needRenewLic) {
                // 在缓存文件仍有效下，不管更新失败
                return new QCloudOfflineAuthInfo(new AuthError(AuthErrorCode.OFFLINE_AUTH_SUCCESS),
                        "", deviceId, "", authVoiceList);

            }
            // 网络连接失败
            return new QCloudOfflineAuthInfo(new AuthError(AuthErrorCode.OFFLINE_AUTH_NETWORK_CONNECT_FAILED),
                    "", "", "", authVoiceList);
        }

        // 解析json，提取错误信息
        try {
            String obj = responseInfo.mResponse;
            JSONObject jsonObject = new JSONObject(obj);
            // Only an Error object inside Response counts as a server failure; a body without
            // Response, or whose Response has no Error, continues to native validation.
            if (jsonObject.has("Response")) {
                JSONObject response = jsonObject.getJSONObject("Response");
                if (response.has("Error")) {
                    if (needRenewLic) {
                        // 在缓存文件仍有效下，不管更新失败
                        return new QCloudOfflineAuthInfo(new AuthError(AuthErrorCode.OFFLINE_AUTH_SUCCESS),
                                "", deviceId, "", authVoiceList);

                    }
                    // 服务端返回错误
                    return new QCloudOfflineAuthInfo(new AuthError(AuthErrorCode.OFFLINE_AUTH_NETWORK_SERVER_AUTH_FAILED),
                            responseInfo.mResponse, deviceId, "", "");
                }
            }

        } catch (JSONException e) {
            // An unparseable body becomes a JSON parse error carrying the raw response, unless a
            // valid cache lets the call report success.
            e.printStackTrace();
            if (needRenewLic) {
                // 在缓存文件仍有效下，不管更新失败
                return new QCloudOfflineAuthInfo(new AuthError(AuthErrorCode.OFFLINE_AUTH_SUCCESS),
                        "", deviceId, "", authVoiceList);

            }
            // 返回内容无法解析
            return new QCloudOfflineAuthInfo(new AuthError(AuthErrorCode.OFFLINE_AUTH_JSON_PARSE_FAILED),
                    responseInfo.mResponse, deviceId, "", "");
        }

        // 对返回的lic内容进行授权验证
        int authResult = new QCloudOflineTtsNative().doAuthJson(context, responseInfo.mResponse, tag);


        // 通过nativie接口获取文件的过期信息
        long expireTimetramp = new QCloudOflineTtsNative().getExpireTime();
        // These reads follow doAuthJson on the online response, so they describe the newly fetched
        // license even when its validation failed.
        String expireTime = "";
        authVoiceList = new QCloudOflineTtsNative().getAuthVoiceList();

        if(expireTimetramp>0){
            Date date = new Date(expireTimetramp *1000L);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            expireTime = format.format(date);
        }

        // 在线获取的授权信息认证错误，需要返回在线获取的维度信息
        if (authResult != 0) {

            // A native rejection still returns the raw response, device id, expiry and voice list
            // for inspection, and the cache file is left unchanged because the write comes later.
            return new QCloudOfflineAuthInfo(
                    getErrorFromNative(authResult),
                    responseInfo.mResponse,
                    deviceId,
                    expireTime,
                    authVoiceList);
        }

        // 对在线获取的授权信息缓存到本地
        WriteStringToFile(licFile.toString(), responseInfo.mResponse);


        // Reached only after the response was written to the cache; the return value of
        // WriteStringToFile does not affect this result.
        return new QCloudOfflineAuthInfo(new AuthError(AuthErrorCode.OFFLINE_AUTH_SUCCESS),
                responseInfo.mResponse,
                deviceId,
                expireTime,
                authVoiceList);
    }

    /**
     * @brief 将 native 返回码转换为 AuthError
     * */
    public static AuthError getErrorFromNative(int nativeErrCode) {
        AuthError error;
        // Native codes 0 through 10 map one-to-one onto AuthErrorCode values; 10 and any code
        // outside that range both yield OFFLINE_AUTH_UNKNOWN_ERROR. The callers here only pass
        // non-zero codes.
        switch (nativeErrCode) {
            case 0:
                error = new AuthError(AuthErrorCode.OFFLINE_AUTH_SUCCESS);
                break;
            case 1:
                error = new AuthError(AuthErrorCode.OFFLINE_AUTH_PARAMETERS_ERROR);
                break;
            case 2:
                error = new AuthError(AuthErrorCode.OFFLINE_AUTH_PACKAGENAME_ERROR);
                break;
            case 3:
                error = new AuthError(AuthErrorCode.OFFLINE_AUTH_DEVICE_ID_ERROR);
                break;
            case 4:
                error = new AuthError(AuthErrorCode.OFFLINE_AUTH_GET_DEVICE_ID_FAILED);
                break;
            case 5:
                error = new AuthError(AuthErrorCode.OFFLINE_AUTH_PLATFORM_ERROR);
                break;
            case 6:
                error = new AuthError(AuthErrorCode.OFFLINE_AUTH_BIZCODE_ERROR);
                break;
            case 7:
                error = new AuthError(AuthErrorCode.OFFLINE_AUTH_EXPIRED);
                break;
            case 8:
                error = new AuthError(AuthErrorCode.OFFLINE_AUTH_JSON_PARSE_FAILED);
                break;
            case 9:
                error = new AuthError(AuthErrorCode.OFFLINE_AUTH_DECODE_ERROR);
                break;
            case 10:
                error = new AuthError(AuthErrorCode.OFFLINE_AUTH_UNKNOWN_ERROR);
                break;
            default:
                error = new AuthError(AuthErrorCode.OFFLINE_AUTH_UNKNOWN_ERROR);
                break;

        }

        return error;
    }


    /**
     * 在线获取AuthLic String
     * <p>
     * mCode 为 0 表示成功，mResponse 为返回内容；-1 表示请求失败，-2 表示返回内容为空
     */
    public static ResponseInfo getOnlineAuthLicense(String HOST, String service, String SECRET_ID, String SECRET_KEY, String TOKEN, String KEY, String DEVICE_ID, String DEVICE_INFO) {
        HttpURLConnection conn = null;
        String response = null;
        try {
            URL url = new URL("https://" + HOST);
            conn = (HttpURLConnection) url.openConnection();

            //设置请求方式GET/POST
            conn.setRequestMethod("POST");
            // Output must be enabled before getOutputStream is requested below, or the POST body
            // cannot be written.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            //设置连接超时时间和读取超时时间 //单位毫秒
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(8000);

            String algorithm = "TC3-HMAC-SHA256";
            String httpRequestMethod = "POST";
            long l = System.currentTimeMillis();
            // Whole seconds, sent as X-TC-Timestamp and also embedded in stringToSign, so both
            // must come from this single value.
            String timestamp = String.valueOf((int) (l / 1000));
            String canonicalUri = "/";
            DateFormat UTCFormat = new SimpleDateFormat("yyyy-MM-dd");
            UTCFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Truncates the current time to whole seconds, so the date and timestamp describe the
            // same instant; the date is formatted in UTC because it forms part of the credential
            // scope.
            Long UTCl = Long.valueOf(l / 1000 + "000");
            Date dt2 = new Date(UTCl);
            String date = UTCFormat.format(dt2);
            String version = "2019-08-23";
            String region = "ap-guangzhou";
            // The exact same string is hashed for the signature and written as the body, because
            // the server compares the body hash against the signed one.
            String payload = "{\"Key\":\"" + KEY + "\",\"DeviceId\":\"" + DEVICE_ID + "\",\"DeviceInfo\":\"" + DEVICE_INFO + "\"}";
            String canonicalQueryString = "";
            // Header names are lowercase and each line ends with a newline. The values must equal
            // the Content-Type and Host headers set on the connection, since signedHeaders
            // declares both as signed.
            String canonicalHeaders = "content-type:application/json; charset=utf-8\nhost:" + HOST + "\n";
            String signedHeaders = "content-type;host";
            String hashedRequestPayload = sha256Hex(payload);
            // Layout by line: POST, /, an empty query line, the two header lines followed by a
            // blank line, content-type;host, then the lowercase hex hash of the payload.
            String canonicalRequest = httpRequestMethod + "\n"
                    + canonicalUri + "\n"
                    + canonicalQueryString + "\n"
                    + canonicalHeaders + "\n"
                    + signedHeaders + "\n"
                    + hashedRequestPayload;
            String credentialScope = date + "/" + service + "/tc3_request";
            String hashedCanonicalRequest = sha256Hex(canonicalRequest);
            String stringToSign = algorithm + "\n" + timestamp + "\n" + credentialScope + "\n" + hashedCanonicalRequest;
            // Key derivation chains HMACs: the secret prefixed by TC3 signs the date, that result
            // signs the service, that signs tc3_request, and the final key signs stringToSign. A
            // different date or service yields an unrelated signature.
            byte[] secretDate = hmac256(("TC3" + SECRET_KEY).getBytes(UTF8), date);
            byte[] secretService = hmac256(secretDate, service);
            byte[] secretSigning = hmac256(secretService, "tc3_request");
            // encodeHexString emits lowercase hex through Character.forDigit, giving 64 characters
            // for the 32-byte HMAC.
            String signature = encodeHexString(hmac256(secretSigning, stringToSign));
            // 构造 Authorization
            String authorization = algorithm + " "
                    + "Credential=" + SECRET_ID + "/" + credentialScope + ", "
                    + "SignedHeaders=" + signedHeaders + ", "
                    + "Signature=" + signature;
            conn.setRequestProperty("Authorization", authorization);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Host", HOST);
            conn.setRequestProperty("X-TC-Action", "ActivateAuth");
            conn.setRequestProperty("X-TC-Timestamp", timestamp);
            conn.setRequestProperty("X-TC-Version", version);
            conn.setRequestProperty("X-TC-Region", region);
            // A null token, or one of length 0 or 1, is left out of the request entirely.
            if (TOKEN != null && TOKEN.length() > 1) {
                // 使用临时密钥时携带 Token
                conn.setRequestProperty("X-TC-Token", TOKEN);
            }
            //获取输出流
            OutputStream outStrm = conn.getOutputStream();
            DataOutputStream out = new DataOutputStream(outStrm);

            // 发送请求参数
            out.write(payload.getBytes());
            out.flush();
            out.close();

            //得到响应码  //HttpURLConnection.HTTP_OK =200
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                //得到响应流
                InputStream inputStream = conn.getInputStream();
                // 将响应流转换成字符串
                InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                StringBuilder result = new StringBuilder("");
                String line;
                // readLine strips line terminators, so a multi-line body is joined without them;
                // the text that is validated and cached is this joined form.
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
                // An empty 200 body becomes code -2; doAnthOnline treats it like any other
                // non-zero code.
                if (result.length() < 1)
                    return new ResponseInfo(null, -2);
                response = result.toString();
                return new ResponseInfo(response, 0);
            } else {
                // Any status other than 200 returns -1 with a null body; the status itself is only
                // logged.
                Log.e("ERROR", "ResponseCode: " + conn.getResponseCode());
                return new ResponseInfo(response, -1);
            }

        } catch (MalformedURLException e) {
            // All three exception kinds return -1 with a null response; only the log messages tell
            // them apart.
            Log.e("doAuthOnline:", "222");
            return new ResponseInfo(response, -1);
        } catch (UnsupportedEncodingException e) {
            Log.e("doAuthOnline:", " 333");
            return new ResponseInfo(response, -1);
        } catch (IOException e) {
            Log.e("doAuthOnline:", " 444");
            return new ResponseInfo(response, -1);
        }
    }

    /**
     * Returns the raw 32-byte HMAC-SHA256 of msg's UTF-8 bytes under key; it is used for each key
     * derivation step and for the final signature.
     */
    private static byte[] hmac256(byte[] key, String msg) {
        Mac mac = null;
        try {
            mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, mac.getAlgorithm());
            mac.init(secretKeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return mac.doFinal(msg.getBytes(UTF8));
    }

    /**
     * Hashes the UTF-8 bytes and returns 64 lowercase hex characters; this is the form the
     * canonical request expects for both payload and request hashes.
     */
    private static String sha256Hex(String s) {
        byte[] d = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            d = md.digest(s.getBytes(UTF8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encodeHexString(d).toLowerCase();
    }

    /**
     * Appends two characters per byte in array order, so a 32-byte digest becomes a 64-character
     * string.
     */
    public static String encodeHexString(byte[] data) {
        StringBuffer buff = new StringBuffer();
        for (int i=0; i<data.length; i++){
            buff.append(byteToHex(data[i]));
        }
        return buff.toString();
    }



    public static String byteToHex(byte b) {
        // Masking with 0xF after the shift drops sign-extension bits. Example: byte -1 (0xFF)
        // gives high nibble 15 and low nibble 15, producing "ff".
        char[] Digit = {Character.forDigit((b >> 4) & 0xF, 16), Character.forDigit((b & 0xF), 16)};
        return new String(Digit);
    }

    /**
     * 用来判断现在的时间和授权到期时间是否相差3天,少于3天，表示需要在线更新文件
     * @return 需要在线更新时返回 true
     */
    private static boolean needRenewal() {

        // 通过nativie接口获取文件的过期信息
        long ltime = new QCloudOflineTtsNative().getExpireTime();

        // Uses seconds to match the native expiry value, which the callers also multiply by 1000
        // to build a Date.
        long lnow = System.currentTimeMillis() / 1000;

        // Integer division truncates toward zero. Example: 3 days 23 hours left gives 3 and
        // triggers renewal, while 4 full days gives 4 and does not. An expiry already in the past
        // gives a negative count and also triggers renewal.
        long iday = (ltime - lnow) / 3600 / 24;
        if (iday <= 3) {
            return true;
        } else {
            return false;
        }
    }





    /**
     * Reads as many bytes as available() reports in a single read call and decodes them with the
     * default charset; an IOException yields null.
     */
    public static String readStringFromFile(File file) {
        try {
            FileInputStream fin = new FileInputStream(file);
            int len = fin.available();
            byte[] bytes = new byte[len];
            fin.read(bytes);

            fin.close();
            return new String(bytes);
        } catch (IOException e) {
        }
        return null;
    }


    /**
     * 使用离线license进行授权
     * @param context 上下文当前activity
     * @param secId secid 网络通信签名
     * @param secKey seckey 网络通信签名
     * @param key 授权的时候License 的key
     * @return 获取到的授权信息放在QCloudOfflineAuthInfo
     */
    public static QCloudOfflineAuthInfo doAnthString(Context context, String secId, String secKey, String key) {
        String authVoiceList;

        if(context == null|| secId==null||secKey==null||key==null){
            // 传入授权的时候参数出错
            return new QCloudOfflineAuthInfo(new AuthError(AuthErrorCode.OFFLINE_AUTH_PARAMETERS_ERROR),"","","","");
        }
        // The native layer authorizes from the secret pair and key alone. No cache file is read or
        // written and no device id is fetched, so DeviceId and License always come back empty.
        int ret=new QCloudOflineTtsNative().doAuthLic(context, secId, secKey, key);

        // Expiry and voice list are read after doAuthLic, so they reflect whatever native state
        // that call left, and they are returned on failure as well as on success.
        long expireTimetramp = new QCloudOflineTtsNative().getExpireTime();
        String expireTime = "";

        if(expireTimetramp>0){
            Date date = new Date(expireTimetramp *1000L);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            expireTime = format.format(date);
        }
        authVoiceList = new QCloudOflineTtsNative().getAuthVoiceList();
        if(ret!=0){
            return new QCloudOfflineAuthInfo(getErrorFromNative(ret),
                    "",
                    "",
                    expireTime,
                    authVoiceList);
        }else{
            return new QCloudOfflineAuthInfo(new AuthError(AuthErrorCode.OFFLINE_AUTH_SUCCESS),
                    "",
                    "",
                    expireTime,
                    authVoiceList);
        }




    }
}
