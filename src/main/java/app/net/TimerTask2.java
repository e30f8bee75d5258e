package app.net;

/** A task that NetworkMonitor runs on every tick. */
public interface TimerTask2 {
    void onTick();
}
