// Small replacement for RxHttp's request class (not served by any registry), written from its callers.
package i.f.i;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public final class r {

    private final HttpUrl.Builder url;
    private final FormBody.Builder form;

    r(HttpUrl url, boolean post) {
        this.url = url.newBuilder();
        this.form = post ? new FormBody.Builder() : null;
    }

    /** Adds a parameter (form field for POST, query parameter for GET); a null value is skipped. */
    public r s(String key, Object value) {
        if (value != null) {
            if (form != null) {
                form.add(key, String.valueOf(value));
            } else {
                url.addQueryParameter(key, String.valueOf(value));
            }
        }
        return this;
    }

    /** Runs the call on the io scheduler and parses the body with Gson; a non-2xx answer is an IOException. */
    public <T> Observable<T> b(Class<T> type) {
        Request.Builder builder = new Request.Builder().url(url.build());
        Request request = (form != null ? builder.post(form.build()) : builder).build();
        return Observable.fromCallable(() -> {
            try (Response response = p.client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " from " + request.url());
                }
                return new Gson().fromJson(response.body().charStream(), type);
            }
        }).subscribeOn(Schedulers.io());
    }
}
