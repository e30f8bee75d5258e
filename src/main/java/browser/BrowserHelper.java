package browser;

public class BrowserHelper {
}
