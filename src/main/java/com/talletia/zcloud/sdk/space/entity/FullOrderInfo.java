package com.talletia.zcloud.sdk.space.entity;

import java.io.Serializable;

/**
 * An order with its plan and, for an auto-renew order, its renew contract.
 */
public class FullOrderInfo implements Serializable {
    private OrderInfo orderInfo;
    private AutoRenewInfo autoRenewInfo;
    private UpgradePlan upgradePlan;

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public AutoRenewInfo getAutoRenewInfo() {
        return autoRenewInfo;
    }

    public UpgradePlan getUpgradePlan() {
        return upgradePlan;
    }

    public static class OrderInfo implements Serializable {
        private String zteUid;
        private String orderNo;
        private String subject;
        private float paymentAmount;
        private long autoRenewId;
        private int autoRenewTime;
        private long createTime;

        public String getZteUid() {
            return zteUid;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getSubject() {
            return subject;
        }

        public float getPaymentAmount() {
            return paymentAmount;
        }

        public long getAutoRenewId() {
            return autoRenewId;
        }

        public int getAutoRenewTime() {
            return autoRenewTime;
        }

        public long getCreateTime() {
            return createTime;
        }
    }

    public static class AutoRenewInfo implements Serializable {
        private String autoRenewNo;
        private long nextExcuteTime;
        private long signedTime;
        private String paymentWay;

        public String getAutoRenewNo() {
            return autoRenewNo;
        }

        public long getNextExcuteTime() {
            return nextExcuteTime;
        }

        public long getSignedTime() {
            return signedTime;
        }

        public String getPaymentWay() {
            return paymentWay;
        }
    }
}
