/*
 * Builds, but does not show, an AlertDialog with a title, a description, an image and a tap area
 * that hands off to the caller's TakePhotoImpi. The two overloads differ only in taking string
 * resource ids or CharSequence text. Each call rebinds the two view fields to the newest dialog's
 * views.
 */
package co.alrorex.comm.witget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.alrorex.comm.api.TakePhotoImpi;
import co.alrorex.uledai.R;

/**
 * 拍照dialog类
 */
public class TackPhotoDialog {

	private LinearLayout ll_dtp_tackphoto;
	private ImageView iv_dtp_pic;
	
	/**
	 * Read only when the tap area is clicked, so it can be assigned after the dialog is created
	 * but must be set before any click.
	 */
	public TakePhotoImpi takephoto;
	
	/**
	 * dialog样式构造
	 * 
	 * @param context
	 * @param titleid
	 * @param descid
	 * @param resid
	 * @param iscance
	 * @return AlertDialog
	 */
	@SuppressLint("InflateParams")
	public AlertDialog createTackPhotoDialog(final Context context,
			int titleid,int descid,int resid,boolean iscance) {

		// 添加一个view
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent; the dialog provides the container once setView is called.
		View view = inflater.inflate(R.layout.dialog_take_photo, null);
		// 获取控件
		TextView tv_dtp_title = (TextView)view.findViewById(R.id.tv_dtp_title);
		TextView tv_dtp_desc = (TextView)view.findViewById(R.id.tv_dtp_desc);
		ll_dtp_tackphoto = (LinearLayout)view.findViewById(R.id.ll_dtp_tackphoto);//拍照
		iv_dtp_pic = (ImageView)view.findViewById(R.id.iv_dtp_pic);
		iv_dtp_pic.setImageResource(resid);
		ll_dtp_tackphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the tapped area itself, so the callback can reference that view.
				takephoto.takephoto(ll_dtp_tackphoto);
			}
		});
		
		// 设置标题和信息
		tv_dtp_title.setText(titleid);
		tv_dtp_desc.setText(descid);

		// builder设置
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// iscance controls whether back or an outside touch dismisses the dialog; the caller must
		// call show().
		builder.setView(view).setCancelable(iscance);
		return builder.create();
	}
	
	/**
	 * dialog样式构造
	 * 
	 * @param context
	 * @param title
	 * @param desc
	 * @param resid
	 * @param iscance
	 * @return AlertDialog
	 */
	@SuppressLint("InflateParams")
	public AlertDialog createTackPhotoDialog(final Context context,
			CharSequence title,CharSequence desc,int resid,boolean iscance) {

		// 添加一个view
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_take_photo, null);
		// 获取控件
		TextView tv_dtp_title = (TextView)view.findViewById(R.id.tv_dtp_title);
		TextView tv_dtp_desc = (TextView)view.findViewById(R.id.tv_dtp_desc);
		ll_dtp_tackphoto = (LinearLayout)view.findViewById(R.id.ll_dtp_tackphoto);//拍照
		iv_dtp_pic = (ImageView)view.findViewById(R.id.iv_dtp_pic);
		iv_dtp_pic.setImageResource(resid);
		ll_dtp_tackphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takephoto.takephoto(ll_dtp_tackphoto);
			}
		});
		// 设置标题和信息
		tv_dtp_title.setText(title);
		tv_dtp_desc.setText(desc);

		// builder设置
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view).setCancelable(iscance);
		return builder.create();
	}
}
