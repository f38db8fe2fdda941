/*
 * Turns API calls into Apache HttpClient requests that all carry one header set, read fresh from
 * SharedPreferences and EnvManager, and starts a new AlrorexApiTask for each call, which later
 * reports to the given IApiViewProcessor. Every execute method first checks the static apiOpen
 * switch and returns without any callback when it is off. For the write variants the task gets a
 * GET wrapped with the cache as its second request, so the cache is reloaded from cacheUrl after
 * the write. A cached GET can answer from the cache directly and only falls back to the network on
 * a miss.
 */
package co.alrorex.comm.reconstruction.api;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.reconstruction.api.base.HttpGetWithCache;
import co.alrorex.comm.reconstruction.api.base.HttpPatch;
import co.alrorex.comm.reconstruction.api.processor.IApiViewProcessor;
import co.alrorex.comm.reconstruction.config.EnvManager;
import co.alrorex.comm.reconstruction.data.IAlrorexCache;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * Static entry points that build Apache HttpClient requests with the common headers and run them
 * on a AlrorexApiTask. Variants that take cacheUrl and cache send a second GET after the main
 * request to refresh that cache.
 */
public class AlrorexApiFactory {
    /**
     * Charset every StringEntity body is encoded in, so JSON text with non-ASCII characters is
     * sent as UTF-8 bytes.
     */
    protected final static String ENCODE_TYPE = "utf-8";

    /**
     * One switch for the whole process, open at start; closing it stops new requests, but a cache
     * hit through executeGetAlways is still delivered.
     */
    private static boolean apiOpen = true;

    protected static void executeGet(String url, IApiViewProcessor processor) {
        if (!isApiOpen()) {
            return;
        }
        AlrorexApiTask tool = new AlrorexApiTask(processor);
        HttpRequestBase request = createHttpGetRequest(url);
        // Before API 11, execute() already runs tasks on a pool; from API 11 it runs them one at a
        // time, so the thread pool executor is named to let GETs run in parallel.
        if (Build.VERSION.SDK_INT < 11) {
            tool.execute(request);
        } else {
            tool.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    // 返回缓存中的数据，当没有缓存时，从网络加载新数据
    protected static void executeGet(String url, IApiViewProcessor processor, IAlrorexCache cache) {
        // Checked here as well, so a closed switch suppresses even a cache hit, which a direct
        // executeGetAlways call would still deliver.
        if (!isApiOpen()) {
            return;
        }
        executeGetAlways(url, processor, cache);
    }

    protected static void executeGetAlways(String url, IApiViewProcessor processor, IAlrorexCache cache) {
        // A miss means no processor, no cache or no cached data; with no processor but a cache,
        // the network is still used so the cache gets refreshed.
        if (processor != null && cache != null && cache.getCache() != null) {
            try {
                // A hit is delivered at once on the caller's thread, with no beginToReceive or
                // endToReceive around it, and any exception thrown by doSuccess becomes
                // localError.
                processor.doSuccess(cache.getCache());
            } catch (Exception e) {
                processor.localError();
            }
        } else {
            executeGetAndSaveCache(url, processor, cache);
        }
    }

    // 从网络加载新数据，并刷新缓存
    protected static void executeGetAndSaveCache(String url, IApiViewProcessor processor, IAlrorexCache cache) {
        // Always goes to the network even when the cache holds data; executeGetAlways reaches this
        // only on a miss.
        if (!isApiOpen()) {
            return;
        }
        AlrorexApiTask tool = new AlrorexApiTask(processor);
        // The request carries the cache, so AlrorexApiTask writes a 2xx response body into it.
        HttpRequestBase request = createHttpGetRequestWithCache(url, cache);
        if (Build.VERSION.SDK_INT < 11) {
            tool.execute(request);
        } else {
            tool.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    protected static void executeDelete(String url, IApiViewProcessor processor) {
        if (!isApiOpen()) {
            return;
        }
        AlrorexApiTask tool = new AlrorexApiTask(processor);
        HttpRequestBase request = createHttpDeleteRequest(url);
        // Called without the SDK check, so on API 11 and later this request waits on the serial
        // executor behind other tasks started with execute().
        tool.execute(request);
    }

    protected static void executeDelete(String url, IApiViewProcessor processor, String cacheUrl, IAlrorexCache cache) {
        if (!isApiOpen()) {
            return;
        }
        AlrorexApiTask tool = new AlrorexApiTask(processor);
        HttpRequestBase request = createHttpDeleteRequest(url);
        // The GET is built up front, but the task sends it only after the DELETE, so the cache is
        // reloaded with the state that follows the deletion.
        HttpRequestBase cacheRequest = createHttpGetRequestWithCache(cacheUrl, cache);
        if (Build.VERSION.SDK_INT < 11) {
            tool.execute(request, cacheRequest);
        } else {
            tool.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request, cacheRequest);
        }
    }

    /**
     * 执行Put操作
     */
    protected static void executePut(String url, JSONObject result, IApiViewProcessor processor) {
        if (!isApiOpen()) {
            return;
        }
        AlrorexApiTask tool = new AlrorexApiTask(processor);
        try {
            // Building the body can throw before the task starts; localError is then called
            // directly on the caller's thread, without beginToReceive, and processor is used
            // without a null check.
            tool.execute(createHttpPutRequest(url, result));
        } catch (UnsupportedEncodingException e) {
            processor.localError();
        }
    }

    /**
     * 执行Put操作，并将操作结果根据请求缓存接口刷新cache
     */
    protected static void executePut(String url, JSONObject result, IApiViewProcessor processor, String cacheUrl,
                                     IAlrorexCache cache) {
        if (!isApiOpen()) {
            return;
        }
        AlrorexApiTask tool = new AlrorexApiTask(processor);
        try {
            HttpEntityEnclosingRequestBase request = createHttpPutRequest(url, result);
            HttpRequestBase cacheRequest = createHttpGetRequestWithCache(cacheUrl, cache);
            // Write requests go through plain execute(), so they run one after another with other
            // tasks started the same way.
            tool.execute(request, cacheRequest);
        } catch (UnsupportedEncodingException e) {
            processor.localError();
        }
    }

    /**
     * 执行Put操作，并将操作结果根据请求缓存接口刷新cache
     */
    protected static void executePut(String url, String jsonStr, IApiViewProcessor processor, String cacheUrl,
                                     IAlrorexCache cache) {
        if (!isApiOpen()) {
            return;
        }
        AlrorexApiTask tool = new AlrorexApiTask(processor);
        try {
            // The string is sent as given, with no check that it holds valid JSON.
            HttpEntityEnclosingRequestBase request = createHttpPutRequest(url, jsonStr);
            HttpRequestBase cacheRequest = createHttpGetRequestWithCache(cacheUrl, cache);
            tool.execute(request, cacheRequest);
        } catch (UnsupportedEncodingException e) {
            processor.localError();
        }
    }

    protected static void executePatch(String url, JSONObject result, IApiViewProcessor processor) {
        if (!isApiOpen()) {
            return;
        }
        AlrorexApiTask tool = new AlrorexApiTask(processor);
        try {
            // HttpPatch comes from the base package and is filled like a PUT: common headers plus
            // the JSON text as a UTF-8 body.
            tool.execute(createHttpPatchRequest(url, result));
        } catch (UnsupportedEncodingException e) {
            processor.localError();
        }
    }

    protected static void executePatch(String url, JSONObject result, IApiViewProcessor processor, String cacheUrl,
                                       IAlrorexCache cache) {
        if (!isApiOpen()) {
            return;
        }
        AlrorexApiTask tool = new AlrorexApiTask(processor);
        try {
            HttpEntityEnclosingRequestBase request = createHttpPatchRequest(url, result);
            HttpRequestBase cacheRequest = createHttpGetRequestWithCache(cacheUrl, cache);
            tool.execute(request, cacheRequest);
        } catch (UnsupportedEncodingException e) {
            processor.localError();
        }
    }

    protected static void executePost(String url, JSONObject result, IApiViewProcessor processor) {
        if (!isApiOpen()) {
            return;
        }
        AlrorexApiTask tool = new AlrorexApiTask(processor);
        try {
            tool.execute(createHttpPostRequest(url, result));
        } catch (UnsupportedEncodingException e) {
            processor.localError();
        }
    }

    protected static void executePost(String url, JSONObject result, IApiViewProcessor processor, String cacheUrl,
                                      IAlrorexCache cache) {
        if (!isApiOpen()) {
            return;
        }
        AlrorexApiTask tool = new AlrorexApiTask(processor);
        try {
            HttpEntityEnclosingRequestBase request = createHttpPostRequest(url, result);
            HttpRequestBase cacheRequest = createHttpGetRequestWithCache(cacheUrl, cache);
            tool.execute(request, cacheRequest);
        } catch (UnsupportedEncodingException e) {
            processor.localError();
        }
    }

    protected static void executePost(String url, String jsonString, IApiViewProcessor processor, String cacheUrl,
                                      IAlrorexCache cache) {
        if (!isApiOpen()) {
            return;
        }
        AlrorexApiTask tool = new AlrorexApiTask(processor);
        try {
            // Same as the JSONObject variant, except the body text is taken as given.
            HttpEntityEnclosingRequestBase request = createHttpPostRequest(url, jsonString);
            HttpRequestBase cacheRequest = createHttpGetRequestWithCache(cacheUrl, cache);
            tool.execute(request, cacheRequest);
        } catch (UnsupportedEncodingException e) {
            processor.localError();
        }
    }

    /**
     * 上传文件，要求返回成功的状态码为201
     */
    protected static void executeUpload(String url, String fileType, File file, IApiViewProcessor processor,
                                        String cacheUrl, IAlrorexCache cache) {
        if (!isApiOpen()) {
            return;
        }
        AlrorexApiTask tool = new AlrorexApiTask(processor);
        // The upload's expected status is recorded on the task as 201 before it runs.
        tool.setSuccessState(HttpStatus.SC_CREATED);
        // Built by hand rather than through createHttpPostRequest because the body is multipart,
        // not a JSON string.
        HttpPost request = new HttpPost(url);
        addHttpHeaders(request);
        StringBody strBody;
        try {
            // StringBody can throw UnsupportedEncodingException; that is caught below with only a
            // printed stack trace, so no request is sent and the processor gets no callback at
            // all.
            strBody = new StringBody(fileType);
            // The file part is always labelled image/png, whatever the file contains.
            FileBody fileEntity = new FileBody(file, "image/png");
            MultipartEntity entity = new MultipartEntity();
            // The server receives two form fields: doc_type with the given type text and resource
            // with the file.
            entity.addPart("doc_type", strBody);
            entity.addPart("resource", fileEntity);
            // setHeader replaces the application/json Content-Type added by addHttpHeaders with
            // the entity's multipart/form-data type and boundary, so the server can split the
            // parts.
            request.setHeader(entity.getContentType());
            request.setEntity(entity);
            HttpRequestBase cacheRequest = createHttpGetRequestWithCache(cacheUrl, cache);
            tool.execute(request, cacheRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // -------------------- 辅助方法 ---------------------

    protected static HttpRequestBase createHttpGetRequest(String url) {
        // Also used by AlrorexLoadConfigTask, so config downloads carry the same headers as API
        // calls.
        HttpGet request = new HttpGet(url);
        addHttpHeaders(request);
        return request;
    }

    protected static HttpGetWithCache createHttpGetRequestWithCache(String url, IAlrorexCache cache) {
        HttpGetWithCache request = new HttpGetWithCache(url, cache);
        addHttpHeaders(request);
        return request;
    }

    protected static HttpEntityEnclosingRequestBase createHttpPostRequest(String url, JSONObject result)
            throws UnsupportedEncodingException {
        HttpPost request = new HttpPost(url);
        addHttpHeaders(request);
        // JSONObject.toString gives compact JSON text, which is then encoded with ENCODE_TYPE.
        HttpEntity body = new StringEntity(result.toString(), ENCODE_TYPE);
        request.setEntity(body);
        return request;
    }

    protected static HttpEntityEnclosingRequestBase createHttpPostRequest(String url, String jsonString)
            throws UnsupportedEncodingException {
        HttpPost request = new HttpPost(url);
        addHttpHeaders(request);
        HttpEntity body = new StringEntity(jsonString, ENCODE_TYPE);
        request.setEntity(body);
        return request;
    }

    public static HttpEntityEnclosingRequestBase createHttpPutRequest(String url, JSONObject result)
            throws UnsupportedEncodingException {
        HttpPut request = new HttpPut(url);
        addHttpHeaders(request);
        HttpEntity body = new StringEntity(result.toString(), ENCODE_TYPE);
        request.setEntity(body);
        return request;
    }

    public static HttpEntityEnclosingRequestBase createHttpPutRequest(String url, String jsonStr)
            throws UnsupportedEncodingException {
        HttpPut request = new HttpPut(url);
        addHttpHeaders(request);
        HttpEntity body = new StringEntity(jsonStr, ENCODE_TYPE);
        request.setEntity(body);
        return request;
    }

    protected static HttpEntityEnclosingRequestBase createHttpPatchRequest(String url, JSONObject result)
            throws UnsupportedEncodingException {
        HttpPatch request = new HttpPatch(url);
        addHttpHeaders(request);
        HttpEntity body = new StringEntity(result.toString(), ENCODE_TYPE);
        request.setEntity(body);
        return request;
    }

    protected static HttpRequestBase createHttpDeleteRequest(String url) {
        HttpDelete request = new HttpDelete(url);
        addHttpHeaders(request);
        return request;
    }

    /**
     * Every request, including GET, DELETE and uploads, is marked Content-Type application/json;
     * executeUpload overrides that afterwards with setHeader.
     */
    protected static void addHttpHeaders(HttpRequest request) {
        // The map is rebuilt on every request, so a new token or mobile number saved in
        // preferences applies to the next call.
        Map<String, String> map = getAlrorexHtmlHeaderMap();
        for (String key : map.keySet()) {
            // addHeader appends rather than replaces, and HashMap order means these headers go out
            // in no fixed order.
            request.addHeader(key, map.get(key));
        }

        // accept类型，根据需要添加
        request.addHeader("Accept", "application/json,image/jpeg,image/png");
        // 消息有效内容是JSON的消息
        request.addHeader("Content-Type", "application/json");
    }

    public static Map<String, String> getAlrorexHtmlHeaderMap() {

        Map<String, String> map = new HashMap<String, String>();
        // The userinfo preferences are opened with mode 0, which keeps them private to the app.
        SharedPreferences sp = AppApplication.getApplication().getSharedPreferences("userinfo", 0);
        // Read on each call; with no saved login these two header values are null.
        map.put("X-User-Mobile", sp.getString("X-User-Mobile", null));
        map.put("X-User-Token", sp.getString("X-User-Token", null));
        map.put("X-Source-Id", "1");
        // Version, channel and product are taken from EnvManager at call time.
        map.put("X-App-Version", EnvManager.getInstance().getAppVersionName());
        map.put("X-Origin", EnvManager.getInstance().getChannel());
        map.put("X-Product-Code", EnvManager.getInstance().getProduct());
        // Stored as an int and sent as text: with nothing stored it becomes "0", and a stored 2
        // becomes "2".
        map.put("X-User-Identity", String.valueOf(sp.getInt("X-User-Identity", 0)));
        return map;
    }

    /**
     * [网络请求开关，当为true时可以访问网络，反之不能访问网络]
     */
    public static boolean isApiOpen() {
        return apiOpen;
    }

    /**
     * [设置是否允许走网络请求]
     */
    public static void setApiSwitch(boolean apiOpen) {
        // Takes effect at the next execute call; tasks already started still run and report to
        // their processors.
        AlrorexApiFactory.apiOpen = apiOpen;
    }
}
