/*
 * Shows a paged, pull-to-refresh list of restaurants loaded from the server, narrowed by cuisine,
 * sort and filter pop-ups, a favourites toggle, an optional keyword and the user's indoor
 * position. onActivityCreated binds the views, requests the cuisine categories and attaches an
 * adapter over the shared list, then either locates the user (no keyword) or searches at once.
 * Every user choice ends in search(), which closes the pop-up, resets page to 1 and calls
 * getFoodData. getFoodData builds the request from the tags kept on the header views plus x, y,
 * im, cf and page, and its callback clears or appends to list before notifying the adapter. Touch
 * gestures and reaching the list top are passed to the optional IListViewScroll listener and also
 * show or hide the search bar.
 */
package com.garravio.brinotra.food;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.util.BuileGestureExt;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvotro.lib.bean.location.MapLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FoodListBottomFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Sent as "n" in every list request; when non-empty the search bar is hidden and the location
     * step is skipped.
     */
    private String searchStr = "";//搜索关键字

    private View view;
    private ImageView triangle;
    /**
     * Despite its name this shows the chosen sort order; its tag holds the sort scid sent as "st".
     */
    public TextView categoryText;
    /**
     * Shows the chosen cuisine; its tag holds the cuisine id sent as "t".
     */
    public TextView cuisinesText;
    private LinearLayout searchCon;
    private ImageButton foodFilter;
    private ImageButton foodFavorites;
    private LinearLayout sequenceLin;
    private LinearLayout cuisinesLin;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private FoodListAdapter mAdapter;
    private LoadingView mLoadingView;
    private Activity mActivity;
    private LinearLayout pop;
    private ListView popListView;
    private FoodPOPAdapter popAdapter;

    private FrameLayout fra;
    /**
     * Which pop-up is open; opening one in onClick sets the other two false, so at most one is
     * true.
     */
    private boolean isCuisines = false;
    private boolean isSequence = false;
    private boolean isFilter = false;
    private String cuisinesTag = "cuisines";
    private String sequenceTag = "sequence";
    private String otherTag = "other";
    /**
     * Sent as "f"; also chooses between the star panel and the plain no-data message on an empty
     * first page.
     */
    private int isFavotitesSelect = 0; // 0为未选中 1为选中

    private JSONArray cuisinesJsonArray;
    /**
     * Sent as "im"; location() sets it to 1 only after a valid indoor fix, together with x, y and
     * the floor id in cf.
     */
    private int im = 0;
    private String cf = "";
    /**
     * Same instance the adapter shows; getFoodData clears and fills it in place, then calls
     * notifyDataSetChanged.
     */
    private List<JSONObject> list;
    private double x, y;
    /**
     * One-based page sent as "pi"; search() resets it to 1 and onScrollStateChanged increments it
     * to load more.
     */
    private int page = 1;//当前页码
    private int pageSize = 10;
    /**
     * Last visible list position from onScroll, footer included; onScrollStateChanged compares it
     * with the footer's position.
     */
    private int visibleLastIndex = 0;

    /**
     * Set by pull-to-refresh so the first-page spinner stays hidden and the response replaces the
     * list; cleared in both callbacks.
     */
    private boolean isRefresh = false;

    private View listviewFooter;
    private View nodata;
    private View loading;
    private View starNoData;
    private TextView starNoDataText;
    private TextView starAll;
    private LoadingDialog dialog;

    /**
     * Null when the no-argument constructor is used, so every call on it is guarded.
     */
    private IListViewScroll listViewScroll;

    /**
     * Leaves searchStr empty and no scroll listener, so the fragment takes the location path.
     */
    public FoodListBottomFragment() {

    }

    public FoodListBottomFragment(String searchStr, IListViewScroll listViewScroll) {
        this.searchStr = searchStr;
        this.listViewScroll = listViewScroll;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored here because getViews, the listeners and every request use mActivity.
        mActivity = getActivity();
        view = inflater.inflate(R.layout.food_list_bottom, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getViews must run first: the listener, adapter and gesture setup below all dereference
        // the views it finds.
        getViews();
        setOnClickListener();
        getCuisinesInfo();
        // The adapter and list exist before the first request is sent, so its callback has
        // something to fill.
        setSeatsAdapter();
        Common.println("keywords::::::::::::::::" + searchStr);
        if (TextUtils.isEmpty(searchStr)) {
            location();
        } else {
            search();
        }
        cuisinesJsonArray = new JSONArray();
        listViewScroll();
    }

    /**
     * Looks up the header, pop-up and list views and builds the list footer that shows the
     * load-more and no-data states.
     */
    private void getViews() {
        triangle = (ImageView) view.findViewById(R.id.triangle);
        pop = (LinearLayout) view.findViewById(R.id.pop);
        fra = (FrameLayout) view.findViewById(R.id.fra);
        listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
        nodata = listviewFooter.findViewById(R.id.listview_footer_nodata);
        // The round footer is hidden for good; only the loading and no-data parts of this footer
        // are used.
        listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
        loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
        cuisinesLin = (LinearLayout) view.findViewById(R.id.cuisines_lin);
        sequenceLin = (LinearLayout) view.findViewById(R.id.sequence_lin);
        popListView = (ListView) view.findViewById(R.id.pop_list);
        categoryText = (TextView) view.findViewById(R.id.seats_sequence_text);
        cuisinesText = (TextView) view.findViewById(R.id.seats_cuisines_text);
        foodFilter = (ImageButton) view.findViewById(R.id.food_filter);
        foodFavorites = (ImageButton) view.findViewById(R.id.food_favorites);

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.seats_list);
        mPullToRefreshListView.setOnRefreshListener(this);
        mListView = mPullToRefreshListView.getRefreshableView();

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        // The footer becomes one extra list position after the data rows, which the load-more
        // check in onScrollStateChanged counts on.
        mListView.addFooterView(listviewFooter);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after a failed load re-runs the query with the current criteria from page
                // 1.
                search();
            }
        });

        starNoData = view.findViewById(R.id.star_no_data);
        starAll = (TextView) view.findViewById(R.id.star_all);
        starAll.setText("查看全部餐厅");
        starNoDataText = (TextView) view.findViewById(R.id.star_no_data_text);
        searchCon = (LinearLayout) view.findViewById(R.id.food_list_searchCon);

        // A keyword search hides the search bar from the start.
        if (!TextUtils.isEmpty(searchStr)) {
            searchCon.setVisibility(View.GONE);
        }
    }

    /**
     * Feeds every list touch to a gesture detector and turns its direction into search-bar
     * visibility.
     */
    private void listViewScroll() {
        GestureDetector gestureDetector = new BuileGestureExt(mActivity, new BuileGestureExt.OnGestureResult() {

            @Override
            public void onGestureResult(int direction) {
                if (listViewScroll != null) {
                    listViewScroll.onListViewScroll(direction);
                }
                // 0：向上滑动
                // 1：向下滑动
                if (0 == direction) {
                    searchCon.setVisibility(View.GONE);
                } else if (1 == direction) {
                    searchCon.setVisibility(View.VISIBLE);
                }
            }
        }).Buile();

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles clicks normally.
                return false;
            }
        });
    }

    /**
     * Routes header, pop-up and star-panel clicks to onClick and pop-up rows to onItemClick.
     */
    private void setOnClickListener() {
        foodFilter.setOnClickListener(this);
        cuisinesLin.setOnClickListener(this);
        sequenceLin.setOnClickListener(this);
        foodFavorites.setOnClickListener(this);
        popListView.setOnItemClickListener(this);
        pop.setOnClickListener(this);
        starAll.setOnClickListener(this);
        starNoData.setOnClickListener(null);

        mListView.setOnScrollListener(this);
        // The full-screen spinner shows until the first list response hides it.
        mLoadingView.setShowLoading(true);
    }

    /**
     * @param tag 1为菜系 2为排序 3为筛选
     */
    private void setPopAdapter(int tag) {
        // Dims the pop-up's background (alpha 80 of 255) and shows it; tag 1 uses the server
        // cuisine array, 2 the locally built sort list, 3 the filter list, and any other tag keeps
        // the previous adapter.
        pop.getBackground().setAlpha(80);
        pop.setVisibility(View.VISIBLE);
        if (tag == 1) {
            popAdapter = new FoodPOPAdapter(mActivity, cuisinesJsonArray, tag);
        } else if (tag == 2) {
            popAdapter = new FoodPOPAdapter(mActivity, getSequenceData(), tag);
        } else if (tag == 3) {
            popAdapter = new FoodPOPAdapter(mActivity, getFilterData(), tag);
        }
        popListView.setAdapter(popAdapter);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed on every click, whichever view was tapped.
        SystemInfoUtil.closeBoard(mActivity);//关闭键盘

        // Each header toggles its own pop-up: a first tap opens it and clears the other flags, a
        // second tap closes it through setItemVisible(null, otherTag).
        if (v.getId() == R.id.cuisines_lin) {
            if (!isCuisines) {
                isCuisines = true;
                isFilter = false;
                isSequence = false;
                setItemVisible(v, cuisinesTag);
                setPopAdapter(1);
            } else {
                isCuisines = false;
                setItemVisible(null, otherTag);
            }
        } else if (v.getId() == R.id.sequence_lin) {
            if (!isSequence) {
                isCuisines = false;
                isFilter = false;
                isSequence = true;
                setItemVisible(v, sequenceTag);
                setPopAdapter(2);
            } else {
                isSequence = false;
                setItemVisible(null, otherTag);
            }
        } else if (v.getId() == R.id.food_filter) {
            if (!isFilter) {
                isCuisines = false;
                isFilter = true;
                isSequence = false;
                // The filter header uses otherTag, which hides the pop-up and triangle;
                // setPopAdapter(3) must come after it to show the pop-up again.
                setItemVisible(v, otherTag);
                setPopAdapter(3);
            } else {
                isFilter = false;
                setItemVisible(null, otherTag);
            }
        } else if (v.getId() == R.id.food_favorites) {
            // When the user is not logged in, the tap does nothing here.
            if (UserUtil.isLogin(mActivity)) {
                isFavorites();
            }
        } else if (v.getId() == R.id.star_all) {
            //查看全部餐厅
            search();
        } else if (v.getId() == R.id.pop) {
            // Tapping the dimmed area outside the rows closes the pop-up.
            setItemVisible(null, otherTag);
        }

    }

    /**
     * Applies the pop-up state for a tag: places the triangle, shows or hides the pop-up and sets
     * the up/down arrows on both header texts.
     */
    private void setItemVisible(View view, String tag) {
        // Opening or closing any pop-up also drops the favourites state and its empty panel,
        // without running a new query.
        if (starNoData.getVisibility() == View.VISIBLE) {
            starNoData.setVisibility(View.GONE);
            foodFavorites.setImageResource(R.drawable.ic_red_star_default);
            isFavotitesSelect = 0;
        }

        setViewCoordinate(view, tag);
        if (tag.equals(cuisinesTag)) {
            pop.setVisibility(View.VISIBLE);
            setViewDrawableRight(cuisinesText, 1);
            setViewDrawableRight(categoryText, -1);
        } else if (tag.equals(sequenceTag)) {
            pop.setVisibility(View.VISIBLE);
            setViewDrawableRight(cuisinesText, -1);
            setViewDrawableRight(categoryText, 1);
        } else {
            // A null view means a plain close, so all three pop-up flags are reset; the filter
            // header passes its view and keeps isFilter set.
            if (view == null) {
                isCuisines = false;
                isSequence = false;
                isFilter = false;
            }
            pop.setVisibility(View.GONE);
            setViewDrawableRight(cuisinesText, -1);
            setViewDrawableRight(categoryText, -1);
        }
    }

    /**
     * Public so the host can ask whether a pop-up is open.
     */
    public boolean checkPopLayer() {
        return pop.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * Public so the host can close the open pop-up and reset the header arrows.
     */
    public void chosePopLayer() {
        this.setItemVisible(null, otherTag);
    }

    /**
     * @param text
     * @param direction 1为向上 其他为向下
     */
    private void setViewDrawableRight(TextView text, int direction) {
        // Direction 1 puts the up arrow on the right of the text, any other value the down arrow;
        // setBounds is required because setCompoundDrawables draws using the drawable's existing
        // bounds.
        if (direction == 1) {
            Drawable drawable1 = getResources().getDrawable(R.drawable.top_style);
            drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
            text.setCompoundDrawables(null, null, drawable1, null);
        } else {
            Drawable drawable1 = getResources().getDrawable(R.drawable.bottom_style);
            drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
            text.setCompoundDrawables(null, null, drawable1, null);
        }
    }


    private void setViewCoordinate(View view, String tag) {
        // Only the cuisine and sort headers show the triangle, and both callers pass a non-null
        // view for these tags.
        if (tag.equals(cuisinesTag) || tag.equals(sequenceTag)) {
            triangle.setVisibility(View.VISIBLE);
            int[] i = new int[2];
            view.getLocationInWindow(i);
            // Centres the triangle under the header: with the header at window x 0, 360 wide and a
            // triangle 20 wide, x = 0 + (180 − 10) = 170.
            int x = i[0] + (view.getWidth() / 2 - triangle.getWidth() / 2);
            int y = view.getBottom();
            int left = x, top = y, right = (Common.getWidth(mActivity) - left), bottom = (Common.getHeight(mActivity) - i[1]);

            //动态修改下位置即可
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) triangle.getLayoutParams();

            lp.width = triangle.getWidth();
            lp.height = triangle.getHeight();
            // Only the left and right margins move the triangle; top and bottom are computed just
            // for the log line.
            lp.setMargins(left, 0, right, 0);
            triangle.setLayoutParams(lp);

            Common.println("left:" + left + ":top:" + top + ":right:" + right + ":bottom:" + bottom + ":x:" + x + ":y:" + y + ":width:" + Common.getWidth(mActivity) + ":height:" + Common.getHeight(mActivity) + ":::::::" + lp.width + "::" + triangle.getWidth());
        } else {
            triangle.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Every new query closes the pop-up and starts from page 1 so the response replaces the list
     * instead of appending.
     */
    private void search() {
        setItemVisible(null, otherTag);
        page = 1;
        getFoodData();
    }

    /**
     * Flips the star icon and flag, then reloads from page 1 with "f" set to the new value.
     */
    private void isFavorites() {
        if (isFavotitesSelect == 0) {
            foodFavorites.setImageResource(R.drawable.ic_red_star_pressed);
            isFavotitesSelect = 1;
        } else {
            foodFavorites.setImageResource(R.drawable.ic_red_star_default);
            isFavotitesSelect = 0;
        }
        search();
    }

    /**
     * Builds the sort options; with indoor location enabled in the mall config there are eight
     * entries with scid 0 to 7, otherwise seven that skip scid 1 (nearest).
     */
    private JSONArray getSequenceData() {
        JSONArray jsonArray = new JSONArray();

        try {
            if (new MallConfigDB(mActivity).getMallConfig().getIndoorLocation()) {
                for (int i = 0; i <= 7; i++) {
                    JSONObject jsonObject = new JSONObject();
                    if (i == 0) {
                        jsonObject.put("scid", 0);
                        jsonObject.put("val", "默认排序");
                    } else if (i == 1) {
                        jsonObject.put("scid", 1);
                        jsonObject.put("val", "距离较近的餐厅");
                    } else if (i == 2) {
                        jsonObject.put("scid", 2);
                        jsonObject.put("val", "评价较高的餐厅");
                    } else if (i == 3) {
                        jsonObject.put("scid", 3);
                        jsonObject.put("val", "价格便宜的餐厅");
                    } else if (i == 4) {
                        jsonObject.put("scid", 4);
                        jsonObject.put("val", "价格较贵的餐厅");
                    } else if (i == 5) {
                        jsonObject.put("scid", 5);
                        jsonObject.put("val", "有优惠/打折/促销的餐厅");
                    } else if (i == 6) {
                        jsonObject.put("scid", 6);
                        jsonObject.put("val", "有团购活动的餐厅");
                    } else if (i == 7) {
                        jsonObject.put("scid", 7);
                        jsonObject.put("val", "有会员卡的餐厅");
                    }

                    jsonArray.put(jsonObject);
                }
            } else {
                // Without indoor location, list position no longer equals scid (position 1 is scid
                // 2), so onItemClick reads scid from the item, not from the position.
                for (int i = 0; i <= 6; i++) {
                    JSONObject jsonObject = new JSONObject();
                    if (i == 0) {
                        jsonObject.put("scid", 0);
                        jsonObject.put("val", "默认排序");
                    } else if (i == 1) {
                        jsonObject.put("scid", 2);
                        jsonObject.put("val", "评价较高的餐厅");
                    } else if (i == 2) {
                        jsonObject.put("scid", 3);
                        jsonObject.put("val", "价格便宜的餐厅");
                    } else if (i == 3) {
                        jsonObject.put("scid", 4);
                        jsonObject.put("val", "价格较贵的餐厅");
                    } else if (i == 4) {
                        jsonObject.put("scid", 5);
                        jsonObject.put("val", "有优惠/打折/促销的餐厅");
                    } else if (i == 5) {
                        jsonObject.put("scid", 6);
                        jsonObject.put("val", "有团购活动的餐厅");
                    } else if (i == 6) {
                        jsonObject.put("scid", 7);
                        jsonObject.put("val", "有会员卡的餐厅");
                    }

                    jsonArray.put(jsonObject);
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Builds seven filter options whose scid equals their position; scid 0 shows all restaurants
     * and resets the filter icon in onItemClick.
     */
    private JSONArray getFilterData() {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i <= 6; i++) {
                JSONObject jsonObject = new JSONObject();
                if (i == 0) {
                    jsonObject.put("scid", 0);
                    jsonObject.put("val", "显示全部餐厅");
                } else if (i == 1) {
                    jsonObject.put("scid", 1);
                    jsonObject.put("val", "有优惠/打折/促销的餐厅");
                } else if (i == 2) {
                    jsonObject.put("scid", 2);
                    jsonObject.put("val", "有团购活动的餐厅");
                } else if (i == 3) {
                    jsonObject.put("scid", 3);
                    jsonObject.put("val", "有会员卡的餐厅");
                } else if (i == 4) {
                    jsonObject.put("scid", 4);
                    jsonObject.put("val", "均价50元以内");
                } else if (i == 5) {
                    jsonObject.put("scid", 5);
                    jsonObject.put("val", "均价50~100元");
                } else if (i == 6) {
                    jsonObject.put("scid", 6);
                    jsonObject.put("val", "均价100元以上");
                }
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return jsonArray;
    }

    private void setSeatsAdapter() {
        list = new ArrayList<>();
        // The adapter keeps this list instance, so later loads must change it in place rather than
        // replace it.
        mAdapter = new FoodListAdapter(mActivity, list);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 获取菜系
     */
    private void getCuisinesInfo() {
        // Fetches the cuisine categories once with no parameters; they fill the cuisine pop-up.
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_DINNING_CATEGORY, new HashMap<String, String>(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Common.println(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // "m" equal to 1 marks success; any other value leaves the current
                            // cuisine array unchanged.
                            boolean isTrue = (jsonObject.getInt("m") == 1);
                            if (isTrue) {
                                JSONArray jsonArray = jsonObject.optJSONArray("d");
                                // Only a non-empty "d" array replaces the cuisine list.
                                if (jsonArray.length() > 0) {
                                    cuisinesJsonArray = jsonArray;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Request errors are ignored, so the cuisine pop-up keeps whatever array it
                    // already has.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    private void getFoodData() {
        // The full-screen spinner is used only for a fresh first page; pull-to-refresh has its own
        // indicator and later pages use the footer.
        if (page == 1 && !isRefresh) {
            mLoadingView.setShowLoading(true);
        }

        // Request parameters: t cuisine id, n keyword, im indoor flag, st sort id, swt filter id,
        // f favourites, x/y/cf position and floor, pi page and ps page size; with favourites on
        // while loading page 2 this sends f=1, pi=2, ps=10.
        Map<String, String> map = new HashMap<String, String>();
        if (cuisinesText.getTag() != null) {
            map.put("t", cuisinesText.getTag().toString());
        }
        if (!TextUtils.isEmpty(searchStr)) {
            map.put("n", searchStr);

        }

        map.put("im", im + "");
        if (categoryText.getTag() != null) {
            map.put("st", categoryText.getTag().toString());
        }
        if (foodFilter.getTag() != null) {
            Common.println("filter::::::::::::::::" + foodFilter.getTag().toString());
            map.put("swt", foodFilter.getTag().toString());
        }
        map.put("f", isFavotitesSelect + "");

        map.put("x", x + "");
        map.put("y", y + "");
        map.put("cf", cf + "");
        map.put("pi", page + "");
        map.put("ps", pageSize + "");

        WebAPI.getInstance(mActivity).requestPost(Constant.GET_FOOD_LIST, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                Common.println(result);
                try {
                    mLoadingView.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(result);
                    // CheckCallback turns the reply into a status: 1 is success and -2 puts the
                    // server message on the loading view; other values only end the refresh.
                    int hr = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    String hfm = jsonObject.optString("hfm");
                    if (hr == 1) {
                        //第一页或下拉刷新时需要移除原来集合中的数据
                        if (page == 1 || isRefresh) {
                            list.removeAll(list);
                            isRefresh = false;
                        }
                        mPullToRefreshListView.onRefreshComplete();

                        JSONArray array = jsonObject.getJSONArray("d");
                        if (array.length() > 0) {
                            for (int i = 0; i < jsonObject.getJSONArray("d").length(); i++) {
                                list.add(jsonObject.getJSONArray("d").getJSONObject(i));
                            }
                        } else {
                            // An empty first page shows the star panel with the server text "hfm"
                            // when favourites are on, otherwise the loading view's no-data
                            // message; an empty later page adds nothing.
                            if (page == 1) {
                                mLoadingView.setNoData("美食暂无数据");
                            }
                            if (page == 1) {
                                if (isFavotitesSelect == 1) {
                                    starNoDataText.setText(hfm);
                                    starNoData.setVisibility(View.VISIBLE);
                                } else {
                                    starNoData.setVisibility(View.GONE);
                                    mLoadingView.setNoData("美食暂无数据");
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (hr == -2) {
                        mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
                    }
                    // Any non-success reply also ends the refresh state so the next pull is
                    // handled normally.
                    if (hr != 1) {
                        isRefresh = false;
                        mPullToRefreshListView.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {  //没访问到服务器
            // On a network error the spinner and footer are hidden and the refresh ends, and the
            // rows already shown stay as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("::::::::::::::::::" + error.getMessage());
                if (error.networkResponse != null) {
                    Common.println("::::::::::::::::::" + error.networkResponse.statusCode);
                }
                mLoadingView.setShowLoading(false);
                loading.setVisibility(View.GONE);
                isRefresh = false;
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * 定位
     */
    private void location() {
        // When Common.isLocation reports no location support, the query runs at once without a
        // position.
        boolean mIsLocation = Common.isLocation(mActivity);
        if (mIsLocation) {
            dialog = new LoadingDialog();
            // Cancelling the dialog stops positioning and runs the query with whatever position
            // fields are already set.
            dialog.progressDialogShowIsCancelable(mActivity, "定位中...", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SingleLocation.getInstance(mActivity).stopLocation();
                    search();
                    dialog.progressDialogDismiss();
                }
            });

            SingleLocation.getInstance(mActivity).requestLocation(new SingleLocation.SingleLocationListener() {
                @Override
                public void onSingleLocationLocation(boolean isIndoor, MapLocation loc) {

                    // One fix is enough, so positioning is stopped before the result is used.
                    SingleLocation.getInstance(mActivity).stopLocation();
                    dialog.progressDialogClose();
                    if (isIndoor) {
                        // Only a valid indoor fix sets the position and im to 1; every other
                        // outcome zeroes x, y, im and cf so no earlier position is sent.
                        if (loc != null && loc.isValid()) {
                            x = loc.getX();
                            y = loc.getY();
                            im = 1;
                            cf = String.valueOf(loc.getFloorId());

                            System.out.println("x:" + x + ":y:" + y + ":cf:" + cf);
                            Common.println("定位成功");
                        } else {
                            x = 0.0;
                            y = 0.0;
                            im = 0;
                            cf = "";

                            Common.println("定位失败");
                        }

                    } else {
                        x = 0.0;
                        y = 0.0;
                        im = 0;
                        cf = "";

                        Common.println("定位失败");
                    }
                    // Each branch ends by running the query, so the list loads whether or not
                    // positioning succeeded.
                    search();

                }

            });

        } else {
            search();
        }

    }

    /**
     * OnScrollListener
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when the list stops with the footer as its last visible row: with 10
        // rows, itemsLastIndex is 9 and the footer sits at position 10.
        int itemsLastIndex = mAdapter.getCount() - 1;    //数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1;                //加上底部的loadMoreView项
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {
            page++;
            loading.setVisibility(View.VISIBLE);
            getFoodData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Uses list positions, footer included: first visible 5 and 6 visible gives 10, the footer
        // position with 10 rows.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

        // Fires on every scroll callback while the first row is visible, and brings back the
        // search bar if a gesture hid it.
        if (firstVisibleItem == 0) {//滚动到顶部
            if (listViewScroll != null) {
                listViewScroll.onTopListener();
            }
            if (searchCon.getVisibility() == View.GONE) {
                searchCon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 上滑、下滑时动态显示搜索框
     */
    public interface IListViewScroll {
        /**
         * Receives the gesture direction, 0 for an upward swipe and 1 for a downward one.
         */
        public void onListViewScroll(int direction);

        /**
         * Called repeatedly while the list rests at its top, not only once on arrival.
         */
        public void onTopListener();
    }

    @Override
    public void onRefresh() {
        // Marking the refresh first keeps the full-screen spinner hidden and makes the response
        // replace the list.
        isRefresh = true;
        search();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Reads which pop-up the row belongs to from the row text's tag, matching the numbers used
        // by setPopAdapter.
        TextView text = (TextView) v.findViewById(R.id.text);
        int tag = Integer.parseInt(text.getTag().toString());
        JSONObject jsonObject = (JSONObject) popAdapter.getItem(position);
        Common.println("jsonObject:" + jsonObject);
        try {
            String cid = jsonObject.getString("scid");
            String val = jsonObject.getString("val");

            // The chosen id is stored as the header's tag, so it is sent on every later request
            // until changed.
            if (tag == 1) {
                cuisinesText.setText(val);
                cuisinesText.setTag(cid);
                search();
            } else if (tag == 2) {
                categoryText.setText(val);
                categoryText.setTag(cid);
                // Sorting by distance (scid "1") locates the user first, and location() runs the
                // query itself once done.
                if (cid.equals("1")) {
                    location();
                } else {
                    search();
                }
            } else if (tag == 3) {
                // Filter id "0" means show all and restores the plain filter icon; any other id
                // shows the selected icon.
                if (cid.equals("0")) {
                    foodFilter.setImageResource(R.drawable.ic_filter);
                } else {
                    foodFilter.setImageResource(R.drawable.ic_filter_select);
                }
                foodFilter.setTag(cid);
                search();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
