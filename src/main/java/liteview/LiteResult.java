package liteview;

public class LiteResult {
}
