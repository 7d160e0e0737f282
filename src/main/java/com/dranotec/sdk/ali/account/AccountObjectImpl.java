/*
 * Ties the pds20220301 Client to the AccountObject interface through BusinessObject; refreshToken
 * accepts an account but its body is empty, so calling it does nothing.
 */
package com.dranotec.sdk.ali.account;

import com.aliyun.pds20220301.Client;
import com.dranotec.sdk.api.BusinessObject;
import com.dranotec.sdk.api.account.AccountObject;

public class AccountObjectImpl extends BusinessObject<Client> implements AccountObject {

    public AccountObjectImpl(Client client) {
        super(client);
    }

    @Override
    public void refreshToken(String account) {
    }
}
