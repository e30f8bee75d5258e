/*
 * Stand-in for the client of the mobile-number authorization service (a sign-in service, not rebuilt here): it keeps
 * the authorization on this device only, through AuthorizeManager.
 */
package auth;

import android.content.Context;

public class AuthorizeClient {
    /** Authorizes the phone number with the code as of the time; no number signs the device out. */
    public void requestAuthorize(Context context, String time, String phone, String code) {
        if (phone == null) AuthorizeManager.clearAuthorization(context);
        else AuthorizeManager.save(context, phone, code);
    }

    /** The authorized user and account. */
    public Account getAccountInfo(Context context) {
        Account account = new Account();
        account.userId = AuthorizeManager.userId;
        account.accountName = AuthorizeManager.account;
        return account;
    }

    public void clearAccount(Context context) {
        AuthorizeManager.clearAuthorization(context);
    }

    public static class Account {
        public String userId, accountName;
    }
}
