/*
 * Shows a card wallet screen whose header has a back control and a right-hand action labelled for
 * binding a new card. onCreate sets up the header, registers the activity as the click listener
 * for both sides of the header, and then builds the card list state.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class WfjbhMyVipCardsListActivity extends BaseActivity implements View.OnClickListener{
    private Header header;
    private LinearLayout listLin;
    private ArrayList<JSONObject> arrayList;
    private WfjbhMyVipCardsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wfjbh_my_vip_cards_list);
        getViews();
        setOnClickListener();
        getCardList();
    }

    private void getViews(){
        header = (Header)findViewById(R.id.wfjbh_my_vip_cards_list_header);
        listLin = (LinearLayout)findViewById(R.id.wfjbh_my_vip_cards_list_lin);

        header.setHeaderText("我的卡包");
        header.setRightText("绑定新卡");
        header.setRightTextColor(getResources().getColor(R.color.red_text));
        // The back arrow uses a red icon to match the red right-hand text.
        header.setLeftDrawable(getResources().getDrawable(R.drawable.ic_left_red));
    }

    private void setOnClickListener(){
        header.setLeftClickListener(this);
        header.setRightClickListener(this);
    }

    /**
     * Starts with an empty list and an adapter built over it.
     */
    private void getCardList(){
        arrayList = new ArrayList<>();
        adapter = new WfjbhMyVipCardsListAdapter(WfjbhMyVipCardsListActivity.this,arrayList);
    }

    @Override
    public void onClick(View v) {
        // Only a view with id new_back is handled; it closes the screen.
        switch (v.getId()){
            case R.id.new_back:{
                finish();
                break;
            }
        }
    }
}
