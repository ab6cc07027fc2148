/*
 * Shows a membership card screen inside a host activity: it lays out a card panel and a set of
 * optional entries, loads the card from the server and sends each tap to the page behind that
 * entry. onActivityCreated runs setupViews, then setOnClickListener, then getMyVipCard, and the
 * last two use views that the first one finds. Replies to getMyVipCard set hasCard, cardNumber and
 * cardMessage, which onClick, openCard and bindCard then read, so member-only entries show a toast
 * until a card has loaded. Bind, unbind, refresh and upgrade requests each end by redrawing the
 * card panel or reloading it through getMyVipCard.
 */
package com.garravio.brinotra.vipcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.comment.CommentFallActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.config.VipCardConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.message.MessageActivity;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.qr.QRCode;
import com.garravio.brinotra.user.UserActivityV5;
import com.garravio.brinotra.user.VipCardSetting;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.xhgc.MallVipCarPointQueryActivity;
import com.garravio.brinotra.user.xhgc.MallVipConsumePointQueryActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.vipcard.shxsj.MallVipXsjPointsQureyListMainActivity;
import com.garravio.brinotra.vipcard.wfj.MallVipWfjPointsQureyListActivityV2;
import com.garravio.brinotra.vipcard.xyh.ModifyXyhVipCardInfoActivity;
import com.garravio.brinotra.webview.MallVipCardInstructionsWebViewActivity;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.ProgressView;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MallVipCardFragmentV2 extends Fragment implements OnClickListener {

    /**
     * Request code that bindCard passes to the host activity when it opens the bind page directly,
     * with no card message to confirm first.
     */
    public static final int CARD_BIND = 600;
    /**
     * Root view inflated in onCreateView; every findViewById in setupViews searches inside it.
     */
    private View view;
    private View txtApply;
    private View txtBind;
    private TextView txtUnBind;
    private TextView txtCheckIn;
    private TextView txtExchangeGift;
    private TextView txtPointLog;
    private TextView txtInfo;
    private TextView txtCardNo;
    private TextView txtNoCard;
    private TextView textScore;
    private TextView showCardQR;
    /**
     * Progress dialog shared by refreshVIPCard and unBind; each of them assigns a new
     * LoadingDialog here before showing it, and its reply or error listener closes it.
     */
    private LoadingDialog dialog;
    private TextView txtRefresh;
    private Header header;
    private View vCardBg;
    /**
     * Host activity captured in onCreateView. It is the Context for every database, dialog,
     * request and Intent here, so none of them can run before onCreateView.
     */
    private Activity mActivity;
    /**
     * Controls the header back button: true shows it and registers the click listener, false makes
     * it invisible and leaves it unregistered.
     */
    private boolean isShowBack = true;
    /**
     * Card number from the latest card load or refresh. onClick hands it to the QR page as the
     * "cardNumber" extra, and it starts empty.
     */
    private String cardNumber = "";
    /**
     * Gate for the member-only entries in onClick. It stays false until getMyVipCard finds a
     * non-empty "d" object in a successful reply.
     */
    private boolean hasCard = false;
    Double scores = 0.0;
    private LinearLayout cardLin;
    private TextView txtPointGift;
    private TextView txtPreferentialTickets;
    private TextView txtChange;
    private LoadingView mLoadingView;
    /**
     * Text from the "mcn" field of the card reply. When it is non-empty, openCard and bindCard
     * show it in a confirm dialog before opening the register or bind page.
     */
    private String cardMessage = "";
    private ImageView qrImg;
    private LinearLayout myLin;
    private LinearLayout refereeLin;
    private LinearLayout serviceLin;
    private TextView textService;
    private TextView textKeyService;//一键客服
    private LinearLayout keyServiceLin;//一键客服
    /**
     * Progress dialog for bind(); its cancel control also cancels the pending bind request.
     */
    private LoadingDialog bindDialog;
    /**
     * Progress dialog for getUserInfo(); its cancel control only closes it.
     */
    private LoadingDialog userInfoDialog;
    private LinearLayout infoLin;
    private LinearLayout vipuserMsgLin;
    private LinearLayout vipPreferentialLin;
    private LinearLayout pointGiftLin;
    private LinearLayout checkinLin;
    private LinearLayout changeLin;
    private LinearLayout pictureShowLin;
    private LinearLayout consumeQueryLin;
    private RelativeLayout pointlogRel;
    /** 停车积分 */
    private RelativeLayout parkPointlogRel;
    private RelativeLayout consumePointlogRel;
    private LinearLayout giftexchangeLin;
    private TextView consumeQuery;
    private LinearLayout pointPaymentPasswordLin;
    private TextView textPointPaymentPassword;
    private TextView mallVipcardNotice;
    private LinearLayout wfjVipGrowUpValueLin;
    private ProgressView wfjVipGrowUpProgressBar;
    private RichTextView wfjVipGrowUpRichText;
    private RewriteTextView vipUpdate;
    /**
     * Mall id for this screen. The value -1 means none was given, and then refresh and unbind add
     * no "mid" parameter to their requests.
     */
    private int mid = -1;
    /**
     * Set by GetUpgrade from the "ug" flag. onClick opens the upgrade page only when this is true.
     */
    boolean isCanUpdate = false;
    /**
     * Reason text for a refused upgrade, taken from the upgrade reply. If the server sends none,
     * onClick shows a fixed toast instead.
     */
    private String updateMsg = "";

    /**
     * The no-arg constructor keeps the field defaults: the back button is shown and mid is -1.
     * Android uses this constructor when it recreates a fragment, so values passed to the other
     * constructor do not survive recreation.
     */
    public MallVipCardFragmentV2() {
    }

    @SuppressLint("ValidFragment")
    public MallVipCardFragmentV2(boolean isShowBack, int mid) {
        this.isShowBack = isShowBack;
        this.mid = mid;
    }

    /**
     * 下载会员卡背景图
     * @param uri uri
     */
    public void downCardBGImage(String uri){
        // The download target size comes from the card view's current laid-out size, so the image
        // is fetched to fit the panel as it measures when this method is called.
        int widthpx = vCardBg.getWidth();
        int heightpx = vCardBg.getHeight();
        // DownImage is used through its shared instance, and the listener below receives the
        // result.
        DownImage.getInstance(mActivity).singleDownloadImg(uri, widthpx, heightpx, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // Only a response that carries a bitmap changes the background. A response with no
                // bitmap yet, or a failed load, leaves the current background in place, and the
                // error callback ignores failures.
                if (null != response.getBitmap()) {
                    BitmapDrawable bd = new BitmapDrawable(response.getBitmap());
                    vCardBg.setBackgroundDrawable(bd);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }


    /** 商场所属集团ID，为1时积分明细使用专用页面 */
    private int gridId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is stored before the view is built, so every later step can use it as
        // Context.
        mActivity = getActivity();
        view = inflater.inflate(R.layout.mall_vipcard_v2, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // gridId stays 0 when no mall info is stored. That sends points-detail taps and refresh
        // down their non-group-1 paths.
        if (new MallInfoDB(mActivity).getMallInfo() != null) {
            gridId = new MallInfoDB(mActivity).getMallInfo().getGroupId();
        }
        // The order matters: setOnClickListener and getMyVipCard use views that setupViews finds,
        // so setupViews must run first.
        setupViews();

        setOnClickListener();

        getMyVipCard();

    }

    /**
     * Finds every view, applies the VipCardConfig switches, sizes the card panel and wires the
     * retry tap. It also starts the points and upgrade requests when those entries are enabled.
     */
    private void setupViews() {
        // Each optional entry follows the same pattern: find the view, then show it, or hide it
        // with GONE so it takes no space, according to its VipCardConfig switch.
        consumePointlogRel = (RelativeLayout) view.findViewById(R.id.consume_pointlog_rel);
        if (VipCardConfig.isConsumePointLog(mActivity)) {
            consumePointlogRel.setVisibility(View.VISIBLE);
        } else {
            consumePointlogRel.setVisibility(View.GONE);
        }
        parkPointlogRel = (RelativeLayout) view.findViewById(R.id.park_pointlog_rel);
        if (VipCardConfig.isParkPointLog(mActivity)) {
            parkPointlogRel.setVisibility(View.VISIBLE);
        } else {
            parkPointlogRel.setVisibility(View.GONE);
        }
        consumeQueryLin = (LinearLayout) view.findViewById(R.id.consume_query_lin);
        consumeQuery = (TextView) view.findViewById(R.id.consume_query);
        if (VipCardConfig.isConsumeRecord(mActivity)) {
            consumeQueryLin.setVisibility(View.VISIBLE);
        } else {
            consumeQueryLin.setVisibility(View.GONE);
        }
        checkinLin = (LinearLayout) view.findViewById(R.id.checkin_lin);
        txtCheckIn = (TextView) view.findViewById(R.id.checkin);
        if (VipCardConfig.isSelfIntegral(mActivity)) {
            checkinLin.setVisibility(View.VISIBLE);
        } else {
            checkinLin.setVisibility(View.GONE);
        }
        pointlogRel = (RelativeLayout) view.findViewById(R.id.pointlog_rel);
        txtPointLog = (TextView) view.findViewById(R.id.pointlog);
        if (VipCardConfig.isPointLog(mActivity)) {
            // Points are fetched only when the points entry is enabled. The reply writes to
            // textScore, which is found further down in this method, so this depends on the reply
            // arriving after setupViews has returned.
            getSumPoints();
            pointlogRel.setVisibility(View.VISIBLE);
        } else {
            pointlogRel.setVisibility(View.GONE);
        }
        txtPointGift = (TextView) view.findViewById(R.id.point_gift);
        pointGiftLin = (LinearLayout) view.findViewById(R.id.point_gift_lin);
        if (VipCardConfig.isPointGiftList(mActivity)) {
            pointGiftLin.setVisibility(View.VISIBLE);
        } else {
            pointGiftLin.setVisibility(View.GONE);
        }
        txtPreferentialTickets = (TextView) view.findViewById(R.id.vip_preferential);
        vipPreferentialLin = (LinearLayout) view.findViewById(R.id.vip_preferential_lin);
        if (VipCardConfig.isVipPreferential(mActivity)) {
            vipPreferentialLin.setVisibility(View.VISIBLE);
        } else {
            vipPreferentialLin.setVisibility(View.GONE);
        }
        txtExchangeGift = (TextView) view.findViewById(R.id.giftexchange);
        giftexchangeLin = (LinearLayout) view.findViewById(R.id.giftexchange_lin);
        if (VipCardConfig.isGiftExchange(mActivity)) {
            giftexchangeLin.setVisibility(View.VISIBLE);
        } else {
            giftexchangeLin.setVisibility(View.GONE);
        }
        txtInfo = (TextView) view.findViewById(R.id.info);
        infoLin = (LinearLayout) view.findViewById(R.id.info_lin);
        if (VipCardConfig.isInfo(mActivity)) {
            infoLin.setVisibility(View.VISIBLE);
        } else {
            infoLin.setVisibility(View.GONE);
        }
        myLin = (LinearLayout) view.findViewById(R.id.my_lin);
        if (VipCardConfig.isUser(mActivity)) {
            myLin.setVisibility(View.VISIBLE);
        } else {
            myLin.setVisibility(View.GONE);
        }
        pictureShowLin = (LinearLayout) view.findViewById(R.id.picture_show_lin);
        if (VipCardConfig.isPictureShow(mActivity)) {
            pictureShowLin.setVisibility(View.VISIBLE);
        } else {
            pictureShowLin.setVisibility(View.GONE);
        }
        vipuserMsgLin = (LinearLayout) view.findViewById(R.id.vipuser_msg_lin);
        if (VipCardConfig.isVipMsg(mActivity)) {
            vipuserMsgLin.setVisibility(View.VISIBLE);
        } else {
            vipuserMsgLin.setVisibility(View.GONE);
        }
        refereeLin = (LinearLayout) view.findViewById(R.id.vip_card_referee_lin);
        if (VipCardConfig.isVipRefereeText(mActivity)) {
            refereeLin.setVisibility(View.VISIBLE);
        } else {
            refereeLin.setVisibility(View.GONE);
        }
        changeLin = (LinearLayout) view.findViewById(R.id.change_lin);
        if (VipCardConfig.isChangeVipCard(mActivity)) {
            changeLin.setVisibility(View.VISIBLE);
        } else {
            changeLin.setVisibility(View.GONE);
        }
        serviceLin = (LinearLayout) view.findViewById(R.id.service_lin);
        textService = (TextView) view.findViewById(R.id.service);
        if (VipCardConfig.isService(mActivity)) {
            serviceLin.setVisibility(View.VISIBLE);
        } else {
            serviceLin.setVisibility(View.GONE);
        }
        keyServiceLin = (LinearLayout) view.findViewById(R.id.key_service_lin);
        textKeyService = (TextView) view.findViewById(R.id.key_service);
        if (VipCardConfig.isKeyService(mActivity)) {
            keyServiceLin.setVisibility(View.VISIBLE);
        } else {
            keyServiceLin.setVisibility(View.GONE);
        }
        pointPaymentPasswordLin = (LinearLayout) view.findViewById(R.id.point_payment_password_lin);
        textPointPaymentPassword = (TextView) view.findViewById(R.id.point_payment_password);
        if (VipCardConfig.isPointPaymentPassword(mActivity)) {
            pointPaymentPasswordLin.setVisibility(View.VISIBLE);
        } else {
            pointPaymentPasswordLin.setVisibility(View.GONE);
        }
        txtRefresh = (TextView) view.findViewById(R.id.refresh);
        if (VipCardConfig.isRefresh(mActivity)) {
            txtRefresh.setVisibility(View.VISIBLE);
        } else {
            txtRefresh.setVisibility(View.GONE);
        }
        vipUpdate = (RewriteTextView) view.findViewById(R.id.vip_update);
        if (VipCardConfig.isVipUpdate(mActivity)) {
            // The upgrade state is requested before the button is shown. Until the reply arrives
            // isCanUpdate stays false, so a member who taps early gets the not-eligible toast.
            GetUpgrade();
            vipUpdate.setVisibility(View.VISIBLE);
        } else {
            vipUpdate.setVisibility(View.GONE);

        }
        qrImg = (ImageView) view.findViewById(R.id.qr_img);
        if (VipCardConfig.isVipQr(mActivity)) {
            qrImg.setVisibility(View.VISIBLE);
        } else {
            qrImg.setVisibility(View.GONE);
        }

        wfjVipGrowUpValueLin = (LinearLayout) view.findViewById(R.id.wfj_vip_growup_value_lin);
        wfjVipGrowUpProgressBar = (ProgressView) view.findViewById(R.id.wfj_vip_growup_value_progress_bar);
        wfjVipGrowUpRichText = (RichTextView) view.findViewById(R.id.wfj_vip_growup_value_rich_textview);
        if (VipCardConfig.isGrowUp(mActivity)) {
            wfjVipGrowUpValueLin.setVisibility(View.VISIBLE);
        } else {
            wfjVipGrowUpValueLin.setVisibility(View.GONE);
        }
        mallVipcardNotice = (TextView) view.findViewById(R.id.mall_vipcard_notice);
        if (VipCardConfig.isMallVipCardNotice(mActivity)) {
            mallVipcardNotice.setVisibility(View.VISIBLE);
        } else {
            mallVipcardNotice.setVisibility(View.GONE);
        }
        header = (Header) view.findViewById(R.id.header);
        header.setHeaderText(mActivity.getResources().getString(R.string.vipcard_header_text));
        // INVISIBLE hides the back button but keeps its space in the header layout.
        header.setLeftVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);

        txtCardNo = (TextView) view.findViewById(R.id.mall_vipcard_id);
        txtNoCard = (TextView) view.findViewById(R.id.mall_vipcard_nocard);
        cardLin = (LinearLayout) view.findViewById(R.id.card_lin);
        textScore = (TextView) view.findViewById(R.id.score);
        txtApply = view.findViewById(R.id.apply);
        txtBind = view.findViewById(R.id.bind);
        txtUnBind = (TextView) view.findViewById(R.id.unbind);
        txtChange = (TextView) view.findViewById(R.id.change);
        showCardQR = (TextView) view.findViewById(R.id.mall_show_card_qr);
        // This mall-id check runs after the isVipQr switch above and sets qrImg visibility again.
        // In the end, only a mid of "52" decides whether the QR image starts visible.
        if (Common.getMid(mActivity).equals("52")) {
            qrImg.setVisibility(View.VISIBLE);
        } else {
            qrImg.setVisibility(View.GONE);
        }
        vCardBg = view.findViewById(R.id.vipcard_con);
        // The card width is Common.getWidth minus 24, which matches the 12 px margins on each
        // side, and the height is 0.656 of the width. For a width of 1080: w = 1056, and h =
        // (int)(1056 × 0.656) = (int)692.736 = 692.
        int w = Common.getWidth(mActivity) - 24;
        int h = (int) (w * 0.656);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vCardBg.getLayoutParams();
        lp.width = w;
        lp.height = h;
        lp.setMargins(12, 12, 12, 12);
        vCardBg.setLayoutParams(lp);

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        // A tap on the loading page's failure state retries the card load.
        mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyVipCard();
            }
        });
    }

    private void setOnClickListener() {
        // Every entry shares this fragment as its listener, and onClick tells them apart by view
        // id. Views that setupViews hid are still registered, but they cannot be tapped while
        // GONE.
        txtApply.setOnClickListener(this);
        txtBind.setOnClickListener(this);
        txtUnBind.setOnClickListener(this);
        txtRefresh.setOnClickListener(this);
        txtCheckIn.setOnClickListener(this);
        txtExchangeGift.setOnClickListener(this);
        txtPointLog.setOnClickListener(this);
        txtInfo.setOnClickListener(this);
        showCardQR.setOnClickListener(this);
        txtPointGift.setOnClickListener(this);
        txtPreferentialTickets.setOnClickListener(this);
        txtChange.setOnClickListener(this);
        header.setRightClickListener(this);
        myLin.setOnClickListener(this);
        pictureShowLin.setOnClickListener(this);
        vipuserMsgLin.setOnClickListener(this);
        refereeLin.setOnClickListener(this);
        serviceLin.setOnClickListener(this);
        keyServiceLin.setOnClickListener(this);
        pointPaymentPasswordLin.setOnClickListener(this);
        consumeQueryLin.setOnClickListener(this);
        parkPointlogRel.setOnClickListener(this);
        consumePointlogRel.setOnClickListener(this);
        vipUpdate.setOnClickListener(this);
        // The left header listener is attached only when the back button is shown.
        if (isShowBack) {
            header.setLeftClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The branches are checked by view id in order. An id that matches none of them falls to
        // the final else, which opens the gift list behind the same member check.
        if (v.getId() == R.id.new_back) {
            mActivity.finish();
        } else if (v.getId() == R.id.apply) {// 开通会员卡
            openCard();

        } else if (v.getId() == R.id.bind) {// 绑定会员卡
            bindCard();

        } else if (v.getId() == R.id.unbind) {// 解除绑定
            // The unbind request is sent only when the confirm dialog reports type 1. Any other
            // type does nothing.
            new LoadingDialog().alertDialogCallback(mActivity, "提示",
                    "您确认解除绑定吗？", "确认解除", "取消", new LoadingDialog.CallbackListener() {

                        @Override
                        public void callback(int type) {
                            if (type == 1) {
                                unBind();
                            }
                        }
                    });
        } else if (v.getId() == R.id.checkin) {// 签到

            if (!hasCard) {
                Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT).show();
            } else {
                // The scanner is started from the fragment, so its result comes back to this
                // fragment's onActivityResult. There, a result code of 1234 hands the scanned text
                // to MultiQRUtil.
                Intent intent = new Intent(mActivity, CaptureActivity.class);
                if (CydycUtil.isCydycByMid(mActivity)) {
                    intent.putExtra("isPoints", true);
                }
                startActivityForResult(intent, 1234);
            }

        } else if (v.getId() == R.id.giftexchange) {// 礼品兑换

            if (!hasCard) {
                Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(mActivity, MallVipPointsExchangeListActivityV2.class);
                mActivity.startActivity(intent);
            }

        } else if (v.getId() == R.id.point_gift) {// 积分礼品
            if (!hasCard) {
                Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(mActivity, MallVipGiftListActivity.class);
                mActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.vip_preferential) {// 会员优惠
            if (!hasCard) {
                Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(mActivity, MallVipPreferentialTicketsListActivity.class);
                mActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.pointlog) {// 积分明细

            if (!hasCard) {
                Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT).show();
            } else {
                // The points-detail routing checks in order: gridId 1 first, then Common.checkMall
                // returning 43, then mid "68" or "83", and otherwise the default list. A mall with
                // gridId 1 gets the first page even if checkMall also returns 43.
                if (gridId == 1) {
                    Intent intent = new Intent(mActivity,
                            MallVipWfjPointsQureyListActivityV2.class);
                    mActivity.startActivity(intent);
                } else if (Common.checkMall(mActivity) == 43) {
                    Intent intent = new Intent(mActivity,
                            MallVipXsjPointsQureyListMainActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    if (Common.getMid(mActivity).equals("68") || Common.getMid(mActivity).equals("83")) {
                        Intent intent = new Intent(mActivity,
                                MallVipStAndStalPointsQureyListActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity,
                                MallVipPointsQureyListActivityV2.class);
                        mActivity.startActivity(intent);
                    }
                }
            }
        } else if (v.getId() == R.id.info) {// 会员卡说明
            Intent intent = new Intent(mActivity,
                    MallVipCardInstructionsWebViewActivity.class);
            mActivity.startActivity(intent);

        } else if (v.getId() == R.id.refresh) {// 刷新会员卡
            refreshVIPCard();

        } else if (v.getId() == R.id.mall_show_card_qr) {// 出示会员卡二维码

            if (!hasCard) {
                Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(mActivity, MallVipCardQRActivity.class);
                // Passes cardNumber as set by the last getMyVipCard or refreshVIPCard reply.
                intent.putExtra("cardNumber", cardNumber);
                mActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.new_share) {// 修改会员卡

            if (!hasCard) {
                Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT).show();
            } else {
                // Choosing the edit page: mid "43" gets its own page. Otherwise the login mode
                // picks the older page or the V3 page, and the V3 page gets the extra
                // isFromMallVip set to true.
                if (Common.getMid(mActivity).equals("43")) {
                    Intent intent = new Intent(mActivity, ModifyXyhVipCardInfoActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    if (ReleaseConfig.isOldLogin(mActivity)) {
                        Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV2.class);
                        mActivity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV3.class);
                        intent.putExtra("isFromMallVip", true);
                        mActivity.startActivity(intent);
                    }
                }
            }
        } else if (v.getId() == R.id.change) {//换卡

            if (!hasCard) {
                Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT).show();
            } else {

                Intent intent = new Intent(mActivity, MallVipCardChangeActivity.class);
                // Started from the fragment, so a returned result code equal to VIP_CARD_CHANGE
                // reaches this fragment's onActivityResult and reloads the card.
                startActivityForResult(intent, MallVipCardChangeActivity.VIP_CARD_CHANGE);

            }
        } else if (v.getId() == R.id.my_lin) {//我的
            Intent intent = new Intent(mActivity, UserActivityV5.class);
            // This page is started from the host activity, so its result goes to the activity's
            // onActivityResult, not to this fragment's.
            mActivity.startActivityForResult(intent, 6217);

        } else if (v.getId() == R.id.picture_show_lin) {//会员展示
            // The tag extra is 1 for this page; no member check applies to this entry or to the
            // message, referee and consume-query entries below.
            Intent intent = new Intent(mActivity, CommentFallActivity.class);
            intent.putExtra("tag", 1);
            startActivity(intent);

        } else if (v.getId() == R.id.vipuser_msg_lin) {//会员消息
            Intent intent = new Intent(mActivity, MessageActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.vip_card_referee_lin) {//绑定推荐人
            Intent intent = new Intent(mActivity, MallVipStAndStalRefereeActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.consume_query_lin) {
            Intent intent = new Intent(mActivity, MallVipConsumeQueryActivityV2.class);
            startActivity(intent);

        } else if (v.getId() == R.id.service_lin) {//会员卡客服
            // Picks one of two fixed service addresses by Constant.getApi() and opens it in the
            // in-app web page. The preActivity extra carries the host activity's local class name.
            String url;
            if (Constant.getApi()) {
                url = "http://test.portal.example/MallCard/service_ms";
            } else {
                url = "http://portal.example/MallCard/service_ms";
            }
            Intent intent = new Intent(mActivity, NewWebViewActivity.class);
            intent.putExtra("title", "服务");
            intent.putExtra("url", url);
            intent.putExtra("preActivity", mActivity.getLocalClassName());
            startActivity(intent);
        } else if (v.getId() == R.id.key_service_lin) {//一键客服
            // Same pattern as the service entry, with its own pair of addresses and title.
            String url;
            if (Constant.getApi()) {
                url = "http://test.portal.example/MallCard/contact?groupid=";
            } else {
                url = "http://portal.example/MallCard/contact?groupid=";
            }
            Intent intent = new Intent(mActivity, NewWebViewActivity.class);
            intent.putExtra("title", "一键客服");
            intent.putExtra("url", url);
            intent.putExtra("preActivity", mActivity.getLocalClassName());
            startActivity(intent);
        } else if (v.getId() == R.id.point_payment_password_lin) {//积分支付密码
            if (!hasCard) {
                Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(mActivity, MallVipPointPasswordActivity.class);
                mActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.park_pointlog_rel) {

            if (!hasCard) {
                Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(mActivity,
                        MallVipCarPointQueryActivity.class);
                mActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.consume_pointlog_rel) {

            if (!hasCard) {
                Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(mActivity,
                        MallVipConsumePointQueryActivity.class);
                mActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.vip_update) {
            if (!hasCard) {
                Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT).show();
            } else {
                // With a card, the upgrade page opens only when GetUpgrade reported that upgrading
                // is allowed. Otherwise it shows the server's reason, or a fixed message when that
                // reason is empty or never arrived.
                if (!isCanUpdate) {
                    if (TextUtils.isEmpty(updateMsg)) {
                        Toast.makeText(mActivity, "您未达到升级条件！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, updateMsg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(mActivity, SupplyVipCardInfoActivity.class);
                    // Uses request code 199. onActivityResult reloads the card when the upgrade
                    // page returns result code 199.
                    startActivityForResult(intent, 199);
                }
            }
        } else {
            if (!hasCard) {
                Toast.makeText(mActivity, "您还不是商场会员，请先开通或绑定会员卡！", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(mActivity, MallVipGiftListActivity.class);
                mActivity.startActivity(intent);
            }
        }

    }

    // 开通会员卡，有提示信息时先弹窗确认
    private void openCard() {
        // Without a card message the register page opens at once. With one, the same page opens
        // only after the dialog reports type 1. isOldLogin picks the older register page or V2,
        // and both get isRegister set to true.
        if (TextUtils.isEmpty(cardMessage)) {
            if (ReleaseConfig.isOldLogin(mActivity)) {
                Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivity.class);
                intent.putExtra("isRegister", true);
                // Started from the host activity with request code 500, so any result is delivered
                // to the activity rather than to this fragment.
                mActivity.startActivityForResult(intent, 500);
            } else {
                Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivityV2.class);
                intent.putExtra("isRegister", true);
                mActivity.startActivityForResult(intent, 500);
            }

        } else {
            new LoadingDialog().alertDialogCallback(mActivity, "提示", cardMessage, "知道了", "取消", new LoadingDialog.CallbackListener() {
                @Override
                public void callback(int type) {
                    if (type == 1) {
                        if (ReleaseConfig.isOldLogin(mActivity)) {
                            Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivity.class);
                            intent.putExtra("isRegister", true);
                            mActivity.startActivityForResult(intent, 500);
                        } else {
                            Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivityV2.class);
                            intent.putExtra("isRegister", true);
                            mActivity.startActivityForResult(intent, 500);
                        }
                    }
                }
            });
        }
    }

    // 绑定会员卡，有提示信息时先弹窗确认
    private void bindCard() {
        // When this setting asks for binding by the account phone, no bind page opens. getUserInfo
        // refreshes the stored phone, and bind then posts it.
        VipCardSetting setting = new VipCardSetting(mActivity);
        if (setting.isBindCardPhoneSelectCRM()) {
            getUserInfo();
        } else {

            // Otherwise this mirrors openCard with the isBind extra. The direct path passes
            // CARD_BIND as its request code, and the path through the confirm dialog passes 500.
            if (TextUtils.isEmpty(cardMessage)) {
                if (ReleaseConfig.isOldLogin(mActivity)) {
                    Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivity.class);
                    intent.putExtra("isBind", true);
                    mActivity.startActivityForResult(intent, MallVipCardFragmentV2.CARD_BIND);
                } else {
                    Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivityV2.class);
                    intent.putExtra("isBind", true);
                    mActivity.startActivityForResult(intent, MallVipCardFragmentV2.CARD_BIND);
                }

            } else {
                new LoadingDialog().alertDialogCallback(mActivity, "提示", cardMessage, "知道了", "取消", new LoadingDialog.CallbackListener() {
                    @Override
                    public void callback(int type) {
                        if (type == 1) {
                            if (ReleaseConfig.isOldLogin(mActivity)) {
                                Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivity.class);
                                intent.putExtra("isBind", true);
                                mActivity.startActivityForResult(intent, 500);
                            } else {
                                Intent intent = new Intent(mActivity, MallVipRegisterOrBindActivityV2.class);
                                intent.putExtra("isBind", true);
                                mActivity.startActivityForResult(intent, 500);
                            }
                        }
                    }
                });
            }
        }


    }

    /**
     * Fetches the cached user profile and stores name, phone and sex in UserData. Then, if the
     * phone-binding setting still holds, it calls bind. The phone must be stored before bind reads
     * it, which is why bind runs inside this reply.
     */
    private void getUserInfo() {
        userInfoDialog = new LoadingDialog();
        // The cancel control only hides the dialog. The request keeps running, and its reply still
        // stores the profile and may bind.
        userInfoDialog.progressDialogShowIsCancelable(mActivity, new OnClickListener() {
            @Override
            public void onClick(View v) {
                userInfoDialog.progressDialogClose();
            }
        });

        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(mActivity).requestPost(Constant.USER_INFO_CACHE, map, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                userInfoDialog.progressDialogClose();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    // checkHttpResult returning 1 marks success; any other value skips both the
                    // profile update and the bind.
                    if (m == 1) {
                        UserData.setUserName(mActivity, jsonObject.optString("n"));
                        UserData.setUserPhone(mActivity, jsonObject.optString("mb"));
                        UserData.setUserSex(mActivity, jsonObject.optString("g"));
                        VipCardSetting setting = new VipCardSetting(mActivity);
                        if (setting.isBindCardPhoneSelectCRM())
                            bind();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                userInfoDialog.progressDialogClose();
            }
        });
    }


    /**
     * Sends the stored phone as a JSON string in the single form field mcSetting, for example
     * mcSetting = {"Mobile":"<stored phone>"}. If building the JSON throws, the map stays empty
     * and the request is still sent.
     */
    private void bind() {
        Map<String, String> map = new HashMap<String, String>();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Mobile", UserData.getUserPhone(mActivity));
            map.put("mcSetting", jsonObject.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        bindDialog = new LoadingDialog();
        // The cancel control closes the dialog and cancels requests under the BIND_VIP_CARD_V3
        // constant, the same constant the request below is posted to.
        bindDialog.progressDialogShowIsCancelable(mActivity, "正在绑定...", new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDialog.progressDialogClose();
                WebAPI.getInstance(mActivity).cancelAllByTag(Constant.BIND_VIP_CARD_V3);
            }
        });
        WebAPI.getInstance(mActivity).requestPost(Constant.BIND_VIP_CARD_V3, map, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                bindDialog.progressDialogClose();
                Common.println(response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    int m = CheckCallback.checkHttpResult(mActivity, jObj);
                    if (m == 1) {
                        // On success the card is reloaded, so hasCard and the card panel update.
                        // Then, if the mall setting has iuc 1, the V3 edit page opens. A missing
                        // mall setting only produces a long toast.
                        getMyVipCard();
                        Toast.makeText(mActivity, "恭喜您，绑定会员卡成功！", Toast.LENGTH_SHORT).show();
                        JSONObject jo = new MallSettingDB(mActivity).getMallSetting();
                        if (jo == null) {
                            Toast.makeText(mActivity, "会员卡配置信息为空", Toast.LENGTH_LONG).show();
                        } else {
                            int iuc = jo.optInt("iuc");
                            if (iuc == 1) {
                                Intent intent = new Intent(mActivity, ModifyVipCardInfoActivityV3.class);
                                mActivity.startActivity(intent);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (dialog != null) {
                        dialog.progressDialogClose();
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bindDialog.progressDialogClose();
            }
        });
    }

    /**
     * 获取会员卡升级信息
     */
    private void GetUpgrade() {
        // Posts an empty body; the reply's "d" object carries "ug" and "msg". The button is made
        // visible on every successful reply, whatever the flag says.
        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_UPGRADE, map, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    if (m == 1) {
                        // For example, d = {"ug":0,"msg":"x"} leaves isCanUpdate false, stores "x"
                        // and greys the button. d = {"ug":1} sets isCanUpdate true and leaves
                        // updateMsg as it was. A missing "ug" reads as 0.
                        int ug = jsonObject.optJSONObject("d").optInt("ug");
                        vipUpdate.setVisibility(View.VISIBLE);
                        if (ug == 0) {
                            isCanUpdate = false;
                            updateMsg = jsonObject.optJSONObject("d").optString("msg");
                            vipUpdate.setBackgroundResource(R.drawable.gray_radius_2);
                        } else {
                            isCanUpdate = true;

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }


    /**
     * 刷新会员卡
     */
    private void refreshVIPCard() {
        // A new LoadingDialog replaces the shared dialog field, and the reply or error closes it.
        dialog = new LoadingDialog();
        dialog.progressDialogShow(mActivity, "刷新中...");
        String url = "";
        // gridId 1 uses WFJ_VIPCARD_REFRESH; every other value, including the default 0, uses
        // REFRESH_VIP_CARD_V2.
        if (gridId == 1) {
            url = Constant.WFJ_VIPCARD_REFRESH;
        } else {
            url = Constant.REFRESH_VIP_CARD_V2;
        }
        Map<String, String> map = new HashMap<String, String>();
        if (mid != -1) {
            map.put("mid", "" + mid);
        }
        // This request goes through a new WebAPI object rather than the shared instance the other
        // requests use.
        new WebAPI(mActivity).requestPost(url, map, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is closed before parsing, so a malformed reply still removes it.
                    // Success is read straight from "m", and any other value shows the server's
                    // message through CheckCallback.Toast.
                    dialog.progressDialogClose();
                    JSONObject jsonObject = new JSONObject(response);
                    boolean bool = jsonObject.getInt("m") == 1;
                    if (bool) {
                        Toast.makeText(mActivity, "积分刷新成功", Toast.LENGTH_LONG).show();
                        // The number is set first, then the background: a non-empty "bgi" is
                        // downloaded as an image, otherwise "fc" goes to
                        // Common.setSelectedVipCardBg. getString throws when cn, bgi or a needed
                        // fc is missing, and the catch then skips the remaining updates.
                        txtCardNo.setText("No." + jsonObject.getString("cn"));
                        cardNumber = jsonObject.getString("cn");
                        String bgi = jsonObject.getString("bgi");
                        if (!TextUtils.isEmpty(bgi)) {
                            downCardBGImage(bgi);
                        } else {
                            Common.setSelectedVipCardBg(jsonObject.getString("fc"), vCardBg);
                        }
                    } else {
                        CheckCallback.Toast(mActivity, jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.progressDialogClose();
            }
        });
    }

    /**
     * 得到会员卡信息
     */
    public void getMyVipCard() {
        // Shows the loading page, then posts through the overload that takes this.mid. The error
        // path only calls setShowLoading(false) and changes nothing else.
        mLoadingView.setShowLoading(true);
        WebAPI.getInstance(mActivity).requestPost(this.mid, Constant.GET_MALLVIPCARD, new HashMap<String, String>(), new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The header's edit text depends on the login mode: the old mode reads a
                    // MallConfigDB flag, the other reads iuc 1 from MallSettingDB. It is set
                    // before the reply is parsed, so it appears even when parsing later fails.
                    if (ReleaseConfig.isOldLogin(mActivity)) {
                        if (new MallConfigDB(mActivity).getMallConfig().isModifyVipCard()) {
                            header.setRightText("编辑");
                        }
                    } else {
                        JSONObject jo = new MallSettingDB(mActivity).getMallSetting();
                        if (jo != null) {
                            int iuc = jo.optInt("iuc");
                            if (iuc == 1) {
                                header.setRightText("编辑");
                            }
                        }
                    }
                    mLoadingView.setVisibility(View.GONE);
                    Common.println("arg0 == " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // The card message and the apply and bind buttons are set before the success
                    // check. So "oc" 1 and "bc" 1 show those buttons even in a failed reply, and a
                    // missing field reads as 0 and hides its button.
                    cardMessage = jsonObject.optString("mcn");
                    if (jsonObject.optInt("oc") == 1) {// 是否开卡
                        txtApply.setVisibility(View.VISIBLE);
                    } else {
                        txtApply.setVisibility(View.GONE);
                    }
                    if (jsonObject.optInt("bc") == 1) {// 是否绑卡
                        txtBind.setVisibility(View.VISIBLE);
                    } else {
                        txtBind.setVisibility(View.GONE);
                    }
                    if (Common.getMid(mActivity).equals("52")) {
                        qrImg.setVisibility(View.VISIBLE);
                    } else {
                        qrImg.setVisibility(View.GONE);
                    }
                    int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    if (m == 1) {
                        jsonObject = jsonObject.optJSONObject("d");
                        // A "d" that serialises as "{}" means no card: hasCard goes false and the
                        // no-card text and cardLin show. Any other "d" counts as a card.
                        if (!jsonObject.toString().equals("{}")) {
                            // hasCard follows each reload: an unbound card's reload sets it back
                            // to false below.
                            hasCard = true;
                            txtNoCard.setVisibility(View.GONE);
                            cardLin.setVisibility(View.GONE);
                            txtNoCard.setVisibility(View.GONE);
                            txtCardNo.setVisibility(View.VISIBLE);
                            cardNumber = jsonObject.getString("cn");
                            // getString returns the text "null" for a JSON null, so that value is
                            // checked too. An empty or null number shows just "No.".
                            if (cardNumber == null || TextUtils.isEmpty(cardNumber) || cardNumber.equals("null")) {
                                txtCardNo.setText("No.");
                            } else {
                                txtCardNo.setText("No." + cardNumber);
                            }
                            // The QR side is a third of Common.getWidth; for example, 1080 gives a
                            // 360 × 360 code. Only mid "52" draws it, and only from a non-empty
                            // "qrc" that is not "null".
                            int w = Common.getWidth(mActivity) / 3;
                            if (Common.getMid(mActivity).equals("52")) {
                                String qrc = jsonObject.optString("qrc");
                                Common.println("::::::::::::::::::::::::::::::::::::qrc:" + qrc);
                                if (!TextUtils.isEmpty(qrc) && !"null".equals(qrc)) {
                                    qrImg.setVisibility(View.VISIBLE);
                                    qrImg.setImageBitmap(new QRCode().create2DCode(qrc, w, w));
                                } else {
                                    qrImg.setVisibility(View.GONE);
                                }
                            }
                            // A non-empty "bg" sets the background through
                            // Common.setSelectedVipCardBg. A non-empty "bp" then starts an image
                            // download, whose bitmap replaces that background when it arrives.
                            // Both use getString, so a missing key throws and ends this update in
                            // the catch.
                            if (!TextUtils.isEmpty(jsonObject.getString("bg"))) {
                                Common.setSelectedVipCardBg(jsonObject.getString("bg"), vCardBg);
                            }

                            if (!TextUtils.isEmpty(jsonObject.getString("bp"))) {
                                downCardBGImage(jsonObject.getString("bp"));
                            }

                            Common.println("======== gridId: " + gridId);
                        } else {
                            hasCard = false;
                            txtNoCard.setVisibility(View.VISIBLE);
                            cardLin.setVisibility(View.VISIBLE);
                            txtNoCard.setVisibility(View.VISIBLE);
                            txtCardNo.setVisibility(View.GONE);
                            wfjVipGrowUpValueLin.setVisibility(View.GONE);
                        }
                    } else {
                        // A failed reply puts the server's message on the loading view, shows the
                        // fixed no-card text and hides the number. hasCard keeps its last value.
                        mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
                        cardLin.setVisibility(View.GONE);
                        txtNoCard.setText("该商场暂无会员卡");
                        txtCardNo.setVisibility(View.INVISIBLE);
                        txtNoCard.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mLoadingView.setShowLoading(false);
            }
        });

    }

    /**
     * 获取会员积分
     */
    private void getSumPoints() {
        // Posts an empty body and reads the point total from "p" inside "d". Only "m" equal to 1
        // is handled; other values change nothing.
        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_VIP_CARD_BONUS, map, new Listener<String>() {
            @Override
            public void onResponse(String res) {
                Common.println(res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int m = jsonObject.optInt("m");
                    if (m == 1) {
                        jsonObject = jsonObject.optJSONObject("d");
                        // Score text appears only for a positive value. Zero or negative hides it,
                        // and a missing "p" or "d" leaves the view as it was.
                        if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("p"))) {
                            // optDouble yields NaN for text that is not a number, and NaN > 0 is
                            // false, so such text hides the score. For "p" = "120.5" the view
                            // shows "120.5".
                            Double score = jsonObject.optDouble("p");
                            if (score > 0) {
                                textScore.setVisibility(View.VISIBLE);
                                textScore.setText(jsonObject.optString("p"));
                            } else {
                                textScore.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, and the score view keeps its state.
                if (error != null) {
                    Common.println("error: " + error.getMessage());
                }
            }
        });
    }

    /**
     * 解除绑定会员卡
     */
    private void unBind() {
        dialog = new LoadingDialog();
        dialog.progressDialogShow(mActivity, "解除绑定中。。。");
        // The request goes with the fragment's mid, as this list (kept from the form-post version) names it.
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        if (mid != -1) {
            list.add(new BasicNameValuePair("mid", "" + mid));
        }
        // Records the unbind action under the class name with its "class " prefix removed. For
        // example, "class com.garravio.brinotra.vipcard.MallVipCardFragmentV2" becomes
        // "com.garravio.brinotra.vipcard.MallVipCardFragmentV2". The record is made before any
        // reply, so it is made whether or not the unbind succeeds.
        Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardUnBindCardAdd, this.getClass().toString().replace("class ", ""));
        WebAPI.getInstance(mActivity).requestPost(mid, Constant.UN_BIND_MALL_CARD, new HashMap<String, String>(), new Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    // The dialog is closed before parsing, so a malformed reply still removes it.
                    dialog.progressDialogClose();
                    jsonObject = new JSONObject(response);
                    int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    if (m == 1) {
                        // On success the panel goes back to the plain corners_bg background, and
                        // unbind and refresh are hidden before the reload redraws the card state.
                        vCardBg.setBackgroundResource(R.drawable.corners_bg);
                        txtUnBind.setVisibility(View.GONE);
                        txtRefresh.setVisibility(View.GONE);
                        getMyVipCard();
                        Toast.makeText(mActivity, "成功解除会员卡绑定", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                dialog.progressDialogClose();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.println("requestCode:" + requestCode + ":resultCode:" + resultCode);
        if (resultCode == 1234) {
            // The scanned text is read from the "str" extra and passed to MultiQRUtil.checkQR with
            // both other arguments null.
            String qrResult = data.getStringExtra("str");
            MultiQRUtil mqu = new MultiQRUtil(mActivity);
            mqu.checkQR(qrResult, null, null);

        } else if (resultCode == MallVipCardChangeActivity.VIP_CARD_CHANGE) {

            getMyVipCard();
        } else if (resultCode == 199) {
            getMyVipCard();
        }
    }

}
