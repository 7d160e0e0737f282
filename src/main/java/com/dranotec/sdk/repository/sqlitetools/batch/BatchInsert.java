/*
 * Declares one method, batchInsert, that takes a typed list and returns nothing.
 */
package com.dranotec.sdk.repository.sqlitetools.batch;

import java.util.List;

public interface BatchInsert <T>{
    void batchInsert(List<T> list);
}
