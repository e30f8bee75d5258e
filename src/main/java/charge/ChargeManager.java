package charge;

public class ChargeManager {
	private static ChargeManager instance = new ChargeManager();

	public static ChargeManager getInstance() {
		return instance;
	}
}
