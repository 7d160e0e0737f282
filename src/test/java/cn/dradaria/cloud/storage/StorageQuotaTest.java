package cn.dradaria.cloud.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageQuotaTest extends StorageHarness {
    @Test
    public void quotaIsReadUpdatedAndKeptWhereSpaceInfoManagerReadsIt() throws Exception {
        long gb = 1024L * 1024 * 1024;
        QuotaRes quota = call(l -> storage.getQuota(l));
        assertEquals(10 * gb, quota.getTotal());

        QuotaRes updated = call(l -> storage.updateQuota(l, 50 * gb));
        assertEquals(50 * gb, updated.getTotal());
        assertEquals(50 * gb, StorageHarness.<QuotaRes>call(l -> storage.getQuota(l)).getTotal());

        String userToken = SignedIn.offMain(() -> NubiaAccountManager.getInstance(app).getUserToken());
        SharedPreferences sp = app.getSharedPreferences("space_sp", Context.MODE_PRIVATE);
        waitFor(() -> sp.getString(userToken, "").contains(String.valueOf(50 * gb)));
        JSONObject saved = new JSONObject(sp.getString(userToken, ""));
        assertEquals(50 * gb, saved.getLong("total_space"));
        assertEquals(quota.getUsed(), saved.getLong("used_space"));
    }
}
