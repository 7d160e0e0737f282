/*
 * Integer codes for open, WEP and WPA security, compared by value in createConfiguration.
 */
package cn.dradaria.cloud.wifi;

public class WifiCipherType {
    public static int OPEN = 1;
    public static int WEP = 2;
    public static int WPA = 3; 
}
