/*
 * Feeds a banner slider from a list of collection models. The slider asks for the count, then
 * binds each slide by position. Binding first reports that position to the optional callback, then
 * loads the item's image into the slide's holder if the image is not empty.
 */
package com.common.app.block.adapter;

import android.content.Context;

import com.common.app.block.callback.SliderCallback;
import com.common.app.model.SingleCollectionModel;
import com.common.app.utils.ObjectUtil;

import java.util.ArrayList;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * CollectionBannerBlockAdapter class for the logic of changing banner image view
 */
public class CollectionBannerBlockAdapter extends SliderAdapter {

    private ArrayList<SingleCollectionModel> itemsList = new ArrayList<>();
    private SliderCallback mCallback = null;

    CollectionBannerBlockAdapter(Context context, ArrayList<SingleCollectionModel> itemList, SliderCallback sliderCallback) {
        this.itemsList = itemList;
        this.mCallback = sliderCallback;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public void onBindImageSlide(int position, ImageSlideViewHolder viewHolder) {
        // The callback fires on every bind, before the image check, so it also hears about slides
        // that have no image to show.
        if (mCallback != null) {
            mCallback.onSliderChanged(position);
        }

        // The position comes from the slider and stays below getItemCount, which is the full list
        // size.
        SingleCollectionModel sliderItem = itemsList.get(position);
        if (ObjectUtil.isNotEmpty(sliderItem.getImage())) {
            viewHolder.bindImageSlide(sliderItem.getImage());
        }
    }
}
