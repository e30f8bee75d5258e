package lite;

public class LiteChecker {
}
