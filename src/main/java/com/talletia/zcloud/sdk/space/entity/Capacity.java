package com.talletia.zcloud.sdk.space.entity;

import java.io.Serializable;

/**
 * Space of the user in GB, filled by Gson from capacity/query; paymentExpiredAt in milliseconds.
 */
public class Capacity implements Serializable {
    private int freeSize;
    private int paymentSize;
    private long paymentExpiredAt;

    public Capacity(int freeSize) {
        this.freeSize = freeSize;
    }

    public int getFreeSize() {
        return freeSize;
    }

    public int getPaymentSize() {
        return paymentSize;
    }

    public void setPaymentSize(int paymentSize) {
        this.paymentSize = paymentSize;
    }

    public long getPaymentExpiredAt() {
        return paymentExpiredAt;
    }

    public void setPaymentExpiredAt(long paymentExpiredAt) {
        this.paymentExpiredAt = paymentExpiredAt;
    }
}
