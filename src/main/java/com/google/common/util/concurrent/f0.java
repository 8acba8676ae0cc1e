package com.google.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

// Static forms of the submit overloads, taking the executor as first argument.
public final class f0 {

  /**
   * Each method forwards to the matching submit overload; the future comes straight from the
   * executor.
   */
  public static Future<?> a(ListeningExecutorService executor, Runnable command) {
    return executor.submit(command);
  }

  /**
   * The future yields result once command completes.
   */
  public static <T> Future<T> b(
      ListeningExecutorService executor, Runnable command, @ParametricNullness T result) {
    return executor.submit(command, result);
  }

  public static <T> Future<T> c(ListeningExecutorService executor, Callable<T> task) {
    return executor.submit(task);
  }
}
