/*
 * Binds a list of orders into RecyclerView rows, one row per order, showing the order number, plan
 * capacity with billing period, creation time, and paid amount with optional auto-renew text.
 * onCreateViewHolder inflates the row layout and caches its four text views in a holder.
 * onBindViewHolder reads the order at the row position and fills those views through the private
 * formatting helpers. Every display string is filled from a resource format through the Context
 * passed in.
 */
package com.talletia.zcloud.space.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.zcloud.sdk.space.entity.FullOrderInfo;
import com.talletia.zcloud.sdk.space.entity.UpgradePlan;
import com.talletia.zcloud.space.R;

import java.text.DecimalFormat;
import java.util.List;

public class OrderHistoryItemAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so
     * RecyclerView must be notified after the caller edits it.
     */
    private List<FullOrderInfo> orders;
    private Context context;

    public OrderHistoryItemAdapter(Context context, List<FullOrderInfo> orders) {
        this.orders = orders;
        this.context = context;
    }

    /**
     * Always gives two fraction digits, using DecimalFormat's default half-even rounding; for
     * example, 12.5 becomes "12.50".
     */
    private String getAmountBigDeci(Float data) {

        //保留2位小数点，不足补零
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        return String.valueOf(decimalFormat.format(data));
    }
    /**
     * Returns an empty string unless the order has an auto-renew id above zero; otherwise it fills
     * the renew format with getAutoRenewTime. When that count is 1 and no auto-renew info object
     * is attached, the text is still shown.
     */
    private String getAutoRenewInfo(FullOrderInfo order) {
        String autoRenew = "";
        if (order.getOrderInfo().getAutoRenewId() > 0) {
            autoRenew = String.format(context.getString(R.string.auto_renew_time), order.getOrderInfo().getAutoRenewTime());
            // A first renewal whose agreement has not been signed yet shows nothing
            if (order.getOrderInfo().getAutoRenewTime() == 1) {
                if (order.getAutoRenewInfo() != null && order.getAutoRenewInfo().getSignedTime() <= 0) {
                    autoRenew = "";
                }
            }
        }
        return autoRenew;
    }
    /**
     * Picks the cycle word by billing cycle, using the recurring wording for AUTO_RENEW plans;
     * MONTH and any other cycle fall to the month strings. The result is wrapped in parentheses
     * for the space line.
     */
    private String getPeriod(UpgradePlan plan) {
        String period;
        boolean isAutoRenew = plan.getOrderType() == UpgradePlan.OrderTypeEnum.AUTO_RENEW;

        int periodId;
        if (plan.getBillingCycle() == UpgradePlan.BillingCycleEnum.QUARTER) {
            periodId = isAutoRenew ? R.string.quarterly : R.string.quarter;
        } else if (plan.getBillingCycle() == UpgradePlan.BillingCycleEnum.HALF_YEAR) {
            periodId = isAutoRenew ? R.string.half_yearly: R.string.half_year;
        } else if (plan.getBillingCycle() == UpgradePlan.BillingCycleEnum.YEAR) {
            periodId = isAutoRenew ? R.string.yearly: R.string.year;
        } else {
            periodId = isAutoRenew ? R.string.monthly: R.string.month;
        }
        period = context.getString(periodId);
        period = "(" + period + ")";
        return period;
    }
    class OrderHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView orderNoView;
        private TextView orderSpaceView;
        private TextView orderTimeView;
        private TextView orderAmountView;

        public OrderHistoryViewHolder(View itemView) {
            super(itemView);
            orderNoView = itemView.findViewById(R.id.tv_order_no);
            orderSpaceView = itemView.findViewById(R.id.tv_order_space);
            orderTimeView = itemView.findViewById(R.id.tv_order_time);
            orderAmountView = itemView.findViewById(R.id.tv_order_amount);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zcloud_order_history_item, parent, false);
        return new OrderHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        //订单信息
        FullOrderInfo order = orders.get(position);

        OrderHistoryViewHolder viewHolder = (OrderHistoryViewHolder) holder;
        viewHolder.orderNoView.setText(String.format(context.getString(R.string.order_no_value), order.getOrderInfo().getOrderNo()));
        // Capacity is formatted into its unit string first, then combined with the parenthesised
        // period into the space line.
        String capacity = String.format(context.getString(R.string.capacity_and_unit), order.getUpgradePlan().getCapacity());
        viewHolder.orderSpaceView.setText(String.format(context.getString(R.string.order_space_value),
                capacity, getPeriod(order.getUpgradePlan())));
        // The resource string here is a date pattern, not a %-format, and
        // android.text.format.DateFormat applies it to the creation time.
        viewHolder.orderTimeView.setText(DateFormat.format(context.getString(R.string.order_time_value), order.getOrderInfo().getCreateTime()));
        viewHolder.orderAmountView.setText(String.format(context.getString(R.string.order_amount_value),
                getAmountBigDeci(order.getOrderInfo().getPaymentAmount()), getAutoRenewInfo(order)));
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
