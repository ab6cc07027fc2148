/*
 * Lets a user set a password for the phone number passed in the launching Intent and submit it as
 * a registration, a card binding or a registration that also opens a card. onCreate reads the
 * Intent extras, then getViews builds the form from the stored mall setting JSON, and
 * setOnClickLinstener attaches this activity as the click handler. On submit, save picks a path:
 * the isBind flag goes first, then the "roc" setting. Each path checks the password with
 * CheckParams and hands phone, password and, where used, data to RegisterUtil. The card paths also
 * require a correct image code when Common.checkMall returns 27.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.util.RegisterUtil;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.util.app.ShdycUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.webview.RegisterPactWebViewActivity;
import com.garravio.brinotra.widget.ImageVerifyView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegisterActivityV3 extends BaseActivity implements View.OnClickListener {
	/**
	 * data and phone are overwritten in onCreate by getStringExtra, which returns null when the
	 * extra is absent, so the "" initial values do not guarantee non-null.
	 */
	private String data = "";
	private String phone = "";
	/**
	 * Defaults to false when the Intent has no "isBind" extra; true makes save call bind
	 * regardless of the mall setting.
	 */
	private boolean isBind = false;
	private Header mHeader;
	private ImageView eye;
	private RewriteTextView submit;
	private MyEditText passText;
	private LinearLayout lin;
	private RegisterTitleV3 registerTitle;
	private LinearLayout messageLin;
	//图形验证相关
	private ImageVerifyView mView;
	private TextView mRefreshText;
	private View mVerifyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_v3);
		// Created before getViews because getViews adds its title view into lin and then calls
		// setPassSelect and possibly setTitleInfoGone on it.
		registerTitle = new RegisterTitleV3(this);
		data = getIntent().getStringExtra("data");
		phone = getIntent().getStringExtra("phone");
		isBind = getIntent().getBooleanExtra("isBind", false);
		// Must run before setOnClickLinstener, which attaches listeners to the view fields
		// assigned here.
		getViews();
		setOnClickLinstener();

	}

	/**
	 * 根据传递过来的参数来设置界面的内容
	 */
	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText("注册");
		eye = (ImageView) findViewById(R.id.eye);
		submit = (RewriteTextView) findViewById(R.id.submit);
		passText = (MyEditText) findViewById(R.id.pass);

		// Only the hint changes for this app type; none of the submit paths branch on DycUtil.
		if(DycUtil.isDycByAppType(this)) {
			passText.setHint("1-6位的数字或英文字母");
		}
		lin = (LinearLayout) findViewById(R.id.lin);
		lin.addView(registerTitle.getTitle());
		registerTitle.setPassSelect();
		messageLin = (LinearLayout) findViewById(R.id.message);
		//通过会员卡配置信息设置注册界面内容
		MallSettingDB mallSettingDB = new MallSettingDB(this);
		JSONObject json = mallSettingDB.getMallSetting();
		if (json == null) {
			Toast.makeText(this, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
		} else {
			// optInt returns 0 for a missing or non-numeric key, so a setting without "ump" hides
			// the message section, and one without "roc" hides the title info.
			int isMessageCheck = json.optInt("ump");
			//1为需要验证。0是不需要
			if (isMessageCheck == 1) {
				messageLin.setVisibility(View.VISIBLE);
			} else {
				messageLin.setVisibility(View.GONE);
			}

			int isCard = json.optInt("roc");
			//0是注册,1是注册并开卡
			if (isCard == 0) {
				registerTitle.setTitleInfoGone();
			}

		}
		//获取验证码相关界面，获取到之后绘制验证码。
		mView = (ImageVerifyView) findViewById(R.id.img_verify_view);
		mRefreshText = (TextView) findViewById(R.id.img_verify_refresh);
		mRefreshText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mVerifyLayout = findViewById(R.id.register_img_verify);
		//该商场需要图形验证码
		if(Common.checkMall(getApplicationContext()) == 27) {
			mVerifyLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setOnClickLinstener() {
		mHeader.setLeftClickListener(this);
		submit.setOnClickListener(this);
		if (mRefreshText != null) {
			mRefreshText.setOnClickListener(this);
		}
		eye.setOnClickListener(this);
	}

	public void onClick(View view) {
		// The keyboard is closed on every click before the view id is dispatched.
		SystemInfoUtil.closeBoard(RegisterActivityV3.this);
		if (view.getId() == R.id.new_back) {
			finish();
		} else if (view.getId() == R.id.submit) {
			save();
		} else if (view.getId() == R.id.pact_lin) {
			startActivity(new Intent(this, RegisterPactWebViewActivity.class));
		} else if (view.getId() == R.id.img_verify_refresh) {
			if (mView != null)
				mView.refresh();
		} else if (view.getId() == R.id.eye) {
			// The eye view's tag is read as text, so it must hold a tag before the first click;
			// getTag() returning null would make toString throw.
			isShowPass(view.getTag().toString());
		}
	}

	/**
	 * 该界面切换窗口的输入框内容是否可以视见，小眼睛的可是与否
	 *
	 * @param flag 眼睛图标当前的tag，"1"表示密码当前不可见
	 */
	public void isShowPass(String flag) {
		// Tag "1" means the password is hidden. Example: tag "1" becomes "-1", plain text is shown
		// and the red icon set; any other tag, including "-1", switches back to hidden with the
		// grey icon.
		if (flag.equals("1")) {
			eye.setTag("-1");
			//设置可见
			passText.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			//每次修改内容后光标返回最后一位
			passText.setSelection(passText.getText().length());
			// 输入框密码是可见的
			eye.setImageResource(R.drawable.ic_eye_red);
		} else {
			eye.setTag("1");
			//设置不可见
			passText.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			//每次修改内容后光标返回最后一位
			passText.setSelection(passText.getText().length());
			// 输入框密码是不可见的
			eye.setImageResource(R.drawable.ic_eye_gary);
		}
	}

	/**
	 * 当本界面的提交键被按下时，进行注册
	 */
	private void save() {
		// The mall setting is read again from MallSettingDB at submit time rather than reused from
		// getViews.
		if (isBind) {
			//如果有卡则绑定
			bind();
		} else {
			//根据会员卡配置信息决定注册方式
			MallSettingDB mallSettingDB = new MallSettingDB(this);
			JSONObject json = mallSettingDB.getMallSetting();
			if (json == null) {
				Toast.makeText(this, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
			} else {
				// With optInt's default of 0, a setting lacking "roc" leads to register, the path
				// without a card.
				int isCard = json.optInt("roc");
				if (isCard == 0) {
					//注册无开卡
					register();
				} else {
					//注册并开卡
					registerAndOpenCard();
				}
			}
		}
	}

	/**
	 * 绑定会员卡：验证图形验证码和密码之后发起注册绑定请求
	 */
	private void bind() {
		// The && short-circuits, so mView's result is only consulted when checkMall returns 27.
		if (Common.checkMall(getApplicationContext()) == 27 && !mView.getImgVerifyResult()) {
			Toast.makeText(getApplicationContext(), "图片验证码不正确。", Toast.LENGTH_SHORT).show();
		} else {
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallCardBindCardAdd, this.getLocalClassName());
			// Both branches make the same RegisterUtil call; they differ only in the extra 6
			// passed to isPwd for these two app types.
			if (ShdycUtil.isShdycByAppType(this) || TjdycUtil.isTjdycByAppType(this)) {
				if (new CheckParams(this).isPwd(passText.getText().toString(), passText, 6)) {
					new RegisterUtil(this).userRegisterBindVipCard(phone, passText.getText().toString(), data);
				}
			} else {
				if (new CheckParams(this).isPwd(passText.getText().toString(), passText)) {
					new RegisterUtil(this).userRegisterBindVipCard(phone, passText.getText().toString(), data);
				}
			}
		}
	}

	/**
	 * 该方法是注册并开卡,验证图形验证，在进行各种验证之后请求可以进入下一步
	 */
	private void registerAndOpenCard() {
		if (Common.checkMall(getApplicationContext()) == 27 && !mView.getImgVerifyResult()) {
			Toast.makeText(getApplicationContext(), "图片验证码不正确。", Toast.LENGTH_SHORT).show();
		} else {
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserRegeister, this.getLocalClassName());
			if (ShdycUtil.isShdycByAppType(this) || TjdycUtil.isTjdycByAppType(this)) {
				if (new CheckParams(this).isPwd(passText.getText().toString(), passText, 6)) {
					new RegisterUtil(this).userRegisterAndOpenCard(phone, passText.getText().toString(), data);
				}
			} else {
				if (new CheckParams(this).isPwd(passText.getText().toString(), passText)) {
					new RegisterUtil(this).userRegisterAndOpenCard(phone, passText.getText().toString(), data);
				}
			}
		}
	}


	/**
	 * 处理注册无开卡并请求注册,发起注册的网络请求
	 */
	private void register() {
		// Uses the two-argument isPwd for every app type, skips the image-code check, and sends no
		// data to RegisterUtil.
		if (new CheckParams(this).isPwd(passText.getText().toString(), passText)) {
			new RegisterUtil(this).userRegister(phone, passText.getText().toString());
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Touches the activity receives also dismiss the keyboard, then fall through to the
		// default handling.
		SystemInfoUtil.closeBoard(RegisterActivityV3.this);
		return super.onTouchEvent(event);
	}
}
