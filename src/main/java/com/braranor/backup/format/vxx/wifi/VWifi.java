/*
 * Converts a network entry to and from a BEGIN:VWIFI ... END:VWIFI text record with CRLF line
 * endings. toVWifiText writes each non-empty property with its label, and the PSK goes through the
 * encoded writer. fromVWifiLines reads the same labels back, taking the PSK through the matching
 * quoted-printable reader so the two stay symmetric.
 */
package com.braranor.backup.format.vxx.wifi;

import android.os.Build;

import com.braranor.backup.format.vxx.Vxx;

import java.util.List;

public class VWifi extends Vxx {

    public static String toVWifiText(AP accessPoint) {
        StringBuffer text = new StringBuffer();
        if (Vxx.isNotEmpty(accessPoint.getSsid())) {
            Vxx.appendProperty(text, "SSID:", accessPoint.getSsid());
        }
		if (Vxx.isNotEmpty(accessPoint.getPsk())) {
			Vxx.appendEncodedProperty(text, "PSK:", accessPoint.getPsk());
		}
		if (Vxx.isNotEmpty(accessPoint.getKeyMgmt())) {
			Vxx.appendProperty(text, "KEY_MGMT:", accessPoint.getKeyMgmt());
		}
		if (Vxx.isNotEmpty(accessPoint.getScanSsid())) {
			Vxx.appendProperty(text, "KEY_SCAN_SSID:", accessPoint.getScanSsid());
		}
		if (Vxx.isNotEmpty(accessPoint.getAllowAutoJoin())) {
			Vxx.appendProperty(text, "ALLOW_AUTO_JOIN:", accessPoint.getAllowAutoJoin());
		}
        String prop = text.toString();
        // If no property was appended, no record is produced and null is returned, so callers must
        // handle null.
        if (Vxx.isNotEmpty(prop)) {
            StringBuffer ret = new StringBuffer();
            ret.append("BEGIN:VWIFI").append("\r\n");
            ret.append("VERSION:1.0").append("\r\n");
            ret.append(prop);
            ret.append("END:VWIFI").append("\r\n");

            return ret.toString();
        }
        return null;
    }

    /**
     * The labels here must match those written by toVWifiText; for example KEY_SCAN_SSID: feeds
     * setScanSsid.
     */
    public static AP fromVWifiLines(final List<String> lines) {

        AP ret = new AP();

		final String ssidProp = "SSID:";
        String ssid = Vxx.takePrefixedValue(lines, ssidProp);
        ret.setSsid(ssid);

		final String pskProp = "PSK:";
		String psk = Vxx.takeQuotedPrintableValue(lines, pskProp);
		ret.setPsk(psk);

		final String keyMgmtProp = "KEY_MGMT:";
		String keyMgmt = Vxx.takePrefixedValue(lines, keyMgmtProp);
		ret.setKeyMgmt(keyMgmt);

		final String keyScanSsidProp = "KEY_SCAN_SSID:";
		String keyScanSsid = Vxx.takePrefixedValue(lines, keyScanSsidProp);
		ret.setScanSsid(keyScanSsid);

		final String allowAutoJoinProp = "ALLOW_AUTO_JOIN:";
		// Below Android 12 (API level S) the auto-join value is not read, so it stays unset even
		// when the record contains it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			String allowAutoJoin = Vxx.takePrefixedValue(lines, allowAutoJoinProp);
			ret.setAllowAutoJoin(allowAutoJoin);
		}

        return ret;
    }
}
