/*
 * Offers two ways to start a loan application and carries the promotion code from the launching
 * Intent into either one. The fast path puts the code into CreditInfoActivity's static fields and
 * then starts that activity. The normal path passes the code to LoanApplicationApply and calls
 * apply. Each control disables itself when clicked, so a second tap cannot start the flow twice,
 * and onStart enables both again when the user comes back to this screen.
 */
package co.alrorex.comm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.alrorex.comm.util.LoanApplicationApply;
import co.alrorex.uledai.R;

public class ChooseModeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which callers pass the promotion code; if the extra is missing,
     * promotionCode is null and that null is passed on.
     */
    public static final String EXTRA_KEY_PROMOTION_CODE = "EXTRA_KEY_PROMOTION_CODE";

    private TextView head_title, head_right;
    private View btn_back, rl_fast_mode;
    private Button btn_normal_mode;

    private String promotionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promotionCode = getIntent().getStringExtra(EXTRA_KEY_PROMOTION_CODE);
        setContentView(R.layout.activity_choose_mode);
        initView();
    }

    private void initView() {
        head_right = (TextView) findViewById(R.id.head_right_text);
        head_right.setVisibility(View.GONE);
        btn_back = findViewById(R.id.head_back);
        btn_back.setOnClickListener(this);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText(R.string.choose_mode_title);
        rl_fast_mode = findViewById(R.id.rl_fast_mode);
        rl_fast_mode.setOnClickListener(this);
        btn_normal_mode = (Button) findViewById(R.id.btn_normal_mode);
        btn_normal_mode.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Undoes the disabling done in onClick, so both choices work again after returning from
        // either flow.
        rl_fast_mode.setEnabled(true);
        btn_normal_mode.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_fast_mode:
                rl_fast_mode.setEnabled(false);
                // The values go into static fields instead of Intent extras, so they are assigned
                // before startActivity and stay set afterwards.
                CreditInfoActivity.isFromLoanApplication = true;
                CreditInfoActivity.promotionCode = promotionCode;
                Intent intent = new Intent(this, CreditInfoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.btn_normal_mode:
                btn_normal_mode.setEnabled(false);
                new LoanApplicationApply(this).setPromotionCode(promotionCode).apply();
                break;
            case R.id.head_back:
                finish();
                break;
        }
    }
}
