package cn.dradaria.cloud.storage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.ali.CloudALiApplication;
import cn.dradaria.cloud.common.AppObjContainer;
import cn.dradaria.cloud.storage.common.CloudStorage;
import cn.dradaria.cloud.storage.common.CloudStorageFactory;
import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.framework.NBStorageManager;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;

import com.braranor.util.ApplicationHelper;
import com.talletia.stubs.server.AccountApi;
import com.talletia.stubs.server.PdsApi;
import com.talletia.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Test set-up: a signed-in user, the loopback servers, the storage service bound as the app binds it. */
abstract class StorageHarness {
    static final String ROOT = "/apps/nubia_cloud";

    /** For the storage tests that extend this: the app and its cloud storage, set up before each test. */
    Application app;
    CloudStorage storage;

    @Before
    public void setUp() throws Exception {
        app = start();
        storage = storage(app);
    }

    @After
    public void tearDown() throws Exception {
        stop(app);
    }

    static Application start() throws Exception {
        if (Boolean.getBoolean("storage.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Application app = SignedIn.signIn("3001", "carol");
        StubServer.start();
        AccountApi.reset();
        // Cloud tokens handed out before the reset are gone; the account manager fetches a new one.
        SignedIn.offMain(() -> {
            NubiaAccountManager.getInstance(app).refreshAccount();
            return null;
        });
        PdsApi.reset();
        try {
            AppObjContainer.init(app);
        } catch (IllegalStateException alreadyDone) {
            // once per process, as in the app's start
        }
        CloudALiApplication.getApplication().setApplication(app);
        ApplicationHelper.init(app);
        for (StorageEngineType type : new StorageEngineType[]{StorageEngineType.ALI_PCS, StorageEngineType.NUBIA_PCS}) {
            Intent intent = new Intent(type.getAction()).setClassName("com.talletia.cloud", NBCloudStorageService.class.getName());
            IBinder binder = Robolectric.buildService(NBCloudStorageService.class, intent).create().get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName("com.talletia.cloud", NBCloudStorageService.class.getName()), binder);
        }
        return app;
    }

    static CloudStorage storage(Application app) {
        return CloudStorageFactory.get(app, StorageEngineType.ALI_PCS);
    }

    /** Signs out as the app does: the account goes first, then the storage state. */
    static void stop(Application app) throws InterruptedException {
        SignedIn.release(app);
        NBStorageManager.logout(app);
        // The engine's close still passes the login gate, which waits a second on its first call after a logout;
        // let it find no account before the next test signs in.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** Makes one call and waits (letting the main looper run) for its result; an error fails the test. */
    static <T> T call(Consumer<SimpleListener<T>> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        call.accept(new SimpleListener<T>() {
            @Override
            public void onComplete(T t) {
                result.complete(acrossProcess(t));
            }

            @Override
            public void onException(int code, String message) {
                result.completeExceptionally(new CallFailed(code, message));
            }
        });
        waitFor(result::isDone);
        try {
            return result.get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /** The service runs in its own process in the app, so its answers reach the caller as parcelled copies. */
    @SuppressWarnings("unchecked")
    static <T> T acrossProcess(T value) {
        if (!(value instanceof Parcelable)) {
            return value;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable((Parcelable) value, 0);
            parcel.setDataPosition(0);
            return (T) parcel.readParcelable(value.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Lets the main looper run and the clock move, so delayed reports on other loopers come due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    static class CallFailed extends Exception {
        final int code;

        CallFailed(int code, String message) {
            super(code + " " + message);
            this.code = code;
        }
    }

    /** Records every status a transfer reports. */
    static class Progress implements ProgressListener<FileTransferTask> {
        final List<int[]> states = new CopyOnWriteArrayList<>();
        final List<long[]> sizes = new CopyOnWriteArrayList<>();
        volatile FileTransferTask last;

        @Override
        public void onException(int errorCode, String message) {
            states.add(new int[]{errorCode});
        }

        @Override
        public void onStatus(int state, long sent, long total, FileTransferTask task) {
            states.add(new int[]{state});
            sizes.add(new long[]{sent, total});
            last = task;
        }

        @Override
        public long progressInterval() {
            return 0;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (int[] s : states) {
                sb.append(s[0]).append(' ');
            }
            return sb.append(last == null ? "" : last.getErrorCode() + ":" + last.getMessage()).toString();
        }

        boolean saw(int state) {
            for (int[] s : states) {
                if (s[0] == state) {
                    return true;
                }
            }
            return false;
        }
    }
}
