/*
 * Describes a block showing one collection: it reads display type, collection ID and an optional
 * item count, derives the block height from them, and answers title and image queries from a
 * collection model supplied later through setCollectionInfo. Until that model is set, the title
 * and image getters return an empty string and getSingleCollectionModel returns null.
 */
package com.common.app.block.model;

import com.common.app.model.SingleCollectionModel;
import com.common.app.utils.ObjectUtil;

import java.util.Map;

public class CollectionBlock extends BasicBlock{

    String  mDisplayType;
    String  mCollectionId;
    /**
     * -1 marks that no item_count was given.
     */
    long    mLimit = -1 ;
    SingleCollectionModel mSingleCollectonInfo = null;

    static String verticalDisplayType = "vertical";
    static String horizontalDisplayType = "horizontal";
    static String carouselDisplayType = "carousel";
    static String displayTypeKey = "display_type";
    static String limitKey = "item_count";
    static String collectionIdKey = "collection_id";

    public CollectionBlock(Map<String, Object> blockInfo) {
        super(blockInfo);
        mHeight = 271.0;
        mDisplayType = (String) mInfo.get(CollectionBlock.displayTypeKey);
        mCollectionId = (String) mInfo.get(CollectionBlock.collectionIdKey);
        if(mInfo.get(limitKey) != null){
            // item_count must arrive as a Long for this cast.
            mLimit = (long) mInfo.get(limitKey);
        }
        // display_type must be present, since a null type throws here. Heights: vertical with
        // item_count 4 gives 550, vertical with 6 gives 303, vertical without a count 295,
        // carousel 422, horizontal 273, and any other type keeps 271.
        if(mDisplayType.equalsIgnoreCase(verticalDisplayType)){
            if(mLimit > -1){
                if(mLimit == 4){
                    mHeight = 550.0;
                }else{
                    mHeight = 303.0;
                }
            }else{
                mHeight = 295.0;
            }
        }else if(mDisplayType.equalsIgnoreCase(carouselDisplayType)){
            mHeight = 422.0;
        }else if(mDisplayType.equalsIgnoreCase(horizontalDisplayType)){
            mHeight = 273.0;
        }
    }

    public String getTitle(){
        if(ObjectUtil.isNotNull(mSingleCollectonInfo))
            return mSingleCollectonInfo.getTitle();
        
        return "";
    }

    public String getId() {
        return mCollectionId;
    }

    public void setCollectionInfo(SingleCollectionModel singleCollectionModel) {
            this.mSingleCollectonInfo = singleCollectionModel;
    }

    public String getDisplayType() {
        return mDisplayType;
    }

    /**
     * True only when item_count was exactly 4, the same case that picks the 550 height.
     */
    public boolean isVerticalDoubleRowType() { return mLimit == 4; }

    public String getCollectionTitle() {
        if(ObjectUtil.isNotNull(mSingleCollectonInfo)){
            return mSingleCollectonInfo.getTitle();
        }
        return "";
    }

    public String getCollectionImage() {
        if(ObjectUtil.isNotNull(mSingleCollectonInfo)){
            return mSingleCollectonInfo.getImage();
        }
        return "";
    }

    public String getFirstProductImage() {
        if(ObjectUtil.isNotNull(mSingleCollectonInfo)){
            // Uses the first image of the first preview product.
            return mSingleCollectonInfo.getPreviewProducts().get(0).getImages()[0];
        }
        return "";
    }

    public SingleCollectionModel getSingleCollectionModel() {
        if(ObjectUtil.isNotNull(mSingleCollectonInfo)){
            return mSingleCollectonInfo;
        }
        return null;
    }
}
