/*
 * Maps loan, repayment and coupon state strings to display: badge text, background and text color
 * on TextViews, value and color on a RoundProgressBar, date labels, and small int codes. Each
 * method is an if/else or switch chain over fixed keys such as "applied", "aip", "disbursed",
 * "overdue" and "settled". An unmatched key changes nothing, so the view keeps whatever it showed
 * before. Most methods return early when the view or state is null. The loan keys recur in
 * judgeStates, progress, progressStates and the time methods, so a new state has to be added to
 * each chain.
 */
package co.alrorex.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import co.alrorex.comm.activity.RoundProgressBar;
import co.alrorex.comm.api.bean.LoanApplication;
import co.alrorex.uledai.R;

public class StateUtil {

	/**
	 * Red badges mark rejected, returned and overdue loans, orange marks approved and
	 * awaiting-disbursement ones, and green marks finished ones; other keys leave the text as it
	 * was.
	 */
	public static void judgeStates(Context context,TextView text,String state){
	    if(text==null||state==null)
	        return;
	    if("applied".equals(state)){ //已申请
	        text.setBackgroundResource(R.drawable.rounded_stroke_1dp_grey);
	        text.setTextColor(context.getResources().getColor(R.color.btn_grey));
	        text.setText( "正在审核");

	    }else if("rejected".equals(state)){//被拒绝
	        text.setBackgroundResource(R.drawable.rounded_solid_red);
	        text.setTextColor(Color.WHITE);
	        text.setText("已拒绝");

	    }else if("push_backed".equals(state)){//已退回
	        text.setBackgroundResource(R.drawable.rounded_solid_red);
	        text.setTextColor(Color.WHITE);
	        text.setText( "已退回");

	    }else if("aip".equals(state)){//已通过
	        text.setBackgroundResource(R.drawable.rounded_solid_orange);
	        text.setTextColor(Color.WHITE);
	        text.setText( "审批通过，请确认");

	    }else if("confirmed".equals(state)){//等待放款
	        text.setBackgroundResource(R.drawable.rounded_solid_orange);
	        text.setTextColor(Color.WHITE);
	        text.setText("等待放款");

	    }else if("disbursed".equals(state)){//待还款
	        text.setBackgroundResource(R.drawable.rounded_stroke_1dp_orange);
	        text.setTextColor(context.getResources().getColor(R.color.btn_orange));
	        text.setText("还款中");

	    }else if("closed".equals(state)){ //已结清
	        text.setBackgroundResource(R.drawable.rounded_solid_green);
	        text.setTextColor(Color.WHITE);
	        text.setText("已结清");

	    }else if("overdue".equals(state)){//逾期
	        text.setBackgroundResource(R.drawable.rounded_solid_red);
	        text.setTextColor(Color.WHITE);
	        text.setText("逾期中");

	    }else if("open".equals(state)){ //计划
	        text.setBackgroundResource(R.drawable.rounded_stroke_1dp_green);
	        text.setTextColor(context.getResources().getColor(R.color.green));
	        text.setText("计划");

	    }else if("settled".equals(state)){ //已结清
	        text.setBackgroundResource(R.drawable.rounded_stroke_1dp_green);
	        text.setTextColor(context.getResources().getColor(R.color.green));
	        text.setText("完成");
	    }
	}

	/**
	 * loanApplication must be non-null, since only text is checked.
	 */
	public static void judgeStates(Context context, TextView text, LoanApplication loanApplication){
		if(text==null){
			return ;
		}
		judgeStates(context,text,loanApplication.getState());
		// Runs after the state badge so that an ongoing repayment always overrides it, for example
		// a "disbursed" loan shows "资金处理中" instead of "还款中".
		if(loanApplication.isDoingRepayment()){
			text.setBackgroundResource(R.drawable.rounded_stroke_1dp_orange);
			text.setTextColor(context.getResources().getColor(R.color.btn_orange));
			text.setText("资金处理中");
		}

	}
	/**
	 * f is used only for "disbursed" and "overdue"; other known states get fixed values. For
	 * example, "disbursed" with f=45 shows 45, "open" shows 20 and "closed" shows 100.
	 */
	public static void progress(Context context,RoundProgressBar roundProgressBar,String string,int f){
	    if (roundProgressBar==null||string==null)
	        return;

	    if("applied".equals(string)){ //已申请
	        roundProgressBar.setProgress(0);

	    }else if("rejected".equals(string)){//被拒绝
	        roundProgressBar.setProgress(0);

	    }else if("push_backed".equals(string)){//已退回
	        roundProgressBar.setProgress(0);

	    }else if("aip".equals(string)){//已通过
	        roundProgressBar.setProgress(0);

	    }else if("confirmed".equals(string)){//等待放款
	        roundProgressBar.setProgress(0);

	    }else if("disbursed".equals(string)){//待还款
	        roundProgressBar.setProgress(f);

	    }else if("closed".equals(string)){ //已结清
	        roundProgressBar.setProgress(100);

	    }else if("overdue".equals(string)){//逾期
	        roundProgressBar.setProgress(f);

	    }else if("open".equals(string)){ //计划
	        roundProgressBar.setProgress(20);

	    }else if("settled".equals(string)){ //已结清
	        roundProgressBar.setProgress(100);

	    }
	}
    /**
     * Picks the bar color: grey for applied; red for rejected, push_backed and overdue; orange for
     * aip, confirmed and disbursed; green for closed, open and settled.
     */
    public static void progressStates(Context context,RoundProgressBar roundProgressBar,String string){
        if (roundProgressBar==null||string==null)
            return;

        if("applied".equals(string)){ //已申请
            roundProgressBar.setPrimaryColor(context.getResources().getColor(R.color.btn_grey));

        }else if("rejected".equals(string)){//被拒绝
            roundProgressBar.setPrimaryColor(Color.RED);

        }else if("push_backed".equals(string)){//已退回
            roundProgressBar.setPrimaryColor(Color.RED);

        }else if("aip".equals(string)){//已通过
            roundProgressBar.setPrimaryColor(context.getResources().getColor(R.color.btn_orange));

        }else if("confirmed".equals(string)){//等待放款
            roundProgressBar.setPrimaryColor(context.getResources().getColor(R.color.btn_orange));

        }else if("disbursed".equals(string)){//待还款
            roundProgressBar.setPrimaryColor(context.getResources().getColor(R.color.btn_orange));

        }else if("closed".equals(string)){ //已结清
            roundProgressBar.setPrimaryColor(context.getResources().getColor(R.color.green));

        }else if("overdue".equals(string)){//逾期
            roundProgressBar.setPrimaryColor(Color.RED);

        }else if("open".equals(string)){ //计划
            roundProgressBar.setPrimaryColor(context.getResources().getColor(R.color.green));

        }else if("settled".equals(string)){ //已结清
            roundProgressBar.setPrimaryColor(context.getResources().getColor(R.color.green));

        }
    }

	/**
	 * Coupon state keys; stateHelper matches AVAILABLE and REDEEMED.
	 */
	public static final String AVAILABLE = "available";
	public static final String REDEEMED = "redeemed";
	public static final String EXPRIED = "expired";

	/**
	 * tenor, applytime and loan are used without null checks, so they must be non-null whenever
	 * time and state are.
	 */
	public static void loanRepaytime(Context context,TextView time,TextView tenor,TextView applytime,String state,LoanApplication loan){
		if(time==null||state==null){
			return ;
		}
		 if("aip".equals(state) || "rejected".equals(state)){//已通过
			 time.setText("审核时间:");
			 tenor.setText(DateUtil.getYMDTST(loan.getApproved_at()));
			 applytime.setText("");

		 }else  if("disbursed".equals(state) || "overdue".equals(state) || "closed".equals(state)){
			 time.setText("还款时间:");
	        String string = loan.getTenor();
	        // The two tests are complementary: "1M" shows only the final due date, while any other
	        // tenor shows the first-month due date in tenor and "/" plus the final due date in
	        // applytime. getTenor() must not return null.
	        if(string.equals("1M")){
	        	tenor.setText(DateUtil.getYMDTST(loan.getDue_datetime()));
				 applytime.setText("");
	        }
	        if(!string.equals("1M")){
	        	tenor.setText(DateUtil.getYMDTST(loan.getDue_datetime_1m()));
				 applytime.setText("/"+DateUtil.getYMDTST(loan.getDue_datetime()));
	        }

	    }else{ //已申请
        	// Every state not handled above, such as applied, push_backed or confirmed, shows the
        	// application date.
        	time.setText("申请时间:");
			tenor.setText(DateUtil.getYMDTST(loan.getApplied_at()));
			applytime.setText("");

		}
	}
	/*
	        * 首页列表页面的还款时间
	        *
	        */
	public static void loansRepaytime(Context context,TextView time,String state,LoanApplication loan){
		if(time==null||state==null){
			return ;
		}
		if(("applied").equals(state) ||
				("rejected").equals(state)||("push_backed").equals(state)){//已申请
			time.setText( "申请时间:");
			time.setText(DateUtil.getYMDTST(loan.getApplied_at()));
		}
		if("aip".equals(loan.getState())){//已通过
			time.setText( "审核时间:");
			time.setText(DateUtil.getYMDTST(loan.getApproved_at()));
		}
		if("disbursed".equals(loan.getState())|| "overdue".equals(loan.getState())|| "closed".equals(loan.getState())){//待还款
			time.setText( "还款时间:");
			String string = loan.getTenor();
			if(string.equals("1M")){
				time.setText(DateUtil.getYMDTST(loan.getDue_datetime()));
			}
			if(!string.equals("1M")){
				// For tenors other than "1M", both dates go into one string, first-month due date
				// then final due date, separated by "/".
				time.setText(DateUtil.getYMDTST(loan.getDue_datetime_1m())+"/"+DateUtil.getYMDTST(loan.getDue_datetime()));
			}
		}
	}
	
	/**
     * 详细情况会计划时候的标识
     * @param context
     * @param tv_state
     * @param state
     */
    public static void judgeStates(Context context,TextView tv_state,int state){
        // Codes 0, 1 and 2 mean plan, complete and overdue; any other value leaves tv_state
        // unchanged. tv_state is not null-checked.
        switch (state) {
            case 0: // 计划
                tv_state.setTextColor(context.getResources().getColor(R.color.green));
                tv_state.setText("计划");
                break;
            case 1: // 成功
                tv_state.setTextColor(context.getResources().getColor(R.color.green));
                tv_state.setText("完成");
                break;
            case 2:    // 逾期
                tv_state.setTextColor(Color.RED);
                tv_state.setText("逾期");
                break;
            default:
                break;
        }
    }
    
    
    /**
     * 将每期还款的状态改变为数字
     * @return
     */
    public static int judgeStates(String state){
        // Null, empty or unknown states all map to 0; for example, "settled" gives 1, "open" 2 and
        // "overdue" 3.
        if(state!=null&&!"".equals(state)){
            if ("settled".equals(state)) {
                return 1;
            } else if("open".equals(state)){
                return 2;
            }else if("overdue".equals(state)){//逾期
                return 3;
            }
        }
        return 0;
    }
    

    
    /**
     * 设置还款记录每一个条目的状态和颜色
     * @param text
     * @param state
     */
    private static void stateHelper(Context context,TextView text, String state){
        // One table serves both payment records (process, failed, succeed) and coupons (REDEEMED,
        // AVAILABLE); an expired coupon, like any other unmatched key, leaves the view unchanged.
        if(text==null||state==null)
            return;
        if("process".equals(state)){ //正在处理
            text.setBackgroundResource(R.drawable.rounded_stroke_1dp_grey);
            text.setTextColor(context.getResources().getColor(R.color.btn_grey));
            text.setText( "正在处理");

        }else if("failed".equals(state)){ //失败
            text.setBackgroundResource(R.drawable.rounded_solid_red);
            text.setTextColor(Color.WHITE);
            text.setText("失败");

        }else if("succeed".equals(state)){ //成功
            text.setBackgroundResource(R.drawable.rounded_solid_green);
            text.setTextColor(Color.WHITE);
            text.setText( "成功");

        }else if(REDEEMED.equals(state)){ //已使用
            text.setBackgroundResource(R.drawable.rounded_solid_red);
            text.setTextColor(Color.WHITE);
            text.setText( "已使用");

        }else if(AVAILABLE.equals(state)){ //有效
            text.setBackgroundResource(R.drawable.rounded_solid_green);
            text.setTextColor(Color.WHITE);
            text.setText( "有效");
        }
    }
    /**
     * 设置还款纪录单一条目的显示状态
     * @param text
     * @param state
     */
    public static void paymentDetailState(Context context,TextView text, String state){
        // Delegates to stateHelper, so payment and coupon keys share the same mapping.
        stateHelper(context, text, state);
    }

    /**
     * @param text
     * @param state
     */
    public static void couponsDetailState(Context context,TextView text, String state){
        stateHelper(context, text, state);
    }
    /**
     * 根据借款的状态判断是否是可还款状态
     * @param state 借款状态
     * @return 是否可还款
     */
    public static boolean isRepayAvailable(String state){
        // Only "disbursed" and "overdue" allow repayment; null and every other state give false.
        if(state!=null){
            return "disbursed".equals(state)||"overdue".equals(state);
        }
        return false;
    }
    
    /**
     * 根据借款的状态判断是否是可以查看协议
     * @param state 借款状态
     * @return 是否可查看协议
     */
    public static boolean isRepayLookXieYi(String state){
        // Only "push_backed" allows viewing the agreement; null gives false.
        if(state!=null){
            return "push_backed".equals(state);
        }
        return false;
    }
}
