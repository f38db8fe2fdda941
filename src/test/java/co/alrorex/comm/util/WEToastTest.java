package co.alrorex.comm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import co.alrorex.comm.TestHost;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.alrorex.uledai.R;

/** The resource pipeline: a first-commit class shows its aapt-built layout and art under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class WEToastTest {

	@Rule
	public final TestRule appWork = TestHost.appWorkEndsWithTheTest();

	@Test
	public void showsItsLayoutWithMessageAndIcon() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WEToast toast = WEToast.showSuccess(activity, "已保存");

		assertTrue(toast.isShowing());
		TextView message = (TextView) toast.findViewById(R.id.toastMessage);
		assertEquals("已保存", message.getText().toString());
		ImageView icon = (ImageView) toast.findViewById(R.id.toastImageView);
		assertEquals(View.VISIBLE, icon.getVisibility());
		Drawable drawable = icon.getDrawable();
		assertEquals(R.drawable.toast_ok, shadowOf(drawable).getCreatedFromResId());
	}

	@Test
	public void plainMessageHidesTheIcon() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WEToast toast = WEToast.showMessage(activity, "请稍候");
		assertEquals(View.GONE, toast.findViewById(R.id.toastImageView).getVisibility());
	}
}
