package com.talletia.zcloud.sdk.space.entity;

import java.io.Serializable;

/**
 * An upgrade plan of up/list: capacity in GB, prices in yuan.
 */
public class UpgradePlan implements Serializable {
    public enum OrderTypeEnum { AUTO_RENEW, ONCE }

    public enum RenewPriceTypeEnum { ORDER_PRICE, ORIGINAL_PRICE }

    public enum BillingCycleEnum {
        MONTH(1), QUARTER(3), HALF_YEAR(6), YEAR(12);

        private final int value;

        BillingCycleEnum(int value) {
            this.value = value;
        }

        /** Months of the cycle. */
        public int getValue() {
            return value;
        }
    }

    private long id;
    private Integer capacity;
    private float orderPrice;
    private float originalPrice;
    private String salesPromotionTag;
    private String wxTemplateId;
    private OrderTypeEnum orderType;
    private BillingCycleEnum billingCycle;
    private RenewPriceTypeEnum renewPriceType;

    public long getId() {
        return id;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public float getOrderPrice() {
        return orderPrice;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public String getSalesPromotionTag() {
        return salesPromotionTag;
    }

    public String getWxTemplateId() {
        return wxTemplateId;
    }

    public OrderTypeEnum getOrderType() {
        return orderType;
    }

    public BillingCycleEnum getBillingCycle() {
        return billingCycle;
    }

    public RenewPriceTypeEnum getRenewPriceType() {
        return renewPriceType;
    }
}
