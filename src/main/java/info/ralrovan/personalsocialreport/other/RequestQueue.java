/*
 * Hands ApiRequest objects from any thread to a single QueueWorker thread that the constructor
 * starts. It also keeps the Handler through which replies return to the constructing thread.
 * queue, running and handler are package-visible because QueueWorker reads them directly.
 */
package info.ralrovan.personalsocialreport.other;

import android.os.Handler;

import java.util.Vector;

public class RequestQueue
{
  static final String TAG = RequestQueue.class.getSimpleName();
  Vector queue = new Vector();
  boolean running = true;
  /**
   * Bound to the Looper of the thread that builds the queue, so that thread must have one.
   */
  Handler handler = new Handler();
  private Runnable worker = new QueueWorker(this);

  public RequestQueue()
  {
    this.running = true;
    new Thread(this.worker).start();
  }

  public final boolean enqueue(ApiRequest request)
  {
    if (!this.running) {
      return false;
    }

    this.queue.add(request);

    // Notifies under the queue's lock to wake the worker blocked in wait.
    synchronized (this.queue) {
      this.queue.notifyAll();
    }

    return true;
  }
}
