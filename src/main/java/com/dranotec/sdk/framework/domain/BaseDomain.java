package com.dranotec.sdk.framework.domain;

/**
 * toB SDK 业务领域
 */
public interface BaseDomain {

}
