/*
 * Runs the static Duration helpers against a real two-thread scheduled pool. JUnit builds a fresh
 * instance, and so a fresh pool, for each test, and the pool is shut down after the test. Results
 * are checked through futures bounded to one second, through a latch, and through short timeouts
 * that must trip.
 */
package com.google.common.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.LongAccumulator;

/** The static Duration forms of Guava's executor, service and time-limiter calls. */
public class DurationHelpersTest {
    private final ListeningScheduledExecutorService executor =
            MoreExecutors.listeningDecorator(Executors.newScheduledThreadPool(2));

    @After
    public void shutDown() {
        // shutdownNow interrupts tasks still sleeping from the timeout test and stops the
        // repeating tasks.
        executor.shutdownNow();
    }

    @Test
    public void f0SubmitsToTheExecutor() throws Exception {
        assertEquals("done", f0.b(executor, () -> { }, "done").get(1, TimeUnit.SECONDS));
        assertEquals(7, (int) f0.c(executor, () -> 7).get(1, TimeUnit.SECONDS));
    }

    @Test
    public void g0SchedulesAfterDurationsSaturatingHugeOnes() throws Exception {
        assertEquals(3, (int) g0.b(executor, () -> 3, Duration.ofMillis(20)).get(1, TimeUnit.SECONDS));
        ListenableScheduledFuture<?> never = g0.a(executor, () -> { }, Duration.ofSeconds(Long.MAX_VALUE));
        // Long.MAX_VALUE seconds cannot fit in nanoseconds. The 1e15 ns tolerance allows for time
        // elapsed since scheduling while expecting the delay to sit near the maximum.
        assertEquals(Long.MAX_VALUE, never.getDelay(TimeUnit.NANOSECONDS), 1e15);
        never.cancel(false);
        // Both repeating tasks start at zero delay and run every 10 ms. The latch opens after
        // three runs in total, in any mix of the two.
        CountDownLatch runs = new CountDownLatch(3);
        g0.e(executor, runs::countDown, Duration.ZERO, Duration.ofMillis(10));
        g0.g(executor, runs::countDown, Duration.ZERO, Duration.ofMillis(10));
        assertTrue(runs.await(1, TimeUnit.SECONDS));
    }

    @Test
    public void i0WaitsForTheServiceWithinTheDuration() throws Exception {
        Service service = new AbstractIdleService() {
            @Override protected void startUp() { }
            @Override protected void shutDown() { }
        };
        // Before startAsync the service is still NEW, so a 20 ms wait for it must time out.
        assertThrows(TimeoutException.class, () -> i0.a(service, Duration.ofMillis(20)));
        service.startAsync();
        i0.a(service, Duration.ofSeconds(1));
        service.stopAsync();
        i0.b(service, Duration.ofSeconds(1));
        assertEquals(Service.State.TERMINATED, service.state());
    }

    @Test
    public void j0MakesMillisADuration() {
        // Duration stores -500 ms as -1 s plus 500,000,000 ns.
        assertEquals(Duration.ofSeconds(-1, 500_000_000), j0.a(-500));
    }

    @Test
    public void pAddsForAnAccumulator() {
        // LongAccumulator folds each value into the current one with the given operator, starting
        // from 0. The assertion expects 40 then 2 to give 42.
        LongAccumulator sum = new LongAccumulator(new p(), 0);
        sum.accumulate(40);
        sum.accumulate(2);
        assertEquals(42, sum.get());
    }

    @Test
    public void t0LimitsCallsToTheDuration() throws Exception {
        TimeLimiter limiter = SimpleTimeLimiter.create(executor);
        assertEquals("ok", t0.a(limiter, () -> "ok", Duration.ofSeconds(1)));
        // The callable sleeps 1000 ms against a 20 ms limit, so the call must end in
        // TimeoutException.
        assertThrows(TimeoutException.class, () -> t0.b(limiter, () -> { Thread.sleep(1000); return 1; }, Duration.ofMillis(20)));
        Runnable slow = () -> { try { Thread.sleep(1000); } catch (InterruptedException e) { } };
        assertThrows(TimeoutException.class, () -> t0.e(limiter, slow, Duration.ofMillis(20)));
        t0.d(limiter, () -> { }, Duration.ofSeconds(1));
        CharSequence proxy = t0.c(limiter, "abc", CharSequence.class, Duration.ofSeconds(1));
        assertEquals(3, proxy.length());
    }
}
