/*
 * Callback that builds a controller of type T for a module.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;

public interface ModuleCtrlHandler<T> {
    T handlerModuleCtrl(Context contxt, Module module);
}
