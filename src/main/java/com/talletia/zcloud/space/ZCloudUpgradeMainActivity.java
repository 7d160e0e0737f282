/*
 * Shows the user's cloud storage capacity and lets them pick and pay for a larger paid capacity
 * plan. Loading is a strict callback chain: initSdk, then queryCapacity, queryAutoRenew and
 * listPlans, each starting the next on success, while any error ends the chain in showLoadState
 * with that error code. On success the capacity summary is bound and one tab is built per plan
 * capacity above the current paid size. Selecting a tab or toggling the auto-renew box rebuilds
 * selectablePlans, which backs the plan list. Buying creates an order, then starts a payment
 * activity with signed JSON parameters, and a successful result opens the upgrade result screen;
 * an update broadcast reruns the whole load chain.
 */
package com.talletia.zcloud.space;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.braranor.log.ASlog;
import com.util.Utils;
import com.talletia.mifavor.androidx.widget.RecyclerView;
import com.talletia.mifavor.widget.LoadingDialog;
import com.talletia.zcloud.sdk.IGeneralListener;
import com.talletia.zcloud.sdk.ZCloudSpaceAPI;
import com.talletia.zcloud.sdk.space.entity.Capacity;
import com.talletia.zcloud.sdk.space.entity.FullAutoRenewInfo;
import com.talletia.zcloud.sdk.space.entity.FullOrderInfo;
import com.talletia.zcloud.sdk.space.entity.UpgradePlan;
import com.talletia.zcloud.space.adapter.UpgradePlanItemAdapter;
import com.talletia.zcloud.space.utils.HmcUtil;
import com.talletia.zcloud.space.utils.PayParams;
import com.talletia.zcloud.space.utils.ZCloudCommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Fields below hold state shared by the load callbacks, the tab and checkbox listeners and the
 * payment flow, so their values depend on which callbacks have already run.
 */
public class ZCloudUpgradeMainActivity extends BaseCloudSpaceActivity {
    /**
     * One shared listener serves the buy, manage, rule and agreement views and tells them apart by
     * view id.
     */
    private ActionClickListener clickListener = new ActionClickListener();
    private View loadingView;
    /**
     * 视图主体Content内容
     */
    private View contentView;
    /**
     * 错误提示
     */
    private View errorView;

    // 默认选中的标签，即最小规格
    private Integer selectedCapacity = 0;
    // 已使用空间
    private TextView usedSpaceText;
    // 空闲空间
    private TextView freeSpaceText;
    // 付费空间Label
    private TextView payLabelText;
    // 付费空间
    private TextView paySpaceText;
    // 付费空间说明
    private TextView payTipsText;
    // 容量选择区域
    private TabLayout tabLayout;
    // 立即购买按钮
    private Button buyButton;
    /**
     * Shows selectablePlans through planAdapter; it is hidden whenever the selected capacity has
     * no plans.
     */
    private RecyclerView planList;
    /**
     * Shown instead of the plan list, buy button and checkbox when the selected capacity has no
     * plan group.
     */
    private TextView noPlanText;
    // 是否同意自动续费
    private CheckBox autoRenewCheckBox;
    // 管理自动续费按钮
    private TextView manageAutoRenewText;
    // 空间转换规则按钮
    private TextView spaceRuleText;
    // 选择升级方案提示语
    private TextView chooseHintText;

    // 服务协议链接
    private TextView serviceAgreementText;

    private TextView autoRenewAgreementText;

    private LoadingDialog loadingDialog;

    /**
     * Every plan from listPlans; null until that call succeeds, and an empty or null list hides
     * the buy controls.
     */
    private List<UpgradePlan> allPlans;
    /**
     * Plans shown for the selected capacity, at least one per billing cycle present, sorted by
     * cycle; the adapter's item positions index into this list.
     */
    private List<UpgradePlan> selectablePlans;
    /**
     * Set by queryCapacity; setupCapacityTabs and onActivityResult read it without a null check,
     * so they depend on that query having succeeded.
     */
    private Capacity capacity;
    /**
     * Taken from the launching intent, not from the SDK, and passed on to the result screen.
     */
    private long usedSpace;
    private Context context;
    /**
     * Passed to the SDK's init call at the start of every load chain.
     */
    private String authToken;
    /**
     * Plans grouped by their capacity, rebuilt on every successful load; keys are the same Integer
     * values used as tab tags and as selectedCapacity.
     */
    private Map<Integer, List<UpgradePlan>> plansByCapacity;
    /**
     * Created on the first refreshPlanList that finds plans, then reused for every later refresh.
     */
    private UpgradePlanItemAdapter planAdapter;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
     */
    private UpdateSpaceReceiver updateReceiver = new UpdateSpaceReceiver();
    /**
     * Result of queryAutoRenew; bindCapacityInfo shows the next renewal date only when it and its
     * inner renew info are non-null.
     */
    private FullAutoRenewInfo autoRenewInfo;
    /**
     * Last position reported by the adapter; getSelectedPlan falls back to index 0 when it is out
     * of range for the current list.
     */
    private int selectedIndex = 0;
    /**
     * Remembered in placeOrder so onActivityResult can build the new capacity and auto-renew flag
     * after payment returns.
     */
    private UpgradePlan orderedPlan;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 设置预览视图内容 */
        super.setContentView(R.layout.activity_zcloud_upgrade_main);
        /* 获取上下文对象 */
        context = this;
        // Extra names must match what the launching screen puts in; a missing used-space extra
        // reads as 0.
        authToken = getIntent().getStringExtra("key_zte_auth_token");
        usedSpace = getIntent().getLongExtra("key_used_space", 0L);
        // Views must be looked up before loadData, because showLoadState touches loadingView
        // straight away.
        initViews();
        loadData();
        /* 监听更新空间的广播，收到后重新加载空间 */
        registerUpdateReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; the receiver object is the same field
        // instance.
        unregisterUpdateReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zcloud_upgrade_main_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the history item is handled here; every item still goes on to the superclass.
        if (itemId == R.id.action_history) {
            openOrderHistory();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Widths are read on gaining focus because views report zero width until laid out. Sum
            // is the three pay texts plus twice the large padding plus one margin; e.g. 120 + 200
            // + 400 + 2 × 24 + 8 = 776 pixels, which is at least a 720-pixel screen, so the tips
            // text moves below the pay size, after the label, with no start margin.
            int screenWidth = payLabelText.getWidth() + paySpaceText.getWidth() + payTipsText.getWidth() +
                    getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding) * 2 +
                    getResources().getDimensionPixelSize(R.dimen.margin_left_8);
            ASlog.debugTagged("THIS", "screenWidth=" + screenWidth);
            if (screenWidth >= Utils.getScreenWidth(this)) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) payTipsText.getLayoutParams();
                params.addRule(RelativeLayout.END_OF, R.id.pay_space_label);
                params.addRule(RelativeLayout.BELOW, R.id.pay_space);
                params.setMarginStart(0);
                payTipsText.setLayoutParams(params);
            }
        }
    }

    /**
     * Opens the order list screen from the history menu item.
     */
    private void openOrderHistory() {
        Intent intent = new Intent(context, OrderHistoryActivity.class);
        startActivity(intent);
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.talletia.zcloud.space.update_space");
        // Not-exported registration means only broadcasts sent from within this app reach the
        // receiver.
        registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterUpdateReceiver() {
        unregisterReceiver(updateReceiver);
    }

    private void initViews() {
        // All view lookups and listeners are set up once; data binding happens later in
        // showLoadState.
        setupToolbar(R.string.upgrade_zcloud_space);

        loadingView = findViewById(R.id.loading_view);
        contentView = findViewById(R.id.content);
        errorView = findViewById(R.id.err_content);

        usedSpaceText = findViewById(R.id.used_space);
        freeSpaceText = findViewById(R.id.free_space);
        payLabelText = findViewById(R.id.pay_space_label);
        paySpaceText = findViewById(R.id.pay_space);
        payTipsText = findViewById(R.id.pay_space_tips);

        tabLayout = findViewById(R.id.tab_layout);
        buyButton = findViewById(R.id.btn_buy_now);
        planList = findViewById(R.id.upgrage_plan_list);
        autoRenewCheckBox = findViewById(R.id.cb_agree_auto_renew);
        manageAutoRenewText = findViewById(R.id.btn_manage_auto_renew);
        chooseHintText = findViewById(R.id.tv_choose_upgrade_plan);
        spaceRuleText = findViewById(R.id.btn_space_covert_rule);
        noPlanText = findViewById(R.id.tv_no_upgrade_plan);
        serviceAgreementText = findViewById(R.id.zcloud_space_service_agreement);
        autoRenewAgreementText = findViewById(R.id.auto_renew_agreement);

        /* 将chooseHintText设为选中状态 */
        chooseHintText.setSelected(true);

        // 设置LinearLayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 设置为垂直布局
        planList.setLayoutManager(linearLayoutManager);

        // 显示服务协议超链接
        String serviceAgreement = getResources().getString(R.string.zcloud_space_service_agreement);
        // The string resources contain HTML markup; fromHtml turns it into spans and
        // LinkMovementMethod makes the embedded links tappable.
        serviceAgreementText.setText(Html.fromHtml(serviceAgreement));
        serviceAgreementText.setMovementMethod(LinkMovementMethod.getInstance());

        // 显示自动续费协议超链接
        String autoRenewAgreement = getResources().getString(R.string.auto_renew_agreement_link);
        autoRenewAgreementText.setText(Html.fromHtml(autoRenewAgreement));
        autoRenewAgreementText.setMovementMethod(LinkMovementMethod.getInstance());

        // Tab选择监听，切换规格
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the capacity Integer set when the tab was built. The box is checked
                // again before refreshing, so each new capacity starts by preferring auto-renew
                // plans.
                selectedCapacity = (Integer) tab.getTag();
                autoRenewCheckBox.setChecked(true);
                refreshPlanList();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        /*
         * 同一套餐，要么连续订购，要么按次订购 选中自动连续订购时，如果有对应按次订购，则可以取消自动连续订购 选中按次订购时，不允许勾选连续订购
         */
        autoRenewCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Runs after the box has toggled itself. It looks in the selected capacity's group
                // for a plan with the same billing cycle but the other order type. If one exists,
                // it swaps that plan into the list in place of the current one. If none exists and
                // the current plan is auto-renew, the box is re-checked, so that plan cannot be
                // switched to one-off. Example: cycle 12 has AUTO_RENEW and ONCE plans; unchecking
                // replaces the AUTO_RENEW entry with the ONCE one.
                UpgradePlan selectPlan = getSelectedPlan();
                UpgradePlan subPlan = null;
                boolean hasEqualPlan = false;
                List<UpgradePlan> allPlans = plansByCapacity.get(selectedCapacity);
                for (UpgradePlan plan : allPlans) {
                    if (selectPlan.getBillingCycle() == plan.getBillingCycle()
                            && selectPlan.getOrderType() != plan.getOrderType()) {
                        hasEqualPlan = true;
                        subPlan = plan;
                        break;
                    }
                }
                if (hasEqualPlan) {
                    selectablePlans.remove(selectPlan);
                    selectablePlans.add(subPlan);
                    // Re-sorting puts the swapped-in plan back at its cycle's position, so only
                    // the item at selectedIndex needs redrawing.
                    sortPlansByCycle();
                    planAdapter.notifyItemChanged(selectedIndex);
                } else {
                    if (selectPlan.getOrderType() == UpgradePlan.OrderTypeEnum.AUTO_RENEW) {
                        autoRenewCheckBox.setChecked(true);
                    }
                }
            }
        });

        buyButton.setOnClickListener(clickListener);
        manageAutoRenewText.setOnClickListener(clickListener);
        spaceRuleText.setOnClickListener(clickListener);
        serviceAgreementText.setOnClickListener(clickListener);
        autoRenewAgreementText.setOnClickListener(clickListener);
    }

    /**
     * Fills the used, free and paid space texts from capacity; with no capacity it shows
     * placeholder text and hides the rule and manage buttons.
     */
    private void bindCapacityInfo() {
        // 没有容量信息时，以默认文本显示即可
        if (capacity == null) {
            String defaultText = getString(R.string.default_text);
            usedSpaceText.setText(String.format(getString(R.string.used_space_value), defaultText, defaultText));
            freeSpaceText.setText(String.format(getString(R.string.free_space_value), defaultText));
            paySpaceText.setText(String.format(getString(R.string.pay_space_value), defaultText));
            spaceRuleText.setVisibility(View.GONE);
            manageAutoRenewText.setVisibility(View.GONE);
        } else {
            // Parenthesised suffix for the paid line: the next renewal date when a valid
            // auto-renew exists, otherwise the paid space expiry date.
            StringBuilder endingTime = new StringBuilder("(");
            if (autoRenewInfo != null && autoRenewInfo.getAutoRenewInfo() != null) {
                // 管理自动续费按钮
                manageAutoRenewText.setVisibility(View.VISIBLE);
                String timeStr = DateFormat.format(getString(R.string.date_format),
                        autoRenewInfo.getAutoRenewInfo().getNextExcuteTime()).toString();
                endingTime.append(String.format(getString(R.string.next_renew_time), timeStr));
            } else {
                manageAutoRenewText.setVisibility(View.GONE);
                String timeStr = DateFormat.format(getString(R.string.date_format), capacity.getPaymentExpiredAt())
                        .toString();
                endingTime.append(String.format(getString(R.string.expired_time), timeStr));
            }
            endingTime.append(")");

            // Total shown is free plus paid size; e.g. free 5 and paid 50 display 55 through the
            // capacity-and-unit format, next to the formatted used space.
            usedSpaceText.setText(String.format(getString(R.string.used_space_value),
                    ZCloudCommon.formatSize(usedSpace),
                    String.format(getString(R.string.capacity_and_unit), (capacity.getFreeSize() + capacity.getPaymentSize()))));
            freeSpaceText.setText(String.format(getString(R.string.free_space_value),
                    String.format(getString(R.string.capacity_and_unit), (capacity.getFreeSize()))));
            // The expiry or renewal suffix and the rule button only make sense when some paid
            // space exists; otherwise the paid value shows the not-applicable string.
            if (capacity.getPaymentSize() > 0) {
                spaceRuleText.setVisibility(View.VISIBLE);
                paySpaceText.setText(String.format(getString(R.string.pay_space_value),
                        String.format(getString(R.string.capacity_and_unit), (capacity.getPaymentSize()))));
                payTipsText.setText(endingTime.toString());
                payTipsText.setVisibility(View.VISIBLE);
            } else {
                // 没有付费空间不显示空间转换规则
                spaceRuleText.setVisibility(View.GONE);
                paySpaceText.setText(String.format(getString(R.string.pay_space_value), getString(R.string.na)));
                payTipsText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches between the loading, error and content views. Only a non-loading call with error
     * code 0 binds the capacity and builds the tabs.
     */
    private void showLoadState(boolean isLoading, int errCode) {
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
            TextView tvMsg = loadingView.findViewById(android.R.id.message);
            tvMsg.setText(R.string.loading);
            contentView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            // Any dialog is closed once loading ends, whether it succeeded or not.
            dismissLoading();
            if (errCode != 0) {
                errorView.setVisibility(View.VISIBLE);
                TextView errMsg = errorView.findViewById(R.id.tv_msg);
                // Code 101 shows the token-invalid message; every other non-zero code shows the
                // generic network error.
                if (errCode == 101) {
                    errMsg.setText(R.string.common_cloud_token_invalid);
                } else {
                    errMsg.setText(R.string.network_error_try_later);
                }
                contentView.setVisibility(View.GONE);
            } else {
                errorView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                bindCapacityInfo();
                setupCapacityTabs();
            }
        }
    }

    /**
     * Rebuilds the capacity tabs from allPlans. Keys are sorted ascending, so the first capacity
     * above the current paid size becomes selectedCapacity. Example: capacities 50, 200 and 2000
     * with 200 already paid give a single 2000 tab, which is selected. If none qualifies,
     * selectedCapacity stays 0 and refreshPlanList looks up key 0.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void setupCapacityTabs() {
        if (allPlans == null || allPlans.isEmpty()) {
            buyButton.setVisibility(View.GONE);
            autoRenewCheckBox.setVisibility(View.GONE);
        } else {
            TabLayout.Tab tab;
            tabLayout.removeAllTabs();

            selectedCapacity = 0;
            // Stream grouping needs API level N, which is what the TargetApi annotation covers.
            plansByCapacity = allPlans.stream().collect(Collectors.groupingBy(UpgradePlan::getCapacity));
            Integer[] capacities = plansByCapacity.keySet().toArray(new Integer[0]);
            Arrays.sort(capacities);
            for (Integer capacity : capacities) {
                // 升级规格必须大于当前规格
                if (capacity > this.capacity.getPaymentSize()) {
                    // Only the smallest qualifying capacity is picked, because selectedCapacity
                    // was reset to 0 above.
                    if (selectedCapacity <= 0) {
                        selectedCapacity = capacity;
                    }
                    tab = tabLayout.newTab();
                    tab.setText(String.format(getString(R.string.capacity_and_unit), capacity)).setTag(capacity);
                    tabLayout.addTab(tab);
                }
            }
            // 没有付费空间不显示空间转换规则
            if (this.capacity.getPaymentSize() > 0) {
                spaceRuleText.setVisibility(View.VISIBLE);
            } else {
                spaceRuleText.setVisibility(View.GONE);
            }
            refreshPlanList();
        }
    }

    /**
     * Builds selectablePlans for selectedCapacity in two passes. First it adds the plans whose
     * order type matches the checkbox, then any plan whose billing cycle is not yet present.
     * Example: cycle 1 has only ONCE and cycle 12 has AUTO_RENEW and ONCE; with the box checked
     * the list becomes 12 AUTO_RENEW, then 1 ONCE, and 12 ONCE is left out.
     */
    private void refreshPlanList() {
        if (plansByCapacity == null || plansByCapacity.get(selectedCapacity) == null) {
            noPlanText.setVisibility(View.VISIBLE);
            planList.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            autoRenewCheckBox.setVisibility(View.GONE);
        } else {
            // 如果当前所选的规格有方案，则显示方案列表即可
            noPlanText.setVisibility(View.GONE);
            planList.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            autoRenewCheckBox.setVisibility(View.VISIBLE);
            // The adapter is built once with this list instance, so the list is cleared and
            // refilled in place rather than replaced.
            if (selectablePlans == null) {
                selectablePlans = new ArrayList<UpgradePlan>();
            }
            selectablePlans.clear();
            List<UpgradePlan> curPlans = plansByCapacity.get(selectedCapacity);
            // 根据是否勾选自动续费，先加入对应订购类型的方案
            for (UpgradePlan plan : curPlans) {
                if (autoRenewCheckBox.isChecked() && plan.getOrderType() == UpgradePlan.OrderTypeEnum.AUTO_RENEW) {
                    selectablePlans.add(plan);
                } else if (!autoRenewCheckBox.isChecked() && plan.getOrderType() == UpgradePlan.OrderTypeEnum.ONCE) {
                    selectablePlans.add(plan);
                }
            }
            // 再加入计费周期尚未出现的其余方案
            for (UpgradePlan plan : curPlans) {
                boolean hasEqualPlan = false;
                for (UpgradePlan selectablePlan : selectablePlans) {
                    // Cycles are compared with ==, so a plan counts as present when any
                    // already-chosen plan has that same billing cycle value.
                    if (plan.getBillingCycle() == selectablePlan.getBillingCycle()) {
                        hasEqualPlan = true;
                        break;
                    }
                }
                if (!hasEqualPlan) {
                    selectablePlans.add(plan);
                }
            }
            // Adapter and its selection listener are created only on the first refresh that finds
            // plans; later refreshes just re-sort and notify.
            if (planAdapter == null) {
                planAdapter = new UpgradePlanItemAdapter(this, selectablePlans);
                planList.setAdapter(planAdapter);
                planAdapter.setOnItemSelectedListener(new UpgradePlanItemAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Counts the plans in the current capacity that share the selected plan's
                        // billing cycle. A lone plan that is not auto-renew hides the checkbox,
                        // since there is nothing to switch to. Otherwise the box is shown, and a
                        // lone auto-renew plan forces it checked. Example: two plans for cycle 12
                        // leave the box visible for the user to toggle.
                        selectedIndex = position;
                        int planCount = 0;
                        UpgradePlan selectedOne = getSelectedPlan();
                        for (UpgradePlan plan : plansByCapacity.get(selectedCapacity)) {
                            if (selectedOne.getBillingCycle() == plan.getBillingCycle()) {
                                planCount += 1;
                            }
                        }
                        // 如果同一周期只有一条方案，则根据方案类型来显示是否连续订购
                        // 如果有2条方案，说明需要根据按钮来显示连续订购和全额订购
                        if (planCount < 2 && selectedOne.getOrderType() != UpgradePlan.OrderTypeEnum.AUTO_RENEW) {
                            autoRenewCheckBox.setVisibility(View.GONE);
                        } else {
                            autoRenewCheckBox.setVisibility(View.VISIBLE);
                            // 如果是自动续费，但是只有一条方案，则自动选中自动续费
                            if (planCount == 1 && selectedOne.getOrderType() == UpgradePlan.OrderTypeEnum.AUTO_RENEW) {
                                autoRenewCheckBox.setChecked(true);
                            }
                        }
                    }
                });
            }
            // Sorting happens before the notify, so adapter positions follow ascending billing
            // cycle.
            sortPlansByCycle();
            planAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when no plans are selectable. An index left over from a longer list falls back
     * to the first plan; e.g. selectedIndex 3 with two plans returns plan 0.
     */
    public UpgradePlan getSelectedPlan() {
        UpgradePlan plan = null;
        if (selectablePlans != null && selectablePlans.size() > 0) {
            plan = selectablePlans.get(selectedIndex < selectablePlans.size() ? selectedIndex : 0);
        }
        return plan;
    }

    /**
     * Orders selectablePlans by the billing cycle's numeric value, smallest first.
     */
    private void sortPlansByCycle() {
        // 按计费周期的值升序排序
        Collections.sort(selectablePlans, new Comparator<UpgradePlan>() {
            public int compare(UpgradePlan upgradePlan1, UpgradePlan upgradePlan2) {
                return upgradePlan1.getBillingCycle().getValue() >= upgradePlan2.getBillingCycle().getValue() ? 1 : -1;
            }
        });
    }

    /**
     * Stores the plan for onActivityResult and blocks further buy taps until the order call
     * returns either way. Success hands the order to startPayment.
     */
    private void placeOrder(final UpgradePlan plan) {
        orderedPlan = plan;
        setBuyEnabled(false);
        ZCloudSpaceAPI.getInstance().orderUpgradePlan(plan.getId(), new IGeneralListener<FullOrderInfo>() {
            @Override
            public void onSuccess(FullOrderInfo obj) {
                dismissLoading();
                setBuyEnabled(true);
                startPayment(obj);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                setBuyEnabled(true);
                Toast.makeText(ZCloudUpgradeMainActivity.this, R.string.network_error_try_later,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only clickability changes here; the button's enabled look is not touched.
     */
    private void setBuyEnabled(boolean enabled) {
        if (enabled) {
            buyButton.setClickable(true);
        } else {
            buyButton.setClickable(false);
        }
    }

    /**
     * Opens the agreement URL through a custom view action limited to this app's own package, with
     * the new-task flag set.
     */
    private void openAutoRenewAgreement() {
        String url = getResources().getString(R.string.auto_renew_agreement_url);
        final Intent intent = new Intent("com.talletia.cloud.action.VIEW", Uri.parse(url));
        intent.setPackage(getApplication().getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Same mechanism as openAutoRenewAgreement, using the service agreement URL resource.
     */
    private void openServiceAgreement() {
        String url = getResources().getString(R.string.service_agreement_url);
        final Intent intent = new Intent("com.talletia.cloud.action.VIEW", Uri.parse(url));
        intent.setPackage(getApplication().getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Builds the payment parameters from the created order. An order without auto-renew info is
     * type 0, carrying only the total amount. An auto-renew order is type 1, adding a per-period
     * amount, agreement number, period from the billing cycle, the first execute date and a
     * template id. Amounts are multiplied by 100 and cast to long; e.g. 12.5 becomes 1250. Any
     * exception, such as no activity for the payment action, is logged and shown as a toast.
     */
    private void startPayment(FullOrderInfo order) {
        try {
            final Intent intent = new Intent("com.talletia.payment.intent.action.start.Payment");
            // 设置请求参数
            PayParams payParams = new PayParams();
            payParams.setAppId("YOUR_PAY_APP_ID");
            payParams.setUserId(order.getOrderInfo().getZteUid());
            payParams.setOrderNo(order.getOrderInfo().getOrderNo());
            payParams.setSubject(order.getOrderInfo().getSubject());

            if (order.getAutoRenewInfo() == null) {
                payParams.setType(0);
                payParams.setTotalAmount((long) (order.getOrderInfo().getPaymentAmount() * 100));
            } else {
                payParams.setType(1);
                // Price type chooses the recurring charge: the plan's order price for ORDER_PRICE,
                // otherwise its original price.
                if (UpgradePlan.RenewPriceTypeEnum.ORDER_PRICE == order.getUpgradePlan().getRenewPriceType()) {
                    payParams.setSingleAmount((long) (order.getUpgradePlan().getOrderPrice() * 100));
                } else {
                    payParams.setSingleAmount((long) (order.getUpgradePlan().getOriginalPrice() * 100));
                }
                payParams.setTotalAmount((long) (order.getOrderInfo().getPaymentAmount() * 100));
                payParams.setExternalAgreementNo(order.getAutoRenewInfo().getAutoRenewNo());
                payParams.setPeriod(order.getUpgradePlan().getBillingCycle().getValue());
                payParams.setExecuteTime(DateFormat.format("yyyy-MM-dd", order.getAutoRenewInfo().getNextExcuteTime()).toString());
                payParams.setPeriodType("MONTH");
                payParams.setPlanId(order.getUpgradePlan().getWxTemplateId());
            }
            // 打开虚拟支付页面的<intent-filter>声明的category
            intent.addCategory("android.intent.category.DEFAULT");

            // The JSON extra and the signature input are both produced by Gson from the same
            // params object, so the receiver can check the signature against the pay_params
            // string.
            Gson gson = new Gson();
            intent.putExtra("pay_params", gson.toJson(payParams));
            String secretKey = "YOUR_PAY_SECRET_KEY";
            String sign = HmcUtil.hmacSha256(secretKey, gson.toJson(payParams));
            intent.putExtra("sign", sign);
            // 启动activity
            startActivityForResult(intent, 1001);
        } catch (Exception e) {
            Log.e("pay", "------------pay failed", e);
            Toast.makeText(ZCloudUpgradeMainActivity.this, R.string.open_upay_app_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null-guarded because loadingDialog is only dismissed here and may never have been created.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Entry point of the load chain, used by onCreate and by the update broadcast.
     */
    private void loadData() {
        showLoadState(true, 0);
        initSdk();
    }

    @Override
    protected void handleHomeClick() {
        finish();
    }

    /**
     * Handles only request code 1001, the one used in startPayment, and only result code 1. It
     * needs capacity and orderedPlan from earlier steps. The new capacity keeps the old free size
     * and expiry but takes the ordered plan's capacity as its paid size; both old and new
     * capacities go to the result screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // 支付成功
            if (resultCode == 1) {
                Intent intent = new Intent(context, ShowUpgradeResultActivity.class);
                intent.putExtra("key_used_space", usedSpace);
                intent.putExtra("key_old_capacity", capacity);
                Capacity newCapacity = new Capacity(capacity.getFreeSize());
                newCapacity.setPaymentSize(orderedPlan.getCapacity());
                newCapacity.setPaymentExpiredAt(capacity.getPaymentExpiredAt());
                intent.putExtra("key_new_capacity", newCapacity);
                intent.putExtra("key_is_auto_renew", (orderedPlan.getOrderType() == UpgradePlan.OrderTypeEnum.AUTO_RENEW) ? true : false);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Second step of the chain; the device model is sent with the query, and success moves on to
     * the auto-renew query.
     */
    private void queryCapacity() {
        ZCloudSpaceAPI.getInstance().queryMyCapacity(Build.MODEL, new IGeneralListener<Capacity>() {

            @Override
            public void onSuccess(Capacity obj) {
                capacity = obj;
                queryAutoRenew();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showLoadState(false, errorCode);
            }
        });
    }

    /**
     * Final step of the chain; success stores the plans and calls showLoadState with code 0, which
     * triggers binding and tab building.
     */
    private void listPlans() {
        ZCloudSpaceAPI.getInstance().listUpgradePlans(new IGeneralListener<List<UpgradePlan>>() {
            @Override
            public void onSuccess(List<UpgradePlan> obj) {
                allPlans = obj;
                showLoadState(false, 0);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showLoadState(false, errorCode);
            }
        });
    }

    /**
     * Third step; the result may carry no valid auto-renew, which bindCapacityInfo handles.
     */
    private void queryAutoRenew() {
        ZCloudSpaceAPI.getInstance().queryMyValidAutoRenew(new IGeneralListener<FullAutoRenewInfo>() {

            @Override
            public void onSuccess(FullAutoRenewInfo obj) {
                autoRenewInfo = obj;
                listPlans();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showLoadState(false, errorCode);
            }
        });
    }

    /**
     * First step; the SDK is initialised with the application context and the intent's token
     * before any query is made.
     */
    private void initSdk() {
        ZCloudSpaceAPI.getInstance().init(getApplicationContext(), authToken, new IGeneralListener<Boolean>() {
            @Override
            public void onSuccess(Boolean obj) {
                queryCapacity();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showLoadState(false, errorCode);
            }
        });
    }

    /**
     * Routes clicks by view id to ordering, the manage auto-renew and rule screens, or the
     * agreement pages.
     */
    class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_buy_now) {
                // Buying is ignored when there is nothing selectable.
                if (getSelectedPlan() == null)
                    return;
                placeOrder(getSelectedPlan());
            } else if (id == R.id.btn_manage_auto_renew) {
                final Intent manageAutoRenewIntent = new Intent(context, ManageAutoRenewActivity.class);
                context.startActivity(manageAutoRenewIntent);
            } else if (id == R.id.btn_space_covert_rule) {
                final Intent intent = new Intent(context, SpaceCovertRuleActivity.class);
                context.startActivity(intent);
            } else if (id == R.id.zcloud_space_service_agreement) {
                openServiceAgreement();
            } else if (id == R.id.auto_renew_agreement) {
                openAutoRenewAgreement();
            }
        }

    }

    /**
     * Reloads capacity, auto-renew info and plans when an update broadcast arrives.
     */
    private class UpdateSpaceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Action is checked again, so only the update action ever triggers a reload.
            if (!"com.talletia.zcloud.space.update_space".equals(intent.getAction())) {
                return;
            }
            // 动态更新空间
            loadData();
        }
    }

}
