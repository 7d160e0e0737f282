/*
 * Exposes the API factory that repository code uses for cloud calls.
 */
package com.dranotec.sdk.repository.context;

import com.dranotec.sdk.api.ApiCloudFactory;

public interface CloudContext {

    ApiCloudFactory getFactory();

}
