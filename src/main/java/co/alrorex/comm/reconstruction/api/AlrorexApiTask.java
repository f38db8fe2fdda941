/*
 * Sends one or more requests off the UI thread with one HttpClient and reports only the first
 * response to an IApiViewProcessor on the UI thread. The processor sees beginToReceive first, then
 * a callback picked by status (plus localError if that callback throws), then endToReceive. Any
 * HttpGetWithCache in the batch that gets a 2xx reply has its body written into its cache. As an
 * AsyncTask, each instance can run only once, so the factory makes a new one per call.
 */
package co.alrorex.comm.reconstruction.api;

import android.os.AsyncTask;

import co.alrorex.comm.reconstruction.api.base.HttpClientHelper;
import co.alrorex.comm.reconstruction.api.base.HttpGetWithCache;
import co.alrorex.comm.reconstruction.api.processor.IApiViewProcessor;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

public class AlrorexApiTask extends AsyncTask<HttpRequestBase, Void, AlrorexResponseBean> {

    private static final String DEFAULT_JSON = "{}";
    private IApiViewProcessor processor;
    /**
     * Defaults to 200; executeUpload sets it to 201 through setSuccessState.
     */
    private int successState = HttpStatus.SC_OK;

    public AlrorexApiTask(IApiViewProcessor processor) {
        this.processor = processor;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // With a null processor every callback is skipped, but the requests are still sent and
        // caches still updated.
        if (processor != null) {
            processor.beginToReceive();
        }
    }

    // 返回第一个参数的返回对象
    @Override
    protected AlrorexResponseBean doInBackground(HttpRequestBase... args) {
        // Created first so the catch blocks can set a state on it; after a failure value stays
        // null, so a timeout gives connectError(-1, null).
        AlrorexResponseBean result = new AlrorexResponseBean();
        // Built for the first request's URL and reused for every later request, including a cache
        // GET to another path.
        HttpClient httpClient = HttpClientHelper.newUrlHttpClient(args[0].getURI().toString());
        try {
            // If the first request throws, the later ones are never sent. An exception from a
            // later request does not change the first result.
            result = exectureRequest(httpClient, args[0]);
            for (int i = 1; i < args.length; i++) {
                try {
                    exectureRequest(httpClient, args[i]);
                } catch (Exception e) {
                    // Only the first response is reported to the processor.
                }
            }
        } catch (IOException e) {
            result.state = AlrorexResponseBean.CONNECT_ERROR;
        } catch (Exception e) {
            // Any non-IO exception, such as a runtime failure inside execute, maps to -3 and later
            // to localError.
            result.state = AlrorexResponseBean.LOCATION_ERROR;
        }
        return result;
    }

    private AlrorexResponseBean exectureRequest(HttpClient httpClient, HttpRequestBase request) throws IOException {
        AlrorexResponseBean result = new AlrorexResponseBean();
        HttpResponse response = httpClient.execute(request);
        result.state = response.getStatusLine().getStatusCode();
        // A reply without a body (such as 204) has no entity at all.
        result.value = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity());
        // A missing, empty or blank body becomes "{}", so doSuccess never receives an empty string.
        if (result.value == null || result.value.trim().isEmpty()) {
            result.value = DEFAULT_JSON;
        }
        // Runs on the background thread, so the cache already holds the new body when
        // onPostExecute hands it to doSuccess.
        setCacheByResponse(request, result);
        return result;
    }

    private void setCacheByResponse(HttpRequestBase request, AlrorexResponseBean result) {
        // A non-2xx reply leaves the cache as it was; for example, a 404 keeps the old cached
        // body.
        if (result.isSuccess() && request instanceof HttpGetWithCache) {
            HttpGetWithCache requestMain = (HttpGetWithCache) request;
            if (requestMain.getCache() != null) {
                requestMain.getCache().updateCache(result.value);
            }
        }
    }

    /* 根据返回状态调用不同处理方式 */
    @Override
    protected void onPostExecute(AlrorexResponseBean result) {
        if (processor != null) {
            try {
                // Order matters: 2xx first, then any status of 500 or more, then the negative
                // local codes. Every other status, such as 401 or 304, goes to doError with the
                // body.
                if (result.isSuccess()) {
                    processor.doSuccess(result.value);
                } else if (result.isServerError()) {
                    processor.serverError();
                } else {
                    switch (result.state) {
                        case AlrorexResponseBean.CONNECT_ERROR:
                            processor.connectError(result.state, result.value);
                            break;
                        case AlrorexResponseBean.LOCATION_ERROR:
                            processor.localError();
                            break;
                        default:
                            processor.doError(result.state, result.value);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A callback that throws is turned into localError, and endToReceive still runs
                // below.
                processor.localError();
            } finally {
                processor.endToReceive();
            }
        }
    }

    protected int getSuccessState() {
        return successState;
    }

    protected void setSuccessState(int successState) {
        this.successState = successState;
    }

}
