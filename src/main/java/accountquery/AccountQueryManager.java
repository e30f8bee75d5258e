/*
 * Sends an ACCOUNTS request for the broker and user id to TP_SERVER. When the reply arrives, it
 * splits the reply's DATA field into account details and adds them to the group's current user. If
 * no user is found, a new one is created and added first.
 */
package accountquery;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.TelegramDataParser;
import com.drateto.variable.object.AppConfig;

import app.net.PacketListener;
import app.net.TelegramResponse;

/** Asks the trade server for the user's internal accounts and files them under the current user. */
public class AccountQueryManager {
	private static AccountQueryManager instance = new AccountQueryManager();

	public static AccountQueryManager getInstance() {
		return instance;
	}

	public void queryInternalAccounts() {
		ACCInfo acc = ACCInfo.getInstance();
		String request = "FUN=ACCOUNTS;BROKER=" + acc.getBrokerId() + ";ID=" + AppConfig.userId;
		PublishTelegram.getInstance().send("p", "TP_SERVER", acc.getBrokerId(), request, new PacketListener() {
			@Override
			public void onResponse(TelegramResponse response) {
				// A missing or empty DATA field adds nothing.
				addAccounts(TelegramDataParser.fields(response.content).get("DATA"));
			}

			@Override
			public void onClosed() {
			}
		});
	}

	/** DATA holds the accounts separated by '|', each as UserDetailInfo's fields separated by ','. */
	static void addAccounts(String data) {
		if (data == null || data.isEmpty())
			return;
		UserGroup group = UserGroup.getInstance();
		// The current user is read only when the group holds a user at index 0; otherwise, or when
		// no current user comes back, a new UserInfo is added below.
		UserInfo user = group.getUser(0) == null ? null : group.getCurrentUser();
		if (user == null) {
			user = new UserInfo();
			group.addUser(user);
		}
		// The bar is escaped because split takes a regex: "A,B|C,D" gives two details, "A,B" and
		// "C,D".
		for (String account : data.split("\\|"))
			user.addDetail(new UserDetailInfo(account, ","));
	}
}
