package com.common.app.menu;

import java.util.Map;

/**
 * One entry of the menu_v2 documents. The type is never null; a document without one gets "".
 */
public class basicMenuItem {

    public String type;
    /** The whole document: "title", and "collection_id", "root_menu" or "url" by type. */
    public Map<String, Object> data;

    public basicMenuItem(Map<String, Object> menuInfo) {
        Object type = menuInfo.get("type");
        this.type = type == null ? "" : type.toString();
        this.data = menuInfo;
    }
}
