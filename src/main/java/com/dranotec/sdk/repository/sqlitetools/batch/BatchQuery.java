/*
 * Declares one method, batchQuery, that takes a typed list and returns a list of the same type.
 */
package com.dranotec.sdk.repository.sqlitetools.batch;

import java.util.List;

public interface BatchQuery<T> {
    List<T> batchQuery(List<T> list);
}
