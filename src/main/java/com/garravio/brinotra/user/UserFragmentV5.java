/*
 * Builds the signed-in user's account screen as a support-library fragment, with a header,
 * counters and many rows, each opening a feature screen. onCreateView inflates the layout and
 * calls initViews, which looks up every view, hides rows whose UserConfig flag is off and wires
 * clicks. It then calls getMenuInfo, which re-applies visibility from the stored mall config and
 * mall id, and initData, which loads the name and avatar. onResume runs getTopCount and
 * getBottomCount, whose Volley callbacks write numbers into the shared TextView fields. Logout in
 * onClick blanks those same fields, and onActivityResult handles QR scan and cover-image results.
 */
package com.garravio.brinotra.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.LookingForwardActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.config.UserConfig;
import com.garravio.brinotra.data.CoverDate;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.game.MallGamePrizeListActivity;
import com.garravio.brinotra.mall.MallQAActivity;
import com.garravio.brinotra.message.MessageActivity;
import com.garravio.brinotra.more.MoreActivity;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.shdyc.user.member.MemberCardPackageActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.checkin.MySignGiftListActivity;
import com.garravio.brinotra.user.follow.MyFollowActivity;
import com.garravio.brinotra.user.food.MyFoodMenuActivity;
import com.garravio.brinotra.user.food.MyFoodQueueListActivityV2;
import com.garravio.brinotra.user.food.MyFoodScheduledListActivityV2;
import com.garravio.brinotra.user.groupon.MyGrouponMainActivity;
import com.garravio.brinotra.user.groupon.MyGrouponMainActivityV2;
import com.garravio.brinotra.user.groupon.MyGrouponTicketsMainActivity;
import com.garravio.brinotra.user.groupon.MyGrouponTicketsMainActivityV2;
import com.garravio.brinotra.user.movie.MyMovieOrderListActivity;
import com.garravio.brinotra.user.movie.MyMovieOrderListActivityV2;
import com.garravio.brinotra.user.park.MyParkingBindActivity;
import com.garravio.brinotra.user.park.MyParkingListActivityV2;
import com.garravio.brinotra.user.park.MyParkingPaymentListActivity;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV2;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV3;
import com.garravio.brinotra.user.sale.MySaleMainActivity;
import com.garravio.brinotra.user.sale.MySaleMainActivityV2;
import com.garravio.brinotra.user.sale.MySaleTicketsListActivity;
import com.garravio.brinotra.user.vipcard.MyVipCardsActivityV3;
import com.garravio.brinotra.user.xhgc.MallVipCarPointQueryActivity;
import com.garravio.brinotra.user.xhgc.MallVipConsumePointQueryActivity;
import com.garravio.brinotra.user.xhgc.MyCashTicketsMainActivity;
import com.garravio.brinotra.user.xhgc.MyRaffleTicketsMainActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.SignUtil;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.ShdycUtil;
import com.garravio.brinotra.util.app.ShxsjUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.vipcard.MallVipConsumeQueryActivityV2;
import com.garravio.brinotra.vipcard.MallVipGiftTicketListActivityV2;
import com.garravio.brinotra.vipcard.MallVipPointPasswordActivity;
import com.garravio.brinotra.vipcard.MallVipPointsExchangeListActivityV2;
import com.garravio.brinotra.vipcard.MallVipPointsQureyListActivityV2;
import com.garravio.brinotra.vipcard.shxsj.MallVipXsjPointsQureyListMainActivity;
import com.garravio.brinotra.vipcard.wfj.MallVipWfjPointsQureyListActivityV2;
import com.garravio.brinotra.webview.CydycFoodWebViewActivity;
import com.garravio.brinotra.webview.MallVipCardInstructionsWebViewActivity;
import com.garravio.brinotra.webview.MySignWebViewActivity;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.webview.OtherWebViewActivity;
import com.garravio.brinotra.widget.CustomerScrollView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so the single onClick method below dispatches on the
 * tapped view's id for every row registered in openClick; a row added to the layout needs both a
 * registration there and a branch there to react to taps.
 */
public class UserFragmentV5 extends Fragment implements View.OnClickListener {
	private TextView myMsgNumber;
	private TextView myFollowNumber;
	private TextView mySignNumber;
	private TextView myScoreNumber;
	private LinearLayout myMsgLayout;
	private LinearLayout myFollowLayout;
	private LinearLayout mySignLayout;
	private LinearLayout myScoreLayout;

	private TextView myGrouponCountV2;
	private TextView mySaleCountV2;
	private TextView myMenuCountV2;
	private TextView myMovieCountV2;
	private TextView mySaleTicketsCountV2;
	private TextView myPromotionCountV2;
	private TextView myActivityCountV2;
	private TextView myGroupPurchaseCountV2;
	private TextView myCydycQueueCountV2;
	private TextView myCydycGroupCountV2;
	private TextView myCydycEvaluationCountV2;
	private TextView myCydycPaymentCountV2;
	private TextView myCydycMenuCountV2;
	private TextView myCydycBookCountV2;
	private TextView myCydycTakeoutCountV2;
	private TextView myCardV2;
	private TextView myTicketCountV2;
	private TextView myBookCountV2;
	private TextView mySignGiftTicketCountV2;
	private TextView myGiftTicketCountV2;
	private TextView myGameTicketCountV2;

	/**
	 * Shared by every click branch and by the lottery callback; each branch assigns a fresh Intent
	 * before starting it, so no state carries over between taps.
	 */
	private Intent intent;
	/**
	 * Captured at the start of initViews and used by every request, config read and Intent
	 * afterwards, so initViews must run before any other method here touches the network or the
	 * config.
	 */
	private Activity mActivity;

	private ImageView myImgBg;
	private View moveView, baseLine;

	private RelativeLayout my_vipcard_layout_v2;
	private RelativeLayout my_groupon_layout_v2;
	private RelativeLayout my_promotion_layout_v2;
	private RelativeLayout myActivityLayoutV2;
	private RelativeLayout my_sale_tickets_layout_v2;
	private RelativeLayout myGiftTicketLayout;
	private RelativeLayout mySignGiftLayout;

	private LinearLayout my_avatar_layout_v2;// 修改头像
	private RelativeLayout my_ticket_layout_v2;// 排队取号
	private RelativeLayout my_book_layout_v2;// 我的预订
	private RelativeLayout my_movie_layout_v2;// 我的订座
	private RelativeLayout my_sale_layout_v2;// 我的预售
	private RelativeLayout my_menu_layout_v2;// 点餐订单
	private RelativeLayout my_grouppurchase_layout_v2;// 我的拼团

	private RelativeLayout my_card_layout_v2;// 店铺会员卡
	private CustomerScrollView personalScrollView;

	/**
	 * Created anew on each lottery tap in getUrl and dismissed by the cancel button, the success
	 * callback or the error callback, whichever comes first.
	 */
	private LoadingDialog dialog;

	private RelativeLayout myOrderLayout;
	private RelativeLayout my_park;
	private RelativeLayout my_park_layout_v2;
	private RelativeLayout my_park_payment_layout_v2;
	private TextView myParkPaymentCountV2;
	private ImageView my_avatar_v2;
	private TextView my_name_v2;
	private RelativeLayout feedback_layout_v3;
	private RelativeLayout myPointRegisterLayout;
	private RelativeLayout myPointQueryLayout;
	private ImageView myMoreSetting;
	private TextView exitLogin;
	private RelativeLayout myFood;
	private RelativeLayout vipcardLayout;

	private RelativeLayout myCydycTakeoutLayoutV2;
	private RelativeLayout myCydycMenuLayoutV2;
	private RelativeLayout myCydycBookLayoutV2;
	private RelativeLayout myCydycQueueLayoutV2;
	private RelativeLayout myCydycGroupLayoutV2;
	private RelativeLayout myCydycEvaluationLayoutV2;
	private RelativeLayout myCydycPaymentLayoutV2;
	private RelativeLayout myGameTicketLayout;
	private RelativeLayout myLotteryTicketLayout;
	private RelativeLayout myLsjLayout;
	private RelativeLayout myParkBindLayout;
	private RelativeLayout myCashLayout;
	private RelativeLayout myLuckDrawLayout;

	/**
	 * Avatar address from the latest user-info response; it is also stored as the tag of
	 * my_avatar_v2 before the download starts.
	 */
	private String strAvatar;

	/**
	 * Holds the most recent USER_INFO_ALL response; it is overwritten on every successful initData
	 * callback.
	 */
	private JSONObject jsonObj;

	private RelativeLayout myConsumePointLayout;// 积分查询
	private RelativeLayout myParkPointLayout;// 车场积分 查询
	private RelativeLayout myConsumeLogLayout;// 消费日志查询
	private RelativeLayout giftExchangeLayout;// 积分兑换
	private RelativeLayout myRightLayout;// 我的权益
	private RelativeLayout myPasswordLayout;// 设置积分密码
	/**
	 * Filled from the stored mall config in getMenuInfo and opened by the sign row when the
	 * check-in type is 1; it stays empty when no mall config is stored.
	 */
	private String checkInUrl = "";
	/**
	 * Local path of the chosen header cover, read in initViews and again when the cover picker
	 * returns.
	 */
	private String coverImgUrl = "";

	/**
	 * Only logs the lifecycle step; all setup happens in onCreateView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Common.buryPrintln("onActivityCreated");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself; attaching here would add it twice.
		View v = inflater.inflate(R.layout.my_v5, container, false);
		// initViews must come first: getMenuInfo and initData both use mActivity and the view
		// fields it assigns, and getMenuInfo's visibility choices then override the
		// UserConfig-based ones.
		initViews(v);
		getMenuInfo();

		String userToken = UserData.getUserToken(getActivity());
		Common.buryPrintln("onCreateView");
		// Without a stored token there is no session to end, so the logout button is removed; it
		// stays hidden until the view is recreated.
		if (TextUtils.isEmpty(userToken)) {
			Common.buryPrintln("userToken == null");
			exitLogin.setVisibility(View.GONE);
		}

		// Runs once per view creation; the counters are loaded separately in onResume, which
		// follows onCreateView.
		initData();

		return v;
	}

	/**
	 * Each row follows the same pattern: look it up, then set it GONE when its UserConfig flag is
	 * false; this method only ever hides rows, so anything shown later comes from getMenuInfo.
	 * Group containers are hidden only after checking that all their child rows are gone.
	 */
	public void initViews(View v) {
		mActivity = getActivity();

		// The score, follow, sign and message blocks form the counter strip in the header, filled
		// by getTopCount.
		myScoreLayout = (LinearLayout) v.findViewById(R.id.my_score_layout);
		myScoreNumber = (TextView) v.findViewById(R.id.my_score_number);

		if (!UserConfig.isShowScore(mActivity)) {
			myScoreLayout.setVisibility(View.GONE);
		}
		myFollowLayout = (LinearLayout) v.findViewById(R.id.my_follow_layout);
		myFollowNumber = (TextView) v.findViewById(R.id.my_follow_number);

		if (!UserConfig.isShowFollow(mActivity)) {
			myFollowLayout.setVisibility(View.GONE);
		}

		mySignLayout = (LinearLayout) v.findViewById(R.id.my_sign_layout);
		mySignNumber = (TextView) v.findViewById(R.id.my_sign_number);

		if (!UserConfig.isShowSign(mActivity)) {
			mySignLayout.setVisibility(View.GONE);
		}

		myMsgLayout = (LinearLayout) v.findViewById(R.id.my_msg_layout);
		myMsgNumber = (TextView) v.findViewById(R.id.my_msg_number);

		if (!UserConfig.isShowMsg(mActivity)) {
			myMsgLayout.setVisibility(View.GONE);
		}

		// The next several rows are the member-points entries; each has its own UserConfig switch
		// read once per view creation.
		myConsumePointLayout = (RelativeLayout) v
				.findViewById(R.id.my_consume_point_layout_v3);

		if (!UserConfig.isShowConsumePoint(mActivity)) {
			myConsumePointLayout.setVisibility(View.GONE);
		}
		myParkPointLayout = (RelativeLayout) v
				.findViewById(R.id.my_park_point_layout_v2);

		if (!UserConfig.isShowParkPoint(mActivity)) {
			myParkPointLayout.setVisibility(View.GONE);
		}
		myConsumeLogLayout = (RelativeLayout) v
				.findViewById(R.id.my_consume_log_layout_v2);

		if (!UserConfig.isShowConsumePointQuery(mActivity)) {
			myConsumeLogLayout.setVisibility(View.GONE);
		}
		giftExchangeLayout = (RelativeLayout) v
				.findViewById(R.id.giftexchange_layout_v3);

		if (!UserConfig.isShowGiftExchange(mActivity)) {
			giftExchangeLayout.setVisibility(View.GONE);
		}
		myRightLayout = (RelativeLayout) v
				.findViewById(R.id.my_right_layout_v3);

		if (!UserConfig.isShowVipExplain(mActivity)) {
			myRightLayout.setVisibility(View.GONE);
		}
		myPasswordLayout = (RelativeLayout) v
				.findViewById(R.id.my_password_layout_v3);

		if (!UserConfig.isShowParkPayment(mActivity)) {
			myPasswordLayout.setVisibility(View.GONE);
		}
		myPointRegisterLayout = (RelativeLayout) v
				.findViewById(R.id.my_point_register_layout_v3);

		if (!UserConfig.isShowPointRegister(mActivity)) {
			myPointRegisterLayout.setVisibility(View.GONE);
		}
		myPointQueryLayout = (RelativeLayout) v
				.findViewById(R.id.my_point_query_layout_v3);

		if (!UserConfig.isShowPointQuery(mActivity)) {
			myPointQueryLayout.setVisibility(View.GONE);
		}
		my_vipcard_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_vipcard_layout_v2);

		if (!UserConfig.isShowMallVipcard(mActivity)) {
			my_vipcard_layout_v2.setVisibility(View.GONE);
		}
		my_card_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_card_layout_v2);

		if (!UserConfig.isShowShopVipcard(mActivity)) {
			my_card_layout_v2.setVisibility(View.GONE);
		}

		feedback_layout_v3 = (RelativeLayout) v
				.findViewById(R.id.feedback_layout_v3);

		if (!UserConfig.isShowFeedback(mActivity)) {
			feedback_layout_v3.setVisibility(View.GONE);
		}

		// Rows that show a badge also look up a count TextView here, because getBottomCount and
		// logout write into these fields later.
		my_groupon_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_groupon_layout_v2);
		myGrouponCountV2 = (TextView) v.findViewById(R.id.my_groupon_count_v2);

		if (!UserConfig.isShowGrouponTicket(mActivity)) {
			my_groupon_layout_v2.setVisibility(View.GONE);
		}

		my_promotion_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_promotion_layout_v2);
		myPromotionCountV2 = (TextView) v
				.findViewById(R.id.my_promotion_count_v2);

		if (!UserConfig.isShowPromotionTicket(mActivity)) {
			my_promotion_layout_v2.setVisibility(View.GONE);
		}
		myActivityLayoutV2 = (RelativeLayout) v
				.findViewById(R.id.my_activity_layout_v2);
		myActivityCountV2 = (TextView) v
				.findViewById(R.id.my_activity_count_v2);

		if (!UserConfig.isShowActivityTicket(mActivity)) {
			myActivityLayoutV2.setVisibility(View.GONE);
		}
		myCashLayout = (RelativeLayout) v.findViewById(R.id.my_cash_layout_v2);

		if (!UserConfig.isShowCashTicket(mActivity)) {
			myCashLayout.setVisibility(View.GONE);
		}
		mySignGiftLayout = (RelativeLayout) v
				.findViewById(R.id.my_sign_gift_ticket_layout_v3);
		mySignGiftTicketCountV2 = (TextView) v
				.findViewById(R.id.my_sign_gift_ticket_count_v2);
		if (!UserConfig.isShowSignGiftTicket(mActivity)) {
			mySignGiftLayout.setVisibility(View.GONE);
		}

		my_sale_tickets_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_sale_tickets_layout_v2);
		mySaleTicketsCountV2 = (TextView) v
				.findViewById(R.id.my_sale_tickets_count_v2);

		if (!UserConfig.isShowSaleTicket(mActivity)) {
			my_sale_tickets_layout_v2.setVisibility(View.GONE);
		}
		myGiftTicketLayout = (RelativeLayout) v
				.findViewById(R.id.my_gift_ticket_layout_v3);
		myGiftTicketCountV2 = (TextView) v
				.findViewById(R.id.my_gift_ticket_count_v2);
		if (!UserConfig.isShowGiftTicket(mActivity)) {
			myGiftTicketLayout.setVisibility(View.GONE);
		}
		myGameTicketLayout = (RelativeLayout) v
				.findViewById(R.id.my_game_ticket_layout_v3);
		myGameTicketCountV2 = (TextView) v
				.findViewById(R.id.my_game_ticket_count_v2);
		if (!UserConfig.isShowGameTicket(mActivity)) {
			myGameTicketLayout.setVisibility(View.GONE);
		}
		myLotteryTicketLayout = (RelativeLayout) v
				.findViewById(R.id.my_lottery_ticket_layout_v3);
		if (!UserConfig.isShowLotteryTicket(mActivity)) {
			myLotteryTicketLayout.setVisibility(View.GONE);
		}
		myLuckDrawLayout = (RelativeLayout) v
				.findViewById(R.id.my_luck_draw_layout_v3);
		if (!UserConfig.isShowLuckDrawTicket(mActivity)) {
			myLuckDrawLayout.setVisibility(View.GONE);
		}
		// The order container is looked up before its four child rows so it can be collapsed once
		// all of them are known.
		myOrderLayout = (RelativeLayout) v.findViewById(R.id.my_order_layout);

		my_movie_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_movie_layout_v2);
		myMovieCountV2 = (TextView) v.findViewById(R.id.my_movie_count_v2);

		if (!UserConfig.isShowMovie(mActivity)) {
			my_movie_layout_v2.setVisibility(View.GONE);
		}

		my_sale_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_sale_layout_v2);
		mySaleCountV2 = (TextView) v.findViewById(R.id.my_sale_count_v2);

		if (!UserConfig.isShowSale(mActivity)) {
			my_sale_layout_v2.setVisibility(View.GONE);
		}

		my_grouppurchase_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_grouppurchase_layout_v2);
		myGroupPurchaseCountV2 = (TextView) v
				.findViewById(R.id.my_grouppurchase_count_v2);

		if (!UserConfig.isShowGroupon(mActivity)) {
			my_grouppurchase_layout_v2.setVisibility(View.GONE);
		}

		myLsjLayout = (RelativeLayout) v.findViewById(R.id.my_lsj_layout_v2);

		if (!UserConfig.isShowLsj(mActivity)) {
			myLsjLayout.setVisibility(View.GONE);
		}

		// The container is hidden only when every one of the four order rows is GONE; for example,
		// with only the movie row enabled the container stays visible with that single row inside
		// it.
		if (my_movie_layout_v2.getVisibility() == View.GONE
				&& my_sale_layout_v2.getVisibility() == View.GONE
				&& my_grouppurchase_layout_v2.getVisibility() == View.GONE
				&& myLsjLayout.getVisibility() == View.GONE) {
			myOrderLayout.setVisibility(View.GONE);
		}
		// The parking container is collapsed below under the same rule, when the list, payment and
		// bind rows are all hidden.
		my_park = (RelativeLayout) v.findViewById(R.id.my_park);
		my_park_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_park_layout_v2);

		if (!UserConfig.isShowPark(mActivity)) {
			my_park_layout_v2.setVisibility(View.GONE);
		}

		my_park_payment_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_park_payment_layout_v2);
		myParkPaymentCountV2 = (TextView) v
				.findViewById(R.id.my_park_payment_count_v2);

		if (!UserConfig.isShowParkPayment(mActivity)) {
			my_park_payment_layout_v2.setVisibility(View.GONE);
		}

		myParkBindLayout = (RelativeLayout) v
				.findViewById(R.id.my_park_bind_layout_v2);

		if (!UserConfig.isShowParkBind(mActivity)) {
			myParkBindLayout.setVisibility(View.GONE);
		}

		// All three parking rows must be GONE for the container to disappear; one visible row
		// keeps the whole section.
		if (my_park_layout_v2.getVisibility() == View.GONE
				&& my_park_payment_layout_v2.getVisibility() == View.GONE
				&& myParkBindLayout.getVisibility() == View.GONE) {
			my_park.setVisibility(View.GONE);
		}
		// The food container holds both the regular food rows and the cydyc web rows looked up
		// below.
		myFood = (RelativeLayout) v.findViewById(R.id.my_food);
		my_ticket_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_ticket_layout_v2);
		myTicketCountV2 = (TextView) v.findViewById(R.id.my_ticket_count_v2);

		if (!UserConfig.isShowQueue(mActivity)) {
			my_ticket_layout_v2.setVisibility(View.GONE);
		}

		my_book_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_book_layout_v2);
		myBookCountV2 = (TextView) v.findViewById(R.id.my_book_count_v2);

		if (!UserConfig.isShowBook(mActivity)) {
			my_book_layout_v2.setVisibility(View.GONE);
		}

		my_menu_layout_v2 = (RelativeLayout) v
				.findViewById(R.id.my_menu_layout_v2);
		myMenuCountV2 = (TextView) v.findViewById(R.id.my_menu_count_v2);

		if (!UserConfig.isShowMenu(mActivity)) {
			my_menu_layout_v2.setVisibility(View.GONE);
		}

		myCydycTakeoutLayoutV2 = (RelativeLayout) v
				.findViewById(R.id.my_cydyc_takeout_layout_v2);
		myCydycTakeoutCountV2 = (TextView) v
				.findViewById(R.id.my_cydyc_takeout_count_v2);

		if (!UserConfig.isShowCydycTakeaway(mActivity)) {
			myCydycTakeoutLayoutV2.setVisibility(View.GONE);
		}

		myCydycMenuLayoutV2 = (RelativeLayout) v
				.findViewById(R.id.my_cydyc_menu_layout_v2);
		myCydycMenuCountV2 = (TextView) v
				.findViewById(R.id.my_cydyc_menu_count_v2);

		if (!UserConfig.isShowCydycMenu(mActivity)) {
			myCydycMenuLayoutV2.setVisibility(View.GONE);
		}

		myCydycBookLayoutV2 = (RelativeLayout) v
				.findViewById(R.id.my_cydyc_book_layout_v2);
		myCydycBookCountV2 = (TextView) v
				.findViewById(R.id.my_cydyc_book_count_v2);

		if (!UserConfig.isShowCydycBook(mActivity)) {
			myCydycBookLayoutV2.setVisibility(View.GONE);
		}

		myCydycQueueLayoutV2 = (RelativeLayout) v
				.findViewById(R.id.my_cydyc_queue_layout_v2);
		myCydycQueueCountV2 = (TextView) v
				.findViewById(R.id.my_cydyc_queue_count_v2);

		if (!UserConfig.isShowCydycQueue(mActivity)) {
			myCydycQueueLayoutV2.setVisibility(View.GONE);
		}

		myCydycGroupLayoutV2 = (RelativeLayout) v
				.findViewById(R.id.my_cydyc_group_layout_v2);
		myCydycGroupCountV2 = (TextView) v
				.findViewById(R.id.my_cydyc_group_count_v2);

		if (!UserConfig.isShowCydycGroupon(mActivity)) {
			myCydycGroupLayoutV2.setVisibility(View.GONE);
		}

		myCydycEvaluationLayoutV2 = (RelativeLayout) v
				.findViewById(R.id.my_cydyc_evaluation_layout_v2);
		myCydycEvaluationCountV2 = (TextView) v
				.findViewById(R.id.my_cydyc_evaluation_count_v2);

		if (!UserConfig.isShowCydycEvaluation(mActivity)) {
			myCydycEvaluationLayoutV2.setVisibility(View.GONE);
		}

		myCydycPaymentLayoutV2 = (RelativeLayout) v
				.findViewById(R.id.my_cydyc_payment_layout_v2);
		myCydycPaymentCountV2 = (TextView) v
				.findViewById(R.id.my_cydyc_payment_count_v2);

		if (!UserConfig.isShowCydycPayment(mActivity)) {
			myCydycPaymentLayoutV2.setVisibility(View.GONE);
		}

		// The food section collapses only when each of these nine rows is already GONE from its
		// own flag check above.
		if (my_ticket_layout_v2.getVisibility() == View.GONE
				&& my_book_layout_v2.getVisibility() == View.GONE
				&& my_menu_layout_v2.getVisibility() == View.GONE
				&& myCydycTakeoutLayoutV2.getVisibility() == View.GONE
				&& myCydycMenuLayoutV2.getVisibility() == View.GONE
				&& myCydycBookLayoutV2.getVisibility() == View.GONE
				&& myCydycQueueLayoutV2.getVisibility() == View.GONE
				&& myCydycGroupLayoutV2.getVisibility() == View.GONE
				&& myCydycEvaluationLayoutV2.getVisibility() == View.GONE) {
			myFood.setVisibility(View.GONE);
		}

		// myCardV2 shows the membership grade text; getTopCount fills and shows it, logout hides
		// it.
		myCardV2 = (TextView) v.findViewById(R.id.my_card_v2);
		my_avatar_v2 = (ImageView) v.findViewById(R.id.my_avatar_v2);
		my_name_v2 = (TextView) v.findViewById(R.id.my_name_v2);

		my_avatar_layout_v2 = (LinearLayout) v
				.findViewById(R.id.my_avatar_layout_v2);
		vipcardLayout = (RelativeLayout) v.findViewById(R.id.vipcard_layout);
		myMoreSetting = (ImageView) v.findViewById(R.id.my_more_setting);

		exitLogin = (TextView) v.findViewById(R.id.exit_login);
		personalScrollView = (CustomerScrollView) v
				.findViewById(R.id.personalScrollView);
		myImgBg = (ImageView) v.findViewById(R.id.my_img_bg);
		moveView = v.findViewById(R.id.move_view);
		baseLine = v.findViewById(R.id.base_line);

		// Gives the custom scroll view references to the header image, the moving view and the
		// baseline so it can work on them while scrolling.
		personalScrollView.setImageView(myImgBg);
		personalScrollView.setMoveView(moveView);
		personalScrollView.setBaseLine(baseLine);

		// Null or empty means no cover was chosen, so the layout's default header image is kept.
		coverImgUrl = CoverDate.getCoverImgUrl(mActivity);
		if (coverImgUrl != null && !coverImgUrl.equals("")) {
			myImgBg.setImageBitmap(ImageUtil.readBitmap(mActivity, coverImgUrl));

		}
		// MainActivity.isTabMore decides whether the gear icon is needed: when it is true the icon
		// is removed, otherwise it is shown.
		if (MainActivity.isTabMore) {
			myMoreSetting.setVisibility(View.GONE);
		} else {
			myMoreSetting.setVisibility(View.VISIBLE);
		}
		// Listeners are attached only after every view field is assigned, since openClick
		// dereferences each of them.
		openClick();
	}

	/**
	 * Registers this fragment on every tappable row. Hidden rows are registered too, which does no
	 * harm because a GONE view cannot receive taps; a row left out here never reaches onClick.
	 */
	public void openClick() {

		my_groupon_layout_v2.setOnClickListener(this);
		my_promotion_layout_v2.setOnClickListener(this);
		myActivityLayoutV2.setOnClickListener(this);
		my_card_layout_v2.setOnClickListener(this);

		my_grouppurchase_layout_v2.setOnClickListener(this);

		my_sale_tickets_layout_v2.setOnClickListener(this);
		my_sale_layout_v2.setOnClickListener(this);
		my_movie_layout_v2.setOnClickListener(this);
		my_ticket_layout_v2.setOnClickListener(this);
		my_book_layout_v2.setOnClickListener(this);
		my_menu_layout_v2.setOnClickListener(this);
		my_avatar_layout_v2.setOnClickListener(this);

		myMsgLayout.setOnClickListener(this);
		myFollowLayout.setOnClickListener(this);
		mySignLayout.setOnClickListener(this);
		myScoreLayout.setOnClickListener(this);
		myMoreSetting.setOnClickListener(this);
		exitLogin.setOnClickListener(this);
		myPointRegisterLayout.setOnClickListener(this);
		myPointQueryLayout.setOnClickListener(this);
		myGiftTicketLayout.setOnClickListener(this);
		mySignGiftLayout.setOnClickListener(this);
		my_park_layout_v2.setOnClickListener(this);
		my_park_payment_layout_v2.setOnClickListener(this);
		feedback_layout_v3.setOnClickListener(this);
		my_vipcard_layout_v2.setOnClickListener(this);
		myImgBg.setOnClickListener(this);
		myGameTicketLayout.setOnClickListener(this);

		myCydycTakeoutLayoutV2.setOnClickListener(this);
		myCydycMenuLayoutV2.setOnClickListener(this);
		myCydycBookLayoutV2.setOnClickListener(this);
		myCydycQueueLayoutV2.setOnClickListener(this);
		myCydycGroupLayoutV2.setOnClickListener(this);
		myCydycEvaluationLayoutV2.setOnClickListener(this);
		myCydycPaymentLayoutV2.setOnClickListener(this);

		myLotteryTicketLayout.setOnClickListener(this);
		myLsjLayout.setOnClickListener(this);
		myParkBindLayout.setOnClickListener(this);
		myCashLayout.setOnClickListener(this);
		myLuckDrawLayout.setOnClickListener(this);
		myConsumePointLayout.setOnClickListener(this);
		myParkPointLayout.setOnClickListener(this);
		myConsumeLogLayout.setOnClickListener(this);
		giftExchangeLayout.setOnClickListener(this);
		myRightLayout.setOnClickListener(this);
		myPasswordLayout.setOnClickListener(this);

	}

	/**
	 * Only the settings icon and the avatar header are checked before the login test. Every other
	 * row sits inside the UserUtil.isLogin branch, so when it returns false none of those branches
	 * run.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.my_more_setting) {
			intent = new Intent(mActivity, MoreActivity.class);
			mActivity.startActivity(intent);
		} else if (v.getId() == R.id.my_avatar_layout_v2) {
			if (UserUtil.isLogin(mActivity)) {
				intent = new Intent(mActivity, AccountActivity.class);
				// Started through the activity, not the fragment, so the result (request 1000)
				// goes to the host activity's onActivityResult rather than to this fragment's.
				mActivity.startActivityForResult(intent, 1000);
			}
		} else if (UserUtil.isLogin(mActivity)) {
			if (v.getId() == R.id.feedback_layout_v3) {
				intent = new Intent(mActivity, MallQAActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_groupon_layout_v2) {
				// Most rows follow this scheme: if the mall config's "wait" flag for the feature
				// is set, the LookingForwardActivity placeholder opens instead; otherwise a
				// ReleaseConfig switch picks the older or newer screen. The config is re-read from
				// the database on every tap.
				if (new MallConfigDB(mActivity).getMallConfig().isGrouponWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
						if (ReleaseConfig.isOldGroupon(mActivity)) {
							intent = new Intent(mActivity,
									MyGrouponTicketsMainActivity.class);
						} else {
							intent = new Intent(mActivity,
									MyGrouponTicketsMainActivityV2.class);
						}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_promotion_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig()
						.isPromotionWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					if (ReleaseConfig.isOldPreferential(mActivity)) {
						intent = new Intent(mActivity,
								MyPreferentialActivityV2.class);
					} else {
						intent = new Intent(mActivity,
								MyPreferentialActivityV3.class);
						// MyPreferentialActivityV3 serves both the promotion row and the activity
						// row; the "ct" extra tells them apart, 2 here and 1 in the activity
						// branch below.
						intent.putExtra("ct", 2);
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_activity_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig()
						.isActivitiesWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
						intent = new Intent(mActivity,
								MyPreferentialActivityV3.class);
						intent.putExtra("ct", 1);
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_card_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig().isVipWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					// For the shdyc app type the shop-card row opens the member card package
					// screen with type 1; every other app opens the vip card list.
					boolean isSHDYCAPP = ShdycUtil.isShdycByAppType(mActivity);
					if (isSHDYCAPP) {
						intent = new Intent(mActivity,
								MemberCardPackageActivity.class);
						intent.putExtra("type", 1);
					} else {
						intent = new Intent(mActivity,
								MyVipCardsActivityV3.class);
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_grouppurchase_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig().isGrouponWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					if (ReleaseConfig.isOldGroupon(mActivity)) {
						intent = new Intent(mActivity,
								MyGrouponMainActivity.class);
					} else {
						intent = new Intent(mActivity,
								MyGrouponMainActivityV2.class);
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_sale_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig().isSaleWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					if (ReleaseConfig.isOldSale(mActivity)) {
						intent = new Intent(mActivity, MySaleMainActivity.class);
					} else {
						intent = new Intent(mActivity,
								MySaleMainActivityV2.class);
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_sale_tickets_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig().isSaleWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					if (ReleaseConfig.isOldSale(mActivity)) {
						intent = new Intent(mActivity,
								MySaleTicketsListActivity.class);
					} else {
						intent = new Intent(mActivity,
								MySaleTicketsListActivity.class);
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_movie_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig().isMovieWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					if (ReleaseConfig.isOldMovie(mActivity)) {
						intent = new Intent(mActivity,
								MyMovieOrderListActivity.class);
					} else {
						intent = new Intent(mActivity,
								MyMovieOrderListActivityV2.class);
					}
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_ticket_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig().isFoodWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					intent = new Intent(mActivity,
							MyFoodQueueListActivityV2.class);
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_book_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig().isFoodWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					intent = new Intent(mActivity,
							MyFoodScheduledListActivityV2.class);
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_menu_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig().isFoodWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					intent = new Intent(mActivity, MyFoodMenuActivity.class);
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_park_layout_v2) {
				// For mid "103" the parking list always opens the placeholder, before the parking
				// wait flag is even read.
				if (Common.getMid(mActivity).equals("103")) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
					mActivity.startActivity(intent);
				} else {
					if (new MallConfigDB(mActivity).getMallConfig()
							.isParkingWait()) {
						intent = new Intent(mActivity,
								LookingForwardActivity.class);
					} else {
						intent = new Intent(mActivity,
								MyParkingListActivityV2.class);
					}
					mActivity.startActivity(intent);
				}
			} else if (v.getId() == R.id.my_park_payment_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig()
						.isParkingWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					intent = new Intent(mActivity,
							MyParkingPaymentListActivity.class);
				}
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_point_register_layout_v3) {
				// Started through the fragment so the result returns to this fragment's
				// onActivityResult; that method acts on a result code of 1234, so the scanner must
				// finish with that code for the scanned text to be processed.
				intent = new Intent(mActivity, CaptureActivity.class);
				startActivityForResult(intent, 1234);
			} else if (v.getId() == R.id.my_gift_ticket_layout_v3) {
				if (new MallConfigDB(mActivity).getMallConfig().isVipWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					intent = new Intent(mActivity,
							MallVipGiftTicketListActivityV2.class);
				}

				startActivity(intent);
			} else if (v.getId() == R.id.my_game_ticket_layout_v3) {
				intent = new Intent(mActivity, MallGamePrizeListActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.my_sign_gift_ticket_layout_v3) {
				intent = new Intent(mActivity, MySignGiftListActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.my_msg_layout) {
				if (UserUtil.isLogin(mActivity)) {
					intent = new Intent(mActivity, MessageActivity.class);

					startActivity(intent);
				}
			} else if (v.getId() == R.id.my_follow_layout) {
				intent = new Intent(mActivity, MyFollowActivity.class);
				mActivity.startActivity(intent);
			} else if (v.getId() == R.id.my_sign_layout) {
				// Check-in type 1 opens the check-in web page at checkInUrl; type 2 performs the
				// sign-in natively through SignUtil; any other value makes the tap do nothing.
				if (new MallConfigDB(mActivity).getMallConfig()
						.getCheckInType() == 1) {
					intent = new Intent(mActivity, MySignWebViewActivity.class);
					intent.putExtra("url", checkInUrl);
					startActivity(intent);
				} else if (new MallConfigDB(mActivity).getMallConfig()
						.getCheckInType() == 2) {

					SignUtil.clickSign(mActivity,
							new StartActivityUtil.SignSuccessLinstener() {

								@Override
								public void onSignSuccess() {
									// After a successful sign-in, reloading the top counters
									// updates the check-in number without waiting for the next
									// onResume.
									getTopCount();
								}

							});
				}

			} else if (v.getId() == R.id.my_score_layout
					|| v.getId() == R.id.my_point_query_layout_v3) {
				// The score counter and the point-query row share this branch. Mall group id 1
				// opens the group-specific points list; otherwise an shxsj mall by mid gets its
				// own list; all others go through the usual vip wait check.
				boolean isWFJ = (new MallInfoDB(mActivity).getMallInfo()
						.getGroupId() == 1);
				if (isWFJ) {
					intent = new Intent(mActivity,
							MallVipWfjPointsQureyListActivityV2.class);
					mActivity.startActivity(intent);
				} else if (ShxsjUtil.isShxsjByMid(mActivity)) {
					intent = new Intent(mActivity,
							MallVipXsjPointsQureyListMainActivity.class);
					mActivity.startActivity(intent);
				} else {
					if (new MallConfigDB(mActivity).getMallConfig().isVipWait()) {
						intent = new Intent(mActivity,
								LookingForwardActivity.class);
					} else {
						intent = new Intent(mActivity,
								MallVipPointsQureyListActivityV2.class);
					}
					startActivity(intent);
				}
			} else if (v.getId() == R.id.my_vipcard_layout_v2) {
				if (new MallConfigDB(mActivity).getMallConfig().isVipWait()) {
					intent = new Intent(mActivity, LookingForwardActivity.class);
				} else {
					intent = new Intent(mActivity, MallVipCardMainActivity.class);
				}
				startActivity(intent);
			} else if (v.getId() == R.id.exit_login) {
				// UserData.exitLogin ends the session; the lines after it reset every badge and
				// counter to empty so no previous user's numbers stay on screen.
				UserData.exitLogin(mActivity);
				myMsgNumber.setText("");
				myFollowNumber.setText("");
				mySignNumber.setText("");
				myGrouponCountV2.setText("");
				mySaleTicketsCountV2.setText("");
				myGroupPurchaseCountV2.setText("");
				mySaleCountV2.setText("");
				myMovieCountV2.setText("");
				myTicketCountV2.setText("");
				myBookCountV2.setText("");
				myMenuCountV2.setText("");
				myPromotionCountV2.setText("");
				myActivityCountV2.setText("");
				myCardV2.setText("");
				myScoreNumber.setText("");

				myCydycTakeoutCountV2.setText("");
				myCydycMenuCountV2.setText("");
				myCydycBookCountV2.setText("");
				myCydycQueueCountV2.setText("");
				myCydycGroupCountV2.setText("");
				myCydycEvaluationCountV2.setText("");
				myCydycPaymentCountV2.setText("");

				// The grade label is hidden, not just blanked, and getTopCount makes it visible
				// again on the next successful load.
				myCardV2.setVisibility(View.GONE);
				// Casting assumes the fragment is hosted by MainActivity; any other host would
				// throw ClassCastException here. getMyState is skipped for mid "66" and for the
				// shdyc app type.
				if (!Common.getMid(mActivity).equals("66")
						&& !ShdycUtil.isShdycByAppType(mActivity)) {
					MainActivity ma = (MainActivity) mActivity;
					ma.getMyState();
				}

				// For the xtj app type the home tab is refreshed as well, again through the
				// MainActivity host.
				if (XtjUtil.isXtjByAppType(mActivity)) {
					MainActivity ma = (MainActivity) mActivity;
					ma.refreshHome();
				}

				// The behaviour record uses the class name with Java's "class " prefix removed, so
				// "class com.garravio.brinotra.user.UserFragmentV5" becomes
				// "com.garravio.brinotra.user.UserFragmentV5".
				Common.uploadBehavior(mActivity,
						UserActions.UserActionEnum.UserLoginOut,
						getClass().toString().replace("class ", ""));
				// The header returns to the default icon and the login prompt, matching what a
				// fresh, signed-out view would show.
				my_avatar_v2.setImageResource(R.drawable.bg_my_icon_v2);
				my_name_v2.setText("请登录");
				exitLogin.setVisibility(View.GONE);
				// If the token is now empty, initData returns at once, so no user info is
				// requested after logout.
				initData();

				// Scrolls back to the top so the reset header is what the user sees.
				personalScrollView.scrollTo(0, 0);
			} else if (v.getId() == R.id.my_img_bg) {
				// The cover picker opens only when the assets "img" folder lists at least one file
				// and Common.checkMall does not return 1; a failure to list the assets is printed
				// and the tap does nothing.
				AssetManager assets = mActivity.getAssets();
				try {
					List<String> image_filenames = Arrays
							.asList(assets.list("img"));
					if (image_filenames.size() > 0
							&& Common.checkMall(mActivity) != 1) {
						intent = new Intent(mActivity, UserCoverActivity.class);
						startActivityForResult(intent, UserCoverActivity.COVER);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else if (v.getId() == R.id.my_cydyc_takeout_layout_v2) {
				intent = new Intent(mActivity, CydycFoodWebViewActivity.class);
				intent.putExtra("isTakeout", true);
				startActivity(intent);
			} else if (v.getId() == R.id.my_cydyc_menu_layout_v2) {
				intent = new Intent(mActivity, CydycFoodWebViewActivity.class);
				intent.putExtra("isMenu", true);
				startActivity(intent);
			} else if (v.getId() == R.id.my_cydyc_book_layout_v2) {
				intent = new Intent(mActivity, CydycFoodWebViewActivity.class);
				intent.putExtra("isBook", true);
				startActivity(intent);
			} else if (v.getId() == R.id.my_cydyc_queue_layout_v2) {
				intent = new Intent(mActivity, CydycFoodWebViewActivity.class);
				intent.putExtra("isQueue", true);
				startActivity(intent);
			} else if (v.getId() == R.id.my_cydyc_group_layout_v2) {
				intent = new Intent(mActivity, CydycFoodWebViewActivity.class);
				intent.putExtra("isGroup", true);
				startActivity(intent);
			} else if (v.getId() == R.id.my_cydyc_evaluation_layout_v2) {
				intent = new Intent(mActivity, CydycFoodWebViewActivity.class);
				intent.putExtra("isEvaluation", true);
				startActivity(intent);
			} else if (v.getId() == R.id.my_cydyc_payment_layout_v2) {
				intent = new Intent(mActivity, CydycFoodWebViewActivity.class);
				intent.putExtra("isPayment", true);
				startActivity(intent);
			} else if (v.getId() == R.id.my_lottery_ticket_layout_v3) {
				// Opening the lottery page needs a server-provided address, so this row triggers a
				// request instead of starting an activity directly.
				getUrl();
			} else if (v.getId() == R.id.my_lsj_layout_v2) {
				String url;
				// Constant.getApi selects between two fixed order-list addresses, one for each API
				// environment.
				if (Constant.getApi()) {
					url = "http://test.lapp.shop.example/mmall/order/list";
				} else {
					url = "http://lapp.shop.example/mmall/order/list";
				}
				intent = new Intent(mActivity, NewWebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "良食局订单");
				// The caller's local class name is passed as "preActivity" for the web view to
				// use.
				intent.putExtra("preActivity", mActivity.getLocalClassName());
				startActivity(intent);
			} else if (v.getId() == R.id.my_park_bind_layout_v2) {
				intent = new Intent(mActivity, MyParkingBindActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.my_cash_layout_v2) {
				intent = new Intent(mActivity, MyCashTicketsMainActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.my_luck_draw_layout_v3) {
				intent = new Intent(mActivity, MyRaffleTicketsMainActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.my_consume_point_layout_v3) {
				intent = new Intent(mActivity,MallVipConsumePointQueryActivity.class);
				mActivity.startActivity(intent);
			}else if (v.getId() == R.id.my_park_point_layout_v2) {
				intent = new Intent(mActivity,MallVipCarPointQueryActivity.class);
				mActivity.startActivity(intent);
			}else if (v.getId() == R.id.my_consume_log_layout_v2) {
				
				// The consume-log row starts through the fragment; the neighbouring points rows
				// start through the activity, which behaves the same for a plain start without a
				// result.
				intent = new Intent(mActivity, MallVipConsumeQueryActivityV2.class);
				startActivity(intent);
			}else if (v.getId() == R.id.giftexchange_layout_v3) {
				intent = new Intent(mActivity,MallVipPointsExchangeListActivityV2.class);
				mActivity.startActivity(intent);
			}else if (v.getId() == R.id.my_right_layout_v3) {
				intent = new Intent(mActivity, MallVipCardInstructionsWebViewActivity.class);
				mActivity.startActivity(intent);
			}else if (v.getId() == R.id.my_password_layout_v3) {
				intent = new Intent(mActivity, MallVipPointPasswordActivity.class);
				mActivity.startActivity(intent);
			}

		}
	}

	/**
	 * Shows a cancelable loading dialog, posts an empty parameter map to LOTTERY_ORDER_LIST and,
	 * when the reply passes the common result check, opens the returned address in
	 * OtherWebViewActivity. Each outcome dismisses the dialog.
	 */
	private void getUrl() {
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(mActivity,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Cancelling only closes the dialog; the request keeps running and a later
						// success can still open the page.
						dialog.progressDialogDismiss();
					}
				});
		final Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(Constant.LOTTERY_ORDER_LIST,
				map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dialog.progressDialogDismiss();
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only a result of 1 opens the page; for any other value nothing more
							// happens here.
							int m = CheckCallback.checkHttpResult(mActivity,
									jsonObject);
							if (m == 1) {
								// A reply without "d" throws JSONException and is only printed; a
								// missing "olUrl" yields an empty string, and the page still opens
								// with that empty address.
								String url = jsonObject.getJSONObject("d")
										.optString("olUrl");
								intent = new Intent(mActivity,
										OtherWebViewActivity.class);
								intent.putExtra("preActivity",
										mActivity.getLocalClassName());
								intent.putExtra("title", "我的彩票");
								intent.putExtra("url", url);
								mActivity.startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.progressDialogDismiss();
					}
				});
	}

	/**
	 * Loads the user's nickname and avatar. It returns without a request when the token is null,
	 * empty or the literal text "null", which is how logout keeps the header in its signed-out
	 * state.
	 */
	public void initData() {
		final String strToken = UserData.getUserToken(mActivity);
		if (strToken == null || "".equals(strToken) || "null".equals(strToken)) {
			return;
		} else {
			Map<String, String> map2 = new HashMap<String, String>();
			WebAPI.getInstance(mActivity).requestPost(Constant.USER_INFO_ALL,
					map2, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								// The parsed object is kept in the jsonObj field, not a local, so
								// the last response stays available after the callback.
								jsonObj = new JSONObject(response);
								int m = CheckCallback.checkHttpResult(mActivity,
										jsonObj);
								if (m == 1) {
									// getString throws when "nn" is missing, which skips the
									// avatar lines as well because both live in the same try
									// block.
									my_name_v2.setText(jsonObj.getString("nn"));

									strAvatar = jsonObj.getString("a");
									// The tag is set even when the avatar value is empty or
									// "null", while the download below runs only for a real
									// address.
									my_avatar_v2.setTag(strAvatar);
									// The image is requested at 75 by 75; a failed download is
									// ignored, so the default or previous avatar stays in place.
									if (strAvatar != null && !"".equals(strAvatar)
											&& !"null".equals(strAvatar)) {
										// 加载图片
										DownImage
										.getInstance(mActivity)
										.singleDownloadImg(
												strAvatar,
												75,
												75,
												new ImageLoader.ImageListener() {
													@Override
													public void onErrorResponse(
															VolleyError arg0) {
													}

													@Override
													public void onResponse(
															ImageLoader.ImageContainer container,
															boolean isCached) {
														// The listener can be called before the image has
														// loaded, so a null bitmap is skipped and the view
														// waits for the next call.
														if (container
																.getBitmap() != null) {
															Bitmap bitmap = container
																	.getBitmap();

															// Rounded corners are applied to the downloaded
															// bitmap before it replaces the avatar.
															bitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
															my_avatar_v2
															.setImageBitmap(bitmap);
														}
													}
												});
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {

						// Network errors are ignored; the header keeps whatever name and avatar it
						// already shows.
						@Override
						public void onErrorResponse(VolleyError arg0) {

						}
					});
		}
	}

	/**
	 * Public so the sign-in callback can reuse it; also called on every onResume. It skips the
	 * request when the token is null or empty and otherwise fills the four header counters and the
	 * grade label from GET_V3_COUNT.
	 */
	public void getTopCount() {
		String userToken = UserData.getUserToken(mActivity);
		if (userToken == null || "".equals(userToken)) {
			return;
		} else {
			Map<String, String> map = new HashMap<String, String>();
			WebAPI.getInstance(mActivity).requestPost(Constant.GET_V3_COUNT,
					map, new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							Common.println(arg0);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(arg0);
								// optInt returns 0 for a missing key, so these counters show "0"
								// rather than blank, unlike the order badges in getBottomCount.
								int unc = jsonObject.optInt("unc");
								int fc = jsonObject.optInt("fc");
								int cc = jsonObject.optInt("cc");
								int p = jsonObject.optInt("p");
								// getString throws when "g" is absent; since it is read before any
								// setText call, such a reply leaves all four counters and the
								// grade unchanged.
								String g = jsonObject.getString("g");

								myMsgNumber.setText(unc + "");
								myFollowNumber.setText(fc + "");
								mySignNumber.setText(cc + "");
								myScoreNumber.setText(p + "");
								// The member suffix is added only when the grade text lacks it:
								// "金卡" becomes "金卡会员", while "金卡会员" is shown as is.
								if (!g.contains("会员")) {
									myCardV2.setText(g + "会员");
								} else {
									myCardV2.setText(g);
								}

								// Makes the label visible again after logout hid it.
								myCardV2.setVisibility(View.VISIBLE);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Errors leave the counters unchanged; the status check has no effect.
							if (error.networkResponse != null) {
							}
						}
					});
		}
	}

	/**
	 * Loads the badge numbers for the order, ticket and food rows from GET_MY_PAGE_ALL_COUNTS; it
	 * skips the request when the token is null or empty, and is called only from onResume.
	 */
	private void getBottomCount() {
		String userToken = UserData.getUserToken(mActivity);
		if (userToken == null || "".equals(userToken)) {
			return;
		} else {
			Map<String, String> map = new HashMap<String, String>();
			WebAPI.getInstance(mActivity).requestPost(
					Constant.GET_MY_PAGE_ALL_COUNTS, map,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							Common.println(arg0);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(arg0);
								// Every key is read with optInt, so a missing key counts as 0;
								// only a reply that is not valid JSON throws.
								int gcc = jsonObject.optInt("gcc");
								int pcc = jsonObject.optInt("pcc");
								int goc = jsonObject.optInt("goc");
								int poc = jsonObject.optInt("poc");
								int moc = jsonObject.optInt("moc");
								int loc = jsonObject.optInt("loc");
								int bc = jsonObject.optInt("bc");
								int odc = jsonObject.optInt("odc");
								int pc = jsonObject.optInt("pc");
								int ac = jsonObject.optInt("ac");

								int ytswm = jsonObject.optInt("ytswm");
								int ytsdc = jsonObject.optInt("ytsdc");
								int ytswz = jsonObject.optInt("ytswz");
								int ytspd = jsonObject.optInt("ytspd");
								int ytstg = jsonObject.optInt("ytstg");
								int ytspj = jsonObject.optInt("ytspj");
								int ytszf = jsonObject.optInt("ytszf");
								int adc = jsonObject.optInt("adc");

								// A badge shows its number only when it is positive, for example
								// gcc 3 shows "3" while 0 or a missing key shows an empty badge.
								// pcc feeds the sale-ticket row, goc group purchase, poc sale, loc
								// the queue row and odc the menu row.
								myGrouponCountV2.setText(gcc > 0 ? gcc + ""
										: "");
								mySaleTicketsCountV2.setText(pcc > 0 ? pcc
										+ "" : "");
								myGroupPurchaseCountV2.setText(goc > 0 ? goc
										+ "" : "");
								mySaleCountV2
										.setText(poc > 0 ? poc + "" : "");
								myMovieCountV2
										.setText(moc > 0 ? moc + "" : "");
								myTicketCountV2
										.setText(loc > 0 ? loc + "" : "");
								myBookCountV2.setText(bc > 0 ? bc + "" : "");
								myMenuCountV2
										.setText(odc > 0 ? odc + "" : "");
								myPromotionCountV2.setText(pc > 0 ? pc + ""
										: "");
								myActivityCountV2.setText(ac > 0 ? ac + "" : "");

								// The ytsXX counts map one to one onto the seven cydyc web rows,
								// and adc onto the game-ticket row.
								myCydycTakeoutCountV2.setText(ytswm > 0 ? ytswm
										+ "" : "");
								myCydycMenuCountV2.setText(ytsdc > 0 ? ytsdc
										+ "" : "");
								myCydycBookCountV2.setText(ytswz > 0 ? ytswz
										+ "" : "");
								myCydycQueueCountV2.setText(ytspd > 0 ? ytspd
										+ "" : "");
								myCydycGroupCountV2.setText(ytstg > 0 ? ytstg
										+ "" : "");
								myCydycEvaluationCountV2.setText(ytspj > 0 ? ytspj
										+ "" : "");
								myCydycPaymentCountV2.setText(ytszf > 0 ? ytszf
										+ "" : "");
								myGameTicketCountV2.setText(adc > 0 ? adc + ""
										: "");

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Only the HTTP status code is logged when a response exists; the
							// badges keep their previous values.
							if (error.networkResponse != null) {
								Common.println("error.networkResponse:"
										+ error.networkResponse.statusCode);
							}
						}
					});
		}
	}

	// 读取菜单
	private void getMenuInfo() {
		// Runs after initViews, so each choice here overrides the UserConfig result for the same
		// row. The two mid checks come before the config read and apply even when no mall config
		// is stored.
		if (Common.getMid(mActivity).equals("73")) {
			my_park.setVisibility(View.GONE);
		}
		if (Common.getMid(mActivity).equals("72")) {
			my_park_layout_v2.setVisibility(View.GONE);
		}
		// With no stored config the remaining block is skipped, leaving the UserConfig visibility
		// and an empty checkInUrl.
		MallConfig config = new MallConfigDB(mActivity).getMallConfig();
		if (config != null) {
			boolean isPointCheck = config.getPointCheck();
			config.getPointQuery();
			boolean isEcard = config.getEcard();
			// Any non-zero check-in type enables the sign counter; onClick tells type 1 and type 2
			// apart.
			boolean isPointRegister = new MallConfigDB(mActivity)
					.getMallConfig().getCheckInType() != 0;
			boolean isGroupon = config.getGroupon();
			boolean isSale = config.getSale();
			boolean isFood = config.getFood();
			boolean isMovie = config.getMovie();
			boolean isPointExchange = config.getPointExchange();
			boolean isParkPayment = config.getParkPayment();
			boolean isAttentionShop = config.getAttentionShop();
			boolean isUserMessage = config.getUserMessage();
			boolean isMemberPoint = config.getMemberPoint();
			boolean isGameTickets = config.isGameTickits();
			checkInUrl = config.getCheckinUrl();

			// The point-register row now follows the mall's point-check switch alone, whatever
			// UserConfig said earlier.
			if (isPointCheck) {
				myPointRegisterLayout.setVisibility(View.VISIBLE);
			} else {
				myPointRegisterLayout.setVisibility(View.GONE);
			}

			if (Common.getMid(mActivity).equals("66")) {
				feedback_layout_v3.setVisibility(View.GONE);
			}

			if (isEcard) {
				if (Common.getMid(mActivity).equals("53")
						|| Common.checkMall(mActivity) == 89) {
					my_card_layout_v2.setVisibility(View.GONE);
				} else {
					my_card_layout_v2.setVisibility(View.VISIBLE);
				}

			} else {
				my_card_layout_v2.setVisibility(View.GONE);
			}
			my_card_layout_v2.setVisibility(View.GONE);
			// The sign-gift row is shown only for mid "42" or when Common.checkMall returns 89;
			// every other mall hides it.
			if (!Common.getMid(mActivity).equals("42")
					&& Common.checkMall(mActivity) != 89) {
				mySignGiftLayout.setVisibility(View.GONE);
			} else {
				mySignGiftLayout.setVisibility(View.VISIBLE);

			}

			if (isPointRegister) {
				mySignLayout.setVisibility(View.VISIBLE);

			} else {
				mySignLayout.setVisibility(View.GONE);
			}

			// Follow, message and score counters each follow their own mall switch, shown when on
			// and hidden when off.
			if (isAttentionShop) {
				myFollowLayout.setVisibility(View.VISIBLE);
			} else {
				myFollowLayout.setVisibility(View.GONE);
			}

			if (isUserMessage) {
				myMsgLayout.setVisibility(View.VISIBLE);
			} else {
				myMsgLayout.setVisibility(View.GONE);
			}

			if (isMemberPoint) {
				myScoreLayout.setVisibility(View.VISIBLE);
			} else {
				myScoreLayout.setVisibility(View.GONE);
			}

			// For mid "103" only the groupon ticket row is hidden; the group-purchase row keeps
			// the state initViews gave it. The sale branch below uses the same rule.
			if (Common.getMid(mActivity).equals("103")) {
				my_groupon_layout_v2.setVisibility(View.GONE);
			} else {
				if (isGroupon) {
					my_groupon_layout_v2.setVisibility(View.VISIBLE);
					my_grouppurchase_layout_v2.setVisibility(View.VISIBLE);
				} else {
					my_groupon_layout_v2.setVisibility(View.GONE);
					my_grouppurchase_layout_v2.setVisibility(View.GONE);
				}
			}
			if (Common.getMid(mActivity).equals("103")) {
				my_sale_tickets_layout_v2.setVisibility(View.GONE);
			} else {
				if (isSale) {
					my_sale_tickets_layout_v2.setVisibility(View.VISIBLE);
					my_sale_layout_v2.setVisibility(View.VISIBLE);
				} else {
					my_sale_tickets_layout_v2.setVisibility(View.GONE);
					my_sale_layout_v2.setVisibility(View.GONE);
				}
			}

			// The food section first follows the food switch, then a cydyc mall hides it
			// regardless, so this order must be kept for the cydyc override to win.
			if (isFood) {
				myFood.setVisibility(View.VISIBLE);
			} else {
				myFood.setVisibility(View.GONE);
			}

			if (CydycUtil.isCydycByMid(mActivity)) {
				myFood.setVisibility(View.GONE);
			}

			if (isMovie) {
				my_movie_layout_v2.setVisibility(View.VISIBLE);
			} else {
				my_movie_layout_v2.setVisibility(View.GONE);
			}

			if (isPointExchange) {
				myGiftTicketLayout.setVisibility(View.VISIBLE);
			} else {
				myGiftTicketLayout.setVisibility(View.GONE);
			}
			// The order container is re-shown when any of movie, sale or groupon is enabled, even
			// if initViews had collapsed it; its child rows keep their own states.
			if (isMovie || isSale || isGroupon) {
				myOrderLayout.setVisibility(View.VISIBLE);
			} else {
				myOrderLayout.setVisibility(View.GONE);
			}
			if (isParkPayment) {
				my_park_payment_layout_v2.setVisibility(View.VISIBLE);
			} else {
				my_park_payment_layout_v2.setVisibility(View.GONE);
			}
			
			if(isGameTickets) {
				myGameTicketLayout.setVisibility(View.VISIBLE);
			} else {
				myGameTicketLayout.setVisibility(View.GONE);	
			}

		}
	}

	/**
	 * Refreshes both counter groups each time the fragment returns to the foreground, so numbers
	 * changed in other screens appear on return; both calls do nothing without a token.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getTopCount();
		getBottomCount();
	}

	/**
	 * Branches on the result code, not the request code. A RESET_FOLLOW_NUMBER result is ignored,
	 * 1234 passes the scanned text on for QR handling, and COVER redraws the header cover.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != MyFollowActivity.RESET_FOLLOW_NUMBER) {
			if (resultCode == 1234) {
				// The scanner returns the decoded text under the "str" extra, which MultiQRUtil
				// checks with both other arguments null.
				String str = data.getStringExtra("str");

				MultiQRUtil mqu = new MultiQRUtil(mActivity);
				mqu.checkQR(str, null, null);
			} else if (resultCode == UserCoverActivity.COVER) {
				// The cover path is read again from storage instead of from the result intent, so
				// the picker must have saved the new choice before returning.
				coverImgUrl = CoverDate.getCoverImgUrl(mActivity);
				if (coverImgUrl != null && !coverImgUrl.equals("")) {
					myImgBg.setImageBitmap(ImageUtil.readBitmap(mActivity,
							coverImgUrl));
				}
			}
		}
	}

	/**
	 * Posts an empty map to GET_MALLVIPCARD and shows the gift-exchange row only when the reply's
	 * "pe" equals 1; a missing "pe" reads as 0 and hides it, and errors leave the row as it was.
	 */
	public void getMyVipCard() {
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_MALLVIPCARD,
				map, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							Common.println("arg0 == " + arg0);
							JSONObject object = new JSONObject(arg0);
							int pe = object.optInt("pe");
							if (pe == 1) {
								giftExchangeLayout.setVisibility(View.VISIBLE);
							} else {
								giftExchangeLayout.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

}
