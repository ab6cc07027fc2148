/*
 * Collects a star rating and text. The header's right button triggers postComment, which checks
 * both fields, shows a progress dialog and posts sid, tag, score and text. The dialog closes on
 * every response. The screen sets its result and finishes only when CheckCallback reports 1, and
 * otherwise it stays open for another try.
 */
package com.garravio.brinotra.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a comment on a shop: stars and text, posted for the shop id "sid". On success it
 * returns the result code 10000, on which the screen that started it reloads its comments.
 */
public class CommentActivityV2 extends BaseActivity implements View.OnClickListener {
	/**
	 * Used as the result code here, and also by CommentFallActivity as its request code.
	 */
	public static final int COMMENT_POSTED = 10000;
	private int sid;
	private RatingBar rating;
	private EditText content;
	private final LoadingDialog dialog = new LoadingDialog();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_comment_v2);
		// Defaults to 0 when the caller passes no shop id.
		sid = getIntent().getIntExtra("sid", 0);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText(getIntent().getStringExtra("shopName"));
		header.setRightText("提交");
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		rating = (RatingBar) findViewById(R.id.comment_rating);
		content = (EditText) findViewById(R.id.comment_content);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			postComment();
		}
	}

	private void postComment() {
		String text = content.getText().toString().trim();
		// A zero rating or blank text, even if it is only spaces, stops the post with a toast.
		if (rating.getRating() <= 0 || text.length() == 0) {
			Toast.makeText(this, "亲，打个分写几个字再提交呗~", Toast.LENGTH_SHORT).show();
			return;
		}
		// A rating of 3.5 stars is sent as "s" = 7.
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + sid);
		// Passed through from the caller, and 1 when absent.
		map.put("tag", "" + getIntent().getIntExtra("tag", 1));
		// The server keeps scores on twice the star scale, as CommentFragmentV2 halves them.
		map.put("s", "" + Math.round(rating.getRating() * 2));
		map.put("c", text);
		dialog.progressDialogShow(this, "提交中...");
		WebAPI.getInstance(this).requestPost(Constant.POST_COMMENT_V2, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Closed before parsing, so a malformed response cannot leave the dialog up.
				dialog.progressDialogClose();
				try {
					if (CheckCallback.checkHttpResult(CommentActivityV2.this, new JSONObject(response)) == 1) {
						setResult(COMMENT_POSTED);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error only closes the dialog. The screen stays open with the input
				// kept.
				dialog.progressDialogClose();
			}
		});
	}
}
