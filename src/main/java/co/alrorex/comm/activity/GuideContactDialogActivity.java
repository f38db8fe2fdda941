/*
 * Shows a title-less contact prompt. Tapping the add-now button returns RESULT_OK to the caller
 * and closes the screen.
 */
package co.alrorex.comm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import co.alrorex.uledai.R;

public class GuideContactDialogActivity extends Activity implements View.OnClickListener {

    private Button btn_add_now;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide_contact);
        btn_add_now = (Button) findViewById(R.id.btn_add_now);
        btn_add_now.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only btn_add_now is registered, so any click means the user accepted. The result is set
        // before finish so the caller receives it.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
