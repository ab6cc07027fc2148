/*
 * Categories load first, and picking one fetches that category's dishes only once; the dish JSON
 * objects are cached in dishes and edited in place, so counts and sizes survive switching
 * categories. Every count or size change from the right adapter re-totals all cached dishes in
 * sumUp and redraws the list. confirm walks the same cache to build the order, and the screen
 * stays open with its counts until the confirm screen reports a print.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.FoodQRUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A restaurant's menu ("sid", named "shopName"), as the restaurant list and the shop page open it:
 * the categories on the left (FoodMenuLeftAdapterV2), the chosen category's dishes on the right
 * (FoodMenuRightAdapterV2), where each dish's count is set with its plus-minus box and, for a dish
 * of several sizes, its size. The bar counts the chosen dishes and their total. Confirming stores
 * them as the user's menu (POST_FOOD_MENU) and opens it in FoodMenuConfirmActivity, which answers
 * FoodQRUtil.PRINT_MUNU_OK once the menu was printed; then this screen closes too.
 */
public class FoodMenuActivityV2 extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, FoodMenuRightAdapterV2.resetAdapter {
	/**
	 * Request code for FoodMenuConfirmActivity, matched in onActivityResult.
	 */
	private static final int CONFIRM = 700;
	private int sid;
	private String shopName;
	private LoadingView mLoadingView;
	private ListView rightList;
	private TextView cartText, priceText;
	private List<JSONObject> categories = new ArrayList<JSONObject>();
	/**
	 * One flag per category, kept the same length and order as categories; showCategory leaves
	 * exactly one true.
	 */
	private List<Boolean> leftIsClicked = new ArrayList<Boolean>();
	private FoodMenuLeftAdapterV2 leftAdapter;
	private FoodMenuRightAdapterV2 rightAdapter;
	/** Each category's dishes once loaded, by category name; they hold the chosen counts ("number") and sizes ("isSelect"). */
	private Map<String, List<JSONObject>> dishes = new HashMap<String, List<JSONObject>>();
	/**
	 * Total count of chosen dishes as sumUp last counted it; confirm refuses to send while it is
	 * 0.
	 */
	private int totalNumber;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_menu_v2);
		// A missing "sid" extra gives -1, which every request still sends as the string "-1".
		sid = getIntent().getIntExtra("sid", -1);
		shopName = getIntent().getStringExtra("shopName");
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText(shopName);
		header.setLeftClickListener(this);
		ListView leftList = (ListView) findViewById(R.id.left_list);
		leftAdapter = new FoodMenuLeftAdapterV2(this, categories, leftIsClicked);
		leftList.setAdapter(leftAdapter);
		leftList.setOnItemClickListener(this);
		rightList = (ListView) findViewById(R.id.right_list);
		cartText = (TextView) findViewById(R.id.shopping_cart);
		priceText = (TextView) findViewById(R.id.totle_price);
		findViewById(R.id.menu_confirm).setOnClickListener(this);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCategories();
			}
		});
		getCategories();
	}

	/** The answer of a request, when it is a success (1); null otherwise, after the loading view shows why. */
	private JSONObject success(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (CheckCallback.checkHttpResult(this, jsonObject) == 1) {
				return jsonObject;
			}
			mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
		} catch (JSONException e) {
			// Text that is not JSON only stops the spinner and shows no message.
			mLoadingView.setShowLoading(false);
		}
		return null;
	}

	/**
	 * Both list requests share this error path, which only stops the spinner.
	 */
	private void request(String url, Map<String, String> map, Response.Listener<String> listener) {
		WebAPI.getInstance(this).requestPost(url, map, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
			}
		});
	}

	private void getCategories() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + sid);
		request(Constant.GET_FOOD_MENU_CATEGORY_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject answer = success(response);
				if (answer == null) {
					return;
				}
				JSONArray d = answer.optJSONArray("d");
				// Clearing both lists first keeps a retried load from adding the categories twice.
				categories.clear();
				leftIsClicked.clear();
				// A missing "d" is treated as an empty list.
				for (int i = 0; d != null && i < d.length(); i++) {
					categories.add(d.optJSONObject(i));
					leftIsClicked.add(false);
				}
				if (categories.isEmpty()) {
					mLoadingView.setNoData("该餐厅暂无菜单");
				} else {
					showCategory(0);
				}
			}
		});
	}

	/** Marks the category chosen and shows its dishes, loading them the first time. */
	private void showCategory(int position) {
		// Sets each flag to whether its index is the chosen one, so at most one row shows as
		// picked.
		for (int i = 0; i < leftIsClicked.size(); i++) {
			leftIsClicked.set(i, i == position);
		}
		leftAdapter.notifyDataSetChanged();
		// Dishes are cached by the category's name "n", so two categories with the same name would
		// share one list.
		final String name = categories.get(position).optString("n");
		// A cached category is shown at once, without a request, and keeps its counts and sizes.
		if (dishes.containsKey(name)) {
			showDishes(name);
			return;
		}
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + sid);
		// The category is fetched by its "cid", though it is cached by name.
		map.put("cid", categories.get(position).optString("cid"));
		request(Constant.GET_FOOD_MENU_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject answer = success(response);
				if (answer == null) {
					return;
				}
				JSONArray d = answer.optJSONArray("d");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; d != null && i < d.length(); i++) {
					list.add(d.optJSONObject(i));
				}
				// The list is stored before it is shown, so later visits and sumUp see it.
				dishes.put(name, list);
				showDishes(name);
			}
		});
	}

	private void showDishes(String name) {
		List<JSONObject> list = dishes.get(name);
		if (list.isEmpty()) {
			mLoadingView.setNoData("该分类暂无菜品");
		} else {
			mLoadingView.setVisibility(View.GONE);
		}
		// A new adapter wraps the cached list itself, with the category name that onSizeChange
		// uses to find the dish again.
		rightAdapter = new FoodMenuRightAdapterV2(this, list, name);
		rightAdapter.setOnResetAdapterListener(this);
		rightList.setAdapter(rightAdapter);
	}

	/** The size a dish is ordered in: the one chosen, else its first. */
	private static JSONObject chosenSize(JSONObject dish) {
		// Each dish must carry a non-empty "s" array. Example: sizes [{p 10}, {p 15, isSelect
		// true}] give the second; with none selected, the first, at p 10, is used.
		JSONArray sizes = dish.optJSONArray("s");
		for (int i = 0; i < sizes.length(); i++) {
			if (sizes.optJSONObject(i).optBoolean("isSelect")) {
				return sizes.optJSONObject(i);
			}
		}
		return sizes.optJSONObject(0);
	}

	/** Counts the chosen dishes of every category and their total into the bar. */
	private void sumUp() {
		totalNumber = 0;
		double totalPrice = 0;
		// Totals cover every loaded category, not only the one shown. Example: 2 of a dish at 12.5
		// and 1 at 8 give 3 dishes and 33.0.
		for (List<JSONObject> list : dishes.values()) {
			for (JSONObject dish : list) {
				totalNumber += dish.optInt("number");
				totalPrice += dish.optInt("number") * chosenSize(dish).optDouble("p");
			}
		}
		cartText.setText(totalNumber + "个菜");
		priceText.setText("￥" + Common.decimalPlace(totalPrice + "", 1));
		// sumUp is reached only from the right adapter's callbacks, so showDishes has already set
		// rightAdapter; the redraw shows the new counts and sizes.
		rightAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSizeChange(TextView price, int position, String name, int sizeIndex, JSONObject size) {
		// position indexes the named category's cached list.
		JSONArray sizes = dishes.get(name).get(position).optJSONArray("s");
		try {
			for (int i = 0; i < sizes.length(); i++) {
				// Setting every size, not just the new one, keeps exactly one "isSelect" true.
				sizes.getJSONObject(i).put("isSelect", i == sizeIndex);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The price label shows the size's "p" and "n" as given; the totals then use this size's
		// price.
		price.setText(size.optString("p") + "元/" + size.optString("n"));
		sumUp();
	}

	@Override
	public void onNumberChange(int position, String dishesTypeName, JSONObject jsonObject, boolean isPlus) {
		// The count moves by one; a minus at 0 gives -1 and is dropped, so counts never go below
		// 0.
		int number = jsonObject.optInt("number") + (isPlus ? 1 : -1);
		if (number < 0) {
			return;
		}
		try {
			jsonObject.put("number", number);
			// A dish of several sizes is ordered in its first size until another is chosen.
			chosenSize(jsonObject).put("isSelect", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sumUp();
	}

	@Override
	public void displayDishImg(JSONObject jsonObject) {
		// The dish's own "p" is handed to DownImage.viewPhotos; an empty one is skipped.
		if (!jsonObject.optString("p").equals("")) {
			DownImage.getInstance(this).viewPhotos(jsonObject.optString("p"));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showCategory(position);
	}

	/** Stores the chosen dishes ({muid, msid, c}) as the user's menu and opens it. */
	private void confirm() {
		if (totalNumber == 0) {
			Toast.makeText(this, "请先点菜", Toast.LENGTH_SHORT).show();
			return;
		}
		// The count check comes first, so an empty order is refused with its toast before any
		// login check.
		if (!UserUtil.isLogin(this)) {
			return;
		}
		JSONArray ml = new JSONArray();
		try {
			for (List<JSONObject> list : dishes.values()) {
				for (JSONObject dish : list) {
					// Example: 2 of muid 5 in the size with msid 12 add
					// {"muid":5,"msid":12,"c":2}; dishes at 0 are left out.
					if (dish.optInt("number") > 0) {
						ml.put(new JSONObject().put("muid", dish.optInt("muid")).put("msid", chosenSize(dish).optInt("msid"))
								.put("c", dish.optInt("number")));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + sid);
		map.put("ml", ml.toString());
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, "处理中", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling closes the dialog and asks WebAPI to cancel everything tagged
				// POST_FOOD_MENU.
				dialog.progressDialogDismiss();
				WebAPI.getInstance(FoodMenuActivityV2.this).cancelAllByTag(Constant.POST_FOOD_MENU);
			}
		});
		WebAPI.getInstance(this).requestPost(Constant.POST_FOOD_MENU, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog is closed before parsing, so a bad answer still leaves the screen
				// usable.
				dialog.progressDialogDismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (CheckCallback.checkHttpResult(FoodMenuActivityV2.this, jsonObject) == 1) {
						Intent intent = new Intent(FoodMenuActivityV2.this, FoodMenuConfirmActivity.class);
						// The new menu's id "meid", from the answer's "d", is what the confirm
						// screen opens.
						intent.putExtra("meid", jsonObject.optJSONObject("d").optInt("meid"));
						intent.putExtra("shopName", shopName);
						startActivityForResult(intent, CONFIRM);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.progressDialogDismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// new_back is the header's left button, whose listener onCreate sets.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.menu_confirm) {
			confirm();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as coming back without printing, keeps this screen and its
		// counts, so the order can be changed and confirmed again.
		if (requestCode == CONFIRM && resultCode == FoodQRUtil.PRINT_MUNU_OK) {
			finish();
		}
	}
}
