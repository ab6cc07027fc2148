/*
 * Builds a member-card form at run time from the mall settings JSON held by MallSettingDB, and
 * reads the entered values back as one JSON string. Each public getView method inflates a fresh
 * container, picks one or two field lists from the settings and hands them to initView. initView
 * turns every entry into a widget chosen by its "t" code and tags the widget with that entry.
 * Choices made through dialogs are kept in four shared lists, each item marked with its field name
 * under "type". getParameter and setValues later walk the container's children and use each
 * child's tag to decide how to read or fill it, so a getView method must be called first.
 */
package com.garravio.brinotra.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.SuggestActivity;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.user.util.EditTextByDataView;
import com.garravio.brinotra.user.util.MultipleChoiceByDataDialog;
import com.garravio.brinotra.user.util.MultipleChoiceByDataView;
import com.garravio.brinotra.user.util.RadioButtomByDataView;
import com.garravio.brinotra.user.util.RadioButtonPullDownDataDialog;
import com.garravio.brinotra.user.util.RadioButtonPullDownDataView;
import com.garravio.brinotra.user.util.SuggestTextViewByDataView;
import com.garravio.brinotra.util.AreaUtil;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.widget.EditTextCodeByDataView;
import com.garravio.brinotra.widget.EditTextNumberByDataView;
import com.garravio.brinotra.widget.TextViewByDataView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 会员卡信息配置Layout
 */
public class VipCardSetting {
	/**
	 * Host activity, used for inflation, settings lookups, toasts, dialogs and starting the
	 * suggestion screen.
	 */
	private Activity mActivity;
	/**
	 * Container rebuilt by each getView method. Every read and fill walks its children in order,
	 * and each child's tag holds its config entry.
	 */
	private LinearLayout settingLin;
	/**
	 * Id of the date view whose dialog was opened last; the date callback fills only the child
	 * with this id. It stays 0 until a date field is clicked.
	 */
	private int dateViewId = 0;

	/**
	 * Set only by getView; the other entry points keep the current value, which is false on a new
	 * instance. It is passed to every widget's hint setter, and when it is false each widget also
	 * gets its desc as a name.
	 */
	private boolean isRegister = false;
	/**
	 * Number supplied by the caller. When it is not empty, it fills and locks a t 9 field named
	 * "Mobile".
	 */
	private String phone = "";
	/**
	 * Last picked date, on which the next date dialog opens. It starts at 1985, 1, 1 and is
	 * overwritten by each date callback.
	 */
	private int mYear = 1985;
	private int mMonth = 1;
	private int mDay = 1;
	// 单选
	private ArrayList<JSONObject> mRadioArrayList;
	// 下拉单选
	private ArrayList<JSONObject> mRadioPullDownArrayList;
	// 多选
	private ArrayList<JSONObject> mMultipleChoiceaArrayList;
	// 三级联动
	private ArrayList<JSONObject> mPickerArrayList;

	/**
	 * Recreated each time a date dialog is shown.
	 */
	private DatePickerUtil dateUtil;
	/**
	 * Recreated for every area picker; the picker callback also writes its display text through
	 * it.
	 */
	private AreaUtil areaUtil;

	/**
	 * The four selection lists are created once here and are not cleared by the getView methods,
	 * so recorded choices outlive a rebuild of the form on the same instance.
	 */
	public VipCardSetting(Activity mActivity) {
		this.mActivity = mActivity;
		mMultipleChoiceaArrayList = new ArrayList<JSONObject>();
		mRadioPullDownArrayList = new ArrayList<JSONObject>();
		mRadioArrayList = new ArrayList<JSONObject>();
		mPickerArrayList = new ArrayList<JSONObject>();
	}

	/**
	 * 获取会员卡配置信息
	 * 
	 * @param isRegister
	 *            是否是新用户
	 * @param phone
	 *            手机号
	 * @return
	 */
	public View getView(boolean isRegister, String phone) {
		// Must be stored before getSettingData runs, since it decides which lists are built and
		// how each widget sets its hint.
		this.isRegister = isRegister;
		this.phone = phone;
		settingLin = (LinearLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.vip_card_setting, null);
		// If no settings are stored, a toast is shown and the empty container is still returned.
		getSettingData();
		return settingLin;
	}

	/**
	 * 获取hxmfl配置项对应的View
	 * 
	 * @return
	 */
	public View getViewForSupply() {
		settingLin = (LinearLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.vip_card_setting, null);
		// Builds every "hxmfl" entry as an optional field; isRegister keeps whatever an earlier
		// call set.
		getSupplyData();
		return settingLin;
	}

	/**
	 * 开卡配置信息
	 * 
	 * @param phone
	 * @return
	 */
	public View getViewByOpenCard(String phone) {
		this.phone = phone;
		settingLin = (LinearLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.vip_card_setting, null);
		// Uses the same "rfl" required and "ofl" optional lists that getView uses for a new user,
		// but leaves isRegister unchanged.
		getSettingDataByOpenCard();
		return settingLin;
	}

	/**
	 * 绑定配置信息
	 * 
	 * @param phone
	 * @return
	 */
	public View getViewByBindCard(String phone) {
		this.phone = phone;
		settingLin = (LinearLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.vip_card_setting, null);
		// Every "rfbl" entry is built as an optional field.
		getSettingDataByBindCard();
		return settingLin;
	}

	/**
	 * 根据hxmfl配置项动态生成View
	 */
	private void getSupplyData() {
		MallSettingDB mDB = new MallSettingDB(mActivity);
		// Each method here opens MallSettingDB and reads the settings again; nothing from an
		// earlier read is kept in a field.
		JSONObject json = mDB.getMallSetting();
		if (json == null) {
			Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
			return;
		}
		JSONArray supplyJsonArray = json.optJSONArray("hxmfl");
		// Missing settings or a missing "hxmfl" list leave the view empty.
		if (supplyJsonArray != null) {
			initView(supplyJsonArray, false);
		}
	}

	/**
	 * 根据开卡配置(rfl/ofl)动态生成View
	 */
	private void getSettingDataByOpenCard() {
		MallSettingDB mDB = new MallSettingDB(mActivity);
		JSONObject json = mDB.getMallSetting();

		if (json == null) {
			Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
		} else {
			JSONArray requiredJsonArray = json.optJSONArray("rfl");
			JSONArray optionalJsonArray = json.optJSONArray("ofl");

			// Required entries are added before optional ones, so they come first both on screen
			// and in the walk done by getParameter.
			if (requiredJsonArray != null && requiredJsonArray.length() > 0) {
				initRequiredView(requiredJsonArray);
			}
			if (optionalJsonArray != null && optionalJsonArray.length() > 0) {
				initOptionalView(optionalJsonArray);
			}
		}
	}

	/**
	 * 根据绑卡配置(rfbl)动态生成View
	 */
	private void getSettingDataByBindCard() {
		MallSettingDB mDB = new MallSettingDB(mActivity);
		JSONObject json = mDB.getMallSetting();

		if (json == null) {
			Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
		} else {
			JSONArray rfblJsonArray = json.optJSONArray("rfbl");

			if (rfblJsonArray != null && rfblJsonArray.length() > 0) {
				initBindView(rfblJsonArray);
			}
		}
	}

	/**
	 * 创建验证码配置项
	 * 
	 * @return
	 */
	private JSONObject getOpenCardJSONObject() {
		// Builds a config entry in the shape initView reads: t 100 selects the code widget, fl.n
		// "v" is the key its value is sent under, and fl.desc is its label.
		JSONObject jo = new JSONObject();
		JSONObject fl = new JSONObject();
		try {
			fl.put("n", "v");
			fl.put("desc", "验证码");
			jo.put("fl", fl);
			jo.put("t", 100);
			jo.put("ph", "验证码");
			jo.put("minlen", 0);
			jo.put("maxlen", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Chooses the lists by isRegister. A new user gets "rfl" as required plus "ofl" as optional;
	 * an existing user gets "mfl" as optional only. Missing or empty lists add nothing.
	 */
	private void getSettingData() {
		MallSettingDB mDB = new MallSettingDB(mActivity);
		JSONObject json = mDB.getMallSetting();

		if (json == null) {
			Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
		} else {
			Common.println("SettingData:" + json);
			JSONArray requiredJsonArray = json.optJSONArray("rfl");
			JSONArray optionalJsonArray = json.optJSONArray("ofl");
			JSONArray perfectJsonArray = json.optJSONArray("mfl");
			if (isRegister) {// 代表是新用户
				if (requiredJsonArray != null && requiredJsonArray.length() > 0) {
					initRequiredView(requiredJsonArray);
				}
				if (optionalJsonArray != null && optionalJsonArray.length() > 0) {
					initOptionalView(optionalJsonArray);
				}
			} else {
				if (perfectJsonArray != null && perfectJsonArray.length() > 0) {
					initPerfectView(perfectJsonArray);
				}
			}
		}
	}

	/**
	 * 初始化必填的配置项
	 * 
	 * @param jsonArray
	 */
	private void initRequiredView(JSONArray jsonArray) {
		initView(jsonArray, true);
	}

	/**
	 * 初始化选填项
	 * 
	 * @param jsonArray
	 */
	private void initOptionalView(JSONArray jsonArray) {
		initView(jsonArray, false);
	}

	/**
	 * 初始化完善信息中的项
	 * 
	 * @param jsonArray
	 */
	private void initPerfectView(JSONArray jsonArray) {
		initView(jsonArray, false);
	}

	/**
	 * 初始化绑卡配置项
	 * 
	 * @param jsonArray
	 */
	private void initBindView(JSONArray jsonArray) {
		initView(jsonArray, false);
	}

	/**
	 * Turns each config entry into one widget and appends it to settingLin in array order. Each
	 * entry must hold an "fl" object: its "n" is the key used when values are sent and its "desc"
	 * is the label. Ids are the index plus 100 for required entries or plus 200 for optional ones,
	 * so the third required entry gets 102; callbacks later find views by these ids. An entry with
	 * an unknown t adds no view but still uses up its index.
	 */
	private void initView(JSONArray jsonArray, boolean isRequired) {
		// The attributes from this XML resource are passed to every widget constructor below.
		XmlPullParser parser = mActivity.getResources().getXml(
				R.layout.user_register_setting);
		AttributeSet attrs = Xml.asAttributeSet(parser);

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			// t selects the widget: 1 single-line text, 2 multi-line text, 3 suggestion, 4 radio,
			// 5 multiple choice, 6 date, 7 pull-down, 8 three-level area, 9 number, 100 code.
			final int t = jsonObject.optInt("t");
			final String ph = jsonObject.optString("ph");
			final String desc = jsonObject.optJSONObject("fl").optString(
					"desc");
			final String type = jsonObject.optJSONObject("fl").optString("n");

			Common.println("phone:" + phone + ":type:" + type + ":isRegister:"
					+ isRegister);
			final int minlen = jsonObject.optInt("minlen");
			final int maxlen = jsonObject.optInt("maxlen");
			View view = null;
			if (t == 1) {// 单行自由文本
				final EditTextByDataView mEditTextByDataWidget = new EditTextByDataView(
						mActivity, attrs);
				mEditTextByDataWidget.setSingleLine(true);
				if (isRequired) {
					mEditTextByDataWidget.setHintRequired(ph, isRegister);
				} else {
					mEditTextByDataWidget.setHintText(ph, isRegister);
				}
				if (!isRegister) {
					mEditTextByDataWidget.setName(desc);
				}
				view = mEditTextByDataWidget;
			} else if (t == 2) {// 多行自由文本
				final EditTextByDataView mEditTextByDataWidget = new EditTextByDataView(
						mActivity, attrs);
				if (isRequired) {
					mEditTextByDataWidget.setHintRequired(ph, isRegister);
				} else {
					mEditTextByDataWidget.setHintText(ph, isRegister);
				}
				if (!isRegister) {
					mEditTextByDataWidget.setName(desc);
				}
				view = mEditTextByDataWidget;
			} else if (t == 3) {// 建议输入
				final SuggestTextViewByDataView mSuggestTextViewByDataWidget = new SuggestTextViewByDataView(
						mActivity, attrs);
				if (isRequired) {
					mSuggestTextViewByDataWidget.setHintRequired(ph, isRegister);
				} else {
					mSuggestTextViewByDataWidget.setHintText(ph, isRegister);
				}
				if (!isRegister) {
					mSuggestTextViewByDataWidget.setName(desc);
				}
				view = mSuggestTextViewByDataWidget;
				// Opens the suggestion screen with the label, the current text and this view's id.
				// That id must come back to setSuggestText so the result lands in the right field.
				// The id is read at click time, after it was set further below.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mActivity,
								SuggestActivity.class);
						mIntent.putExtra("title", desc);
						mIntent.putExtra("text",
								mSuggestTextViewByDataWidget.getValues());
						mIntent.putExtra("id", v.getId());
						mActivity.startActivityForResult(mIntent, SuggestActivity.SUGGEST_RESULT);
					}
				});
			} else if (t == 4) {// 单选
				final RadioButtomByDataView mRadioButtomByDataWidget = new RadioButtomByDataView(
						mActivity, attrs);
				if (!isRegister) {
					mRadioButtomByDataWidget.setName(desc);
				}
				// The radio view gets this field's option list and the shared mRadioArrayList.
				// Each pick goes through addRadioArrayList, which keeps one entry per field name.
				mRadioButtomByDataWidget.init(isRegister, getListData(type),
						mRadioArrayList,
						new RadioButtomByDataView.RadioSelectFinishListener() {
							@Override
							public void onSelectFinish(JSONObject jsonObject) {
								addRadioArrayList(type, jsonObject);
							}
						}, false);
				view = mRadioButtomByDataWidget;
			} else if (t == 5) {// 多选
				final MultipleChoiceByDataView mMultipleChoiceByDataWidget = new MultipleChoiceByDataView(
						mActivity, attrs);
				if (isRequired) {
					mMultipleChoiceByDataWidget.setHintRequired(ph, isRegister);
				} else {
					mMultipleChoiceByDataWidget.setHintText(ph, isRegister);
				}
				if (!isRegister) {
					mMultipleChoiceByDataWidget.setName(desc);
				}
				view = mMultipleChoiceByDataWidget;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MultipleChoiceByDataDialog mDialog = new MultipleChoiceByDataDialog(
								mActivity);
						// The dialog receives the list shared by all multiple-choice fields;
						// getParameter later reads ids from it by type.
						mDialog.showDialog(type, desc,
								getListData(type), mMultipleChoiceaArrayList,
								new MultipleChoiceByDataDialog.MultipleSelectFinishListener() {

									@Override
									public void onSelectFinish(
											ArrayList<JSONObject> mArrayList) {
										// The displayed text is rebuilt from the shared
										// mMultipleChoiceaArrayList, not from the mArrayList
										// argument. It keeps only names whose type matches this
										// field. The widget shows names, while getParameter sends
										// ids.
										String values = "";
										for (int i = 0; i < mMultipleChoiceaArrayList
												.size(); i++) {
											JSONObject itemJsonObject = mMultipleChoiceaArrayList
													.get(i);
											Common.println("type:" + type
													+ ":itemType:"
													+ itemJsonObject
															.optString("type"));
											if (type.equals(itemJsonObject
													.optString("type"))) {
												Common.println(":selectName:"
														+ itemJsonObject
																.optString("name")
														+ ":name:"
														+ jsonObject
																.optString("name"));
												if (i == mMultipleChoiceaArrayList
														.size() - 1) {
													values += itemJsonObject
															.optString("name");
												} else {
													values += itemJsonObject
															.optString("name")
															+ ",";
												}
											}
										}
										mMultipleChoiceByDataWidget
												.setValues(values);

									}

								});
					}
				});
			} else if (t == 6) {// 日期
				final TextViewByDataView mTextViewByDataWidget = new TextViewByDataView(
						mActivity, attrs);
				if (isRequired) {
					mTextViewByDataWidget.setHintRequired(ph, isRegister);
				} else {
					mTextViewByDataWidget.setHintText(ph, isRegister);
				}
				if (!isRegister) {
					mTextViewByDataWidget.setName(desc);
				}
				view = mTextViewByDataWidget;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the clicked view's id is remembered, so the callback writes the
						// picked date into this field and into no other.
						dateViewId = v.getId();
						showDateDialog();
					}
				});
			} else if (t == 7) {// 下拉单选
				final RadioButtonPullDownDataView mRadioButtonPullDownDataWidget = new RadioButtonPullDownDataView(
						mActivity, attrs);
				if (isRequired) {
					mRadioButtonPullDownDataWidget.setHintRequired(ph,
							isRegister);
				} else {
					mRadioButtonPullDownDataWidget.setHintText(ph, isRegister);
				}
				if (!isRegister) {
					mRadioButtonPullDownDataWidget.setName(desc);
				}
				view = mRadioButtonPullDownDataWidget;
				mRadioButtonPullDownDataWidget
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								RadioButtonPullDownDataDialog mDialog = new RadioButtonPullDownDataDialog(
										mActivity);
								// The dialog gets the shared pull-down list. The chosen option's
								// name becomes the widget's hint text, and the option is stored
								// under this field name, replacing any earlier choice.
								mDialog.showDialog(desc, getListData(type),
										mRadioPullDownArrayList,
										new RadioButtonPullDownDataDialog.RadioPullDownSelectFinishListener() {
											@Override
											public void onSelectFinish(
													JSONObject jsonObject) {
												Common.println("jsonObject:"
														+ jsonObject);
												mRadioButtonPullDownDataWidget
														.setHintText(
																jsonObject
																		.optString("name"),
																isRegister);
												addRadioPullDownArrayList(type,
														jsonObject);
											}
										});
							}
						});
			} else if (t == 8) {// 三级联动
				final TextViewByDataView mTextViewByDataWidget = new TextViewByDataView(
						mActivity, attrs);
				if (isRequired) {
					mTextViewByDataWidget.setHintRequired(ph, isRegister);
				} else {
					mTextViewByDataWidget.setHintText(ph, isRegister);
				}
				if (!isRegister) {
					mTextViewByDataWidget.setName(desc);
				}
				view = mTextViewByDataWidget;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPickerDialog(mTextViewByDataWidget, type);
					}
				});
			} else if (t == 9) {// 数字文本
				final EditTextNumberByDataView mEditTextNumberByDataWidget = new EditTextNumberByDataView(
						mActivity, attrs);
				mEditTextNumberByDataWidget.setSingleLine(true);
				if (isRequired) {
					mEditTextNumberByDataWidget.setHintRequired(ph, isRegister);
				} else {
					mEditTextNumberByDataWidget.setHintText(ph, isRegister);
				}
				if (!isRegister) {
					mEditTextNumberByDataWidget.setName(desc);
				}
				// When a phone is known, a number field named "Mobile" is prefilled and locked;
				// getParameter still reads its text like any other field.
				if (type.equals("Mobile") && !TextUtils.isEmpty(phone)) {
					mEditTextNumberByDataWidget.setValues(phone);
					mEditTextNumberByDataWidget.setValuesEnabled(false);
				}
				view = mEditTextNumberByDataWidget;
			} else if (t == 100) {
				final EditTextCodeByDataView mEditTextCodeByDataWidget = new EditTextCodeByDataView(
						mActivity, attrs);
				mEditTextCodeByDataWidget.setIsRegister(isRegister);
				mEditTextCodeByDataWidget
						.setOnClickLinstener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Requests a code for the number currently in the form's "Mobile"
								// field, as found by getPhoneNumber, not for the phone field of
								// this class.
								mEditTextCodeByDataWidget
										.getCode(getPhoneNumber());
							}
						});
				view = mEditTextCodeByDataWidget;
			}
			// The entry itself becomes the tag. getParameter, setValues, getPhoneNumber and
			// getIDCard parse it back through toString, so the tag must stay a JSONObject of this
			// shape.
			if (view != null) {
				if (isRequired) {
					view.setId(i + 100);
				} else {
					view.setId(i + 200);
				}
				view.setTag(jsonObject);
				// Only required fields get full-width params with a 10 px top and bottom margin;
				// the others keep the defaults from addView.
				if (isRequired) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 10, 0, 10);
					view.setLayoutParams(lp);
				}
				settingLin.addView(view);
			}
		}
	}

	/**
	 * 返回列表数据
	 * 
	 * @param type
	 * @return
	 */
	private JSONArray getListData(String type) {
		// Looks up the "ol" entry whose "n" equals type and returns its "d" options, each tagged
		// with the type. If several entries match, the last one wins. Returns null when the
		// settings are missing or nothing matches.
		JSONArray data = null;
		MallSettingDB mDB = new MallSettingDB(mActivity);
		JSONObject json = mDB.getMallSetting();
		if (json == null) {
			Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
			data = null;
		} else {
			JSONArray olJsonArray = json.optJSONArray("ol");
			Common.println("type:" + type + ":olJsonArray:" + olJsonArray);
			if (olJsonArray != null && olJsonArray.length() > 0) {
				for (int i = 0; i < olJsonArray.length(); i++) {
					JSONObject jo = olJsonArray.optJSONObject(i);
					String n = jo.optString("n");
					Common.println("n:" + n);
					if (n.equals(type)) {
						data = modifyJSONArray(type, jo.optJSONArray("d"));
					}
				}
			}
		}
		return data;
	}

	/**
	 * 修改数据
	 * 
	 * @param type
	 *            获取列表的type
	 * @param jsonArray
	 *            列表
	 * @return
	 */
	private JSONArray modifyJSONArray(String type, JSONArray jsonArray) {
		try {
			// The type tag lets getRadioData and getRadioPullDownData match an option by both type
			// and id, and lets the getters find it in the selection lists.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				jsonObject.put("type", type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * 选择日期
	 */
	private void showDateDialog() {
		// The dialog opens on mYear, mMonth and mDay, so a second pick starts from the first one.
		dateUtil = new DatePickerUtil(mActivity);
		dateUtil.shareDialog(mYear, mMonth, mDay);
		dateUtil.setOnDateChangedListener(onDateChangedListener);
	}

	/**
	 * 时间改变后的回调
	 */
	DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {

		@Override
		public void onDateTimeChanged(int mYear, int mMonth, int mDay) {
			// Stores the picked date so the next dialog starts there.
			VipCardSetting.this.mYear = mYear;
			VipCardSetting.this.mMonth = mMonth;
			VipCardSetting.this.mDay = mDay;
			Common.println("dateViewId:" + dateViewId);
			// Looks for the child whose id was saved on click. If none matches, nothing is filled
			// and only the log line below runs.
			for (int i = 0; i < settingLin.getChildCount(); i++) {
				View v = settingLin.getChildAt(i);
				Common.println("tag:" + v.getTag());
				if (v.getId() == dateViewId) {
					// Built without zero padding: 2001, 3 and 9 give "2001-3-9".
					String date = VipCardSetting.this.mYear + "-"
							+ VipCardSetting.this.mMonth + "-"
							+ VipCardSetting.this.mDay;
					((TextViewByDataView) v).setValues(date);
					v.requestFocus();
					return;
				}
			}
			Common.println("mYear:" + mYear + ":mMonth:" + mMonth + ":mDay:"
					+ mDay);
		}
	};

	/**
	 * 显示三级联动
	 */
	private void showPickerDialog(
			final TextViewByDataView mTextViewByDataWidget, final String type) {
		areaUtil = new AreaUtil(mActivity);
		// getPickerData returns this field's "oll" entry. When no entry matches it returns null,
		// and an error toast is shown instead of the picker.
		if (getPickerData(type) != null) {
			areaUtil.pickerDialog(getPickerData(type),
					new AreaUtil.OnItemChangeListener() {
						@Override
						public void onChange(String provinceCode,
								String cityCode, String counyCode,
								String provinceName, String cityName,
								String counyName) {
							String str = "";
							String value = "";
							// Each level is used only when its code is neither empty nor the text
							// "null". With codes "11", "1101" and "" and names A and B, the key
							// becomes "11|1101|" and keeps its trailing bar, while the display
							// "A-B-" loses its last dash below.
							if (!TextUtils.isEmpty(provinceCode)
									&& !provinceCode.equals("null")) {
								str += provinceCode + "|";
								value += provinceName + "-";
							}
							if (!TextUtils.isEmpty(cityCode)
									&& !cityCode.equals("null")) {
								str += cityCode + "|";
								value += cityName + "-";
							}
							if (!TextUtils.isEmpty(counyCode)
									&& !counyCode.equals("null")) {
								str += counyCode + "|";
								value += counyName + "-";
							}
							if (!TextUtils.isEmpty(value)) {
								value = value.substring(0, value.length() - 1);
								areaUtil.setText(value);
								mTextViewByDataWidget.setValues(value);
							}
							// Appended directly rather than through addArrayList, so repeated
							// picks pile up. getPickerValues returns the last entry with this
							// type, which is the newest.
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("key", str);
								jsonObject.put("value", value);
								jsonObject.put("type", type);
								mPickerArrayList.add(jsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Common.println("provinceCode:" + provinceCode
									+ ":cityCode:" + cityCode + ":counyCode:"
									+ counyCode + ":provinceName:"
									+ provinceName + ":cityName:" + cityName
									+ ":counyName:" + counyName + ":str:" + str);
						}
					});
		} else {
			Toast.makeText(mActivity, "联动数据异常", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取参数
	 * 
	 * @param phone
	 * @return
	 */
	private String getParameter(String phone) {
		// Collects the form into one JSON object keyed by each field's fl.n. A non-empty phone
		// argument is put first under "Mobile", so a later "Mobile" field replaces it. Returns ""
		// as soon as a required field is empty; otherwise returns the JSON text, which is "{}"
		// when nothing was entered. Example: text "abc" under n "Name" and a radio pick with id 2
		// under n "Sex" give {"Name":"abc","Sex":"2"}.
		JSONObject jo = new JSONObject();
		try {
			if (!TextUtils.isEmpty(phone)) {
				jo.put("Mobile", phone);
			}
			for (int i = 0; i < settingLin.getChildCount(); i++) {
				View v = settingLin.getChildAt(i);
				// Parses the tag's text into a new object. Every child must carry its config entry
				// as tag for this walk to work.
				JSONObject json = new JSONObject(v.getTag().toString());
				int t = json.optInt("t");
				String desc = json.optString("ph");
				String n = json.optJSONObject("fl").optString("n");
				Common.println("t:" + t);
				if (t == 1) {
					String value = ((EditTextByDataView) v).getTextStr();
					if (((EditTextByDataView) v).isRequired()
							&& TextUtils.isEmpty(value)) {
						return "";
					}
					if (!TextUtils.isEmpty(value)) {
						jo.put(n, value);
					}
				} else if (t == 2) {
					String value = ((EditTextByDataView) v).getTextStr();
					if (((EditTextByDataView) v).isRequired()
							&& TextUtils.isEmpty(value)) {
						return "";
					}
					if (!TextUtils.isEmpty(value)) {
						jo.put(n, value);
					}
				} else if (t == 3) {
					String value = ((SuggestTextViewByDataView) v).getTextStr();
					if (((SuggestTextViewByDataView) v).isRequired()
							&& TextUtils.isEmpty(value)) {
						return "";
					}
					if (!TextUtils.isEmpty(value)) {
						jo.put(n, value);
					}
				} else if (t == 4) {
					// Radio, pull-down and area values come from the selection lists, not from the
					// widgets, so such a field counts as set only after a choice was recorded
					// under its name.
					String values = getRadioValues(n);
					if (!TextUtils.isEmpty(values)) {
						jo.put(n, values);
					}
				} else if (t == 5) {
					// Multiple choice sends ids, each followed by "|", as built by
					// getMultipleInfo.
					String multipleValues = getMultipleInfo(n);
					if (((MultipleChoiceByDataView) v).isRequired()
							&& TextUtils.isEmpty(multipleValues)) {
						return "";
					}
					if (!TextUtils.isEmpty(multipleValues)) {
						jo.put(n, multipleValues);
					}
				} else if (t == 6) {
					String value = ((TextViewByDataView) v).getTextStr();
					if (((TextViewByDataView) v).isRequired()
							&& TextUtils.isEmpty(value)) {
						return "";
					}
					if (!TextUtils.isEmpty(value)) {
						jo.put(n, value);
					}
				} else if (t == 7) {
					String values = getRadioPullDownValues(n);
					if (((RadioButtonPullDownDataView) v).isRequired()
							&& TextUtils.isEmpty(values)) {
						return "";
					}
					if (!TextUtils.isEmpty(values)) {
						jo.put(n, values);
					}
				} else if (t == 8) {
					// The area value sent is the stored key, such as "11|1101|", not the displayed
					// names.
					String values = getPickerValues(n);
					if (((TextViewByDataView) v).isRequired()
							&& TextUtils.isEmpty(values)) {
						return "";
					}
					if (!TextUtils.isEmpty(values)) {
						jo.put(n, values);
					}
				} else if (t == 9) {
					String value = ((EditTextNumberByDataView) v).getTextStr();
					if (((EditTextNumberByDataView) v).isRequired()
							&& TextUtils.isEmpty(value)) {
						return "";
					}
					if (!TextUtils.isEmpty(value)) {
						jo.put(n, value);
					}
				} else if (t == 100) {
					String value = ((EditTextCodeByDataView) v).getTextStr();
					if (((EditTextCodeByDataView) v).isRequired()
							&& TextUtils.isEmpty(value)) {
						return "";
					}
					if (!TextUtils.isEmpty(value)) {
						jo.put(n, value);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Common.println(":jo:" + jo.toString());
		return jo.toString();
	}

	/**
	 * 判断绑定选择配置里是不是只有手机一项
	 * 
	 * @return
	 */
	public boolean isBindCardPhoneSelectCRM() {
		// True only when "rfbl" holds exactly one entry and that entry's fl.n is "Mobile". Missing
		// settings show a toast and give false.
		JSONObject json = null;
		boolean isCurrent = false;
		MallSettingDB mDB = new MallSettingDB(mActivity);
		json = mDB.getMallSetting();
		if (json == null) {
			Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
		} else {
			JSONArray requiredJsonArray = json.optJSONArray("rfbl");
			if (requiredJsonArray != null && requiredJsonArray.length() == 1) {
				JSONObject jo = requiredJsonArray.optJSONObject(0);
				JSONObject flJsonObject = jo.optJSONObject("fl");
				String n = flJsonObject.optString("n");
				if (n.equals("Mobile")) {
					isCurrent = true;
				}
			}
		}
		return isCurrent;
	}

	/**
	 * 判断开卡选择配置里是不是只有手机一项
	 * 
	 * @return
	 */
	public boolean isOpenCardPhoneSelectCRM() {
		// Same check as isBindCardPhoneSelectCRM, applied to the "rfl" list.
		JSONObject json = null;
		boolean isCurrent = false;
		MallSettingDB mDB = new MallSettingDB(mActivity);
		json = mDB.getMallSetting();
		if (json == null) {
			Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
		} else {
			JSONArray requiredJsonArray = json.optJSONArray("rfl");
			if (requiredJsonArray != null && requiredJsonArray.length() == 1) {
				JSONObject jo = requiredJsonArray.optJSONObject(0);
				JSONObject flJsonObject = jo.optJSONObject("fl");
				String n = flJsonObject.optString("n");
				if (n.equals("Mobile")) {
					isCurrent = true;
				}
			}
		}
		return isCurrent;
	}

	/**
	 * 获取配置信息
	 * 
	 * @param phone
	 *            电话号码
	 * @return
	 */
	public String getValues(String phone) {
		// The phone is sent under "Mobile" unless a "Mobile" field in the form replaces it.
		return getParameter(phone);
	}

	/**
	 * 获取配置信息
	 * 
	 * @return
	 */
	public String getValues() {
		// Passes "", so a "Mobile" key appears only if the form itself has such a field.
		return getParameter("");

	}

	/**
	 * 设置配置信息
	 * 
	 * @param valueJsonArray
	 * 
	 */
	public void setValues(JSONArray valueJsonArray) {
		// Fills the built form from objects holding "n" and "v". Each child is compared with every
		// pair by field name, so a duplicated name fills the same child once per matching pair.
		// Must run after a getView method, since it walks settingLin. A null or empty array
		// changes nothing.
		Common.println("valueJsonArray:" + valueJsonArray);
		if (valueJsonArray == null || valueJsonArray.length() == 0) {
			return;
		}
		try {
			for (int i = 0; i < settingLin.getChildCount(); i++) {
				View v = settingLin.getChildAt(i);
				JSONObject json = new JSONObject(v.getTag().toString());
				final int t = json.optInt("t");
				Common.println("type:" + t);
				final String name = json.optJSONObject("fl").optString("n");

				for (int j = 0; j < valueJsonArray.length(); j++) {
					JSONObject valueJsonObject = valueJsonArray.optJSONObject(j);
					String valueName = valueJsonObject.optString("n");
					String valueData = valueJsonObject.optString("v");
					if (name.equals(valueName)) {
						if (t == 1) {
							((EditTextByDataView) v).setValues(valueData);
						} else if (t == 2) {
							((EditTextByDataView) v).setValues(valueData);
						} else if (t == 3) {
							((SuggestTextViewByDataView) v)
									.setValues(valueData);
						} else if (t == 4) {
							// The stored choice is recorded first, and then the radio view is
							// rebuilt with mRadioArrayList already holding it.
							getRadioData(valueName, valueData);
							((RadioButtomByDataView) v).init(isRegister,
									getListData(valueName), mRadioArrayList,
									new RadioButtomByDataView.RadioSelectFinishListener() {
										@Override
										public void onSelectFinish(
												JSONObject jsonObject) {
											addRadioArrayList(name, jsonObject);
										}
									}, false);
						} else if (t == 5) {
							// 多选项不回填
						} else if (t == 6) {
							((TextViewByDataView) v).setValues(valueData);
						} else if (t == 7) {
							// Only the selection list is updated, with the option whose id equals
							// the stored value; that is what getParameter sends.
							getRadioPullDownData(name, valueData);
						} else if (t == 8) {
							// getPickerKey records the field's "oll" entry, and getPickerValue
							// then appends an entry holding the stored key and returns the joined
							// names for display. getPickerValues reads the last entry of this
							// type, so this order decides what is sent.
							getPickerKey(name, valueData);
							String value = getPickerValue(name, valueData);
							((TextViewByDataView) v).setValues(value);
						} else if (t == 9) {
							((EditTextNumberByDataView) v).setValues(valueData);
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下拉单选
	 * 
	 * @param type
	 * @param key
	 */
	private void getRadioPullDownData(String type, String key) {
		// Finds the option whose id equals key in the field's list and records it as the pull-down
		// choice. No match, or no list, leaves the selections unchanged.
		JSONArray jsonArray = getListData(type);
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jo = jsonArray.optJSONObject(i);
			String n = jo.optString("type");
			String id = jo.optString("id");
			Common.println("getRadioPullDownData:" + jo);
			Common.println("type:" + type + ":n:" + n + ":key:" + key + ":id:"
					+ id);
			if (n.equals(type) && id.equals(key)) {
				addRadioPullDownArrayList(type, jo);
				break;
			}
		}
	}

	/**
	 * 单选
	 * 
	 * @param type
	 * @param key
	 */
	private void getRadioData(String type, String key) {
		// Same lookup as getRadioPullDownData, recorded as the radio choice. An empty list simply
		// matches nothing.
		JSONArray jsonArray = getListData(type);
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jo = jsonArray.optJSONObject(i);
			String n = jo.optString("type");
			String id = jo.optString("id");
			Common.println("getRadioData:" + jo);
			Common.println("type:" + type + ":n:" + n + ":key:" + key + ":id:"
					+ id);
			if (n.equals(type) && id.equals(key)) {
				addRadioArrayList(type, jo);
				break;
			}
		}
	}

	/**
	 * 地区
	 * 
	 * @param type
	 * @param key
	 */
	private void getPickerKey(String type, String key) {
		// Stores the first "oll" entry whose n equals the field name through addArrayList, which
		// replaces any earlier entry of that type.
		MallSettingDB mDB = new MallSettingDB(mActivity);
		JSONObject json = mDB.getMallSetting();
		if (json != null) {
			JSONArray jsonArray = json.optJSONArray("oll");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.optJSONObject(i);
				String n = jo.optString("n");
				String id = jo.optString("id");
				Common.println("getPickerKey:" + jo);
				Common.println("type:" + type + ":n:" + n + ":key:" + key
						+ ":id:" + id);
				if (n.equals(type)) {
					addPickerArrayList(type, jo);
					break;
				}
			}
		} else {
			Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 地区
	 * 
	 * @param type
	 * @param key
	 */
	private String getPickerValue(String type, String key) {
		// Turns a stored area key into display names by looking up each level's id in this field's
		// "oll" entry.
		MallSettingDB mDB = new MallSettingDB(mActivity);
		JSONObject json = mDB.getMallSetting();
		String valueString = "";
		String keyString = "";
		if (json != null) {
			JSONArray jsonArray = json.optJSONArray("oll");
			// The stored key is split on a literal "|", which must be escaped because split takes
			// a regex. Level a uses keys[0], b uses keys[1] and c uses keys[2]. Levels beyond the
			// parts present in the key are skipped.
			String[] keys = key.split("\\|");
			Common.println("keys:" + key);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.optJSONObject(i);
				String n = jo.optString("n");
				Common.println("getPickerValue:" + jo);
				Common.println("type:" + type + ":n:" + n + ":key:" + key);
				if (n.equals(type)) {
					JSONObject joo = jo.optJSONObject("d");
					JSONArray jaa = joo.optJSONArray("a");
					JSONArray jab = joo.optJSONArray("b");
					JSONArray jac = joo.optJSONArray("c");
					if (jaa != null && jaa.length() > 0) {
						keyString += keys[0] + "|";
						valueString += getValue(jaa, keys[0]) + "-";
					}
					if (jab != null && jab.length() > 0 && keys.length > 1) {
						keyString += keys[1] + "|";
						valueString += getValue(jab, keys[1]) + "-";
					}
					if (jac != null && jac.length() > 0 && keys.length > 2) {
						keyString += keys[2] + "|";
						valueString += getValue(jac, keys[2]) + "-";
					}
					// The entry is stored before trimming, so both strings keep their trailing
					// separators. Key "11|1101|110101" with names A, B and C is stored as
					// "11|1101|110101|" and "A-B-C-", and the method returns "A-B-C".
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("key", keyString);
						jsonObject.put("value", valueString);
						jsonObject.put("type", type);
						mPickerArrayList.add(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Common.println("valueString:" + valueString + ":keyString:"
							+ keyString);
					valueString = valueString.substring(0,
							valueString.length() - 1);
					keyString = keyString.substring(0, keyString.length() - 1);
					break;
				}
			}
		} else {
			Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
		}
		return valueString;
	}

	/**
	 * 获取地区
	 * 
	 * @param jsonArray
	 * @param key
	 * @return
	 */
	private String getValue(JSONArray jsonArray, String key) {
		// Each element of the level array is a group holding an "items" array. Returns the name of
		// the first item in any group whose id equals key, or "" if none does.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jo = jsonArray.optJSONObject(i);
			JSONArray itemJArray = jo.optJSONArray("items");
			for (int j = 0; j < itemJArray.length(); j++) {
				JSONObject ita = itemJArray.optJSONObject(j);
				Common.println("jo:" + ita + ":key:" + key);
				if (ita.optString("id").equals(key)) {
					return ita.optString("name");
				}
			}
		}
		return "";
	}

	/**
	 * 获取手机号码
	 * 
	 * @return
	 */
	public String getPhoneNumber() {
		// Returns the text of the last child whose fl.n is "Mobile", or "" if there is none. That
		// child is cast to a number field, so a "Mobile" entry must use t 9.
		String phone = "";
		try {
			for (int i = 0; i < settingLin.getChildCount(); i++) {
				View v = settingLin.getChildAt(i);
				JSONObject json = new JSONObject(v.getTag().toString());
				String n = json.optJSONObject("fl").optString("n");
				if ("Mobile".equals(n)) {
					phone = ((EditTextNumberByDataView) v).getTextStr();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return phone;
	}

	/**
	 * 获取身份证
	 * 
	 * @return
	 */
	public String getIDCard() {
		// Same walk for fl.n "IDCard". The match is read as a text field, so that entry must use t
		// 1 or 2.
		String string = "";
		try {
			for (int i = 0; i < settingLin.getChildCount(); i++) {
				View v = settingLin.getChildAt(i);
				JSONObject json = new JSONObject(v.getTag().toString());
				String n = json.optJSONObject("fl").optString("n");
				if ("IDCard".equals(n)) {
					string = ((EditTextByDataView) v).getTextStr();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * 根据联动类型获取相应的联动数据
	 * 
	 * @param key
	 * @return
	 */
	private JSONObject getPickerData(String key) {
		Common.println("getPickerData:" + key);
		// Returns the first "oll" entry whose n equals key, or null when nothing matches or the
		// settings are missing.
		if (new MallSettingDB(mActivity).getMallSetting() != null) {
			JSONArray jsonArray = new MallSettingDB(mActivity)
					.getMallSetting().optJSONArray("oll");
			for (int i = 0; i < jsonArray.length(); i++) {
				if (key.equals(jsonArray.optJSONObject(i).optString("n"))) {
					return jsonArray.optJSONObject(i);
				}
			}
		} else {
			Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
		}
		return null;
	}

	/**
	 * Writes a suggestion result into the child with resultId, which is meant to be the id sent in
	 * the "id" extra when the suggestion screen was opened. The match is cast to the suggestion
	 * view; an id with no match changes nothing.
	 */
	public void setSuggestText(int resultId, String data) {
		Common.println("resultJson:" + resultId + ":data:" + data);
		for (int i = 0; i < settingLin.getChildCount(); i++) {
			View v = settingLin.getChildAt(i);
			Common.println("tag:" + v.getTag());
			if (v.getId() == resultId) {
				Common.println("datadatadatadata:" + data);
				((SuggestTextViewByDataView) v).setValues(data);
				v.requestFocus();
				break;
			}
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param type
	 * @param jsonObject
	 */
	private void addRadioPullDownArrayList(String type, JSONObject jsonObject) {
		addArrayList(type, jsonObject, mRadioPullDownArrayList);
		Common.println("mRadioPullDownArrayList:" + mRadioPullDownArrayList);
	}

	/**
	 * 添加数据
	 * 
	 * @param type
	 * @param jsonObject
	 */
	private void addRadioArrayList(String type, JSONObject jsonObject) {
		addArrayList(type, jsonObject, mRadioArrayList);
	}

	/**
	 * 添加数据
	 * 
	 * @param type
	 * @param jsonObject
	 */
	private void addPickerArrayList(String type, JSONObject jsonObject) {
		addArrayList(type, jsonObject, mPickerArrayList);
	}

	/**
	 * 添加数据
	 * 
	 * @param type
	 * @param jsonObject
	 * @param arrayList
	 */
	private void addArrayList(String type, JSONObject jsonObject,
			ArrayList<JSONObject> arrayList) {
		// Keeps at most one selection per type: an entry of the same type is meant to be replaced,
		// since the getters read back the last entry whose "type" matches. Entries of the same
		// type are removed first, then the new entry is appended once. Any change here affects
		// every single-choice, pull-down and area value sent by getParameter.
		Common.println("type:" + type + ":addArrayList" + arrayList
				+ ":jsonObject:" + jsonObject);
		try {
			if (arrayList != null && arrayList.size() > 0) {
				// Walks backward so that removing an item does not shift the items still to be
				// checked.
				for (int i = arrayList.size() - 1; i >= 0; i--) {
					JSONObject itemJsonObject = arrayList.get(i);
					if (type.equals(itemJsonObject.optString("type"))) {
						arrayList.remove(i);
					}
				}
				// The type is written into the caller's object, so an option taken from
				// getListData or from the config is changed in place.
				jsonObject.put("type", type);
				arrayList.add(jsonObject);
			} else {
				jsonObject.put("type", type);
				arrayList.add(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取单选数据
	 * 
	 * @param type
	 * @return
	 */
	private String getRadioValues(String type) {
		// Returns the id of the last entry tagged with type, or "" if there is none; addArrayList
		// keeps at most one such entry.
		String values = "";
		if (mRadioArrayList != null && mRadioArrayList.size() > 0) {
			for (int i = 0; i < mRadioArrayList.size(); i++) {
				JSONObject itemJsonObject = mRadioArrayList.get(i);
				Common.println("type:" + type + ":selectType:"
						+ itemJsonObject.optString("type"));
				if (type.equals(itemJsonObject.optString("type"))) {
					values = "" + itemJsonObject.optString("id");
				}
			}
		}
		return values;
	}

	/**
	 * 获取下拉单选数据
	 * 
	 * @param type
	 * @return
	 */
	private String getRadioPullDownValues(String type) {
		// Same as getRadioValues, read from the pull-down selections.
		String values = "";
		if (mRadioPullDownArrayList != null && mRadioPullDownArrayList.size() > 0) {
			for (int i = 0; i < mRadioPullDownArrayList.size(); i++) {
				JSONObject itemJsonObject = mRadioPullDownArrayList.get(i);
				Common.println("type:" + type + ":selectType:"
						+ itemJsonObject.optString("type"));
				if (type.equals(itemJsonObject.optString("type"))) {
					values = "" + itemJsonObject.optString("id");
				}
			}
		}
		return values;
	}

	/**
	 * 获取地区数据
	 * 
	 * @param type
	 * @return
	 */
	private String getPickerValues(String type) {
		// Returns the stored key of the last entry of this type, for example "11|1101|". Entries
		// added by showPickerDialog and getPickerValue accumulate, so the newest one wins.
		String values = "";
		if (mPickerArrayList != null && mPickerArrayList.size() > 0) {
			for (int i = 0; i < mPickerArrayList.size(); i++) {
				JSONObject itemJsonObject = mPickerArrayList.get(i);
				Common.println("type:" + type + ":selectType:"
						+ itemJsonObject.optString("type"));
				if (type.equals(itemJsonObject.optString("type"))) {
					values = "" + itemJsonObject.optString("key");
				}
			}
		}
		return values;
	}

	/**
	 * 获取多选数据
	 * 
	 * @param type
	 * @return
	 */
	private String getMultipleInfo(String type) {
		// Concatenates the int ids of entries of this type, each followed by "|": ids 3 and 7 give
		// "3|7|". Nothing matching gives "", which fails the required check in getParameter.
		String idString = "";
		for (int i = 0; i < mMultipleChoiceaArrayList.size(); i++) {
			JSONObject itemJsonObject = mMultipleChoiceaArrayList.get(i);
			Common.println("type:" + type + ":selectType:"
					+ itemJsonObject.optString("type"));
			if (type.equals(itemJsonObject.optString("type"))) {
				idString += itemJsonObject.optInt("id") + "|";
			}
		}
		return idString;
	}
}
