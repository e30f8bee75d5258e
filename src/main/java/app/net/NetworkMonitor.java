/*
 * A background polling loop. start() launches one thread that calls onTick() on each registered
 * TimerTask2 in list order, sleeps 300 ms, and repeats until stop() sets a volatile flag. Anything
 * thrown by a tick is printed, and also logged when logging was on at loop start, so one failing
 * task does not end the loop.
 */
package app.net;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Runs every registered TimerTask2 on one background thread, about every 300 ms, until stop() is
 * called.
 */
public class NetworkMonitor implements Runnable {
    private ArrayList<TimerTask2> listeners;
    boolean online;
    private volatile boolean stopped;
    private Thread thread;

    public NetworkMonitor() {
        this.listeners = new ArrayList<>(5);
    }

    public void addListener(TimerTask2 listener) {
        this.listeners.add(listener);
    }

    public void start() {
        // The thread field is never cleared, so after stop() a later start() does nothing and the
        // loop cannot be restarted on this object.
        if (this.thread == null) {
            this.stopped = false;
            Thread worker = new Thread(this);
            this.thread = worker;
            worker.start();
        }
    }

    public void stop() {
        this.stopped = true;
    }

    @Override
    public void run() {
        // Read once per run, so later changes to NetLog.level are not seen.
        this.online = NetLog.level > 0;
        while (!this.stopped) {
            try {
                if (this.listeners != null) {
                    for (int i = 0; i < this.listeners.size(); i++) {
                        this.listeners.get(i).onTick();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (this.online) {
                    NetLog.log("NetworkMonitor Error!");
                }
            }
            // Interruption is printed and ignored, so only stop() ends the loop.
            try {
                TimeUnit.MILLISECONDS.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
