package co.alrorex.comm.x;

/**
 * 短信内容变化的回调
 */
public interface SMSBodyObserver {

    public void onSMSChange();
}
