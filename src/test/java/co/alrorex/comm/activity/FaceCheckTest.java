package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.junyufr.szt.struct.OFDataParam;
import com.junyufr.szt.util.ImageFrameSource;
import com.junyufr.szt.util.InvokeSoLib;

import java.awt.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.alrorex.comm.TestHost;
import co.alrorex.comm.util.PersonalIdentify;
import co.alrorex.uledai.R;
import standin.LendingState;

/** The live face check chained after the hand-held photo: PictureActivity → AuthActivity → checkFace2. */
@RunWith(RobolectricTestRunner.class)
public class FaceCheckTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private String mobile;
	private PersonalAddPhotoActivity photos;
	private PictureActivity picture;
	private Intent pictureIntent;
	private AuthActivity auth;
	private Intent authIntent;

	@Before
	public void setUp() throws Exception {
		mobile = TestHost.signIn(2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LendingState.User u = TestHost.user(mobile);
		synchronized (standin.Host.state()) {
			u.salariatProfile = new JSONObject();
			u.salariatProfile.put("name", "王小明");
			u.salariatProfile.put("cnid", "11010119900307123X");
		}
	}

	@After
	public void tearDown() {
		System.clearProperty(ImageFrameSource.IMAGE_PROPERTY);
	}

	@Test
	public void passedCheckPostsTheBestPhotosToTheToolsServer() throws Exception {
		startCheck();
		TestHost.advance(6000);
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

		returnToPhotos();
		assertEquals(PersonalIdentify.RESAULT_CODE_OK, shadowOf(picture).getResultCode());
		TestHost.waitFor("face check", () -> !TestHost.user(mobile).faceChecks.isEmpty());
		JSONObject check = TestHost.user(mobile).faceChecks.get(0);
		assertEquals("pass", check.getString("result"));
		assertEquals("王小明", check.getString("name"));
		// the JPEGs of all three best photos, each in its own slot, went out
		OFDataParam sent = new OFDataParam();
		assertEquals(3, InvokeSoLib.getInstance().getDataBuffer(sent));
		assertEquals(sent.DataBuf.length, check.getIntValue("photo_bytes"));
		assertNull(PersonalAddPhotoActivity.person);
	}

	@Test
	public void nobodyInFrontOfTheCameraFailsAndNothingIsPosted() throws Exception {
		System.setProperty(ImageFrameSource.IMAGE_PROPERTY, "/nonexistent/face.png");
		startCheck();
		TestHost.advance(6000);
		assertEquals(auth.getString(R.string.hint_msg_timeout), ((TextView) auth.findViewById(R.id.hint_msg)).getText().toString());
		assertTrue(auth.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
		assertFalse(PersonalAddPhotoActivity.person.isbBodySuccess());

		returnToPhotos();
		assertEquals(PersonalIdentify.RESAULT_CODE_FALSE, shadowOf(picture).getResultCode());
		TestHost.settle(500);
		assertTrue(TestHost.user(mobile).faceChecks.isEmpty());
		assertNull(PersonalAddPhotoActivity.person);
	}

	@Test
	public void withoutAFrontCameraTheCheckIsNotOffered() throws Exception {
		takeHandHeldPhoto();
		assertEquals(photos.getString(R.string.alrorex_camera_apply),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(photos).getNextStartedActivityForResult());
		TestHost.waitFor("upload", () -> TestHost.user(mobile).documents.containsKey("id_handheld_proof"));
	}

	private void takeHandHeldPhoto() throws Exception {
		photos = Robolectric.buildActivity(PersonalAddPhotoActivity.class).setup().get();
		TestHost.settle(300);
		Intent capture = PhotoProofTest.tapAndCapture(photos, R.id.liv_ppto_userphoto, PhotoProofTest.image(800, 600, Color.PINK),
				ExifInterface.ORIENTATION_NORMAL);
		assertEquals(1, capture.getIntExtra("android.intent.extras.CAMERA_FACING", -1));
	}

	/** With a front camera: the hand-held photo, then the face-check dialog, PictureActivity and the AuthActivity it starts. */
	private void startCheck() throws Exception {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		takeHandHeldPhoto();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_dtp_tackphoto).performClick();
		assertEquals("正在启动摄像头，请稍等", ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult started = shadowOf(photos).getNextStartedActivityForResult();
		assertEquals(123, started.requestCode);
		pictureIntent = started.intent;
		picture = Robolectric.buildActivity(PictureActivity.class, pictureIntent).setup().get();
		authIntent = shadowOf(picture).getNextStartedActivityForResult().intent;
		auth = Robolectric.buildActivity(AuthActivity.class, authIntent).setup().get();
		// the camera screen is embedded
		assertEquals(1, ((ViewGroup) auth.findViewById(R.id.CameraActivity_TakeInfo)).getChildCount());
	}

	/** Hands AuthActivity's result to PictureActivity, and PictureActivity's to the photo screen. */
	private void returnToPhotos() {
		shadowOf(picture).receiveResult(authIntent, shadowOf(auth).getResultCode(), null);
		assertTrue(picture.isFinishing());
		shadowOf(photos).receiveResult(pictureIntent, shadowOf(picture).getResultCode(), null);
	}
}
