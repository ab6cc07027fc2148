/*
 * Custom LinearLayout that shows home icons in two rows: the first four items go in the top row,
 * and every later item goes in the bottom row. The constructor inflates the layout hidden and
 * applies mid-specific divider and spacing settings. init then builds one TemplateTwoItemWidget
 * per JSON entry, sizes each from the screen width, and makes the layout visible.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模板2 4位4位
 */

public class TemplateTwoWidget extends LinearLayout {

    /**
     * Top and bottom padding, in raw pixels, applied when mid is not 103.
     */
    private static final int CONSTANT = 20;
    private LinearLayout top;
    private View topLine;//上面分割线
    private LinearLayout bottom;
    private View view;
    private Context context;
    private AttributeSet attrs;

    public TemplateTwoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        this.context = context;
        // The layout is inflated without a parent, so its root layout params are ignored; it is
        // attached as a child at the end of the constructor.
        view = LayoutInflater.from(context).inflate(R.layout.item_template_two_widget, null);
        top = (LinearLayout) view.findViewById(R.id.top);
        topLine = view.findViewById(R.id.top_line);
        if (Common.getMid(context).equals("43")) {
            topLine.setVisibility(VISIBLE);
        } else {
            topLine.setVisibility(GONE);
        }

        bottom = (LinearLayout) view
                .findViewById(R.id.bottom);
        // The layout stays hidden until init receives a non-null array.
        view.setVisibility(GONE);
        if (!Common.getMid(context).equals("103")) {//mid不是103时调整边距
            LinearLayout itemTemplateTwoWidgetLin = (LinearLayout) view.findViewById(R.id.item_template_two_widget_lin);
            itemTemplateTwoWidgetLin.setPadding(0, CONSTANT,0,CONSTANT);
            // LayoutParams resolves to LinearLayout.LayoutParams through the superclass. This
            // replaces the bottom row's params with wrap_content and a 15 px top margin.
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(0,15,0,0);
            bottom.setLayoutParams(lp);
        }
        addView(view);
    }

    /**
     * @param jsonArray      数据集合
     * @param isRightLine    子分割线是否显示 0 1 1显示
     * @param isBottomLine   底部的分割线是否显示 1显示
     * @param itemClickListener 点击监听
     */
    public void init(JSONArray jsonArray, int isRightLine, int isBottomLine, String bgcolor, HomeWidgetUtil.IClickListener itemClickListener) {
        // Clearing both rows keeps repeated init calls from stacking items. A null array leaves
        // the rows empty and the visibility as it was.
        top.removeAllViews();
        bottom.removeAllViews();
        if (jsonArray != null) {
            HomeWidgetUtil.println(":::::::" + isRightLine + ":isBottomLine:" + isBottomLine );
            HomeWidgetUtil.getInstance().setBackgroundColor(view, bgcolor);
            for (int i = 0; i < jsonArray.length(); i++) {
                TemplateTwoItemWidget item = new TemplateTwoItemWidget(context, attrs);
                JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
                //设置图标
                int width = Common.getWidth(context);
                // Sizes are in pixels. On a 1080 px screen the icon is 135x135, the background is
                // 270x270, and each item is 270 wide.
                int measuredItemWidth = width/8;
                item.setImage(jsonObjectItem.optString("url"), measuredItemWidth, measuredItemWidth);

                String background = jsonObjectItem.optString("urlbg");//背景
                if (!TextUtils.isEmpty(background)) {
                    item.setImageBackground(background, measuredItemWidth * 2, measuredItemWidth * 2);
                }
                item.setText(jsonObjectItem.optString("n"));
                item.setViewSize(getItemWidth(), -1);
                // The "tc" colour is used for both the divider line and the text.
                item.setLineBackgroundColor(jsonObjectItem.optString("tc"));
                item.setTextColor(jsonObjectItem.optString("tc"));

                // Only the exact value 1 shows a line; any other value hides it.
                if (isRightLine == 1) {//1显示
                    item.setDividingLineVisibility(VISIBLE);
                } else {
                    item.setDividingLineVisibility(GONE);
                }
                if (isBottomLine == 1) {//1显示
                    item.setLineVisibility(VISIBLE);
                } else {
                    item.setLineVisibility(GONE);
                }
                item.setClickListener(itemClickListener, jsonObjectItem);
                // Ten items give 4 in the top row and 6 in the bottom row.
                if (i < 4) {
                    top.addView(item);
                } else {
                    bottom.addView(item);
                }
            }
            view.setVisibility(VISIBLE);
        }
    }


    /**
     * Integer division drops the remainder, so a 1081 px width gives 270.
     */
    private int getItemWidth() {
        return Common.getWidth(context) / 4;
    }


}
