/*
 * Posted to the queue's Handler, so a request's callback receives its reply bytes, possibly null,
 * on the handler's thread.
 */
package info.ralrovan.personalsocialreport.other;

final class ResponseDispatcher
  implements Runnable
{
  private final ApiRequest request;
  private final byte[] response;

  ResponseDispatcher(QueueWorker worker, ApiRequest request, byte[] response)
  {
    this.request = request;
    this.response = response;
  }

  @Override
  public final void run() {
    this.request.getCallback().onResponse(this.response);
  }
}
