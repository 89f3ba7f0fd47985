package com.wellebex.common.model;

import com.wellebex.common.config.HsConfiguration;

import java.util.ArrayList;

/** One configured trade type and the login inputs it offers. */
public class TradeType {

    private final int id;
    private final String name;
    private final String code;
    private final ArrayList<LoginInput> loginInputs;

    public TradeType(int id, String name, String code, ArrayList<LoginInput> loginInputs) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.loginInputs = loginInputs;
    }

    /** The display name of the configured trade type with this id, null when none has it. */
    public static String getNameById(int typeId) {
        for (TradeType type : HsConfiguration.getInstance().getTradeSessionManager().getTradeTypes()) {
            if (type.id == typeId) {
                return type.name;
            }
        }
        return null;
    }

    /** The code sent in the login. */
    public String getCode() {
        return code;
    }

    public ArrayList<LoginInput> getLoginInputs() {
        return loginInputs;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /** A kind of login input: its content code, content type and label. */
    public static class LoginInput {
        public String content;
        public String contentType;
        private final String name;

        public LoginInput(String content, String contentType, String name) {
            this.content = content;
            this.contentType = contentType;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
