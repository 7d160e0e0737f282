/*
 * Pairs a primary backup type with its list of subtypes. The list reference is kept as passed, not
 * copied, so later changes to it show through getSubTypes.
 */
package com.talletia.cloud.backup.ui.entity;

import java.util.List;

/**
 * Entity for backup checked type data.
 */

public class CloudSelectType{

    String primaryType;
    List<String> subType;

    public CloudSelectType(String primaryType, List<String> subType){
        this.primaryType = primaryType;
        this.subType = subType;
    }

    public String getPrimaryType(){
        return this.primaryType;
    }

    public List<String> getSubTypes(){
        return this.subType;
    }
}
