package com.talletia.zcloud.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talletia.payment.PaymentActivity;
import com.talletia.stubs.server.BackupApi;
import com.talletia.stubs.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ZCloudUpgradeMainActivityTest {
    private static final String TOKEN = "space-user-token";

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        BackupApi.reset();
        BackupApi.addPlan(1, 50, 6f, 9f, "AUTO_RENEW", "MONTH");
        BackupApi.addPlan(2, 200, 60f, 90f, "ONCE", "YEAR");
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private ZCloudUpgradeMainActivity open() {
        Intent intent = new Intent("com.talletia.cloud.action_extend_space")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("key_zte_auth_token", TOKEN).putExtra("key_used_space", 1024L * 1024 * 1024);
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(ZCloudUpgradeMainActivity.class, intent).setup().get();
    }

    @Test
    public void listsPlansAndListsAnOrderOnlyOnceThePaymentAppAnswersPaid() throws Exception {
        ZCloudUpgradeMainActivity activity = open();
        View content = activity.findViewById(R.id.content);
        await(() -> content.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) activity.findViewById(R.id.free_space)).getText().toString().contains("5 GB"));
        View plans = activity.findViewById(R.id.upgrage_plan_list);
        assertTrue(((androidx.recyclerview.widget.RecyclerView) plans).getAdapter().getItemCount() > 0);

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_buy_now).performClick();
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult payment = shadow.getNextStartedActivityForResult();
        assertEquals(PaymentActivity.ACTION, payment.intent.getAction());
        shadow.getNextStartedActivity();

        Activity payApp = Robolectric.buildActivity(PaymentActivity.class, new Intent(payment.intent)).setup().get();
        ShadowActivity payShadow = shadowOf(payApp);
        shadow.receiveResult(payment.intent, payShadow.getResultCode(), payShadow.getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, payShadow.getResultCode());
        assertNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.btn_space_covert_rule).performClick();
        Intent rule = shadow.getNextStartedActivity();
        assertEquals(SpaceCovertRuleActivity.class.getName(), rule.getComponent().getClassName());
        Robolectric.buildActivity(SpaceCovertRuleActivity.class, rule).setup();

        // an unpaid order is not in the history
        OrderHistoryActivity unpaid = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        await(() -> unpaid.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.no_order_history).getVisibility());

        // paid: the result screen opens and the history lists this order alone
        PaymentActivity.setPaid(true);
        while (shadow.getNextStartedActivityForResult() != null) {
            // the screens opened since (Robolectric lists them here too)
        }
        activity.findViewById(R.id.btn_buy_now).performClick();
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        payment = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        payShadow = shadowOf(Robolectric.buildActivity(PaymentActivity.class, new Intent(payment.intent)).setup().get());
        shadow.receiveResult(payment.intent, payShadow.getResultCode(), payShadow.getResultIntent());
        Intent result = shadow.getNextStartedActivity();
        assertEquals(ShowUpgradeResultActivity.class.getName(), result.getComponent().getClassName());
        OrderHistoryActivity orders = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView orderList = orders.findViewById(R.id.order_history_list);
        await(() -> orderList.getAdapter() != null && orderList.getAdapter().getItemCount() == 1);

        ManageAutoRenewActivity renew = Robolectric.buildActivity(ManageAutoRenewActivity.class).setup().get();
        View cancel = renew.findViewById(R.id.btn_cancel_auto_renew);
        await(() -> cancel.isEnabled() && renew.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        cancel.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_cancel).performClick();
        await(renew::isFinishing);

        ShowUpgradeResultActivity shown = Robolectric.buildActivity(ShowUpgradeResultActivity.class, result).setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.free_space)).getText().toString().contains("5 GB"));
    }

    @Test
    public void expiredTokenShowsTheTokenInvalidMessage() throws Exception {
        BackupApi.revoke(TOKEN);
        ZCloudUpgradeMainActivity activity = open();
        View error = activity.findViewById(R.id.err_content);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.common_cloud_token_invalid),
                ((TextView) activity.findViewById(R.id.tv_msg)).getText().toString());
    }
}
