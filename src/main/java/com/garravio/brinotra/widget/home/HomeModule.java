/*
 * Builds the home page's horizontal scroll container and fills its inner LinearLayout with
 * widgets. initScrollView must run first: it inflates home_module, keeps the scroll view and lin,
 * and reads the item-location config from assets. It then hands the current mall's "d" array to
 * the listener before it returns. Each init method builds one widget and appends it to lin, so the
 * order of calls sets the order on screen. getConfigData picks the asset file from
 * Common.checkMall and the app style.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.ScrollViewForHorizontal;
import com.garravio.brinotra.widget.areaPicker.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeModule {

    private ScrollViewForHorizontal scrollView;
    private Context context;
    private LinearLayout lin;
    private AppItemLocationLintener appItemLocationLintener;

    public interface AppItemLocationLintener{
        void appItemLocation(JSONArray jsonArray);
    }

    public HomeModule(Context context){
        this.context = context;
    }

    /**
     * The listener is called synchronously from getConfigData, before the scroll view is returned,
     * so it must not be null.
     */
    public ScrollViewForHorizontal initScrollView(final AppItemLocationLintener appItemLocationLintener){
        this.appItemLocationLintener = appItemLocationLintener;
        View view = LayoutInflater.from(context).inflate(R.layout.home_module, null);
        scrollView = (ScrollViewForHorizontal) view.findViewById(R.id.scroll_view);
        lin = (LinearLayout) view.findViewById(R.id.lin);
        getConfigData();
        return scrollView;
    }

    public void initPromotions(HomeWidgetUtil.IClickListener promotionsItemClickListener,
                               PromotionsWidget.IChoiceClickListener choiceClickListener,
                               PromotionsWidget.ITouchClickListener touchListener){
        // lin is null until initScrollView has run, and the same holds for every init method
        // below.
        lin.addView(new Promotions(context).initPromotions(promotionsItemClickListener, choiceClickListener, touchListener));
    }

    public void initTemplateOne(HomeWidgetUtil.IClickListener itemClickListener,
                                TemplateOne.IDataLoadCompletedLinstener compleatedListener){
        lin.addView(new TemplateOne(context).initTemplateOne(itemClickListener, compleatedListener));
    }

    public void initTemplateTwo(HomeWidgetUtil.IClickListener itemClickListener,
                                TemplateTwo.IDataLoadCompletedLinstener compleatedListener){
        lin.addView(new TemplateTwo(context).initTemplateTwo(itemClickListener, compleatedListener));
    }

    public void initTemplateFour(String url,
                                 boolean isFromHome,
                                 HomeWidgetUtil.IClickListener itemClickListener,
                                 TemplateFour.IDataLoadCompletedLinstener compleatedListener,
                                 TemplateFour.ITitleChangedLinstener titleChangedListener){
        lin.addView(new TemplateFour(context).initTemplateFour(url, isFromHome, itemClickListener, compleatedListener, titleChangedListener));
    }

    public void initGrouponAndSale(HomeWidgetUtil.IClickListener itemClickListener){
        lin.addView(new GrouponAndSale(context).init(itemClickListener));
    }

    public void initRecommend(HomeWidgetUtil.IClickListener itemClickListener){
        lin.addView(new Recommend(context).init(itemClickListener));
    }

    /**
     * When checkMall returns 113, style 1 selects TaobaoAppItemLocation.json and any other style
     * selects MetroAppItemLocation.json. Any other result selects AppItemLocation.json.
     */
    private void getConfigData(){
        String jsonStr;
        if (Common.checkMall(context) == 113){
            if (Common.getBrinotraAppStyle(context) == 1){
                jsonStr = FileUtil.readAssets(context, "TaobaoAppItemLocation.json");
            } else {
                jsonStr = FileUtil.readAssets(context, "MetroAppItemLocation.json");
            }
        }else {
            jsonStr = FileUtil.readAssets(context, "AppItemLocation.json");
        }
        try {
            boolean isAppItemLocationData = false;
            JSONArray jsonArray = new JSONArray(jsonStr);
            JSONArray defaultJsonArray = null;
            if (jsonArray.length() > 0) {
                // The loop does not stop at a match, so every entry with the current mid clears
                // lin and calls the listener again, and the last match is what remains.
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject.optString("mid").equals(Common.getMid(context))){
                        // Clears lin, including widgets added earlier, before the listener
                        // receives the matched layout.
                        lin.removeAllViews();
                        appItemLocationLintener.appItemLocation(jsonObject.optJSONArray("d"));
                        isAppItemLocationData = true;
                    }
                    //配置文件中没有当前mall的数据时 使用默认mid的配置数据
                    if (Common.isManyMall(context)){
                        String defaultMid = context.getResources().getString(R.string.mid);
                        if (jsonObject.optString("mid").equals(defaultMid)){
                            defaultJsonArray = jsonObject.optJSONArray("d");
                        }
                    }
                }
                // The fallback is used only when no entry matched the current mid, and this path
                // does not clear lin. For example, if the current mid has no entry but the default
                // mid does, the listener gets the default entry's "d".
                if (!isAppItemLocationData && defaultJsonArray != null)
                    appItemLocationLintener.appItemLocation(defaultJsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
