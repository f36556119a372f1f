/*
 * Builds the app's list request and posts it through ApiClient to setting.apiUrl. Identity and
 * search fields are sealed with the app key, while kind, page and app details go plain.
 * isValidJson and isMenuHidden are standalone checks.
 */
package com.quasarix.otoreport.library;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

public class RequestBuilder {
    // which levels may not see which menu: "menuId|level|level|"
    private static final String[] HIDDEN_MENUS = {"360924|3|", "361284|3|"};

    public boolean isValidJson(String text) {
        // True for JSON object or array text: "[1]" passes, "x" fails.
        try {
            new JSONObject(text);
        } catch (Exception notObject) {
            try {
                new JSONArray(text);
            } catch (Exception notArray) {
                return false;
            }
        }
        return true;
    }

    // level is written "|level|"
    public static boolean isMenuHidden(String menuId, String level) {
        for (String entry : HIDDEN_MENUS) {
            // Example: menuId 360924 with level |3|; the entry starts with 360924| and its rest
            // |3| contains the level, so it is hidden. The trailing bar keeps 36092 from matching.
            if (entry.startsWith(menuId + "|") && entry.substring(menuId.length()).contains(level)) {
                return true;
            }
        }
        return false;
    }

    // a list request: kind "jdwl" (the member's schedules) or a menu id (that menu's products); page is the offset
    public JSONObject requestList(String nomor, String regId, String kind, String page, String target, String query, String source, String cid, String lac, String mcc, String mnc) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("1001", encrypted(nomor));
            // regId is sealed even when null or empty, so unlike the other fields it isn't sent as
            // empty text.
            params.put("1111", CryptoHelper.encode(new CryptoHelper().encrypt(regId, "")));
            params.put("d011", encrypted(target));
            params.put("d100", encrypted(query));
            params.put("d101", encrypted(source));
            params.put("2020", encrypted(cid));
            params.put("2121", encrypted(lac));
            params.put("2222", encrypted(mcc));
            params.put("1212", encrypted(mnc));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("D0001", "1001d");
        params.put("d001", kind);
        params.put("d010", page);
        // Read from setting's static fields, so a setting must have been built first; while apiUrl
        // is null the post fails and returns null.
        params.put("K0101", setting.appKey);
        params.put("N0101", setting.appName);
        params.put("N0111", setting.appCode);
        params.put("V1001", "10");
        params.put("V1002", "41");
        params.put("V1003", "1");
        return new ApiClient().post(setting.apiUrl, params);
    }

    // empty stays empty, as the app's other requests do it
    private static String encrypted(String value) throws Exception {
        if (value == null || value.equals("")) {
            return "";
        }
        return CryptoHelper.encode(new CryptoHelper().encrypt(value, ""));
    }
}
