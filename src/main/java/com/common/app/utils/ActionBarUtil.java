/*
 * Sets an action bar's title and whether it shows the up arrow, and does nothing when the screen
 * has no action bar.
 */
package com.common.app.utils;

import androidx.appcompat.app.ActionBar;

public class ActionBarUtil {


    /*=========================================================================
        application ActionBar
    ==========================================================================*/
    public static void setActionBarTitle(ActionBar actionBar, String title, boolean isBack) {


        if(ObjectUtil.isNull(actionBar)){
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(isBack);


        actionBar.setTitle(title);

    }
}
