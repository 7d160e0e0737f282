/*
 * Lists the selectable servers by display name and address, and marks one as selected with a flag
 * shared by the whole process.
 */
package cn.dradaria.cloud.common.dev;

public enum ServerType {
    BUSINESS_SERVER_ADDRESS("商用服务器", "https://cloud-api.example"),
    TEST_SERVER_ADDRESS("集成测试服务器", "https://cloud-api-test.example"),
    DEV_SERVER_ADDRESS("研发服务器", "https://cloud-api-test.example"),;

    public final String displayName;
    public final String address;
    private boolean selected;

    ServerType(String displayName, String address) {
        this.displayName = displayName;
        this.address = address;
        this.selected = false;
    }

    /**
     * Clears every flag, then sets it on the matching type. An unknown or null name matches
     * nothing and selects BUSINESS_SERVER_ADDRESS.
     */
    public static ServerType selectByDisplayName(String displayName) {
        ServerType target = BUSINESS_SERVER_ADDRESS;
        for (ServerType value : ServerType.values()) {
            if (value.displayName.equals(displayName)) {
                target = value;
            }
            value.selected = false;
        }
        target.selected = true;
        return target;
    }

    public boolean isSelected() {
        return selected;
    }
}
