/*
 * Declares one method, batchDelete, that takes a typed list and returns nothing.
 */
package com.dranotec.sdk.repository.sqlitetools.batch;

import java.util.List;

public interface BatchDelete <T>{
    void batchDelete(List<T> list);
}
