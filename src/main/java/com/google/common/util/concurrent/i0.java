/*
 * Blocks the caller until the given service reaches the running state (a) or the terminated state
 * (b), throwing TimeoutException if the Duration runs out first.
 */
package com.google.common.util.concurrent;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

// Duration-based waits on a Service, converted to saturated nanoseconds.
public final class i0 {

  public static void a(Service service, Duration timeout) throws TimeoutException {
    service.awaitRunning(Internal.toNanosSaturated(timeout), TimeUnit.NANOSECONDS);
  }

  public static void b(Service service, Duration timeout) throws TimeoutException {
    service.awaitTerminated(Internal.toNanosSaturated(timeout), TimeUnit.NANOSECONDS);
  }
}
