package com.wellebex.common.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellebex.common.model.Session;
import com.wellebex.common.model.TradeType;

import java.util.ArrayList;
import java.util.List;

/** The configured trade types and the logged-in trade sessions, the last one current. */
public class TradeSessionManager {

    private final JsonArray typesConfig;
    private final List<TradeType> tradeTypes = new ArrayList<>();
    private final List<Session> sessions = new ArrayList<>();
    private Session current;

    TradeSessionManager(JsonArray typesConfig) {
        this.typesConfig = typesConfig == null ? new JsonArray() : typesConfig;
        loadTradeTypes();
    }

    public List<TradeType> getTradeTypes() {
        return tradeTypes;
    }

    /** (Re)loads the trade types from the configuration. */
    public void loadTradeTypes() {
        tradeTypes.clear();
        for (JsonElement type : typesConfig) {
            JsonObject object = type.getAsJsonObject();
            ArrayList<TradeType.LoginInput> inputs = new ArrayList<>();
            for (JsonElement input : object.getAsJsonArray("inputs")) {
                JsonObject in = input.getAsJsonObject();
                inputs.add(new TradeType.LoginInput(in.get("content").getAsString(), in.get("type").getAsString(),
                        in.get("name").getAsString()));
            }
            tradeTypes.add(new TradeType(object.get("id").getAsInt(), object.get("name").getAsString(),
                    object.get("code").getAsString(), inputs));
        }
    }

    /** The current session, null when none. */
    public Session getCurrentSession() {
        return current;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    /** Adds a logged-in session and makes it the current one. */
    public void addSession(Session session) {
        sessions.add(session);
        current = session;
    }

    /** Ends every session (the keep-online time ran out). */
    public void clearSessions() {
        sessions.clear();
        current = null;
    }

    /** The trade date (yyyyMMdd) of the current session's login. */
    public String getTradeDate() {
        return current == null ? null : current.getAccountMap().get("init_date");
    }
}
