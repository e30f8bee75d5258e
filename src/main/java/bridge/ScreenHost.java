package bridge;

/** An activity that opens a sub-function screen of a menu by its code. */
public interface ScreenHost {
    void switchFunction(String functionType, int functionId, String command);
}
