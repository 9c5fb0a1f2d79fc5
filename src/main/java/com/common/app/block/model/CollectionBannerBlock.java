/*
 * Builds one banner entry per map in the block's collection_banner_info list and separately
 * accumulates collection models passed in through addCollectionInfo; getCollectionIds reports the
 * banner IDs in list order.
 */
package com.common.app.block.model;

import com.common.app.model.SingleCollectionModel;
import com.common.app.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.Map;

public class CollectionBannerBlock extends BasicBlock {

    ArrayList<CollectionBannerInfo> mBannerInfoList = new ArrayList<>();
    ArrayList<SingleCollectionModel> mCollectionInfos = new ArrayList<>();
    static String mCollectionBannerInfoKey = "collection_banner_info";

    public CollectionBannerBlock(Map<String, Object> blockInfo) {
        super(blockInfo);
        mHeight = 250.0;
        // With no info map the banner list stays empty, so getCount returns 0.
        if(mInfo != null){
            ArrayList<Map<String, String>> bannerInfoList = (ArrayList<Map<String, String>>) mInfo.get(mCollectionBannerInfoKey);
            // When info exists the key must be present, since iterating a null list would throw.
            for (Map<String, String> collectionInfo: bannerInfoList) {
                CollectionBannerInfo bannerInfo = new CollectionBannerInfo(collectionInfo);
                mBannerInfoList.add(bannerInfo);
            }
        }
    }

    public int getCount(){
        return mBannerInfoList.size();
    }

    public CollectionBannerInfo getBannerInfo(int index){
        return  mBannerInfoList.get(index);
    }

    public ArrayList<String> getCollectionIds(){
        ArrayList<String> ids = new ArrayList<>();
        for (CollectionBannerInfo collectionBannerInfo : mBannerInfoList) {
            // A banner without an id key contributes a null entry, keeping IDs aligned with banner
            // indexes.
            ids.add(collectionBannerInfo.mCollectionId);
        }
        return ids;
    }

    public void addCollectionInfo(SingleCollectionModel singleCollectionModel) {
        // Null models are dropped, so this list can be shorter than the banner list; its order
        // follows the call order.
        if(ObjectUtil.isNotNull(singleCollectionModel))
            mCollectionInfos.add(singleCollectionModel);
    }

    public ArrayList<SingleCollectionModel> getCollectionInfos() { return mCollectionInfos; }
}
