/*
 * Shared constants for the update flow: result markers compared with a response's error text,
 * string keys, download status codes, local error codes, and buffer, chunk and timeout sizes.
 * Every member is static final and there is no state.
 */
package com.yunos.sdk.hotpatch.update;

public class FotaConstants {

	/**
	 * FotaRootXmlInfo treats an error equal to NoError as a pending system update; the check is an
	 * exact, case-sensitive equals.
	 */
	public static final String NoError = "NoError";
	
	public static final String NoUpdateAvailable = "NoUpdateAvailable";
	
	public static final String APP_KEY_NAME = "com.yunos.osupdate.APP_UPDATE";
	
	public static final String FOTA_KEY_NAME = "com.yunos.osupdate.FOTA_UPDATE";

	public static final String TEMP_SUFFIX_NAME = ".fota";
	
	public static final String TVTEMP_SUFFIX_NAME = ".tmp";
	
	public static final String UUID_KEY = "uuid";
	
	public static final String PHONE_KEY = "phone";
	
	public static final String BASE_KEY = "base";
	
	public static final String IMEI_KEY = "imei";
	
	public static final String ALIYUN_KEY = "aliyun";
	
	public static final String SYSTEM_KEY = "system";
	
	public static final String KERNEL_KEY = "kernel";

	public static final String APPLIST_KEY = "applist";
	
	public static final String SYSTEM_SIZE_KEY = "systemSize";
	
	public static final String AVAILABLE_SYSTEM_SIZE_KEY = "availableSystemSize";
	
	public static final String PRODUCT_TYPE_KEY = "productType";
	
	public static final String LOCALE = "locale";
	
	public static final String UPDATE_TYPE_KEY = "updateType";

	

	/**
	 * 升级状态 0-未初始化、1-下载中、2-失败、3-暂停、4-成功
	 */
	public static final int STATUS_INIT = 0;
	
	public static final int STATUS_DOWNLOADING = 1;

	public static final int STATUS_ERROR = 2;

	public static final int STATUS_CANCEL = 3;

	public static final int STATUS_FINISH = 4;

	public static final String PROPERTIES_SUFFIX_NAME = ".properties";

	public static final String FINISH_SPLIT_NUM = "finishSplitNum";

	/**
	 * 本地异常代码
	 */
	public static final int IO_ERROR = 201;
	
	public static final int NOUPDATE_ERROR = 202;
	
	public static final int NETWORK_ERROR = 203;
	
	public static final int TIMEOUT_ERROR = 204;
	
	public static final int RESPONSE_CODE_ERROR = 205;
	
	public static final int SIGNED_ERROR = 206;
	
	public static final int XML_ERROR = 207;
	
	public static final int PARAMS_ERROR = 208;
	
	public static final int STORAGE_ERROR = 210;
	
	public static final int SPLIT_ERROR = 211;
	
	public static final int LOWER_VERSION_ERROR = 212;
	
	public static final int FAILED_MORE_TIMES_ERROR = 213;
	
	public static final int MD5_CHECK_ERROR = 214;
	
	public static final int DOWNLOAD_SLOW_ERROR = 215;
	
	public static final int FILE_INVALID_ERROR = 216;
	/**
	 * others
	 */
	public static final int OTHER_ERROR = 250;
	
	/**
	 * 10 * 1024 * 1024L = 10,485,760 bytes (10 MiB); the long operand makes the last
	 * multiplication, and so the result, a long.
	 */
	public static final long SPLIT_SIZE = 10 * 1024 * 1024L;
	
	/**
	 * 10 * 1024 = 10,240 bytes.
	 */
	public static final int BUFFER_SIZE = 10 * 1024;
	
	/**
	 * 20 * 1000 = 20,000, that is 20 seconds when read as milliseconds, the same as READ_TIMEOUT.
	 */
	public static final int CONNECT_TIMEOUT = 20 * 1000;
	
	public static final int READ_TIMEOUT = 20 * 1000;

}
