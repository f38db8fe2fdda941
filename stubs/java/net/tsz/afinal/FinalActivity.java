// Stand-in for afinal's FinalActivity (net.tsz.afinal.FinalActivity): initInjectedView sets each @ViewInject field
// of the activity (its own class and its superclasses up to Activity) to findViewById(id).
package net.tsz.afinal;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;

public class FinalActivity extends Activity {

	public static void initInjectedView(Activity activity) {
		for (Class<?> type = activity.getClass(); type != null && type != Activity.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = activity.findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(activity, view);
				} catch (Exception e) {
					Log.e("FinalActivity", "cannot inject " + field.getName(), e);
				}
			}
		}
	}
}
