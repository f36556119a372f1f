/*
 * Receives a JSON search result with its route's target, query and source.
 */
package com.quasarix.otoreport;

import org.json.JSONObject;

public interface SearchResultListener {
    void onSearchResult(JSONObject result, String routeTarget, String routeQuery, String routeSource);
}
