package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.alrorex.comm.TestHost;
import co.alrorex.comm.witget.LoadImageView;
import co.alrorex.uledai.R;
import standin.Host;
import standin.LendingState;

/** Photo proofs: taking one, its upload to the stand-in, the thumbnails it serves back, the commit button. */
@RunWith(RobolectricTestRunner.class)
public class PhotoProofTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private String mobile;

	@Before
	public void setUp() throws Exception {
		mobile = TestHost.signIn(2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void takenProofIsUploadedAndTheLastRequiredSlotTurnsOnCommit() throws Exception {
		seed("id_handheld_proof", image(400, 250, Color.ORANGE));
		seed("id_front_proof", image(400, 250, Color.BLUE));
		seed("employment_proof", image(400, 250, Color.GREEN));
		PersonalAddPhotoActivity activity = Robolectric.buildActivity(PersonalAddPhotoActivity.class).setup().get();
		LoadImageView front = (LoadImageView) activity.findViewById(R.id.liv_ppto_idcard_p);
		TestHost.waitFor("thumbnails", () -> shown(activity, R.id.liv_ppto_userphoto) && shown(activity, R.id.liv_ppto_idcard_p)
				&& shown(activity, R.id.liv_ppto_job));
		// the stand-in's thumbnail (200 px on the long side), fetched by the app
		assertEquals(200, ((BitmapDrawable) ((ImageView) front.findViewById(R.id.iv_image)).getDrawable()).getBitmap().getWidth());
		assertFalse(activity.findViewById(R.id.btn_ppto_commit).isClickable());

		// a camera photo taken sideways: 1200x900 with EXIF orientation "turn 90°"
		Intent capture = tapAndCapture(activity, R.id.liv_ppto_idcard_r, image(1200, 900, Color.RED), ExifInterface.ORIENTATION_ROTATE_90);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertEquals(0, capture.getIntExtra("android.intent.extras.CAMERA_FACING", -1));
		TestHost.waitFor("upload", () -> activity.findViewById(R.id.btn_ppto_commit).isClickable());
		// the photo was taken into the app's own folder, not the shared one, and is gone once sent
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertFalse(photo.getPath().startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
		assertFalse(photo.exists());

		// uploaded upright at half size, with the capture's EXIF but not its orientation
		byte[] sent = TestHost.user(mobile).documents.get("id_back_proof").data;
		BufferedImage stored = ImageIO.read(new ByteArrayInputStream(sent));
		assertEquals(450, stored.getWidth());
		assertEquals(600, stored.getHeight());
		ExifInterface exif = new ExifInterface(new ByteArrayInputStream(sent));
		assertEquals("TestCam", exif.getAttribute(ExifInterface.TAG_MODEL));
		assertEquals(ExifInterface.ORIENTATION_UNDEFINED, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		assertTrue(shown(activity, R.id.liv_ppto_idcard_r));
	}

	@Test
	public void refusedUploadSaysSoAndLeavesTheSlotToRetake() throws Exception {
		PersonalAddPhotoActivity activity = Robolectric.buildActivity(PersonalAddPhotoActivity.class).setup().get();
		TestHost.settle(300);
		// too small for the back-end to read
		tapAndCapture(activity, R.id.liv_ppto_job, image(320, 200, Color.GRAY), ExifInterface.ORIENTATION_NORMAL);
		TestHost.waitFor("refusal", () -> ShadowToast.showedToast("上传照片失败"));
		assertTrue(ShadowToast.showedToast("照片太小或无法识别，请重新拍摄"));
		assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.liv_ppto_job).findViewById(R.id.vf_viewflipper)).getDisplayedChild());
		assertTrue(TestHost.user(mobile).documents.isEmpty());
	}

	/** Taps a proof, starts the camera from the dialog, and plays the camera app: writes the photo where asked. */
	static Intent tapAndCapture(Activity activity, int proof, byte[] jpeg, int orientation) throws Exception {
		activity.findViewById(proof).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ll_dtp_tackphoto).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), jpeg);
		ExifInterface exif = new ExifInterface(out.getPath());
		exif.setAttribute(ExifInterface.TAG_MODEL, "TestCam");
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		return started.intent;
	}

	static boolean shown(Activity activity, int proof) {
		return ((ViewFlipper) activity.findViewById(proof).findViewById(R.id.vf_viewflipper)).getDisplayedChild() == 1;
	}

	private void seed(String type, byte[] data) {
		LendingState st = Host.state();
		synchronized (st) {
			LendingState.Doc d = new LendingState.Doc();
			d.id = st.newId();
			d.type = type;
			d.contentType = "image/jpeg";
			d.data = data;
			d.thumb = standin.StandinServer.thumbnail(data, 200);
			d.createdAt = st.nowText();
			st.users.get(mobile).documents.put(type, d);
		}
	}

	static byte[] image(int w, int h, Color color) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillRect(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
