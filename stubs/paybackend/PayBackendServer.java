// Stand-in for the payment backend that WeChatPayModule posts to (a server that can't be had
// here). A small HTTP server on loopback: POST /api/v1/pay/createOrder with a Bearer token and a
// JSON body {total > 0, description} creates an order and answers the fields WeChat's PayReq
// needs, all strings, signed as WeChat Pay's APP v2 signature (HMAC-SHA256 over the sorted fields
// and the merchant key). It never reports a payment as made.
package paybackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PayBackendServer {
    private final HttpServer mServer;
    private final String mAppId;
    private final String mMchId;
    private final String mKey;
    private final SecureRandom mRandom = new SecureRandom();

    /** Listens on 127.0.0.1 at port (0: any free port). */
    public PayBackendServer(int port, String appId, String mchId, String key) throws IOException {
        mAppId = appId;
        mMchId = mchId;
        mKey = key;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api/v1/pay/createOrder", this::createOrder);
    }

    /** Starts serving and returns the base address to point torvero.payBackend at. */
    public String start() {
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void createOrder(HttpExchange exchange) throws IOException {
        try (exchange) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // a token JS left out arrives as "Bearer null"
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "{\"error\":\"POST only\"}");
            } else if (token.isEmpty() || token.equals("null")) {
                answer(exchange, 401, "{\"error\":\"a Bearer token is required\"}");
            } else {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (body.optInt("total") <= 0 || body.optString("description").isEmpty()) {
                    answer(exchange, 400, "{\"error\":\"total > 0 and description are required\"}");
                } else {
                    answer(exchange, 200, order().toString());
                }
            }
        } catch (JSONException e) {
            answer(exchange, 400, "{\"error\":\"the body is not JSON\"}");
        }
    }

    private JSONObject order() throws JSONException {
        String prepayId = "wx" + System.currentTimeMillis() + hex(8);
        String nonceStr = hex(16);
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String signed = "appid=" + mAppId + "&noncestr=" + nonceStr + "&package=Sign=WXPay&partnerid=" + mMchId
                + "&prepayid=" + prepayId + "&timestamp=" + timeStamp + "&key=" + mKey;
        return new JSONObject()
                .put("appId", mAppId)
                .put("mchId", mMchId)
                .put("prepayId", prepayId)
                .put("nonceStr", nonceStr)
                .put("timeStamp", timeStamp)
                .put("paySign", hmacSha256(signed));
    }

    private String hex(int bytes) {
        byte[] random = new byte[bytes];
        mRandom.nextBytes(random);
        return toHex(random);
    }

    private String hmacSha256(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return toHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
