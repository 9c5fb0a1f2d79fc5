/*
 * A callback that receives the loaded list of basicMenuItem entries.
 */
package com.common.app.menu;

import java.util.ArrayList;

public interface menuFirebaseCallBack {
    void onFirebaseMenuLoadResponse(ArrayList<basicMenuItem> itemList);
}
