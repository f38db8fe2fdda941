package standin;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in: under Robolectric on SDK 35 the platform's SDK-sandbox check that
 * LocalActivityManager.startActivity makes has no system context and throws. No intent of this
 * app is an SDK-sandbox activity, which is what this shadow answers, so AuthActivity can embed its
 * camera screen.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
