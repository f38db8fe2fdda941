/*
 * Runs on the RequestQueue's background thread, taking requests one at a time in FIFO order and
 * performing them with a single HttpClientHelper2. Each result is posted through the queue's
 * Handler, so the callback runs on the thread that created the queue; the result is null when the
 * request expired or failed. The loop ends when the queue's running flag turns false, and the HTTP
 * client is shut down then.
 */
package info.ralrovan.personalsocialreport.other;

import android.util.Log;

final class QueueWorker implements Runnable
{
  private RequestQueue owner;

  QueueWorker(RequestQueue owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    HttpClientHelper2 httpClient = new HttpClientHelper2();

    while (this.owner.running) {
      synchronized (this.owner.queue) {
        if (this.owner.queue.size() <= 0) {
          try {
            // Blocks until enqueue calls notifyAll; after waking, the loop checks running and the
            // queue again.
            this.owner.queue.wait();
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
          continue;
        }
      }

      byte[] result = null;
      ApiRequest request;
      synchronized (this.owner.queue) {
        // The lock was released after the wait block, so emptiness is checked again before the
        // head is removed.
        if (this.owner.queue.size() <= 0) {
          continue;
        }
        request = (ApiRequest)this.owner.queue.remove(0);
      }

      if (request != null)
      {
        // An expired request is not sent, so result stays null and its callback still runs through
        // its null-reply branch.
        if (request.isExpired()) {
          request.onTimeout();
        } else {
          if ("post".compareToIgnoreCase(request.getMethod()) == 0)
          {
            result = httpClient.doPost(request.getUrl(), "", request.getBody());
         }
          else if ("post_file".compareToIgnoreCase(request.getMethod()) == 0)
          {
            result = httpClient.uploadFiles(request.getUrl(), request.getExtras());
          }
          else {
            result = httpClient.doGet(request.getUrl());
          }

          if (result == null)
          {
            Log.e(RequestQueue.TAG, "netcomm result bytearray is null");
            request.onFailure();
          }

        }

        // Callbacks receive null both for expired requests and for failed calls.
        if (request.getCallback() != null)
          this.owner.handler.post(new ResponseDispatcher(this, request, result));
        else {
          Log.e(RequestQueue.TAG, "request callback is null,url=" + request.getUrl());
        }
      }
    }
    httpClient.shutdown2();
  }
}
