package pin;

public class PinConfig {
	private static PinConfig instance = new PinConfig();

	public static PinConfig getInstance() {
		return instance;
	}
}
