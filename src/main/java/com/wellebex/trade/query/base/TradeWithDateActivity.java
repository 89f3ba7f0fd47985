package com.wellebex.trade.query.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.trade.R;
import com.wellebex.trade.base.TradeAbstractActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A trade query page over a date range: the date row (start and end as yyyyMMdd, a month back to
 * today at first) with a search button over the list of the reply's rows. The query runs when the
 * page opens and on each search.
 */
public abstract class TradeWithDateActivity extends TradeAbstractActivity {

    /** The function id whose replies are the page's data. */
    protected int funcId;
    protected String mTitleResId;
    protected View dateLinearLayout;
    protected TextView startdateET;
    protected TextView enddateET;
    protected TradeQuery tradeQuery;
    /** Shown when a query finds nothing. */
    protected String mTosatMessage = "暂无记录";
    private ProgressDialog progressDialog;
    private ListView listView;

    /** Hands each reply to doHandler and ends the progress dialog. */
    protected Handler mHandler = new Handler(Looper.getMainLooper(), message -> {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (message.obj instanceof INetworkEvent) {
            doHandler(message);
        }
        return true;
    });

    /** Sends the query for the dates shown. */
    protected abstract boolean loadSearchData();

    @Override
    protected void onSetContentView(Context context, ViewGroup mainLayout) {
        View.inflate(context, R.layout.trade_with_date_activity, mainLayout);
    }

    @Override
    protected void onWellebexInitPage() {
        dateLinearLayout = findViewById(R.id.date_layout);
        startdateET = findViewById(R.id.start_date);
        enddateET = findViewById(R.id.end_date);
        listView = findViewById(R.id.query_list);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        long now = System.currentTimeMillis();
        startdateET.setText(format.format(new Date(now - TimeUnit.DAYS.toMillis(30))));
        enddateET.setText(format.format(new Date(now)));
        findViewById(R.id.search_button).setOnClickListener(v -> loadSearchData());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadSearchData();
    }

    protected void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, null, "正在查询…");
    }

    protected void doHandler(Message msg) {
        INetworkEvent event = (INetworkEvent) msg.obj;
        if (event.k() == funcId) {
            handleMessageData(event.l(), event.k());
        } else {
            handleOtherData(event.l(), event.k());
        }
    }

    protected void handleMessageData(byte[] data, int funcId) {
        tradeQuery = new TradeQuery(data);
        setDefaultDataSet(tradeQuery);
    }

    /** Replies of other functions; the page has none by default. */
    protected void handleOtherData(byte[] data, int funcId) {
    }

    /** Lists the query's rows, each as its values in order. */
    protected void setDefaultDataSet(TradeQuery query) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> row : query.f()) {
            rows.add(String.join("  ", row.values()));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
