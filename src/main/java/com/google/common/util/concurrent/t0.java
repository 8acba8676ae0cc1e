/*
 * Runs a callable, a runnable or a proxied target through the given TimeLimiter under a Duration
 * limit. Each call returns the callable's result or completes normally, and throws
 * TimeoutException when the limit runs out first.
 */
package com.google.common.util.concurrent;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

// Duration-based forms of the TimeLimiter calls, converted to saturated nanoseconds.
public final class t0 {

  @CanIgnoreReturnValue
  public static <T> T a(
      TimeLimiter limiter, Callable<T> callable, Duration timeout) throws ExecutionException, TimeoutException {
    // The uninterruptible form keeps waiting through thread interrupts, so it does not declare
    // InterruptedException, unlike b.
    return limiter.callUninterruptiblyWithTimeout(callable, Internal.toNanosSaturated(timeout), TimeUnit.NANOSECONDS);
  }

  @CanIgnoreReturnValue
  public static <T> T b(
      TimeLimiter limiter, Callable<T> callable, Duration timeout)
      throws InterruptedException, ExecutionException, TimeoutException {
    return limiter.callWithTimeout(callable, Internal.toNanosSaturated(timeout), TimeUnit.NANOSECONDS);
  }

  public static <T> T c(
      TimeLimiter limiter, T target, Class<T> interfaceType, Duration timeout) {
    // Returns a proxy of interfaceType whose calls to target are each bounded by the timeout.
    return limiter.newProxy(target, interfaceType, Internal.toNanosSaturated(timeout), TimeUnit.NANOSECONDS);
  }

  public static void d(TimeLimiter limiter, Runnable runnable, Duration timeout)
      throws TimeoutException {
    // As with a, d waits through interrupts, while e can throw InterruptedException.
    limiter.runUninterruptiblyWithTimeout(runnable, Internal.toNanosSaturated(timeout), TimeUnit.NANOSECONDS);
  }

  public static void e(TimeLimiter limiter, Runnable runnable, Duration timeout)
      throws InterruptedException, TimeoutException {
    limiter.runWithTimeout(runnable, Internal.toNanosSaturated(timeout), TimeUnit.NANOSECONDS);
  }
}
