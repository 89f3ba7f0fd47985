package com.wellebex.common.utils;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.CodeInfo;
import com.wellebex.common.model.CodeMessage;
import com.wellebex.common.model.Stock;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.quote.BuildConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App-wide helpers. A codeType is exchange * 0x100 + kind, kind 1 future, 2 option, 3 index,
 * 4 combination.
 */
public final class Tool {

    private static final String[] STOCK_TYPE_CODES = {"", "FUT", "OPT", "IDX", "CMB"};
    /** The contract table by upper-case code. */
    private static final Map<String, CodeMessage> CONTRACTS = new ConcurrentHashMap<>();

    private Tool() {
    }

    public static String getStockTypeCode(Stock stock) {
        int kind = stock.getCodeType() & 0xFF;
        return kind < STOCK_TYPE_CODES.length ? STOCK_TYPE_CODES[kind] : "";
    }

    public static boolean isOptionType(int codeType) {
        return (codeType & 0xFF) == 2;
    }

    /** Combination contracts have no detail screen. */
    public static boolean isSkipStockType(String stockTypeCode) {
        return "CMB".equals(stockTypeCode);
    }

    /** Only futures carry the five-level book that QuoteTradeView shows. */
    public static boolean isQuoteTradeUnsupported(CodeInfo codeInfo) {
        return codeInfo == null || (codeInfo.getCodeType() & 0xFF) != 1;
    }

    /** Types whose book QuoteTradeView shows all the same. */
    public static boolean isQuoteTradeAllowed(String stockTypeCode) {
        return "OPT".equals(stockTypeCode);
    }

    public static String formatStockName(String stockName) {
        return stockName == null ? "" : stockName.trim();
    }

    /** Keeps the contracts of a contract table reply (217). */
    public static void putContracts(TablePacket contracts) {
        for (int i = 0; i < contracts.b(); i++) {
            contracts.a(i);
            String code = contracts.b("code");
            CONTRACTS.put(code.toUpperCase(), new CodeMessage(code, Integer.parseInt(contracts.b("code_type"), 16),
                    Integer.parseInt(contracts.b("amount_per_hand"))));
        }
    }

    /** The contract of a code, null when unknown. */
    public static CodeMessage getCodeMessage(String code) {
        return code == null ? null : CONTRACTS.get(getCodeWithoutSuffix(code).toUpperCase());
    }

    /** The code without its exchange suffix ("rb2505.SHFE" gives "rb2505"). */
    public static String getCodeWithoutSuffix(String code) {
        return code == null || code.indexOf('.') < 0 ? code : code.substring(0, code.indexOf('.'));
    }

    /** The market (code type in hex) of a code type written in decimal. */
    public static String getMarketOfCodeType(String codeType) {
        return Integer.toHexString(Integer.parseInt(codeType));
    }

    /** The exchange part of a market. */
    public static String getExchange(String market) {
        return market.length() > 2 ? market.substring(0, market.length() - 2) : "";
    }

    /** The number rounded half-up to scale places, "0" when it is none. */
    public static String round(int scale, String number) {
        try {
            return new BigDecimal(number.trim()).setScale(scale, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "0";
        }
    }

    /** The value rounded half-up to scale places. */
    public static String round(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** The number in s, or def when s is not one. */
    public static float parseFloat(String s, float def) {
        try {
            return Float.parseFloat(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** True when s is a number, signed or not. */
    public static boolean isNumber(String s) {
        return s != null && s.matches("[+-]?[\\d,]+(\\.\\d+)?");
    }

    /** True when null or empty. */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** The app's channel. */
    public static String getChannel() {
        return BuildConfig.flavor;
    }

    /** Whether account binding is on. */
    public static boolean isBindAccount() {
        return HsConfiguration.getInstance().getParamConfig().getBoolean("is_bind_account");
    }

    /** Whether the risk warning was already shown to this installation. */
    public static boolean isRiskWarningShown(String id) {
        return SharedPreferencesManager.getBooleanPreferenceSaveValue("risk_warning_shown_" + id);
    }

    /** Records that the risk warning was shown to this installation. */
    public static void setRiskWarningShown(String id) {
        SharedPreferencesManager.setPreferenceValue("risk_warning_shown_" + id, true);
    }

    /** The server code as sent to the counter ("" for none). */
    public static String formatServerCode(String serverCode) {
        return serverCode == null ? "" : serverCode.trim();
    }
}
