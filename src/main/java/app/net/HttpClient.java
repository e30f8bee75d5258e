package app.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs network tasks (HttpGetTask, ...) on background threads. */
public class HttpClient {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
