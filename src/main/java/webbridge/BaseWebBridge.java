package webbridge;

public class BaseWebBridge {
}
