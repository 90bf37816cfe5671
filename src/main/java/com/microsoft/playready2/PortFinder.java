/*
 * Picks a free local TCP port in the dynamic range and caches it for the process. getPort runs the
 * random search on a single-thread executor, blocks on its Future and retries the whole search on
 * failure. Once a port is found, later calls return the cached value without checking it again.
 */
package com.microsoft.playready2;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

final class PortFinder {
    private static int MAX_ATTEMPTS = 20;
    private static int cachedPort = 0;

    private static Future<Integer> submitPortSearch(ExecutorService executorService) {
        return executorService.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {

                Random rng = new Random();
                int curAttempt = 0;
                while (true) {
                    try {
                        //Try http service ports in the dynamic/private ranges
                        Integer port = 49152 + rng.nextInt(65535 - 49152);
                        // Opening and closing at once only shows that the port was free at that
                        // moment.
                        new ServerSocket(port).close();
                        PortFinder.cachedPort = port;
                        return PortFinder.cachedPort;
                    } catch (Exception e) {
                        ++curAttempt;
                        // A search throws on its 21st failed bind, since curAttempt must exceed
                        // 20.
                        if (curAttempt > MAX_ATTEMPTS)
                            throw e;
                    }
                }

            }
        });
    }

    static int getPort() throws IOException {
        if (cachedPort != 0) {
            return cachedPort;
        }
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // With numFailures starting at 1, the twentieth failed search raises it to 21, which
        // exceeds MAX_ATTEMPTS and ends the loop.
        int numFailures = 1; //start at 1 because we'll check at the end of loop and fail if we are at max_attempts
        while (true) {
            try {
                Future<Integer> computePort = submitPortSearch(executorService);
                int foundPort = computePort.get();
                executorService.shutdown();
                return foundPort;
            } catch (Exception e) {
                ++numFailures;
            }
            if (numFailures > MAX_ATTEMPTS) {
                executorService.shutdown();
                throw new IOException("Failed to find an open http port...");
            }
        }
    }
}
