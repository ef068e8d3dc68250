// Stand-in for the HTTP library's request builder (minified name k.f.i.t):
// collects fields and turns the request into an RxJava Observable of the Gson-parsed body.
package k.f.i;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import k.e_2;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class t {

    private static final Gson GSON = new Gson();

    private final String method;
    private final String url;
    private final Map<String, String> fields = new LinkedHashMap<>();

    t(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /** Adds a query parameter (GET) or form field (POST); a null value is skipped. */
    public t r(String key, Object value) {
        if (key != null && value != null) {
            fields.put(key, String.valueOf(value));
        }
        return this;
    }

    /** Runs the request on Schedulers.io() when subscribed and emits the JSON body parsed into cls. */
    public <T> Observable<T> b(Class<T> cls) {
        Map<String, String> snapshot = new LinkedHashMap<>(fields);
        return Observable.fromCallable(() -> execute(snapshot, cls)).subscribeOn(Schedulers.io());
    }

    private <T> T execute(Map<String, String> params, Class<T> cls) throws Exception {
        HttpUrl target = r.resolve(url);
        byte[] body = e_2.fetch(method, target.toString(), params, () -> network(target, params));
        String json = new String(body, StandardCharsets.UTF_8);
        T parsed = GSON.fromJson(json, cls);
        if (parsed == null) {
            throw new JsonParseException("empty JSON body from " + target);
        }
        return parsed;
    }

    private byte[] network(HttpUrl target, Map<String, String> params) throws java.io.IOException {
        Request request;
        if ("GET".equals(method)) {
            HttpUrl.Builder ub = target.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                ub.addQueryParameter(e.getKey(), e.getValue());
            }
            request = new Request.Builder().url(ub.build()).get().build();
        } else {
            FormBody.Builder fb = new FormBody.Builder(StandardCharsets.UTF_8);
            for (Map.Entry<String, String> e : params.entrySet()) {
                fb.add(e.getKey(), e.getValue());
            }
            request = new Request.Builder().url(target).post(fb.build()).build();
        }
        if (r.debug()) {
            r.log("--> " + request.method() + " " + request.url()
                    + ("GET".equals(method) ? "" : " " + params));
        }
        try (Response response = r.client().newCall(request).execute()) {
            ResponseBody rb = response.body();
            byte[] bytes = rb == null ? new byte[0] : rb.bytes();
            if (r.debug()) {
                r.log("<-- " + response.code() + " " + request.url() + "\n"
                        + new String(bytes, StandardCharsets.UTF_8));
            }
            if (!response.isSuccessful()) {
                throw new IllegalStateException("HTTP " + response.code() + " " + response.message()
                        + " for " + request.url());
            }
            return bytes;
        }
    }
}
