/*
 * Common base for layout blocks built from a raw map: it reads type, order, an info sub-map and an
 * optional section, and subclasses override the default 250 height.
 */
package com.common.app.block.model;

import com.common.app.utils.ObjectUtil;

import java.util.Map;

public class BasicBlock {

    public double mHeight = 250.0;
    public long sectionIndex = 0;
    public String sectionTitle;

    public String mType;
    public long mOrder;
    public Map<String, Object> mInfo;

    public BasicBlock(Map<String, Object> blockInfo){
        this.mType = (String) blockInfo.get("type");
        // The value must be a Long; a boxed Integer would fail this cast.
        this.mOrder = (long) blockInfo.get("order");
        this.mInfo = (Map<String, Object>) blockInfo.get("info");
        // Without a section, sectionIndex stays 0 and sectionTitle stays null.
        if(ObjectUtil.isNotEmpty(blockInfo.get("section"))){
            Map<String, Object> sectionInfo = (Map<String, Object>) blockInfo.get("section");
            sectionIndex = (long) sectionInfo.get("order");
            sectionTitle = (String) sectionInfo.get("title");
        }
    }

    public String getType() {
        return mType;
    }
}
