/*
 * A single static instance serves every caller. Its factory is created as a BusinessFactory on the
 * first getFactory call, and later calls return that same object.
 */
package com.dranotec.sdk.repository.context;

import com.dranotec.sdk.ali.BusinessFactory;
import com.dranotec.sdk.api.ApiCloudFactory;

public class CloudContextWrapper implements CloudContext {

	private ApiCloudFactory mFactory;
	

	private static CloudContextWrapper mContext = new CloudContextWrapper();

	@Override
	public ApiCloudFactory getFactory() {
		if (mFactory == null) {
			mFactory = new BusinessFactory();
		}
		return mFactory;
	}

   public static CloudContext getContext() {
	       return mContext;
	   }

}
