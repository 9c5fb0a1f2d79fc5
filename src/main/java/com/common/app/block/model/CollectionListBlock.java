/*
 * Reads a list of collection IDs from the block info and accumulates collection models added
 * afterwards through addCollectionInfo.
 */
package com.common.app.block.model;

import com.common.app.model.SingleCollectionModel;
import com.common.app.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.Map;

public class CollectionListBlock extends BasicBlock{

    ArrayList<String> mCollectionIds = new ArrayList<>();
    ArrayList<SingleCollectionModel> mCollectionInfos = new ArrayList<>();
    static String mCollectionListIdKey = "collection_ids";

    public CollectionListBlock(Map<String, Object> blockInfo) {
        super(blockInfo);

        mHeight = 124.0;
        // Replaces the empty default; if collection_ids is absent the field becomes null and
        // getCollectionIds returns null.
        mCollectionIds = (ArrayList<String>) mInfo.get(mCollectionListIdKey);
    }

    public ArrayList<String> getCollectionIds(){
        if(ObjectUtil.isNotNull(mCollectionIds))
                return mCollectionIds;
        return null;
    }

    public void addCollectionInfo(SingleCollectionModel singleCollectionModel) {
        // Null models are skipped; the order follows the calls.
        if(ObjectUtil.isNotNull(singleCollectionModel))
            mCollectionInfos.add(singleCollectionModel);
    }

    public ArrayList<SingleCollectionModel> getCollections() {
        // The field is never reassigned, so this returns the accumulated list, empty before any
        // add.
        if(ObjectUtil.isNotNull(mCollectionInfos))
            return mCollectionInfos;
        return null;
    }
}
