/*
 * Declares one method, batchUpdate, that takes a typed list and returns nothing.
 */
package com.dranotec.sdk.repository.sqlitetools.batch;

import java.util.List;

public interface BatchUpdate<T> {
    void batchUpdate(List<T> list);
}
