/*
 * Parses a server reply into its status and, when present, the used and total space from the
 * "data" object. Any failure reading data leaves getSpaceInfo null, while the status parsed by
 * NBResponse remains.
 */
package cn.dradaria.cloud.space;

import cn.dradaria.cloud.storage.space.SpaceCtrl;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONException;
import org.json.JSONObject;

public class QuotaResponse extends NBResponse {
  public QuotaResponse(final int code, final String msg) {
    super(code, msg);
  }

  public QuotaResponse(final String response) throws JSONException {
    super(response);
    try {
      JSONObject parcelableJson = new ParcelableJson(getString("data"));
      long total = parcelableJson.getLong("total");
      long used = parcelableJson.getLong("used");
      // SpaceInfo takes used first, then total.
      spaceInfo=new SpaceCtrl.SpaceInfo(used,total);
    } catch (Exception e) {
    }
  }

  public SpaceCtrl.SpaceInfo getSpaceInfo() {
    return spaceInfo;
  }

  private SpaceCtrl.SpaceInfo spaceInfo;
}
