/*
 * Shows the user's active auto-renew subscription (plan, price, next charge date and payment
 * method) and lets them cancel it. Data comes from the fullAutoRenewInfo intent extra or, when
 * that is absent, from an asynchronous query while a loading view is shown. setLoadingState(false)
 * is the one path that fills every text and enables or disables the cancel button. Cancelling goes
 * through a confirmation dialog and then a server call under a loading dialog; success closes the
 * screen and broadcasts update_space, and failure shows a toast.
 */
package com.talletia.zcloud.space;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.braranor.share.ui.widget.CustomDialog;
import com.talletia.mifavor.widget.LoadingDialog;
import com.talletia.zcloud.sdk.IGeneralListener;
import com.talletia.zcloud.sdk.ZCloudSpaceAPI;
import com.talletia.zcloud.sdk.space.entity.FullAutoRenewInfo;
import com.talletia.zcloud.sdk.space.entity.UpgradePlan;

public class ManageAutoRenewActivity extends BaseCloudSpaceActivity
{
    /**
     * loadingView and contentView are switched by setLoadingState so that one of the two is
     * visible.
     */
    private View loadingView;
    private View contentView;
    private TextView planText;
    private TextView priceText;
    private TextView dateText;
    private TextView paymentWayText;
    private Button cancelButton;
    private TextView agreementText;
    /**
     * Rebuilt on each press of the cancel button; the dialog callbacks dismiss whichever instance
     * is current.
     */
    private CustomDialog confirmDialog;
    /**
     * Null until supplied by the intent or the query; the build*Text methods treat missing parts
     * as unknown and show default_text.
     */
    private FullAutoRenewInfo autoRenewInfo;
    /**
     * Set by showLoadingDialog; dismissLoadingDialog does nothing while it is null.
     */
    private LoadingDialog loadingDialog;

    private ClickHandler clickHandler = new ClickHandler();

    /**
     * Shows a blocking loading dialog, then asks the server to cancel; both outcomes dismiss that
     * dialog first.
     */
    private void cancelAutoRenew()
    {
        showLoadingDialog();
        ZCloudSpaceAPI.getInstance().cancelMyAutoRenew(new IGeneralListener<String>()
        {
            @Override
            public void onSuccess(String s)
            {
                dismissLoadingDialog();
                // Closes the screen and broadcasts update_space so any receiver of that action can
                // reload the space details.
                finish();
                Intent intent = new Intent("com.talletia.zcloud.space.update_space");
                sendBroadcast(intent);
            }

            @Override
            public void onError(int code, String errMsg)
            {
                dismissLoadingDialog();
                // The screen stays open; showNetworkError also renders the content again from the
                // unchanged autoRenewInfo.
                showNetworkError();
            }
        });
    }

    /**
     * Cancelling is possible only when an auto-renew record exists; e.g. after a failed query
     * autoRenewInfo is null and the button is disabled.
     */
    private void updateConfirmButton()
    {
        if (autoRenewInfo == null || autoRenewInfo.getAutoRenewInfo() == null)
        {
            cancelButton.setEnabled(false);
        }
        else
        {
            cancelButton.setEnabled(true);
        }
    }

    /**
     * Needs both the plan and the auto-renew record; e.g. capacity 50 on a yearly auto-renew plan
     * gives 50 formatted by capacity_and_unit, a space, then the yearly string.
     */
    private String buildPlanText()
    {
        if (autoRenewInfo == null || autoRenewInfo.getUpgradePlan() == null ||
                autoRenewInfo.getAutoRenewInfo() == null)
        {
            return getString(R.string.default_text);
        }
        StringBuilder planTextBuilder = new StringBuilder();
        planTextBuilder.append(String.format(getString(R.string.capacity_and_unit),
                autoRenewInfo.getUpgradePlan().getCapacity())).append(" ");
        planTextBuilder.append(buildBillingCycleText(autoRenewInfo.getUpgradePlan()));
        return planTextBuilder.toString();
    }

    /**
     * Matches by substring and checks WXPAY first, so a value containing both names shows the
     * wechat_pay string; any other value shows unknown.
     */
    private String buildPaymentWayText()
    {
        if (autoRenewInfo == null || autoRenewInfo.getAutoRenewInfo() == null ||
                autoRenewInfo.getAutoRenewInfo().getPaymentWay() == null)
        {
            return getString(R.string.default_text);
        }
        String paymentWay = autoRenewInfo.getAutoRenewInfo().getPaymentWay();
        StringBuilder builder = new StringBuilder();
        builder.append("");
        if (paymentWay.contains("WXPAY"))
        {
            builder.append(getString(R.string.wechat_pay));
        }
        else if (paymentWay.contains("ALIPAY"))
        {
            builder.append(getString(R.string.ali_pay));
        }
        else
        {
            builder.append(getString(R.string.unknown));
        }
        return builder.toString();
    }

    /**
     * Order type AUTO_RENEW picks the recurring wording (quarterly, half_yearly, yearly, monthly),
     * otherwise the plain period names; any other cycle, null included, falls back to the month
     * strings.
     */
    private String buildBillingCycleText(UpgradePlan plan)
    {
        boolean renew = (plan.getOrderType() == UpgradePlan.OrderTypeEnum.AUTO_RENEW);
        int cycleResId;

        if (plan.getBillingCycle() == UpgradePlan.BillingCycleEnum.QUARTER)
        {
            cycleResId = renew ? R.string.quarterly : R.string.quarter;
        }
        else if (plan.getBillingCycle() == UpgradePlan.BillingCycleEnum.HALF_YEAR)
        {
            cycleResId = renew ? R.string.half_yearly : R.string.half_year;
        }
        else if (plan.getBillingCycle() == UpgradePlan.BillingCycleEnum.YEAR)
        {
            cycleResId = renew ? R.string.yearly : R.string.year;
        }
        else
        {
            cycleResId = renew ? R.string.monthly : R.string.month;
        }
        return getString(cycleResId);
    }

    /**
     * A next execution time of zero or less shows default_text; otherwise the millisecond
     * timestamp is formatted with the date_format pattern resource.
     */
    private String buildNextRenewDateText()
    {
        if (autoRenewInfo == null || autoRenewInfo.getAutoRenewInfo() == null ||
                autoRenewInfo.getAutoRenewInfo().getNextExcuteTime() <= 0)
        {
            return getString(R.string.default_text);
        }
        return DateFormat.format(getString(R.string.date_format),
                autoRenewInfo.getAutoRenewInfo().getNextExcuteTime()).toString();
    }


    /**
     * Starts with price_unit, then adds the order price when the renew price type is ORDER_PRICE
     * and the original price in every other case, a null type included.
     */
    private String buildPriceText()
    {
        if (autoRenewInfo == null || autoRenewInfo.getUpgradePlan() == null)
        {
            return getString(R.string.default_text);
        }
        StringBuilder builder = new StringBuilder("");
        builder.append(getString(R.string.price_unit));

        if (autoRenewInfo.getUpgradePlan().getRenewPriceType() == UpgradePlan.RenewPriceTypeEnum.ORDER_PRICE)
        {
            builder.append(autoRenewInfo.getUpgradePlan().getOrderPrice());
        }
        else
        {
            builder.append(autoRenewInfo.getUpgradePlan().getOriginalPrice());
        }
        return builder.toString();
    }


    /**
     * With data from the intent the content shows at once; without it the loading view appears and
     * the query fills the content in later.
     */
    private void initData()
    {
        if (autoRenewInfo == null)
        {
            setLoadingState(true);
            queryAutoRenew();
        }
        else
        {
            setLoadingState(false);
        }
    }


    /**
     * The agreement text is rendered from HTML with LinkMovementMethod so its links are clickable;
     * the same view also gets clickHandler, which opens the agreement page.
     */
    private void initViews()
    {
        setupToolbar(R.string.manage_auto_renew);
        setBarColors(getColor(R.color.activity_white_bg));
        this.loadingView = findViewById(R.id.loading_view);
        this.contentView = findViewById(R.id.content);
        this.planText = (TextView)findViewById(R.id.tv_renew_plan);
        this.priceText = (TextView)findViewById(R.id.tv_renew_price);
        this.dateText = (TextView)findViewById(R.id.tv_renew_date);
        this.paymentWayText = (TextView)findViewById(R.id.tv_payment_way);
        this.cancelButton = (Button)findViewById(R.id.btn_cancel_auto_renew);
        this.agreementText = (TextView)findViewById(R.id.btn_auto_renew_agreement);

        String string = getResources().getString(R.string.auto_renew_agreement);
        agreementText.setText(Html.fromHtml(string));
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        this.cancelButton.setOnClickListener(clickHandler);
        this.agreementText.setOnClickListener(clickHandler);
    }

    /**
     * Negative (not_reserve) dialog button: closes the dialog and starts the cancellation.
     */
    private void onCancelConfirmed(View view)
    {
        confirmDialog.dismiss();
        cancelAutoRenew();
    }

    /**
     * Starts the custom VIEW action with the agreement URL; setPackage limits it to this app's own
     * package, and the intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private void openAgreement()
    {
        String agreementUrl = getResources().getString(R.string.auto_renew_agreement_url);
        Intent intent = new Intent("com.talletia.cloud.action.VIEW", Uri.parse(agreementUrl));
        intent.setPackage(getApplication().getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The positive (reserve) button and cancelling the dialog only dismiss it; only the negative
     * button goes on to cancel the subscription.
     */
    private void showCancelDialog()
    {
        confirmDialog = new CustomDialog().createDefault(this);
        confirmDialog.setTitle(getString(R.string.cancel_auto_renew))
                .setMessage(getString(R.string.cancel_auto_renew_confirm_msg))
                .setPositiveButtonText(getString(R.string.reserve),
                        view -> ManageAutoRenewActivity.this.onReserveClick(view))
                .setNegativeButtonText(getString(R.string.not_reserve),
                        view -> ManageAutoRenewActivity.this.onCancelConfirmed(view))
                .setOnCancelListener(view -> ManageAutoRenewActivity.this.onCloseDialog(view));
        confirmDialog.build();
    }

    /**
     * Used for both query and cancel failures; showing the content again means default_text
     * placeholders and a disabled button when nothing was loaded.
     */
    private void showNetworkError()
    {
        Toast.makeText(this, R.string.network_error_try_later, Toast.LENGTH_LONG).show();
        setLoadingState(false);
    }

    /**
     * The false branch is the only place the texts and the button are refreshed, so any change to
     * autoRenewInfo must be followed by setLoadingState(false).
     */
    private void setLoadingState(boolean loading)
    {
        if (loading)
        {
            loadingView.setVisibility(View.VISIBLE);
            TextView textView = loadingView.findViewById(android.R.id.message);
            textView.setText(R.string.loading);
            contentView.setVisibility(View.GONE);
        }
        else
        {
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            planText.setText(buildPlanText());
            priceText.setText(buildPriceText());
            dateText.setText(buildNextRenewDateText());
            paymentWayText.setText(buildPaymentWayText());
            updateConfirmButton();
        }
    }

    public void dismissLoadingDialog()
    {
        if (loadingDialog != null)
        {
            loadingDialog.cancelDialog();
        }
    }

    /**
     * Keeps the returned dialog so dismissLoadingDialog can cancel it; the same wait string is
     * passed as title and as message.
     */
    public void showLoadingDialog()
    {
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.showLoading(getString(R.string.title_loading_wait),
                getString(R.string.title_loading_wait).toString(), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_zcloud_manage_auto_renew);
        // May be null, which initData answers with a server query.
        autoRenewInfo = (FullAutoRenewInfo)getIntent().getSerializableExtra("fullAutoRenewInfo");
        initViews();
        initData();
    }

    /**
     * Success stores whatever the server returned and renders it; an error keeps the old value and
     * shows a toast.
     */
    private void queryAutoRenew()
    {
        ZCloudSpaceAPI.getInstance().queryMyValidAutoRenew(new IGeneralListener<FullAutoRenewInfo>()
        {
            @Override
            public void onSuccess(FullAutoRenewInfo fullAutoRenewInfo)
            {
                autoRenewInfo = fullAutoRenewInfo;
                setLoadingState(false);
            }

            @Override
            public void onError(int code, String errMsg)
            {
                showNetworkError();
            }
        });
    }

    /**
     * Keeping the subscription only closes the dialog.
     */
    private void onReserveClick(View view)
    {
        confirmDialog.dismiss();
    }

    private void onCloseDialog(View view)
    {
        confirmDialog.dismiss();
    }

    @Override
    protected void handleHomeClick()
    {
        finish();
    }

    /**
     * Routes clicks by view id: the cancel button opens the confirmation dialog and the agreement
     * text opens the agreement page; other ids are ignored.
     */
    class ClickHandler implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            if (R.id.btn_cancel_auto_renew == v.getId())
            {
                showCancelDialog();
            }
            else if (R.id.btn_auto_renew_agreement == v.getId())
            {
                openAgreement();
            }
        }
    }
}
