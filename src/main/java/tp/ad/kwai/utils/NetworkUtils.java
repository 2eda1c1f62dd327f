/*
 * Sends HTTP GET and JSON POST requests through one shared OkHttp client without blocking the
 * caller. get and post2 only build a Request and hand it to execute2. execute2 runs the blocking
 * call as a ThreadUtils CPU task, folds the outcome into an HttpResult, and passes its flag and
 * text to the ResAction in onSuccess.
 */
package tp.ad.kwai.utils;

import com.blankj.utilcode.util.ThreadUtils;

import java.nio.charset.StandardCharsets;

import ad.support.AesCrypto;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.nexage.sourcekit.util.SourceKitLogger;

import tp.ad.kwai.model.ProguardKeep;

public abstract class NetworkUtils {

    public static class HttpResult implements ProguardKeep {

        public boolean success;

        public String text;
    }

    public interface ResAction {
        void Invoke(boolean success, String resStr);
    }

    /**
     * Every request sent from here uses this client, so changing it affects all later calls.
     */
    public static OkHttpClient httpClient = new OkHttpClient();

    public static void get(String url, ResAction ra) {
        final Request request = new Request.Builder().url(url).build();
        execute2(request, ra);
    }

    public static void post2(String url, String postJson, boolean isEncrypt, String key, ResAction ra) {
        SourceKitLogger.d("TAG", String.format("Http Post: \nurl:%s\npostJson:%s", url, postJson));

        // Encryption comes after the log line, so the log shows the plain body; key is not used
        // for it and only travels as the token header.
        if (isEncrypt) {
            postJson = AesCrypto.encrypt(postJson);
        }

        MediaType mediaType = MediaType.Companion.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.Companion.create(postJson.getBytes(StandardCharsets.UTF_8), mediaType);
        // A null key still sends a token header, with an empty value.
        final Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("token", key == null ? "" : key)
                .build();
        execute2(request, ra);
    }


    public static void execute2(final Request request, final ResAction callback) {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<HttpResult>() {
            @Override
            public HttpResult doInBackground() {
                HttpResult httpResult = new HttpResult();
                try (Response response = httpClient.newCall(request).execute()) {
                    httpResult.success = response.isSuccessful();
                    // For a non-2xx status the text is the status message, not the body.
                    httpResult.text = httpResult.success ? response.body().string() : response.message();
                } catch (Exception e) {
                    e.printStackTrace();
                    // success stays false from the field default, and text may be null if the
                    // exception has no message.
                    httpResult.text = e.getMessage();
                }
                SourceKitLogger.d("NetworkUtils", String.format("Http Resp: \nurl:%s\nsuccess:%s\nresult:%s", request.url(), httpResult.success, httpResult.text));
                return httpResult;
            }

            @Override
            public void onSuccess(HttpResult result) {
                callback.Invoke(result.success, result.text);
            }
        });
    }
}
