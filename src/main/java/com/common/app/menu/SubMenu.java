package com.common.app.menu;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so that lists of submenus can be passed between activities as Intent extras.
 */
public class SubMenu implements Serializable {
    String name, id, menu_imageUrl;

    /**
     * Reads only name and id; menu_imageUrl stays null, and a missing "id" leaves id null after
     * name is set.
     */
    protected SubMenu(JSONObject subMenuItem){
        try {
            this.name= subMenuItem.getString("name");
            this.id=subMenuItem.getString("id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SubMenu(String name, String id, String menu_imageUrl) {
        this.name = name;
        this.id = id;
        this.menu_imageUrl= menu_imageUrl;
    }

    public String getName() {
        return name;
    }
    public String getId() {
        return id;
    }
}
