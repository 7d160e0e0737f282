/*
 * Builds the StorageEngine for a requested backend type and exposes two static hooks into the ALi
 * engine. Each of the two cloud backends is created directly and then wrapped in a dynamic proxy
 * whose StorageEngineProxyHandler receives the real engine, so interface calls on the returned
 * engine go through that handler. Any other type yields a bare EmptyStorageEngine with no proxy.
 */
package cn.dradaria.cloud.storage.framework;

import android.content.Context;

import cn.dradaria.cloud.ali.framework.ALiStorageEngine;
import cn.dradaria.cloud.storage.common.StorageEngine;
import cn.dradaria.cloud.storage.common.StorageEngineType;
import cn.dradaria.cloud.storage.myserver.NubiaPCSEngine;

import java.lang.reflect.Proxy;

class EngineFactory {

    static StorageEngine createEngine(Context context, StorageEngineType engineType) {
        StorageEngine engine;
        switch (engineType) {
            case NUBIA_PCS:
                engine = new NubiaPCSEngine(context);
                engine = wrapWithProxy(context, engine, engineType);
                break;

            case ALI_PCS:
                engine = new ALiStorageEngine(context, "/apps/nubia_cloud");
                engine = wrapWithProxy(context, engine, engineType);
                break;

            default:
                engine = new EmptyStorageEngine();
                break;
        }

        return engine;
    }

    /**
     * The proxy takes only the interfaces EmptyStorageEngine declares directly, so the cast to
     * StorageEngine holds only while EmptyStorageEngine itself declares that interface.
     */
    private static StorageEngine wrapWithProxy(Context context, StorageEngine engine, StorageEngineType engineType) {
        //使用动态代理包装引擎
        StorageEngine emptyEngine = new EmptyStorageEngine();
        return (StorageEngine) Proxy.newProxyInstance(emptyEngine.getClass().getClassLoader(),
                emptyEngine.getClass().getInterfaces(),
                new StorageEngineProxyHandler(context, engine, engineType));
    }

    public static void closeEngine(Context context) {
        ALiStorageEngine.close(context);
    }

    public static boolean isALiLoggedIn() {
        return ALiStorageEngine.isALiAccountLogin();
    }

}
