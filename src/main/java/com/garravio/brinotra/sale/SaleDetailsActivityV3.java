/*
 * Shows one sale product and takes the shopper to order confirmation. getData posts the product id
 * and fills the image carousel, the spec and color grids, the variant list (infoList), prices,
 * stock and the days left from the response. Each grid item carries a status in its JSONObject: 0
 * plain, 1 selected, 3 available with the other grid's choice, -1 disabled. Every grid tap runs
 * selectOrUnSelect, statusDefault and modifyStatus, and each ends in adapterNotifyDataSetChanged,
 * which looks up the matching variant through getSelectInfo and recomputes the total. The submit
 * button's tag switches between opening the selection panel (SUBMIT_TAG_A) and confirming
 * (SUBMIT_TAG_B), and submit() sends the chosen variant to SaleSubmitOrderActicity.
 */
package com.garravio.brinotra.sale;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garravio.brinotra.R;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.SaleWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.garravio.brinotra.widget.PlusMinusBox.IPlusMinusBoxInfoListener;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.PromotionsAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 特卖 Pager: ( 特卖详情 )
 */
public class SaleDetailsActivityV3 extends SNSActivity implements
		OnGestureListener, OnClickListener {

    private static final String TAG = "SaleDetailsActivityV3( 特卖详情 )";
	/**
	 * Stored as the submit button's tag; A means a tap opens the spec/color panel, and the panel
	 * code resets the tag to A whenever it closes.
	 */
	private static final int SUBMIT_TAG_A = 111;
	/**
	 * Tag set while the panel is open; a tap then calls submit(), but only when the shown total is
	 * above zero.
	 */
	private static final int SUBMIT_TAG_B = 222;
	private Header header;
	private TextView check, choose;
	private LoadingView loadingpage;
	private LinearLayout webviewLayout;
	/**
	 * selectId is the variant id sent with the order, and -1 stops submit(). surplus is the stock
	 * of the current variant, used to clamp the count. lc is a purchase limit that only counts
	 * when it is zero or more.
	 */
	private int selectId = -1, surplus = -1, lc = -1;
	private ViewFlipper viewFlipper;
	private LinearLayout prompt;
	private TextView days, name, cPrice, oPrice, stock, detail, tPrice;
	private GestureDetector gDetector;
	private List<JSONObject> infoList;
	private LinearLayout shadeLin;
	private NetworkImageView networkImageView;
	private LinearLayout specificationLin, colorLin, SCLin;
	private TextView submit;
	/**
	 * pid comes from the launching Intent and is posted to the server; sid is read from the
	 * response and passed on with the order.
	 */
	private int pid, sid;

	private LinearLayout deliveryLin, saleLin;
	private TextView deliveryDetail, saleProcess;
	/**
	 * un is a unit label added after every stock and limit figure; et is the sale end time, parsed
	 * in setData with the pattern yyyy-MM-dd HH:mm:ss.
	 */
	private String un, et;
	private List<JSONObject> specificationList, colorList;
	private TextView close;
	private GridView colorGrid, specificationGrid;
	private SaleDetailsColorAdapterV2 mColorAdapter;
	private SaleDetailsSpecificationAdapterV2 mSpecificationAdapter;
	/**
	 * Names of the currently selected spec and color; selectOrUnSelect sets each to an empty
	 * string when its item is deselected.
	 */
	private String colorName, specificationName;

	private PromotionsAdapter promptAdapter;
	private PlusMinusBox countBox;
	private TextView goodsIntroduction, goodsBuyProcess;

	private TextView specificationText, colorText;

	/**
	 * Share texts and links read from the response's sr, wr, wu and au fields and handed unchanged
	 * to share().
	 */
	private String shareStr, weixinStr, url, QQUrl;

	/**
	 * Variant last matched by getSelectInfo in initShoppingCartInfo; submit() copies its s and c
	 * into the order.
	 */
	JSONObject submitJson;

	/**
	 * Raw image URLs at first; setImgInfo replaces it with objects of the form {"p": url}, which
	 * downloadImage and onSingleTapUp then read.
	 */
	private JSONArray imgJsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_details_v3);
		// Read before getData because the request posts it; -1 is sent when the extra is missing.
		pid = getIntent().getIntExtra("pid", -1);

		gDetector = new GestureDetector(this, this);
		init();
		getData();
		setListener();
		// setAdapter must have run before any response is handled, because addData and the status
		// methods call notifyDataSetChanged on both adapters.
		setAdapter();
		flipperScroll();
	}

	/**
	 * Binds every view, sets the header and the static labels, and creates the three empty lists
	 * that the adapters and the response handler fill.
	 */
	@SuppressLint("ResourceAsColor")
	private void init() {
		header = (Header) findViewById(R.id.header);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		prompt = (LinearLayout) findViewById(R.id.prompt);
		days = (TextView) findViewById(R.id.reminding_days);
		name = (TextView) findViewById(R.id.good_name);
		cPrice = (TextView) findViewById(R.id.current_price);
		oPrice = (TextView) findViewById(R.id.old_price);
		stock = (TextView) findViewById(R.id.stock);
		choose = (TextView) findViewById(R.id.choose_button);
		check = (TextView) findViewById(R.id.check_button);
		detail = (TextView) findViewById(R.id.goods_intriduction_detail);
		submit = (TextView) findViewById(R.id.cart_submit);
		loadingpage = (LoadingView) findViewById(R.id.loadingpage);
		webviewLayout = (LinearLayout) findViewById(R.id.webview_layout);

		shadeLin = (LinearLayout) findViewById(R.id.shade_layout);
		networkImageView = (NetworkImageView) findViewById(R.id.network_image_view);

		SCLin = (LinearLayout) findViewById(R.id.specification_color_lin);
		specificationGrid = (GridView) findViewById(R.id.specification_grid);
		colorGrid = (GridView) findViewById(R.id.color_grid);
		specificationLin = (LinearLayout) findViewById(R.id.specification_lin);
		colorLin = (LinearLayout) findViewById(R.id.color_lin);

		tPrice = (TextView) findViewById(R.id.total_price);
		specificationText = (TextView) findViewById(R.id.specification_text);
		colorText = (TextView) findViewById(R.id.color_text);
		close = (TextView) findViewById(R.id.close);
		countBox = (PlusMinusBox) findViewById(R.id.sale_number_box);

		goodsIntroduction = (TextView) findViewById(R.id.goods_introduction);
		deliveryLin = (LinearLayout) findViewById(R.id.delivery_lin);
		saleLin = (LinearLayout) findViewById(R.id.sale_lin);
		deliveryDetail = (TextView) findViewById(R.id.delivery_instructions_detail);
		goodsBuyProcess = (TextView) findViewById(R.id.goods_buy_process);
		saleProcess = (TextView) findViewById(R.id.sale_process_detail);

		header.setHeaderText("商品详情");
		header.setRightVisibility(View.VISIBLE);
		header.setRightText("分享");
		header.setRightTextColor(getResources().getColor(R.color.red_text));

		// The label for the purchase-process section depends on the value Common.getMid returns.
		if (Common.getMid(this).equals("103")) {
			goodsBuyProcess.setText("商品购买流程：");
		}else {
			goodsBuyProcess.setText("特卖流程：");
		}
		// Sets the strike-through flag on the paint of the old-price view, so the original price
		// shows crossed out.
		oPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 原价添加中划线

		infoList = new ArrayList<JSONObject>();
		specificationList = new ArrayList<JSONObject>();
		colorList = new ArrayList<JSONObject>();

		// 加载失败监听
		loadingpage.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The retry tap posts the same request again with the same pid.
				getData();
			}
		});

	}

	/**
	 * Requests the product details. The success listener parses the response and fills all the
	 * views and lists; the error listener only turns the loading indicator off.
	 */
	private void getData() {
		loadingpage.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", pid + "");
		WebAPI.getInstance(this).requestPost(Constant.GET_SALE_DETAILS, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(TAG + " response: " + response);
                // The loading view is hidden for any response, before the result code is checked.
                loadingpage.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);

                    // A result of 1 means success; any other value puts the server message on the
                    // loading view.
                    int m = CheckCallback.checkHttpResult(SaleDetailsActivityV3.this, json);
                    if (m == 1) {
                        shareStr = json.optString("sr");
                        weixinStr = json.optString("wr");
                        url = json.optString("wu");
                        Common.println(TAG + "======= url: " + url);
                        QQUrl = json.optString("au");
                        // From here on json is the product object under "d", and setData reads its
                        // fields from that object.
                        json = json.optJSONObject("d");

                        lc = json.optInt("lc");

                        sid = json.optInt("sid");
                        desc = json.optString("desc");
                        et = json.optString("et");
                        un = json.optString("un");

                        submit.setText("立即购买");
                        // Each load starts in the first button state, so the first tap opens the
                        // selection panel.
                        submit.setTag(SUBMIT_TAG_A);
                        // 从服务器获取的数据
                        imgJsonArray = json.optJSONArray("p");

                        // setImgInfo must run before downloadImage, because the thumbnail is read
                        // as the "p" field of the wrapped first image.
                        setImgInfo();
                        downloadImage();

                        // The first "sl" entry fills the spec grid and the second fills the color
                        // grid; further entries are ignored. A grid stays hidden if its entry is
                        // missing.
                        for (int i = 0; i < json.optJSONArray("sl").length(); i++) {
                            JSONObject jo = json.optJSONArray("sl").optJSONObject(i);
                            if (i == 0) {
                                specificationLin.setVisibility(View.VISIBLE);
                                addData(1, jo.optJSONArray("v"));
                            } else if (i == 1) {
                                colorLin.setVisibility(View.VISIBLE);
                                addData(2, jo.optJSONArray("v"));
                            }

                        }

                        // Each entry of "pl" is a variant holding s (spec), c (color), id, cp, op
                        // and rc; matching and stock checks read these.
                        for (int i = 0; i < json.optJSONArray("pl").length(); i++) {
                            infoList.add(json.optJSONArray("pl").optJSONObject(i));
                        }

                        // setData reads infoList.get(0), so "pl" must have at least one variant by
                        // now.
                        setData(json);

                    } else {
                        loadingpage.setMessage(CheckCallback.getMessage(
                                SaleDetailsActivityV3.this, json));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the loading state changes; a retry goes through the fail-click listener set
                // in init.
                loadingpage.setShowLoading(false);
            }
        });
	}

	/**
	 * Wraps each option name as {"name": n, "status": 0} and replaces the grid's list with the
	 * result. tag 1 means the spec grid; any other value means the color grid.
	 */
	private void addData(int tag, JSONArray jsonArray) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", jsonArray.opt(i));
				jsonObject.put("status", 0);
				list.add(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapterNotifyDataSetChanged(tag, list);
	}

	/**
	 * Fills the text fields from the product object, choosing either a plain TextView or a rich
	 * WebView for the description depending on whether "chtml" is empty.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setData(JSONObject json) {
		// The first variant gives the prices shown before anything is selected.
		JSONObject jo = infoList.get(0);
		Common.println(infoList.toString());

		cPrice.setText(jo.optString("cp"));
		oPrice.setText("¥" + jo.optString("op"));

		tPrice.setText("0");
		name.setText(json.optString("n"));

		if (TextUtils.isEmpty(json.optString("chtml"))) {
			goodsIntroduction.setText("商品简介：");
			detail.setVisibility(View.VISIBLE);
			webviewLayout.setVisibility(View.GONE);
			// TextView显示模式
			detail.setText(json.optString("d"));
		} else {
			goodsIntroduction.setText("特卖详情：");
			// WebView显示模式
			detail.setVisibility(View.GONE);
			webviewLayout.setVisibility(View.VISIBLE);
			String html = json.optString("chtml");
			webviewLayout.removeAllViews();
			webviewLayout.addView(RichWebViewUtil.init(this, html));
		}

		if (!TextUtils.isEmpty(json.optString("desc"))) {
			deliveryLin.setVisibility(View.VISIBLE);
			deliveryDetail.setText(json.optString("desc"));
		} else {
			deliveryLin.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(json.optString("pf"))) {
			saleLin.setVisibility(View.VISIBLE);
			saleProcess.setText(json.optString("pf"));
		}else {
			saleLin.setVisibility(View.GONE);
		}

		// The stock line shows the total over all variants, for example rc values 3 and 5 give 8,
		// while surplus starts from the first variant alone.
		int rc = 0;
		for (int i = 0; i < infoList.size(); i++) {
			rc += infoList.get(i).optInt("rc");
		}

		stock.setText("仅剩" + rc + un);
		surplus = jo.optInt("rc");

		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date end;
		try {
			end = formater.parse(et);
			Date now = new Date(System.currentTimeMillis());
			// Whole days left, cut off toward zero: 36 hours remaining gives 1, and a past end
			// time gives a negative number. A ParseException leaves the days view unchanged.
			long rDays = (end.getTime() - now.getTime()) / (1000 * 60 * 60 * 24);
			days.setText(rDays + "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The header, buttons and plus/minus controls all go to this activity's onClick; the two grids
	 * get their own item listeners.
	 */
	private void setListener() {
		header.setRightClickListener(this);
		header.setLeftClickListener(this);
		choose.setOnClickListener(this);
		check.setOnClickListener(this);
		submit.setOnClickListener(this);
		close.setOnClickListener(this);

		countBox.setPlusClickListener(this);
		countBox.setMinusClickListener(this);

		specificationGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				JSONObject jsonObject = specificationList.get(arg2);
				// Disabled items (status -1) ignore taps, but the submit button colour is still
				// refreshed below.
				if (jsonObject.optInt("status") != -1) {
					specificationText.setVisibility(View.VISIBLE);
					selectOrUnSelect(1, jsonObject.optString("name"));
					// statusDefault must run before modifyStatus so the 3 and -1 marks from the
					// previous choice are cleared before new ones are worked out.
					statusDefault();
					modifyStatus();
					specificationText.setText(specificationName);
				}

				// tPrice was just recomputed by adapterNotifyDataSetChanged; the button turns red
				// only for a total other than zero.
				double money = Double.parseDouble(tPrice.getText() + "");
				if (money != 0) {
					submit.setBackgroundResource(R.drawable.red_radius_2);
				} else if (money == 0) {
					submit.setBackgroundResource(R.drawable.gray_radius_2);
				}
			}
		});

		colorGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				JSONObject jsonObject = colorList.get(arg2);
				if (jsonObject.optInt("status") != -1) {
					colorText.setVisibility(View.VISIBLE);
					selectOrUnSelect(2, jsonObject.optString("name"));

					statusDefault();
					modifyStatus();
					colorText.setText(colorName);
				}
				double money = Double.parseDouble(tPrice.getText() + "");
				if (money != 0) {
					submit.setBackgroundResource(R.drawable.red_radius_2);
				} else if (money == 0) {
					submit.setBackgroundResource(R.drawable.gray_radius_2);
				}
			}
		});
	}

	/**
	 * Works out availability both ways: colors from the chosen spec, and specs from the chosen
	 * color.
	 */
	private void modifyStatus() {
		modifyColorStatusBySpecificationName(specificationName);
		modifySpecificationStatusByColorName(colorName);
	}

	/**
	 * 修改规格的颜色状态（根据选择的颜色）
	 */
	private void modifySpecificationStatusByColorName(String name) {
		// For each variant whose color equals name (or every variant when name is empty), the
		// variant's spec is marked 3 and every other spec that is neither 3 nor 1 is marked -1. A
		// spec already marked 3 by an earlier variant stays 3, so each spec that goes with the
		// color remains tappable. If no variant matches, the statuses stay at 0.
		try {
			for (int j = 0; j < infoList.size(); j++) {
				JSONObject infoJsonObject = infoList.get(j);
				String sName = infoJsonObject.optString("s");
				String cName = infoJsonObject.optString("c");

				Common.println("modifySpecificationStatus >>>> name:" + name
						+ ", cName:" + cName + ", sName:" + sName);
				// With no color chosen, every variant takes part, so each spec that appears in any
				// variant ends as 3 and only specs with no variant end as -1.
				if (TextUtils.isEmpty(name)) {
					for (int m = 0; m < specificationList.size(); m++) {
						JSONObject jsonObject = specificationList.get(m);
						if (jsonObject.optString("name").equals(sName)) {
							if (jsonObject.optInt("status") != 1) {
								jsonObject.put("status", 3);
							}
						} else {
							if (jsonObject.optInt("status") != 3
									&& jsonObject.optInt("status") != 1) {
								jsonObject.put("status", -1);
							}
						}
					}
				} else {
					if (name.equals(cName)) {
						for (int m = 0; m < specificationList.size(); m++) {
							JSONObject jsonObject = specificationList.get(m);
							if (jsonObject.optString("name").equals(sName)) {
								if (jsonObject.optInt("status") != 1) {
									jsonObject.put("status", 3);
								}
							} else {
								if (jsonObject.optInt("status") != 3
										&& jsonObject.optInt("status") != 1) {
									jsonObject.put("status", -1);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Passing a copy lets adapterNotifyDataSetChanged clear specificationList without losing
		// the items it is copying back.
		adapterNotifyDataSetChanged(1, getList(specificationList));
	}

	/**
	 * 修改颜色的规格状态（根据选择的规格）
	 */
	private void modifyColorStatusBySpecificationName(String name) {
		// Mirror of the method above. Example: variants (S, Red) and (M, Blue) with S chosen make
		// Red 3 and Blue -1, because the (M, Blue) variant is skipped.
		try {
			for (int j = 0; j < infoList.size(); j++) {
				JSONObject infoJsonObject = infoList.get(j);
				Common.println("modifyColorStatus:" + infoJsonObject);

				String sName = infoJsonObject.optString("s");
				String cName = infoJsonObject.optString("c");

				Common.println("modifyColorStatus:name:" + name + ":cName:"
						+ cName + ":sName:" + sName);

				if (TextUtils.isEmpty(name)) {
					for (int m = 0; m < colorList.size(); m++) {
						JSONObject jsonObject = colorList.get(m);

						Common.println("modifyColorStatus:optString:"
								+ jsonObject.optString("name") + ":sName:"
								+ sName + ":jsonObject:" + jsonObject);

						if (jsonObject.optString("name").equals(cName)) {
							if (jsonObject.optInt("status") != 1) {
								jsonObject.put("status", 3);
							}
						} else {
							if (jsonObject.optInt("status") != 3
									&& jsonObject.optInt("status") != 1) {
								jsonObject.put("status", -1);
							}
						}
					}
				} else {
					if (name.equals(sName)) {
						for (int m = 0; m < colorList.size(); m++) {
							JSONObject jsonObject = colorList.get(m);
							Common.println("modifyColorStatus:optString:"
									+ jsonObject.optString("name") + ":sName:"
									+ sName + ":jsonObject:" + jsonObject);
							if (jsonObject.optString("name").equals(cName)) {
								if (jsonObject.optInt("status") != 1) {
									jsonObject.put("status", 3);
								}
							} else {
								if (jsonObject.optInt("status") != 3
										&& jsonObject.optInt("status") != 1) {
									jsonObject.put("status", -1);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapterNotifyDataSetChanged(2, getList(colorList));
	}

	/**
	 * Puts every item that is not selected back to status 0 in both grids, which also re-enables
	 * items that were disabled earlier.
	 */
	protected void statusDefault() {
		try {
			for (int m = 0; m < specificationList.size(); m++) {
				JSONObject jsonObject = specificationList.get(m);
				if (jsonObject.optInt("status") != 1) {
					jsonObject.put("status", 0);
				}
			}
			adapterNotifyDataSetChanged(1, getList(specificationList));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			for (int m = 0; m < colorList.size(); m++) {
				JSONObject jsonObject = colorList.get(m);
				if (jsonObject.optInt("status") != 1) {
					jsonObject.put("status", 0);
				}
			}
			adapterNotifyDataSetChanged(2, getList(colorList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps one selection per grid. The tapped item toggles between selected and unselected, its
	 * name going into specificationName or colorName, and every other item in that grid goes back
	 * to 0.
	 */
	protected void selectOrUnSelect(int tag, String name) {
		List<JSONObject> list;
		if (tag == 1) {
			list = specificationList;
		} else {
			list = colorList;
		}

		try {
			for (int m = 0; m < list.size(); m++) {
				JSONObject jsonObject = list.get(m);

				if (jsonObject.optString("name").equals(name)) {
					String n = "";

					// Tapping a plain (0) or available (3) item selects it, and tapping a selected
					// (1) item clears it and empties the stored name.
					if (jsonObject.optInt("status") == 0
							|| jsonObject.optInt("status") == 3) {
						jsonObject.put("status", 1);
						n = name;
					} else if (jsonObject.optInt("status") == 1) {
						jsonObject.put("status", 0);
						n = "";
					}
					if (tag == 1) {
						specificationName = n;
					} else {
						colorName = n;
					}
				} else {
					// Here even the previous selection goes back to 0, and the caller's
					// statusDefault and modifyStatus then work out the -1 and 3 marks again.
					jsonObject.put("status", 0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new list holding the same JSONObject instances, so status changes stay visible
	 * through either list.
	 */
	private List<JSONObject> getList(List<JSONObject> list) {
		List<JSONObject> newList = new ArrayList<JSONObject>();
		for (int i = 0; i < list.size(); i++) {
			newList.add(list.get(i));
		}
		return newList;
	}

	/**
	 * Copies list into the grid's backing list, which the adapter also holds, then refreshes that
	 * grid and the cart total for the current selection.
	 */
	private void adapterNotifyDataSetChanged(int tag, List<JSONObject> list) {
		if (tag == 1) {
			// Removing a list's own elements empties it, which is why callers pass a copy made by
			// getList.
			specificationList.removeAll(specificationList);
			for (int i = 0; i < list.size(); i++) {
				specificationList.add(list.get(i));
			}
			mSpecificationAdapter.notifyDataSetChanged();
		} else {
			colorList.removeAll(colorList);
			for (int i = 0; i < list.size(); i++) {
				colorList.add(list.get(i));
			}
			mColorAdapter.notifyDataSetChanged();
		}
		// Every grid change, including the initial fill in addData, recomputes the total and the
		// surplus for the current spec/color pair.
		initShoppingCartInfo(getSelectInfo(specificationName, colorName));
	}
	/**
	 * Last variant examined by getSelectInfo, which closePop reads to restore the stock and price
	 * texts.
	 */
	JSONObject infoJsonObject = null;
	/**
	 * Returns the first variant that matches the current choice, or null. An empty c means the
	 * variant matches on spec alone, an empty s means it matches on color alone, and otherwise
	 * both must be equal.
	 */
	private JSONObject getSelectInfo(String sName, String cName) {
		Common.println("getSelectInfo >>>> sName:" + sName + ":cName:" + cName);

		if (infoList != null) {
			for (int m = 0; m < infoList.size(); m++) {
				infoJsonObject = infoList.get(m);

				String s = infoJsonObject.optString("s");
				String c = infoJsonObject.optString("c");
				// selectId and infoJsonObject are written on every pass, so after the loop they
				// hold the returned variant or, when nothing matches, the last variant in the
				// list.
				selectId = infoJsonObject.optInt("id");
				Common.println("s: " + s + ", c:" + c);

				// Example: a variant with s "L" and c "" is returned as soon as specificationName
				// is "L", whatever colorName holds.
				if (TextUtils.isEmpty(c)) {
					if (s.equals(sName)) {
						return infoJsonObject;
					}
				} else if (TextUtils.isEmpty(s)) {
					if (c.equals(cName)) {
						return infoJsonObject;
					}
				} else {
					if (s.equals(sName) && c.equals(cName)) {
						return infoJsonObject;
					}
				}
			}
		}
		return null;
	}

	/**
	 * With a matched variant, surplus becomes its stock and the total becomes unit price × count,
	 * for example cp "12.5" and a count of 2 give "25.0". With no match the total shows "0".
	 */
	private void initShoppingCartInfo(JSONObject jsonObject) {
		if (jsonObject != null) {
			surplus = jsonObject.optInt("rc");
			// The count box text must be numeric here; parseDouble throws on anything else.
			Double count = Double.parseDouble(countBox.getEditTextValue());
			if (count > 0) {
				Double cp = Double.parseDouble(jsonObject.optString("cp"));
				// The unit price is kept as tPrice's tag; the plus/minus handlers multiply by it
				// and submit() sends it as cp.
				tPrice.setTag(cp);
				tPrice.setText(cp * count + "");
			}else {
				tPrice.setText("0");
			}
			submitJson = jsonObject;
		} else {
			tPrice.setText("0");
		}
	}

	/**
	 * Both adapters are given the same list objects this activity later refills, so
	 * notifyDataSetChanged shows those changes.
	 */
	private void setAdapter() {
		mColorAdapter = new SaleDetailsColorAdapterV2(SaleDetailsActivityV3.this, colorList);
		mSpecificationAdapter = new SaleDetailsSpecificationAdapterV2(SaleDetailsActivityV3.this, specificationList);
		specificationGrid.setAdapter(mSpecificationAdapter);
		colorGrid.setAdapter(mColorAdapter);
	}

	/**
	 * 设置轮播图片
	 */
	private void setImgInfo() {
		// Wraps each raw URL as {"p": url}, the form PromotionsAdapter receives, then rebuilds the
		// carousel pages and their indicator dots.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject imgJsonObject;
			for (int j = 0; j < imgJsonArray.length(); j++) {
				imgJsonObject = new JSONObject();
				imgJsonObject.put("p", imgJsonArray.opt(j));
				jsonArray.put(imgJsonObject);
			}
			imgJsonArray = jsonArray;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		viewFlipper.removeAllViews();
		prompt.removeAllViews();
		// Cancelling a pending auto-scroll first means a reload does not start a second timer.
		mHandler.removeCallbacks(runnable);

		int width = Common.getWidth(this);
		// The banner is 45% of the screen width, for example 720 px wide gives a 324 px height.
		int height = (int) (width * 0.45);

		promptAdapter = new PromotionsAdapter(SaleDetailsActivityV3.this, imgJsonArray, width, height);
		LayoutParams lp = new LayoutParams(width, height);

		viewFlipper.setLayoutParams(lp);

		for (int i = 0; i < imgJsonArray.length(); i++) {
			viewFlipper.addView(promptAdapter.getView(i, null, null));

			ImageView v = new ImageView(this);

			LayoutParams lpp = new LayoutParams(20, 20);
			v.setLayoutParams(lpp);
			v.setPadding(3, 3, 3, 3);
			if (i == 0) {
				v.setImageResource(R.drawable.button_radius);
			} else {
				v.setImageResource(R.drawable.home_white_radius);
			}
			prompt.addView(v);
		}

		// Auto-scroll starts only with two or more images; the runnable then keeps posting itself.
		if (imgJsonArray.length() > 1) {
			mHandler.postDelayed(runnable, 5000);
		}

	}

	/**
	 * 滑动时界面小圆点变化
	 * 
	 * @param index
	 *            当前界面
	 */
	private void setPromptImgRed(int index) {
		// Highlights the dot at index and clears the rest; index is the ViewFlipper's displayed
		// child, so dots and pages share one order.
		for (int i = 0; i < prompt.getChildCount(); i++) {
			if (index == i) {
				((ImageView) prompt.getChildAt(i))
						.setImageResource(R.drawable.button_radius);
			} else {
				((ImageView) prompt.getChildAt(i))
						.setImageResource(R.drawable.home_white_radius);
			}
		}
	}

	/**
	 * ViewFlipper 轮播图 (触摸监听)
	 */
	private void flipperScroll() {
		// Every touch on the flipper also goes through the gesture detector, which calls onFling
		// and onSingleTapUp below.
		viewFlipper.setLongClickable(true);
		viewFlipper.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				gDetector.onTouchEvent(event);
				// Returning false does not consume the touch here, so the view's own handling
				// still runs after the detector has seen it.
				return false;
			}
		});
	}

	/**
	 * 自动滚开
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			viewFlipper.showNext();
			setPromptImgRed(viewFlipper.getDisplayedChild());
			// Posts itself again every 5 seconds; onDestroy and setImgInfo remove it to stop the
			// loop.
			mHandler.postDelayed(this, 5 * 1000);
		}

	};

	/**
	 * Used only to post the auto-scroll runnable; its handleMessage does nothing.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Compares the x of the down and up events: moving left shows the next image and moving
		// right the previous one, each with its own slide animation. Equal x does nothing.
		if (e1.getX() > e2.getX()) {
			viewFlipper.setInAnimation(this, R.anim.push_left_in);
			viewFlipper.setOutAnimation(this, R.anim.push_left_out);
			viewFlipper.showNext();
			setPromptImgRed(viewFlipper.getDisplayedChild());
		} else if (e1.getX() < e2.getX()) {
			viewFlipper.setInAnimation(this, R.anim.push_right_in);
			viewFlipper.setOutAnimation(this, R.anim.push_right_out);
			viewFlipper.showPrevious();
			setPromptImgRed(viewFlipper.getDisplayedChild());
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * 图片浏览
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		JSONArray ja;
		// Builds {"name": "", "url": p} entries from the wrapped images and opens them in the
		// DownImage photo viewer.
		if (imgJsonArray != null) {
			try {
				ja = new JSONArray();
				for (int m = 0; m < imgJsonArray.length(); m++) {
					JSONObject jo = new JSONObject();
					jo.put("name", "");
					jo.put("url", imgJsonArray.optJSONObject(m).optString("p"));
					ja.put(jo);
				}
				DownImage.getInstance(this).viewPhotos(ja);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		int ID = v.getId();

		if (ID == R.id.check_button) {
			// 查看特卖流程
			Intent intent = new Intent(this, SaleWebViewActivity.class);
			// The web view screen gets only the product id.
			intent.putExtra("pid", pid);
			Common.println("onClick check_button, pid:" + pid);
			startActivity(intent);
			
		}else if (ID == R.id.choose_button) {
			// 选择
			getShade();
			// Same as the first submit tap: shows the shade and panel and switches the button to
			// the confirm state, red only when the total is above zero.
			SCLin.setVisibility(View.VISIBLE);
			submit.setText("确定");
			double money = Double.parseDouble(tPrice.getText() + "");
			if (money > 0) {
				submit.setBackgroundResource(R.drawable.red_radius_2);
			} else if (money == 0) {
				submit.setBackgroundResource(R.drawable.gray_radius_2);
			}
			submit.setTag(SUBMIT_TAG_B);
			
		}else if (ID == R.id.new_share) {
			//分享
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShareAdd, getLocalClassName());
			share(shareStr, weixinStr, url, QQUrl);
			
		}else if (ID == R.id.new_back) {
			//返回
			if (SCLin.getVisibility() == View.VISIBLE) {
				closePop();
			} else {
				finish();
			}
			
		}else if (ID == R.id.cart_submit) {
			// 提交
			if (UserUtil.isLogin(this)) {
				// Nothing happens here unless UserUtil.isLogin returns true.
				getShade();
				double money = Double.parseDouble(tPrice.getText() + "");
				// The tag decides the step: A opens the panel, and B submits once the total is
				// above zero.
				if (submit.getTag() != null) {
					int tag = (Integer) submit.getTag();
					if (tag == SUBMIT_TAG_A) {							// 111
						SCLin.setVisibility(View.VISIBLE);
						submit.setText("确定");
						if (money > 0) {
							submit.setBackgroundResource(R.drawable.red_radius_2);

						} else if (money == 0) {
							submit.setBackgroundResource(R.drawable.gray_radius_2);
						}
						submit.setTag(SUBMIT_TAG_B);

					} else if (tag == SUBMIT_TAG_B) {				// 222
						if (money > 0) {
							submit();
						}
					}
				}
			}
			
		}else if (ID == R.id.close) {
			// 关闭按钮
			if (SCLin.getVisibility() == View.VISIBLE) {
				closePop();
			}
			
		}else if (ID == R.id.remove) {
			// The count can change only when the current spec/color matches a variant; otherwise a
			// toast asks for a choice.
			if (getSelectInfo(specificationName, colorName) != null) {
				countBox.remove(new IPlusMinusBoxInfoListener() {
					@Override
					public void PlusMinusBoxInfo(int value) {
						int i = value;
						countBox.setEditTextValue(i);
						// The new total is count × the unit price kept in tPrice's tag, passed to
						// Common.decimalPlace with 2.
						tPrice.setText(String.format("%s",Common.decimalPlace("" + (i * Double.parseDouble(tPrice.getTag().toString())), 2)));
						double money = i * Double.parseDouble(tPrice.getTag().toString());
						if (money > 0) {
							submit.setBackgroundResource(R.drawable.red_radius_2);
						} else {
							submit.setBackgroundResource(R.drawable.gray_radius_2);
						}
					}
				});
			} else {
				Toast.makeText(this, "请选择规格或颜色", Toast.LENGTH_SHORT).show();
			}
		} else if (ID == R.id.add) {
			if (getSelectInfo(specificationName, colorName) != null) {
				countBox.add(new IPlusMinusBoxInfoListener() {
					@Override
					public void PlusMinusBoxInfo(int value) {
						// Example: surplus 3, lc 2 and a new value of 3 pass the stock check but
						// are cut to 2 by the limit check, with a toast.
						int i = value;
						// Passing the stock of the matched combination clamps the
						// count to that stock; otherwise a non-negative "lc" clamps it to the
						// purchase limit.
						if (surplus < i) {
							countBox.setEditTextValue(surplus);
							Toast.makeText(SaleDetailsActivityV3.this, "库存不足，仅剩"
									+ surplus + un, Toast.LENGTH_SHORT).show();
						} else {
							if (lc >= 0 && lc < i) {
								countBox.setEditTextValue(lc);
								Toast.makeText(SaleDetailsActivityV3.this,
										"超出购买数量您最多只能购买" + lc + un,
										Toast.LENGTH_SHORT).show();
							} else {
								countBox.setEditTextValue(i);
								countBox.setMinusButtonON();
								tPrice.setText(String.format("%s",Common.decimalPlace("" + (i * Double.parseDouble(tPrice.getTag().toString())), 2)));
								double money = i * Double.parseDouble(tPrice.getTag().toString());
								if (money > 0) {
									submit.setBackgroundResource(R.drawable.red_radius_2);
								} else {
									submit.setBackgroundResource(R.drawable.gray_radius_2);
								}
							}
						}
					}
				});
			} else {
				Toast.makeText(this, "请选择规格或颜色", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Hides the panel and shade and puts the button back to its first state: the buy-now label,
	 * red, and tag A.
	 */
	private void closePop() {
		if (SCLin.getVisibility() == View.VISIBLE) {
			SCLin.setVisibility(View.GONE);
			delShade();
			submit.setText("立即购买");
			submit.setBackgroundResource(R.drawable.red_radius_2);
			submit.setTag(SUBMIT_TAG_A);

			// Puts back the stock, current-price and old-price texts from the last variant
			// getSelectInfo examined.
			if (infoJsonObject != null) {
				// 重置库存
				stock.setText("仅剩" + infoJsonObject.optInt("rc") + un);
				cPrice.setText(infoJsonObject.optString("cp"));
				oPrice.setText("￥" + infoJsonObject.optString("op"));
			}
		}
	}

	private void downloadImage() {
		// The thumbnail is 64/320 of the screen width with a 64:57 aspect ratio, for example 720
		// px gives 144 × 128 after the int casts.
		float imgW = Common.getWidth(this) * 64 / 320f;
		float imgH = imgW * 57 / 64;
		LinearLayout.LayoutParams imglp = new LinearLayout.LayoutParams((int) imgW, (int) imgH);
		networkImageView.setLayoutParams(imglp);
		// Needs at least one image; it reads the "p" field of the first wrapped image.
		DownImage.getInstance(this).singleDownloadImg(networkImageView,imgJsonArray.optJSONObject(0).optString("p"), (int) imgW, (int) imgH);
	}

	/**
	 * 获得阴影
	 */
	private void getShade() {
		shadeLin.setVisibility(View.VISIBLE);
		// The shade's background alpha is set to 150 out of 255; the shade's taps go to onClick.
		shadeLin.getBackground().setAlpha(150);
		shadeLin.setOnClickListener(this);
	}

	/**
	 * 删除阴影
	 */
	private void delShade() {
		shadeLin.setVisibility(View.GONE);
	}

	private String desc;

	/**
	 * 提交订单，进入订单确认页
	 */
	private void submit() {
		// Checks the count is above zero and not above the current variant's stock before the
		// order JSON is built.
		int count = Integer.parseInt(countBox.getEditTextValue());
		if (count <= 0) {
			Toast.makeText(this, "数量不能为0", Toast.LENGTH_SHORT).show();
		} else if (count > surplus) {
			Toast.makeText(this, "库存不足，仅剩" + surplus + un, Toast.LENGTH_SHORT).show();
		} else {
			JSONObject dataj = new JSONObject();
			try {
				dataj.put("pid", pid);
				dataj.put("sid", sid);
				dataj.put("n", name.getText());
				dataj.put("count", count);
				// With no variant id the method returns without starting the order screen.
				if (selectId == -1) {
					return;
				}
				dataj.put("spid", selectId);
				// cp is the unit price from tPrice's tag, not the total.
				dataj.put("cp", tPrice.getTag());
				dataj.put("s", submitJson.optString("s"));
				dataj.put("c", submitJson.optString("c"));
				dataj.put("desc", desc);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The order is passed as a JSON string in the "data" extra.
			Intent intent = new Intent(this, SaleSubmitOrderActicity.class);
			String data = dataj.toString();
			intent.putExtra("data", data);
			startActivity(intent);
		}
	}
	
	@Override
	public void getResult(Message msg) {
	}

	@Override
	protected void onDestroy() {
		// Stops the self-posting carousel runnable, which would otherwise keep calling showNext on
		// this activity's views.
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = false;
		// Back closes an open selection panel and consumes the key; otherwise the default handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && SCLin.getVisibility() == View.VISIBLE) {
			closePop();
			isDown = true;

		} else {
			isDown = super.onKeyDown(keyCode, event);
		}
		return isDown;
	}

}
