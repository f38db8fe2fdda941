/*
 * Lets the user declare themselves a worker or a student, then saves the choice on the server.
 * Tapping either image fills the one confirm dialog with that identity's text and picture and
 * records the pending type. Confirming sends the type; on success the type is stored locally,
 * HomeActivity is launched and this screen finishes, and on failure the stored type is reset to
 * unknown. The dialog is built once in onCreate and reused for both choices.
 */
package co.alrorex.comm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.uledai.R;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class IdentitySelectActiviy extends BaseActivity implements View.OnClickListener {

    /**
     * Built once and reused; each image tap overwrites its text and picture before showing it.
     */
    AlertDialog identityDialog;
    ImageView identityConfirmImage;
    TextView identityConfirmText;
    TextView identityConfirmDescText;
    View identityConfirmBtn;
    View identityCancelBtn;

    /**
     * Pending choice sent on confirm; the confirm button is reached only through the dialog, which
     * opens after an image tap sets this value.
     */
    private int identityType = AlrorexUserManager.IDENTITY_UNKNOW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_select);
        findViewById(R.id.worker_image).setOnClickListener(this);
        findViewById(R.id.student_image).setOnClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View confirmView = LayoutInflater.from(this).inflate(R.layout.identity_confirm_view, null);
        identityConfirmImage = (ImageView) confirmView.findViewById(R.id.identity_confirm_image);
        identityConfirmText = (TextView) confirmView.findViewById(R.id.identity_confirm_text);
        identityConfirmDescText = (TextView) confirmView.findViewById(R.id.identity_confirm_desc_text);
        identityConfirmBtn = confirmView.findViewById(R.id.identity_confirm_btn);
        identityConfirmBtn.setOnClickListener(this);
        identityCancelBtn = confirmView.findViewById(R.id.identity_cancel_btn);
        identityCancelBtn.setOnClickListener(this);
        builder.setView(confirmView);
        identityDialog = builder.create();
        // The dialog opens and closes with the calcultorAnimation style.
        identityDialog.getWindow().setWindowAnimations(R.style.calcultorAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.worker_image:
                identityConfirmText.setText(R.string.work_class_identify_text);
                identityConfirmImage.setImageResource(R.drawable.working_class_select);
                identityConfirmDescText.setText(R.string.identify_work_desc_text);
                identityType = AlrorexUserManager.IDENTITY_WORK_CLASS;
                identityDialog.show();
                break;
            case R.id.student_image:
                identityConfirmText.setText(R.string.student_identify_text);
                identityConfirmImage.setImageResource(R.drawable.student_select);
                identityConfirmDescText.setText(R.string.identify_student_desc_text);
                identityType = AlrorexUserManager.IDENTITY_STUDENT;
                identityDialog.show();
                break;
            // Cancel only closes the dialog; identityType keeps the last choice until another
            // image is tapped.
            case R.id.identity_cancel_btn:
                identityDialog.hide();
                break;
            case R.id.identity_confirm_btn:
                // The confirm and cancel views are passed to the processor along with the
                // activity.
                AlrorexApi.setUserIdentity(identityType, new JSONObjectProcessor(this, identityConfirmBtn, identityCancelBtn) {

                    @Override
                    public void success(JSONObject json) throws Exception {
                        // Installments are requested with no processor, so their result isn't
                        // handled here.
                        AlrorexApi.getInstallments(null);
                        // The identity is stored locally only after the server accepts it.
                        AlrorexUserManager.getInstance().setIdentityType(IdentitySelectActiviy.this.identityType);
                        HomeActivity.launch(IdentitySelectActiviy.this, false);
                        IdentitySelectActiviy.this.finish();
                        IdentitySelectActiviy.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }

                    @Override
                    public void error(int status, JSONObject json) throws Exception {
                        // A rejected request leaves the local identity unknown rather than keeping
                        // any earlier value.
                        AlrorexUserManager.getInstance().setIdentityType(AlrorexUserManager.IDENTITY_UNKNOW);
                    }
                });
                break;
        }

    }

    /**
     * Unlike HomeActivity, this always uses doubleBackKeyDownThenExit, whatever the API state.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.doubleBackKeyDownThenExit(keyCode, event);
    }

}
