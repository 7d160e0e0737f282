/*
 * Registers accounts of the "cn.dradaria.cloud" type with the system AccountManager, with no
 * password and no user data. The default account uses that same string as its name and also gets
 * automatic contacts sync turned on.
 */
package cn.dradaria.cloud.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;

/**
 * 向系统添加cloud帐号 <br>
 *
 */
class AccountCreator {

    public static void addDefaultAccount(Context context) {
        Account account = new Account("cn.dradaria.cloud", "cn.dradaria.cloud");

        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        // Automatic sync is turned on for the contacts authority only here; addAccount leaves sync
        // settings as they are.
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);

        accountManager.addAccountExplicitly(account, null, null);
    }

    /**
     * @param name 帐号名
     */
    public static void addAccount(Context context, String name) {
        // The caller's name becomes the account name, while the type stays fixed, so every account
        // made here shares one type.
        Account account = new Account(name, "cn.dradaria.cloud");
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        accountManager.addAccountExplicitly(account, null, null);
    }
}
