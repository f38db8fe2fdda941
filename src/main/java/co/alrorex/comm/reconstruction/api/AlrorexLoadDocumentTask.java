package co.alrorex.comm.reconstruction.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import co.alrorex.comm.reconstruction.api.base.HttpClientHelper;
import co.alrorex.comm.reconstruction.api.processor.IImageProcessor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

/**
 * Downloads a picture with the common API headers, keeps it through AlrorexPicture (memory and
 * file) and hands it to the processor on the UI thread. Any failure, a non-2xx reply or bytes
 * that do not decode give error(). The processor may be null, to only fill the cache.
 */
public class AlrorexLoadDocumentTask extends AsyncTask<AlrorexPicture, Void, Bitmap> {

    private IImageProcessor processor;

    public AlrorexLoadDocumentTask(IImageProcessor processor) {
        this.processor = processor;
    }

    @Override
    protected Bitmap doInBackground(AlrorexPicture... params) {
        AlrorexPicture picture = params[0];
        try {
            HttpRequestBase request = AlrorexApiFactory.createHttpGetRequest(picture.getUrl());
            HttpClient httpClient = HttpClientHelper.newUrlHttpClient(picture.getUrl());
            HttpResponse response = httpClient.execute(request);
            int state = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (state < 200 || state >= 300 || entity == null) {
                EntityUtils.consumeQuietly(entity);
                return null;
            }
            byte[] data = EntityUtils.toByteArray(entity);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                picture.saveToLocal(bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (processor == null) {
            return;
        }
        if (bitmap != null) {
            processor.success(bitmap);
        } else {
            processor.error();
        }
    }
}
