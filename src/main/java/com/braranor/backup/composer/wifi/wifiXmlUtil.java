package com.braranor.backup.composer.wifi;

import android.os.Build;
import android.util.Xml;

import com.braranor.backup.format.vxx.wifi.ParseWifiConf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class wifiXmlUtil {

    /**
     * Helper function for parsing byte-array wifi entry.
     */
    private static byte[] hexToBytes(String element) {
        // Null or empty input yields null, not an empty array.
        if (element == null || element.equals("")) {
            return null;
        }

        element = element.toUpperCase();
        // An odd trailing digit is dropped, e.g. "0A1" gives one byte, 0x0A.
        int bytesCount = element.length() / 2;
        char[] hexChars = element.toCharArray();
        byte[] bytes = new byte[bytesCount];
        for (int i = 0; i < bytesCount; i++) {
            // High nibble first, so "4F" gives 0x4F; the uppercasing above lets lowercase digits
            // match the table.
            bytes[i] = (byte) (hexDigitToByte(hexChars[i * 2]) << 4 | hexDigitToByte(hexChars[i * 2 + 1]));
        }
        return bytes;
    }


    /**
     * Helper function for parsing byte-array wifi entry.
     */
    private static int readLittleEndianShort(byte[] src) {
        // The first byte is the low byte, e.g. {0x02, 0x01} gives 0x0102 = 258; a one-byte array
        // gives just that byte.
        int result = (int) src[0];
        // Mask byte into int. E.g. 0x00FF => 0x000000FF
        result &= 0xff;
        if (src.length > 1) {
            result |= (((int) src[1]) << 8 & 0xff00);
        }
        return result;
    }



    private static byte hexDigitToByte(char c) {
        // A character outside the table yields (byte) -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
    /**
     * Returns one WifiConfInfo per WifiConfiguration element; on a read or parse error the
     * exception is logged and the list built so far, or null, is returned.
     */
    public static List<ParseWifiConf.WifiConfInfo> parseWifiConfFile(String filePath){
        List<ParseWifiConf.WifiConfInfo> infoList = null;
        try {
            InputStream inputStream = new FileInputStream(new File(filePath));
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(inputStream, "utf-8");               //设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            ParseWifiConf.WifiConfInfo currentEvent = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the parser's first event, so the list exists before
                        // any END_TAG adds to it.
                        infoList = new ArrayList<ParseWifiConf.WifiConfInfo>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("WifiConfiguration".equals(parser.getName())) {
                            currentEvent = new ParseWifiConf.WifiConfInfo();
                        } else{
                            if ("string".equals(parser.getName())) {
                                // Attribute 0 is taken as the key name. Tags with a known key must
                                // sit inside a WifiConfiguration, or currentEvent is null.
                                String key = parser.getAttributeValue(0);
                                if ("PreSharedKey".equals(key)) {
                                    // nextText consumes up to this element's end tag.
                                    currentEvent.setPsk(parser.nextText());
                                } else if ("SSID".equals(key)) {
                                    currentEvent.setSsid(parser.nextText());
                                }
                            } else if ("byte-array".equals(parser.getName())) {
                                String key = parser.getAttributeValue(0);
                                if ("AllowedKeyMgmt".equals(key)) {
                                    String keyMgmtInBytes= parser.nextText();
                                    int keyMgmtBit = readLittleEndianShort(hexToBytes(keyMgmtInBytes));
                                    // Index of the highest set bit: 0x0002 gives 1, and 0x0006
                                    // gives floor(2.58) = 2.
                                    int keyMgmt = (int) (Math.log(keyMgmtBit)/Math.log(2));
                                    currentEvent.setKeyMgmt(String.valueOf(keyMgmt));
                                }
                            } else if ("boolean".equals(parser.getName())) {
                                String key= parser.getAttributeValue(0);
                                // Attribute 1 is taken as the value; only an exact "true" sets
                                // scan SSID to "1".
                                if ("HiddenSSID".equalsIgnoreCase(key) && "true".equals(parser.getAttributeValue(1))) {
                                    currentEvent.setScanSsid("1");
                                }
                                // AutoJoinEnabled is read only on Android 12 (S) and later, and
                                // its raw attribute text is stored.
                                if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.S) {
                                    if ("AutoJoinEnabled".equalsIgnoreCase(key)) {
                                        currentEvent.setAllowAutoJoin(parser.getAttributeValue(1));
                                    }

                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("WifiConfiguration".equals(parser.getName())) {
                            // An entry is added only at its closing tag, after all its fields are
                            // set.
                            infoList.add(currentEvent);
                        }
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return infoList;
    }
}
