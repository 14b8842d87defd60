// Small replacement for RxHttp's entry class (not served by any registry), written from its callers.
package i.f.i;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class p {

    /** WeChat API hosts whose requests go to the server setting instead, keeping path and query. */
    private static final Set<String> REDIRECTED_HOSTS = new HashSet<>(Arrays.asList("api.weixin.qq.com", "api.mch.weixin.qq.com"));
    private static String domain = "http://127.0.0.1:18080/";
    static OkHttpClient client = new OkHttpClient();

    public static void setDomain(String url) {
        domain = url;
    }

    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** Form POST to the server setting + relPath. */
    public static r p(String relPath) {
        return new r(HttpUrl.get(domain + relPath), true);
    }

    /** GET of an absolute address. */
    public static r k(String absUrl) {
        HttpUrl url = HttpUrl.get(absUrl);
        // RxHttp itself sends every request to the address as given; only this stub moves these
        // hosts to the server setting.
        if (REDIRECTED_HOSTS.contains(url.host())) {
            String query = url.encodedQuery();
            url = HttpUrl.get(domain).resolve(url.encodedPath().substring(1) + (query == null ? "" : "?" + query));
        }
        return new r(url, false);
    }
}
