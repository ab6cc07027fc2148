/*
 * Shows one movie ticket order, fetched by the order id passed in the intent, and keeps
 * re-fetching it every three seconds while the server reports the order as awaiting ticket issue.
 * getMyTicketInfo posts the id, and getTicketInfoResult fills in the seat, cinema, time, price,
 * pick-up notice and QR image. A shared Handler and the isRun flag drive the polling, which stops
 * when the status changes, on a 3333 result, or on destroy. Back navigation reopens the order list
 * with request code 3333, and a 3333 result that comes back is passed up with setResult before
 * this screen finishes.
 */
package com.garravio.brinotra.user.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//用户订单二维码
public class MyMovieTicketsActivityV2 extends BaseActivity implements View.OnClickListener {
    private Header header;
    private TextView movieSeat, movieInfo, orderNumber, orderTime, movieAddress, movieTime, 
    movieName, totalPrice, movieNotice, findMachine, qrText, phone;
    private ImageView qr;

    private String oid;//订单id
    /**
     * Both default to -1 when the intent lacks them, and they are only carried back to the order
     * list on back navigation.
     */
    private int sid = -1, fid = -1;
    /**
     * Pick-up image address from the "u" field, set on each successful response and opened by the
     * find-machine click.
     */
    private String url;
    /**
     * Hex colour strings of the form "#RRGGBB" built in getView and substituted into the notice
     * HTML, with grey for labels and red for values.
     */
    private String redColor, greyColor;
    private LoadingView mLoadingView;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_my_ticket_details_v2);
        oid = getIntent().getStringExtra("oid");
        sid = getIntent().getIntExtra("sid", -1);
        fid = getIntent().getIntExtra("fid", -1);
        getView();
        setOnClickListener();
        getMyTicketInfo();
    }

    //获取id
    private void getView() {
        header = (Header) findViewById(R.id.header);
        movieSeat = (TextView) findViewById(R.id.my_ticket_movie_seat);
        orderNumber = (TextView) findViewById(R.id.order_number);
        orderTime = (TextView) findViewById(R.id.order_time);
        movieName = (TextView) findViewById(R.id.my_ticket_movie_name);
        movieInfo = (TextView) findViewById(R.id.my_ticket_movie_info);
        movieAddress = (TextView) findViewById(R.id.my_ticket_movie_address);
        movieTime = (TextView) findViewById(R.id.my_ticket_movie_time);
        movieName = (TextView) findViewById(R.id.my_ticket_movie_name);
        totalPrice = (TextView) findViewById(R.id.total_price);
        movieNotice = (TextView) findViewById(R.id.my_ticket_movie_notice);
        phone = (TextView) findViewById(R.id.ordersumbit_phone);
        findMachine = (TextView) findViewById(R.id.find_machine);
        qrText = (TextView) findViewById(R.id.qr_text);
        qr = (ImageView) findViewById(R.id.qr);
        redColor = getResources().getString(R.color.red_text);
        // Android returns a colour resource as text in the eight-digit form "#AARRGGBB", so
        // dropping the first three characters and re-adding "#" leaves "#RRGGBB" for the font
        // tags.
        redColor = "#" + redColor.substring(3, redColor.length());
        greyColor = getResources().getString(R.color.dark_grey_text);
        greyColor = "#" + greyColor.substring(3, greyColor.length());
        header.setHeaderText("订单详情");
        header.setLeftImg(R.drawable.ic_movie_title);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mLoadingView.setShowLoading(true);
        // Retry on a failed load repeats the same order request.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyTicketInfo();
            }
        });
    }
    //添加监听事件
    private void setOnClickListener() {
        header.setLeftClickListener(this);
        findMachine.setOnClickListener(this);
    }

    /**
     * 调用上个页面传过来的订单id
     */
    protected void getMyTicketInfo() {

        // The request carries only the order id, and this same call is reused by the retry
        // listener and by each polling tick.
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", oid);//订单id
        WebAPI.getInstance(this).requestPost(Constant.GET_MYTICKET_DETAILS, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                getTicketInfoResult(arg0);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network error the loading view leaves its loading state so the retry
                // listener can be used, while polling, if running, keeps rescheduling regardless.
                Common.println("error:" + arg0.getMessage());
                mLoadingView.setShowLoading(false);
            }
        });
    }

    protected void getTicketInfoResult(String result) {
    	try {
			mLoadingView.setVisibility(View.GONE);            
			JSONObject jObj = new JSONObject(result);
            // An "m" of 1 means success with the order under "d", and any other value shows the
            // server's message through CheckCallback.
            if (jObj.getInt("m") ==1) {
                // 电影信息
                JSONObject ticketObj = jObj.getJSONObject("d");
                movieName.setText(ticketObj.optString("n"));
                orderNumber.setText("订单编号：" + ticketObj.optString("no"));//订单号信息
                phone.setText(ticketObj.optString("mb"));//买票电话
                totalPrice.setText(ticketObj.optString("tp"));
                // Unlike optString, getString throws JSONException when a key is missing, which
                // jumps to the catch and leaves the remaining views unfilled.
                movieAddress.setText(ticketObj.getString("mn") + " " + ticketObj.getString("sn") + " " + ticketObj.getString("hn"));
                String st = ticketObj.optString("st");//电影放映时间
                String ct = ticketObj.optString("ct");//下单时间
                // Builds day, weekday and time from the show time, in the order "MM月dd号 ", then
                // the weekday, then "  HH:mm".
                movieTime.setText(Common.formatDateTime(st, "MM月dd号 ") + Common.getWeek(st)+ Common.formatDateTime(st, "  HH:mm"));
                orderTime.setText("下单时间：" + Common.formatDateTime(ct, "yyyy-MM-dd HH:mm"));
                movieSeat.setText(ticketObj.getString("t"));//选择的座位
                movieInfo.setText(ticketObj.getString("mt"));
                // With no machine name the template has five colour slots, and with one it has
                // seven, the name inserted in red between grey texts, so the argument count in
                // each format call must match its template.
                if (TextUtils.isEmpty(ticketObj.getString("tmn"))) {
                    String htmlStr = "<font color=\"%s\">凭取票序列号</font><font color=\"%s\">" + ticketObj.getString("tf") + "</font><font color=\"%s\">验证码</font><font color=\"%s\">" + ticketObj.getString("tfc") + "</font><font color=\"%s\">至影院售票处旁的取票机取票。</font>";
                    movieNotice.setText(Html.fromHtml(String.format(htmlStr, greyColor, redColor, greyColor, redColor,greyColor)));
                } else {
                    String htmlStr = "<font color=\"%s\">凭取票序列号</font><font color=\"%s\">" + ticketObj.getString("tf") + "</font><font color=\"%s\">验证码</font><font color=\"%s\">" + ticketObj.getString("tfc") + "</font><font color=\"%s\">至影院售票处旁的</font><font color=\"%s\">" + ticketObj.getString("tmn") + "</font><font color=\"%s\">票机取票。</font>";
                    movieNotice.setText(Html.fromHtml(String.format(htmlStr, greyColor, redColor, greyColor, redColor,greyColor, redColor, greyColor)));
                }
                url = ticketObj.optString("u");//取票图片
                qrText.setText("验证码:" + Common.resolveString(4, ticketObj.optString("tfc")));
                // The QR payload "qrc" is drawn into a square of 100dp converted to pixels.
                qr.setImageBitmap(new QRCode().create2DCode(ticketObj.optString("qrc"), Common.dip2px(this, 100), Common.dip2px(this, 100)));
                // While the status is 1, the pending-issue text replaces the pick-up notice built
                // above, and isRun keeps a second polling chain from starting on each refreshed
                // response, since the runnable reschedules itself.
                if (ticketObj.optInt("s") == 1) {//状态 1：待出票
                	String htmlStr = "<font color=\"%s\">待出票</font><font color=\"%s\">，请您稍等...</font>";
                	movieNotice.setText(Html.fromHtml(String.format(htmlStr, redColor,greyColor)));
                	if (!isRun) {
                		mHandler.postDelayed(runnable, 3000);
					}
                } else {
                    // Any other status ends polling, so the notice and QR from this response stay
                    // on screen.
                    mHandler.removeCallbacks(runnable);
                }
                mLoadingView.setVisibility(View.GONE);
			} else {
				mLoadingView.setShowLoading(false);
				CheckCallback.Toast(MyMovieTicketsActivityV2.this, jObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mLoadingView.setVisibility(View.GONE);
		}
    }
    private boolean isRun = false;
    //3秒自动刷新查询是否已出票
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    /**
     * Reschedules itself before requesting, so a request goes out every 3000 ms until
     * removeCallbacks is called, even when requests fail.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	isRun = true;
        	mHandler.postDelayed(this, 3000);
            getMyTicketInfo();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-rescheduling runnable so no requests are made after the activity is gone.
        mHandler.removeCallbacks(runnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns to the order list with tag -1 and the original sid and fid, clearing
			// activities above it; the default back handling still runs afterwards through
			// super.onKeyDown.
			Intent intent = new Intent(MyMovieTicketsActivityV2.this, MyMovieOrderListActivityV2.class);
			intent.putExtra("tag", -1);
			intent.putExtra("sid", sid);
			intent.putExtra("fid", fid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 3333);
		}
        return super.onKeyDown(keyCode, event);
    }

    //添加返回监听事件
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {//返回键监听事件
        	// The header back button repeats the hardware back key path in onKeyDown.
        	Intent intent = new Intent(MyMovieTicketsActivityV2.this, MyMovieOrderListActivityV2.class);
        	intent.putExtra("tag", -1);
        	intent.putExtra("sid", sid);
			intent.putExtra("fid", fid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 3333);
        }else if (v.getId() == R.id.find_machine) {
            // Records the view action before opening the pick-up image at url, which is still null
            // if no response has arrived yet.
            Common.uploadBehavior(
                    getApplicationContext(),
                    UserActions.UserActionEnum.ShowBigPicAdd,
                    getLocalClassName());
            DownImage.getInstance(this).viewPhotos(url);
        }
    }

	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code, and a 3333 result stops polling
		// and is passed on to this activity's caller before finishing.
		if (resultCode == 3333) {
			mHandler.removeCallbacks(runnable);
			setResult(3333);
			finish();
		}
	}
}
