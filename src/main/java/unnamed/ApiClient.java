/*
 * Posts to the SDK's backend and hands typed results to an UploadCallback. post and upload only
 * describe the body as a Body. request picks the host, opens the connection on BackgroundTask's
 * pool, sends the token, writes the body and parses the reply into a BaseModel. On the main
 * thread, a code equal to BaseModel.SUCCESS passes data to onSuccess, and any other code passes
 * the server's code and msg to onFailure. Anything thrown, a non-200 status included, becomes
 * onFailure with code -1.
 */
package unnamed;

import com.alibaba.fastjson2.JSON;
import com.blankj.utilcode.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.WzSdk;
import cn.lorlavel.wzlibrary.model.BaseModel;
import cn.lorlavel.wzlibrary.model.SdkEnv;

/**
 * The SDK's backend client. The host of each SdkEnv is a string resource (sdk_api_url_*), the token TokenStore
 * holds goes with every request in the "token" header, and answers reach the callback on the main thread.
 */
public class ApiClient {
    /**
     * One shared client; it keeps no per-request state, so callers may share it freely.
     */
    private static final ApiClient INSTANCE = new ApiClient();
    /**
     * Separates the multipart parts; it must be the same string named in the Content-Type header
     * that upload sends.
     */
    private static final String BOUNDARY = "----WzSdkBoundary7MA4YWxkTrZu0gW";

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * DEBUG and UAT each have their own host string; any other env, null included, falls through
     * to the release host.
     */
    public String baseUrl() {
        SdkEnv env = WzSdk.getEnv();
        int url = env == SdkEnv.DEBUG ? R.string.sdk_api_url_debug
                : env == SdkEnv.UAT ? R.string.sdk_api_url_uat : R.string.sdk_api_url_release;
        return Utils.getApp().getString(url);
    }

    /**
     * Form fields, url-encoded.
     */
    public <T> void post(String path, Map<String, String> params, UploadCallback<T> callback) {
        // The form is built inside the background task, so an error while encoding reaches
        // onFailure with -1 rather than the caller.
        request(path, "application/x-www-form-urlencoded", out -> {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : params.entrySet()) {
                // Fields are joined with '&' and their keys and values are URL-encoded, e.g.
                // {name: "a b", id: "7"} becomes name=a+b&id=7; a null value is sent as the text
                // null.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }, callback);
    }

    /**
     * A multipart form: the fields (params may be null) and the file under fileField.
     */
    public <T> void upload(String path, Map<String, String> params, String fileField, File file, UploadCallback<T> callback) {
        request(path, "multipart/form-data; boundary=" + BOUNDARY, out -> {
            if (params != null) {
                for (Map.Entry<String, String> field : params.entrySet()) {
                    // Each field part is the boundary line, its name header, a blank line, then
                    // the value written as is.
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                            + field.getValue() + "\r\n");
                }
            }
            // The file part is labelled image/jpeg whatever the file holds.
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
            // The whole file is read into memory before it is written out.
            out.write(Files.readAllBytes(file.toPath()));
            // The trailing -- on the last boundary marks that no parts follow.
            write(out, "\r\n--" + BOUNDARY + "--\r\n");
        }, callback);
    }

    /**
     * Lets post and upload write their bodies on the background thread, with an IOException passed
     * on to the task.
     */
    private interface Body {
        void writeTo(OutputStream out) throws IOException;
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private <T> void request(String path, String contentType, Body body, UploadCallback<T> callback) {
        // The host is resolved on the calling thread, so the environment at call time decides it,
        // not the one when the task runs.
        String url = baseUrl() + path;
        BackgroundTask.execute(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // No token means no header at all, not an empty one.
                String token = TokenStore.get();
                if (token != null) {
                    connection.setRequestProperty("token", token);
                }
                // Closing the stream finishes the body before the response code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    body.writeTo(out);
                }
                int status = connection.getResponseCode();
                // A non-200 status is thrown so it takes the same -1 path as a network error.
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + status);
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        text.write(buffer, 0, n);
                    }
                    // The callback supplies the full type, which tells fastjson what T is inside
                    // BaseModel.
                    return JSON.<BaseModel<T>>parseObject(text.toString("UTF-8"), callback.getType());
                }
            } finally {
                connection.disconnect();
            }
        }, new BackgroundTask.Callback<BaseModel<T>>() {
            @Override
            public void onSuccess(BaseModel<T> answer) {
                // Calling equals on SUCCESS sends a missing code down the failure path.
                if (BaseModel.SUCCESS.equals(answer.code)) {
                    callback.onSuccess(answer.data);
                } else {
                    callback.onFailure(answer.code, answer.msg);
                }
            }

            @Override
            public void onError(Throwable t) {
                Logger.log("request " + path + " failed: " + t);
                // The real cause only goes to the log; the caller gets a generic network message.
                callback.onFailure("-1", "网络异常，请稍后重试");
            }
        });
    }
}
