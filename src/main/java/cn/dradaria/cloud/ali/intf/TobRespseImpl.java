/*
 * Implements the SDK's TobResponse callback for a generic result type and declares a field for the
 * matching TobRequest.
 */
package cn.dradaria.cloud.ali.intf;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;

public class TobRespseImpl<T> implements TobResponse<T> {

    private TobRequest<T> mRequest;

    public TobRespseImpl(TobRequest request) {
    }

    @Override
    public void onResponse(T response) {

    }
}
