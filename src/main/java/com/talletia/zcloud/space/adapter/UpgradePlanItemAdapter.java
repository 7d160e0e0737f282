/*
 * Shows purchasable upgrade plans as focusable RecyclerView rows. Each row has a period name,
 * price, a struck-through original price when discounted, a tip line, a per-period unit and an
 * optional promotion tag. onBindViewHolder fills a row through the private helpers, then installs
 * a focus listener that records selectedPosition, recolours the row and reports the position to
 * the registered OnItemSelectedListener. All rows share selectedPosition: binding resets it to 0
 * when it falls outside the list and requests focus on the matching row, so the selection is
 * restored as rows are rebound.
 */
package com.talletia.zcloud.space.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.zcloud.sdk.space.entity.UpgradePlan;
import com.talletia.zcloud.space.R;

import java.text.DecimalFormat;
import java.util.List;

public class UpgradePlanItemAdapter extends RecyclerView.Adapter {

    private List<UpgradePlan> plans;

    private Activity activity;
    public UpgradePlanItemAdapter(Activity activity, List<UpgradePlan> plans) {
        this.plans = plans;
        this.activity = activity;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Starts as a no-op so the focus callback can call it without a null check;
     * setOnItemSelectedListener replaces it.
     */
    private OnItemSelectedListener itemSelectedListener =  new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int position) {

        }
    };
    /**
     * Index of the last focused row, 0 until a row gains focus; binding reads it to decide which
     * row takes focus.
     */
    private int selectedPosition;

    /**
     * Whole values drop the decimal point, so 30.0 gives "30"; otherwise one fraction digit is
     * kept with half-even rounding, so 12.34 gives "12.3". The check subtracts the value from its
     * truncated int part, so any fraction makes the difference non-zero.
     */
    private String getAmountBigDeci(Float data) {

        //判断是否有小数位
        //如果有小数位，则保留1位小数点，不足补零
        if (data.intValue() - data.floatValue() == 0) {
            return String.valueOf(data.intValue());
        }

        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        return String.valueOf(decimalFormat.format(data));
    }

    /**
     * Same cycle-to-word mapping as the order history list but without parentheses; the recurring
     * words are used only for AUTO_RENEW plans, and MONTH or any other cycle falls to the month
     * strings.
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
        period = activity.getString(periodId);
        return period;
    }

    /**
     * Defaults to the month unit, so unmatched cycles read as monthly; the result is prefixed with
     * "/" for display after the price.
     */
    private String getPeriodUnit(UpgradePlan plan) {
        int periodId = R.string.unit_month;
        if (plan.getBillingCycle() == UpgradePlan.BillingCycleEnum.QUARTER) {
            periodId = R.string.unit_quarter;
        } else if (plan.getBillingCycle() == UpgradePlan.BillingCycleEnum.HALF_YEAR) {
            periodId = R.string.unit_half_year;
        } else if (plan.getBillingCycle() == UpgradePlan.BillingCycleEnum.YEAR) {
            periodId = R.string.unit_year;
        }
        String period = activity.getString(periodId);
        return "/" + period;
    }
    /**
     * Auto-renew plans with ORIGINAL_PRICE or ORDER_PRICE renew pricing get a fixed notice. Every
     * other plan, including auto-renew plans with any other renew type, gets the order price
     * spread over the cycle's days.
     */
    private String getTips(UpgradePlan plan) {
        String tips;
        boolean isAutoRenew = plan.getOrderType() == UpgradePlan.OrderTypeEnum.AUTO_RENEW;

        if (isAutoRenew && plan.getRenewPriceType() == UpgradePlan.RenewPriceTypeEnum.ORIGINAL_PRICE) {
            tips = activity.getString(R.string.renew_at_original_price);
        } else if (isAutoRenew && plan.getRenewPriceType() == UpgradePlan.RenewPriceTypeEnum.ORDER_PRICE) {
            tips = activity.getString(R.string.renew_at_order_price);
        } else {
            // YEAR and any unmatched cycle use 365 days. For example, a MONTH plan at 9.9 gives
            // 9.9 / 30 = 0.33, formatted as "0.33" with at least one integer digit.
            int planTotalDays = 365;
            if (plan.getBillingCycle() == UpgradePlan.BillingCycleEnum.HALF_YEAR) {
                planTotalDays = 182;
            } else if (plan.getBillingCycle() == UpgradePlan.BillingCycleEnum.QUARTER) {
                planTotalDays = 91;
            } else if (plan.getBillingCycle() == UpgradePlan.BillingCycleEnum.MONTH) {
                planTotalDays = 30;
            }
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");

            float dailyPrice = plan.getOrderPrice() / planTotalDays;

            tips = String.format(activity.getString(R.string.day_price), decimalFormat.format(dailyPrice));
        }
        return tips;
    }

    class UpgradePlanViewHolder extends RecyclerView.ViewHolder {
        private TextView periodView;
        private TextView priceView;
        private TextView originalPriceView;
        private TextView tipsView;
        private TextView periodUnitView;
        private TextView promotionView;

        public UpgradePlanViewHolder(View itemView) {
            super(itemView);
            periodView = itemView.findViewById(R.id.tv_peroid);
            priceView = itemView.findViewById(R.id.tv_order_price);
            originalPriceView = itemView.findViewById(R.id.tv_original_price);
            tipsView = itemView.findViewById(R.id.tv_tips);
            periodUnitView = itemView.findViewById(R.id.tv_peroid_unit);
            promotionView = itemView.findViewById(R.id.tv_sales_promotion);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zcloud_upgrade_plan_item, parent, false);
        return new UpgradePlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        //升级计划
        UpgradePlan plan = plans.get(position);

        String unit = activity.getString(R.string.price_unit);
        final UpgradePlanViewHolder viewHolder = (UpgradePlanViewHolder) holder;
        viewHolder.periodView.setText(getPeriod(plan));
        viewHolder.priceView.setText(unit + getAmountBigDeci(plan.getOrderPrice()));

        // The original price is shown only when it is above the order price; INVISIBLE keeps its
        // layout space, unlike the GONE used for the promotion tag below.
        if (plan.getOriginalPrice() > plan.getOrderPrice()) {
            viewHolder.originalPriceView.setVisibility(View.VISIBLE);
            viewHolder.originalPriceView.setText(unit + getAmountBigDeci(plan.getOriginalPrice()));
            viewHolder.originalPriceView.getPaint().setColor(activity.getResources().getColor(R.color.mfvc_black_elements_color));
            viewHolder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.originalPriceView.setVisibility(View.INVISIBLE);
        }
        viewHolder.tipsView.setText(getTips(plan));
        viewHolder.periodUnitView.setText(getPeriodUnit(plan));

        if (!TextUtils.isEmpty(plan.getSalesPromotionTag())) {
            viewHolder.promotionView.setVisibility(View.VISIBLE);
            viewHolder.promotionView.setText(plan.getSalesPromotionTag());
        } else {
            viewHolder.promotionView.setVisibility(View.GONE);
        }

        holder.itemView.setClickable(true);
        // A new listener is set on every bind and captures this bind's position. Gaining focus
        // stores that position and switches price, tips and unit to the highlight colour; losing
        // focus restores the default colour. The selection listener is called in both cases, each
        // time with the current selectedPosition.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                int textColor = activity.getResources().getColor(R.color.mfvc_black_elements_color);
                if (hasFocus) {
                    selectedPosition = position;
                    textColor = activity.getResources().getColor(R.color.mfv_common_cb_on);
                }
                viewHolder.periodUnitView.setTextColor(textColor);
                viewHolder.tipsView.setTextColor(textColor);
                viewHolder.priceView.setTextColor(textColor);
                itemSelectedListener.onItemSelected(selectedPosition);
            }
        });
        // Falls back to the first row when the list has shrunk below the stored selection.
        if (selectedPosition > plans.size() - 1) {
            selectedPosition = 0;
        }
        // Requesting focus fires the listener above, so binding the selected row both highlights
        // it and reports it.
        if (position == selectedPosition) {
            holder.itemView.requestFocus();
        }
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    /**
     * A null argument is ignored, and the current listener stays.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        if(itemSelectedListener == null) {
            return;
        }
        this.itemSelectedListener = itemSelectedListener;
    }
}
