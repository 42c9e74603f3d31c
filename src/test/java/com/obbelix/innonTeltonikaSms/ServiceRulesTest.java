/*
 * Tests the rules behind the SMS queue, the watchdog and the monitor on a started example station,
 * driving the fixture's router into each failure. A queue pass is run with processQueue, which
 * waits for the worker. Results are read from the router's sent list and from the service's
 * counters, status and fault cause.
 */
package com.obbelix.innonTeltonikaSms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelix.innonTeltonikaSms.ping.BIPingable;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;

import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the queue, the watchdog and the monitor rest on. */
class ServiceRulesTest
  extends StationFixture
{
  /**
   * A number that passes the phone check, used wherever the number is not the thing under test.
   */
  private static final String NUMBER = "+447700900123";

  @Test
  void unauthorizedSendRenewsTokenAndResendsOncePerPass() throws Exception
  {
    // The router forgot the token before its stored expiry, as after a router restart.
    queue(NUMBER, "first");
    // The stored expiry is still four minutes ahead, so only the router refusing the token can
    // make the service renew it.
    service.setToken("stale");
    service.setTokenExpires(BAbsTime.now().add(BRelTime.makeMinutes(4)));
    processQueue();
    // The refused send led to a new login and one resend, which succeeded, so no failure is
    // counted.
    assertEquals(List.of("first"), sentTexts());
    assertNotEquals("stale", service.getToken());
    assertEquals(0, service.getFailedSms());

    // The renewal fails this time, so the resend is refused again and counts as a failure.
    router.password = "changed";
    // DEFAULT is 0 ms, so the expiry is long past, and with the changed password the renewal login
    // fails. The send therefore still meets a 401 and counts as one retry and one failure.
    service.setToken("stale");
    service.setTokenExpires(BAbsTime.DEFAULT);
    BTeltonikaSmsQueueEntry entry = queue(NUMBER, "second")[0];
    processQueue();
    // Only the first message ever reached the router.
    assertEquals(1, router.sent.size());
    assertEquals(401, service.getLastHttpResponseCode());
    assertEquals(1, entry.getRetryCount());
    assertEquals(1, service.getFailedSms());
  }

  @Test
  void failedSendBacksOffRetriesAndDropsAfterMaxRetries() throws Exception
  {
    // With no SIM inserted, every send fails.
    router.simState = "Not inserted";
    BTeltonikaSmsQueueEntry entry = queue(NUMBER, "no sim")[0];
    entry.setMaxRetries(2);
    processQueue();
    assertEquals(1, entry.getRetryCount());
    assertEquals(1, service.getFailedSms());
    // The first retry is expected to wait 10 s, so the next attempt must be more than 9 s and at
    // most 10 s ahead.
    long wait = entry.getNextAttemptAt().getMillis() - System.currentTimeMillis();
    assertTrue(wait > 9_000 && wait <= 10_000, "wait " + wait);
    assertEquals(BStatus.fault, service.getStatus());
    assertEquals("Watchdog: 1 failed SMS(s)", service.getFaultCause());

    // An immediate pass leaves the entry alone while its nextAttemptAt is still ahead.
    processQueue();
    assertEquals(1, entry.getRetryCount(), "retried before the backoff ended");

    // Setting nextAttemptAt to now ends the backoff by hand.
    entry.setNextAttemptAt(BAbsTime.now());
    processQueue();
    assertEquals(2, entry.getRetryCount());
    assertEquals(2, service.getFailedSms());
    // With retryCount now equal to maxRetries of 2, the next pass drops the entry unsent.
    entry.setNextAttemptAt(BAbsTime.now());
    processQueue();
    assertNull(entry.getParent());
    assertEquals(0, service.getQueueSize());
    assertTrue(router.sent.isEmpty());
  }

  @Test
  void invalidNumberFaultsAndIsDroppedOnTheNextPass() throws Exception
  {
    // The letter makes the number invalid. The entry's retryCount is set to maxRetries so the next
    // pass drops it, and failedSms is not raised.
    BTeltonikaSmsQueueEntry entry = queue("07700 9001x", "bad number")[0];
    processQueue();
    assertEquals(BStatus.fault, service.getStatus());
    assertEquals("Invalid phone number format: 07700 9001x. Message dropped.", service.getFaultCause());
    assertEquals(entry.getMaxRetries(), entry.getRetryCount());
    processQueue();
    assertNull(entry.getParent());
    assertTrue(router.sent.isEmpty());
    assertEquals(0, service.getFailedSms());
  }

  @Test
  void expiredMessageIsDroppedUnsent() throws Exception
  {
    BTeltonikaSmsQueueEntry[] entries = queue(NUMBER, "old", "new");
    // Queued 31 minutes ago, the first message is too old to send and is dropped, so only "new" is
    // sent and counted.
    entries[0].setTimeQueued(BAbsTime.now().add(BRelTime.makeMinutes(-31)));
    processQueue();
    assertEquals(List.of("new"), sentTexts());
    assertEquals(1, service.getSmsSentToday());
    assertEquals(0, service.getQueueSize());
  }

  @Test
  void dailyLimitPausesSendingUntilReset() throws Exception
  {
    // With a daily limit of one, the second message stays queued and the service stays in fault
    // until the daily count is reset.
    service.setMaxSendablePerDay(1);
    queue(NUMBER, "one", "two");
    processQueue();
    assertEquals(List.of("one"), sentTexts());
    assertEquals(BStatus.fault, service.getStatus());
    assertEquals("SMS daily limit reached 1", service.getFaultCause());
    processQueue();
    assertEquals(1, router.sent.size());
    assertEquals(1, service.getQueueSize());

    // The reset also clears the fault, and the next pass sends the message that was waiting.
    service.resetSmsSentToday();
    assertEquals(BStatus.ok, service.getStatus());
    processQueue();
    assertEquals(List.of("one", "two"), sentTexts());
  }

  @Test
  void fullQueueDropsTheOldest() throws Exception
  {
    // Queueing a third message into a queue that holds two drops the oldest one.
    service.setMaxQueueSize(2);
    queue(NUMBER, "one", "two", "three");
    assertEquals(2, service.getQueueSize());
    processQueue();
    assertEquals(List.of("two", "three"), sentTexts());
  }

  @Test
  void watchdogFaultCauses() throws Exception
  {
    // Each bad state adds its own cause to one fault text, in the order connection, SIM, signal.
    // "No service" also sets operatorState to Not registered.
    router.connState = "Disconnected";
    router.simState = "Not inserted";
    router.signal = "No service";
    service.pollSysInfo();
    awaitWorker();
    assertEquals("Not registered", service.getCellular().getOperatorState());
    assertEquals(BStatus.fault, service.getStatus());
    assertEquals("Watchdog: Modem disconnected, SIM not inserted, No signal", service.getFaultCause());

    router.connState = "Connected";
    router.simState = "Inserted";
    router.signal = "4G (LTE)";
    // With the modem healthy again, the failed count alone becomes the watchdog's cause.
    service.setFailedSms(2);
    service.pollSysInfo();
    awaitWorker();
    assertEquals("Watchdog: 2 failed SMS(s)", service.getFaultCause());

    // Turning the watchdog off clears its fault at once, without another poll.
    service.setEnableWatchdog(false);
    assertEquals(BStatus.ok, service.getStatus());
    assertEquals("", service.getFaultCause());
  }

  @Test
  void monitorSkipsItsPingablesWhileTheServiceIsDisabled()
  {
    AtomicInteger pings = new AtomicInteger();
    // An anonymous pingable counts how often it is pinged; only ping() does anything here.
    service.getMonitor().addPingable(new BIPingable()
    {
      public void ping() { pings.incrementAndGet(); }
      public void doPing() { }
      public void doPing(BComponent source) { }
      public BRelTime getPingFrequency() { return BRelTime.makeSeconds(300); }
    });
    // While the service is disabled the monitor pings nothing. Once enabled, a single monitor ping
    // reaches the pingable once.
    service.setEnabled(false);
    service.getMonitor().ping();
    assertEquals(0, pings.get());
    service.setEnabled(true);
    service.getMonitor().ping();
    assertEquals(1, pings.get());
  }
}
