/*
 * Mutable holder for payment and agreement request parameters: user, plan, order and agreement
 * identifiers, app id, subject, execution time, amounts, and type and period settings. Each setter
 * stores its argument as given, and each getter returns the stored field with no validation or
 * conversion. Callers must set every value they need before reading it. Unset strings read as null
 * and unset numbers as 0.
 */
package com.talletia.zcloud.space.utils;

public class PayParams {
    private String userId;
    private String planId;
    private String executeTime;
    private String externalAgreementNo;

    private String orderNo;

    /**
     * Amounts are kept as long values, so they hold whole numbers only; any unit scaling is left
     * to the code that sets them.
     */
    private long singleAmount;

    private String appId;
    private String subject;

    /**
     * type and period are plain ints with no range check here.
     */
    private int type;

    private int period;

    private String periodType;

    private long totalAmount;

    public String getAppId() {
        return appId;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public String getExternalAgreementNo() {
        return externalAgreementNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getPeriod() {
        return period;
    }

    public String getPeriodType() {
        return periodType;
    }

    public String getPlanId() {
        return planId;
    }

    public long getSingleAmount() {
        return singleAmount;
    }

    public String getSubject() {
        return subject;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

    public void setExternalAgreementNo(String externalAgreementNo) {
        this.externalAgreementNo = externalAgreementNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setSingleAmount(long singleAmount) {
        this.singleAmount = singleAmount;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
