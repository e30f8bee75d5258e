package accountquery;

public class AccountQueryManager {
	private static AccountQueryManager instance = new AccountQueryManager();

	public static AccountQueryManager getInstance() {
		return instance;
	}
}
