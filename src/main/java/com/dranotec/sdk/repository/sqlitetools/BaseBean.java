/*
 * Common base type for the entity beans that SQLiteDbTools and Reflections map to and from rows.
 */
package com.dranotec.sdk.repository.sqlitetools;

public class BaseBean {
}
