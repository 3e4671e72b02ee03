package com.belremex.sdk.android.services.rest.service;

import android.content.Context;
import android.os.Looper;

import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.CCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.request.FileUpload;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.net.URI;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Base of the service clients: sends JSON and multipart requests through one loopj client per
 * instance, parses a 2xx body into the callback's success type and any other answer into a
 * {@link RESTErrorResponse}. Callbacks arrive on the main thread's Looper for a call from it, else on the client's thread.
 */
public class RESTService {

    /**
     * System property naming the server (scheme://host[:port]) that every request goes to, in
     * place of the scheme, host and port of the URL the client built. Unset, URLs go out as built.
     */
    public static final String SERVER_URL_PROPERTY = "quickest.services.url";

    private static final String JSON = "application/json";
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected final Context context;
    /**
     * Each request runs in a context of its own over the client's shared one: requests sent at once
     * (a submit's parallel uploads) would otherwise put their connections in the one context, and
     * a request could read back another's, already released ("Connection has been shut down").
     */
    protected final AsyncHttpClient asyncHttpClient = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };
    protected final SDKLogger log = SDKLoggerFactory.getLogger();

    public RESTService(Context context) {
        this.context = context;
    }

    public void addHeader(String name, String value) {
        asyncHttpClient.addHeader(name, value);
    }

    /**
     * POSTs body as JSON; a null body sends an empty request.
     */
    public <T> void execute(Object body, String url, CCCAPIRequestCallback<T> callback) throws Exception {
        executePost(body, url, callback);
    }

    public <T> void executePost(Object body, String url, CCCAPIRequestCallback<T> callback) throws Exception {
        byte[] json = body == null ? new byte[0] : MAPPER.writeValueAsBytes(body);
        asyncHttpClient.post(context, resolve(url), new ByteArrayEntity(json), JSON, handler(url, callback));
    }

    public <T> void executeGet(String url, CCCAPIRequestCallback<T> callback) throws Exception {
        asyncHttpClient.get(context, resolve(url), handler(url, callback));
    }

    /**
     * POSTs a multipart form: the text fields, then one part per file.
     */
    public <T> void upload(Map<String, String> fields, FileUpload[] files, String url, CCCAPIRequestCallback<T> callback) throws Exception {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            params.put(field.getKey(), field.getValue());
        }
        for (FileUpload file : files) {
            file.addTo(params);
        }
        asyncHttpClient.post(context, resolve(url), params, handler(url, callback));
    }

    /**
     * Applies {@link #SERVER_URL_PROPERTY}: keeps the path and query of url, takes the rest from
     * the setting.
     */
    protected static String resolve(String url) {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    private <T> AsyncHttpResponseHandler handler(final String url, final CCCAPIRequestCallback<T> callback) {
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                T result;
                try {
                    result = parse(body, callback);
                } catch (Exception e) {
                    log.e("RESTService", "unreadable answer from " + url + ": " + e.getMessage());
                    callback.onFailure(null, statusCode, e);
                    return;
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                log.e("RESTService", url + " failed with " + statusCode);
                callback.onFailure(parseError(body), statusCode, error);
            }
        };
        // A worker thread's call (the quick-valuation status poll, which sleeps on its own looper between calls and
        // guards its callbacks with a lock) is answered on the client's thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.setUsePoolThread(true);
        }
        return handler;
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(byte[] body, CCCAPIRequestCallback<T> callback) throws Exception {
        java.lang.reflect.Type type = callback.getSuccessTypeReference().getType();
        if (type == byte[].class) {
            return (T) body;
        }
        if (type == Void.class || body == null || body.length == 0) {
            return null;
        }
        return MAPPER.readValue(body, callback.getSuccessTypeReference());
    }

    private static RESTErrorResponse parseError(byte[] body) {
        if (body == null || body.length == 0) {
            return null;
        }
        try {
            return MAPPER.readValue(body, RESTErrorResponse.class);
        } catch (Exception e) {
            return null;
        }
    }
}
