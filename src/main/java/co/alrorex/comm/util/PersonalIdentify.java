/*
 * Verifies a user's identity by face. The constructor starts an asynchronous profile request that
 * fills name and cnid. startPersonTask shows a photo-prompt dialog whose takephoto handler
 * launches PictureActivity with a PersonTask carrying those two values. faceCheck then takes the
 * returned task, rejects it unless its liveness flag is set, and otherwise uploads its JPEG as
 * Base64 for a server face check. The private helpers pull frames from the InvokeSoLib singleton,
 * turning NV21 frames into rotated, downscaled images, and share the mOutStream, mYuvImg and
 * mBMPTemp scratch fields. GenerateImage is a standalone static Base64-to-file writer.
 */
package co.alrorex.comm.util;

import BASE64.BASE64Decoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import co.alrorex.comm.activity.PictureActivity;
import co.alrorex.comm.api.TakePhotoImpi;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.camera.DocumentDefine;
import co.alrorex.comm.witget.TackPhotoDialog;
import co.alrorex.uledai.R;

import com.junyufr.szt.struct.NV21PhotoBufParam;
import com.junyufr.szt.struct.OFDataParam;
import com.junyufr.szt.struct.PersonTask;
import com.junyufr.szt.util.Base64ImgUtil;
import com.junyufr.szt.util.BmpUtil;
import com.junyufr.szt.util.InvokeSoLib;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

public class PersonalIdentify {
	private Activity context;
	public final static int RESAULT_CODE_FALSE = 101;
	public final static int RESAULT_CODE_OK = 100;
	public final static int RESAULT_CODE_CANCEL = 102;
	public final static int RESAULT_CODE_ERROR = 103;
	/**
	 * Intent extra key under which startPersonTask hands the PersonTask to PictureActivity.
	 */
	public final static String PERSONTASK = "person";
	/**
	 * Scratch state for the two NV21 conversion methods; each call overwrites it, and mYuvImg is
	 * reset to null in their finally blocks.
	 */
	private Bitmap mBMPTemp = null;
	private ByteArrayOutputStream mOutStream;
	private YuvImage mYuvImg = null;
	/**
	 * Both stay null until the profile request succeeds, and takephoto refuses to open the camera
	 * while either is null.
	 */
	private String cnid;
	private String name;
	/**
	 * 个人信息验证类
	 */
	public PersonalIdentify(Activity context) {
		this.context = context;
		// Returns before the profile arrives, so name and cnid are still null right after
		// construction.
		setupPersonalInfo();
	}
	public void setupPersonalInfo(){
		AlrorexApi.getProfile(new JSONObjectProcessor(context) {
			
			@Override
			public void success(JSONObject json) throws Exception {
				// getString throws on a missing key; if "name" is read but "cnid" is absent, name
				// is set while cnid stays null.
				try {
					PersonalIdentify.this.name = json.getString("name");
					PersonalIdentify.this.cnid = json.getString("cnid");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Failure is ignored, leaving name and cnid null so the photo step keeps showing the
			// fill-in-profile alert.
			@Override
			public void error(int state, JSONObject json) throws Exception {
				
			}
		});
	}
	    
	/**
	 * 颜值检测
	 * @param person 
	 * @return
	 */
	public boolean faceCheck(PersonTask person){
		// A null task or a failed liveness flag ends here with a toast and false, and nothing is
		// sent to the server.
		if(person == null || !person.isbBodySuccess()){
			Toast.makeText(context, "活体检测未通过，请重新拍摄", Toast.LENGTH_LONG).show();
			return false;
		}else{
			// The task's JPEG bytes become a Base64 string that is sent together with the task's
			// name and ID.
			String temp = Base64ImgUtil.GetImageStr(person.getJpgBuffer());
			AlrorexApi.checkFace(person.getStrPersonName(), person.getStrPersonId(), temp, new JSONObjectProcessor(context) {
				
				@Override
				public void success(JSONObject json) throws Exception {
					Toast.makeText(PersonalIdentify.this.context, "颜值爆表", Toast.LENGTH_LONG).show();
				}
				@Override
				public void error(int state, JSONObject json) throws Exception {
					Toast.makeText(PersonalIdentify.this.context, "颜值检测失败", Toast.LENGTH_LONG).show();
				}
			});
		}
		// True only means the request was sent; the server's verdict is reported solely through
		// the toasts in the callback.
		return true;
	}
	/**
	 * 字符串转图片
	 * 
	 * @param imgStr
	 * @param imgFilePath
	 * @return
	 */
	public static boolean GenerateImage(String imgStr, String imgFilePath) { // 对字节数组字符串进行Base64解码并生成图片
		// Null input returns false before any file is created.
		if (imgStr == null) // 图像数据为空
			return false;
		OutputStream out = null;
		BASE64Decoder decoder = new BASE64Decoder();
		boolean bflag = false;
		try {
			// Base64解码
			byte[] b = decoder.decodeBuffer(imgStr);
			// 生成jpeg图片
			out = new FileOutputStream(imgFilePath);
			out.write(b);
			out.flush();
			// bflag becomes true only after decoding, writing and flushing all succeed; any
			// exception leaves it false, although the output file may already have been created.
			bflag = true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the file even when decoding or writing failed; a close
			// error is only logged.
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return bflag;
	}

	/**
	 * Asks the native singleton to fill outParam, then Base64-encodes DataBuf; any exception
	 * yields null.
	 */
	private String _getBestPhotoFromBottom(OFDataParam outParam) {
		String JpgBuffer = null;
		// 照片
		try {
			if (InvokeSoLib.getInstance() != null) {
				InvokeSoLib.getInstance().getDataBuffer(outParam);
			}
			Log.e("CA2", "总size:" + outParam.DataBuf.length);
			if (outParam.DataBuf != null) {
				JpgBuffer = Base64ImgUtil.GetImageStr(outParam.DataBuf);
			}
		} catch(Exception e) {
			e.printStackTrace();
			JpgBuffer = null;
		}
		return JpgBuffer;
	}
	/**
	 * Converts NV21 frame iIndex to a quality-100 JPEG, decodes it to a Bitmap, rotates it -90
	 * degrees and shrinks it, then returns the bytes from BmpUtil.Bitmap2Bytes, or null on any
	 * exception.
	 */
	private byte[] transformPhoto(NV21PhotoBufParam outParam, int iIndex) {
		byte[] PhotoBufTemp = null;
		try {
			if (InvokeSoLib.getInstance() != null) {
				InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex, outParam);
			}
			Log.i("", "照片size:" + outParam.FeatureBuf.length);
			if (outParam.FeatureBuf != null) {
				mOutStream = new ByteArrayOutputStream();
				mYuvImg = new YuvImage(outParam.FeatureBuf, ImageFormat.NV21,
						outParam.iWidth, outParam.iHeight, null);
				mOutStream.reset();
				mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth,
						outParam.iHeight), 100, mOutStream);
				mOutStream.write(mYuvImg.getYuvData());

				mBMPTemp = BitmapFactory.decodeByteArray(
						mOutStream.toByteArray(), 0, mOutStream.size());
				Matrix matrix = new Matrix();
				matrix.postRotate(-90);
				// The test uses the height before rotation, which becomes the width afterwards: a
				// 640x480 bitmap gets scale 240/480 = 0.5 and ends up 240x320.
				if (mBMPTemp.getHeight() > 240.0f) {
					float scale = 240.0f / mBMPTemp.getHeight();
					matrix.postScale(scale, scale);
				}
				mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0,
						mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix,
						true);
				PhotoBufTemp = BmpUtil.Bitmap2Bytes(mBMPTemp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			PhotoBufTemp = null;
		} finally {
			try {
				if (mOutStream != null) {
					mOutStream.close();
				}
				mYuvImg = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returning inside finally makes the method return PhotoBufTemp even if closing the
			// stream throws.
			return PhotoBufTemp;
		}
	}
	/**
	 * Same conversion as transformPhoto, but the bytes go back to the native library at the same
	 * index instead of being returned; the result is false only when an exception was caught.
	 */
	private boolean _getBestPhotoFromBottom(NV21PhotoBufParam outParam, int iIndex) {
		// 照片
		try {
			if (InvokeSoLib.getInstance() != null) {
				InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex, outParam);
			}
			Log.i("", "照片size:" + outParam.FeatureBuf.length);
			if (outParam.FeatureBuf != null) {
				mOutStream = new ByteArrayOutputStream();
				mYuvImg = new YuvImage(outParam.FeatureBuf, ImageFormat.NV21,
						outParam.iWidth, outParam.iHeight, null);
				mOutStream.reset();
				mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth,
						outParam.iHeight), 100, mOutStream);
				mOutStream.write(mYuvImg.getYuvData());
				
				mBMPTemp = BitmapFactory.decodeByteArray(
						mOutStream.toByteArray(), 0, mOutStream.size());
				Matrix matrix = new Matrix();
				matrix.postRotate(-90);
				if (mBMPTemp.getHeight() > 240.0f) {
					float scale = 240.0f / mBMPTemp.getHeight();
					matrix.postScale(scale, scale);
				}
				mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0,
						mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix,
						true);
				byte[] JpgBuffer = BmpUtil.Bitmap2Bytes(mBMPTemp);
				InvokeSoLib.getInstance().setPhotoJpgBuffer(iIndex, JpgBuffer);//在回调中处理图片
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (mOutStream != null) {
					mOutStream.close();
				}
				mYuvImg = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	public void startPersonTask() {


						TackPhotoDialog tackPhotoDialog = new TackPhotoDialog();
						final AlertDialog dialog = tackPhotoDialog.createTackPhotoDialog(context, R.string.application_process_take_photo_myself_sh,
								 R.string.application_process_take_photo_myself_sh_desc, R.drawable.sample_userphoto,false);
						dialog.show();
						// The handler is attached to the dialog object after show(), and it is the
						// only step that can start the camera.
						tackPhotoDialog.takephoto = new TakePhotoImpi() {
							@Override
							public void takephoto(View v) {
								if (cnid == null || name == null) {
									Helper.showAlert(context, null,
											"对不起，请先填写完个人资料再进行此项操作");
								} else {
									// Disabling the view blocks a second tap from launching
									// PictureActivity twice.
									v.setClickable(false);
									v.setEnabled(false);
									dialog.dismiss();
									Toast.makeText(context, "正在启动摄像头，请稍等", Toast.LENGTH_LONG).show();
									Intent intent = new Intent(context, PictureActivity.class);
									PersonTask person = new PersonTask();
									person.setStrPersonId(cnid);
									person.setStrPersonName(name);
									intent.putExtra(PERSONTASK, person);
									// The result comes back to the activity's onActivityResult
									// under the request code from
									// DocumentDefine.STUDENT_PERSONAL_IDENTIFY.
									context.startActivityForResult(intent, DocumentDefine.STUDENT_PERSONAL_IDENTIFY.requestCode);
									context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							}
						};

	}

}
