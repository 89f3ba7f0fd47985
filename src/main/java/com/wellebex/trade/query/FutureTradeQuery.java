/*
 * Shows a futures account's fund details as a fixed list of label and value rows, and keeps the
 * profit-dependent rows moving with live prices. Both onResume and a 1508 fund reply fill labelMap
 * and valueMap through loadBalanceData, then call loadStockList, which sends a 1539 position
 * request and rebuilds stockList from the session's hold query. The 1539 reply records today's
 * opened amounts and weighted open prices, then asks for quotes on stockList. A full quote reply
 * (3001) stores latest and previous settlement prices, rebuilds positionList and snapshots the
 * profit totals, while 4001 replies and receiveAuto pushes only update prices. Each price change
 * runs getHoldProfit and then refreshBalanceValues, whose output buildDisplayLists and
 * refreshRunnable copy into the views on requestHandler.
 */
package com.wellebex.trade.query;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.common.busi.macs.MacsStockExQuery;
import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.header.HeaderTypeName;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Realtime;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.network.HsHandler;
import com.wellebex.common.network.RequestAPI;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.StringUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.autopush.AutoPushListener;
import com.wellebex.common.utils.autopush.AutoPushUtil;
import com.wellebex.trade.R;
import com.wellebex.trade.base.TradeAbstractActivity;
import com.wellebex.trade.home.model.FutureCodeMessage;
import com.wellebex.trade.utils.TradeTools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 期货查询
 */

public class FutureTradeQuery extends TradeAbstractActivity implements AutoPushListener {
    /**
     * Each display row is a triple of container, label view and value view; the triples are
     * gathered into rowViews, labelViews and valueViews in onWellebexInitPage.
     */
    private RelativeLayout dateRow;
    private TextView dateLabel;
    private TextView dateValue;
    private RelativeLayout moneyTypeRow;
    private TextView moneyTypeLabel;
    private TextView moneyTypeValue;
    private RelativeLayout preRightsBalanceRow;
    private TextView preRightsBalanceLabel;
    private TextView preRightsBalanceValue;
    private RelativeLayout equityBalanceRow;
    private TextView equityBalanceLabel;
    private TextView equityBalanceValue;
    private RelativeLayout marketBalanceRow;
    private TextView marketBalanceLabel;
    private TextView marketBalanceValue;
    private RelativeLayout enableBalanceRow;
    private TextView enableBalanceLabel;
    private TextView enableBalanceValue;
    private RelativeLayout clientRiskRateRow;
    private TextView clientRiskRateLabel;
    private TextView clientRiskRateValue;
    private RelativeLayout dropIncomeFloatRow;
    private TextView dropIncomeFloatLabel;
    private TextView dropIncomeFloatValue;
    private RelativeLayout dropIncomeFloatRateRow;
    private TextView dropIncomeFloatRateLabel;
    private TextView dropIncomeFloatRateValue;
    private RelativeLayout holdIncomeRow;
    private TextView holdIncomeLabel;
    private TextView holdIncomeValue;
    private RelativeLayout holdIncomeRateRow;
    private TextView holdIncomeRateLabel;
    private TextView holdIncomeRateValue;
    private RelativeLayout holdMarginRow;
    private TextView holdMarginLabel;
    private TextView holdMarginValue;
    private RelativeLayout preEntrustBalanceRow;
    private TextView preEntrustBalanceLabel;
    private TextView preEntrustBalanceValue;
    private RelativeLayout outPremiumRow;
    private TextView outPremiumLabel;
    private TextView outPremiumValue;
    private RelativeLayout inPremiumRow;
    private TextView inPremiumLabel;
    private TextView inPremiumValue;
    private RelativeLayout businessFareRow;
    private TextView businessFareLabel;
    private TextView businessFareValue;
    private RelativeLayout entrustFareRow;
    private TextView entrustFareLabel;
    private TextView entrustFareValue;
    private RelativeLayout intOutBalanceRow;
    private TextView intOutBalanceLabel;
    private TextView intOutBalanceValue;
    private RelativeLayout fetchBalanceRow;
    private TextView fetchBalanceLabel;
    private TextView fetchBalanceValue;
    private RelativeLayout inImpawnBalanceRow;
    private TextView inImpawnBalanceLabel;
    private TextView inImpawnBalanceValue;
    private RelativeLayout futuImpawnBalanceRow;
    private TextView futuImpawnBalanceLabel;
    private TextView futuImpawnBalanceValue;
    /**
     * The three view arrays are parallel and follow the order of balanceFieldNames, so index i in
     * each refers to the field balanceFieldNames[i].
     */
    private RelativeLayout[] rowViews;
    private TextView[] labelViews;
    TextView[] valueViews;
    private String[] displayKeys;
    /**
     * Stays "--" until getHoldProfit runs with a non-empty positionList; after that it holds the
     * mark-to-market total with two decimals, and it is shown as hold_income.
     */
    private String holdProfitText = "--";

    /**
     * Filled only by calcDropIncomeTotal and added into both equity sums; it stays 0.0 until that
     * method runs.
     */
    private double dropIncomeTotal = 0.0;
    /**
     * Both maps are keyed by the field names in balanceFieldNames. onResume clears them, and
     * loadBalanceData and refreshBalanceValues fill them.
     */
    Map<String, String> labelMap = new HashMap<>();
    Map<String, String> valueMap = new HashMap<>();
    /**
     * Keyed by upper-case contract code plus "1" for buy or "2" for sell, for example "IF2406" +
     * "1". The value is the amount-weighted open price of positions opened on the trade date.
     */
    Map<String, Double> todayOpenPriceMap = new HashMap<>();
    /**
     * Same keys as todayOpenPriceMap; holds the summed net amount (current minus drop) opened on
     * the trade date for that code and side.
     */
    Map<String, Integer> holdAmountMap = new HashMap<>();
    /**
     * Order here fixes the display order. buildDisplayLists walks this array, so inserting a field
     * shifts every later row index in rowViews and valueViews.
     */
    String[] balanceFieldNames = new String[]{
            "date", "money_type", "pre_rights_balance", "rights_balance", "market_balance", "enable_balance",
            "client_risk_rate", "real_drop", "real_drop_ratio", "hold_income", "hold_income_ratio",
            "bail_balance", "entrust_balance", "buy_op_balance", "sale_op_balance", "business_fare", "entrust_fare", "in_out_balance", "fetch_balance", "in_impawn_balance", "futu_impawn_balance"};
    private String accountType = "";
    /**
     * Index-aligned pair produced by buildDisplayLists and read by refreshRunnable; entry i of
     * each belongs to row i.
     */
    volatile List<String> labelList = new ArrayList();
    volatile List<String> valueList = new ArrayList();
    TradeQuery fundQuery;
    /**
     * Contracts held, rebuilt by loadStockList. Quote replies update these Stock objects in place,
     * matching on code.
     */
    ArrayList<Stock> stockList = new ArrayList<>();
    TradeQuery holdPositionQuery;
    private TradeQuery balanceQuery;
    private List<StockInfoNew> stockInfoList = new ArrayList<>();
    private static final byte[] fixedBytes = new byte[]{1, 2, 77, 49, 51};
    List<StockInfoNew> queriedStockInfos = new ArrayList<>();
    /**
     * Upper-case contract code to previous settlement price as text; "0.0" is stored when the
     * quote carries no positive value.
     */
    Map<String, String> settlementPriceMap = new HashMap<>();
    CopyOnWriteArrayList<StockInfoNew> codeInfoList = new CopyOnWriteArrayList<>();
    /**
     * Replaced with a new list from buildPositionList on every full (3001) quote reply;
     * getHoldProfit iterates it.
     */
    List<FutureCodeMessage> positionList = new ArrayList<FutureCodeMessage>();
    float floatProfit = 0; //浮动盈亏
    /**
     * Sum of per-position profits from getHoldProfit, rounded to a whole number; the difference
     * against lastTotalProfit is added to rights_balance.
     */
    float totalProfit = 0;
    /**
     * Like totalProfit, but when the "is_add_profit" config flag is false only negative position
     * profits are summed; its difference against lastAdjustedProfit is added to enable_balance.
     */
    float adjustedProfit = 0f;

    /**
     * Snapshots taken after each 3001 reply. Later price updates show only the profit change since
     * that snapshot on top of the server balances.
     */
    float lastAdjustedProfit = 0;
    float lastTotalProfit = 0;
    /**
     * Upper-case contract code (no suffix) to latest price as text. Only the 3001 branch adds
     * codes; 4001 replies and pushes only overwrite codes already present.
     */
    Map<String, String> latestPriceMap = new HashMap<>();

    StringBuilder codeBuilder = new StringBuilder();


    // 各持仓盈亏
    private Map<String, Double> profitMap = new HashMap<>();

    /**
     * Rotation shown on the refresh header icon; onWellebexInitPage sets its repeat count to 20.
     */
    RotateAnimation refreshAnimation;
    boolean refreshing = false; // 记录是否处于刷新状态
    long refreshDuration = 0;

    /**
     * Fetches every row view, builds the parallel view arrays, and loads the refresh animation;
     * accountType is read from the current session's regulation code.
     */
    @Override
    protected void onWellebexInitPage() {
        // Lets the layout extend under the status bar and asks for dark status-bar icons.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        accountType = HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession().getRegulationCode();
        getIntent();


        this.dateRow = (RelativeLayout) this.findViewById(R.id.list1_r_date);
        this.dateLabel = (TextView) this.findViewById(R.id.list1_text_date);
        this.dateValue = (TextView) this.findViewById(R.id.list1_date);
        this.moneyTypeRow = (RelativeLayout) this.findViewById(R.id.list_r_money_type);
        this.moneyTypeLabel = (TextView) this.findViewById(R.id.list_text_money_type);
        this.moneyTypeValue = (TextView) this.findViewById(R.id.list_money_type);
        this.preRightsBalanceRow = (RelativeLayout) this.findViewById(R.id.list_r_pre_rights_balance);
        this.preRightsBalanceLabel = (TextView) this.findViewById(R.id.list_text_pre_rights_balance);
        this.preRightsBalanceValue = (TextView) this.findViewById(R.id.list_pre_rights_balance);
        this.equityBalanceRow = (RelativeLayout) this.findViewById(R.id.list_r_equity_balance);
        this.equityBalanceLabel = (TextView) this.findViewById(R.id.list_text_equity_balance);
        this.equityBalanceValue = (TextView) this.findViewById(R.id.list_equity_balance);
        this.marketBalanceRow = (RelativeLayout) this.findViewById(R.id.list_r_market_balance);
        this.marketBalanceLabel = (TextView) this.findViewById(R.id.list_text_market_balance);
        this.marketBalanceValue = (TextView) this.findViewById(R.id.list_market_balance);
        this.enableBalanceRow = (RelativeLayout) this.findViewById(R.id.list_r_enable_balance);
        this.enableBalanceLabel = (TextView) this.findViewById(R.id.list_text_enable_balance);
        this.enableBalanceValue = (TextView) this.findViewById(R.id.list_enable_balance);
        this.clientRiskRateRow = (RelativeLayout) this.findViewById(R.id.list_r_client_risk_rate);
        this.clientRiskRateLabel = (TextView) this.findViewById(R.id.list_text_client_risk_rate);
        this.clientRiskRateValue = (TextView) this.findViewById(R.id.list_value_client_risk_rate);
        this.dropIncomeFloatRow = (RelativeLayout) this.findViewById(R.id.list_r_drop_income_float);
        this.dropIncomeFloatLabel = (TextView) this.findViewById(R.id.list_text_drop_income_float);
        this.dropIncomeFloatValue = (TextView) this.findViewById(R.id.list_value_drop_income_float);
        this.dropIncomeFloatRateRow = (RelativeLayout) this.findViewById(R.id.list_r_drop_income_float_roate);
        this.dropIncomeFloatRateLabel = (TextView) this.findViewById(R.id.list_text_drop_income_float_roate);
        this.dropIncomeFloatRateValue = (TextView) this.findViewById(R.id.list_value_drop_income_float_roate);
        this.holdIncomeRow = (RelativeLayout) this.findViewById(R.id.list_r_hold_income);
        this.holdIncomeLabel = (TextView) this.findViewById(R.id.list_text_hold_income);
        this.holdIncomeValue = (TextView) this.findViewById(R.id.list_value_hold_income);
        this.holdIncomeRateRow = (RelativeLayout) this.findViewById(R.id.list_r_hold_income_roate);
        this.holdIncomeRateLabel = (TextView) this.findViewById(R.id.list_text_hold_income_roate);
        this.holdIncomeRateValue = (TextView) this.findViewById(R.id.list_value_hold_income_roate);
        this.holdMarginRow = (RelativeLayout) this.findViewById(R.id.list_r_hold_margin);
        this.holdMarginLabel = (TextView) this.findViewById(R.id.list_text_hold_margin);
        this.holdMarginValue = (TextView) this.findViewById(R.id.list_value_hold_margin);
        this.preEntrustBalanceRow = (RelativeLayout) this.findViewById(R.id.list_r_pre_entrust_balance);
        this.preEntrustBalanceLabel = (TextView) this.findViewById(R.id.list_text_pre_entrust_balance);
        this.preEntrustBalanceValue = (TextView) this.findViewById(R.id.list_value_pre_entrust_balance);
        this.outPremiumRow = (RelativeLayout) this.findViewById(R.id.list_r_out_premium);
        this.outPremiumLabel = (TextView) this.findViewById(R.id.list_text_out_premium);
        this.outPremiumValue = (TextView) this.findViewById(R.id.list_value_out_premium);
        this.inPremiumRow = (RelativeLayout) this.findViewById(R.id.list_r_in_premium);
        this.inPremiumLabel = (TextView) this.findViewById(R.id.list_text_in_premium);
        this.inPremiumValue = (TextView) this.findViewById(R.id.list_value_in_premium);
        this.businessFareRow = (RelativeLayout) this.findViewById(R.id.list_r_business_fare);
        this.businessFareLabel = (TextView) this.findViewById(R.id.list_text_business_fare);
        this.businessFareValue = (TextView) this.findViewById(R.id.list_value_business_fare);
        this.entrustFareRow = (RelativeLayout) this.findViewById(R.id.list_r_entrust_fare);
        this.entrustFareLabel = (TextView) this.findViewById(R.id.list_text_entrust_fare);
        this.entrustFareValue = (TextView) this.findViewById(R.id.list_value_entrust_fare);
        this.intOutBalanceRow = (RelativeLayout) this.findViewById(R.id.list_r_int_out_balance);
        this.intOutBalanceLabel = (TextView) this.findViewById(R.id.list_text_int_out_balance);
        this.intOutBalanceValue = (TextView) this.findViewById(R.id.list_value_int_out_balance);
        this.fetchBalanceRow = (RelativeLayout) this.findViewById(R.id.list_r_fetch_balance);
        this.fetchBalanceLabel = (TextView) this.findViewById(R.id.list_text_fetch_balance);
        this.fetchBalanceValue = (TextView) this.findViewById(R.id.list_value_fetch_balance);
        this.inImpawnBalanceRow = (RelativeLayout) this.findViewById(R.id.list_rin_impawn_balance);
        this.inImpawnBalanceLabel = (TextView) this.findViewById(R.id.lis_text_in_impawn_balance);
        this.inImpawnBalanceValue = (TextView) this.findViewById(R.id.list_value_in_impawn_balance);
        this.futuImpawnBalanceRow = (RelativeLayout) this.findViewById(R.id.list_r_futu_impawn_balance);
        this.futuImpawnBalanceLabel = (TextView) this.findViewById(R.id.list_text_futu_impawn_balance);
        this.futuImpawnBalanceValue = (TextView) this.findViewById(R.id.list_value_futu_impawn_balance);
        // These three arrays must list their rows in the same order as balanceFieldNames;
        // refreshRunnable pairs valueList[i] with valueViews[i] and rowViews[i] purely by index.
        this.rowViews = new RelativeLayout[]{this.dateRow, this.moneyTypeRow, this.preRightsBalanceRow, this.equityBalanceRow, this.marketBalanceRow, this.enableBalanceRow, this.clientRiskRateRow, this.dropIncomeFloatRow, this.dropIncomeFloatRateRow, this.holdIncomeRow, this.holdIncomeRateRow, this.holdMarginRow, this.preEntrustBalanceRow, this.outPremiumRow, this.inPremiumRow, this.businessFareRow, this.entrustFareRow,
                this.intOutBalanceRow, this.fetchBalanceRow, this.inImpawnBalanceRow, this.futuImpawnBalanceRow};
        this.labelViews = new TextView[]{this.dateLabel, this.moneyTypeLabel, this.preRightsBalanceLabel, this.equityBalanceLabel, this.marketBalanceLabel, this.enableBalanceLabel, this.clientRiskRateLabel, this.dropIncomeFloatLabel, this.dropIncomeFloatRateLabel, this.holdIncomeLabel, this.holdIncomeRateLabel, this.holdMarginLabel, this.preEntrustBalanceLabel,
                this.outPremiumLabel, this.inPremiumLabel, this.businessFareLabel, this.entrustFareLabel, this.intOutBalanceLabel, this.fetchBalanceLabel, this.inImpawnBalanceLabel, this.futuImpawnBalanceLabel};
        this.valueViews = new TextView[]{this.dateValue, this.moneyTypeValue, this.preRightsBalanceValue, this.equityBalanceValue, this.marketBalanceValue, this.enableBalanceValue, this.clientRiskRateValue, this.dropIncomeFloatValue, this.dropIncomeFloatRateValue, this.holdIncomeValue, this.holdIncomeRateValue, this.holdMarginValue, this.preEntrustBalanceValue,
                this.outPremiumValue, this.inPremiumValue, this.businessFareValue, this.entrustFareValue, this.intOutBalanceValue, this.fetchBalanceValue, this.inImpawnBalanceValue, this.futuImpawnBalanceValue};
        refreshAnimation = (RotateAnimation)AnimationUtils.loadAnimation(this,R.anim.refresh_rotating);
        refreshAnimation.setRepeatCount(20);
    }
    @Override
    protected void createTitleView() {
        super.createTitleView();
        mHeaderView.addButtons(0, new HeaderTypeName[]{new HeaderTypeName("head_btn_back", null)});
        mHeaderView.addButtons(1, new HeaderTypeName[]{new HeaderTypeName("head_btn_refresh", R.drawable.refresh_img_day)});//资金刷新按钮
    }

    /**
     * Restarts the rotation from the beginning by clearing any running animation first. The
     * refreshing flag set here makes a later 1508 reply show the success toast.
     */
    private void startRefreshAnimation(long duration) {
        refreshing = true;
        refreshIcon.clearAnimation();
        refreshIcon.startAnimation(refreshAnimation);
        refreshDuration = duration;
    }
    /**
     * Assigned in onHeaderClick from the refresh button's first child; startRefreshAnimation uses
     * it, so it must be set before that method runs.
     */
    ImageView refreshIcon;

    /**
     * Restarts the spinner and reloads positions only; unlike the header refresh, it sends no fund
     * query.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startRefreshAnimation(200L);
            loadStockList();
        }
    };

    /**
     * Does nothing when there is no session or no hold query. Otherwise it sends the 1539 position
     * request and rebuilds stockList from the contract codes held by the session's hold query.
     */
    final void loadStockList(){
        Session session = HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession();

        if (session == null) {
            return;
        } else {
            // The hold query is looked up under fund account concatenated with trade server.
            this.holdPositionQuery = session.getHoldQuery(session.getFundAccount() + session.getTradeServer());

            if (this.holdPositionQuery == null) {
                return;
            }

            if (this.holdPositionQuery.b() > 0) {
                // The request is sent before stockList is cleared and refilled below; the 1539
                // reply asks for quotes on whatever stockList holds when that reply is handled.
                requestHoldPositions();
                stockList.clear();
                latestPriceMap.clear();
                stockInfoList.clear();
                // Declared outside the loop, so a contract that Tool.getCodeMessage does not know
                // keeps the market of the previous contract; if no earlier contract set a market,
                // it stays empty and the contract is skipped.
                String market = "";
                for (int i = 0; i < holdPositionQuery.b(); ++i) {
                    holdPositionQuery.a(i);
                    String code = holdPositionQuery.b("contract_code");
                    CodeMessage codeMessage = Tool.getCodeMessage(code);
                    if (codeMessage != null) {
                        code = codeMessage.getCode();
                        market = codeMessage.getMarket();
                    }
                    String stockCode = Tool.getCodeWithoutSuffix(code);
                    if (!Tool.isEmpty(stockCode) && !Tool.isEmpty(market)) {
                        Stock stock = new Stock();
                        // Codes are upper-cased because latestPriceMap, settlementPriceMap and the
                        // profit keys all use upper-case codes.
                        stock.setCodeAndType(stockCode.toUpperCase(), market);
                        this.stockList.add(stock);
                    }

                }
            }
        }
    }

    @Override
    public void onHeaderClick(String buttonType){
        if (buttonType.equals("head_btn_refresh")) {
            // The icon is taken as child 0 of the button's RelativeLayout; if that is null,
            // nothing is requested.
            refreshIcon = (ImageView) ((RelativeLayout) mHeaderView.findViewWithTag("head_btn_refresh")).getChildAt(0);
            if (refreshIcon == null)
                return;
            startRefreshAnimation(200);
            RequestAPI.queryFuturesFund(requestHandler);
        } else {
            super.onHeaderClick(buttonType);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler realtimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3001 || msg.what == 4001) {
                ArrayList list = new ArrayList();
                List<Realtime> realtimeList = ((DataCenterMessage) msg.obj).getDataList(list);
                // 4001 path: prices are written only for codes already in latestPriceMap. The
                // snapshot totals are not updated, so the profit change keeps adding up against
                // the last 3001 pass.
                if (msg.what == 4001){
                    for (int j = 0; j < realtimeList.size();j++) {
                        for (int k = 0;k < stockList.size(); k++) {
                            Realtime realtime = realtimeList.get(j);
                            Stock temp = realtimeList.get(j).getStock();
                            if (stockList.get(k).getCode().equals(temp.getCode())) {
                                stockList.get(k).setStockName(temp.getStockName());
                                stockList.get(k).getmCodeInfoNew().setStockName(temp.getStockName());
                                stockList.get(k).setNewPrice((float) realtime.getNewPrice());
                                stockList.get(k).setPrevClosePrice((float) realtime.getPreClose());
                                stockList.get(k).setPrevSettlementPrice((float) realtime.getPreSettlement());
                                stockList.get(k).setNewPrice((float)realtime.getNewPrice());
                                stockList.get(k).setChiCang(realtime.getOpenInterest());
                                stockList.get(k).setRiZeng(realtime.getOpenInterestChange() + "");
                                stockList.get(k).setAmount(realtime.getAmount() + "");
                                // Remove-then-put leaves a single entry. Unlike the 3001 branch
                                // and receiveAuto, a settlement price does not override the new
                                // price here.
                                if (latestPriceMap.containsKey(temp.getCode().toUpperCase())) {
                                    latestPriceMap.remove(temp.getCode().toUpperCase());
                                    latestPriceMap.put(temp.getCode().toUpperCase(), realtime.getNewPrice() + "");
                                }
                            }

                        }
                    }

                    // Profit must be recomputed before refreshBalanceValues, because that method
                    // reads totalProfit and adjustedProfit.
                    getHoldProfit();
                    refreshBalanceValues();
                } else if (msg.what == 3001){
                    // The full reply starts from an empty price map, so codes no longer returned
                    // by the quote source drop out of the profit sum.
                    latestPriceMap.clear();
                    for (int j = 0; j < realtimeList.size();j++) {
                        for (int k = 0;k < stockList.size(); k++) {
                            Stock temp = realtimeList.get(j).getStock();
                            if (stockList.get(k).getCode().equals(temp.getCode())) {
                                stockList.get(k).setStockName(temp.getStockName());
                                stockList.get(k).getmCodeInfoNew().setStockName(temp.getStockName());
                                stockList.get(k).setNewPrice((float)realtimeList.get(j).getNewPrice());
                                stockList.get(k).setPrevClosePrice((float)realtimeList.get(j).getPreClose());
                                stockList.get(k).setPrevSettlementPrice((float) realtimeList.get(j).getPreSettlement());
                                stockList.get(k).setNewPrice((float)realtimeList.get(j).getNewPrice());
                                stockList.get(k).setChiCang(realtimeList.get(j).getOpenInterest());
                                stockList.get(k).setRiZeng(realtimeList.get(j).getOpenInterestChange() + "");
                                stockList.get(k).setAmount(realtimeList.get(j).getAmount() + "");
                                // A zero or negative new price is stored as "0.0"; getHoldProfit
                                // then skips the position-profit update for that code.
                                if (realtimeList.get(j).getNewPrice() > 0) {
                                    latestPriceMap.put(temp.getCode().toUpperCase(),realtimeList.get(j).getNewPrice() + "");
                                } else {
                                    latestPriceMap.put(temp.getCode().toUpperCase(),"0.0");
                                }
                                // A positive getSettlement() replaces the getNewPrice() value just stored, so getSettlement() wins
                                // as the latest price.
                                if (realtimeList.get(j).getSettlement()>0){
                                    latestPriceMap.put(temp.getCode().toUpperCase(),realtimeList.get(j).getSettlement() + "");
                                }
                                if (realtimeList.get(j).getPreSettlement() > 0) {
                                    settlementPriceMap.put(temp.getCode().toUpperCase(),realtimeList.get(j).getPreSettlement() + "");
                                } else {
                                    settlementPriceMap.put(temp.getCode().toUpperCase(),"0.0");
                                }
                            }
                        }
                    }

                    positionList.clear();
                    // The reassignment replaces the list object; the clear above only affects the
                    // old list.
                    positionList = buildPositionList(holdPositionQuery);
                    getHoldProfit();
                    // Taking the snapshot right after the recompute makes both deltas in
                    // refreshBalanceValues zero, so this pass shows the server balances unchanged.
                    lastTotalProfit = totalProfit;
                    lastAdjustedProfit = adjustedProfit;
                    refreshBalanceValues();
                    // c is called before b, as in onResume; the push listener is registered again
                    // after each full quote reply while the page is shown.
                    if (isActive) {
                        AutoPushUtil.unregister(FutureTradeQuery.this);
                        AutoPushUtil.register(FutureTradeQuery.this);
                    }
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    HsHandler requestHandler = new HsHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == null) {
                return;
            }
            if (msg.obj instanceof INetworkEvent) {
                INetworkEvent event = (INetworkEvent) msg.obj;
                int functionId = event.k();
                if (functionId == 217) {
                    MacsStockExQuery query = new MacsStockExQuery(event.l());
                    queriedStockInfos.clear();
                    for (int i = 0; i < query.b(); i++) {
                        query.a(i);
                        codeBuilder.toString().split(",");
                    }
                    codeInfoList.addAll(queriedStockInfos);
                } else if (functionId == 1508) {
                    if (refreshing) {
                        TradeTools.showToast("刷新成功");
                    }
                    fundQuery = new TradeQuery(event.l());
                    loadBalanceData(fundQuery);
                    loadStockList();
                } else if (functionId == 1539) {
                    // Position reply: both today maps are cleared first, so each reply rebuilds
                    // them from scratch.
                    TablePacket packet = new TablePacket(event.l());
                    String tradeDate = HsConfiguration.getInstance().getTradeSessionManager().getTradeDate();
                    holdAmountMap.clear();
                    todayOpenPriceMap.clear();
                    for (int i = 0; i < packet.b(); i++) {
                        packet.a(i);
                        String hedgeType = packet.b("hedge_type");
                        String openDate = packet.b("open_date");
                        String currentAmount = packet.b("current_amount");
                        String productType = packet.b("futu_product_type");
                        String dropAmount = "0";
                        HsLog.d("==============" + openDate + "====hedge_type=" + hedgeType + "====" + currentAmount + "======" + productType);
                        // 只统计当日开仓的投机持仓
                        if (HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession().getRegulationCode().equals("3")) {
                            // Regulation code "3": only hedge type "0" positions opened on the
                            // trade date, with non-zero current amount and product type other than
                            // "8", are counted.
                            if (!hedgeType.equals("0") || !tradeDate.equals(openDate) || "0".equals(currentAmount) || "8".equals(productType)) {
                                continue;
                            }
                        } else if (HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession().getRegulationCode().equals("4")
                                || HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession().getRegulationCode().equals("2")) {
                            // Codes "4" and "2" also drop rows whose drop_amount equals
                            // current_amount. Other regulation codes keep every row, with drop
                            // amount "0".
                            dropAmount = packet.b("drop_amount");
                            if (!hedgeType.equals("0") || !tradeDate.equals(openDate) || "0".equals(currentAmount) || dropAmount.equals(currentAmount)
                                    || "8".equals(productType)) {
                                continue;
                            }
                        }
                        String openPrice = packet.b("futu_open_price");
                        String contractCode = packet.b("contract_code");
                        String entrustBs = packet.b("entrust_bs");
                        // Keyed by direction digit, so "买入" and "卖出" rows meet the earlier rows of their side.
                        entrustBs = "1".equals(entrustBs) || "买入".equals(entrustBs) ? "1" : "2";
                        CodeMessage codeMessage = Tool.getCodeMessage(contractCode);
                        if (codeMessage != null) {
                            contractCode = codeMessage.getCode();
                        }
                        String code = Tool.getCodeWithoutSuffix(contractCode);
                        // Net amount opened today. Example: current "5", drop "2" gives 3; a
                        // non-numeric drop_amount throws NumberFormatException out of the handler.
                        int amount = Double.valueOf(Tool.round(0, currentAmount)).intValue() - Double.valueOf(dropAmount).intValue();
                        // The first row for a code and side stores its open price as parsed; later
                        // rows are merged into the weighted average below.
                        if (holdAmountMap.get(code.toUpperCase() + entrustBs) == null) {
                            if (!entrustBs.equals("1") && !"买入".equals(entrustBs)) {
                                holdAmountMap.put(code.toUpperCase() + "2", amount);
                                todayOpenPriceMap.put(code.toUpperCase() + "2", Double.parseDouble(openPrice));
                            } else {
                                holdAmountMap.put(code.toUpperCase() + "1", amount);
                                todayOpenPriceMap.put(code.toUpperCase() + "1", Double.parseDouble(openPrice));
                            }
                        } else {
                            // 按数量加权计算当日开仓均价
                            double oldOpenPrice = todayOpenPriceMap.get(code.toUpperCase() + entrustBs).doubleValue();
                            // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so the price is kept to
                            // four decimals, for example "3500.12345" becomes 3500.1235.
                            double newOpenPrice = new BigDecimal(openPrice).setScale(4, 4).doubleValue();
                            if (!entrustBs.equals("1") && !"买入".equals(entrustBs)) {
                                int oldAmount = holdAmountMap.get(code.toUpperCase() + "2").intValue();
                                int totalAmount = oldAmount + amount;
                                // Weighted average: 2 lots at 3490 then 3 lots at 3500 give
                                // (3490*2 + 3500*3) / 5 = 3496. A zero totalAmount gives NaN or
                                // Infinity rather than an exception.
                                todayOpenPriceMap.put(code.toUpperCase() + "2", (oldOpenPrice * oldAmount + newOpenPrice * amount) / totalAmount);
                                holdAmountMap.put(code.toUpperCase() + "2", totalAmount);
                            } else {
                                int oldAmount = holdAmountMap.get(code.toUpperCase() + "1").intValue();
                                int totalAmount = oldAmount + amount;
                                todayOpenPriceMap.put(code.toUpperCase() + "1", (oldOpenPrice * oldAmount + newOpenPrice * amount) / totalAmount);
                                holdAmountMap.put(code.toUpperCase() + "1", totalAmount);
                            }
                        }
                    }
                    // Quotes are requested only after the today maps are ready, so the following
                    // 3001 reply computes profit with this reply's data.
                    if (stockList.size() > 0) {
                        H5DataCenter.getInstance().requestQuotes(stockList, realtimeHandler, "");
                    }
                }
            }
        }

        @Override
        public void a() {
        }

        @Override
        public void a(Message message) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        // With lastTotalProfit at 0, loadBalanceData does not shift client_risk_rate by profit
        // until the next 3001 pass takes a new snapshot.
        lastTotalProfit = 0;
        labelMap.clear();
        valueMap.clear();
        Session session = HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession();
        // The fund query is keyed by account content plus trade server, a different key than the
        // hold query in loadStockList.
        this.fundQuery = session.getFundQuery(session.getAccountContent() + session.getTradeServer());
        loadBalanceData(this.fundQuery);
        loadStockList();
        // Unregistering first keeps a single registration when onResume runs again.
        AutoPushUtil.unregister(this);
        AutoPushUtil.register(this);
    }

    private void requestHoldPositions() {
        // Position query request asking for up to "2000" entries; the reply comes back on
        // requestHandler as 1539.
        TablePacket positionPacket = new TablePacket(111, 1539);
        positionPacket.a("request_num", "2000");
        RequestAPI.send(this.requestHandler, positionPacket);
    }

    @Override
    public void onPause() {
        super.onPause();
        AutoPushUtil.unregister(this);
        isActive = false;
        lastTotalProfit = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup layout) {
        View.inflate(context, R.layout.fund_query, this.getMainLayout());
    }


    /**
     * Rebuilds the profit-dependent values from the server balances in fundQuery plus the profit
     * change since the last 3001 snapshot, then updates the display lists and posts a view
     * refresh. It is synchronized on this, like getHoldProfit, so the two never interleave.
     */
    final void refreshBalanceValues() {
        synchronized (this) {
            // Example: snapshot 1200, now 1700, gives rightsDelta 500; right after a 3001 pass
            // both deltas are 0.
            double rightsDelta = totalProfit - lastTotalProfit;
            double enableDelta = adjustedProfit - lastAdjustedProfit;
            double enableBalance = 0.0D;
            double bailBalance = 0.0D;
            double rightsBalance = 0.0D;

            // Any failure here, including a null fundQuery, leaves the later balances at 0.0, and
            // the rows they guard are left unchanged.
            try {
                if (!Tool.isEmpty(this.fundQuery.b("enable_balance"))) {
                    enableBalance = Double.parseDouble(this.fundQuery.b("enable_balance"));
                }

                if (!Tool.isEmpty(this.fundQuery.b("bail_balance"))) {
                    bailBalance = Double.parseDouble(this.fundQuery.b("bail_balance"));
                }

                if (!Tool.isEmpty(this.fundQuery.b("rights_balance"))) {
                    rightsBalance = Double.parseDouble(this.fundQuery.b("rights_balance"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.valueMap.remove("hold_income");
            this.valueMap.put("hold_income",holdProfitText);

            this.valueMap.remove("my_top");
            this.valueMap.put("my_top",Tool.round(totalProfit, 2));
            // A zero or unparsed server balance keeps the value loadBalanceData wrote.
            if (enableBalance != 0.0D) {
                this.valueMap.remove("enable_balance");
                String enableBalanceStr = Tool.round(enableBalance + enableDelta, 2);
                this.valueMap.put("enable_balance",enableBalanceStr);
            }

            if (rightsBalance != 0.0) {
                this.valueMap.remove("r");
                String rightsBalanceStr = Tool.round(rightsBalance + rightsDelta, 2);
                this.valueMap.put("rights_balance",rightsBalanceStr);
            }

            // Risk rate uses profit-adjusted rights: bail 20000 and rights 100000 plus delta 500
            // give 20000 / 100500 * 100, shown as 19.90%.
            if (bailBalance != 0.0D) {
                this.valueMap.remove("client_risk_rate");
                double totalRights = rightsBalance + rightsDelta;
                String clientRiskRateStr;
                if (totalRights == 0.0D) {
                    clientRiskRateStr = Tool.round(0.0D, 2) + "%";
                    this.valueMap.put("client_risk_rate",clientRiskRateStr);
                } else {
                    clientRiskRateStr = Tool.round(bailBalance / totalRights * 100.0D, 2) + "%";
                    this.valueMap.put("client_risk_rate",clientRiskRateStr);
                }
            }

            this.valueMap.remove("hold_profit");
            String holdProfitStr = Tool.round(floatProfit, 2);
            this.valueMap.put("hold_profit",holdProfitStr);

            // Ratio of the mark-to-market text to bail: 800.00 over 20000 gives 4.00%; an
            // unparsable holdProfitText such as "--" counts as 0.
            if (bailBalance != 0.0D) {
                this.valueMap.remove("hold_income_ratio");
                double holdIncome = (double) Tool.parseFloat(holdProfitText, 0.0F);
                String holdIncomeRatioStr = Tool.round(holdIncome / bailBalance * 100.0D, 2) + "%";
                this.valueMap.put("hold_income_ratio",holdIncomeRatioStr);
            }
            // Both steps post to requestHandler, so the row-hiding runnable from buildDisplayLists
            // runs before refreshRunnable.
            this.buildDisplayLists();
            this.postRefresh();
        }
    }
    @Override
    public CopyOnWriteArrayList<StockInfoNew> getCodeInfos() {
        codeInfoList.clear();
        for (int i = 0; i < stockList.size(); i++) {
            codeInfoList.add(stockList.get(i).getmCodeInfoNew());
        }

        return codeInfoList;
    }

    @Override
    public void receiveAuto(Realtime realtime) {
        // Only codes known from a 3001 pass are updated, and a positive getSettlement() overrides getNewPrice(), as in
        // realtimeHandler.
        if (latestPriceMap.containsKey(realtime.getCode().toUpperCase())) {
            latestPriceMap.remove(realtime.getCode().toUpperCase());
            latestPriceMap.put(realtime.getCode().toUpperCase(), realtime.getNewPrice() + "");
            if (realtime.getSettlement() > 0.0) {
                latestPriceMap.put(realtime.getCode().toUpperCase(),realtime.getSettlement() + "");
            }
        }
        // Recompute and redisplay run for every push, even when the pushed code is not in
        // latestPriceMap.
        getHoldProfit();
        refreshBalanceValues();
    }

    /**
     * Set true in onResume and false in onPause; the 3001 branch re-registers pushes only while
     * true.
     */
    Boolean isActive = true;

    /**
     * Computes per-position profit against the average position price and the mark-to-market total
     * against today's open price or previous settlement, storing totalProfit, adjustedProfit and
     * holdProfitText. It returns early with nothing changed when positionList is null or empty.
     */
    public void getHoldProfit() {
        synchronized (this) {
            if (positionList != null && positionList.size() != 0) {
                // The wrapper is a view of positionList, not a copy, and is never null.
                List<FutureCodeMessage> positions = Collections.synchronizedList(positionList);
                if (positions == null) {
                    return;
                }
                HsLog.d("==================计算开始=================");
                double totalYingKui = 0.0;
                float totalProfit_1 = 0;
                float adjustedProfit_1 = 0f;
                for (int i = 0; i < positions.size(); i++) {
                    FutureCodeMessage codeMessage = positions.get(i);
                    String code = (Tool.getCodeWithoutSuffix(codeMessage.getContract_code().toUpperCase()));
                    String buyOrSale = codeMessage.getEntrust_bs();
                    double sum = 0.0F;
                    if (code == null || positions.size() == 0) {
                        continue;
                    }
                    // profitMap keeps values across calls; a position whose price check below
                    // fails contributes its previous value, or 0 on first sight.
                    if (!profitMap.containsKey(code.toUpperCase() + buyOrSale)) {
                        profitMap.put(code.toUpperCase() + buyOrSale, sum);
                    }
                    // Positions without a latest price are left out of every sum in this pass.
                    if (!latestPriceMap.isEmpty() && latestPriceMap.containsKey(code.toUpperCase())) {
                        String position_price = codeMessage.getAv_position_price();
                        String old_fu_avg_price = positions.get(i).getFutu_average_price();
                        String real_amount = codeMessage.getReal_amount();
                        // Empty price fields count as 0, but a non-numeric text throws
                        // NumberFormatException and ends the whole pass.
                        float fPositionPrice = !Tool.isEmpty(position_price) ? Float.parseFloat(position_price) : 0;
                        float fFutuPositionPrice = !Tool.isEmpty(old_fu_avg_price) ? Float.parseFloat(old_fu_avg_price) : 0;
                        int iRealAmount = !Tool.isEmpty(real_amount) ? Integer.parseInt(real_amount) : 0;
                        int iFtuHand = !Tool.isEmpty(codeMessage.getAmount_per_hand()) ? Integer.parseInt(codeMessage.getAmount_per_hand()) : 0;
                        Double dLatestPrice;
                        if (latestPriceMap.get(code.toUpperCase()) == null) {
                            continue;
                        }
                        if (!profitMap.containsKey(code.toUpperCase() + buyOrSale)) {
                            profitMap.put(code.toUpperCase() + buyOrSale, sum);
                        }
                        String settlementPrice = "0";
                        if (settlementPriceMap != null) {
                            settlementPrice = settlementPriceMap.get(code.toUpperCase());
                        }
                        dLatestPrice = Double.parseDouble(latestPriceMap.get(code.toUpperCase()));
                        double lastSettlementPrice = Double.parseDouble(settlementPrice);
                        int tasAmount = positions.get(i).getTas_current_amount();
                        HsLog.d("================code==" + code + "=====new=" + dLatestPrice + "=====昨结算=" + lastSettlementPrice);
                        // Direction "2" or "卖出" is a sell; any other entrust_bs, including "1" and
                        // "买入", is handled as a buy.
                        if (positions.size() != 0 && ("卖出".equals(positions.get(i).getEntrust_bs()) || "2".equals(positions.get(i).getEntrust_bs()))) {
                            int todayAmount = getHoldAmount(code.toUpperCase() + "2");
                            if (fPositionPrice != 0 && dLatestPrice != 0) {
                                profitMap.remove(code.toUpperCase());
                                // Short profit is (average price - latest) * (real - tas) * lots
                                // per hand, rounded to whole units: 3520 vs 3500, 5 held, 0 tas,
                                // 10 per hand gives 1000.
                                profitMap.put(code.toUpperCase() + buyOrSale, Double.valueOf(String.format("%.0f", (fPositionPrice - dLatestPrice) * (iRealAmount - tasAmount) * iFtuHand)));
                            }
                            HsLog.d("==========卖出======today=" + todayAmount + "========real——amount=" + iRealAmount + "=======" + todayOpenPriceMap.get(code.toUpperCase() + "2"));
                            // With lots opened today, those lots are marked from today's open
                            // price and the rest from previous settlement; if no today open price
                            // exists, this position adds nothing to the total.
                            if (todayAmount > 0) {
                                if (todayOpenPriceMap.get(code.toUpperCase() + "2") != null) {
                                    double today_open_price = todayOpenPriceMap.get(code.toUpperCase() + "2");
                                    HsLog.d("================today_open_price=" + today_open_price);
                                    double dangrizhuang = (today_open_price - dLatestPrice) * todayAmount * iFtuHand;
                                    totalYingKui += dangrizhuang;
                                    HsLog.d("================当日持仓盈亏=" + dangrizhuang);
                                    // Historic part excludes tas and today's lots: short at prev
                                    // settlement 3480, latest 3500, real 5, today 2, 10 per hand
                                    // gives (3480 - 3500) * 3 * 10 = -600.
                                    double lishizhuang = (lastSettlementPrice - dLatestPrice) * (iRealAmount - tasAmount - todayAmount) * iFtuHand;
                                    totalYingKui += lishizhuang;
                                    HsLog.d("================历史持仓盈亏=" + (lastSettlementPrice - dLatestPrice) * (iRealAmount - todayAmount) * iFtuHand);
                                }
                            } else {
                                // Without today lots, the whole held amount less tas is marked
                                // from previous settlement, but only when both prices are
                                // non-zero.
                                if (lastSettlementPrice != 0 && dLatestPrice != 0) {
                                    double result1 = (lastSettlementPrice - dLatestPrice) * (iRealAmount - tasAmount) * iFtuHand;
                                    totalYingKui += result1;
                                    HsLog.d("================历史持仓盈亏=" + (lastSettlementPrice - dLatestPrice) * (iRealAmount - todayAmount) * iFtuHand);
                                }
                            }
                        } else {
                            // Long side mirrors the short side with the price difference reversed:
                            // latest 3500, average 3470, 5 held, 10 per hand gives 1500 position
                            // profit; today 2 at 3490 and prev settlement 3480 give 200 + 600 =
                            // 800 mark-to-market.
                            int todayAmount = getHoldAmount(code.toUpperCase() + "1");
                            if (fPositionPrice != 0 && dLatestPrice != 0) {
                                profitMap.remove(code.toUpperCase());
                                profitMap.put(code.toUpperCase() + buyOrSale, Double.valueOf(String.format("%.0f", (dLatestPrice - fPositionPrice) * (iRealAmount - tasAmount) * iFtuHand)));
                            }
                            HsLog.d("==============买入==today=" + todayAmount + "========real——amount=" + iRealAmount);
                            if (todayAmount > 0) {
                                if (todayOpenPriceMap.get(code.toUpperCase() + "1") != null) {
                                    double today_open_price = todayOpenPriceMap.get(code.toUpperCase() + "1");
                                    HsLog.d("================today_open_price=" + today_open_price);
                                    double dangrizhuang = (dLatestPrice - today_open_price) * todayAmount * iFtuHand;
                                    totalYingKui += dangrizhuang;
                                    HsLog.d("================当日持仓盈亏=" + dangrizhuang);
                                    double lishizhuang = (dLatestPrice - lastSettlementPrice) * (iRealAmount - tasAmount - todayAmount) * iFtuHand;
                                    totalYingKui += lishizhuang;
                                    HsLog.d("================历史持仓盈亏=" + (dLatestPrice - lastSettlementPrice) * (iRealAmount - todayAmount) * iFtuHand);
                                }
                            } else {
                                if (lastSettlementPrice != 0 && dLatestPrice != 0) {
                                    double result1 = (dLatestPrice - lastSettlementPrice) * (iRealAmount - tasAmount) * iFtuHand;
                                    totalYingKui += result1;
                                    HsLog.d("================历史持仓盈亏=" + (dLatestPrice - lastSettlementPrice) * iRealAmount * iFtuHand);
                                }
                            }
                        }
                        // Every priced position is summed into totalProfit, whatever its sign.
                        totalProfit_1 += profitMap.get(code.toUpperCase() + buyOrSale);
                        // With "is_add_profit" true, adjustedProfit follows totalProfit; otherwise
                        // gains are left out, so available funds shrink with losses but do not
                        // grow with gains.
                        if (HsConfiguration.getInstance().getParamConfig().getBoolean("is_add_profit")) {
                            adjustedProfit_1 += profitMap.get(code.toUpperCase() + buyOrSale);
                        } else {
                            if (profitMap.get(code.toUpperCase() + buyOrSale) < 0)
                                adjustedProfit_1 += profitMap.get(code.toUpperCase() + buyOrSale);
                        }
                    }
                    HsLog.d("================盯市浮盈=" + totalYingKui);
                }
                HsLog.d("==================计算结束=================");
                // Two-decimal formatting then Math.round leaves whole numbers: 1234.56 becomes
                // 1235.
                this.totalProfit = Math.round(Float.parseFloat(String.format("%.2f", totalProfit_1)));
                this.adjustedProfit = Math.round(Float.parseFloat(String.format("%.2f", adjustedProfit_1)));
                // floatProfit ends every pass at 0, and the hold_profit value and both equity sums
                // read it.
                this.floatProfit = Math.round(Float.parseFloat(String.format("%.2f", 0F)));
                // Rounding mode 4 is ROUND_HALF_UP; a total of 800 is shown as "800.00".
                this.holdProfitText = new BigDecimal(totalYingKui).setScale(2, 4).toPlainString();
            } else {
                return;
            }
        }
    }

    /**
     * 根据上一日价格和盈亏，推算历史均价
     * 均价计算：（1000*1000-981*20）/ （1000-20） = 1000.4
     */
    private double calcAveragePrice(FutureCodeMessage codeMessage, String lastPrice) {
        // Old amount, real amount and average price must be numeric text, otherwise parsing
        // throws; the last price comes in as text as well.
        int oldCurAmount = Integer.parseInt(codeMessage.getOld_current_amount());
        int realAccount = Integer.parseInt(codeMessage.getReal_amount());
        double futuAveragePrice = Double.parseDouble(codeMessage.getFutu_average_price());
        double llastPrice = Double.parseDouble(lastPrice);

        double tempPrice = (futuAveragePrice * realAccount - llastPrice * oldCurAmount);
        // The subtraction is int arithmetic but the division is in double, so equal real and old
        // amounts give Infinity or NaN instead of an exception.
        double newAveragePrice = tempPrice / (realAccount - oldCurAmount);
        return newAveragePrice;
    }

    /**
     * Returns 0 for a code and side with nothing opened today, which sends getHoldProfit down its
     * previous-settlement-only branch.
     */
    private int getHoldAmount(String key) {
        if (holdAmountMap.get(key) == null) {
            return 0;
        }

        return holdAmountMap.get(key);
    }

    /**
     * Copies each entry of the hold query into a FutureCodeMessage, keeping prices and amounts as
     * text; only tas_current_amount is parsed here.
     */
    private List<FutureCodeMessage> buildPositionList(TradeQuery holdQuery) {

        List<FutureCodeMessage> resultList = new ArrayList<FutureCodeMessage>();
        for (int i = 0; i < holdQuery.b(); ++i) {
            holdQuery.a(i);
            FutureCodeMessage futureCodeMessage = new FutureCodeMessage();
            String code = holdQuery.b("contract_code");
            CodeMessage codeMessage = Tool.getCodeMessage(code);
            String av_position_price = holdQuery.b("av_position_price");      // 期货建仓均价
            String futu_average_price = holdQuery.b("futu_average_price");
            String enable_amount = holdQuery.b("enable_amount");
            String real_amount = holdQuery.b("real_amount");
            String amount = holdQuery.b("amount_per_hand");
            String real_current_amount = holdQuery.b("today_current_amount");
            String old_cur_amount = holdQuery.b("begin_amount");
            String market = "";
            // When the reply has no lots per hand, the value comes from the contract's code data,
            // or "0" if the code is unknown, which makes every profit for that position zero.
            if (Tool.isEmpty(amount)) {
                if (codeMessage == null) {
                    amount = "0";
                } else {
                    market = codeMessage.getCodeType() + "";
                    market = Tool.getMarketOfCodeType(market);
                    amount = codeMessage.getAmountPerHand() + "";
                }
            }
            String tas_current_amount = holdQuery.b("tas_current_amount");
            // A missing or non-numeric tas amount counts as 0.
            try {
                futureCodeMessage.setTas_current_amount(Integer.parseInt(tas_current_amount));
            } catch (Exception e) {
                futureCodeMessage.setTas_current_amount(0);
            }

            Tool.getExchange(market);
            String buyOrSale = holdQuery.b("entrust_bs");

            futureCodeMessage.setContract_code(code);
            futureCodeMessage.setAv_position_price(av_position_price);
            futureCodeMessage.setFutu_average_price(futu_average_price);
            futureCodeMessage.setEnable_amount(enable_amount);
            futureCodeMessage.setAmount_per_hand(amount);
            futureCodeMessage.setEntrust_bs(buyOrSale);
            futureCodeMessage.setReal_amount(real_amount);
            futureCodeMessage.setReal_current_amount(real_current_amount);
            futureCodeMessage.setOld_current_amount(old_cur_amount);

            resultList.add(futureCodeMessage);

        }
        return resultList;
    }

    // 格式化百分比
    private String formatPercent(String value, String divisor, int precision) {
        // Both strings may carry thousands separators, such as formatMoney output; "1,500.00" over
        // "20,000.00" with precision 2 gives "7.50%". Non-numeric input such as "--" lands in the
        // catch and gives "0.00%".
        try {
            // 移除可能的千分位分隔符和空格
            value = value.replace(",", "").replace(" ", "");
            divisor = divisor.replace(",", "").replace(" ", "");
            // 转换为double类型
            double numerator = Double.parseDouble(value);
            double denominator = Double.parseDouble(divisor);
            // 计算百分比
            double result = (numerator / denominator) * 100;
            // 处理除零情况
            if (denominator == 0) {
                return "0.00%";
            }
            // 根据精度参数选择格式
            DecimalFormat df;
            // Precision 1 to 3 picks that many decimals, any other value rounds to a whole
            // percent. DecimalFormat rounds half-even by default.
            switch (precision) {
                case 1: df = new DecimalFormat("#0.0"); break;
                case 2: df = new DecimalFormat("#0.00"); break;
                case 3: df = new DecimalFormat("#0.000"); break;
                default: df = new DecimalFormat("#0"); // 默认取整
            }
            // 格式化并添加百分比符号
            return df.format(result) + "%";
        } catch (Exception e) {
            // 异常处理，返回默认值
            return "0.00%";
        }
    }

    /**
     * Rebuilds every label and the server-derived values from a fund query result, then updates
     * the display; a null result changes nothing.
     */
    private void loadBalanceData(TradeQuery result) {
        if (result == null) {
            return;
        }
        result.a(-2);
        this.balanceQuery = result;
        // Every name in balanceFieldNames gets a label here, and buildDisplayLists shows only
        // fields that have a label.
        this.labelMap.put("date", "日期");
        this.labelMap.put("money_type", "币种");
        this.labelMap.put("pre_rights_balance", "期初权益");
        this.labelMap.put("rights_balance", "当前权益");
        this.labelMap.put("market_balance", "市值权益");
        this.labelMap.put("enable_balance", "可用资金");
        this.labelMap.put("client_risk_rate", "资金使用率");
        this.labelMap.put("real_drop", "平仓盈亏");
        this.labelMap.put("real_drop_ratio", "平仓盈亏率");
        this.labelMap.put("hold_income", "盯市浮盈");
        this.labelMap.put("hold_income_ratio", "盯市浮盈率");
        this.labelMap.put("bail_balance", "保证金");
        this.labelMap.put("entrust_balance", "挂单保证金");
        this.labelMap.put("buy_op_balance", "支出权利金");
        this.labelMap.put("sale_op_balance", "收入权利金");
        this.labelMap.put("business_fare", "手续费");
        this.labelMap.put("entrust_fare", "挂单手续费");
        this.labelMap.put("in_out_balance", "出入金");
        this.labelMap.put("fetch_balance", "可取资金");
        this.labelMap.put("in_impawn_balance", "货币质押资金");
            this.labelMap.put("futu_impawn_balance", "仓单质押资金");

        result.a(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        String dateStr = sdf.format(date);
        // The date row shows the device's current date, not a date from the reply.
        this.valueMap.put("date", dateStr);
        this.valueMap.put("money_type", result.b("money_type"));
        this.valueMap.put("pre_rights_balance", this.formatMoney(result.b("pre_rights_balance")));
        this.valueMap.put("rights_balance", this.formatMoney(result.b("rights_balance")));


        // getMarketBalance returns "", so this row shows an empty value.
        this.valueMap.put("market_balance", getMarketBalance());
        this.valueMap.put("enable_balance", this.formatMoney(result.b("enable_balance")));
        double rightsBalance = 0.0D;
        double bailBalance = 0.0D;
        try {
            if (!Tool.isEmpty(result.b("bail_balance"))) {
                bailBalance = Double.parseDouble(result.b("bail_balance"));
            }

            if (!Tool.isEmpty(result.b("rights_balance"))) {
                rightsBalance = Double.parseDouble(result.b("rights_balance"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (bailBalance != 0){
                // Profit shifts the rights used for the rate only when both totals are non-zero,
                // which after onResume means after a 3001 snapshot and a later price change.
                if (totalProfit != 0.0F && lastTotalProfit != 0.0F) {
                    rightsBalance += (totalProfit - lastTotalProfit);
                }
                if (rightsBalance == 0.0D) {
                    this.valueMap.put("client_risk_rate", Tool.round(0.0D, 2) + "%");
                } else {
                    this.valueMap.put("client_risk_rate", Tool.round(bailBalance / rightsBalance * 100.0D, 2) + "%");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        this.valueMap.put("real_drop", this.formatMoney(result.b("real_drop")));
        this.valueMap.put("hold_income", holdProfitText);

        this.valueMap.put("bail_balance", this.formatMoney(result.b("bail_balance")));

        // Both ratios divide formatted texts, so they must run after real_drop, hold_income and
        // bail_balance are put; an empty bail shows "--" and yields "0.00%".
        String onDropIncomeFloatRatio = formatPercent(this.valueMap.get("real_drop"), this.valueMap.get("bail_balance"),2);
        this.valueMap.put("real_drop_ratio", onDropIncomeFloatRatio);
        String onHoldIncomeRatio= formatPercent(this.valueMap.get("hold_income"), this.valueMap.get("bail_balance"),2);
        this.valueMap.put("hold_income_ratio", onHoldIncomeRatio);

        this.valueMap.put("entrust_balance", this.formatMoney(result.b("entrust_balance")));
        this.valueMap.put("buy_op_balance", this.formatMoney(result.b("buy_op_balance")));
        this.valueMap.put("sale_op_balance", this.formatMoney(result.b("sale_op_balance")));
        this.valueMap.put("business_fare", this.formatMoney(result.b("business_fare")));
        this.valueMap.put("entrust_fare", this.formatMoney(result.b("entrust_fare")));
        String inBalance = result.b("in_balance");
        String outBalance = result.b("out_balance");
        // Net deposits as in_balance minus out_balance; missing or unparsable amounts count as
        // 0.0, so in "5000" and out empty gives "5000.0".
        String inOutBalance = this.subtractAmounts(inBalance, outBalance);
        this.valueMap.put("in_out_balance", this.formatMoney(inOutBalance));
        this.valueMap.put("fetch_balance", this.formatMoney(result.b("fetch_balance")));
        this.valueMap.put("in_impawn_balance", this.formatMoney(result.b("in_impawn_balance")));
            this.valueMap.put("futu_impawn_balance", this.formatMoney(result.b("futu_impawn_balance")));


        this.buildDisplayLists();
        this.postRefresh();
    }

    /**
     * Equity as previous rights minus previous and current order margin plus option premium
     * received minus premium paid plus floatProfit and dropIncomeTotal. Example 100000 - 0 - 2000
     * + 300 - 100 + 0 + 500 = 98700.
     */
    private String calcCurrentEquity() {
        String preRightsBalance = balanceQuery.b("pre_rights_balance");
        double prb = !Tool.isEmpty(preRightsBalance) ? Double.parseDouble(preRightsBalance) : 0;
        String preEntrustBalanceStr = balanceQuery.b("pre_entrust_balance");
        double preEntrustBalance = !Tool.isEmpty(preEntrustBalanceStr) ? Double.parseDouble(preEntrustBalanceStr) : 0;
        String entrustBalanceStr = balanceQuery.b("entrust_balance");
        double entrustBalance = !Tool.isEmpty(entrustBalanceStr) ? Double.parseDouble(entrustBalanceStr) : 0;
        String buyOpBalanceStr = balanceQuery.b("buy_op_balance");
        double buyOpBalance = !Tool.isEmpty(buyOpBalanceStr) ? Double.parseDouble(buyOpBalanceStr) : 0;
        String saleOpBalanceStr = balanceQuery.b("sale_op_balance");
        double saleOpBalance = !Tool.isEmpty(saleOpBalanceStr) ? Double.parseDouble(saleOpBalanceStr) : 0;
        Double.parseDouble(balanceQuery.b("frozen_fare"));
        double holdIncome = floatProfit;

        // Returned as plain double text, for example "98700.0", with no money formatting.
        return (prb - preEntrustBalance - entrustBalance + saleOpBalance - buyOpBalance + holdIncome + dropIncomeTotal) + "";

    }

    /**
     * Both amounts go through StringUtils.parseDouble with default 0.0.
     */
    private String subtractAmounts(String inBalance, String outBalance) {
        Double inBalanceD = !Tool.isEmpty(inBalance) ? Double.valueOf(StringUtils.parseDouble(inBalance, 0.0)) : 0.0;
        Double outBalanceD = !Tool.isEmpty(outBalance) ? Double.valueOf(StringUtils.parseDouble(outBalance, 0.0)) : 0.0;

        return (inBalanceD - outBalanceD) + "";
    }

    /**
     * Same sum as calcCurrentEquity, returned as plain double text; empty fields count as 0.
     */
    private String calcEquityBalance() {
        String preRightsBalance = balanceQuery.b("pre_rights_balance");
        double prb = !Tool.isEmpty(preRightsBalance) ? Double.parseDouble(preRightsBalance) : 0;
        String preEntrustBalanceStr = balanceQuery.b("pre_entrust_balance");
        double preEntrustBalance = !Tool.isEmpty(preEntrustBalanceStr) ? Double.parseDouble(preEntrustBalanceStr) : 0;
        String entrustBalanceStr = balanceQuery.b("entrust_balance");
        double entrustBalance = !Tool.isEmpty(entrustBalanceStr) ? Double.parseDouble(entrustBalanceStr) : 0;
        String buyOpBalanceStr = balanceQuery.b("buy_op_balance");
        double buyOpBalance = !Tool.isEmpty(buyOpBalanceStr) ? Double.parseDouble(buyOpBalanceStr) : 0;
        String saleOpBalanceStr = balanceQuery.b("sale_op_balance");
        double saleOpBalance = !Tool.isEmpty(buyOpBalanceStr) ? Double.parseDouble(saleOpBalanceStr) : 0;
        String frozenFareStr = balanceQuery.b("frozen_fare");
        if (!Tool.isEmpty(frozenFareStr)) {
            Double.parseDouble(frozenFareStr);
        }
        double sum = prb - preEntrustBalance - entrustBalance + saleOpBalance - buyOpBalance + floatProfit + dropIncomeTotal;
        return sum + "";
    }

    private String getRightsPlaceholder() {
        balanceQuery.b("rights_balance");
        return "--";
    }

    /**
     * Totals drop_income over the session's position query for futures directions "2" and "4"
     * only, and stores the result in dropIncomeTotal. It returns without change when there is no
     * session.
     */
    private void calcDropIncomeTotal() {
        Session mSession = HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession();

        if (mSession == null) {
            return;
        }
        TradeQuery currentStockFQuery = mSession.getPositionQuery(mSession.getFundAccount() + mSession.getTradeServer());
        int iTotal = currentStockFQuery.b();
        double temp = 0;
        if (iTotal > 0) {

            for (int i = 0; i < currentStockFQuery.b(); i++) {
                currentStockFQuery.a(i);
                String futuresDirection = currentStockFQuery.b("futures_direction");

                // A non-numeric drop_income throws, leaving dropIncomeTotal unchanged.
                if ("2".equals(futuresDirection) || "4".equals(futuresDirection)) {
                    double floatchicang = Double.parseDouble(currentStockFQuery.b("drop_income"));
                    temp = temp + floatchicang;
                }
            }
        }
        dropIncomeTotal = temp;
    }

    /**
     * Formats with thousands separators and two decimals, rounded half-even: "1234567.891" becomes
     * "1,234,567.89". Empty or null input and non-numeric text give "--".
     */
    private String formatMoney(String amount) {
        try {
            if (TextUtils.isEmpty(amount)) {
                return "--";
            }
            BigDecimal decimal = new BigDecimal(amount);
            DecimalFormat df = new java.text.DecimalFormat("#,##0.00");
            return df.format(decimal);
        } catch (NumberFormatException e) {
            return "--";
        }
    }

    /**
     * Rebuilds labelList from scratch but overwrites valueList in place by index, so the two stay
     * aligned even while refreshRunnable is reading them.
     */
    private void buildDisplayLists() {
        int j = 0;
        this.labelList.clear();

        for (int i = 0; i < this.balanceFieldNames.length; ++i) {
            String fieldName = this.balanceFieldNames[i];
            String label = this.labelMap.get(fieldName);
            String value = this.valueMap.get(fieldName);
            // Fields without a label are skipped and do not use up an index, so later rows move
            // up.
            if (!Tool.isEmpty(label)) {
                this.labelList.add(j, label);
                if (this.valueList.size() > j) {
                    this.valueList.set(j, value);
                } else {
                    this.valueList.add(j, value);
                }

                ++j;
            }
        }

        // Hides each row that has a label; refreshRunnable, posted after this, shows them again
        // once their value is set.
        this.requestHandler.post(new Runnable() {
            public void run() {
                for (int i = 0; i < rowViews.length; i++) {
                    if (i < labelList.size()) {
                        rowViews[i].setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Posting keeps view updates on requestHandler's thread, whichever thread computed the values.
     */
    private void postRefresh() {
        requestHandler.post(refreshRunnable);
    }

    /**
     * Copies valueList into the value views and makes each row visible; nothing happens until
     * loadBalanceData has set balanceQuery.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run(){
            // 更新金额，时间
            if (balanceQuery == null) {
                return;
            }
            balanceQuery.a(0);
            // 更新日期
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = sdf.format(new Date(System.currentTimeMillis()));
            valueViews[0].setText(dateStr.replace("/", "-"));

            for (int i = 0; i < labelList.size(); i++) {
                // The date row, set just above, takes the same date from valueList here.
                if (i >= rowViews.length) {
                    continue;
                }
                String value = valueList.get(i);
                String label = labelList.get(i);
                String curValue = valueViews[i].getText().toString();

                // A value containing "±" is only replaced by a different one, and on profit rows
                // only by a number, so a non-numeric update does not overwrite it.
                if (!Tool.isEmpty(curValue) && !curValue.equals(value)
                        && curValue.contains("±")) { // 只有浮动类的值包含“±”符号

                    if (label.contains("盈亏")) {
                        // A profit row currently showing a "±" value is replaced only when
                        // Tool.isNumber(value) returns true.
                        if (Tool.isNumber(value)) {
                            valueViews[i].setText(value);
                        }
                    } else {
                        valueViews[i].setText(value);
                    }
                } else {
                    valueViews[i].setText(value);
                }

                // Rows beyond labelList stay as buildDisplayLists left them.
                rowViews[i].setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Masks an account number for display: "12345678" becomes "123****678", "12345" becomes
     * "12****45", "1234" becomes "1****4", and two characters or fewer are returned unchanged.
     */
    public static String setAccount(String account) {
        if (account.length() > 6) {
            account = account.substring(0, 3) + "****" + account.substring(account.length() - 3, account.length());
        } else if (account.length() > 4) {
            account = account.substring(0, 2) + "****" + account.substring(account.length() - 2, account.length());
        } else if (account.length() > 2) {
            account = account.substring(0, 1) + "****" + account.substring(account.length() - 1, account.length());
        }
        return account;
    }

    @Override
    public CharSequence getCustomeTitle() {
        return "资金详情" + "-" + setAccount(HsConfiguration.getInstance().getTradeSessionManager().getCurrentSession().getFundAccount());
    }

    /**
     * Always returns an empty string, which loadBalanceData stores as the market_balance value.
     */
    private String getMarketBalance() {
        return "";
    }
}
