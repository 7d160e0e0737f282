/*
 * Entry point for cloud capacity, upgrade plans, orders and auto-renewal, each reporting
 * asynchronously through an IGeneralListener. getInstance lazily creates one shared
 * ZCloudSpaceAPIImpl under a class-wide lock, so every caller gets the same object. Only init and
 * getCapacity take a Context; the other methods take just their arguments and a listener.
 */
package com.talletia.zcloud.sdk;

import android.content.Context;

import com.talletia.zcloud.sdk.space.ZCloudSpaceAPIImpl;
import com.talletia.zcloud.sdk.space.entity.Capacity;
import com.talletia.zcloud.sdk.space.entity.FullAutoRenewInfo;
import com.talletia.zcloud.sdk.space.entity.FullOrderInfo;
import com.talletia.zcloud.sdk.space.entity.UpgradePlan;

import java.util.List;

public abstract class ZCloudSpaceAPI {

    private static ZCloudSpaceAPI instance;

    /**
     * The lock makes sure that concurrent first calls create only one instance.
     */
    public static synchronized ZCloudSpaceAPI getInstance(){
        if (instance == null) {
            instance = new ZCloudSpaceAPIImpl();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public abstract void init(Context context, String autoToEncode, IGeneralListener<Boolean> listener);

    /**
     * 获取用户云盘容量信息
     */
    public abstract void getCapacity(Context context, String uid, String autoEncode, IGeneralListener<Capacity> listener);

    /**
     * 获取升级方案列表
     */
    public abstract void listUpgradePlans(IGeneralListener<List<UpgradePlan>> listener);

    /**
     * 按方案Id下单
     */
    public abstract void orderUpgradePlan(long planId, IGeneralListener<FullOrderInfo> listener);

    /**
     * 分页查询用户的订单列表
     */
    public abstract void listMyOrders(int page, int size, IGeneralListener<List<FullOrderInfo>> listener);

    /**
     * 根据订单号查订单
     */
    public abstract void queryMyOrderByNo(String orderNo, IGeneralListener<FullOrderInfo> listener);

    /**
     * 查询用户有效的自动续费
     */
    public abstract void queryMyValidAutoRenew(IGeneralListener<FullAutoRenewInfo> listener);

    /**
     * 取消用户的自动续费
     */
    public abstract void cancelMyAutoRenew(IGeneralListener<String> listener);

    /**
     * Capacity query like getCapacity, but without a Context or uid, taking only autoEncode.
     */
    public abstract void queryMyCapacity(String autoEncode, IGeneralListener<Capacity> listener);
}
