package cn.dradaria.cloud.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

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
        manager = NubiaAccountManager.getInstance(app);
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

        AccountApi.setLifetime(1);
        String first = SignedIn.offMain(manager::getCloudToken);
        assertEquals(first, SignedIn.offMain(manager::getCloudToken));
        assertEquals(1, AccountApi.tokenRequests());
        Thread.sleep(2100);
        String second = SignedIn.offMain(manager::getCloudToken);
        assertNotEquals(first, second);
        assertEquals(2, AccountApi.tokenRequests());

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
    public void authenticatorServiceAnswersTheAccountManager() throws Exception {
        android.os.IBinder binder = org.robolectric.Robolectric.setupService(
                cn.dradaria.cloud.accounts.authenticator.AuthenticatorService.class)
                .onBind(new android.content.Intent(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT));
        assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());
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
