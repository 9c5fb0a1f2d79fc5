package com.common.app.menu;

import com.common.app.utils.ObjectUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the ordered list of root menu entries that RootMenuAdapter shows, either passed in
 * directly or parsed from a JSON array.
 */
public class MenuModel{
    ArrayList<RootMenu> menus = new ArrayList<>();

    public MenuModel(ArrayList<RootMenu> menus) {
        this.menus = menus;
    }

    public MenuModel(JSONObject root_menu, String key){
        try {
            // A missing key or a non-array value throws here and lands in the catch, so the model
            // stays empty instead of failing.
            if(ObjectUtil.isNotNull(root_menu.getJSONArray(key))){
                JSONArray menusArray=root_menu.getJSONArray(key);
                for(int i=0;i<menusArray.length();i++){
                    // If element i is not an object, the loop stops at that point and the entries
                    // parsed before it are kept.
                    JSONObject rootMenuObject= menusArray.getJSONObject(i);
                    RootMenu rootMenu= new RootMenu(rootMenuObject);
                    menus.add(rootMenu);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    public ArrayList<RootMenu> getMenus() {
        return menus;
    }
}
