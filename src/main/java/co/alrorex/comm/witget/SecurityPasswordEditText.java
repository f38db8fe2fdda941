/*
 * A six-box PIN entry widget that inflates six single-character EditTexts, masks each with a dot
 * transformation, moves focus forward as each box gets one character and moves it back on delete.
 * One shared TextWatcher, one shared key listener and this view's touch listener drive all six
 * boxes, so what happens depends on which box has focus, not on which box fired. When the sixth
 * box fills, focus moves to the root view and the six texts are joined. If the result is six
 * characters long, the keyboard is hidden and the registered OnEditTextListener receives
 * inputComplete(1, digits).
 */
package co.alrorex.comm.witget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import co.alrorex.comm.util.Helper;
import co.alrorex.uledai.R;

public class SecurityPasswordEditText extends LinearLayout implements View.OnTouchListener {
	private EditText one_pwd, two_pwd, three_pwd, four_pwd, five_pwd, six_pwd;
	private onKeyListeners onkeylistener;
	private AsteriskPasswordTransformationMethod asteriskPassword;
	private TextWatcher tw_pwd;
	/**
	 * Joined text captured when the sixth box fills; any delete key press resets it to empty.
	 */
	private String inputnumber;//输入的密码

	/**
	 * Receives the completed entry; may be null, in which case filling the sixth box only moves
	 * focus.
	 */
	private OnEditTextListener onEditTextListener;

	public OnEditTextListener getOnEditTextListener() {
		return onEditTextListener;
	}

	public void setOnEditTextListener(OnEditTextListener onEditTextListener) {
		this.onEditTextListener = onEditTextListener;
	}

	public SecurityPasswordEditText(Context context) {
		super(context);
		init(context);
	}

	public SecurityPasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(getContext()).inflate(
				R.layout.edittext_password, this);

		one_pwd = (EditText) findViewById(R.id.pwd_one);
		two_pwd = (EditText) findViewById(R.id.pwd_two);
		three_pwd = (EditText) findViewById(R.id.pwd_three);
		four_pwd = (EditText) findViewById(R.id.pwd_four);
		five_pwd = (EditText) findViewById(R.id.pwd_five);
		six_pwd = (EditText) findViewById(R.id.pwd_six);

		asteriskPassword = new AsteriskPasswordTransformationMethod();// 密码隐藏形式：圆点
		onkeylistener = new onKeyListeners();
		// Must run before the addTextChangedListener calls below, because tw_pwd is only assigned
		// inside editPwdWatcher; otherwise every box would be given a null watcher.
		editPwdWatcher(context);
		// 设置密码隐藏效果
		one_pwd.setTransformationMethod(asteriskPassword);
		two_pwd.setTransformationMethod(asteriskPassword);
		three_pwd.setTransformationMethod(asteriskPassword);
		four_pwd.setTransformationMethod(asteriskPassword);
		five_pwd.setTransformationMethod(asteriskPassword);
		six_pwd.setTransformationMethod(asteriskPassword);

		// 设置文本框输入文字监听
		one_pwd.addTextChangedListener(tw_pwd);
		two_pwd.addTextChangedListener(tw_pwd);
		three_pwd.addTextChangedListener(tw_pwd);
		four_pwd.addTextChangedListener(tw_pwd);
		five_pwd.addTextChangedListener(tw_pwd);
		six_pwd.addTextChangedListener(tw_pwd);

		// 设置所有输入框监听删除键
		one_pwd.setOnKeyListener(onkeylistener);
		two_pwd.setOnKeyListener(onkeylistener);
		three_pwd.setOnKeyListener(onkeylistener);
		four_pwd.setOnKeyListener(onkeylistener);
		five_pwd.setOnKeyListener(onkeylistener);
		six_pwd.setOnKeyListener(onkeylistener);
		
		// Every touch on a box is sent to onTouch, which focuses the next empty box, so digits can
		// only be entered in order.
		one_pwd.setOnTouchListener(this);
		two_pwd.setOnTouchListener(this);
		three_pwd.setOnTouchListener(this);
		four_pwd.setOnTouchListener(this);
		five_pwd.setOnTouchListener(this);
		six_pwd.setOnTouchListener(this);
		
		// Focuses box one and schedules the keyboard, so the widget is ready for typing as soon as
		// it is built.
		setfocused();
	}

	/**
	 * 设置第一个获取焦点并显示输入框
	 */
	public void setfocused(){
		// 设置第一个获取焦点并显示输入框
		one_pwd.setFocusable(true);
		one_pwd.setFocusableInTouchMode(true);
		// The keyboard is requested 500 ms later, on the UI thread.
		one_pwd.postDelayed(new Runnable() {
			@Override
			public void run() {// 此处在主线程中
				InputMethodManager inputManager = (InputMethodManager) one_pwd
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(one_pwd, 0);
			}
		}, 500L);// 延迟0.5s
	}
	
	// 输入监听
	private void editPwdWatcher(final Context context) {
		tw_pwd = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The length check uses the changed box's text, but the branch taken depends on
				// which box holds focus. For example, typing 7 into focused box three clears its
				// focus and focuses box four. A length of 0, as after a delete or clear(), moves
				// no focus.
				if (s.toString().length() == 1) {// 已经输入一个密码
					if (one_pwd.isFocused()) {// 当前为第一个密码
						one_pwd.clearFocus();
						two_pwd.requestFocus();
					} else if (two_pwd.isFocused()) { // 当前为第二个密码
						two_pwd.clearFocus();
						three_pwd.requestFocus();
					} else if (three_pwd.isFocused()) {// 当前为第三个密码
						three_pwd.clearFocus();
						four_pwd.requestFocus();
					} else if (four_pwd.isFocused()) {// 当前为第四个密码
						four_pwd.clearFocus();
						five_pwd.requestFocus();
					} else if (five_pwd.isFocused()) {// 当前为第五个密码
						five_pwd.clearFocus();
						six_pwd.requestFocus();
					} else if (six_pwd.isFocused()) {// 当前为第六个密码
						six_pwd.clearFocus();
						// 隐藏输入法，获取焦点，回调监听事件
						findViewById(R.id.security_root_view).setFocusableInTouchMode(true);
						findViewById(R.id.security_root_view).requestFocus();
						
						inputnumber = getEditNumber();
						if (onEditTextListener != null) {
							// getEditNumber returns "" unless the joined text is exactly six
							// characters, so the callback only fires for a full entry.
							if (inputnumber.length() == 6) {
								// 隐藏键盘
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										six_pwd.getWindowToken(), 0);

								// In this widget the type argument passed is always 1.
								onEditTextListener.inputComplete(1, inputnumber);
							}
						}
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		};

	}

	/*
	 * 提供获取输入6位数字的方法
	 */
	public String getEditNumber() {
		// Returns the joined text only when it is exactly six characters, otherwise the empty
		// string. For example, if boxes one to three hold 1, 2 and 3, the result is "123" of
		// length 3, so "" is returned.
		String getNumber = getNowEditNumber();
		if (getNumber.length() != 6) {
			getNumber = "";
		}
		return getNumber;
	}

	/**
	 * Raw concatenation with no length check; onTouch uses its length to count how many boxes are
	 * filled.
	 */
	private String getNowEditNumber() {
		String getNumber = "";
		getNumber += one_pwd.getText().toString();
		getNumber += two_pwd.getText().toString();
		getNumber += three_pwd.getText().toString();
		getNumber += four_pwd.getText().toString();
		getNumber += five_pwd.getText().toString();
		getNumber += six_pwd.getText().toString();
		return getNumber;
	}

	/*
	 * 判断是否有焦点
	 */
	private boolean hasEditFoucus() {
		if (one_pwd.isFocused() || two_pwd.isFocused()
				|| three_pwd.isFocused() || four_pwd.isFocused()
				|| five_pwd.isFocused() || six_pwd.isFocused()) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 清除输入框
	 */
	public void clear() {
		// Focus and the delayed keyboard request are reset first. Each setText("") then fires the
		// shared watcher with length 0, which moves no focus.
		setfocused();// 重置焦点
		one_pwd.setText("");
		two_pwd.setText("");
		three_pwd.setText("");
		four_pwd.setText("");
		five_pwd.setText("");
		six_pwd.setText("");
	}

	/**
	 * In a box that holds text, delete clears that box. In an empty box, it clears the previous
	 * box and moves focus back to it. Box one only clears itself.
	 */
	class onKeyListeners implements OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				EditText editText = (EditText) v;
				int len = editText.getText().length();
				switch (v.getId()) {
				case R.id.pwd_one:
					one_pwd.setText("");
					break;
				case R.id.pwd_two:// 当前焦点为第2个输入框
					// For example, delete pressed in empty box two clears box one and refocuses
					// it, so a single press removes the last digit entered.
					if (len == 0) {
						one_pwd.setText("");// 删除第一个输入框的值
						two_pwd.clearFocus();
						one_pwd.requestFocus();
					} else {
						two_pwd.setText("");
					}
					break;
				case R.id.pwd_three:// 当前焦点为第3个输入框
					if (len == 0) {
						two_pwd.setText("");// 删除第二个输入框的值
						three_pwd.clearFocus();
						two_pwd.requestFocus();
					} else {
						three_pwd.setText("");
					}
					break;
				case R.id.pwd_four:// 当前焦点为第4个输入框
					if (len == 0) {
						three_pwd.setText("");// 删除第3个输入框的值
						four_pwd.clearFocus();
						three_pwd.requestFocus();
					} else {
						four_pwd.setText("");
					}
					break;
				case R.id.pwd_five:
					if (len == 0) {
						four_pwd.setText("");// 删除第四个输入框的值
						five_pwd.clearFocus();
						four_pwd.requestFocus();
					} else {
						five_pwd.setText("");
					}
					break;
				case R.id.pwd_six:
					if (len == 0) {
						five_pwd.setText("");// 删除第五个输入框的值
						six_pwd.clearFocus();
						five_pwd.requestFocus();
					} else {
						six_pwd.setText("");
					}
					break;
				default:
					break;
				}
				inputnumber = "";// 删除之后，密码应该为空，重新输入
			}
			// Returning false lets the EditText go on handling the key itself after this code
			// runs.
			return false;
		}
	};

	/**
	 * Masks text by wrapping it in a CharSequence that reports the real length but returns the
	 * same fixed character at every index.
	 */
	class AsteriskPasswordTransformationMethod extends
			PasswordTransformationMethod {
		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return new PasswordCharSequence(source);
		}

		private class PasswordCharSequence implements CharSequence {
			private CharSequence mSource;

			public PasswordCharSequence(CharSequence source) {
				mSource = source; // Store char sequence
			}

			public char charAt(int index) {
				return '\u25CF'; // This is the important part
			}

			public int length() {
				return mSource.length(); // Return default
			}

			public CharSequence subSequence(int start, int end) {
				return mSource.subSequence(start, end); // Return default
			}
		}
	}

	// 定义事件回调接口
	public interface OnEditTextListener {
		/**
		 * number is the six-character joined entry; type tells the listener what kind of
		 * completion occurred.
		 */
		public void inputComplete(int type, String number);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On release, focus goes to the first empty box, found by counting filled characters. For
		// example, three characters entered gives size 3, so box four is focused; five or six
		// characters gives box six.
		if(event.getAction() == MotionEvent.ACTION_UP){
			int size = getNowEditNumber().length();
			View gecos = null;
			switch (size) {
			case 0:
				gecos = one_pwd;
				break;
			case 1:
				gecos = two_pwd;
				break;
			case 2:
				gecos = three_pwd;
				break;
			case 3:
				gecos = four_pwd;
				break;
			case 4:
				gecos = five_pwd;
				break;
			case 5:
			case 6:
				gecos = six_pwd;
				break;
			}
			gecos.requestFocus();
			Helper.showSoftInput(gecos);
		}
		// Consuming the touch stops the EditText's own touch handling, which would otherwise focus
		// the tapped box and place its cursor.
		return true;// 去掉系统启动的软键盘
	}

}
