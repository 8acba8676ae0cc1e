/*
 * Turns a millisecond count into a Duration, such as 1500 into 1.5 seconds.
 */
package com.google.common.util.concurrent;

import java.time.Duration;

public final class j0 {

  public static Duration a(long millis) {
    return Duration.ofMillis(millis);
  }
}
