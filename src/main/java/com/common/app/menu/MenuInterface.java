/*
 * Row click actions raised by RootMenuAdapter and carried out by the hosting activity.
 */
package com.common.app.menu;

import java.util.ArrayList;

public interface MenuInterface {
    void navigateToCollection(String collectionId);

    void navigateToSubMenu(ArrayList<SubMenu> subitems, String selectedItemName);
}
