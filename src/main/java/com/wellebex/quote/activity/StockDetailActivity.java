package com.wellebex.quote.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.common.model.Stock;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;

/**
 * Stock detail screen: the name of the stock given under "stock_key" above its intraday view. A
 * vertical swipe loads the previous or next stock of the quote list through the base's setup.
 */
public class StockDetailActivity extends AbstractStockActivity {

    @Override
    protected void onSetContentView(Context context, ViewGroup mainLayout) {
        View.inflate(context, R.layout.stock_detail_activity, mainLayout);
    }

    @Override
    protected void onWellebexInitPage() {
        stockName = findViewById(R.id.stock_name);
        currentQuoteBaseView = findViewById(R.id.stock_quote_view);
        loadStock();
    }

    @Override
    protected void onPreviousButtonClicked(Stock stock) {
        show(stock);
    }

    @Override
    protected void onNextButtonClicked(Stock stock) {
        show(stock);
    }

    /** Loads the stock as if the screen had been opened with it. */
    private void show(Stock stock) {
        getIntent().putExtra("stock_key", stock);
        loadStock();
    }

    private void loadStock() {
        super.onWellebexInitPage();
        stockName.setText(Tool.formatStockName(mStock.getStockName()));
    }
}
