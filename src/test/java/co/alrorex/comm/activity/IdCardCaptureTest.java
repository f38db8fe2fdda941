package co.alrorex.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.opencv.android.JavaCameraView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import co.alrorex.comm.TestHost;
import co.alrorex.uledai.R;

/** The ID-front capture: OpenCV finds the card's four edges in the camera frames and crops it. */
@RunWith(RobolectricTestRunner.class)
public class IdCardCaptureTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	private String mobile;
	private ActivityController<CnCardCameraActivity> camera;

	@Before
	public void setUp() throws Exception {
		mobile = TestHost.signIn(2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		System.clearProperty(JavaCameraView.IMAGE_PROPERTY);
		if (camera != null) {
			camera.pause().stop().destroy();
		}
	}

	@Test
	public void cardInTheBoxIsCroppedSavedAndUploaded() throws Exception {
		PersonalAddPhotoActivity photos = Robolectric.buildActivity(PersonalAddPhotoActivity.class).setup().get();
		Intent intent = openCamera(photos);
		CnCardCameraActivity activity = camera.get();
		View review = activity.findViewById(R.id.layout_camera_review);
		TestHost.waitFor("card found", () -> review.getVisibility() == View.VISIBLE);

		activity.findViewById(R.id.tx_camera_confirm).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// the camera's 1280x720 frame: the 684x432 box around the card plus 1/30 of the width on each side
		File saved = new File(intent.getStringExtra(CnCardCameraActivity.SAVE_FILE_NAME));
		BufferedImage crop = ImageIO.read(saved);
		assertEquals(768, crop.getWidth());
		assertEquals(516, crop.getHeight());
		assertTrue(new Color(crop.getRGB(384, 258)).getBlue() > 200);
		assertTrue(new Color(crop.getRGB(10, 10)).getBlue() < 100);

		shadowOf(photos).receiveResult(intent, Activity.RESULT_OK, null);
		TestHost.waitFor("upload", () -> TestHost.user(mobile).documents.containsKey("id_front_proof"));
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(TestHost.user(mobile).documents.get("id_front_proof").data));
		assertEquals(768, sent.getWidth());
	}

	@Test
	public void withoutACardItKeepsScanningAndSavesNothing() throws Exception {
		BufferedImage img = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, 1280, 720);
		// a card held too far away: well inside the box, none of its edges on the box's
		g.setColor(Color.WHITE);
		g.fillRect(500, 280, 280, 170);
		g.dispose();
		File frame = File.createTempFile("no-card", ".png");
		ImageIO.write(img, "png", frame);
		System.setProperty(JavaCameraView.IMAGE_PROPERTY, frame.getPath());

		PersonalAddPhotoActivity photos = Robolectric.buildActivity(PersonalAddPhotoActivity.class).setup().get();
		Intent intent = openCamera(photos);
		CnCardCameraActivity activity = camera.get();
		Field box = CnCardCameraActivity.class.getDeclaredField("cvHoughResult");
		box.setAccessible(true);
		TestHost.waitFor("frames scanned", () -> {
			try {
				return box.get(activity) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		TestHost.settle(1000);
		assertEquals(View.GONE, activity.findViewById(R.id.layout_camera_review).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_camera_example).getVisibility());

		activity.findViewById(R.id.tx_camera_confirm).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(!new File(intent.getStringExtra(CnCardCameraActivity.SAVE_FILE_NAME)).exists());
	}

	/** Taps the ID front and starts the capture screen the app asked for. */
	private Intent openCamera(PersonalAddPhotoActivity photos) {
		TestHost.settle(200);
		photos.findViewById(R.id.liv_ppto_idcard_p).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_dtp_tackphoto).performClick();
		ShadowActivity.IntentForResult started = shadowOf(photos).getNextStartedActivityForResult();
		assertEquals(CnCardCameraActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(101, started.requestCode);
		camera = Robolectric.buildActivity(CnCardCameraActivity.class, started.intent).setup();
		return started.intent;
	}
}
