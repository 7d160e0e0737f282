/*
 * Module kinds with the int codes used in parcels; valueOf(int) maps an unmatched code, such as 5,
 * to UNKNOWN.
 */
package cn.dradaria.cloud.service.common;

public enum ModuleType {
    UNKNOWN(0), SURFACE(1), SYNC(2);

    private final int mValue;

    ModuleType(int value) {
        mValue = value;
    }

    /**
     * Overloads the name-based valueOf and finds the constant by its int code with a linear scan.
     */
    public static ModuleType valueOf(int value) {
        ModuleType[] types = ModuleType.values();
        int i = 0;
        int j = types.length;
        while (true) {
            if (i >= j)
                return (UNKNOWN);
            ModuleType type = types[i];
            if ((type != null) && (type.mValue == value))
                return type;
            i++;
        }
    }

    public int intValue() {
        return (mValue);
    }

}
