package cn.dradaria.cloud.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import cn.dradaria.cloud.PreferenceUtils;
import cn.dradaria.cloud.accounts.ccp.ALiCodeRequest;
import cn.dradaria.cloud.accounts.ccp.ALiCodeResponse;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.utils.NBResponse;

import com.talletia.stubs.server.AccountApi;
import com.talletia.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NubiaAccountManagerTest {
    private final Application app = SignedIn.signIn("1001", "alice");
    private NubiaAccountManager manager;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AccountApi.reset();
        AccountApi.setLifetime(2);
        manager = NubiaAccountManager.getInstance(app);
        // the policy screen's answer: accepted
        PreferenceUtils.putEncryptedBoolean(app, "show_policy", false);
        NubiaAccountManager.getInstance(app).setAgreedPolicy(true);
    }

    @After
    public void tearDown() {
        SignedIn.release(app);
    }

    @Test
    public void signedInAccountGetsACloudTokenKeptUntilItExpires() throws Exception {
        assertTrue(SignedIn.offMain(manager::isAccountExist));
        NBAccountInfo info = SignedIn.offMain(manager::getCurrentAccountInfo);
        assertEquals(1001L, info.userId);
        assertEquals("alice", info.userName);

        manager.refreshAccount();
        String first = SignedIn.offMain(manager::getCloudToken);
        int requests = AccountApi.tokenRequests();
        assertEquals(first, SignedIn.offMain(manager::getCloudToken));
        assertEquals(requests, AccountApi.tokenRequests());
        Thread.sleep(3100);
        String second = SignedIn.offMain(manager::getCloudToken);
        assertNotEquals(first, second);
        assertTrue(AccountApi.tokenRequests() > requests);

        // the cloud token opens the drive: the PDS token comes from /user/ali_oauth_token.zte
        ALiCodeResponse pds = SignedIn.offMain(() -> NBHttpClient.getInstance(app).execute(
                ALiCodeRequest.createRequestFromToken(app, manager.getCloudToken())));
        assertTrue(pds.isOK());
        assertFalse(pds.getAccessToken().isEmpty());
        assertFalse(pds.getDefaultDriveId().isEmpty());
    }

    @Test
    public void cloudSessionCarriesTheAccountName() throws Exception {
        NBResponse response = SignedIn.offMain(() -> manager.requestCloudSession("sync"));
        assertTrue(response.isOK());
        String session = response.getString("cloud_session");
        assertTrue(session.endsWith("@alice"));
        assertEquals(session.substring(0, session.length() - 6), SignedIn.offMain(() -> manager.parseCloudSession(session)));
    }

    @Test
    public void signedOutAccountInfoIsReportedMissing() throws Exception {
        SignedIn.release(app);
        NubiaAccountManager signedOut = NubiaAccountManager.getInstance(app);
        try {
            SignedIn.offMain(signedOut::getAccountInfo);
            fail();
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof AccountNotFountException);
        }
    }

    @Test
    public void refusedAccountTokenBecomesAccountTokenInvalid() throws Exception {
        AccountApi.refuse(SignedIn.TOKEN);
        try {
            SignedIn.offMain(manager::getCloudToken);
            fail();
        } catch (java.util.concurrent.ExecutionException e) {
            assertEquals(ErrorCode.ACCOUNT_TOKEN_INVALID, ((RequestException) e.getCause()).getErrorCode());
        }
        assertEquals(ErrorCode.ACCOUNT_TOKEN_INVALID.getCode(),
                SignedIn.offMain(() -> manager.requestCloudSession("sync")).getCode());
    }
}
