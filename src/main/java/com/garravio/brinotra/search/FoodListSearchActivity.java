/*
 * Shows the food list for a keyword search. The keywords extra sent by SearchActivity fills the
 * header's search text. A tap on the header's text or voice area reopens SearchActivity in food
 * mode (type 1) with that text and closes this screen.
 */
package com.garravio.brinotra.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.food.FoodListActivityV2;

public class FoodListSearchActivity extends FoodListActivityV2 {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHeader.setSearchText(getIntent().getStringExtra("keywords"));
    }



    @Override
    public void onClick(View v) {
        // Both the voice and text taps replace this screen with a new SearchActivity that carries
        // the current header text. Only the voice branch adds speak=open, which makes
        // SearchActivity open dictation at once.
        if (v.getId() == R.id.new_voice) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("str", mHeader.getSearchText());
            intent.putExtra("hint", "搜索餐厅名称或者菜系");
            intent.putExtra("speak", "open");
            intent.putExtra("type", 1);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.new_text) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("str", mHeader.getSearchText());
            intent.putExtra("hint", "搜索餐厅名称或者菜系");
            intent.putExtra("type", 1);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.new_back) {
            finish();
        }
    }
}
