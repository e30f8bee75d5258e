package push;

import com.drateto.telegram.publish.PublishTelegram;

/** Turns the delivery of the subscribed pushes off (while a screen is paused) and on again. */
public class PushController {
    private static final PushController instance = new PushController();

    public static PushController getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        PublishTelegram.getInstance().setPushEnabled(enabled);
    }
}
