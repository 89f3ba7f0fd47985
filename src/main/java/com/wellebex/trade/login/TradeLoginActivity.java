/*
 * Runs a trading login screen. It reads the configured trade types and the comma-separated
 * "trade_servers_list" to fill the counter and trade-type pickers, restores remembered accounts
 * and saved passwords from DBUtils, and on login builds a FutsLoginPacket that it hands to
 * TradeLoginProcess. Setup order matters: initViews runs before initFromIntent, which calls
 * loadCounterTypes, initTradeType, setupLoginInputs, selectCounterTypeFromIntent and
 * refreshAccountList in turn, because each step reads fields such as counterTypeNames,
 * currentTradeType and counterTypeText that the step before it filled. Maps keyed by the counter
 * display name link the shown counter to its server code and subsystem for both the packet and the
 * Session. The public getTradeSession turns a login reply into a Session, and saveAccount stores
 * the account history, the password and the remembered fields.
 */
package com.wellebex.trade.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bthvi.uicalulatelibrary.UIUtils;
import com.wellebex.armo.sdk.common.busi.trade.futures.FutsLoginPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.base.HsSysInfoUtils;
import com.wellebex.business.hswidget.BottomDialog;
import com.wellebex.business.hswidget.BottomDialog.Dialogcallback;
import com.wellebex.business.utils.MobclickAgentUtils;
import com.wellebex.business.utils.MyCount;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.common.constant.IntentTools;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.model.BindAccountModel;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.TradeType;
import com.wellebex.common.model.TradeType.LoginInput;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.DBUtils;
import com.wellebex.common.utils.HSBase64;
import com.wellebex.common.utils.TradeAccountUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.permission.IPermissionsCallback;
import com.wellebex.permission.PermissionUtils;
import com.wellebex.trade.R;
import com.wellebex.trade.base.TradeAbstractActivity;
import com.wellebex.trade.utils.TradeTools;
import com.wellebex.trade.view.FutureTradeDialog;
import com.wellebex.widget.dialog.HsAlertDialog;
import com.wellebex.widget.view.wheel.base.WheelItem;
import com.wellebex.widget.view.wheel.dialog.BottomWheelDialog;
import com.wellebex.winner.skin_module.SkinManager;
import com.kingstar.info.infomanager;
import com.sfit.ctp.info.DeviceInfoManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeLoginActivity extends TradeAbstractActivity implements OnClickListener {
	private Spinner tradeTypeSpinner;
	private RelativeLayout counterTypeLayout, tradeTypeLayout, accountLayout, passwordLayout, lockTimeLayout;
	TextView counterTypeText, tradeTypeText, lockTime;;
	AutoCompleteTextView accountEdit;
	EditText passwordEdit;
	private TextView lockText,openAccount;
	private Button loginButton;
	ImageView savePasswordImage;
	Dialog loginProcessDialog;
	CheckBox riskCheckBox;
	private BottomDialog tradeTypeDialog;
	private BottomDialog loginInputDialog;
	private BottomWheelDialog<WheelItem> lockTimeDialog;
	private BottomDialog counterTypeDialog;

	/**
	 * Trade type whose first login input supplies the login name used by the packet, the
	 * account-history filter and the session. It is set by loadCounterTypes and initTradeType, and
	 * by the spinner and dialog callbacks.
	 */
	TradeType currentTradeType;
	private Intent intent;
	/**
	 * Position in the configured trade-type list. It also suffixes the remembered-login keys, so
	 * for position 2 saveAccount writes "remember2" and "account2", and setupLoginInputs reads
	 * those same keys back.
	 */
	int tradeType;
	/**
	 * accountList and accountServerIndexes are parallel lists. Entry i of accountServerIndexes is
	 * the position in counterTypeNames of the counter that account i belongs to.
	 * refreshAccountList always clears and refills them together.
	 */
	List<String> accountList = new ArrayList<String>();
	List<Integer> accountServerIndexes = new ArrayList<Integer>();
	/**
	 * Counter position of the current choice, written into the history entry by
	 * saveTradeAccountHistory. A value of 0 also makes updateServerIndex search for the position
	 * again.
	 */
	int selectedServerIndex;
	/**
	 * Holds i at slot i for each parsed server entry. Those values are the keys of
	 * regulationCodes.
	 */
	private int[] serverIndexes;
	private TextView warnText;
	/**
	 * Must be set, which happens at the end of initFromIntent, before the login button is used,
	 * because doLogin reads its length without a null check.
	 */
	String riskUrl;

	/**
	 * Maps a counter position to the fifth colon field of its server entry. Here only the map's
	 * size is read, in getTradeSession, to decide whether the session is marked as regulated.
	 */
	Map<Integer, String> regulationCodes = new HashMap<Integer, String>();
	/** 登录的输入内容name的集合 **/
	private ArrayList<String> loginInputNames = new ArrayList<String>();
	/**
	 * Third colon field (server code) of each server entry, kept in the same order as
	 * counterTypeNames. Both selectCounterTypeFromIntent and findCounterIndex search it by
	 * position.
	 */
	private ArrayList<String> counterTypeIds = new ArrayList<String>();
	/** 定位请求Key **/
	private static final String LOGIN_LOCATION_REQUESTED_KEY = "login_location_is_requested";

	/**
	 * counterTypeNames holds the display names, the fourth field. counterTypeToServer maps a name
	 * to its server code, and counterTypeToSubsystem maps a name to the first field.
	 * loadCounterTypes does not clear the two maps, so a reload only overwrites entries that have
	 * the same name.
	 */
	ArrayList<String> counterTypeNames = new ArrayList<String>();
	Map<String, String> counterTypeToServer = new HashMap<String, String>();
	private Map<String, String> counterTypeToSubsystem = new HashMap<String, String>();
	/**
	 * One name per configured trade type, duplicates kept, in the same order as getTradeTypes, so
	 * a position from the trade-type dialog can index the configured list directly.
	 */
	ArrayList<String> tradeTypeNames = new ArrayList<String>();

	/**
	 * Wheel position whose text equals the current lock-time label. buildLockTimeItems sets it
	 * just before createLockTimeDialog applies it.
	 */
	private int lockTimeIndex = 0;

	/**
	 * Bound to the thread that builds the activity. It is used to post the delayed dismissal of
	 * the login progress dialog.
	 */
	private Handler handler=new Handler();

	/**
	 * Page setup. Device info collection starts first so its background thread runs while the
	 * views are built. initViews must come before initFromIntent, because the latter writes into
	 * the views and dialogs that initViews creates.
	 */
	@Override
	protected void onWellebexInitPage() {
		// 加载设备信息
		loadDeviceInfo();
		UIUtils.a((Context) this);
		UIUtils.a().a(this);
		//初始化 控件
		initViews();
		SkinManager.getInstance().applySkin(this);
		// In the "day" skin the layout extends under the status bar and asks for a light status
		// bar, so the system draws dark status icons.
		if (SkinManager.getInstance().getSkinMode().equals("day")) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		// 初始化Activity
		initFromIntent();

		// 请求定位权限
		requestLocationPermissionIfNeeded();
	}

	/**
	 * Finds the views, wires click listeners, creates the dialogs, restores the risk checkbox and
	 * attaches the account watcher. The final updateViewVisibility call can still hide and
	 * force-check the risk checkbox.
	 */
	private void initViews() {
		counterTypeLayout = (RelativeLayout)findViewById(R.id.counter_type_layout);
		tradeTypeLayout = (RelativeLayout)findViewById(R.id.trade_type_layout);
		accountLayout = (RelativeLayout)findViewById(R.id.account_layout);
		passwordLayout = (RelativeLayout)findViewById(R.id.password_layout);
		counterTypeText = (TextView)findViewById(R.id.counter_type_text);
		tradeTypeText = (TextView)findViewById(R.id.trade_type_text);
		accountEdit = (AutoCompleteTextView)findViewById(R.id.account_edit);
		passwordEdit = (EditText)findViewById(R.id.password_edit);
		lockText = (TextView)findViewById(R.id.lock_text);
		lockTime = (TextView)findViewById(R.id.lock_time);
		openAccount = (TextView) findViewById(R.id.open_account);
		loginButton = (Button)findViewById(R.id.trade_login);
		savePasswordImage = (ImageView)findViewById(R.id.save_password);
		// Starts selected, meaning the password will be saved. The account watcher below resets
		// this for each account according to what was stored for it.
		savePasswordImage.setSelected(true);
		lockTimeLayout=(RelativeLayout)findViewById(R.id.lock_time_layout);

		tradeTypeSpinner=(Spinner)findViewById(R.id.tradetypespinner);
		// 设置监听器、点击事件等
		counterTypeLayout.setOnClickListener(this);
		tradeTypeLayout.setOnClickListener(this);
		lockText.setOnClickListener(this);
		lockTime.setOnClickListener(this);
		openAccount.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		savePasswordImage.setOnClickListener(this);

		// The progress dialog ignores back presses and outside touches. It closes only through
		// dismissLoginProcessdialog, clear, the 8-second timer, or the failure branches of doLogin
		// and getTradeSession.
		loginProcessDialog = CustomDialog.create(TradeLoginActivity.this,"");
		loginProcessDialog.setCancelable(false);
		loginProcessDialog.setCanceledOnTouchOutside(false);
		//创建BottomDialog
		tradeTypeDialog = new BottomDialog(this,false);
		loginInputDialog = new BottomDialog(this,false);
		counterTypeDialog = new BottomDialog(this, false, true);

		// With a threshold of 1, suggestions from the remembered accounts appear after the first
		// typed character.
		accountEdit.setThreshold(1);
		riskCheckBox = (CheckBox)findViewById(R.id.confirm_risk);
		warnText = (TextView)findViewById(R.id.warn_text);
		riskCheckBox.setVisibility(View.VISIBLE);
		warnText.setVisibility(View.VISIBLE);
		setupRiskWarningText(warnText);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(HsConfiguration
						.getInstance().getContext());
		// "is_fengxian_show" becomes "1" once the warning has been opened from the checkbox, so
		// the box starts checked on later visits.
		String checked = settings.getString("is_fengxian_show", "");
		if ("1".equals(checked)) {
			riskCheckBox.setChecked(true);
		}
		// The click opens the warning only when Tool reports it has not yet been shown for this
		// device id, the box is now checked and riskUrl is non-empty. showRiskWarning then marks
		// it shown, so later clicks only toggle the box.
		riskCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tool
						.isRiskWarningShown(HsConfiguration
								.getInstance()
								.getRuntimeConfig()
								.getDeviceId())) {
					if (riskCheckBox.isChecked()) {
						if ((riskUrl != null)&&!"".equals(riskUrl)) {
							showRiskWarning(v);
							SharedPreferences settings = PreferenceManager
									.getDefaultSharedPreferences(HsConfiguration
											.getInstance().getContext());
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("is_fengxian_show", "1");
							editor.apply();
						}

					}
				}

			}
		});

		if (SkinManager.getInstance().getSkinMode().equals("day")) {
			accountEdit.setHintTextColor(0xffbebebe);
		} else {
			accountEdit.setHintTextColor(0xff646363);
		}

		if (SkinManager.getInstance().getSkinMode().equals("day")) {
			passwordEdit.setHintTextColor(0xffbebebe);
		} else {
			passwordEdit.setHintTextColor(0xff646363);
		}

		// 当前登录账户默认为资金账户号
		if(HsConfiguration.getInstance().getParamConfig().getBoolean("asset_view")) {
			accountEdit.setText(HsConfiguration.getInstance().getRuntimeConfig().getValue("fund_account"));
		}

		// 自动补齐账户输入框改变事件
		accountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			// On each edit, an exact match with a remembered account moves selectedServerIndex to
			// that account's counter. The saved-password key is then the current counter's server
			// code followed by the typed text; with server "S1" and account "8001" it is "S18001".
			// If the name is not in the map, the key begins with "null". A null lookup means
			// nothing was ever stored, an empty string means the user chose not to save, and any
			// other value is filled into the password field.
			@Override
			public void afterTextChanged(Editable s) {
				for (int i = 0; i < accountList.size()
						&& accountList.size() != 0; i++) {
					if (accountList.get(i).equals(s.toString())) {
						if (counterTypeNames.size() != 0) {
							selectedServerIndex = accountServerIndexes.get(i);
						}
					}
				}
				DBUtils dbutils = DBUtils.getInstance(getApplicationContext());
				String accountsp = counterTypeToServer.get(counterTypeText.getText().toString())+s.toString();
				String password = dbutils.getValue(accountsp);
				if (password==null) {
					savePasswordImage.setSelected(true);
					passwordEdit.setText("");
				}else if ("".equals(dbutils.getValue(accountsp))) {
					savePasswordImage.setSelected(false);
					passwordEdit.setText("");
				}else {
					savePasswordImage.setSelected(true);
					passwordEdit.setText(dbutils.getValue(accountsp));
				}

			}
		});
		// 根据配置开始控件的显示或隐藏
		updateViewVisibility();

	}

	/**
	 * Applies three switches from ParamConfig. Without "trade_risk_term_download_url" the risk box
	 * and text are hidden and the box is forced checked, so the risk gate in doLogin passes.
	 */
	private void updateViewVisibility() {
		ParamConfig paramConfig = HsConfiguration.getInstance().getParamConfig();
		openAccount.setVisibility(paramConfig.getBoolean("is_login_show_register") ? View.VISIBLE
				: View.GONE);
		tradeTypeLayout.setVisibility(paramConfig
				.getBoolean("trade_type_num_limit") ? View.VISIBLE
				: View.GONE);
		if (Tool.isEmpty(paramConfig
				.getString("trade_risk_term_download_url"))) {
			riskCheckBox.setVisibility(View.GONE);
			warnText.setVisibility(View.GONE);
			riskCheckBox.setChecked(true);
		}
	}

	/**
	 * Collects device info on a worker thread and stores it Base64-encoded as the runtime
	 * "ctp_app_sys_info", which doLogin attaches for regulation code "3". A failure is swallowed
	 * and leaves the value unset. A login made before the thread finishes also sees it empty.
	 */
	private void loadDeviceInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String info = HSBase64.encode(DeviceInfoManager.a(TradeLoginActivity.this));
					HsConfiguration.getInstance().getRuntimeConfig().setValue("ctp_app_sys_info", info);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Builds the custom title bar. Its back arrow finishes the activity, and inserting it at index
	 * 0 places it above the page content before the immersive setting is applied.
	 */
	@Override
	protected void createTitleView() {
		preCreateTitleView();
		View titleLayout = getLayoutInflater().inflate(
				R.layout.trade_login_title_layout, null);
		titleLayout.findViewById(R.id.back_img).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});

		getMainLayout().addView(titleLayout, 0);
		// 设置头部透明
		setImmersive(titleLayout);

	}

	/**
	 * Reconnects the network manager when it is not connected, then tries to recover the counter
	 * position if it is still 0.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!MacsNetManager.isConnected()) {
			//需要重新连接
			MacsNetManager.reconnect();
		}

		updateServerIndex();
	};

	@Override
	protected void onSetContentView(Context context, ViewGroup mainLayout) {
		if ("1".equals(HsConfiguration.getInstance().getParamConfig()
				.getString("app_theme_style"))) {
			View.inflate(context, R.layout.future_trade_login_activity,
					getMainLayout());
		} else {
			View.inflate(context, R.layout.future_trade_login_activity,
					getMainLayout());
		}
	}

	/**
	 * Reads the intent and runs the setup chain in the order that each step's inputs need. It ends
	 * by setting the lock-time label and riskUrl.
	 */
	private void initFromIntent() {
		intent = getIntent();
		// 初始化serverIndexes
		serverIndexes = new int[5];

		// Trade types are loaded here only when the session manager has none. If the list is still
		// empty, loadCounterTypes finishes the activity.
		if (HsConfiguration.getInstance().getTradeSessionManager().getTradeTypes()
				.size() == 0) {
			HsConfiguration.getInstance().getTradeSessionManager().loadTradeTypes();
		}

		// 加载服务器名称
		loadCounterTypes();
		// Stops after loadCounterTypes has finished the activity, since the following steps index
		// into the trade-type list.
		if (isFinishing()) {
			return;
		}

		// 加载交易类别

		initTradeType();

		// 配置登录填入内容
		setupLoginInputs();



		// 设置登录界面默认选择的交易商
		selectCounterTypeFromIntent();

		refreshAccountList();

		// An explicit "login_account" extra overrides any account filled earlier from memory,
		// binding or history.
		String loginAccount = intent.getStringExtra("login_account");
		if (!Tool.isEmpty(loginAccount)) {
			accountEdit.setText(loginAccount);
		}

		// "trade_timeinterval" holds seconds as an integer string and is shown in whole minutes;
		// "900" becomes 15 and "90" becomes 1. A missing or non-numeric value makes parseInt
		// throw. setSharedPreference writes back in the same unit.
		int time= Integer.parseInt(HsConfiguration.getInstance().getRuntimeConfig().getValue(
			"trade_timeinterval")) / 60;
		lockTime.setText(time + "分钟");
		// 风险提示信息地址加载
		riskUrl = HsConfiguration.getInstance().getParamConfig().getString("trade_risk_term_url_str");
		if (Tool.isEmpty(riskUrl)) {
			riskUrl = getResources().getString(R.string.risk_warnings);
		}
	}

	/**
	 * Fills the login-input dialog from currentTradeType. A null input list is replaced by an
	 * empty one so the screen still builds; otherwise a shallow copy is used.
	 */
	private void setupLoginInputs() {
		ArrayList<LoginInput> loginInputs = currentTradeType.getLoginInputs();
		if (loginInputs == null) { //防止空指针引起崩溃，导致登录界面不显示
			loginInputs = new ArrayList<TradeType.LoginInput>();
		} else {
			loginInputs = (ArrayList<LoginInput>) loginInputs.clone();
		}
		ArrayAdapter<LoginInput> loginInputAdapter = new ArrayAdapter<TradeType.LoginInput>(
				this, R.layout.custom_simple_spinner_item,loginInputs.toArray(new LoginInput[] {}));
		loginInputAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


		/*
		 * 设置登录填入名称
		 */
		for (int i = 0; i< loginInputs.toArray(new LoginInput[] {}).length; i++) {
			LoginInput loginInput = loginInputs.toArray(new LoginInput[] {})[i];
			loginInputNames.add(loginInput.toString());
		}

		//添加登录入参选择的dialog
		loginInputDialog.setItems(loginInputNames);

		DBUtils dbUtils = DBUtils.getInstance(getApplicationContext());
		// The flag is "true" once saveAccount has run for this trade-type position. It restores
		// the last account only when no "login_account" extra was given, then moves focus to the
		// password field.
		Boolean remember = Boolean.valueOf("true".equals(dbUtils
				.getValue("remember" + tradeType)));
		if (remember) {
			if (getIntent().getStringExtra("login_account") == null) {
				String account = dbUtils.getValue("account" + tradeType);
				if (!Tool.isEmpty(account)) {
					accountEdit.setText(account);
				}
			}
			String branchno = dbUtils.getValue("branchno" + tradeType);
			String acctype = dbUtils.getValue("acctype" + tradeType);
			if (branchno != null) {
				try {
					Integer.parseInt(branchno);
				} catch (NumberFormatException ne) {
				}
			}
			if (acctype != null) {
				try {
					Integer.parseInt(acctype);
				} catch (NumberFormatException ne) {
				}
			}
			passwordEdit.requestFocus();
		} else if (!"tzyjqhysb".equals(Tool.getChannel())) {
			passwordEdit.setText("");
		}
		// 添加股东账户后继续登录
		boolean isAddstockaccount = intent.getBooleanExtra("add_stock_account_login", false);
		if(isAddstockaccount){
			accountEdit.setText("");
			accountEdit.requestFocus();
		}
	}

	/**
	 * 登录界面默认选择的交易商
	 */
	private void selectCounterTypeFromIntent() {
		// The "login_countertype" extra is compared with server codes, not display names. On a
		// match the counter text shows the matching name. An empty extra or no match leaves the
		// choice unchanged.
		String countertype = getIntent().getStringExtra("login_countertype");
		if (Tool.isEmpty(countertype)) {
			return;
		}
		for (int i = 0; i < counterTypeIds.size(); i++) {
			if (countertype.equals(counterTypeIds.get(i))) {
				counterTypeText.setText(counterTypeNames.get(i));
				setQhysb(counterTypeNames.get(i));
				break;
			}
		}
	}

	/**
	 * Rebuilds the account suggestions from "winner_trade_account". It keeps only entries whose
	 * type equals the current trade type id, whose login name equals the first login input, whose
	 * server code equals the current counter's code, and whose flag is true. With no stored
	 * history at all it returns early, and the lists keep their previous contents.
	 */
	final void refreshAccountList() {
		String winnerAccount = DBUtils.getInstance(this).getValue(
				"winner_trade_account");
		if (winnerAccount == null) {
			return;
		}
		// Without a current trade type, the filter uses type 0 and an empty login name.
		int type = 0;
		String loginName = "";
		if (currentTradeType != null) {
			type = currentTradeType.getId();
			// The current trade type must have at least one login input, or get(0) throws.
			loginName = currentTradeType.getLoginInputs()
					.get(0).content;
		}

		String[] accstr = winnerAccount.split(",");
		if (!accountList.isEmpty()||accountList.size() != 0) {
			accountList.clear();
			accountServerIndexes.clear();
		}

		// 遍历拿到的账户集合，与传入的tradetype比较，将两个相同的账户存到账户集合中
		if (accstr != null && accstr.length > 0) {
			for (String accStr : accstr) {
				TradeAccount trAccount = TradeAccount.parse(accStr);
				if (trAccount != null && trAccount.getType() == type
						&& trAccount.getLoginName().equals(loginName) ) {
					String accountServerCode = trAccount.getServerCode();
					String counterCode = findServerCode(counterTypeText.getText().toString());
					if (counterCode!=null&&counterCode.equals(accountServerCode)&&trAccount.getFlag()) {

						accountList.add(trAccount.getAccount());
						// findCounterIndex returns 0 for an unknown server code, so such an
						// account is tied to the first counter.
						accountServerIndexes.add(findCounterIndex(trAccount));

					}

				}
			}
		}

		//适配暗夜模式
		int layoutId;
		if (SkinManager.getInstance().getSkinMode().equals("night")) {
			layoutId = R.layout.trade_login_account_dropdown_item_night;
		} else {
			layoutId = R.layout.trade_login_account_dropdown_item_day;
		}
		ArrayAdapter<String> accountNamesAdapter = new ArrayAdapter<String>(this,
				layoutId, accountList);
		accountEdit.setAdapter(accountNamesAdapter);

		// 添加股东账户后继续登录
		boolean isAddstockaccount = intent.getBooleanExtra("add_stock_account_login", false);
		// An empty field gets the first matching account only if the shown counter is that
		// account's counter. A "login_account" extra is applied again afterwards and wins.
		if (accountList.size() != 0) {
			if (Tool.isEmpty(accountEdit.getText().toString())) {
				//当前列表中没有账号 且当前选中为默认选中时
				if (counterTypeText.getText().toString().equals(counterTypeNames.get(accountServerIndexes.get(0)))) {
					accountEdit.setText(accountList.get(0));
				}
			}
			if (getIntent().getStringExtra("login_account") !=null) {
				accountEdit.setText(getIntent().getStringExtra("login_account"));
			}
			if(isAddstockaccount){
				accountEdit.setSelection(accountEdit.getText().length());
			}
		}

		// 根据输入框中的账号选中对应的柜台
		for (int i = 0; i < accountList.size()&&accountList.size() != 0; i++) {
			if (accountList.get(i).equals(accountEdit.getText().toString())) {
				if (counterTypeNames.size() != 0) {
					counterTypeText.setText(counterTypeNames.get(accountServerIndexes
							.get(i)));
					setQhysb(counterTypeNames.get(accountServerIndexes
							.get(i)));
				}
				if (counterTypeNames.size() > accountServerIndexes.get(i) ) {
					selectedServerIndex = accountServerIndexes.get(i);
				}

			}
		}
	}

	/**
	 * Parses "trade_servers_list". Each comma entry needs at least five colon fields: field 0 is
	 * the subsystem, field 2 the server code, field 3 the display name and field 4 the regulation
	 * code. For "A:B:S1:Main:1", counterTypeIds gets "S1", counterTypeNames gets "Main", Main maps
	 * to server "S1" and subsystem "A", and position 0 maps to "1".
	 */
	final void loadCounterTypes() {
		if (HsConfiguration.getInstance().getTradeSessionManager().getTradeTypes()
				.size() == 0) {
			// With no trade types configured, a toast is shown and the activity finishes;
			// initFromIntent checks isFinishing right after this call.
			TradeTools.showToast("未配置交易！");
			finish();
			return;
		}

		// 加载默认交易类型，已选的交易类型保持不变
		if (currentTradeType == null) {
			currentTradeType = HsConfiguration
					.getInstance().getTradeSessionManager().getTradeTypes().get(0);
		}
		if (HsConfiguration.getInstance().getTradeSessionManager().getTradeTypes()
				.size() > 0) {
			// 加载交易类型名称
			ArrayList<String> tradeTypeNames=new ArrayList<String>();
			for (int i = 0; i < HsConfiguration.getInstance().getTradeSessionManager().getTradeTypes()
					.size(); i++) {
				String string =HsConfiguration.getInstance().getTradeSessionManager()
						.getTradeTypes().get(i).getName();
				// 去重，一个交易类型中有多种不同的LoginStytle
				if (!tradeTypeNames.contains(string)) {
					tradeTypeNames.add(string);
				}
			}
			ArrayAdapter<CharSequence> tradeTypeAdapter = new ArrayAdapter<CharSequence>(
				this, R.layout.custom_simple_spinner_item,  tradeTypeNames.toArray(new CharSequence[] {}));
			tradeTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			tradeTypeSpinner.setAdapter(tradeTypeAdapter);

			String serverList = HsConfiguration.getInstance().getParamConfig()
					.getString("trade_servers_list");
			String[] strList = null;
			// 如果服务器列表为空，隐藏柜台选择
			if (Tool.isEmpty(serverList)) {
				// With no server list the counter row is hidden, and the name maps and
				// counterTypeNames stay empty.
				counterTypeLayout.setVisibility(View.GONE);
			} else {
				strList = serverList.split(",");
				serverIndexes = new int[strList.length];
				counterTypeIds.clear();
				counterTypeNames.clear();

				/*
				 * 设置服务器名字以及名字下标
				 */
				for (int i = 0; i < strList.length; i++) {
					String[] str = strList[i].split(":");
					if (str[1] != null) {
						counterTypeIds.add(str[2]);
						counterTypeNames.add(str[3]);
						counterTypeToServer.put(str[3], str[2]);
						counterTypeToSubsystem.put(str[3],str[0]);
						serverIndexes[i] = i;
						regulationCodes.put(serverIndexes[i], str[4]);
					}
				}
				//添加服务器集合的对话框
				counterTypeDialog.setItems(counterTypeNames);
				// Picks the default counter. With no history it uses the first name; otherwise it
				// uses the counter of the first stored account, and findCounterIndex gives
				// position 0 when that account's server is unknown.
				if (counterTypeNames.get(0) != null
						|| counterTypeNames.get(1) != null) {
					String accountlist = DBUtils.getInstance(this)
							.getValue("winner_trade_account");
					if (Tool.isEmpty(accountlist)) {
						counterTypeText.setText(counterTypeNames.get(0));
						setQhysb(counterTypeNames.get(0));
					} else {
						// 选择默认accountlist里面的第一个账号
						String[] accounts = accountlist.split(",");
						if (accounts != null && accounts.length > 0) {
							TradeAccount trAcc = TradeAccount.parse(accounts[0]);

							if (trAcc != null) {
								counterTypeText.setText(counterTypeNames
										.get(findCounterIndex(trAcc)));
								setQhysb(counterTypeNames
										.get(findCounterIndex(trAcc)));
							}

						} else {
							counterTypeText.setText(counterTypeNames.get(0));
							setQhysb(counterTypeNames.get(0));
						}

					}

				}
			}


		}
	}

	/**
	 * Chooses the trade-type position. A "tradeType" extra of 1, or no extra, defers to the stored
	 * "tradetype" when it parses, and any other extra is used as given. For example, no extra with
	 * stored "2" gives 2, while no extra and nothing stored leaves 0. A position not below the
	 * spinner count falls back to 0.
	 */
	private void initTradeType() {
		DBUtils dbUtils = DBUtils
				.getInstance(getApplicationContext());
		String type = dbUtils.getValue("tradetype");
		int intentType = getIntent().getIntExtra("tradeType", 1);
		if (intentType == 1) {
			try {
				if (type != null) {
					tradeType = Integer.parseInt(type);
				}
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
		} else {
			tradeType = intentType;
		}
		if (tradeTypeSpinner.getCount() > tradeType) {
			tradeTypeSpinner.setSelection(tradeType);
			currentTradeType = HsConfiguration
					.getInstance().getTradeSessionManager().getTradeTypes().get(tradeType);
		} else {
			tradeTypeSpinner.setSelection(0);
			currentTradeType = HsConfiguration
					.getInstance().getTradeSessionManager().getTradeTypes().get(0);
		}

		// The field list is appended to on each call; this method runs once from initFromIntent.
		for (int i = 0; i< HsConfiguration.getInstance().getTradeSessionManager().getTradeTypes()
				.size(); i++) {
			TradeType configuredType = HsConfiguration.getInstance()
					.getTradeSessionManager().getTradeTypes().get(i);
			tradeTypeNames.add(configuredType.getName());
		}
		tradeTypeDialog.setItems(tradeTypeNames);
		tradeTypeText
				.setText(currentTradeType.getName());
		setQhysb(currentTradeType.getName());

		// Spinner changes reload the counters and account list for the new type. The position
		// check skips callbacks that report the type already selected, and the bounds check guards
		// against positions outside the configured list.
		tradeTypeSpinner
			.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
										   View view, int position, long id) {
					if (tradeType != position) {
						tradeType = position;
						if (position < HsConfiguration.getInstance()
								.getTradeSessionManager().getTradeTypes().size()) {
							currentTradeType = HsConfiguration
									.getInstance().getTradeSessionManager().getTradeTypes()
									.get(position);
							loadCounterTypes();
							refreshAccountList();
						}

					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

		// 设置应该选中的交易类型
		intentType = intent.getIntExtra("tradeType", -1);
		ArrayAdapter<CharSequence> myCustomArrayAdapter = (ArrayAdapter<CharSequence>) tradeTypeSpinner
				.getAdapter();
		if (intentType != -1) {
			int spinnerPosition = myCustomArrayAdapter.getPosition(TradeType
					.getNameById(intentType));
			tradeTypeSpinner.setSelection(spinnerPosition);

		}
		// 提取已绑定账户并默认填入
		if (Tool.isBindAccount()) {
			for (int i = 0; i < HsConfiguration.getInstance()
					.getBindAccountManager().getAccounts().size(); i++) {
				BindAccountModel bindAccountModel = HsConfiguration.getInstance().getBindAccountManager()
						.getAccounts().get(i);
				if ("1".equals(bindAccountModel.getDefaultFlag()) && !Tool.isEmpty(bindAccountModel.getAccount())) {
					accountEdit.setText(bindAccountModel.getAccount());
					passwordEdit.requestFocus();
				}
			}
		}

	}

	/**
	 * Runs only while selectedServerIndex is 0. It takes the first server entry whose whole text
	 * contains the counter display name. Because this is a substring test, a name such as "Main"
	 * also matches an earlier entry for "Main2".
	 */
	private void updateServerIndex() {
		String serverList = HsConfiguration.getInstance().getParamConfig()
				.getString("trade_servers_list");
		String[] strList = new String[0];
		if (!Tool.isEmpty(serverList)) {
			strList = serverList.split(",");
		}
		if (selectedServerIndex == 0) {
			for (int i = 0; i < strList.length; i++) {
				if (strList[i]
						.contains(counterTypeText.getText().toString())) {
					selectedServerIndex = i;
					break;
				}
			}
		}
	}

	/**
	 * Dismissing on destroy keeps a still-showing progress dialog from outliving the activity's
	 * window.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissLoginProcessdialog();
	}

	public void dismissLoginProcessdialog() {
		if (loginProcessDialog != null && loginProcessDialog.isShowing()) {
			loginProcessDialog.dismiss();
		}
	}

	/**
	 * On one specific build channel, a counter or trade-type name containing either of two fixed
	 * substrings fills fixed credentials. The account is set first; its watcher may clear the
	 * password, and the password set afterwards is what remains.
	 */
	public void setQhysb(String name) {
		// 特定渠道下自动填入测试账号密码
		if ("tzyjqhysb".equals(Tool.getChannel())) {
			if (name.contains("恒生") || name.contains("UF")) {
				accountEdit.setText("ACCOUNT_PLACEHOLDER");
				passwordEdit.setText("PASSWORD_PLACEHOLDER");
			}
		}
	}

	/**
	 * Dispatches the screen's clicks. The save-password toggle only flips the image's selected
	 * state, which saveAccount reads after a successful login.
	 */
	@Override
	public void onClick(View depressviews) {
		int viewId = depressviews.getId();
		if (viewId == R.id.save_password) {
			if (savePasswordImage.isSelected()) {
				savePasswordImage.setSelected(false);
				TradeTools.showToast("不保存密码");
			} else {
				savePasswordImage.setSelected(true);
				TradeTools.showToast("保存密码");
			}
		} else if (viewId == R.id.trade_login) {
			doLogin();
		} else if (viewId == R.id.open_account) {
			requestOpenAccountPermission();
		} else if (viewId == R.id.counter_type_layout) {
			// Counter chosen from the dialog. The account field is cleared when the last
			// remembered account belongs to another counter; with indexes [0,1] and position 0,
			// the last index 1 differs, so the field is emptied. The counter text is updated, the
			// password cleared outside the special channel, and the suggestions rebuilt for the
			// new counter.
			Dialogcallback dialogcallback = new Dialogcallback() {
				@Override
				public void dialogdo(int position) {
					selectedServerIndex = position;
					for (int i = 0; i < accountList.size()
						&& accountList.size() != 0; i++) {
						int accountIndex = accountServerIndexes.get(i);
						if (accountServerIndexes.get(i) != position) {
							if (i == accountList.size() - 1) {
							accountEdit.setText("");
							}
						}
					}
					if (regulationCodes.size() != 0
						&& selectedServerIndex != -1) {
						if (counterTypeNames.size() != 0) {
							counterTypeText
								.setText(counterTypeNames
									.get(position));
							// 测试环境账号密码填补
							setQhysb(counterTypeNames.get(position));
						}
					}
					if (!"tzyjqhysb".equals(Tool.getChannel())) {
						passwordEdit.setText("");
					}
					refreshAccountList();
				}
			};
			counterTypeDialog.setCallback(dialogcallback);
			counterTypeDialog.showDialog();
		} else if (viewId == R.id.trade_type_layout) {
			// Unlike the spinner listener, this callback updates only the label and
			// currentTradeType. It does not reload counters or accounts.
			Dialogcallback dialogcallback = new Dialogcallback() {
				@Override
				public void dialogdo(int position) {
					tradeTypeText
						.setText(tradeTypeNames.get(position));
					// 测试环境账号密码填补
					setQhysb(tradeTypeNames.get(position));
					if (tradeType != position) {
						tradeType = position;
						if (position < HsConfiguration.getInstance()
							.getTradeSessionManager().getTradeTypes().size()) {
							currentTradeType = HsConfiguration
								.getInstance().getTradeSessionManager().getTradeTypes()
								.get(position);
						}

					}
				}
			};
			tradeTypeDialog.setCallback(dialogcallback);
			tradeTypeDialog.showDialog();
		} else if (viewId == R.id.lock_text || viewId == R.id.lock_time) {
			if (lockTimeDialog == null) {
				createLockTimeDialog();
			}
			lockTimeDialog.show();
		}
	}

	/**
	 * Open-account needs camera and storage access. Granting starts OpenAccountUtil.openAccount;
	 * denial shows an alert whose positive button opens the app's system settings.
	 */
	private void requestOpenAccountPermission() {
		String[] permissions = { Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE };
		PermissionUtils.requestPermissions(this, permissions, new IPermissionsCallback() {
			@Override
			public void granted() {
				OpenAccountUtil.openAccount();
			}

			@Override
			public void denied(String[] permissions) {
				new HsAlertDialog.Builder(TradeLoginActivity.this)
						.setTitle("在线开户功能权限开启")
						.setMessage(String.format("%s需要您授权访问相机和读写手机存储的权限，这些可在“设置”中配置。",
								getString(com.wellebex.business.R.string.app_name)))
						.setNegativeButton("取消")
						.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								IntentTools.openAppSettings(TradeLoginActivity.this);
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	/**
	 * The dialog is shown before it is configured, and the title, buttons, items and selection are
	 * applied to it afterwards. Confirming "15分钟" strips the unit, parses 15 and stores 900
	 * seconds. The chosen item must not be null here, since an empty text would make parseInt
	 * throw.
	 */
	private void createLockTimeDialog() {
		lockTimeDialog = new BottomWheelDialog<WheelItem>(getActivity());
		lockTimeDialog.show();
		lockTimeDialog.setTitle("保持在线时长");

		lockTimeDialog.setCancelButton("取消", null);
		lockTimeDialog.setOkButton("确定", new BottomWheelDialog.OnClickCallBack<WheelItem>() {
			@Override
			public boolean onClick(View v, @Nullable WheelItem item) {
				String acceptText = "";
				if (item != null) {
					acceptText = acceptText + item.getText();
				}
				lockTime.setText(acceptText);
				int text = Integer.parseInt(acceptText.replace("分钟", ""));
				setSharedPreference(text);
				return false;
			}
		});
		lockTimeDialog.setTitleColor(ColorUtils.getTitleTextColor());
		lockTimeDialog.setButtonColor(ColorUtils.getButtonTextColor());
		lockTimeDialog.setItemColor(ColorUtils.getItemTextColor());

		lockTimeDialog.setItems(buildLockTimeItems());
		// lockTimeIndex was just recomputed by buildLockTimeItems, so the wheel opens on the
		// current label.
		lockTimeDialog.setSelection(lockTimeIndex);
	}
	/**
	 * Stores the minutes as seconds in the runtime config, restarts MyCount, and writes "flag" as
	 * "true" in the "loginUser" preferences. commit writes these preferences synchronously.
	 */
	public void setSharedPreference(int text) {
		HsConfiguration.getInstance().getRuntimeConfig().setValue("trade_timeinterval", 60 * text + "");
		MyCount.restart();
		SharedPreferences sp = getSharedPreferences("loginUser", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("flag", "true");
		editor.commit();
	}

	/**
	 * The trailing comma yields no extra item, because split drops trailing empty strings, so six
	 * choices exist. If the label matches none of them, lockTimeIndex keeps its earlier value.
	 */
	private WheelItem[] buildLockTimeItems() {
		// 可选的保持在线时长
		String str = "1分钟,5分钟,15分钟,30分钟,60分钟,120分钟,";
		String[] sumTitle = str.split(",");
		WheelItem[] items = new WheelItem[sumTitle.length];
		for (int i = 0; i < items.length; i++) {
			//加载当前帐户预设值
			if (lockTime.getText().equals(sumTitle[i])) {
				lockTimeIndex = i;
			}
			items[i] = new WheelItem(sumTitle[i]);
		}
		return items;
	}

	/**
	 * Returns the third colon field of the first server entry that contains the name anywhere in
	 * its text. It returns null when the list is empty or nothing matches; "Main" against
	 * "A:B:S1:Main:1" gives "S1".
	 */
	private String findServerCode(String name) {
		String serverList = HsConfiguration.getInstance().getParamConfig()
				.getString("trade_servers_list");
		String[] strList = null;
		// 如果服务器列表为空，直接返回
		String servercode = null;
		if (Tool.isEmpty(serverList)) {
			return servercode;
		}
		strList = serverList.split(",");
		for (int i = 0; i < strList.length; i++) {
			if (strList[i].contains(name)) {
				servercode = strList[i].split(":")[2];
				return servercode;
			}
		}

		return servercode;
	}

	/**
	 * Exact match of the account's server code against counterTypeIds. A null account or an
	 * unknown code both give position 0.
	 */
	private int findCounterIndex(TradeAccount acc) {
		if (acc == null) {
			return 0;
		}
		String accountServerCode = acc.getServerCode();
		for (int j = 0; j < counterTypeIds.size(); j++) {
			if (accountServerCode.equals(counterTypeIds.get(j))) {
				return j;
			}
		}
		return 0;
	}

	/**
	 * Login order: the risk gate, then the already-logged-in check, then the empty-field check,
	 * then the packet with regulation data, then TradeLoginProcess. Each early exit shows a
	 * FutureTradeDialog and sends nothing.
	 */
	private void doLogin() {
		// 检查是否展示风险提示，是否勾选了风险提示
		if (riskUrl.length() > 0) {
			if (!riskCheckBox.isChecked()) {
				FutureTradeDialog.getInstance().init(this,
					8, getResources()
						.getString(R.string.trade_risk_term_check));
				FutureTradeDialog.getInstance().show();
				return;
			}
		}
		MobclickAgentUtils.onEvent(this, "trade_login");

		// An account already held by a session on the same server is refused, and both fields are
		// cleared. TextUtils.equals treats two nulls as equal, so with no server list any session
		// with the same fund account blocks the login.
		String currentServerCode = findServerCode(counterTypeText.getText()
				.toString());
		// 检查是否之前是否登陆过账户
		for (Session loggedInSession : HsConfiguration.getInstance()
				.getTradeSessionManager().getSessions()) {
			if (loggedInSession != null
					&& accountEdit.getText().toString()
					.equals(loggedInSession.getFundAccount().toString())) {
				if (TextUtils.equals(currentServerCode, loggedInSession.getTradeServer())) {
					FutureTradeDialog.getInstance().init(this,
						8,
						"当前账号已登录");
					FutureTradeDialog.getInstance().show();
					accountEdit.setText("");
					passwordEdit.setText("");
					return;
				}
			}
		}
		FutsLoginPacket packet = new FutsLoginPacket();

		String account = accountEdit.getText().toString();
		packet.m("1");
		packet.n(currentTradeType.getCode());
		packet.v("1001");
		// 获得登陆密码
		String password = passwordEdit.getText().toString();

		// Account and password must both be non-empty. The progress dialog opens before the packet
		// is finished, so the regulation failures below must dismiss it themselves.
		if (account.length() != 0 && password.length() != 0) {
			// 显示登陆进度条
			showLoginProcessdialog();
			packet.o(currentTradeType.getLoginInputs()
					.get(0).content);
			packet.c(account);
			packet.s(password);
			packet.r(HsConfiguration
					.getInstance().getRuntimeConfig().getDeviceId());
			packet.a("trade_server",
				Tool.formatServerCode(counterTypeToServer.get(counterTypeText
					.getText())));
			packet.a("subsystem_no", counterTypeToSubsystem.get(counterTypeText.getText()));

			//添加监管字段;
			String counterServer=counterTypeToServer.get(counterTypeText.getText());
			// "penetrating_regulation_message" holds comma entries of at least three colon fields:
			// a server code, an app id and an auth code. For "S1:ID:CODE" with server "S1", the
			// packet receives "ID" and "CODE", and the counter's regulation code then selects
			// which system info is added. Every matching entry is processed, so a later one
			// overwrites an earlier one.
			String regulationConfig=HsConfiguration.getInstance().getParamConfig().getString("penetrating_regulation_message");
			if (!Tool.isEmpty(regulationConfig)) {
				String[] regulationArray = regulationConfig.split(",");
				for (int i = 0; i < regulationArray.length; i++) {
					String[] strings = regulationArray[i].split(":");
					if (strings[0].equals(counterServer)) {
						String stringRegulation=getRegulationCode(counterTypeToServer.get(counterTypeText.getText().toString()));
						packet.a("app_id", strings[1]);
						packet.a("auth_code", strings[2]);
						// In each branch below, login stops only when the info is missing and
						// "is_promit_systemcollection_error" is true. The configured error string
						// is then shown and the progress dialog closed; otherwise the packet goes
						// out even with empty info.
						if ("1".equals(stringRegulation)) {// 为1说明为终端信息上送
							if (Tool.isEmpty(infomanager
									.a(HsActivityManager.getInstance().getCurrentActivity()))
								&& HsConfiguration.getInstance().getParamConfig().getBoolean("is_promit_systemcollection_error")) {
								FutureTradeDialog.getInstance().init(
									HsActivityManager.getInstance().getCurrentActivity(),
									0,
									HsConfiguration
										.getInstance()
										.getParamConfig()
										.getString("promit_systemcollection_error_string"));
								FutureTradeDialog.getInstance().show();
								loginProcessDialog.dismiss();
								return;
							}
							// A failure while reading the terminal info is swallowed, and the
							// login continues without "app_sys_info".
							try {
								packet.a("app_sys_info", infomanager
									.a(HsConfiguration.getInstance().getContext()));
							} catch (Exception e) {
							}
						} else if ("3".equals(stringRegulation)) {//为3说明为CTP信息上送
							// This reads the value stored by loadDeviceInfo's thread, which is
							// empty if that thread failed or has not finished.
							if (Tool.isEmpty(HsConfiguration.getInstance()
								.getRuntimeConfig()
								.getValue("ctp_app_sys_info"))
								&& HsConfiguration.getInstance().getParamConfig().getBoolean("is_promit_systemcollection_error")) {
								FutureTradeDialog.getInstance().init(
									HsActivityManager.getInstance().getCurrentActivity(),
									0,
									HsConfiguration
										.getInstance()
										.getParamConfig()
										.getString("promit_systemcollection_error_string"));
								FutureTradeDialog.getInstance().show();
								loginProcessDialog.dismiss();
								return;
							}
							packet.a("app_sys_info", HsConfiguration
								.getInstance().getRuntimeConfig()
								.getValue("ctp_app_sys_info"));

						} else {//默认（为空）说明为多版本信息上送
							// collect runs before the abnormal type, info and integrity are read;
							// all three come from that collection.
							HsSysInfoUtils.getInstance().collect(HsActivityManager.getInstance().getCurrentActivity());
							if (("1".equals(HsSysInfoUtils.getInstance().getAbnormalType())
								|| "3".equals(HsSysInfoUtils.getInstance().getAbnormalType()))  && HsConfiguration.getInstance().getParamConfig().getBoolean("is_promit_systemcollection_error")) {
								FutureTradeDialog.getInstance().init(
									HsActivityManager.getInstance().getCurrentActivity(),
									8,
									HsConfiguration
										.getInstance()
										.getParamConfig()
										.getString("promit_systemcollection_error_string"));
								FutureTradeDialog.getInstance().show();
								loginProcessDialog.dismiss();
								return;
							}
							packet.a("app_sys_info", HsSysInfoUtils.getInstance().getInfo());
							packet.a("app_sys_info_integrity", HsSysInfoUtils.getInstance().getIntegrity());
							packet.a("app_abnormal_type", HsSysInfoUtils.getInstance().getAbnormalType());
						}
					}
				}
			}

			// The packet is handed over before login starts. The reply is handled outside this
			// class, and getTradeSession is the method that turns it into a Session.
			TradeLoginProcess.setLoginPacket(packet);
			TradeLoginProcess.login();

		} else {
			FutureTradeDialog.getInstance().init(this,
				8, "账号，密码不能为空！");
			FutureTradeDialog.getInstance().show();
		}
	}

	/**
	 * Shows the dialog only when it is not already visible, and schedules a dismissal 8000 ms
	 * later. A second call while it is showing adds no new timer.
	 */
	public void showLoginProcessdialog() {
		if (loginProcessDialog != null && !loginProcessDialog.isShowing()) {
			loginProcessDialog.show();
			// 8秒后关闭登录对话框
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissLoginProcessdialog();
				}
			},8000);
		}
	}

	// 获取此账号所需要的监管代码
	private String getRegulationCode(String accServer) {
		// Returns the fifth colon field of the first server entry whose third field equals
		// accServer exactly, or "" when the list is empty or nothing matches. Unlike
		// findServerCode it does not use a substring test.
		String serverList = HsConfiguration.getInstance().getParamConfig()
				.getString("trade_servers_list");
		String[] strList = null;
		// 如果服务器列表为空，直接返回
		if (Tool.isEmpty(serverList)) {
			return "";
		}
		strList = serverList.split(",");
		for (int i = 0; i < strList.length; i++) {
			if (strList[i].split(":")[2].equals(accServer)) {
				return strList[i].split(":")[4];
			}
		}
		return "";
	}

	/**
	 * 保存数据库account数据
	 */
	public void saveAccount(final Session session) {
		// The history write is posted to the UI thread, so when this runs on another thread it may
		// finish after this method returns. That call always passes true as its flag; the checkbox
		// state goes only to savePasswordForSession.
		DBUtils dbUtils = DBUtils.getInstance(getApplicationContext());
		boolean savePassword = savePasswordImage.isSelected();

		// 按股东账户对存储账户ui进行刷新
		saveAccountOnUiThread(dbUtils, true, session);
		// 保存密码
		savePasswordForSession(savePassword, session);
		// Locks the shared DBUtils instance and writes the remembered fields in one transaction.
		// For trade type 2 it writes "remember2", "account2", "acctype2" as "0", "branchno2" as
		// "1001", and "tradetype" as "2", which setupLoginInputs and initTradeType read on the
		// next visit.
		synchronized (dbUtils) {
			dbUtils.getDatabase().beginTransaction();
			dbUtils.replace("remember" + tradeType, "true", null);
			dbUtils.replace("account" + tradeType, accountEdit.getText()
					.toString(), null);
			dbUtils.replace("acctype" + tradeType,
					String.valueOf(0), null);
			dbUtils.replace("branchno" + tradeType, "1001", null);
			dbUtils.replace("tradetype", String.valueOf(tradeType), null);
			dbUtils.getDatabase().setTransactionSuccessful();
			dbUtils.getDatabase().endTransaction();
		}
		// 保存到交易账户中
		saveTradeAccountHistory(true);

	}

	/**
	 * 按带股东账户的方式保存账户
	 *
	 * @param dbUtils
	 * @param savePassword
	 * @param session
	 */
	private void saveAccountOnUiThread(final DBUtils dbUtils,
									   final boolean savePassword, final Session session) {
		// Runs on the UI thread because it reads the account field. The saved record has five
		// comma fields with an empty account type, for example "8001,1,,S1,true".
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String accType = "";
				String marketId = session.getTradeType().getId() + "";
				String account = accountEdit.getText().toString() + "," + marketId + "," + accType
						+ "," + session.getAccountMap().get("trade_server") + ","
						+ savePassword;
				TradeAccountUtils.saveLastAccount(dbUtils, account,
						savePassword);
			}
		});
	}


	/**
	 * 保存session中的密码，密码key由session中的服务器和资金账号组成。
	 * @param wantToSave 是否保存密码
	 * @param session 登录成功后的session
	 */
	private void savePasswordForSession(boolean wantToSave, Session session) {
		// 计算密码key
		String pwdKey = session.getTradeServer() + session.getAccountContent();
		// The key is the session's trade server followed by its account content. When saving is
		// on, the password is stored; otherwise an empty string is stored, which the account
		// watcher later reads as "saving off". The value is inserted when absent and updated
		// otherwise.
		String password = session.getPassword();
		DBUtils dbUtils = DBUtils.getInstance(getApplicationContext());
		// 如果要保存密码，保存session中的password
		if (wantToSave) {
			if (dbUtils.getValue(pwdKey)==null) {
				dbUtils.insert(pwdKey, password, "");
			}else {
				dbUtils.update(pwdKey, password, "");
			}
			// 如果不保存密码，存入空密码
		} else {
			if (dbUtils.getValue(pwdKey)==null) {
				dbUtils.insert(pwdKey, "", "");
			}else {
				dbUtils.update(pwdKey, "", "");
			}
		}
	}

	/**
	 * 保存最后一次登录的交易账户到本地
	 *
	 * @param islotype
	 *            是否保留输入框中的账号
	 */
	private void saveTradeAccountHistory(boolean islotype) {
		// 获取已经存储的账户集合
		int type = currentTradeType.getId();
		// Builds the colon-separated history entry and uses its first six fields as an identity
		// prefix. Each stored entry containing that prefix is blanked out, and the full current
		// entry is prepended, so "E1,E2" with E2 matching becomes "cur,E1,". If the entry has
		// fewer than six fields, the prefix is empty, every stored entry contains it, and all of
		// them are dropped.
		String loginname = currentTradeType.getLoginInputs()
				.get(0).content;
		String accountstr = accountEdit.getText().toString();
		String currentSeverCode = findServerCode(counterTypeText.getText()
				.toString());
		accountstr = TradeAccount.format(type, loginname, "1001",
				accountstr, selectedServerIndex,
				currentSeverCode, true);
		// 拼接好的帐户
		String currentStrAcc = accountstr;
		String[] currentArrAcc = currentStrAcc.split(":");
		accountstr = "";
		if (currentArrAcc.length >= 6) {
			accountstr = currentArrAcc[0] + ":" + currentArrAcc[1] + ":"
					+ currentArrAcc[2] + ":" + currentArrAcc[3] + ":"
					+ currentArrAcc[4] + ":" + currentArrAcc[5];
		}

		DBUtils dbUtils = DBUtils.getInstance(this);

		String winner_trade_account = dbUtils.getValue("winner_trade_account");
		if (winner_trade_account != null
				&& !Tool.isEmpty(winner_trade_account)) {
			// 有账户集合则对该帐户集合做处理
			String[] arrays = winner_trade_account.split(",");
			for (String acc : arrays) {
				if (acc.contains(accountstr)) {
					winner_trade_account = winner_trade_account.replace(acc, "");
				}
			}
			// 将当前帐户存到帐户集合首位
			accountstr = currentStrAcc+","+winner_trade_account;
			DBUtils.getInstance(this).update("winner_trade_account",
					accountstr, null);
		} else {
			// 若未存在帐户集合，则直接将此帐户添加到帐户集合中
			dbUtils.insert("winner_trade_account", currentStrAcc,
					null);
		}
		// 不保留时清空账号输入框
		if (!islotype) {
			accountEdit.setText("");
		}
	}

	/**
	 * 构建此次登陆成功后的Session对象
	 * @param netevent 登录应答事件
	 *
	 * @return 产生的Session对象
	 */
	public Session getTradeSession(INetworkEvent netevent) {
		// Only replies with FutsLoginPacket.FUNCTION_ID are handled; any other event returns null.
		// A blank "fund_account" closes the progress dialog and returns null after a toast. The
		// password, counter server and subsystem are read from the form, so this must run while
		// the form still holds the values used to log in.
		Session session = null;

		if (netevent.k() == FutsLoginPacket.FUNCTION_ID) {
			FutsLoginPacket packet = new FutsLoginPacket(
					netevent.l());

			String fundAccount = packet.b("fund_account");
			if (fundAccount == null || fundAccount.trim().length() <= 0) {
				TradeTools.showToast(packet.L_());
				loginProcessDialog.dismiss();
				return null;
			}
			Map<String, String> accountMap = new HashMap<String, String>(10);
			accountMap.put("fund_account", fundAccount);
			String branchNo = packet.b("branch_no");
			// A non-blank branch number is stored under both "branch_no" and "op_branch_no".
			if (branchNo != null && branchNo.trim().length() > 0) {
				accountMap.put("branch_no", branchNo);
				accountMap.put("op_branch_no", branchNo);
			}
			accountMap.put("client_id", packet.b("client_id"));
			accountMap.put("init_date", packet.b("init_date"));
			accountMap.put("client_name", packet.b("client_name"));
			accountMap.put("client_rights", packet.b("client_rights"));
			accountMap.put("SessionNo", packet.b("SessionNo"));
			accountMap.put("UserCode", packet.b("UserCode"));
			accountMap.put("UserParam1", packet.b("UserParam1"));
			accountMap.put("UserParam2", packet.b("UserParam2"));
			accountMap.put("UserParam3", packet.b("UserParam3"));
			accountMap.put("input_content", currentTradeType.getLoginInputs()
					.get(0).content);
			accountMap.put("content_type", currentTradeType.getLoginInputs()
					.get(0).contentType);
			accountMap.put("account_content",packet.v());
			accountMap.put("password", passwordEdit.getText().toString());
			// 在session中保存服务器信息
			accountMap.put("trade_server", counterTypeToServer.get(counterTypeText.getText().toString()));
			accountMap.put("subsystem_no", counterTypeToSubsystem.get(counterTypeText.getText().toString()));
			accountMap.put("entrust_safety", "1");

			session = new Session();
			session.setAccountMap(accountMap);
			session.setTradeType(currentTradeType);
			session.setSessionType(getSessionType());
			session.setAccountTypeName(getAccountTypeName());
			// 存储session的时候存储登陆的时间
			session.setLoginTime(getCurrentTime());
			// Any parsed server entry makes regulationCodes non-empty. The session is then marked
			// regulated, with the code of the current counter's server.
			if (regulationCodes.size() != 0) {
				session.setRegulated("1");
				session.setRegulationCode(getRegulationCode(counterTypeToServer.get(counterTypeText.getText().toString())));
			}
		}
		return session;

	}

	/**
	 * 获取登陆时间
	 *
	 * @return 格式化之后的时间
	 */
	public String getCurrentTime() {
		// Formats with the default locale and time zone. The pattern's trailing space is part of
		// the stored login time.
		return new SimpleDateFormat("yyyyMMdd HH:mm:ss ")
				.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 返回客户端显示类型
	 *
	 * @return 客户端显示类型
	 */
	private String getSessionType() {
		return "1";
	};

	/**
	 * 获得账户标识的名字
	 *
	 * @return 账户标识的名字
	 */
	private String getAccountTypeName() {
		return "资金账号";
	};

	/**
	 * Posted to the UI thread so other threads can call it. The null checks let it run safely
	 * before initViews has assigned the views.
	 */
	public void clear() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (passwordEdit != null) {
					passwordEdit.setText("");
				}
				if (loginProcessDialog != null) {
					loginProcessDialog.dismiss();
				}

			}
		});
	}
	/**
	 * 请求定位权限
	 * */
	private void requestLocationPermissionIfNeeded() {
		//以前已经请求过权限，不再请求
		if (SharedPreferencesManager
				.getBooleanPreferenceSaveValue(LOGIN_LOCATION_REQUESTED_KEY))
			return;
		// The "already requested" flag is saved in both buttons, so this notice appears at most
		// once whatever the user chooses. Both permission callbacks are empty, so the result does
		// not change this screen.
		new HsAlertDialog.Builder(TradeLoginActivity.this)
				.setCancelable(false)
				.setTitle(String.format("“%s”需要访问您的位置", getText(R.string.app_name)))
				.setMessage("根据证监会穿透式监管要求，需要在交易接入时采集您的手机和位置信息。", Gravity.START)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SharedPreferencesManager.setPreferenceValue(LOGIN_LOCATION_REQUESTED_KEY, true);
					}
				})
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferencesManager.setPreferenceValue(LOGIN_LOCATION_REQUESTED_KEY, true);
						dialog.dismiss();
						PermissionUtils.requestLocationPermissions(TradeLoginActivity.this, new IPermissionsCallback() {
							@Override
							public void granted() {

							}

							@Override
							public void denied(String[] permissions) {

							}
						});
					}
				}).show();
	}

	/**
	 * The clickable span starts at the length of the text before the book title and ends that
	 * length plus the title's length later, so it covers exactly the title. LinkMovementMethod
	 * lets the span receive clicks, and the transparent highlight hides the press colour.
	 */
	private void setupRiskWarningText(final TextView view) {
		String warning="注意：\u0020您对“电子交易风险”的确认表明您已经理解并将遵守"+"《电子交易风险揭示书》"+"的各项条款进行交易操作，同时承担相应的风险并根据相应的服务内容承担对应的收费标准。";
		SpannableString spanble=new SpannableString(warning);
		spanble.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				if ((riskUrl != null)&&!"".equals(riskUrl)) {
					showRiskWarning(view);
				}

			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color._4888e6));
			}
		}, "注意：\u0020您对“电子交易风险”的确认表明您已经理解并将遵守".length(),
				"注意：\u0020您对“电子交易风险”的确认表明您已经理解并将遵守".length()
						+ "《电子交易风险揭示书》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spanble);
		view.setHighlightColor(getResources().getColor(R.color.transparent));
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * FutureTradeDialog is a shared instance, so its button listeners are replaced on every call.
	 * The warning is marked shown for this device before it is displayed. Confirm checks the risk
	 * box; cancel unchecks it, even if the user had just checked it.
	 */
	private void showRiskWarning(View v) {
		if (!Tool.isEmpty(riskUrl)) {
			FutureTradeDialog.getInstance().init(
					TradeLoginActivity.this, 4,
					riskUrl);
		} else {
			FutureTradeDialog.getInstance().init(
					TradeLoginActivity.this, 4,
					getResources().getString(R.string.risk_warnings));
		}
		Tool.setRiskWarningShown(HsConfiguration.getInstance()
				.getRuntimeConfig().getDeviceId());
		FutureTradeDialog.getInstance().getConfirmButton()
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						riskCheckBox.setChecked(true);
						FutureTradeDialog.getInstance().dismiss();
					}
				});
		FutureTradeDialog.getInstance().getCancelButton()
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FutureTradeDialog.getInstance().dismiss();
						riskCheckBox.setChecked(false);
					}
				});
		FutureTradeDialog.getInstance().show();
	}

	@Override
	public CharSequence getCustomeTitle() {
		return "交易登录";
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}


}
