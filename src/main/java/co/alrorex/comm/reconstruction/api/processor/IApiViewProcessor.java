/*
 * Callbacks for each stage of a request's life, covering the start and end of receiving, success
 * with the raw body, error status with body, connection, server and local failures, and an
 * unauthorized response. They exist so that UI code reacts to these stages without handling HTTP
 * itself.
 */
package co.alrorex.comm.reconstruction.api.processor;

/**
 * 处理网络请求返回后，需要界面上的一些改变 包括：
 * 
 * 1.当请求结束后，需要给用户一个提示
 * 
 * 2.当请求失败后，界面上需要一个提示 a.提示可能是页面上的一个控件 b.提示可能是一个dialog(引导失败)
 * 
 * 3.当请求成功后，界面需要对返回的数据进行处理 这里分成2部分，界面需要对返回数据的一个中间处理以及格式化（Json） 放在页面效果一个中，第二是最终显示
 * 放到界面实现的一个接口中
 * 
 * 4.当请求开始后需要给用户一个提示 例如： a.提示可能是界面控件的一个禁用 b.弹出一个dialog，从而阻塞用户的其它界面操作
 */
public interface IApiViewProcessor {

	
	/**
	 * 请求返回错误状态时的处理
	 * @param status
	 * @param value
	 */
	public void doError(int status,String value) throws Exception;

	
	/**
	 * 请求成功时的处理
	 * @param value
	 */
	public void doSuccess(String value) throws Exception;
	
	
	/**
	 * 用于显示一个消息警告的dialog
	 */
	public void showMessageDialog(String msg);
	
	/**
	 * 请求失败，可能告诉用户检测网络等等
	 */
	public void connectError(int status, String errrorReasion) throws Exception;

	
	
	
	/**
	 * 服务器错误
	 */
	public void serverError();
	
	
	
	/**
	 * 应用程序内部错误
	 */
	public void localError();
	
	
	
	/**
	 * 当请求开始的时候，告诉程序对界面显示一个提示
	 */
	public void beginToReceive();
	
	
	/**
	 * 当请求结束后，对界面显示一个提示
	 */
	public void endToReceive();
	
	
	
	/**
	 * BaseApiViewProcessor.doError calls this for HTTP 401 with the raw response body, and the
	 * base implementation ignores that body.
	 */
	public void notAuth(String value);
}
