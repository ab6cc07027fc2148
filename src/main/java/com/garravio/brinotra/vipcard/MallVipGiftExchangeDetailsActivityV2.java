/*
 * Shows one gift's details and runs its points exchange. onCreate reads the gift id, and getData
 * posts it to GET_MALL_GIFT_DETAILS to fill the views and to store the cost, the share texts and
 * the ID-card flag in fields. A logged-in tap on exchange goes through an ID-number prompt when
 * that flag is set, then to check(). check() compares the cost with the member's current points
 * and may ask for a payment password. doExchanges() then submits the exchange and opens a ticket
 * screen. The plus/minus box only counts up and down locally and keeps its minus button enabled
 * only above 1.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：礼品兑换
 */
public class MallVipGiftExchangeDetailsActivityV2 extends SNSActivity implements View.OnClickListener
{
	/**
	 * Its tag is set to the image URL in getData, and a tap passes that tag to the photo viewer.
	 */
	private ImageView img;
	private TextView exchanged_number;
	private TextView name;
	private TextView info;
	private TextView score;
	private TextView exchange_now;
	private TextView exchange_note;
	private PlusMinusBox mPlusMinusBox;
	private Header mHeader;
    private LinearLayout new_share;
	private String shareStr;
	private String weixinStr;
	private String QQUrl;
	private String url;
	private LoadingView mLoadingView;
	private LoadingDialog dialog;
	private LoadingDialog checkDialog;
	private ImageLoader mImageLoader;
	/**
	 * Loaded from "IdCardIsEmpty" in the details response. While true, the exchange tap asks for
	 * an ID number before check(). It is cleared once the number is saved.
	 */
	private boolean IdCardIsEmpty = false;
	private String gid;
	/**
	 * The gift cost as the server's "b" string, "" until details load. check() sends it as "p" and
	 * parses it as a double, and doExchanges() sends it as "bonus".
	 */
	private String bonus = "";
	/**
	 * Filled from the password dialog in check() and never reset, so any later exchange from this
	 * screen also sends it.
	 */
	private String pwd = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_gift_exchange_details_v2);
		// Gift id from the intent, used by both the details request and the exchange request.
		gid = getIntent().getStringExtra("gid");
		mImageLoader = DownImage.getInstance(this).getImageLoader();
		getViews();
		getData();
		// Runs after getViews, because it attaches listeners to the views found there.
		setOnCallbackListener();
	}

	private void getViews()
	{
		new_share = (LinearLayout)findViewById(R.id.new_share);
		new_share.setVisibility(View.VISIBLE);
		img = (ImageView)findViewById(R.id.img);
		mHeader = (Header)findViewById(R.id.header);
		mHeader.setHeaderText("兑换详情");
		mHeader.setShareVisibity();
		mHeader.setRightText("分享");
		mPlusMinusBox = (PlusMinusBox)findViewById(R.id.plus_minus_box);
		name = (TextView)findViewById(R.id.name);
		score = (TextView)findViewById(R.id.score);
		info = (TextView)findViewById(R.id.info);
        exchange_note = (TextView)findViewById(R.id.exchange_note);
		exchange_now = (TextView)findViewById(R.id.exchange_now);
		exchanged_number = (TextView)findViewById(R.id.exchanged_number);
		mLoadingView = (LoadingView)findViewById(R.id.loadingpage);
		// A tap on the failed-load page simply reissues the details request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getData();
			}
		});

		// Keeps the minus button in step with typed input: "3" enables it, "1" disables it, and
		// empty text leaves it as it was.
		mPlusMinusBox.count.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (!mPlusMinusBox.getEditTextValue().equalsIgnoreCase(""))
				{
					if (Integer.parseInt(mPlusMinusBox.getEditTextValue()) > 1)
					{

						mPlusMinusBox.setMinusButtonON();

					}
					else
					{
						mPlusMinusBox.setMinusButtonOFF();
					}
				}
			}
		});
	}

	private void setOnCallbackListener()
	{
		mHeader.setLeftClickListener(this);
        mHeader.setRightClickListener(this);
		img.setOnClickListener(this);
		exchange_now.setOnClickListener(this);
		mPlusMinusBox.setPlusClickListener(this);
		mPlusMinusBox.setMinusClickListener(this);
	}

	@Override
	public void onClick(final View v)
	{
		if (v.getId() == R.id.new_back)
		{
			finish();
		}
		else if (v.getId() == R.id.new_share)
		{
			share(shareStr, weixinStr, url, QQUrl);
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShareAdd, getLocalClassName());
		}
		else if (v.getId() == R.id.remove)
		{
			// Decrements but never below 1. For example 2 becomes 1 and minus is switched off,
			// while at 1 the value stays and minus is only switched off again.
			int iCount = Integer.parseInt(mPlusMinusBox.getEditTextValue());
			if (iCount > 1)
			{
				iCount--;
				if (iCount == 1)
				{
					mPlusMinusBox.setMinusButtonOFF();
				}
				mPlusMinusBox.setEditTextValue(iCount);
			}
			else
			{
				mPlusMinusBox.setMinusButtonOFF();
			}
		}
		else if (v.getId() == R.id.add)
		{
			// Increments with no upper bound. For example 1 becomes 2, and minus ends up enabled
			// whatever it was before.
			int iCount = Integer.parseInt(mPlusMinusBox.getEditTextValue());
			if (iCount == 1)
			{
				mPlusMinusBox.setMinusButtonOFF();
			}
			iCount++;
			mPlusMinusBox.setEditTextValue(iCount);
			mPlusMinusBox.setMinusButtonON();
		}
		else if (v.getId() == R.id.img)
		{
			DownImage.getInstance(this).viewPhotos(v.getTag());
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
		}
		else if (v.getId() == R.id.exchange_now)
		{
			// Nothing in this method runs unless UserUtil.isLogin returns true.
			if (UserUtil.isLogin(this))
			{
				if (IdCardIsEmpty)
				{
					checkDocumentNumber();
				}
				else
				{
					check();
				}
			}
		}
	}

	private void getData()
	{
		// Shows the loading page. The success callback hides it before parsing, and the error
		// callback calls setShowLoading(false).
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("gid", gid);
		WebAPI.getInstance(this).requestPost(Constant.GET_MALL_GIFT_DETAILS, map, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String result)
			{
				Common.println(result);
				try
				{
					mLoadingView.setVisibility(View.GONE);
					JSONObject jObject = new JSONObject(result);
					int iReturn = CheckCallback.checkHttpResult(MallVipGiftExchangeDetailsActivityV2.this, jObject);
					// 1 fills the page and -2 puts the server message on the loading view. Any
					// other value changes nothing further here.
					if (iReturn == 1)
					{
						// Re-parses the raw result to take the "d" payload. All fields below come
						// from it, except that "d" inside it holds the exchange note.
						jObject = new JSONObject(result).optJSONObject("d");
						// Only the value 1 sets the flag; a missing key reads as 0 and clears it.
						IdCardIsEmpty = jObject.optInt("IdCardIsEmpty") == 1 ? true : false;
						name.setText(jObject.optString("n"));
						bonus = jObject.optString("b");
						score.setText(jObject.optString("b") + "积分");
						info.setText(jObject.optString("c"));
						String imgURL = jObject.optString("p");
						int et = jObject.optInt("et");
						// 1 enables "立即兑换". -1 and 2 both disable the button with the gray
						// background and differ only in the text. 3 hides the button. Any other
						// value leaves the layout untouched.
						if (et == 1)
						{
							exchange_now.setClickable(true);
							exchange_now.setText("立即兑换");
						}
						else if (et == -1)
						{
							exchange_now.setClickable(false);
							exchange_now.setText("已兑完");
							exchange_now.setBackgroundResource(R.drawable.gray_radius);
						}
						else if (et == 2)
						{
							exchange_now.setClickable(false);
							exchange_now.setText("已兑换");
							exchange_now.setBackgroundResource(R.drawable.gray_radius);
						}
						else if (et == 3)
						{
							exchange_now.setVisibility(View.GONE);
						}
						// A count of 0 hides the line; otherwise it shows "已有N人兑换", for example 12
						// gives "已有12人兑换".
						if (jObject.optInt("ec") == 0)
						{
							exchanged_number.setVisibility(View.GONE);
						}
						else
						{
							exchanged_number.setVisibility(View.VISIBLE);
							exchanged_number.setText("已有" + jObject.optString("ec") + "人兑换");
						}
                        // The share fields are kept for the share branch of onClick, which passes
                        // them to share().
                        exchange_note.setText(jObject.optString("d"));
                        shareStr = jObject.optString("sr");
                        weixinStr = jObject.optString("wr");
                        QQUrl = jObject.optString("au");
                        url = jObject.optString("wu");
						// An empty URL, or the literal text "null", falls back to the default
						// drawable. Otherwise the image loads at full size when Common.getMid is
						// "61", and with 45, 45 in every other case.
						if (imgURL != null && !"".equals(imgURL) && !"null".equals(imgURL))
						{
							if (Common.getMid(MallVipGiftExchangeDetailsActivityV2.this).equals("61"))
							{
								DownImage.getInstance(MallVipGiftExchangeDetailsActivityV2.this).singleDownloadImg(img, imgURL);
							}
							else
							{
								DownImage.getInstance(MallVipGiftExchangeDetailsActivityV2.this).singleDownloadImg(img, imgURL, 45, 45);
							}
						}
						else
						{
							img.setImageResource(R.drawable.ic_brinotra_head);
						}
						// The tag is set even when the default drawable was used, so the photo
						// viewer receives whatever string came back.
						img.setTag(imgURL);
                            // For an exchangeable gift marked isReserve 1, the button is hidden
                            // and the exchanged-count line is reused for green reservation text.
                            // Its visibility stays whatever the "ec" branch above chose.
                            if(et==1) {
                                int reserve = jObject.optInt("isReserve");
                                if (reserve == 1) {
                                    exchange_now.setVisibility(View.GONE);
									exchanged_number.setText("此礼品需要预约，请至服务台联系工作人员。");
									exchanged_number.setTextColor(getResources().getColor(R.color.green_text));

                                }
							}

						
					}
					else if (iReturn == -2)
					{
						mLoadingView.setMessage(CheckCallback.getMessage(MallVipGiftExchangeDetailsActivityV2.this, jObject));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(final VolleyError error)
			{
				Common.println("error:" + error.getMessage());
				mLoadingView.setShowLoading(false);
			}
		});
	}

	private void checkDocumentNumber()
	{
		// A local dialog, separate from the dialog field that doExchanges uses.
		LoadingDialog dialog = new LoadingDialog();
		dialog.alertEditDialogNoMessageCallback(this,
				"为了保证你积分的安全，请补充你的个人资料，填写身份证号", "请输入身份证号", "确定", new LoadingDialog.EditCallbackListener()
				{
					@Override
					public void EditCallback(int code, MyEditText myEditText)
					{
						// Only a confirm with non-empty text saves the number; an empty confirm
						// sends nothing.
						if (code == 1)
						{
							if (!TextUtils.isEmpty(myEditText.getText().toString()))
							{
								modifyDocumentNumber(myEditText.getText().toString());
							}
						}
					}
				});
	}

	private void modifyDocumentNumber(String DocumentNumber)
	{
		Map<String, String> map = new HashMap<String, String>();
		// The ID number is posted under the key "c".
		map.put("c", DocumentNumber);
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallCardInfoModify, getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.UPDATE_CARDINFO, map, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String result)
			{
				try
				{
					JSONObject jObject = new JSONObject(result);
					int iReturn = CheckCallback.checkHttpResult(MallVipGiftExchangeDetailsActivityV2.this, jObject);
					if (iReturn == 1)
					{
						// After saving the ID the exchange flow continues with check(), and later
						// taps on exchange skip the ID prompt.
						SystemInfoUtil.closeBoard(MallVipGiftExchangeDetailsActivityV2.this);
						check();
						IdCardIsEmpty = false;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError arg0)
			{

			}
		});
	}

	private void check()
	{
		// Kept in a field so that both the cancel button and the response callbacks close this
		// same dialog. Cancelling also drops pending requests under the CHECK_VIP_BONUS tag.
		checkDialog = new LoadingDialog();
		checkDialog.progressDialogShowIsCancelable(this, "正在兑换...", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkDialog.progressDialogClose();
				WebAPI.getInstance(MallVipGiftExchangeDetailsActivityV2.this).cancelAllByTag(Constant.CHECK_VIP_BONUS);
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		// Sends the gift cost as "p". The response's "d.p" is read as the member's current points.
		map.put("p", bonus);
		WebAPI.getInstance(this).requestPost(Constant.CHECK_VIP_BONUS, map, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String result)
			{
				Common.println(result);
				try
				{
					checkDialog.progressDialogClose();
					JSONObject jObject = new JSONObject(result);
					int iReturn = CheckCallback.checkHttpResult(MallVipGiftExchangeDetailsActivityV2.this, jObject);
					if (iReturn == 1)
					{
						jObject = jObject.optJSONObject("d");
						// bonus comes from the details response; if details never loaded it is ""
						// and parseDouble throws NumberFormatException, which is caught below and
						// nothing is shown. Example: cost 500 with 320 points shows "积分不足".
						if (Double.parseDouble(bonus) > jObject.optDouble("p"))
						{
							LoadingDialog dialog = new LoadingDialog();
							dialog.alertDialog(MallVipGiftExchangeDetailsActivityV2.this, "积分不足", "您当前积分为" + jObject.optDouble("p") + ",本次兑换需要" + bonus + "积分。", "确定");
						}
						else
						{
							// "cphp" 1 asks for the payment password before exchanging; otherwise
							// a plain confirm dialog showing both numbers leads to doExchanges.
							if (jObject.optInt("cphp") == 1)
							{
								final LoadingDialog dialog = new LoadingDialog();
								dialog.alertEditDialogCallback(MallVipGiftExchangeDetailsActivityV2.this, "会员卡支付密码", "支付密码", "会员卡支付密码", "如果未设置支付密码请至会员页面设置密码", "兑换", "取消", false, true, new LoadingDialog.EditCallbackListener()
								{
									@Override
									public void EditCallback(int code, MyEditText myEditText)
									{
										if (code == 1)
										{
											// An empty password keeps the dialog open with an
											// error. Cancel dismisses it without exchanging.
											if (TextUtils.isEmpty(myEditText.getText().toString()))
											{
												myEditText.setError("密码不能为空");
												myEditText.requestFocus();
											}
											else
											{
												dialog.editDialogDismiss();
												pwd = myEditText.getText().toString();
												doExchanges();
											}
										}
										else
										{
											dialog.editDialogDismiss();
										}
									}
								});
							}
							else
							{
								new LoadingDialog().alertDialogCallback(MallVipGiftExchangeDetailsActivityV2.this, "提示", "您当前积分为" + jObject.optDouble("p") + ",本次兑换需要" + bonus + "积分。", "确定", "取消", new LoadingDialog.CallbackListener()
								{

									@Override
									public void callback(int code)
									{
										if (code == 1)
										{
											doExchanges();
										}
									}
								});
							}
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(final VolleyError error)
			{
				checkDialog.progressDialogClose();
			}
		});
	}

	private void doExchanges()
	{
		// Stored in the field so the cancel button and both callbacks close the same progress
		// dialog. Cancel also drops pending DO_EXCHANGE requests.
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, "正在兑换...", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				WebAPI.getInstance(MallVipGiftExchangeDetailsActivityV2.this).cancelAllByTag(Constant.DO_EXCHANGE);
				dialog.progressDialogClose();
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		map.put("gid", gid);
		map.put("bonus", bonus);
		// The "pwd" key is added only when a password was entered, which happens only on the
		// "cphp" 1 path.
		if (!TextUtils.isEmpty(pwd))
		{
			map.put("pwd", pwd);
		}
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallCardGiftCouponAdd, getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.DO_EXCHANGE, map, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String result)
			{
				Common.println(result);
				try
				{
					dialog.progressDialogClose();
					JSONObject jObject = new JSONObject(result);
					int iReturn = CheckCallback.checkHttpResult(MallVipGiftExchangeDetailsActivityV2.this, jObject);
					if (iReturn == 1)
					{
						Toast.makeText(MallVipGiftExchangeDetailsActivityV2.this, "兑换成功！", Toast.LENGTH_SHORT).show();
							// When mid is not "61", the ticket detail opens and this screen stays
							// in the back stack. When mid is "61", the ticket list opens and this
							// screen finishes.
							if (!Common.getMid(MallVipGiftExchangeDetailsActivityV2.this).equals("61")) {
								Intent intent = new Intent(MallVipGiftExchangeDetailsActivityV2.this, MallVipGiftTicketDetailActivityV2.class);
								// "gcid" is read from the top-level response object, not from a
								// "d" payload.
								intent.putExtra("cid", jObject.optString("gcid"));
								startActivity(intent);
							}else{
								Intent intent = new Intent(MallVipGiftExchangeDetailsActivityV2.this, MallVipGiftTicketListActivityV2.class);
								startActivity(intent);
							finish();
						    	}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(final VolleyError error)
			{
				dialog.progressDialogClose();
			}
		});
	}

	@Override
	public void getResult(Message msg)
	{
		
	}

	@Override
	protected void onResume()
	{
	    super.onResume();
	}


}
