package com.obbelix.innonTeltonikaSms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelix.innonTeltonikaSms.alarm.BInnonTeltonikaAlarmRecip;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import router.TeltonikaRouter;
import station.StationExample;

/** The example's station, started against the router stand-in on https://127.0.0.1. */
abstract class StationFixture
{
  static final TeltonikaRouter router = startRouter();

  BStation station;
  BInnonTeltonikaSmsService service;
  BTeltonikaSmsMessage message;
  BInnonTeltonikaAlarmRecip recipient;

  private static TeltonikaRouter startRouter()
  {
    TeltonikaRouter r = new TeltonikaRouter();
    try
    {
      r.start(443, "stubs/router.p12", "changeit");
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
    return r;
  }

  @BeforeEach
  void startStation() throws Exception
  {
    router.password = "password";
    // Not the service's default 1-1, so only the start's modem lookup makes sending work.
    router.modemId = "2-1";
    router.connState = "Connected";
    router.simState = "Inserted";
    router.signal = "4G (LTE)";
    router.sent.clear();
    station = StationExample.build("https://127.0.0.1", "admin", "password");
    service = (BInnonTeltonikaSmsService) StationExample.find(station, "SmsService");
    message = (BTeltonikaSmsMessage) StationExample.find(station, "SmsMessage");
    recipient = (BInnonTeltonikaAlarmRecip) StationExample.find(station, "AlarmRecipient");
    // Queue passes run only when a test asks for one.
    service.setProcessQueueInterval(BRelTime.makeHours(1));
    station.startStation();
    awaitWorker();
  }

  @AfterEach
  void stopStation()
  {
    station.stopStation();
  }

  /** Waits until the service's worker has run everything posted so far. */
  void awaitWorker() throws InterruptedException
  {
    CountDownLatch done = new CountDownLatch(1);
    service.getWorker().post(done::countDown);
    assertTrue(done.await(30, TimeUnit.SECONDS), "worker stuck");
  }

  void processQueue() throws InterruptedException
  {
    service.processQueue();
    awaitWorker();
  }

  /** Queues each text to the number through the message component; returns the queue. */
  BTeltonikaSmsQueueEntry[] queue(String number, String... texts)
  {
    message.setRecipientNumber(number);
    for (String text : texts)
      message.sendCustom(BString.make(text));
    return service.getChildren(BTeltonikaSmsQueueEntry.class);
  }

  List<String> sentTexts()
  {
    return router.sent.stream().map(sms -> sms[2]).collect(Collectors.toList());
  }
}
