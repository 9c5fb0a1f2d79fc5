package com.common.app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A menu_v2 "menu" entry's root_menu parsed into root menus and their submenus. */
@RunWith(RobolectricTestRunner.class)
public class MenuModelTest {

    private static String describe(ArrayList<RootMenu> menus) {
        StringBuilder text = new StringBuilder();
        for (RootMenu root : menus) {
            text.append(root.getName()).append('=').append(root.getId()).append(" [");
            for (SubMenu sub : root.getSubmenu()) text.append(sub.getName()).append('=').append(sub.getId()).append(';');
            text.append("] ");
        }
        return text.toString().trim();
    }

    @Test
    public void rootMenusKeepTheirSubmenusInOrder() throws Exception {
        JSONObject entry = new JSONObject("{\"type\": \"menu\", \"root_menu\": ["
                + "{\"name\": \"Shirts\", \"id\": \"gid://shopify/Collection/11\", \"submenu\": []},"
                + "{\"name\": \"Shoes & bags\", \"id\": \"\", \"submenu\": ["
                + "  {\"name\": \"Shoes\", \"id\": \"gid://shopify/Collection/12\"},"
                + "  {\"name\": \"Bags\", \"id\": \"gid://shopify/Collection/13\"}]},"
                + "{\"name\": \"Sale\", \"id\": \"gid://shopify/Collection/14\"}]}");
        assertEquals("Shirts=gid://shopify/Collection/11 [] "
                        + "Shoes & bags= [Shoes=gid://shopify/Collection/12;Bags=gid://shopify/Collection/13;] "
                        + "Sale=gid://shopify/Collection/14 []",
                describe(new MenuModel(entry, "root_menu").getMenus()));
        assertTrue(new MenuModel(entry, "no_such_key").getMenus().isEmpty());
    }
}
