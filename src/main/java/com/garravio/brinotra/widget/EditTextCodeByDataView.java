/*
 * getCode checks the number, disables the button and posts the request. Only a successful answer
 * starts the timer; every other outcome re-enables the button. The timer rewrites the button text
 * each second and re-enables the button at the end, and it is cancelled when the view leaves the
 * window. getTextStr is how the form reads the code.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The verification code row of the card form (layout edit_text_code_by_data): the code field and
 * a "get code" button. getCode asks the server to text a code to the phone number (card code
 * type 4); once it is sent the button counts down 60 seconds before it can ask again. The code is
 * required.
 */
public class EditTextCodeByDataView extends LinearLayout {
	static final int WAIT_SECONDS = 60;
	private TextView name, getCode;
	private EditText values;
	/**
	 * The box around the field, which is given a background in the registration form.
	 */
	private View rel;
	private CountDownTimer timer;

	public EditTextCodeByDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.edit_text_code_by_data, this, true);
		name = (TextView) findViewById(R.id.code_name);
		values = (EditText) findViewById(R.id.code_values);
		getCode = (TextView) findViewById(R.id.get_code);
		rel = findViewById(R.id.code_rel);
		// Numbers only, so a numeric keyboard opens.
		values.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	/** The registration form shows the field in a grey box without its label. */
	public void setIsRegister(boolean isRegister) {
		name.setVisibility(isRegister ? View.GONE : View.VISIBLE);
		values.setGravity((isRegister ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
		if (isRegister) {
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		}
	}

	/** Listens to the "get code" button. */
	public void setOnClickLinstener(OnClickListener l) {
		getCode.setOnClickListener(l);
	}

	public void getCode(String phone) {
		// A bad number shows a toast and sends nothing; the button stays enabled.
		if (!new CheckParams(getContext()).isPhoneNumber(phone)) {
			Toast.makeText(getContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Blocks repeat requests while one is in flight.
		getCode.setEnabled(false);
		Map<String, String> map = new HashMap<String, String>();
		map.put("b", phone);
		map.put("ct", "4");
		WebAPI.getInstance(getContext()).requestPost(Constant.REGISTER_KEY_V3, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// A result other than 1, or a body that is not JSON, falls through and
					// re-enables the button.
					if (CheckCallback.checkHttpResult(getContext(), new JSONObject(response)) == 1) {
						countdown();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getCode.setEnabled(true);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				getCode.setEnabled(true);
			}
		});
	}

	private void countdown() {
		timer = new CountDownTimer(WAIT_SECONDS * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up: 59,400 ms left shows 60 and 400 ms shows 1, so the text never reads 0
				// before onFinish.
				getCode.setText((millisUntilFinished + 999) / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				getCode.setText(R.string.get_code);
				getCode.setEnabled(true);
			}
		}.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			// Stops the ticks from updating a view that is no longer shown.
			timer.cancel();
		}
	}

	public String getTextStr() {
		// An empty field gets focus and an error mark, and the caller receives an empty string, so
		// callers must test for it.
		if (TextUtils.isEmpty(values.getText())) {
			values.requestFocus();
			values.setError("不能为空");
			return "";
		}
		return values.getText().toString();
	}

	public boolean isRequired() {
		return true;
	}
}
