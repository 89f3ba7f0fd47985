package com.wellebex.gmubase.manager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JSAPIManager {
    /** The JS-API permissions per offline pack version ("virtualDomain_version"). */
    public static Map<String, List<String>> offlineVersionJsApiMap = new ConcurrentHashMap<>();
}
