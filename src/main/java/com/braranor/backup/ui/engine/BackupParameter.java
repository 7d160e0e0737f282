/*
 * Pairs a data type with an arbitrary value object and an optional name that stays null until
 * setName is called. The nested PhoneNumberParameter holds three number lists that all start null,
 * and getNumbers exposes only the first of them.
 */
package com.braranor.backup.ui.engine;

import com.braranor.backup.composer.DataType;

import java.util.List;

public class BackupParameter {
    private DataType dataType;
    private Object value;
    private String name;

    public BackupParameter(DataType type, Object value1) {
        dataType = type;
        value = value1;
    }

    public Object getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setName(String s) {
        name = s;
    }

    public static class AppParameter {}

    public static class PhoneNumberParameter {
        private List<String>
            numbers = null,
            backupNumbers = null;
        private List<String>
            restoreNumbers = null;

        public List<String> getNumbers() {
            return numbers;
        }
    }

}
