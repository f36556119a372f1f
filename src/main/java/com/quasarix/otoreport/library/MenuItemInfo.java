/*
 * Value holder pairing a menu id and title with a LinearLayout; all three are set once in the
 * constructor and never change.
 */
package com.quasarix.otoreport.library;

import android.widget.LinearLayout;

public class MenuItemInfo {
    private final String menuId;
    private final String title;
    private final LinearLayout layout;

    public MenuItemInfo(String menuId, String title, LinearLayout layout) {
        this.menuId = menuId;
        this.title = title;
        this.layout = layout;
    }

    public String getMenuId() {
        return menuId;
    }

    public LinearLayout getLayout() {
        return layout;
    }
}
