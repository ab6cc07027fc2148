/*
 * Builds a screen with a header, a promotions area, a list of app-download rows and two internet
 * buttons. initView runs from onCreateView. There, HomeModule supplies a scroll view and reports
 * the configured module list to setConfigData, and an entry of the scroll type wires promotion
 * clicks through promotions(). Clicking a promotion item reshapes its JSON with ReconstructionUtil
 * and passes it to the IStartItem callback, while the choice action opens MallFeaturedAcitvity.
 * The one-key button runs InternetAuth and opens the log-in form only when it reports no access.
 * The check button runs CheckIntent.location.
 */
package com.garravio.brinotra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.internet.InternetAuth;
import com.garravio.brinotra.internet.InternetAuthActivity;
import com.garravio.brinotra.util.cydyc.CheckIntent;
import com.garravio.brinotra.webview.MallFeaturedAcitvity;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.HomeModule;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.PromotionsWidget;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class WifiInternetFragment extends Fragment implements View.OnClickListener{

    private View v;
    private Activity mActivity;
    private Header header;
    private TextView keyToInternet;
    private TextView keyToInternetCheck;
    private LinearLayout lin;
    private IStartItem callback;
    private HomeModule homeModule ;
    
    /**
     * The callback is set only here; with the no-argument constructor it stays null.
     */
    public WifiInternetFragment(IStartItem callback) {
		super();
		this.callback = callback;
	}

	public WifiInternetFragment() {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.wifi_internet, container, false);
		initView();
		return v;
	}

	private void initView() {
		// The activity is taken here in onCreateView, and the click listeners use it later.
		mActivity = getActivity();
		homeModule = new HomeModule(mActivity);
		header = (Header) v.findViewById(R.id.header);
		keyToInternet = (TextView) v.findViewById(R.id.key_to_internet);
		keyToInternetCheck = (TextView) v.findViewById(R.id.key_to_internet_check);
		header.setHeaderText("APP下载/WIFI上网");
		header.setLeftVisibility(View.GONE);
		lin = (LinearLayout) v.findViewById(R.id.lin);
		// appDownloadLin is declared further down, and it must be assigned here before
		// getAppDownloadData clears and fills it.
		appDownloadLin = (LinearLayout) v.findViewById(R.id.app_download_lin);
		keyToInternet = (TextView) v.findViewById(R.id.key_to_internet);
		keyToInternetCheck = (TextView) v.findViewById(R.id.key_to_internet_check);
	    // HomeModule builds the scroll view that is added to lin, and it later calls back with the
	    // module configuration array.
	    lin.addView(homeModule.initScrollView(new HomeModule.AppItemLocationLintener() {
			
			@Override
			public void appItemLocation(JSONArray jsonArray) {
				setConfigData(jsonArray);
			}
		}));
		setClick();
		getAppDownloadData();
	}
    
	private void setClick(){
		keyToInternet.setOnClickListener(this);
		keyToInternetCheck.setOnClickListener(this);
	}
	
	/**
	 * A null array is ignored. Each entry whose "t" equals APP_LOCATION_SCROLL calls promotions()
	 * once, so two such entries call initPromotions twice.
	 */
	public void setConfigData(final JSONArray jsonArray){
		if(jsonArray != null){
		for (int i = 0; i < jsonArray.length() ; i ++) {
			int type = jsonArray.optJSONObject(i).optInt("t");
			if(type == HomeWidgetUtil.APP_LOCATION_SCROLL)
				promotions();  //优惠广告位
		  }
		}
	}
	
	
	private void promotions(){
		homeModule.initPromotions(new HomeWidgetUtil.IClickListener() {
			
			@Override
			public void clickListener(JSONObject jsonObject) {
				// callback is null when the no-argument constructor was used, so a click on a
				// promotion is ignored then.
				if (callback != null)
					callback.startItem(ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_SCROLL, jsonObject));
			}
		}, new PromotionsWidget.IChoiceClickListener() {
			
			@Override
			public void choiceClickListener() {
				Intent intent = new Intent(mActivity, MallFeaturedAcitvity.class);
				mActivity.startActivity(intent);
			}
		}, new PromotionsWidget.ITouchClickListener() {
			@Override
			public void touchClickListener(JSONObject jsonObject) {

			}
		});
	}
	private LinearLayout appDownloadLin;
	/**
	 * The container is cleared first, so each call leaves exactly ten rows. Each row sets only its
	 * info text, and the image and name are left as the layout defines them.
	 */
	private void getAppDownloadData() {
		appDownloadLin.removeAllViews();
		
		for (int i = 0; i < 10; i++) {
			View view = LayoutInflater.from(mActivity).inflate(
					R.layout.app_download_item, null);
			NetworkImageView img = (NetworkImageView) view.findViewById(R.id.img);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView info = (TextView) view.findViewById(R.id.info);
			View app_download_item_right = view.findViewById(R.id.app_download_item_right);
			info.setText("本版本适用于Android系统");
			app_download_item_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			appDownloadLin.addView(view);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.key_to_internet:
			// One key: the app client goes on line by itself where it can, else the log-in form opens.
			new InternetAuth(mActivity).appInternetAuth(new InternetAuth.IsUserOfLineListener() {
				@Override
				public void isUserAuth(boolean isAuth) {
					if (!isAuth) {
						mActivity.startActivity(new Intent(mActivity, InternetAuthActivity.class));
					}
				}
			});
			break;
		case R.id.key_to_internet_check:
			// CheckIntent is given the activity and null as its second argument.
			new CheckIntent(mActivity, null).location();
			break;
		default:
			break;
		}
	}
    
    public interface IStartItem{
    	void startItem(JSONObject object);
    }
}
