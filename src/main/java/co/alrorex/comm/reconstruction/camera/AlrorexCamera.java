/*
 * Captures document photos and prepares them for upload. startCamera launches either the in-app ID
 * card camera or the system capture intent, and both write to a per-type JPEG in the app's
 * pictures folder. After the result returns, processorResult downsamples and EXIF-rotates that
 * file, shows it, and rewrites the same path at quality 90. uploadImage then sends the file at
 * that path. Every step finds the file through getTempFile, so callers must pass the same
 * DocumentDefine throughout.
 */
package co.alrorex.comm.reconstruction.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import co.alrorex.comm.AppApplication;
import co.alrorex.comm.activity.CnCardCameraActivity;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.UMEventDefine;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.JpegInfo;
import co.alrorex.comm.witget.LoadImageView;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class AlrorexCamera {
	public static String JPEG = ".jpeg";
	public static void startCamera(Activity context, DocumentDefine type,
			boolean isFront) {

		// The camera is launched only when external storage is mounted; otherwise a toast is shown
		// and an analytics event is logged.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent it = null;

			// Only FRONT_ID uses the in-app camera activity, which gets the target path as a
			// string; other types go through the system capture intent with a file Uri.
			if (type == DocumentDefine.FRONT_ID) {
				it = new Intent(context, CnCardCameraActivity.class);
				it.putExtra("FileType", type.fileType);
				it.putExtra("SaveFileName",
						getTempFile(type.fileType).toString());
			} else {
				it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(type.fileType)));

				it.putExtra("android.intent.extra.videoQuality", 1);
				// A value of 1 asks for the front camera and 0 for the back.
				if (isFront)
					it.putExtra("android.intent.extras.CAMERA_FACING", 1);
				else
					it.putExtra("android.intent.extras.CAMERA_FACING", 0);
			}

			try {
				// The request code lets the caller's onActivityResult tell which document the
				// result is for; any Throwable thrown while launching is shown as an alert.
				context.startActivityForResult(it, type.requestCode);
			} catch (Throwable ex) {
				Helper.showAlert(context, "",
						"您的手机相机环境不正常，请使用其他手机或设置相机权限再尝试。");
				Log.e("open camera", ex.toString());
			}
		} else {
			Toast.makeText(context, "没有SD卡，无法上传照片", Toast.LENGTH_SHORT).show();
			MobclickAgent.onEvent(context, UMEventDefine.no_sd_card.name());
		}
	}

	/**
	 * The bitmap is shown even when saving fails; true is returned only if the rewrite succeeded.
	 */
	public static boolean processorResult(Activity context,
			DocumentDefine type,
			LoadImageView avator) {
		boolean success = false;
		String filePath = getTempFile(type.fileType).getPath();
		Bitmap bm = compressImage(filePath);
		avator.setImageBitmap(bm);
		try {
			saveFile(type.fileType, bm,
					filePath);
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Same steps as the LoadImageView overload, for a plain ImageView.
	 */
	public static boolean processorResult(Activity context,
			DocumentDefine type,
			ImageView avator) {
		boolean success = false;
		String filePath = getTempFile(type.fileType).getPath();
		Bitmap compresedBM = compressImage(filePath);
		avator.setImageBitmap(compresedBM);
		try {
			saveFile(type.fileType, compresedBM,
					filePath);
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * 给bitmap 重新写一个文件（不压缩）
	 * @param type
	 * @param bitmap
	 */
	public static boolean saveBitmap(DocumentDefine type, Bitmap bitmap) {
		// Writes at quality 100 over the type's file, replacing whatever the capture left there.
		boolean success = false;
		String filePath = getTempFile(type.fileType).getPath();
		try {
			saveFile(type.fileType, bitmap,
					filePath, false);
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	public static void uploadImage(Activity context, DocumentDefine type,
			JSONObjectProcessor processor) {
		File file = getTempFile(type.fileType);
		AlrorexApi.uploadDocument(type.fileType, file, processor);

	}

	public static File getTempFile(String postFix) {
		// The app's own pictures folder, not the shared one, so the ID photos stay out of other
		// apps' and the gallery's sight and go with the app.
		File storageDir = AppApplication.getInstance()
				.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}

		// For example, fileType "front" gives Pictures/front.jpeg, so each type has one file and a
		// new capture overwrites the last.
		File result = new File(storageDir, postFix
				+ JPEG);

		return result;
	}

	public static int getImageRotate(String filePath) {
		ExifInterface exif;
		int result = 0;

		try {
			exif = new ExifInterface(filePath);

			int rotation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Any other orientation value, flips included, leaves the result at 0.
			switch (rotation) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				result = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				result = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				result = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns 0 when EXIF cannot be read.
		return result;
	}

	public static Bitmap compressImage(String filePath) {
		final int targetWidth = 800;
		final int targetHeight = 800;
		Bitmap bm = null;
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		float srcWidth = options.outWidth;
		float srcHeight = options.outHeight;
		// Example: 3264x2448 gives z = ceil(4.08) = 5 and r = ceil(3.06) = 4, so inSampleSize is
		// 5. The larger factor is used so both sides end up near or under 800.
		int z = (int) Math.ceil(srcWidth / targetWidth); // width inSampleSize
		int r = (int) Math.ceil(srcHeight / targetHeight);// height
															// inSampleSize
		options.inSampleSize = 1;
		if (z > 1 || r > 1) {
			if (z > r) {
				options.inSampleSize = z;
			} else {
				options.inSampleSize = r;
			}
		}
		options.inJustDecodeBounds = false;

		bm = BitmapFactory.decodeFile(filePath, options);

		int degrees = AlrorexCamera.getImageRotate(filePath);

		// Rotation is done after decoding, so 90 or 270 swaps the bitmap's width and height.
		if (degrees > 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(AlrorexCamera.getImageRotate(filePath));
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
					matrix, true);
		}
		return bm;
	}

	public static void saveFile(String postFix, Bitmap bm, String filePath, boolean isCompress)
			throws IOException {
		// The attributes are read before the file is deleted, because the source and the
		// destination are the same path.
		Map<String, String> fileInfo = JpegInfo.getFileAttrubutes(filePath);

		File dirFile = new File(filePath);
		if (dirFile.exists()) {
			dirFile.delete();
		}
		File myCaptureFile = new File(filePath);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

			// Quality is 90 when compressing and 100 otherwise.
			int compress = 100;
			if (isCompress)
				compress = 90;
			bm.compress(Bitmap.CompressFormat.JPEG, compress, bos);

			bos.flush();
		} finally {
			try {
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The attributes read before the delete are written back onto the new file.
		JpegInfo.setFileAttributes(filePath, fileInfo);
	}
	
	/**
	 * Defaults to the compressing path at quality 90.
	 */
	public static void saveFile(String postFix, Bitmap bm, String filePath)
			throws IOException {
		saveFile(postFix, bm, filePath, true);
	}
}
