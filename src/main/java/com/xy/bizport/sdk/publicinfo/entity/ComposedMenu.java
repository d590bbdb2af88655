/*
 * Assembles menus into a JSON array of top-level menus and attaches each four-character-coded
 * submenu to its already-added parent. A submenu that arrives before its parent, or has none, is
 * dropped.
 */
package com.xy.bizport.sdk.publicinfo.entity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ComposedMenu {

    private JSONArray          menus     = new JSONArray();
    Map<String, Menu> topMenus = new HashMap<String, Menu>();

    public void addMenu(Menu menu) {
        if (!menu.isSubmenu()) {
            topMenus.put(menu.getCode(), menu);
            menus.put(menu.toJSON());
        } else {
            Menu parent = topMenus.get(menu.getParentCode());
            if (parent != null) {
                parent.addSubmenu(menu);
            }
        }
    }

    public JSONArray toJSON() {
        return menus;
    }
}
