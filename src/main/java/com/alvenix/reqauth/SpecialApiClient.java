package com.alvenix.reqauth;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the auth service; its calls block, so run them off the main thread.
 */
public class SpecialApiClient {
    private final String baseUrl;
    private final int appId;

    public SpecialApiClient(String baseUrl, int appId) {
        this.baseUrl = baseUrl;
        this.appId = appId;
    }

    /**
     * Asks the server to send a verification code to the phone (by SMS when sms is true).
     *
     * @return the reply with result.authToken, or null when the server cannot be reached
     */
    public Resp<ReqAuthResult> reqAuth2(String phoneNum, boolean sms) throws Exception {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("appId", appId);
        body.put("id", phoneNum);
        body.put("idType", "phoneNum");
        if (sms) {
            body.put("authMethod", "sms");
        }
        Gson gson = new Gson();
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/reqAuth").openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(gson.toJson(body).getBytes("UTF-8"));
            out.close();
            return gson.fromJson(new InputStreamReader(conn.getInputStream(), "UTF-8"),
                    new TypeToken<Resp<ReqAuthResult>>() {}.getType());
        } catch (IOException e) {
            return null;
        } finally {
            conn.disconnect();
        }
    }
}
