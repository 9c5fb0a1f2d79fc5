package com.common.app.menu;

import com.common.app.utils.ObjectUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so that lists of root menus can travel as Intent extras, which RootMenuActivity
 * reads back under "root_menu".
 */
public class RootMenu implements Serializable {
    /**
     * Package-private so the activity and adapter can read these fields directly; the JSON
     * constructor never sets menu_imageUrl, which therefore stays null.
     */
    String  name, id, menu_imageUrl;
    ArrayList<SubMenu> submenu= new ArrayList<>();

    public RootMenu(String name, String id, String menu_imageUrl, ArrayList<SubMenu> submenu) {
        this.name = name;
        this.id = id;
        this.menu_imageUrl=menu_imageUrl;
        this.submenu = submenu;
    }

    /**
     * Fields are filled in order, and the first missing key ends parsing. A missing "id" also
     * skips the submenu parse, and a missing "submenu" still leaves name and id set.
     */
    protected RootMenu(JSONObject rootMenu) {
        try {
            this.name=rootMenu.getString("name");
            this.id=rootMenu.getString("id");
            if(ObjectUtil.isNotNull(rootMenu.getJSONArray("submenu"))){
                JSONArray submenuItemsArray=rootMenu.getJSONArray("submenu");
                for(int i=0; i<submenuItemsArray.length();i++){
                    JSONObject subMenuObject=submenuItemsArray.getJSONObject(i);
                    SubMenu subMenuItem =new SubMenu(subMenuObject);
                    submenu.add(subMenuItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<SubMenu>  getSubmenu() {
        return submenu;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
