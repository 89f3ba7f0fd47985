/*
 * Turns the "bind_accounts" array into account models, kept in the array's order.
 */
package com.wellebex.common.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellebex.common.model.BindAccountModel;

import java.util.ArrayList;
import java.util.List;

/** The accounts bound to this app ("bind_accounts" of the configuration). */
public class BindAccountManager {

    private final List<BindAccountModel> accounts = new ArrayList<>();

    BindAccountManager(JsonArray config) {
        // A missing array leaves the list empty. Each element must be an object with string
        // "account" and "default" values, or construction throws.
        if (config != null) {
            for (JsonElement element : config) {
                JsonObject object = element.getAsJsonObject();
                accounts.add(new BindAccountModel(object.get("account").getAsString(), object.get("default").getAsString()));
            }
        }
    }

    public List<BindAccountModel> getAccounts() {
        // This is the live list, so callers' changes are seen by everyone.
        return accounts;
    }
}
