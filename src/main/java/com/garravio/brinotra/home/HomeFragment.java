/*
 * Builds the home screen: inflates a layout, styles the header (logo, mall name, QR icon) by the
 * current mall id and app type, and fills a LinearLayout with a scroll view from HomeModule.
 * HomeModule reports a JSONArray of entries through a listener, and setConfigData builds one
 * widget per entry. Item clicks are rebuilt by ReconstructionUtil and passed to the host's
 * IStartItem callback. Call order matters: onCreateView sets mActivity and view, then
 * onActivityCreated creates homeModule, runs setupViews and initScroll, and finally applies the
 * stored mall name and icon.
 */
package com.garravio.brinotra.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.HomeMaskConfig;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.mall.MallListActivityV2;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebViewUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.webview.MallFeaturedAcitvity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.HomeModule;
import com.garravio.brinotra.widget.home.HomeModule.AppItemLocationLintener;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.HomeWidgetUtil.IClickListener;
import com.garravio.brinotra.widget.home.PromotionsWidget;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.garravio.brinotra.widget.home.TemplateFour;
import com.garravio.brinotra.widget.home.TemplateOne;
import com.garravio.brinotra.widget.home.TemplateTwo;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
@SuppressLint("ValidFragment")

public class HomeFragment extends Fragment {
	/**
	 * Both listeners, like callback, stay null when the no-argument constructor is used, so the
	 * header then gets null click listeners.
	 */
	private OnClickListener headerLeftClicklistener;
	private OnClickListener headerRightClicklistener;
    /**
     * Set in onCreateView; setupViews looks up the header and container in it, so it must run
     * after inflation.
     */
    private View view;
    private Header header;
    private LinearLayout lin;
    private LoadingView mLoadingView;
    /**
     * Captured in onCreateView and used by nearly every later method, so none of them may run
     * before the view is created.
     */
    private Activity mActivity;
    /**
     * Created by initScroll; until then reload does nothing.
     */
    private TemplateFour templateFour;
    /**
     * Must be created before initScroll and before any widget builder, since all of them call into
     * it.
     */
    private HomeModule homeModule;
    /**
     * Only the promotions click handler checks this for null; the template, groupon and web-view
     * handlers call it directly, so a host showing those widgets must supply it.
     */
    public IStartItem callback;

    /**
     * Receives the JSON for a clicked home item after ReconstructionUtil has reshaped it for its
     * location type.
     */
    public interface IStartItem {
        public void startItem(JSONObject jsonObject);
    }

    /**
     * A fragment re-created by the system comes through this constructor, leaving callback and
     * both header listeners null.
     */
    public HomeFragment() {
        super();
    }

    public HomeFragment(IStartItem callback, OnClickListener headerLeftClicklistener, OnClickListener headerRightClicklistener) {
        this.callback = callback;
        this.headerLeftClicklistener = headerLeftClicklistener;
        this.headerRightClicklistener = headerRightClicklistener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = this.getActivity();
        // Inflated with attachToRoot false; the container attaches the returned view.
        view = inflater.inflate(R.layout.home_fragment_v2, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        homeModule = new HomeModule(mActivity);
        setupViews();
        /** 初始化滑动 */
        initScroll();
        /** 设置商场名称和logo */
        if (new MallInfoDB(getActivity()).getMallInfo() != null) {
	        // setMallName reruns setHomeBG with the real name, replacing the header styled with an
	        // empty name during setupViews.
	        setMallName(new MallInfoDB(getActivity()).getMallInfo().getName());
	        setMallIcon(new MallInfoDB(getActivity()).getMallInfo().getIcon());
        }
    }

    private void setupViews() {
        header = (Header) view.findViewById(R.id.header);
        header.setRightClickListener(headerRightClicklistener);
        // Default logo at 40x40 dp; setMallIcon may later replace it with a downloaded image.
        header.setLeftImg(R.drawable.ic_brinotra_head, Common.dip2px(mActivity, 40), Common.dip2px(mActivity, 40));
        /** 右侧图片 */
        header.setRightImg(R.drawable.qr_style);

        /** 隐藏二维码 */
        if (Common.getMid(mActivity).equals("72") || Common.getMid(mActivity).equals("73")) {
            // For mid "72" or "73" the QR button is hidden; INVISIBLE keeps its space in the
            // header.
            header.setRightVisibility(View.INVISIBLE);
        }

        /** 背景色 */
        setHomeBG("");

        // Looked up after the header is styled; initScroll needs lin and webView needs
        // mLoadingView.
        lin = (LinearLayout) view.findViewById(R.id.lin);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
    }

    /**
     * Mall type 101 always uses the bundled icon; otherwise the image at url is fetched scaled to
     * a 40 dp height, with the default 40x40 dp head icon used on error or when no bitmap arrives.
     */
    public void setMallIcon(String url) {
        if (Common.checkMall(this.getActivity()) == 101) {
        	header.setLeftImg(R.drawable.icon);
        } else {
            DownImage.getInstance(mActivity).singleDownloadImgFullHeight(url, Common.dip2px(mActivity, 40),
                    new ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            header.setLeftImg(R.drawable.ic_brinotra_head, Common.dip2px(mActivity, 40), Common.dip2px(mActivity, 40));
                        }

                        @Override
                        public void onResponse(ImageContainer arg0, boolean arg1) {
                            Common.println("arg0:"+arg0+":arg0.getBitmap():"+arg0.getBitmap());
                            if (arg0 != null && arg0.getBitmap() != null) {
                                int w = arg0.getBitmap().getWidth();
                                int h = arg0.getBitmap().getHeight();
                                // The bitmap's own pixel width and height are passed as its
                                // display size.
                                header.setLeftImg(arg0.getBitmap(), w, h);
                            } else {
                                header.setLeftImg(R.drawable.ic_brinotra_head, Common.dip2px(mActivity, 40),
                                        Common.dip2px(mActivity, 40));

                            }
                        }
                    });
        }
    }

    /**
     * Only routes the name into setHomeBG, so the whole header style chain is evaluated again.
     */
    public void setMallName(String name) {
        setHomeBG(name);
    }

    @SuppressLint("ResourceAsColor")
    private void setHomeBG(String mallName) {
        // Conditions are tested in order and the first match decides the header style; for example
        // mall type 101 always shows a fixed sample-mall label in white and ignores mallName.
        if (Common.checkMall(this.getActivity()) == 101) {
        	header.setLeftText2(mActivity, "示例商场", R.color.white_text);
        } else if (Common.isManyMall(mActivity)) {
            // Multi-mall builds: the Xtj app type gets white text with a dropdown arrow, and
            // tapping the left side runs headerLeftClicklistener.
            if (XtjUtil.isXtjByAppType(mActivity)) {
            	header.setRightImg(R.drawable.ic_qr_white_default);
            	header.setLeftText2(mActivity, mallName, R.color.white_text, R.drawable.ic_bottom_white);
            	header.setHeaderBackground(R.drawable.cd_title);
            	header.setLeftEnabled(true);
            	header.setLeftClickListener(headerLeftClicklistener);
            } else if (Common.checkMall(mActivity) == 65) {
            	// Mall type 65 hides the left area and makes the centered title the mall switcher
            	// instead.
            	header.setLeftVisibility(View.INVISIBLE);
            	header.setRightImg(R.drawable.ic_qr_white_default);
            	header.setHeaderBackground(R.drawable.cd_title);
            	header.setHeaderText(mActivity, mallName, R.color.white_text,R.drawable.ic_bottom_white);
            	header.setHeaderTextClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, MallListActivityV2.class);
                        Common.println("startActivity:"+MallData.getCity(mActivity));
                        intent.putExtra("city", MallData.getCity(mActivity));
                        // Launched from the fragment, so the result is routed to this fragment's
                        // onActivityResult with request code 500.
                        startActivityForResult(intent, 500);
                    }
                });
            } else {
            	// Any other multi-mall build shows the name with the bottom_style drawable and
            	// leaves the left side clickable.
            	header.setLeftText2(mActivity, mallName, R.drawable.bottom_style);
            	header.setLeftEnabled(true);
            	header.setLeftClickListener(headerLeftClicklistener);
            }
        } else if (XtjUtil.isXtjByAppType(mActivity)) {
        	// Single-mall branches follow; none of them makes the left side clickable.
        	header.setRightImg(R.drawable.ic_qr_white_default);
        	header.setLeftText2(mActivity, mallName, R.color.white_text);
        	header.setLeftText2Color(mActivity, R.color.white_text);
        	header.setHeaderBackground(R.drawable.cd_title);
        } else if (Common.getMid(mActivity).equals("63") || Common.getMid(mActivity).equals("83")) {
        	// Mids "63" and "83" only disable the left side and set no mall name text.
        	header.setLeftEnabled(false);
        } else if (Common.getMid(mActivity).equals("77")) {
        	header.setHeaderBackground(R.drawable.cd_title);
        	header.setRightImg(R.drawable.ic_qr_white_default);
        	header.setLeftText2(mActivity, mallName, R.color.white_text);
        	header.setLeftText2Color(mActivity, R.color.white_text);
        } else if (Common.getMid(mActivity).equals("48")) {
        	// Mid "48" shows the name as the centered title rather than left text.
        	header.setHeaderText(mallName);
        } else if (TjdycUtil.isTjdycByMid(mActivity)) {
        	header.setLeftText2(mActivity, mallName);
        	header.setLeftEnabled(false);
        } else if (Common.getMid(mActivity).equals("44")) {
            // 无需设置
        } else {
        	// Fallback for every other single mall: plain left text, not clickable.
        	header.setLeftText2(mActivity, mallName);
        	header.setLeftEnabled(false);
        }
    }

    /**
     * Each call creates a new TemplateFour and clears lin before adding the scroll view, so
     * calling again replaces the content instead of stacking it.
     */
    public void initScroll() {
        templateFour = new TemplateFour(mActivity);
        lin.removeAllViews();
        lin.addView(homeModule.initScrollView(new AppItemLocationLintener() {

            @Override
            public void appItemLocation(JSONArray jsonArray) {
                // Widgets are built only once HomeModule delivers this array.
                setConfigData(jsonArray);
            }
        }));
    }

    /**
     * Safe to call before initScroll; it only forwards to templateFour once that exists.
     */
    public void reload() {
        if (templateFour != null) {
            templateFour.reload();
        }
    }

    /**
     * A null array is ignored. Each entry's "t" picks the widget kind and "s" the template number,
     * and widgets are built in array order; unmatched types are skipped. Example: an entry with t
     * equal to APP_LOCATION_ITEM and s = 2 leads to template(2) and then initTemplateTwo.
     */
    public void setConfigData(JSONArray jsonArray) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);

                int type = jsonObject.optInt("t");
                int template = jsonObject.optInt("s");
                if (type == HomeWidgetUtil.APP_LOCATION_SCROLL) {// 滚动
                    promotions(template);
                } else if (type == HomeWidgetUtil.APP_LOCATION_ITEM) {// 模板一和模板二
                    template(template);
                } else if (type == HomeWidgetUtil.APP_LOCATION_GROUPON_AND_SALE) {// 促销
                    grouponAndSale(template);
                } else if (type == HomeWidgetUtil.APP_LOCATION_WEB_VIEW) {// 模板4
                    webView();
                }
            }
        }
    }

    private void promotions(int template) {
        // Three listeners: item clicks record a RollingScreen action with the entry's tabId and
        // forward the item; the choice button opens the featured-mall screen; touch events are
        // ignored.
        homeModule.initPromotions(new IClickListener() {
            @Override
            public void clickListener(JSONObject jsonObject) {
            	String tabId = jsonObject.optString("tabId");
                // getClass() here runs inside the anonymous listener, so it names that inner
                // class, not HomeFragment. For example, "class
                // com.garravio.brinotra.home.HomeFragment$1" is sent as
                // "com.garravio.brinotra.home.HomeFragment$1".
                Common.uploadBehavior(mActivity, UserActionEnum.RollingScreen, getClass().toString().replace("class ", ""),tabId);
                // Checked here because the system-recreated fragment has no callback.
                if (callback != null) {
                    callback.startItem(ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_SCROLL, jsonObject));
                }
            }
        }, new PromotionsWidget.IChoiceClickListener() {

            @Override
            public void choiceClickListener() {
                // Started from the activity, not the fragment, so no result comes back to this
                // fragment.
                Intent intent = new Intent(mActivity, MallFeaturedAcitvity.class);
                mActivity.startActivity(intent);
            }
        }, new PromotionsWidget.ITouchClickListener() {
			
			@Override
			public void touchClickListener( JSONObject jsonObject) {
			}
		});
    }

    /**
     * Only templates 1 and 2 are built; any other value adds nothing.
     */
    private void template(int template) {
        if (template == 1) {
            homeModule.initTemplateOne(new IClickListener() {
                @Override
                public void clickListener(JSONObject jsonObject) {
                    callback.startItem(ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_ITEM, jsonObject));
                }
            }, new TemplateOne.IDataLoadCompletedLinstener() {
                @Override
                public void onDataLoadCompleted() {
                }
            });
        } else if (template == 2) {
            homeModule.initTemplateTwo(new IClickListener() {
                @Override
                public void clickListener(JSONObject jsonObject) {
                    callback.startItem(ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_ITEM, jsonObject));
                }
            }, new TemplateTwo.IDataLoadCompletedLinstener() {
                @Override
                public void onDataLoadCompleted() {
                }
            });
        }
    }

    private void grouponAndSale(int template) {
        homeModule.initGrouponAndSale(new IClickListener() {
            @Override
            public void clickListener(JSONObject jsonObject) {
                callback.startItem(ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_GROUPON_AND_SALE,
                        jsonObject));
            }
        });
    }

    private void webView() {
        if (HomeMaskConfig.isShowHomeMask(mActivity)) {
            // The loading overlay is shown only when the home mask is enabled; it is hidden once
            // TemplateFour reports 100.
            mLoadingView.setShowLoading(true);
        }
        homeModule.initTemplateFour(getUrl(), true, new IClickListener() {
            @Override
            public void clickListener(JSONObject jsonObject) {
                callback.startItem(ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jsonObject));
            }
        }, new TemplateFour.IDataLoadCompletedLinstener() {
            @Override
            public void onDataLoadCompleted(int progress) {
            	Common.println("progress::::::::::::::"+progress);
                // Progress values below 100 are only logged.
                if (progress == 100) {
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        }, null);
    }

    /**
     * The general mall template is used unless the app is the Xtj type, the mid is "61" or the
     * mall type is 89, which get the home template; for example mid "61" yields the
     * APP_HOME_TEMPLATE url.
     */
    private String getUrl() {
        if (!XtjUtil.isXtjByAppType(mActivity) && !Common.getMid(mActivity).equals("61") && Common.checkMall(mActivity)!=89) {
            return WebViewUtil.getUrl(mActivity, Constant.APP_TEMPLATE, false); // 一般商场模板
        } else {
            return WebViewUtil.getUrl(mActivity, Constant.APP_HOME_TEMPLATE, false); // 首页模板
        }
    }
}
