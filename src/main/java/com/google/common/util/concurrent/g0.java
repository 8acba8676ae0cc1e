/*
 * Forwards each call to the matching schedule, scheduleAtFixedRate or scheduleWithFixedDelay
 * method of the given executor, so Duration callers and long-plus-TimeUnit callers reach the same
 * executor entry points. The executor owns all timing, execution and cancellation.
 */
package com.google.common.util.concurrent;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// Static forms of the scheduling overloads; Duration arguments are converted to saturated nanoseconds.
public final class g0 {

  public static ListenableScheduledFuture<?> a(
      ListeningScheduledExecutorService executor, Runnable command, Duration delay) {
    // For example, Duration.ofSeconds(2) arrives as 2,000,000,000 nanoseconds; a Duration too
    // large for a long nanosecond count is clamped rather than throwing.
    return executor.schedule(command, Internal.toNanosSaturated(delay), TimeUnit.NANOSECONDS);
  }

  public static <V> ListenableScheduledFuture<V> b(
      ListeningScheduledExecutorService executor, Callable<V> callable, Duration delay) {
    return executor.schedule(callable, Internal.toNanosSaturated(delay), TimeUnit.NANOSECONDS);
  }

  public static ScheduledFuture<?> c(
      ListeningScheduledExecutorService executor, Runnable command, long delay, TimeUnit unit) {
    // Arguments pass through unchanged, and the declared return type is the plain ScheduledFuture
    // rather than the listenable one.
    return executor.schedule(command, delay, unit);
  }

  public static <V> ScheduledFuture<V> d(
      ListeningScheduledExecutorService executor, Callable<V> callable, long delay, TimeUnit unit) {
    return executor.schedule(callable, delay, unit);
  }

  public static ListenableScheduledFuture<?> e(
      ListeningScheduledExecutorService executor, Runnable command, Duration initialDelay, Duration period) {
    // At fixed rate, each period counts from the start of one run to the start of the next.
    return executor.scheduleAtFixedRate(
        command, Internal.toNanosSaturated(initialDelay), Internal.toNanosSaturated(period), TimeUnit.NANOSECONDS);
  }

  public static ScheduledFuture<?> f(
      ListeningScheduledExecutorService executor, Runnable command, long initialDelay, long period, TimeUnit unit) {
    return executor.scheduleAtFixedRate(command, initialDelay, period, unit);
  }

  public static ListenableScheduledFuture<?> g(
      ListeningScheduledExecutorService executor, Runnable command, Duration initialDelay, Duration delay) {
    // With fixed delay, the gap counts from the end of one run to the start of the next, so slow
    // runs push later ones back.
    return executor.scheduleWithFixedDelay(
        command, Internal.toNanosSaturated(initialDelay), Internal.toNanosSaturated(delay), TimeUnit.NANOSECONDS);
  }

  public static ScheduledFuture<?> h(
      ListeningScheduledExecutorService executor, Runnable command, long initialDelay, long delay, TimeUnit unit) {
    return executor.scheduleWithFixedDelay(command, initialDelay, delay, unit);
  }
}
