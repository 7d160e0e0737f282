package com.talletia.zcloud.sdk.space.entity;

import java.io.Serializable;

/**
 * The user's valid auto-renew contract (my/renew/query) with its plan.
 */
public class FullAutoRenewInfo implements Serializable {
    private FullOrderInfo.AutoRenewInfo autoRenewInfo;
    private UpgradePlan upgradePlan;

    public FullOrderInfo.AutoRenewInfo getAutoRenewInfo() {
        return autoRenewInfo;
    }

    public UpgradePlan getUpgradePlan() {
        return upgradePlan;
    }
}
