/*
 * Runs the screen where a user photographs and uploads identity documents, and then optionally
 * runs a live face check. On create it reads the user's identity and hides the photo slots that
 * identity does not use. It also fetches any thumbnails already stored on the server and fetches
 * the profile name and cnid. Each slot click starts a capture tagged with a DocumentDefine.
 * onActivityResult routes the result to that slot's upload. A hand-held ID result can go on to
 * PictureActivity, whose return triggers faceCheck. Upload callbacks set picLoad flags, and
 * checkPicCount reads them to enable the commit button.
 */
package co.alrorex.comm.activity;

import BASE64.BASE64Decoder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.alrorex.comm.api.TakePhotoImpi;
import co.alrorex.comm.process.BaseProcessActivity;
import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.camera.DocumentDefine;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.comm.witget.LoadImageView;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every slot and header button, and as the load listener for
 * every LoadImageView, so both callbacks dispatch on view id.
 */
public class PersonalAddPhotoActivity extends BaseProcessActivity implements View.OnClickListener,LoadImageView.OnLoadImageListener{
    /** header **/
    private RelativeLayout btn_back; 
    private TextView head_title; 
    private RelativeLayout head_right;
    private TextView head_right_text;
	private LoadImageView liv_ppto_job;
    private LoadImageView liv_ppto_userphoto;
    private LoadImageView liv_ppto_idcard_p;
    private LoadImageView liv_ppto_idcard_r;
    private LoadImageView liv_student_idcard_p;
    private LoadImageView liv_student_idcard_r;
    private Button btn_ppto_commit;
    
    private int iTryCount;
    /**
     * These scratch fields are shared by both NV21 conversion methods; each call replaces them,
     * and the finally blocks close the stream and drop the YuvImage.
     */
    private ByteArrayOutputStream mOutStream;
    private Handler mHandler=null;
    private Bitmap mBMPTemp=null;
    private YuvImage mYuvImg=null;
    /**
     * The intent extra key under which startPersonalIdentify hands the PersonTask to
     * PictureActivity.
     */
    public static final String PERSONTASK = "person";
    /**
     * faceCheck reads this static task and resets it to null when done; the PersonTask built in
     * startPersonalIdentify is a separate local that shadows it.
     */
    public static PersonTask person;
	/**
	 * Upload flags by slot: 0 hand-held photo, 1 ID front, 2 ID back, 3 student book cover, 4
	 * student book profile, 5 employment proof.
	 */
	private boolean[] picLoad;
	private int identity;
	/**
	 * Both stay null until the profile request succeeds, and the face-check dialog refuses to
	 * start while either is null.
	 */
	private String cnid;
	private String name;
	
    /**
     * Starts this screen from any context with a plain intent and no extras.
     */
    public static void launch(Context context){
    	Intent intent = new Intent(context,PersonalAddPhotoActivity.class);
    	context.startActivity(intent);
    }
    
    

    @Override
    public int getContentViewId() {
        return R.layout.activity_credit_center_photo;
    }

    @Override
	public void save() {
		
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Identity must be known before initview, because initview hides the student or
        // non-student slots based on it.
        identity = AlrorexUserManager.getInstance().getIdentity();
        picLoad = new boolean[]{false,false,false,false,false,false};
        initview();
        initPicture();
        getPersonalInfo();
        // Tells the native library to keep three best face photos; faceCheck later reads this
        // count back through getOFPhotoNum.
        InvokeSoLib.getInstance().setOFPhotoNum(3);
    }

    /**
     * Students and other users are served by different profile endpoints, but both responses fill
     * name and cnid the same way.
     */
    public void getPersonalInfo(){
    	if(identity == AlrorexUserManager.IDENTITY_STUDENT){
	    	AlrorexApi.getProfile(new JSONObjectProcessor(this) {
				
				@Override
				public void success(JSONObject json) throws Exception {
					try {
						// getString throws when a key is absent, so if "cnid" is missing, name is
						// already set while cnid stays null.
						name = json.getString("name");
						cnid = json.getString("cnid");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void error(int state, JSONObject json) throws Exception {
					
				}
			});
    	}else{
    		AlrorexApi.getNSProfile(new JSONObjectProcessor(this) {
				
				@Override
				public void success(JSONObject json) throws Exception {
					try {
						name = json.getString("name");
						cnid = json.getString("cnid");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void error(int state, JSONObject json) throws Exception {
					
				}
			});
    	}
		
    }
    
    @Override
	protected void onStart() {
		super.onStart();
	}
    
	/**
	 * Runs only when the face capture returns. It re-encodes each best photo held by the native
	 * library, then sends the combined data buffer with the stored name and id to checkFace2. The
	 * result is only logged.
	 */
	private void faceCheck(Intent data){

		if(person!=null){
			if(person.isbBodySuccess()){
				int iTotalCount=0;
				if(InvokeSoLib.getInstance()!=null){
					// A null library instance leaves the count at 0, so the loop below does
					// nothing.
					iTotalCount=InvokeSoLib.getInstance().getOFPhotoNum();
					Log.e("","最优人脸照片数量:"+iTotalCount);
				}
				if(iTotalCount<1){
					Toast.makeText(PersonalAddPhotoActivity.this, "没有检测到照片，请重新拍摄", Toast.LENGTH_LONG).show();
				}
				person.getJpgBuffer();
				// Each index is converted from NV21 to a rotated, scaled JPEG and written back
				// into the library before the data buffer is read.
				for(int i=0;i<iTotalCount;i++){
					NV21PhotoBufParam outImgParam=new NV21PhotoBufParam();
					_getBestPhotoFromBottom(outImgParam, i);
				}
				OFDataParam outParam = new OFDataParam();
				String strPhoto=_getBestPhotoFromBottom(outParam);
				AlrorexApi.checkFace2(person.getStrPersonName(), person.getStrPersonId(), strPhoto, new JSONObjectProcessor(this) {
					@Override
					public void success(JSONObject json) throws Exception {
						Log.e("result^^^^^^^^", json.toString());
						
					}
					
					@Override
					public void error(int error, JSONObject json) throws Exception {
						Log.e("error result^^^^^^^^", json.toString());
					}
				});
				
			}
			// The static task is cleared whether or not the body check succeeded, so a later
			// result cannot reuse it.
			person=null;
		}
		
	}
	
	/**
	 * @param strSrc
	 *            base64格式字符串
	 * @param strPath
	 *            保存在本地的路径（例如："D:\\图片\\abc.jpg"）
	 * @return
	 */
	public static boolean GenerateImage(String strSrc, String strPath) {
		// A null source writes no file and reports failure.
		if (strSrc == null) {
			return false;
		}
		BASE64Decoder decoder = new BASE64Decoder();
		OutputStream out = null;
		try {
			// Any decode or write exception is caught below and turned into false; the finally
			// block closes the stream in both cases.
			byte[] bytes = decoder.decodeBuffer(strSrc); // base64格式字符串转换为byte数组
			// 生成文件
			out = new FileOutputStream(strPath);
			out.write(bytes);
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Asks the native library to fill outParam with its data buffer and returns that buffer
	 * Base64-encoded, or null if the buffer is null or any exception occurs.
	 */
	private String _getBestPhotoFromBottom(OFDataParam outParam){
		String temp=null;
		try{
			if(InvokeSoLib.getInstance()!=null){
				InvokeSoLib.getInstance().getDataBuffer(outParam);
			}
			Log.e("CA2", "总size:"+outParam.DataBuf.length);
			if(outParam.DataBuf!=null){
				temp = Base64ImgUtil.GetImageStr(outParam.DataBuf);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return temp;
	}
    
    /**
     * Uses the same pipeline as the indexed _getBestPhotoFromBottom, but returns the resulting
     * bytes instead of storing them in the library; it returns null on failure.
     */
    private byte[] transformPhoto(NV21PhotoBufParam outParam,int iIndex){
    	byte[] result = null;
		try{
			if(InvokeSoLib.getInstance()!=null){
				InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex,outParam);
			}
			Log.i("", "照片size:"+outParam.FeatureBuf.length);
			if(outParam.FeatureBuf!=null){
				// 获取原图
				mOutStream = new ByteArrayOutputStream();
				// The NV21 frame is compressed to a JPEG at quality 100 and then decoded into a
				// Bitmap so it can be transformed with a Matrix.
				mYuvImg = new YuvImage(outParam.FeatureBuf,ImageFormat.NV21, outParam.iWidth, outParam.iHeight, null);
				mOutStream.reset();
				mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth, outParam.iHeight), 100, mOutStream);
				mOutStream.write(mYuvImg.getYuvData());
				mBMPTemp = BitmapFactory.decodeByteArray(mOutStream.toByteArray(), 0, mOutStream.size());
				Matrix matrix = new Matrix(); 
	 			// Rotates by minus 90 degrees; the height check below uses the bitmap before
	 			// rotation.
	 			matrix.postRotate(-90);
	 			// 照片缩放
	 			 if (mBMPTemp.getHeight() > 240f) {
	 				// Example: a 640x480 frame has height 480, so the ratio is 0.5. Rotating and
	 				// scaling then yields a 240x320 bitmap.
	 				float height=mBMPTemp.getHeight();
		     		float ratio = 240f / height;
					matrix.postScale(ratio, ratio);
				}
	 			mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0, mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix, true);
	 			result = BmpUtil.Bitmap2Bytes(mBMPTemp);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(mOutStream!=null){
	
					mOutStream.close();
					
				}
				mYuvImg=null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		return result;
	}
	  
	/**
	 * Converts the face photo at iIndex the same way as transformPhoto, then stores the JPEG bytes
	 * back into the native library at the same index. It returns false only when an exception is
	 * caught.
	 */
	private boolean _getBestPhotoFromBottom(NV21PhotoBufParam outParam,int iIndex){
		try{
			if(InvokeSoLib.getInstance()!=null){
				InvokeSoLib.getInstance().getPhotoNV21Buffer(iIndex,outParam);
			}
			Log.i("", "照片size:"+outParam.FeatureBuf.length);
			if(outParam.FeatureBuf!=null){
				// 获取原图
				mOutStream = new ByteArrayOutputStream();
				mYuvImg = new YuvImage(outParam.FeatureBuf,ImageFormat.NV21, outParam.iWidth, outParam.iHeight, null);
				mOutStream.reset();
				mYuvImg.compressToJpeg(new Rect(0, 0, outParam.iWidth, outParam.iHeight), 100, mOutStream);
				mOutStream.write(mYuvImg.getYuvData());
				mBMPTemp = BitmapFactory.decodeByteArray(mOutStream.toByteArray(), 0, mOutStream.size());
				Matrix matrix = new Matrix(); 
	 			matrix.postRotate(-90);
	 			// 照片缩放
	 			 if (mBMPTemp.getHeight() > 240f) {
	 				float height=mBMPTemp.getHeight();
		     		float ratio = 240f / height;
					matrix.postScale(ratio, ratio);
				}
	 			mBMPTemp = Bitmap.createBitmap(mBMPTemp, 0, 0, mBMPTemp.getWidth(), mBMPTemp.getHeight(), matrix, true);
	 			byte[] JpgBuffer = BmpUtil.Bitmap2Bytes(mBMPTemp);
	 			// Writing back under the same index lets the later getDataBuffer call see the
	 			// re-encoded photos.
	 			InvokeSoLib.getInstance().setPhotoJpgBuffer(iIndex, JpgBuffer);
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			try {
				if(mOutStream!=null){
	
					mOutStream.close();
					
				}
				mYuvImg=null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
		return true;
	}

	/**
	 * Binds the header and all six image slots, and gives each slot a click listener and a load
	 * listener.
	 */
	private void initview() {
    	/** header **/
		btn_back = (RelativeLayout)findViewById(R.id.head_back); 
		btn_back.setOnClickListener(this); 
		head_title = (TextView)findViewById(R.id.head_title); 
		head_title.setText(R.string.credit_camera); 
		head_right = (RelativeLayout)findViewById(R.id.head_right); 
		head_right.setOnClickListener(this); 
		head_right_text = (TextView)findViewById(R.id.head_right_text); 
		head_right_text.setText(R.string.application_process_failed_ok);
    	
    	liv_ppto_job = (LoadImageView) findViewById(R.id.liv_ppto_job);
    	// Students get the two student book slots and no job slot; everyone else gets the job slot
    	// and no student slots.
    	if(identity==AlrorexUserManager.IDENTITY_STUDENT){
    		liv_ppto_job.setVisibility(View.GONE);
    		findViewById(R.id.tv_job_detail).setVisibility(View.GONE);
    	}else{
    		findViewById(R.id.rl_student_photo).setVisibility(View.GONE);
    		findViewById(R.id.tv_student_photo_detail).setVisibility(View.GONE);
    	}
    	liv_ppto_userphoto = (LoadImageView) findViewById(R.id.liv_ppto_userphoto);
    	liv_ppto_userphoto.setOnClickListener(this);
    	liv_ppto_userphoto.setOnLoadImageListener(this);
    	liv_ppto_idcard_p = (LoadImageView) findViewById(R.id.liv_ppto_idcard_p);
    	liv_ppto_idcard_p.setOnClickListener(this);
    	liv_ppto_idcard_p.setOnLoadImageListener(this);
    	liv_ppto_idcard_r = (LoadImageView) findViewById(R.id.liv_ppto_idcard_r);
    	liv_ppto_idcard_r.setOnClickListener(this);
    	liv_ppto_idcard_r.setOnLoadImageListener(this);
    	liv_student_idcard_p = (LoadImageView) findViewById(R.id.liv_student_idcard_p);
    	liv_student_idcard_p.setOnClickListener(this);
    	liv_student_idcard_p.setOnLoadImageListener(this);
    	liv_student_idcard_r = (LoadImageView) findViewById(R.id.liv_student_idcard_r);
    	liv_student_idcard_r.setOnClickListener(this);
    	liv_student_idcard_r.setOnLoadImageListener(this);
    	liv_ppto_job.setOnClickListener(this);
    	liv_ppto_job.setOnLoadImageListener(this);
    	btn_ppto_commit = (Button) findViewById(R.id.btn_ppto_commit);
    	// The commit button starts grey and unclickable; only checkPicCount makes it clickable.
    	btn_ppto_commit.setBackgroundResource(R.drawable.button_rounded_grey);
    	// In process mode the label reads as the loan-step action, otherwise as a plain confirm.
    	btn_ppto_commit.setText(isProcessMode() ? R.string.application_process_fg_loan :
    	R.string.application_process_failed_ok);
    	btn_ppto_commit.setOnClickListener(this);
    	btn_ppto_commit.setClickable(false);
    }
    
	/**
	 * Each slot starts a capture with its own title, description, sample image and DocumentDefine.
	 * The DocumentDefine's request code comes back in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the hand-held photo passes true as the last capture argument.
		case R.id.liv_ppto_userphoto:
			liv_ppto_userphoto.startTakePhoto(R.string.application_process_take_photo_myself_sh,
					R.string.application_process_take_photo_myself_sh_desc,
					R.drawable.personal_photo,DocumentDefine.HAND_HELD_ID,true);
			break;
		case R.id.liv_ppto_idcard_p:
			liv_ppto_idcard_p.startTakePhoto(R.string.application_process_take_photo_idcard_positive,
					R.string.application_process_take_photo_idcard_desc,
					R.drawable.sample_idcard_f,DocumentDefine.FRONT_ID,false);
			break;
		case R.id.liv_ppto_idcard_r:
			liv_ppto_idcard_r.startTakePhoto(R.string.application_process_take_photo_idcard_reverse,
					R.string.application_process_take_photo_idcard_desc,
					R.drawable.sample_idcard_z,DocumentDefine.BACK_ID,false);
			break;
		case R.id.liv_student_idcard_p:
			liv_student_idcard_p.startTakePhoto(R.string.application_process_take_photo_std_positive,
					R.string.application_process_take_photo_std_desc,
					R.drawable.sample_student_z,DocumentDefine.STUDENT_BOOK_COVER,false);
			break;
		case R.id.liv_student_idcard_r:
			liv_student_idcard_r.startTakePhoto(R.string.application_process_take_photo_std_reverse,
					R.string.application_process_take_photo_std_desc,
					R.drawable.sample_student_f,DocumentDefine.STUDENT_BOOK_PROFILE,false);
			break;
		case R.id.liv_ppto_job:
			// Builds the job description as plain text followed by an orange-highlighted suffix.
			SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.ns_job_photo_detail));
			SpannableStringBuilder highlight = new SpannableStringBuilder(getString(R.string.ns_job_photo_detail_highlight));
			highlight.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, highlight.length(), 
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			ssb = ssb.append(highlight);
			liv_ppto_job.startTakePhoto(
					getString(R.string.ns_job_photo_title),
					ssb,
					R.drawable.sample_job_approve,DocumentDefine.NS_EMPLOYMENT_PROOF,false);
			break;
		// The commit button and the header's right button share the same action.
		case R.id.btn_ppto_commit:
		case R.id.head_right:
			resultdata();
			break;
		case R.id.head_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
    /**
     * In process mode, leaving asks for confirmation first; the negative button just closes the
     * dialog.
     */
    @Override
    public void onBackPressed() {
    	if (isProcessMode()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("您确定要退出拍照认证吗？")
	                .setPositiveButton(R.string.Helper_dialog_message_PositiveButton,
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	            					finish();
	                            }
	                        });
			builder.setNegativeButton(R.string.Helper_dialog_message_NegativeButton,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
						}
					}).create().show();
		} else {
			finish();
		}
    }
    
    /**
     * Shows the instructions dialog for the live face check. Its take-photo callback opens
     * PictureActivity with a PersonTask holding the profile name and cnid.
     */
    private void startPersonalIdentify(){
    	TackPhotoDialog tackPhotoDialog = new TackPhotoDialog();
		final AlertDialog dialog=tackPhotoDialog.createTackPhotoDialog(PersonalAddPhotoActivity.this, 
				R.string.application_process_take_personal_auth,
				R.string.application_process_take_personal_auth_desc,
				R.drawable.sample_userphoto,
				false);
		dialog.show();
		tackPhotoDialog.takephoto = new TakePhotoImpi() {
			
			@Override
			public void takephoto(View v) {
				//点击事件
				/* 活体人脸认证 */
				if(cnid==null||name==null){
					Helper.showAlert(PersonalAddPhotoActivity.this, null, "对不起，请先填写完个人资料再进行此项操作");
					return;
				}
				
				// Disabling the button keeps a second tap from launching the camera twice while
				// the dialog closes.
				v.setClickable(false);
				v.setEnabled(false);
				dialog.dismiss();
				Toast.makeText(PersonalAddPhotoActivity.this, "正在启动摄像头，请稍等", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(PersonalAddPhotoActivity.this, PictureActivity.class);
				PersonTask person = new PersonTask();
				person.setStrPersonId(cnid);
				person.setStrPersonName(name);
				intent.putExtra(PERSONTASK, person);
				// The request code maps back to STUDENT_PERSONAL_IDENTIFY, which onActivityResult
				// sends to faceCheck.
				startActivityForResult(intent, DocumentDefine.STUDENT_PERSONAL_IDENTIFY.requestCode);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		};
    }
    
    /**
     * Maps the request code back to a DocumentDefine. A face-identify result goes to faceCheck
     * whatever the result code. Any other result is handled only on RESULT_OK, by uploading into
     * the matching slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	DocumentDefine docDefine = DocumentDefine.getDocumentDefine(requestCode);
    	if (docDefine == DocumentDefine.STUDENT_PERSONAL_IDENTIFY) {
			faceCheck(data);
		}else
    	if (resultCode == RESULT_OK) {
        	if (docDefine != null) {
    	    	switch (docDefine) {
				case HAND_HELD_ID:
					liv_ppto_userphoto.uploadImage(docDefine);
					// The face check is offered only after the hand-held photo, and only if a
					// front camera opens and the native library is present.
					if(checkCamera()){
						startPersonalIdentify();
					}else{
						Helper.showAlert(this, getString(R.string.alrorex_identity_error), getString(R.string.alrorex_camera_apply));
					}
					
					break;
				case FRONT_ID:
					liv_ppto_idcard_p.uploadImage(docDefine);
					break;
				case BACK_ID:
					liv_ppto_idcard_r.uploadImage(docDefine);
					break;
				case STUDENT_BOOK_COVER:
					liv_student_idcard_p.uploadImage(docDefine);
					break;
				case STUDENT_BOOK_PROFILE:
					liv_student_idcard_r.uploadImage(docDefine);
					break;
				case NS_EMPLOYMENT_PROOF:
					liv_ppto_job.uploadImage(docDefine);
					break;
				default:
					break;
				}
        	}
		}
    }
    
	/**
	 * Probes the first front-facing camera by opening it, reading its parameters and releasing it.
	 * A missing front camera, a failure to open, or an unloadable native library all return false.
	 */
	public boolean checkCamera(){
		try {
			boolean isCameraOk = false;
			int mNumberOfCameras = Camera.getNumberOfCameras();
			Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
		    for (int i = 0; i < mNumberOfCameras; i++) {
		        Camera.getCameraInfo(i, mCameraInfo);
		        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		        	// Opening the camera here is what detects a camera that is busy or not
		        	// permitted, because open throws in that case.
		        	Camera mcamera = Camera.open(i);
		        	mcamera.getParameters();
		        	mcamera.release();
		        	isCameraOk = true;
		            break;
		        }
		    }
		    // the face SDK must be available as well
		    return isCameraOk && InvokeSoLib.getInstance() != null;
		} catch (UnsatisfiedLinkError e) {
			// An UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch to
			// be turned into false.
			e.printStackTrace();
			return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	} 
    
    /**
     * In process mode this moves on to the application submit screen; otherwise it just closes.
     */
    private void resultdata() {
		if (isProcessMode()) {
			AlrorexUtil.pushSubmitApplicationActivity(this, null);
		} else {
			finish();
		}
	}    
    
    
    
    
    /**
     * Fills each slot from the server's list of stored thumbnails, keyed by each entry's
     * "doc_type".
     */
    public void initPicture(){
    	AlrorexApi.getThumbDocuments(new JSONArrayProcessor(this) {
			
			@Override
			public void success(JSONArray array) {
				try {
					for(int i =0;i<array.length();i++){
						JSONObject json = array.getJSONObject(i);
						// If the doc type maps to no DocumentDefine, the switch below throws a
						// NullPointerException, which lands in the catch.
						DocumentDefine d = DocumentDefine.getDocumentDefine(json.getString("doc_type"));
						String s = json.getString("url");
						switch (d) {
						case HAND_HELD_ID:
							liv_ppto_userphoto.setImageUrl(s,true);
							break;
						case FRONT_ID:
							liv_ppto_idcard_p.setImageUrl(s,true);
							break;
						case BACK_ID:
							liv_ppto_idcard_r.setImageUrl(s,true);
							break;
						case STUDENT_BOOK_COVER:
							liv_student_idcard_p.setImageUrl(s,true);
							break;
						case STUDENT_BOOK_PROFILE:
							liv_student_idcard_r.setImageUrl(s,true);
							break;
						case NS_EMPLOYMENT_PROOF:
							liv_ppto_job.setImageUrl(s,true);
							break;
						default:
							break;
						}
										
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure stops processing of the remaining entries and reports one local
					// error.
					localError();
				}
			}
			
			@Override
			public void error(int state, JSONObject json) throws Exception {
				
			}
		});
    }



    /**
     * Only successful loads set a flag; a failure leaves the earlier flag value unchanged.
     */
    @Override
    public void loadImage(LoadImageView view, boolean success) {
    	if(success){
    		switch (view.getId()) {
			case R.id.liv_ppto_userphoto:
				picLoad[0] = true;
				break;
			case R.id.liv_ppto_idcard_p:
				picLoad[1] = true;
				break;
			case R.id.liv_ppto_idcard_r:
				picLoad[2] = true;
				break;
			case R.id.liv_student_idcard_p:
				picLoad[3] = true;
				break;
			case R.id.liv_student_idcard_r:
				picLoad[4] = true;
				break;
			case R.id.liv_ppto_job:
				picLoad[5] = true;
				break;

			default:
				break;
			}
    		checkPicCount();
    	}
    	
    }
    /**
     * Students need flags 0 to 4, and other users need flags 0, 1, 2 and 5. For example, a
     * non-student with photo, ID front, ID back and job proof loaded gets an orange, clickable
     * button.
     */
    private void checkPicCount(){
    	if(identity==AlrorexUserManager.IDENTITY_STUDENT){
    		if(picLoad[0]&&picLoad[1]&&picLoad[2]&&picLoad[3]&&picLoad[4]){
        		btn_ppto_commit.setBackgroundResource(R.drawable.button_rounded_orange);
        		btn_ppto_commit.setClickable(true);
	    	}else{
	    		// This branch only makes the button unclickable again and does not change its
	    		// background.
	    		btn_ppto_commit.setClickable(false);
	    	}
    	}else{
    		if(picLoad[0]&&picLoad[1]&&picLoad[2]&&picLoad[5]){
        		btn_ppto_commit.setBackgroundResource(R.drawable.button_rounded_orange);
        		btn_ppto_commit.setClickable(true);
	    	}else{
	    		btn_ppto_commit.setClickable(false);
	    	}
    	}
    	
    }
}
