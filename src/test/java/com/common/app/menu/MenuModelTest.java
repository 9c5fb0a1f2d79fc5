/*
 * Parses a menu entry's root_menu array with MenuModel and checks the RootMenu and SubMenu lists
 * by rendering them as one line of text. The entry covers a root with an empty submenu, one with
 * an empty id and two submenus, and one with no submenu key; a second model built on an absent key
 * must give no menus.
 */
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

    /**
     * Renders each root as name=id then its submenus in brackets, each ending in a semicolon, so
     * Shirts gives "Shirts=<id> []"; the trailing space is trimmed.
     */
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
                + "{\"name\": \"Shirts\", \"id\": \"Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEx\", \"submenu\": []},"
                + "{\"name\": \"Shoes & bags\", \"id\": \"\", \"submenu\": ["
                + "  {\"name\": \"Shoes\", \"id\": \"Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEy\"},"
                + "  {\"name\": \"Bags\", \"id\": \"Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEz\"}]},"
                + "{\"name\": \"Sale\", \"id\": \"Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzE0\"}]}");
        // Sale has no submenu key yet renders as [] too, so a missing submenu reads as empty.
        assertEquals("Shirts=Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEx [] "
                        + "Shoes & bags= [Shoes=Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEy;Bags=Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzEz;] "
                        + "Sale=Z2lkOi8vc2hvcGlmeS9Db2xsZWN0aW9uLzE0 []",
                describe(new MenuModel(entry, "root_menu").getMenus()));
        assertTrue(new MenuModel(entry, "no_such_key").getMenus().isEmpty());
    }
}
