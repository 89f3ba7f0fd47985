package com.wellebex.quote.activity;

import android.os.Handler;
import android.os.Message;

import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Stock;

import java.util.ArrayList;

class AbstractStockActivity$1
        extends Handler {
    AbstractStockActivity$1(AbstractStockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Reply carrying a DataCenterMessage list of stocks. mStock must be non-null here.
            case 3002:
                if (msg.obj != null) {
                    ArrayList stocks = (ArrayList) ((DataCenterMessage) msg.obj).getDataList(new ArrayList());
                    if (stocks == null) {
                        return;
                    }
                    for (int i = 0; i < stocks.size(); ++i) {
                        Stock stock = (Stock) stocks.get(i);
                        // A match with the current stock replaces it and ends processing, so later
                        // entries, including BDstock, are not examined.
                        if ((this.activity.mStock.getCode() != null) && (this.activity.mStock.getCode().equalsIgnoreCase(stock.getCode()))) {
                            this.activity.mStock = stock;
                            return;
                        }
                        // Refreshes BDstock, records it as the future paired with mStock as the
                        // option, then calls the subclass hook.
                        if ((this.activity.BDstock != null) && (this.activity.BDstock.getCode().equalsIgnoreCase(stock.getCode()))) {
                            this.activity.BDstock = stock;
                            this.activity.lastFutureStock = this.activity.BDstock;
                            this.activity.lastOptionStock = this.activity.mStock;

                            this.activity.getBDRealtiem();
                        }
                    }
                }
                break;
        }
    }

    final AbstractStockActivity activity;
}
