/*
 * Shows a sale coupon's details in a newer layout, loaded with the coupon id from the "cid" extra.
 * onCreate binds the views and sizes the order-check button from the screen width, posts cid to
 * the same details endpoint, and then registers clicks. The response callback copies fields from
 * the "d" object into the views and draws the "qrc" QR code scaled to the screen. The stored "pid"
 * and "oid" values drive the product-detail and order-detail launches, which carry 0 until a
 * response is parsed.
 */
package com.garravio.brinotra.user.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySaleTicketsActivityV2 extends BaseActivity implements View.OnClickListener {


    /**
     * Printed once in onCreate to mark this screen in the log.
     */
    private static final String TAG = "MySaleTicketsActivityV2 (新版特卖券详情)";

    /**
     * 订单显示sid
     */
    public static final int MY_SALE_TICKETS_SID = -11;

    /**
     * oid订单id
     * cid 券id
     */
    private int cid;
    /**
     * Order id from the response; it is 0 until a load succeeds and is passed to the order-details
     * screen.
     */
    private int oid;
    /**
     * Product id from the response; it is 0 until a load succeeds and is passed to the
     * product-details screen.
     */
    private int pid;

    private Header header;

    //商品名称(点击跳转到特卖商品详情)
    private LinearLayout saleNameLin;
    //商品名称
    private TextView goodNameText;
    //商品规格
    private TextView goodSpecificationText;
    //商品颜色
    private TextView goodColorText;
    //商品数量
    private TextView goodCountText;
    //商品订单总价
    private TextView goodTotalPriceText;

    //电子券二维码
    private ImageView QRCodeImage;

    //电子券识别码
    private TextView identifyCodeText;
    //有效期
    private TextView validityText;
    //提示
    private TextView descText;

    //核对订单详情按钮
    private TextView checkOrderDetailsButton;

    private LoadingView loadingpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sale_tickets_v2);
        Common.println(TAG);

        // Defaults to -1 when absent; it is read before init and getData because the request uses
        // it.
        cid = getIntent().getIntExtra("cid", -1);
        init();
        getData();
        setOnClickListener();

    }

    /**
     * 注册点击事件监听器
     */
    private void setOnClickListener(){
        header.setLeftClickListener(this);
        saleNameLin.setOnClickListener(this);
        checkOrderDetailsButton.setOnClickListener(this);
    }

    /**
     * 获取特卖详情
     */
    private void getData() {
        loadingpage.setShowLoading(true);//开始显示加载数据的页面
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid", cid + "");//本条特卖券id

        // Runs on create and again from the load-fail retry.
        WebAPI.getInstance(this).requestPost(Constant.GET_SALE_TICKETS_DETAILS, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                //结束显示加载数据的页面
                loadingpage.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject(response);
                    // No result code is checked here; if "d" is missing, getJSONObject throws
                    // JSONException, which the catch below handles.
                    jsonObject = jsonObject.getJSONObject("d");
                    pid = jsonObject.optInt("pid");//商品id
                    oid = jsonObject.optInt("oid");//订单id

                    goodNameText.setText(jsonObject.optString("n"));//商品名称
                    // Values are set without labels, so an empty size or colour leaves its row
                    // visible with empty text.
                    goodSpecificationText.setText(jsonObject.optString("sz"));//商品规格
                    goodColorText.setText(jsonObject.optString("cl"));//商品颜色
                    goodCountText.setText(jsonObject.optString("c"));//商品数量
                    goodTotalPriceText.setText(jsonObject.optString("tp"));//商品订单总金额

                    identifyCodeText.setText(jsonObject.optString("v"));//电子券识别码(下面有二维码)
                    // "ept" is shown exactly as the server sends it, without date formatting.
                    validityText.setText("有效期至：" + jsonObject.optString("ept"));//有效期至
                    descText.setText(jsonObject.optString("d"));//电子券兑换提示

                    //加载电子券二维码
                    float imgWidth = Common.getWidth(MySaleTicketsActivityV2.this) * 265f / 640f;
                    // The QR code is square at 265/640 of the screen width; on a 1080-pixel screen
                    // that is 1080*265/640 = 447.1875, cast to 447.
                    float imgHeight = imgWidth;

                    QRCodeImage.setImageBitmap(new QRCode().create2DCode(jsonObject.optString("qrc"), (int) imgWidth, (int) imgHeight));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only stops the spinner; retrying goes through the load-fail
                // listener.
                loadingpage.setShowLoading(false);
            }
        });

    }

    /**
     * Binds every view and must run before getData, whose callback writes into them.
     */
    private void init() {

        header = (Header) findViewById(R.id.my_sale_tickets_v2_header);
        header.setHeaderText("券详情");
        // The title switches to the shopping-coupon text when Common.getMid returns "103".
        if (Common.getMid(this).equals("103")) {
            header.setHeaderText("购物券");
        }
        saleNameLin = (LinearLayout) findViewById(R.id.my_sale_tickets_v2_sale_name_lin);
        goodNameText = (TextView) findViewById(R.id.my_sale_tickets_v2_good_name_text);
        goodSpecificationText = (TextView) findViewById(R.id.my_sale_tickets_v2_good_specification_text);
        goodColorText = (TextView) findViewById(R.id.my_sale_tickets_v2_good_color_text);
        goodCountText = (TextView) findViewById(R.id.my_sale_tickets_v2_good_count_text);
        goodTotalPriceText = (TextView) findViewById(R.id.my_sale_tickets_v2_good_total_price_text);
        QRCodeImage = (ImageView) findViewById(R.id.my_sale_tickets_v2_qr_img);
        identifyCodeText = (TextView) findViewById(R.id.my_sale_tickets_v2_qrcode_text);
        validityText = (TextView) findViewById(R.id.my_sale_tickets_v2_validity_text);
        descText = (TextView) findViewById(R.id.my_sale_tickets_v2_desc_text);

        checkOrderDetailsButton = (TextView) findViewById(R.id.my_sale_tickets_v2_check_order_details_button);

        //Start 计算并调整用户核对订单按钮的大小
        int screenW = Common.getWidth(this);//获取屏幕宽度
        // Width is 400/640 of the screen and height is 75/400 of the width; on a 640-pixel screen
        // that gives 400x75 with 120 side margins and 20 top and bottom margins. On a 1080-pixel
        // screen it gives 675x126, with margins of 202 and 33 after the int casts.
        float w = screenW * 400f / 640f;
        float h = w * 75f / 400f;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) w, (int) h);
        int left = (int) (screenW * 120f / 640f);
        int top = (int) (screenW * 20f / 640f);
        int right = (int) (screenW * 120f / 640f);
        int bottom = (int) (screenW * 20f / 640f);
        params.setMargins(left, top, right, bottom);
        checkOrderDetailsButton.setLayoutParams(params);
        checkOrderDetailsButton.setGravity(Gravity.CENTER);
        //End

        loadingpage = (LoadingView) findViewById(R.id.my_sale_tickets_v2_loadingpage);
        loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //重新加载数据
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids that match no branch are ignored.
        int ID = v.getId();
        if(ID == R.id.my_sale_tickets_v2_sale_name_lin){
            Intent intent = new Intent(this, SaleDetailsActivityV3.class);
            intent.putExtra("pid", pid);
            startActivity(intent);
        } else if(ID == R.id.my_sale_tickets_v2_check_order_details_button){
            // Opens the order details with the stored oid, this class's sid constant and
            // whetherPaid set to true.
            Intent intent = new Intent(this, MySaleDetailsActivityV2.class);
            intent.putExtra("oid", oid);
            intent.putExtra("sid", MY_SALE_TICKETS_SID);
            intent.putExtra("whetherPaid", true);
            startActivity(intent);
        } else if(ID == R.id.new_back) {
            finish();
        }
    }
}
