/*
 * Runs each of the service's jobs on a started example station, against the router the fixture
 * runs, and then checks the properties that job fills in. Each test waits for the service's worker
 * after an action before it reads results, and processQueue does the same after a queue pass. The
 * router's fields set the answers it gives. router.sent holds each SMS as number, modem and text.
 */
package com.obbelix.innonTeltonikaSms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelix.innonTeltonikaSms.utils.InnonTeltonikaLicense;

import java.util.List;

import javax.baja.security.BPassword;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.util.BFormat;

import org.junit.jupiter.api.Test;

import station.StationExample;

/** One test a job, run as the station example runs them. */
class ServiceJobsTest
  extends StationFixture
{
  @Test
  void startInitializesAndMonitorPingFillsInfo()
  {
    // The fixture's startStation has already run the start sequence, so a modem of 2-1 here can
    // only have come from the router's answer.
    assertTrue(service.getInitialized());
    assertEquals(BStatus.ok, service.getStatus());
    assertFalse(service.getToken().isEmpty());
    assertEquals("2-1", service.getModem());
    assertEquals("Connected", service.getCellular().getModemStatus());
    assertEquals("Registered, home", service.getCellular().getOperatorState());
    assertEquals("Inserted", service.getCellular().getSimState());
    assertEquals("4G (LTE)", service.getCellular().getSignal());
    assertEquals("Online", service.getCellular().getRouterStatus());
    assertEquals("RUT241", service.getSystem().getModel());
    assertEquals("1100123456", service.getSystem().getSerialNo());
    assertEquals("RUT2M_R_00.07.10", service.getSystem().getFirmwareVersion());
  }

  @Test
  void loginSetsTokenAndWrongPasswordFaults() throws Exception
  {
    String first = service.getToken();
    // A second login has to fetch a new token, so the token must differ from the one stored at
    // start.
    service.login();
    awaitWorker();
    assertNotEquals(first, service.getToken());
    // The password slot holds a BPassword, whose toString shows only a mask.
    assertTrue(service.get(BInnonTeltonikaSmsService.teltonikaApiPassword) instanceof BPassword);
    // The stored expiry must be more than 290 s and at most 299 s ahead of now. This leaves room
    // for the time the login took, but fails if the expiry was not set by this login.
    long ttl = service.getTokenExpires().getMillis() - System.currentTimeMillis();
    assertTrue(ttl > 290_000 && ttl <= 299_000, "ttl " + ttl);
    assertEquals(BStatus.ok, service.getStatus());

    // A wrong password leaves the service in fault with exactly this cause text.
    service.setTeltonikaApiPassword("wrong");
    service.login();
    awaitWorker();
    assertEquals(BStatus.fault, service.getStatus());
    assertEquals("Login failed: Invalid credentials or no token returned.", service.getFaultCause());
  }

  @Test
  void modemCheckTakesTheRoutersFirstModem() throws Exception
  {
    // Changing the router's modem id shows that modemCheck reads the id from the router and does
    // not keep 2-1.
    router.modemId = "3-1";
    service.modemCheck();
    awaitWorker();
    assertEquals("3-1", service.getModem());
  }

  @Test
  void pollSysInfoReadsTheRoutersState() throws Exception
  {
    router.signal = "5G (SA)";
    // A Disconnected connection state is expected to give a routerStatus of Offline and a watchdog
    // fault.
    router.connState = "Disconnected";
    service.pollSysInfo();
    awaitWorker();
    assertEquals("5G (SA)", service.getCellular().getSignal());
    assertEquals("Offline", service.getCellular().getRouterStatus());
    assertEquals(BStatus.fault, service.getStatus());
    assertEquals("Watchdog: Modem disconnected", service.getFaultCause());
  }

  @Test
  void pingRefreshesInfoAndInvalidIpMarksDown() throws Exception
  {
    router.signal = "3G";
    // The monitor's ping and the service's own ping each refresh the cellular info. The signal is
    // changed between the two calls so that each refresh can be seen on its own.
    service.getMonitor().ping();
    awaitWorker();
    assertEquals("3G", service.getCellular().getSignal());
    router.signal = "5G (SA)";
    service.ping();
    awaitWorker();
    assertEquals("5G (SA)", service.getCellular().getSignal());

    // 300 is outside 0 to 255, so the host is not a valid IP, and a ping then sets status down
    // rather than fault.
    service.setTeltonikaBaseUrl("https://300.1.1.1");
    service.ping();
    awaitWorker();
    assertEquals(BStatus.down, service.getStatus());
    assertEquals("Invalid IP address format: 300.1.1.1", service.getFaultCause());
  }

  @Test
  void sentMessagesReachTheRouterFormatted() throws Exception
  {
    message.setRecipientNumber("+447700900123");
    // %recipientNumber% in the default body is replaced with the number, while the same token in a
    // custom text is sent as written, as the assertion below expects.
    message.setDefaultBody(BFormat.make("Call %recipientNumber%"));
    message.sendDefault();
    message.sendCustom(BString.make("Boiler 1 at 95%, call %recipientNumber%"));
    assertEquals(2, service.getQueueSize());
    // The second queued entry is expected to be named sms1.
    assertEquals("sms1", service.getChildren(BTeltonikaSmsQueueEntry.class)[1].getName());

    // One pass sends both messages in queue order, empties the queue, removes the entries and adds
    // both to smsSentToday.
    processQueue();
    assertEquals(List.of("Call +447700900123", "Boiler 1 at 95%, call %recipientNumber%"), sentTexts());
    assertEquals("+447700900123", router.sent.get(0)[0]);
    assertEquals("2-1", router.sent.get(0)[1]);
    assertEquals(0, service.getQueueSize());
    assertEquals(0, service.getChildren(BTeltonikaSmsQueueEntry.class).length);
    assertEquals(2, service.getSmsSentToday());
  }

  @Test
  void cleanupAndResetActions()
  {
    // cleanupSmsQueues removes every queued entry and sets the queue size back to zero.
    queue("+447700900123", "one", "two");
    service.cleanupSmsQueues();
    assertEquals(0, service.getChildren(BTeltonikaSmsQueueEntry.class).length);
    assertEquals(0, service.getQueueSize());

    service.setFailedSms(3);
    service.setSmsSentToday(7);
    // After the failed count is reset, the status is ok again.
    service.resetFailedSms();
    assertEquals(0, service.getFailedSms());
    assertEquals(BStatus.ok, service.getStatus());
    service.resetSmsSentToday();
    assertEquals(0, service.getSmsSentToday());
  }

  @Test
  void alarmRecipientQueuesTemplatedSms() throws Exception
  {
    recipient.setSmsRecipientNumber("+447700900124");
    // An offnormal alarm gives a text starting with ALARM:, and a normal one a text starting with
    // NORMAL:. %recipientNumber% inside the alarm message is left unreplaced.
    StationExample.raiseAlarm(recipient, true, "Boiler1", "Temperature high, valve %recipientNumber% at 50%");
    StationExample.raiseAlarm(recipient, false, "Boiler1", "Temperature normal");
    recipient.sendTestSMS();
    // Once the recipient is disabled, neither its alarm nor its test SMS is queued, so only three
    // texts reach the router.
    recipient.setEnabled(false);
    StationExample.raiseAlarm(recipient, true, "Boiler2", "Not sent");
    recipient.sendTestSMS();
    processQueue();

    List<String> texts = sentTexts();
    assertEquals(3, texts.size());
    assertTrue(texts.get(0).startsWith("ALARM:\nTimestamp: "), texts.get(0));
    assertTrue(texts.get(0).endsWith("\nSource: Boiler1\nClass: defaultAlarmClass\nState: offnormal\n"
        + "Ack: unacked\nPriority: 100\nMessage: Temperature high, valve %recipientNumber% at 50%\n"), texts.get(0));
    assertTrue(texts.get(1).startsWith("NORMAL:\n"), texts.get(1));
    assertTrue(texts.get(1).contains("\nState: normal\n"), texts.get(1));
    assertTrue(texts.get(1).endsWith("\nMessage: Temperature normal\n"), texts.get(1));
    assertEquals("Test message from: AlarmRecipient", texts.get(2));
    assertTrue(router.sent.stream().allMatch(sms -> sms[0].equals("+447700900124")));
  }

  @Test
  void nonIpBaseUrlFaultsTheService() throws Exception
  {
    // Ping is turned off so that only the base URL change sets the status. A host name instead of
    // an IP gives fault, whereas a bad IP found by ping gives down.
    service.getMonitor().setPingEnabled(false);
    service.setTeltonikaBaseUrl("https://router.lan");
    awaitWorker();
    assertEquals(BStatus.fault, service.getStatus());
    assertEquals("Invalid IP in Teltonika Base URL: router.lan", service.getFaultCause());
  }

  @Test
  void unlicensedUseRunsATwoHourDemoThenLocks() throws Exception
  {
    assertFalse(InnonTeltonikaLicense.isLicensed());
    assertNotEquals(BAbsTime.DEFAULT, service.getDemoStart());
    assertFalse(service.getDemoExpired());

    // Without a licence the service runs a demo from demoStart. Moving the start back 121 minutes
    // puts it past two hours, so the next login marks the demo expired.
    service.setDemoStart(BAbsTime.now().add(BRelTime.makeMinutes(-121)));
    service.login();
    awaitWorker();
    assertTrue(service.getDemoExpired());
    assertEquals(BStatus.fault, service.getStatus());
    assertEquals("Module is unlicensed.", service.getFaultCause());
    // After the demo has expired, sendCustom queues nothing.
    assertEquals(0, queue("+447700900123", "dropped").length);
    assertEquals(0, service.getQueueSize());
  }
}
