/*
 * Loads one offer, picked by the "pid" intent extra, and lets the user claim it. onCreate binds
 * the views and listeners, then posts a details request. setDiscountDetails renders the response:
 * it fills the text views, picks plain or rich-HTML description, works out the claim button's
 * state into joinStatus and starts the picture download. onClick uses joinStatus to open the
 * claimed-coupon screen with tid or to call joinPromotion. joinPromotion posts pid and sid and, on
 * success, switches the page to the claimed state. onRestart requests the details again, so the
 * page shows the server's current state when the user comes back.
 */
package com.garravio.brinotra.preferential;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferentialDetailsActivityV2 extends SNSActivity implements
        View.OnClickListener {

    /**
     * 优惠详情
     */
    private final int DISCOUNT_DETAILS = 1;
    /**
     * 下载图片
     */
    private final int DOWN_IMG = 2;
    /**
     * 参与优惠
     */
    private final int JOIN_DISCOUNT = 3;

    /**
     * Offer id read from the intent in onCreate, 0 when the extra is absent; it is sent as "pid"
     * in both the details and the claim request.
     */
    public int pid = 0;
    /**
     * 名称
     */
    public TextView text;

    /**
     * 店名
     */
    public TextView shopName;
    /**
     * 有效期
     */
    public TextView time;
    /**
     * 优惠名称
     */
    public TextView discountName;
    /**
     * 优惠内容
     */
    public TextView discountInfo;
    /**
     * 已有多少人领取
     */
    public TextView number;
    /**
     * 参与按钮
     */
    public TextView btnJoin;
    /**
     * 说明标题
     */
    public TextView explanationTitle;
    /**
     * 说明
     */
    public TextView explanationInfo;
    /**
     * 优惠图片
     */
    public ImageView img;
    /**
     * Shown while the details request runs and hidden on success; tapping it after a failure calls
     * getDiscountDetails again.
     */
    public LoadingView mLoadingView;
    private Drawable drawable_2;
    private LinearLayout back;
    private LinearLayout share;
    private LinearLayout webviewLayout;
    /**
     * 参与状态
     */
    public int joinStatus = -1;

    /**
     * The share fields take the "wr", "wu", "sr" and "au" values of the last details response and
     * are passed to share() when the share button is tapped.
     */
    private String weixin;

    private String shareUrl;
    private String sina;
    private String QQUrl;

    /**
     * Claimed coupon id, first taken from the details response and replaced by the "tid" of a
     * successful claim; it is passed to MyPreferentialDetailsActivityV2.
     */
    public int tid = 0;
    /**
     * A new dialog is made for each claim request and closed by that request's response or error
     * callback.
     */
    private LoadingDialog mDialog;

    /**
     * Taken from the top level of the details response and sent back as "sid" when claiming.
     */
    public int sid = 0;

    @Override
    public void getResult(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set and getViews run before the listeners are attached and the
        // request is sent, since both use the view fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_detailsv2);
        pid = getIntent().getIntExtra("pid", 0);
        getViews();
        setOnClickListener();
        getDiscountDetails();
    }

    @Override
    protected void onRestart() {
        // Requests the details again when the activity comes back to the front, for example after
        // MyPreferentialDetailsActivityV2, so the button and counts match the server.
        getDiscountDetails();
        super.onRestart();
    }

    @SuppressWarnings("deprecation")
    protected void getViews() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        shopName = (TextView) findViewById(R.id.shop_name);
        time = (TextView) findViewById(R.id.time);
        discountName = (TextView) findViewById(R.id.discount_name);
        discountInfo = (TextView) findViewById(R.id.discount_info);
        number = (TextView) findViewById(R.id.number);
        btnJoin = (TextView) findViewById(R.id.join);
        explanationInfo = (TextView) findViewById(R.id.explanation_info);
        explanationTitle = (TextView) findViewById(R.id.explanation_title);
        img = (ImageView) findViewById(R.id.img);
        back = (LinearLayout) findViewById(R.id.new_back);

        share = (LinearLayout) findViewById(R.id.new_share);
        // The share button is made visible here because the detail page offers sharing.
        share.setVisibility(View.VISIBLE);
        text = (TextView) findViewById(R.id.text);
        webviewLayout = (LinearLayout) findViewById(R.id.webview_layout);


        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDiscountDetails();
            }
        });
    }

    private void setOnClickListener() {
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        btnJoin.setOnClickListener(this);
        img.setOnClickListener(this);
    }

    /**
     * 显示优惠详情
     *
     * @param result
     */
    public void setDiscountDetails(JSONObject result) {
        int joinState = result.optInt("j");
        int remainJoin = result.optInt("rj");
        int vipFlag = result.optInt("v");
        tid = result.optInt("tid");
        JSONObject json = result.optJSONObject("d");
        sid = result.optInt("sid");

        int expired = json.optInt("ie");
        int authType = json.optInt("at");
        int rightAvailable = json.optInt("ra");
        int totalCount = json.optInt("cl");
        int joinCount = json.optInt("jc");
        sina = json.optString("sr");
        shareUrl = json.optString("wu");
        weixin = json.optString("wr");
        QQUrl = json.optString("au");
        int hasEntry = json.optInt("he");

        // The "sn" value fills both the header text and, together with "mn" in brackets, the shop
        // line.
        text.setText(json.optString("sn"));

        shopName.setText(json.optString("sn") + "(" + json.optString("mn") + ")");

        discountName.setText(json.optString("n"));

        String st = json.optString("st");
        String et = json.optString("et");
        // Start and end times are shown as yyyy/MM/dd joined by "~".
        time.setText("有效期:" + Common.formatDateTime(st, "yyyy/MM/dd") + "~"
                + Common.formatDateTime(et, "yyyy/MM/dd"));

        if (TextUtils.isEmpty(json.optString("c"))) {
            discountInfo.setVisibility(View.GONE);
        } else {
            discountInfo.setText(json.optString("c"));
        }

        // This hiding holds only when hasEntry is 0; when hasEntry is not 0, the check further
        // down makes the count visible again.
        if (joinCount == 0) {
            number.setVisibility(View.GONE);
        }
        // A total of -1 means no limit, so only the claimed count is shown; otherwise the
        // remainder is shown, clamped at 0. Example: cl=100, jc=30 gives "还剩70张", and jc=105 gives
        // 0.
        if (totalCount == -1) {
            number.setText("已有" + joinCount + "人领取");
        } else {
            int leftCount = totalCount - joinCount;
            if (leftCount < 0) {
                leftCount = 0;
            }
            number.setText("已有" + joinCount + "人领取，" + "还剩"
                    + leftCount + "张");
        }



        // The picture URL is kept in the image view's tag for the download below and for the
        // full-size viewer opened from onClick.
        img.setTag(json.optString("p"));


        // The description block is hidden only when both the plain text "d" and the rich text
        // "chtml" are empty.
        if (TextUtils.isEmpty(json.optString("d")) && TextUtils.isEmpty(json.optString("chtml"))) {
            explanationTitle.setVisibility(View.GONE);
            explanationInfo.setVisibility(View.GONE);
            webviewLayout.setVisibility(View.GONE);
        } else {
            // Rich HTML is used when "chtml" is non-empty and is not the literal string "null".
            // Otherwise the plain "d" text is shown and the web view container is hidden.
            if (!TextUtils.isEmpty(json.optString("chtml")) && !json.optString("chtml").equals("null")) {
                Common.println("======================== 活动富文本数据： " + json.optString("chtml"));
                // Old web views are removed first, because onRestart calls this method again and
                // would otherwise stack a second copy.
                webviewLayout.removeAllViews();

                explanationInfo.setVisibility(View.GONE);
                webviewLayout.setVisibility(View.VISIBLE);

                String html = json.optString("chtml");

                if (TextUtils.isEmpty(json.optString("chtml"))) {
                    webviewLayout.setVisibility(View.GONE);
                    explanationInfo.setVisibility(View.VISIBLE);
                } else {
                    webviewLayout.removeAllViews();

                    webviewLayout.setVisibility(View.VISIBLE);
                    explanationInfo.setVisibility(View.GONE);

                    webviewLayout.addView(RichWebViewUtil.init(this, html));
                }
            } else {
                webviewLayout.setVisibility(View.GONE);
                explanationInfo.setVisibility(View.VISIBLE);
                explanationInfo.setText(json.optString("d"));
            }

        }


        // The user has already joined, so the claim button stays active only if both "ra" and "rj"
        // are 1; any other combination shows the claimed state, where a tap opens the coupon.
        if (joinState == 1) {
            if (rightAvailable == 1) {
                if (remainJoin == 1) {
                    btnJoin.setText("立即领取");
                    joinStatus = 0;
                } else {
                    btnJoin.setText("已领取");
                    btnJoin.setBackgroundResource(R.drawable.gray_radius);
                    joinStatus = 1;
                }
            } else {
                btnJoin.setText("已领取");
                btnJoin.setBackgroundResource(R.drawable.gray_radius);
                joinStatus = 1;
            }
        } else {
            // Not yet joined: the offer is sold out when the claimed count equals the total. With
            // the unlimited total of -1 this holds only if jc is also -1.
            if (totalCount == joinCount) {
                btnJoin.setEnabled(false);
                btnJoin.setBackgroundResource(R.drawable.gray_radius);
                btnJoin.setText("领完了");
                joinStatus = -1;
            } else {
                // Offers with "at" 2 or 3 are closed to non-members (v == 0).
                if ((authType == 2 || authType == 3)
                        && vipFlag == 0) {
                    btnJoin.setEnabled(false);
                    btnJoin.setBackgroundResource(R.drawable.gray_radius);
                    btnJoin.setText("只限会员领取");
                    joinStatus = -1;
                } else {
                    btnJoin.setText("立即领取");
                    joinStatus = 0;
                }
            }
        }

        // The checks from here on run after the join-state choice and override it, so "not
        // started" and then "expired" take precedence over whatever was set above.
        if (Common.checkTime(st) < 0) {
            btnJoin.setEnabled(false);
            btnJoin.setBackgroundResource(R.drawable.gray_radius);
            btnJoin.setText("优惠即将开始");
            joinStatus = -1;
        }

        // Visibility of the button and the count depends only on "he" and overrides the earlier
        // count hiding.
        if (hasEntry == 0) {
            btnJoin.setVisibility(View.GONE);
            number.setVisibility(View.GONE);
        } else {
            btnJoin.setVisibility(View.VISIBLE);
            number.setVisibility(View.VISIBLE);
        }
        if (expired == 1) {
            btnJoin.setEnabled(false);
            btnJoin.setBackgroundResource(R.drawable.gray_radius);
            btnJoin.setText("优惠已过期");
            joinStatus = -1;
        }


        // Downloads the picture stored in the tag above; an empty "p" still reaches the
        // downloader.
        downLoadImg(img.getTag().toString());
    }

    /**
     * Converts the URL through getURLpng2jpg and downloads at screen width. A bitmap narrower than
     * the screen is passed through getDiaplayImg before display; a wider one is shown as is.
     */
    protected void downLoadImg(final String imgURL, int width,
                               int height) {
        if (imgURL != null) {

            String url = DownImage.getInstance(this).getURLpng2jpg(imgURL);

            DownImage.getInstance(this).singleDownloadImgFullByWidth(url,
                    Common.getWidth(this), new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response,
                                               boolean isImmediate) {
                            Bitmap bm = response.getBitmap();
                            if (bm != null) {
                                int width = Common.getWidth(PreferentialDetailsActivityV2.this);
                                int w = bm.getWidth();
                                int h = bm.getHeight();

                                if (w < width) {
                                    Bitmap bb = DownImage.getInstance(PreferentialDetailsActivityV2.this).getDiaplayImg(bm, width, w, h);
                                    img.setImageBitmap(bb);
                                } else {
                                    img.setImageBitmap(bm);
                                }
                            }

                        }

                        // A failed download leaves the image view as it was.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
        }
    }

    /**
     * Same display logic as the other overload, but it uses the URL unchanged and logs the
     * original and displayed sizes.
     */
    protected void downLoadImg(final String imgURL) {
        DownImage.getInstance(this).singleDownloadImgFullByWidth(imgURL,
                Common.getWidth(this), new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response,
                                           boolean isImmediate) {
                        Bitmap bm = response.getBitmap();
                        if (bm != null) {
                            int width = Common.getWidth(PreferentialDetailsActivityV2.this);
                            int w = bm.getWidth();
                            int h = bm.getHeight();
                            Common.println("imgWidth:" + bm.getWidth());
                            Common.println("imgHight:" + bm.getHeight());
                            // Example: with a 1080-pixel screen, a 720-pixel-wide bitmap goes
                            // through getDiaplayImg, while a 1200-pixel-wide one is set directly.
                            if (w < width) {
                                Bitmap bb = DownImage.getInstance(PreferentialDetailsActivityV2.this).getDiaplayImg(bm, width, w, h);
                                Common.println("width:" + bb.getWidth());
                                Common.println("Hight:" + bb.getHeight());
                                img.setImageBitmap(bb);
                            } else {
                                img.setImageBitmap(bm);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    /**
     * Dispatches on view id. Share and picture taps are reported through uploadBehavior before
     * they act.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.new_share) {
            Common.uploadBehavior(this.getApplicationContext(), UserActions.UserActionEnum.ShareAdd, this.getLocalClassName());
            // Uses the share URLs stored by the most recent setDiscountDetails call.
            share(sina, weixin, shareUrl, QQUrl);
        } else if (v.getId() == R.id.join) {
            // A joinStatus of -1 falls through both branches, so a sold-out, members-only,
            // not-started or expired offer does nothing on tap.
            if (joinStatus == 1) {
                Intent intent4 = new Intent(this, MyPreferentialDetailsActivityV2.class);
                intent4.putExtra("tid", tid);
                startActivity(intent4);
            } else if (joinStatus == 0) {
                // The claim request is sent only when UserUtil.isLogin returns true.
                boolean flag = UserUtil.isLogin(this);
                if (flag) {
                    joinPromotion();
                }
            }
        } else if (v.getId() == R.id.img) {
            Common.uploadBehavior(this.getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, this.getLocalClassName());
            // Opens the full picture using the URL held in the image tag.
            DownImage.getInstance(this).viewPhotos(img.getTag().toString());
        }
    }

    /**
     * 优惠详情
     */
    private void getDiscountDetails() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("pid", String.valueOf(pid));
        WebAPI.getInstance(this).requestPost(Constant.DISCOUNT_DETAILS, map,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int m = CheckCallback
                                    .checkHttpResult(
                                            PreferentialDetailsActivityV2.this, jsonObject);
                            if (m == 1) {
                                mLoadingView.setVisibility(View.GONE);
                                setDiscountDetails(jsonObject);
                            } else if (m == -1) {
                                mLoadingView.setShowLoading(false);
                            } else if (m == -2) {
                                mLoadingView.setMessage(CheckCallback.getMessage(PreferentialDetailsActivityV2.this, jsonObject));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Common.println("error:" + error.getMessage());
                        // A network error stops the loading state, so the user can tap the loading
                        // view to retry.
                        mLoadingView.setShowLoading(false);
                    }
                });
    }

    /**
     * Sends the claim request for this offer, with "c" fixed at "1".
     */
    public void joinPromotion() {
        // The button is greyed out and disabled before the request so repeated taps cannot send
        // duplicate claims; each result path below enables it again.
        btnJoin.setBackgroundResource(R.drawable.btn_grey);
        btnJoin.setEnabled(false);
        mDialog = new LoadingDialog();
        mDialog.progressDialogShow(this, "处理中...");
        Common.uploadBehavior(this.getApplicationContext(), UserActions.UserActionEnum.PromotionCouponAdd, this.getLocalClassName());
        Map<String, String> map = new HashMap<String, String>();
        map.put("pid", "" + pid);
        map.put("c", "1");
        map.put("sid", "" + sid);

        WebAPI.getInstance(this).requestPost(Constant.JOINPROMOTIONV2, map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The dialog is closed before parsing, so it disappears even if
                            // reading "m" or "tid" throws.
                            mDialog.progressDialogClose();
                            JSONObject jsonObject = new JSONObject(response);
                            // On "m" == 1 the page switches to the claimed state and opens the new
                            // coupon using the returned tid. Any other value restores the
                            // claimable button and shows a failure toast.
                            if (jsonObject.getInt("m") == 1) {
                                btnJoin.setEnabled(true);
                                tid = jsonObject.getInt("tid");
                                btnJoin.setText("已领取");
                                btnJoin.setBackgroundResource(R.drawable.gray_radius);
                                joinStatus = 1;
                                Intent intent = new Intent(PreferentialDetailsActivityV2.this, MyPreferentialDetailsActivityV2.class);
                                intent.putExtra("tid", tid);
                                startActivity(intent);
                            } else {
                                btnJoin
                                        .setBackgroundResource(R.drawable.button_radius);
                                btnJoin.setText("立即领取");
                                joinStatus = 0;
                                btnJoin.setEnabled(true);
                                Toast.makeText(PreferentialDetailsActivityV2.this, "领取失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Common.println("error:" + error.getMessage());
                        mDialog.progressDialogClose();
                        // The network error path re-enables the button and restores its
                        // background; joinStatus and the text were not changed by the request, so
                        // they still allow another attempt.
                        btnJoin.setBackgroundResource(R.drawable.button_radius);
                        btnJoin.setEnabled(true);
                        Toast.makeText(PreferentialDetailsActivityV2.this, "领取失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
