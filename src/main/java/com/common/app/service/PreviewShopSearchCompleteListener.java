/*
 * Callback that carries a success flag, an error domain and a preview shop string.
 */
package com.common.app.service;

public interface PreviewShopSearchCompleteListener {
    void PreviewShopSearchComplete(boolean scussess, String errorDomain, String previewShop);
}
