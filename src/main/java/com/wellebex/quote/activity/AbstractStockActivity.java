/*
 * Base activity for stock detail screens. On init it takes the stock from the intent, fills in
 * missing code info, and pairs option and future stocks whose codes contain one another. A
 * vertical single-finger swipe past a threshold steps through the shared quote list, wrapping at
 * both ends and skipping stocks that are flagged to skip or that the trade view cannot show. The
 * abstract overloads decide what to do with the chosen stock. Replies to token requests come back
 * through a handler that swaps in fresh stock objects.
 */
package com.wellebex.quote.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.DataCenterMessage;
import com.wellebex.common.model.Stock;
import com.wellebex.common.model.StockInfoNew;
import com.wellebex.common.network.H5DataCenter;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.base.StockDetailQuoteBaseView;
import com.wellebex.quote.trade.QuoteTradeView;
import com.wellebex.quote.trend.ScaleGestureDetectorHelper;
import com.wellebex.quote.trend.StockFenshiView;
import com.wellebex.quote.view.detail.F10View;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractStockActivity extends AbstractBaseActivity {

	public final String tag = "AbstractStockActivity";
	protected TextView stockName;
	protected ImageButton refreshBtn, moreBtn, fastbuy, hxbutton,
			transferBtn, kTimeButton;
	protected Button yunbutton;
	private ScaleGestureDetectorHelper scaleDetector;
	protected StockDetailQuoteBaseView currentQuoteBaseView;
	public boolean isTwoSiwth = false;
	PopupWindow popupWindow;
	protected Stock BDstock;
	protected Stock lastOptionStock;
	protected Stock lastFutureStock;
	/**
	 * Filled by refreshTabs with three fixed codes, and only when the current stock has code info.
	 */
	private List<String> tabCodes = new ArrayList<String>();
	private boolean fromMyStock = false;
	private final static long delayMillis = 500;
	private boolean dataLoaded;
	private List<Stock> stockList = new ArrayList<Stock>();
	protected Stock mStock;
	/**
	 * Minimum raw Y distance, in pixels, between the down and up events for a vertical swipe to
	 * switch stocks.
	 */
	private float swipeThreshold = 300;
	/**
	 * Y at ACTION_DOWN (str1) and at ACTION_UP or ACTION_CANCEL (str2); clearDate resets both
	 * after a switch.
	 */
	public float str1 = 0;
	public float str2 = 0;
	private long lastEventTime = 0;
	protected float mPositionOffset = 0.0f; 
	@Override
	protected void onWellebexInitPage() {
		Intent intent = getIntent();
		// The intent must carry a Stock under "stock_key", because the following lines dereference
		// it without a null check.
		mStock = (Stock) intent.getSerializableExtra("stock_key");//行情报价传递过来的stock
		HsConfiguration.getInstance().getStockManager().setStock(mStock);//stock传递到h5
		// Builds a StockInfoNew from the stock's own fields when it has none, so later code always
		// finds code info.
		if (null == mStock.getmCodeInfoNew()) {
			StockInfoNew stockInfo = new StockInfoNew();
			stockInfo.setCode(mStock.getCode());
			stockInfo.setStockTypeCode(Tool.getStockTypeCode(mStock));
			stockInfo.setStockType((short) mStock.getCodeType());
			stockInfo.setStockName(mStock.getStockName());
			mStock.setmCodeInfoNew(stockInfo);
		}
		boolean isFromMyStock = intent.getBooleanExtra(
				"isFromMyStock", false);
		if (isFromMyStock) {
			fromMyStock = true;
		}
		setStockView(mStock);
		if (lastFutureStock == null && lastOptionStock == null) {
			isTwoSiwth = false;
		}
		// Pairing is checked only while no pair is active. An option pairs with the last future
		// when its upper-cased code contains the future's code, for example option "AB12C" with
		// future "AB12". A future pairs when the last option's code contains its own. With no
		// earlier counterpart, the stock is stored as the new last option or future.
		if (!isTwoSiwth) {
			if (Tool.isOptionType(mStock.getCodeType())) {
				if (lastFutureStock != null) {
					if (mStock.getCode().toUpperCase()
							.contains(lastFutureStock.getCode().toUpperCase())) {
						lastOptionStock = mStock;
						isTwoSiwth = true;
					} else {
						lastOptionStock = null;
						isTwoSiwth = false;
					}
				} else {
					lastOptionStock = mStock;
					isTwoSiwth = false;
				}
			} else {
				if (lastOptionStock != null) {
					if (lastOptionStock.getCode().toUpperCase()
							.contains(mStock.getCode().toUpperCase())) {
						lastFutureStock = mStock;
						isTwoSiwth = true;
					} else {
						lastFutureStock = null;
						isTwoSiwth = false;
					}
				} else {
					lastFutureStock = mStock;
					isTwoSiwth = false;
				}
			}
		}
		stockList = new ArrayList<Stock>();
		// dispatchTouchEvent allows swipe switching only when this list is non-null and holds more
		// than one stock.
		stockList = HsConfiguration.getInstance().getQuoteListManager().getStockList();
		dataLoaded = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only up and cancel events are checked for a swipe. For example, down at Y=100 and up at
		// Y=450 gives 350 > 300, so it goes to the previous stock; up at Y=-250 gives -350, so it
		// goes to the next.
		if(null == event) return super.dispatchTouchEvent(null);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			str1 = event.getY();
			return super.dispatchTouchEvent(event);
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			str2 = event.getY();
			break;
		default:
			return super.dispatchTouchEvent(event);
		}
		if (null == stockList) return super.dispatchTouchEvent(event);
		if (stockList.size() > 1 && F10View.gestureEnabled && event.getPointerCount() == 1 && !isInterceptTouch) {
			// While mPositionOffset is nonzero the event passes through, so no stock switch
			// happens.
			if(mPositionOffset != 0.0f){
				return super.dispatchTouchEvent(event);
			}
			if (str2 - str1 > swipeThreshold) {
				//下滑--上一个
				if(currentQuoteBaseView instanceof  StockFenshiView){
					StockFenshiView stockFenshiView = (StockFenshiView)currentQuoteBaseView;
					// Any interval type other than 0 is reset to -1 before the chart is left.
					if(stockFenshiView.getTrendChart().curIntervalType != 0){
						stockFenshiView.getTrendChart().curIntervalType = -1;
					}
				}
				clearDate();
				onPreviousButtonClicked();
				// Returning true consumes the release, so child views never see the swipe that
				// switched stocks.
				return true;
			} else if (str2 - str1 < -swipeThreshold) {
				//上滑--下一个
				if(currentQuoteBaseView instanceof  StockFenshiView){
					StockFenshiView stockFenshiView = (StockFenshiView)currentQuoteBaseView;
					if(stockFenshiView.getTrendChart().curIntervalType != 0){
						stockFenshiView.getTrendChart().curIntervalType = -1;
					}
				}
				clearDate();
				onNextButtonClicked();
				return true;
			}
		}
        return super.dispatchTouchEvent(event);
	}

	protected void setStockView(Stock stock) {
		if (stock != null) {
			this.mStock = stock;
			refreshTabs();
		}
	}

	private void refreshTabs() {
		tabCodes.clear();
		if (mStock != null && mStock.getCodeInfo() != null) {
			tabCodes.add("1-6-1");
			tabCodes.add("1-6-2");
			tabCodes.add("1-6-3");
		}
	}

	public ImageButton getRefreshBtn() {
		return refreshBtn;
	}

	public void clearDate() {
		str1 = 0;
		str2 = 0;
	}

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 3002 is handled, and obj must be a DataCenterMessage.
			switch (msg.what) {
				case 3002:
					if (msg.obj != null) {
						ArrayList stocks = (ArrayList) ((DataCenterMessage) msg.obj).getDataList(new ArrayList());
						if (stocks == null) {
							return;
						}
						for (int i = 0; i < stocks.size(); ++i) {
							Stock stock = (Stock) stocks.get(i);
							// A match on the current stock replaces it and returns at once, so
							// later entries in this reply, including a BDstock match, are not
							// processed.
							if ((mStock.getCode() != null) && (mStock.getCode().equalsIgnoreCase(stock.getCode()))) {
								mStock = stock;
								return;
							}
							// A match on BDstock refreshes it, records it as the future paired
							// with the current option, and then calls the getBDRealtiem hook.
							if ((BDstock != null) && (BDstock.getCode().equalsIgnoreCase(stock.getCode()))) {
								BDstock = stock;
								lastFutureStock = BDstock;
								lastOptionStock = mStock;

								getBDRealtiem();
							}
						}
					}
					break;
			}
		}
	};

	public void requestQuoteToken(String stockcode) {
		// The reply is delivered to messageHandler and handled under case 3002.
		H5DataCenter.getInstance().requestQuoteToken(stockcode, 0, messageHandler, null);
	}

	protected void onPreviousButtonClicked() {
        // Reads the list fresh rather than using the snapshot from init.
        List<Stock> stockList = HsConfiguration.getInstance().getQuoteListManager().getStockList();

		if (stockList != null) {
			// Matching is by exact, case-sensitive code. If the current stock is not found the
			// index stays 0, so "previous" picks the last stock.
			int currentIndex = 0;
			if (mStock != null) {
				for (int index = 0; index < stockList.size(); index++){
					if (stockList.get(index).getCode().equals(mStock.getCode())){
						currentIndex = index;
						break;
					}
				}
			}
			Stock tempStock = null;
			if (stockList.size() > 0) {
				if (currentIndex == 0) {
					tempStock = stockList.get(stockList.size() - 1);
				} else {
					// Steps back with wraparound; with 5 stocks and index 3, (3 + 5 - 1) % 5 = 2.
					tempStock = stockList.get((currentIndex + stockList.size() - 1) % stockList.size());
				}
				if (Tool.isSkipStockType(tempStock.getStockTypeCode())) {
					// A skipped stock becomes the current one and the search repeats from its
					// position, so runs of skipped stocks are passed over.
					mStock = tempStock;
					onPreviousButtonClicked();
				} else if (currentQuoteBaseView instanceof QuoteTradeView &&
						Tool.isQuoteTradeUnsupported(tempStock.getCodeInfo()) && !Tool.isQuoteTradeAllowed(tempStock.getStockTypeCode())) {
					//五档买卖视图不支持的股票跳过
					mStock = tempStock;
					onPreviousButtonClicked();
				} else {
					stockName.setText(Tool.formatStockName(mStock.getStockName()));
					onPreviousButtonClicked(tempStock);
				}

			}
		}
	}

	protected void onNextButtonClicked() {
		List<Stock> stockList = HsConfiguration.getInstance().getQuoteListManager().getStockList();
		int currentIndex = 0;
		if (stockList != null && mStock != null) {
			for (int index = 0; index < stockList.size(); index++){
				if (stockList.get(index).getCode().equals(mStock.getCode())){
					currentIndex = index;
					break;
				}
			}
		}
		Stock tempStock = null;
		if (stockList != null && stockList.size() > 0) {
			// Steps forward with wraparound; with 5 stocks, index 4 goes to 0 and index 2 goes to
			// (2 + 1) % 5 = 3.
			if (currentIndex == stockList.size() - 1) {
				tempStock = stockList.get(0);
			} else {
				tempStock = stockList.get((currentIndex + 1) % stockList.size());
			}
			if (Tool.isSkipStockType(tempStock.getStockTypeCode())) {
				// Skipped stocks are passed over here the same way as in onPreviousButtonClicked.
				mStock = tempStock;
				onNextButtonClicked();
			} else if (currentQuoteBaseView instanceof QuoteTradeView
					&& Tool.isQuoteTradeUnsupported(tempStock.getCodeInfo()) && !Tool.isQuoteTradeAllowed(tempStock.getStockTypeCode())) {
				//五档买卖视图不支持的股票跳过
				mStock = tempStock;
				onNextButtonClicked();
			}  else {
				stockName.setText(Tool.formatStockName(mStock.getStockName()));
				onNextButtonClicked(tempStock);
			}

		}
	}

	/**
	 * Subclasses load the target stock chosen by the list-walking methods above.
	 */
	protected abstract void onPreviousButtonClicked(Stock stock);
	protected abstract void onNextButtonClicked(Stock stock);

	/**
	 * Empty hook, called by the handler after BDstock is refreshed.
	 */
	protected void getBDRealtiem() {
	}

	@Override
	protected void registerGestureChangeActivity() {
		// The flag is static, so enabling it here affects every screen that checks
		// F10View.gestureEnabled.
		F10View.gestureEnabled = true;
	}

	protected void unRegisterGestureChangeActivity() {
		F10View.gestureEnabled = false;
	}

}
