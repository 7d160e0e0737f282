/*
 * Request exception raised when no cloud account is available; it always carries
 * ACCOUNT_NOT_EXISTS.
 */
package cn.dradaria.cloud.accounts;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.RequestException;

/**
 * 云端账号未找到错误
 */
public class AccountNotFountException extends RequestException {

    public AccountNotFountException(String message) {
        super(ErrorCode.ACCOUNT_NOT_EXISTS);
    }

}
