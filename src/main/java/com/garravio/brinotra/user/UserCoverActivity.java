/*
 * Lists every file under the assets img folder in a grid, decoding each into an ImageView as its
 * row is shown. Tapping one stores its asset path through CoverDate, returns COVER and closes the
 * screen.
 */
package com.garravio.brinotra.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.CoverDate;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.widget.header.Header;

import java.io.IOException;

/**
 * Picks the user centre's cover picture from the app's own pictures (assets/img): the choice is
 * saved through CoverDate, where the user centre reads it back on the COVER result.
 */
public class UserCoverActivity extends BaseActivity implements View.OnClickListener {
	public static final int COVER = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cover_activity);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText("更换封面");
		header.setLeftClickListener(this);
		String[] names;
		try {
			// If the folder cannot be listed, the grid is simply empty instead of crashing.
			names = getAssets().list("img");
		} catch (IOException e) {
			names = new String[0];
		}
		GridView grid = (GridView) findViewById(R.id.grid);
		// Resource id 0 is passed because getView is overridden and inflates its own layout.
		grid.setAdapter(new ArrayAdapter<String>(this, 0, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.my_cover_item, parent, false);
				}
				((ImageView) convertView.findViewById(R.id.img))
						.setImageBitmap(ImageUtil.readBitmap(UserCoverActivity.this, "img/" + getItem(position)));
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The stored value uses the same img/ prefix as the display, so img/ plus the
				// tapped name is what the user centre reads back.
				CoverDate.setCoverImgUrl(UserCoverActivity.this, "img/" + parent.getItemAtPosition(position));
				setResult(COVER);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
