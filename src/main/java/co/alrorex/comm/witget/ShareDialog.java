/*
 * Shows a share sheet and posts one piece of content (title, text, image and link) to a chosen
 * platform through the Umeng social SDK. The constructor registers platform handlers using keys
 * from EnvManager. show() builds the dialog once and hides the buttons of any platform whose
 * configured key is the literal "none". Each button goes through onClick to a shareTo method,
 * which dismisses the dialog, builds a platform-specific content object from the current fields
 * and posts it through the shared mController.
 */
package co.alrorex.comm.witget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import co.alrorex.comm.reconstruction.config.EnvManager;
import co.alrorex.comm.witget.util.StringUtil;
import co.alrorex.uledai.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareDialog implements android.view.View.OnClickListener {
	/**
	 * Key value in EnvManager that marks a platform as unconfigured; that platform's buttons are
	 * hidden.
	 */
	private static final String NONE = "none";
	private Context context;
	private String content;
	private String title;
	private String imageUrl;
	private String targetUrl;
	private AlertDialog dialog_share;
	/**
	 * Single Umeng service; every shareTo method sets its media on this controller and then posts
	 * through it.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Registers a handler for each platform here, so they exist before any share is posted.
	 */
	public ShareDialog(Activity context, String title, String content, String imageUrl, String targetUrl) {
		this.context = context;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.targetUrl = targetUrl;
		
		// 微信平台
		EnvManager env = EnvManager.getInstance();
		UMWXHandler wxHandler = new UMWXHandler(context,
				env.getShareWechartKey(), env.getShareWechartSecret());
		wxHandler.addToSocialSDK();
		// 微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context,
				env.getShareWechartKey(), env.getShareWechartSecret());
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		
		// QQ
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context,
				env.getShareQQKey(), env.getShareQQSecret());
		qqSsoHandler.addToSocialSDK();
		
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context,
				env.getShareQQKey(), env.getShareQQSecret());
		qZoneSsoHandler.addToSocialSDK();
		
		// sina
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	public void show() {
		// The dialog is built on the first call and reused, so buttons are hidden according to the
		// keys as they were at that first call.
		if (dialog_share == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(true);
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_share, null);
			// Buttons are hidden only when the key equals "none"; a null key leaves them visible.
			if (EnvManager.getInstance().getShareWechartKey() != null
					&& NONE.equals(EnvManager.getInstance().getShareWechartKey())) {
				view.findViewById(R.id.btn_share_friends).setVisibility(View.GONE);
				view.findViewById(R.id.btn_share_circle).setVisibility(View.GONE);
			}
			if (EnvManager.getInstance().getShareQQKey() != null
					&& NONE.equals(EnvManager.getInstance().getShareQQKey())) {
				view.findViewById(R.id.btn_share_qq).setVisibility(View.GONE);
				view.findViewById(R.id.btn_share_qzone).setVisibility(View.GONE);
			}
			if (EnvManager.getInstance().getShareSinaWeboKey() != null
					&& NONE.equals(EnvManager.getInstance().getShareSinaWeboKey())) {
				view.findViewById(R.id.btn_share_sina).setVisibility(View.GONE);
			}
			// Listeners are attached even to hidden buttons; a GONE view cannot be clicked.
			view.findViewById(R.id.btn_cancel).setOnClickListener(this);
			view.findViewById(R.id.btn_share_friends).setOnClickListener(this);
			view.findViewById(R.id.btn_share_circle).setOnClickListener(this);
			view.findViewById(R.id.btn_share_qq).setOnClickListener(this);
			view.findViewById(R.id.btn_share_qzone).setOnClickListener(this);
			view.findViewById(R.id.btn_share_sina).setOnClickListener(this);
			view.findViewById(R.id.btn_share_sms).setOnClickListener(this);
			builder.setView(view);
			dialog_share = builder.create();
		}
		dialog_share.show();
	}
	
	// 分享给微信好友
	private void shareToFriends() {
		// The sheet is dismissed before the content is built, so it closes whatever the outcome of
		// the post.
		dialog_share.dismiss();
		// 设置微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTargetUrl(targetUrl);
		weixinContent.setTitle(title);
		// Falls back to the bundled app icon when no image URL is set; every shareTo method
		// follows the same rule.
		if (StringUtil.isEmpty(imageUrl)) {
			weixinContent.setShareImage(new UMImage(context,
					R.drawable.appicon));
		} else {
			weixinContent.setShareImage(new UMImage(context, imageUrl));
		}
		mController.setShareMedia(weixinContent);

		mController.postShare(context, SHARE_MEDIA.WEIXIN,
				null);
	}
	
	// 分享到微信朋友圈
	private void shareToCircle() {
		dialog_share.dismiss();
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		circleMedia.setTargetUrl(targetUrl);
		circleMedia.setTitle(title);
		if (StringUtil.isEmpty(imageUrl)) {
			circleMedia.setShareImage(new UMImage(context,
					R.drawable.appicon));
		} else {
			circleMedia.setShareImage(new UMImage(context, imageUrl));
		}
		mController.setShareMedia(circleMedia);

		mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE,
				null);
	}

	// 分享到QQ
	private void shareToQQ() {
		dialog_share.dismiss();
		// QQ平台分享的话题
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTargetUrl(targetUrl);
		qqShareContent.setTitle(title);
		if (StringUtil.isEmpty(imageUrl)) {
			qqShareContent.setShareImage(new UMImage(context,
					R.drawable.appicon));
		} else {
			qqShareContent.setShareImage(new UMImage(context, imageUrl));
		}
		
		mController.setShareMedia(qqShareContent);
		
		mController.postShare(context, SHARE_MEDIA.QQ,
				null);
	}
	
	// 分享到QQ空间
	private void shareToQZone() {
		dialog_share.dismiss();
		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTargetUrl(targetUrl);
		qzone.setTitle(title);
		if (StringUtil.isEmpty(imageUrl)) {
			qzone.setShareImage(new UMImage(context, R.drawable.appicon));
		} else {
			qzone.setShareImage(new UMImage(context, imageUrl));
		}
		mController.setShareMedia(qzone);

		mController.postShare(context, SHARE_MEDIA.QZONE,
				null);
	}
	
	// 分享到短信
	private void shareToSms() {
		dialog_share.dismiss();
		SmsShareContent sms = new SmsShareContent();
		// SMS content has no separate link field here, so the target URL is appended after a
		// newline. For example, "Hi" becomes "Hi\n" followed by the URL.
		sms.setShareContent(content + "\n"
				+ targetUrl);
		if (StringUtil.isEmpty(imageUrl)) {
			sms.setShareImage(new UMImage(context, R.drawable.appicon));
		} else {
			sms.setShareImage(new UMImage(context, imageUrl));
		}
		mController.setShareMedia(sms);
		mController.postShare(context, SHARE_MEDIA.SMS, null);
	}
	
	// 分享到新浪
	private void shareToSina() {

		dialog_share.dismiss();
		SinaShareContent sina = new SinaShareContent();
		// Sina receives the link twice: appended to the text and also as the target URL.
		sina.setShareContent(content	+ "\n"
				+ targetUrl);
		sina.setTargetUrl(targetUrl);
		sina.setTitle(title);
		if (StringUtil.isEmpty(imageUrl)) {
			sina.setShareImage(new UMImage(context, R.drawable.appicon));
		} else {
			sina.setShareImage(new UMImage(context, imageUrl));
		}
		mController.setShareMedia(sina);
		mController.postShare(context, SHARE_MEDIA.SINA, null);
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * Setters only affect later shares, because content objects are built when a button is
	 * clicked.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; any id not listed does nothing.
		switch (v.getId()) {
		case R.id.btn_cancel:
			dialog_share.dismiss();
			break;
		case R.id.btn_share_friends:
			shareToFriends();
			break;
		case R.id.btn_share_circle:
			shareToCircle();
			break;
		case R.id.btn_share_qq:
			shareToQQ();
			break;
		case R.id.btn_share_qzone:
			shareToQZone();
			break;
		case R.id.btn_share_sms:
			shareToSms();
			break;
		case R.id.btn_share_sina:
			shareToSina();
			break;
		}
	}

}
