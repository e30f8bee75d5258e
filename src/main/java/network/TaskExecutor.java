package network;

import app.net.HttpClient;

/** Runs network tasks on background threads, as HttpClient does. */
public class TaskExecutor {
    public static void execute(Runnable task) {
        HttpClient.execute(task);
    }
}
