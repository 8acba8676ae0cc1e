/*
 * Adds two longs as a LongBinaryOperator; overflow wraps per Java long arithmetic.
 */
package com.google.common.util.concurrent;

import java.util.function.LongBinaryOperator;

public final class p implements LongBinaryOperator {
  @Override
  public final long applyAsLong(long a, long b) {
    return a + b;
  }
}
