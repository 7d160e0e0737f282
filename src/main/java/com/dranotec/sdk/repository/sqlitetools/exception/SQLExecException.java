/*
 * Subclass of android.database.SQLException with no members of its own, built only without a
 * message.
 */
package com.dranotec.sdk.repository.sqlitetools.exception;

import android.database.SQLException;

public class SQLExecException extends SQLException {
}
