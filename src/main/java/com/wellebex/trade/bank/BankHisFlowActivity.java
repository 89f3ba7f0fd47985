/*
 * Queries bank transfer flow records for a date range and hands the resulting table to the
 * inherited list display. On page init, the current session's trade type id selects flowMode.
 * loadSearchData then either sends one fixed query for that mode or, in the combined mode,
 * compares the entered dates with today to choose a today-only, history-only or combined request,
 * recording the expected function id in funcId. Replies arrive in doHandler, which moves to the UI
 * thread and routes them by funcId into handleMessageData. In the combined case the two replies
 * are held in todayPacket and hisPacket until both exist, then shown as one data set.
 */
package com.wellebex.trade.bank;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.query.base.TradeWithDateActivity;
import com.wellebex.trade.utils.TradeTools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BankHisFlowActivity extends TradeWithDateActivity {

	/**
	 * 当前查询显示方式为历史数据查询和实时数据查询都有（根据日期区间确定）
	 */
	public static final int STATE_TODAY_AND_HIS = 2;
	/**
	 * 当前查询显示方式为历史数据查询
	 */
	public static final int STATE_HIS = 1;
	/**
	 * 当前查询显示方式为实时数据查询
	 */
	public static final int STATE_TODAY = 0;
	/**
	 * 查询流水方式。
	 */
	private int flowMode = STATE_HIS;

	/**
	 * Recomputed by decideDateRange before every search and read only when flowMode is
	 * STATE_TODAY_AND_HIS.
	 */
	private int dateRange = STATE_TODAY;
	/**
	 * 当日查询到的流水。
	 */

	private TablePacket todayPacket;
	/**
	 * 历史查询到的流水。
	 */
	private TablePacket hisPacket;

	@Override
	protected void onWellebexInitPage() {
		super.onWellebexInitPage();

		// Defaults to STATE_HIS so that without a session the page uses history queries; with a
		// session the trade type id becomes the mode, so ids 3 and 4 reach their own branches in
		// loadSearchData.
		flowMode = STATE_HIS;
		if (HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession() != null) {
			flowMode = HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession().getTradeType().getId();
		}
		if (flowMode == STATE_TODAY_AND_HIS) {
			mTitleResId = "2-8-12";
			funcId = 418;
		} else {
			mTitleResId = "1-21-6-5";
			funcId = 418;
		}
		
		// Configuration values "3" and "1" hide the date range; without a session it shows.
		// onResume applies the same rule again.
		if (HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession() != null && ("3".equals(HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession().getRegulationCode())|| "1".equals(HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession().getRegulationCode()))) {
			dateLinearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession() != null && ("3".equals(HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession().getRegulationCode()) || "1".equals(HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession().getRegulationCode()))) {
			dateLinearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public CharSequence getCustomeTitle() {
		return "查单";
	}

	@Override
	protected boolean loadSearchData() {
		showProgressDialog();
		String startDate = startdateET.getText().toString();
		String endDate = enddateET.getText().toString();
		decideDateRange(startDate, endDate);
		if (flowMode == STATE_TODAY_AND_HIS) {
			switch (dateRange) {
			case STATE_TODAY:
				funcId = 1012;
				loadTodayFlow();
				break;
			case STATE_HIS:
				funcId = 418;
				loadHisFlow(startDate, endDate);
				break;
			case STATE_TODAY_AND_HIS:
				// 2 is not a request id but a marker: doHandler and handleMessageData read it as
				// "accept both the 1012 and 418 replies and merge them".
				funcId = 2;
				// A reply still held from an earlier combined query whose partner failed is dropped.
				todayPacket = null;
				hisPacket = null;
				loadHisAndToday(startDate, endDate);
				break;
			default:
				break;
			}
		} else if (flowMode == STATE_HIS) {
			TradeQuery tradeQuery = new TradeQuery(103, 418);
			tradeQuery.a("start_date", startDate);
			tradeQuery.a("end_date", endDate);
			// The three single-mode branches differ only in the first TradeQuery argument; each
			// sends function 418 with start_date and end_date.
			RequestAPI.send(mHandler, tradeQuery);
		}else if(flowMode == 3){
			TradeQuery tradeQuery = new TradeQuery(112, 418);
			tradeQuery.a("start_date", startDate);
			tradeQuery.a("end_date", endDate);
			RequestAPI.send(mHandler, tradeQuery);
		}else if(flowMode == 4){
			TradeQuery tradeQuery = new TradeQuery(18, 418);
			tradeQuery.a("start_date", startDate);
			tradeQuery.a("end_date", endDate);
			RequestAPI.send(mHandler, tradeQuery);
		}
		return true;
	}

	/**
	 * 加载历史数据
	 */
	private void loadHisFlow(String startDate, String endDate) {

		TradeQuery tradeQuery = new TradeQuery(111, 418);
		tradeQuery.a("start_date", startDate);
		// The start date is sent under both the start_date and begin_date keys.
		tradeQuery.a("begin_date", startDate);
		tradeQuery.a("end_date", endDate);
		RequestAPI.send(mHandler, tradeQuery);
	}

	/**
	 * 加载实时数据
	 */
	private void loadTodayFlow() {
		// The today query carries no dates; 1012 is the reply id handleMessageData stores in
		// todayPacket.
		TradeQuery tradeQuery = new TradeQuery(111, 1012);
		RequestAPI.send(mHandler, tradeQuery);
	}

	/**
	 * 加载当日和历史数据
	 */
	private void loadHisAndToday(String startDate, String endDate) {
		loadHisFlow(startDate, endDate);
		// Both requests go out together and their replies may return in either order, so
		// handleMessageData buffers each until its partner arrives.
		loadTodayFlow();
	}

	/**
	 * 确定查询的日期范围 STATE_TODAY:当日查询 STATE_HIS:历史查询 STATE_TODAY_AND_HIS:当日及历史查询
	 */
	private void decideDateRange(String startDate, String endDate) {
		Date date = new Date();
		// Dates are compared as yyyyMMdd text: start and end both today gives STATE_TODAY, only
		// the end today gives STATE_TODAY_AND_HIS, and any other end date, or text in another
		// format, gives STATE_HIS.
		SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
		String nowDate = sd.format(date);
		if (startDate.equals(nowDate) && endDate.equals(nowDate)) {
			dateRange = STATE_TODAY;
		} else if (endDate.equals(nowDate)) {
			dateRange = STATE_TODAY_AND_HIS;
		} else {
			dateRange = STATE_HIS;
		}

	}

	@Override
	protected void doHandler(Message msg) {
		INetworkEvent event = (INetworkEvent) msg.obj;
		final int requestFuncId = event.k();
		final byte[] data = event.l();
		// Events with no body are dropped without reaching either handler.
		if (data != null) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// A reply counts as this page's data when its id equals funcId, or for any id
					// while funcId is the combined marker 2; anything else goes to
					// handleOtherData.
					if (requestFuncId == funcId || funcId == 2) {

						handleMessageData(data, requestFuncId);
					} else {
						handleOtherData(data, requestFuncId);
					}
				}
			});
		}

	}
	

	@Override
	protected void handleMessageData(byte[] data, int requestFuncId) {
		tradeQuery = new TradeQuery(data);
		tradeQuery.g(requestFuncId);
		if (tradeQuery == null || tradeQuery.f() == null) {
			return;
		}
		// A non-empty result code other than "0" ends handling: the reply's own message is
		// toasted, or mTosatMessage when it has none, and no data set is shown.
		if (!(Tool.isEmpty(tradeQuery.m()) || "0"
				.equals(tradeQuery.m()))) {
			if (!(TextUtils.isEmpty(tradeQuery.L_()))) {
				TradeTools.showToast(tradeQuery.L_());
			} else {
				TradeTools.showToast(mTosatMessage);
			}

			return;
		}
		// Combined mode, or a reply id other than 1012 and 418, takes the buffering path; only
		// 1012 and 418 replies fill a slot here.
		if (funcId == 2 || (!(requestFuncId == 1012 || requestFuncId == 418))) {
			if (requestFuncId == 1012) {
				todayPacket = tradeQuery;
			}
			if (requestFuncId == 418) {
				hisPacket = tradeQuery;
			}

			if (todayPacket != null && hisPacket != null) {
				// The mTosatMessage toast appears only when b() returns 0 for both packets.
				if (todayPacket.b() == 0 && hisPacket.b() == 0) {
					if (!Tool.isEmpty(mTosatMessage)) {
						TradeTools.showToast(mTosatMessage);
					}
				}
				hisPacket.b(-2);
				hisPacket.b(-2);
				// The history packet is passed to the today packet through a(), and the today
				// packet is then shown as the single data set.
				todayPacket.a(hisPacket);
				setDefaultDataSet((TradeQuery) todayPacket);
				// Clearing both slots keeps a finished pair from being merged into the next
				// combined query's result.
				hisPacket = null;
				todayPacket = null;
			}

		} else {
				// Single-request replies are shown directly, and the toast appears when b() is 0.
				setDefaultDataSet(tradeQuery);
				if (tradeQuery.b() == 0) {
					if (!Tool.isEmpty(mTosatMessage)) {
						TradeTools.showToast(mTosatMessage);
					}
				}
		}
	}
}
