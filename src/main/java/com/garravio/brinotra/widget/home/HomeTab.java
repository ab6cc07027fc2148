/*
 * Creates the home tab bar and fills it from the tab config. initHomeTab inflates home_tab as a
 * HomeTabWidget and asks HomeTabUtil.getHomeTabData for the items. When a non-null array arrives,
 * the widget is set up with it and its background colour, and the same array goes to the caller's
 * listener. selectItem and setMyStatus pass straight to the widget.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;

public class HomeTab {

    private Context context;
    private HomeTabWidget homeTabWidget;

    public interface IDataLoadCompletedLinstener{
        void onDataLoadCompleted(JSONArray jsonArray);
    }

    public View initHomeTab(Context context,
                            final HomeWidgetUtil.IClickListener clickListener,
                            final IDataLoadCompletedLinstener linstener){
        this.context = context;
        homeTabWidget = (HomeTabWidget) LayoutInflater.from(context).inflate(R.layout.home_tab, null);
        getData(clickListener, linstener);
        return homeTabWidget;
    }

    /**
     * Does nothing if initHomeTab has not yet created the widget.
     */
    public void selectItem(int index){
        if (homeTabWidget != null)
            homeTabWidget.tabItemSelect(index);
    }

    /**
     * Has no null check, so initHomeTab must have run first.
     */
    public void setMyStatus(int state){
        homeTabWidget.changeMyState(state);
    }

    private void getData(final HomeWidgetUtil.IClickListener itemClickListener, final IDataLoadCompletedLinstener linstener){
        HomeTabUtil.getHomeTabData(context, new HomeTabUtil.IDataLoadCompletedLinstener() {
            @Override
            public void onDataLoadCompleted(JSONArray jsonArray, String bgColor) {
                Common.println("getHomeTabData:" + jsonArray + ":bgColor:" + bgColor);
                // A null array is skipped, and then the caller's listener is not called.
                if (jsonArray != null) {
                    homeTabWidget.init(jsonArray, bgColor, itemClickListener);
                    linstener.onDataLoadCompleted(jsonArray);
                }
            }
        });
    }


}
