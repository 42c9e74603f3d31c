/*
 * Runs a station service that queues outbound SMS messages as hidden child entries and sends them
 * through an HTTP JSON API on a router at a configured base URL. doSend stores a copy of each
 * message as an entry, and a one-shot Clock ticket posts processQueue after every pass.
 * doProcessQueue walks the entries, enforcing the daily cap, retries, expiry and one re-login on a
 * 401. Login, modem discovery and system-info polling share the stored token and record the last
 * response, while checkWatchdogConditions sets status and fault cause.
 */
package com.obbelix.innonTeltonikaSms;

import com.obbelix.innonTeltonikaSms.conn.BJsonResponseHandler;
import com.obbelix.innonTeltonikaSms.conn.TeltonikaHttpRequest;
import com.obbelix.innonTeltonikaSms.conn.api.ApiLogin;
import com.obbelix.innonTeltonikaSms.conn.api.ApiModem;
import com.obbelix.innonTeltonikaSms.conn.api.ApiSysInfo;
import com.obbelix.innonTeltonikaSms.info.BCellularInfo;
import com.obbelix.innonTeltonikaSms.info.BInfo;
import com.obbelix.innonTeltonikaSms.info.BSystemInfo;
import com.obbelix.innonTeltonikaSms.ping.BBasicPingMonitor;
import com.obbelix.innonTeltonikaSms.ping.BIBasicPingMonitorParent;
import com.obbelix.innonTeltonikaSms.ping.BIPingable;
import com.obbelix.innonTeltonikaSms.utils.InnonTeltonikaLicense;
import com.obbelix.innonTeltonikaSms.utils.innonUtil;
import com.obbelix.innonTeltonikaSms.worker.BInnonSmsWorker;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPassword;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;
import javax.baja.util.BServiceContainer;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * The annotations list the same slots, defaults, facets and flags as the hand-written Property and
 * Action fields below, so a change to one should be mirrored in the other.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "worker",
                type = "BInnonSmsWorker",
                defaultValue = "new BInnonSmsWorker()",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "monitor",
                type = "BBasicPingMonitor",
                defaultValue = "new BBasicPingMonitor()"
        ),
        @NiagaraProperty(
                name = "maxQueueSize",
                type = "int",
                defaultValue = "100",
                facets = {
                        @Facet(name = "BFacets.MIN", value = "1"),
                        @Facet(name = "BFacets.MAX", value = "1000")
                }
        ),
        @NiagaraProperty(
                name = "queueSize",
                type = "int",
                defaultValue = "0",
                flags = Flags.READONLY
        ),
        @NiagaraProperty(
                name = "processQueueInterval",
                type = "BRelTime",
                defaultValue = "BRelTime.makeSeconds(2)",
                facets = {
                        @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(1)"),
                        @Facet(name = "BFacets.MAX", value = "BRelTime.makeSeconds(300)")
                }
        ),
        @NiagaraProperty(
                name = "messageExpiryMinutes",
                type = "int",
                defaultValue = "30",
                facets = @Facet(name = "BFacets.MIN", value = "1")
        ),
        @NiagaraProperty(
                name = "maxConnectionRetries",
                type = "int",
                defaultValue = "3",
                facets = {
                        @Facet(name = "BFacets.MIN", value = "0"),
                        @Facet(name = "BFacets.MAX", value = "10")
                }
        ),
        @NiagaraProperty(
                name = "maxSendablePerDay",
                type = "int",
                defaultValue = "500",
                facets = {
                        @Facet(name = "BFacets.MIN", value = "BInteger.make(1)"),
                        @Facet(name = "BFacets.MAX", value = "BInteger.make(5000)")
                }
        ),
        @NiagaraProperty(
                name = "smsSentToday",
                type = "int",
                defaultValue = "0",
                flags = Flags.READONLY

        ),
        @NiagaraProperty(
                name = "teltonikaBaseUrl",
                type = "String",
                defaultValue = "https://192.168.1.1",
                flags = Flags.SUMMARY
        ),
        @NiagaraProperty(
                name = "teltonikaApiUser",
                type = "String",
                defaultValue = "admin"

        ),
        @NiagaraProperty(
                name = "teltonikaApiPassword",
                type = "BPassword",
                defaultValue = "BPassword.make(\"password\")"

        ),
        @NiagaraProperty(
                name = "token",
                type = "String",
                defaultValue = "",
                flags = Flags.READONLY
        ),
        @NiagaraProperty(
                name = "tokenExpires",
                type = "BAbsTime",
                defaultValue = "BAbsTime.DEFAULT",
                facets = @Facet("BFacets.make(BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)"),
                flags = Flags.READONLY | Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "system",
                type = "BSystemInfo",
                defaultValue = "new BSystemInfo()",
                flags = BInfo.defaultFlags
        ),
        @NiagaraProperty(
                name = "cellular",
                type = "BCellularInfo",
                defaultValue = "new BCellularInfo()",
                flags = BInfo.defaultFlags
        ),
        @NiagaraProperty(
                name = "lastApiResponse",
                type = "String",
                defaultValue = "",
                facets = @Facet(name = "BFacets.MULTI_LINE", value = "true"),
                flags = Flags.READONLY
        ),
        @NiagaraProperty(
                name = "lastHttpResponseCode",
                type = "int",
                defaultValue = "0",
                flags = Flags.READONLY | Flags.SUMMARY
        ),
        @NiagaraProperty(
                name = "lastApiResponseTime",
                type = "BAbsTime",
                defaultValue = "BAbsTime.DEFAULT",
                facets = @Facet("BFacets.make(BFacets.SHOW_SECONDS, BBoolean.TRUE)"),
                flags = Flags.READONLY
        ),
        @NiagaraProperty(
                name = "failedSms",
                type = "int",
                defaultValue = "0",
                flags = Flags.READONLY | Flags.TRANSIENT | Flags.DEFAULT_ON_CLONE
        ),
        @NiagaraProperty(
                name = "modem",
                type = "String",
                defaultValue = "innonUtil.defaultModem",
                flags = Flags.SUMMARY
        ),
        @NiagaraProperty(
                name = "apiConnectionTimeout",
                type = "int",
                defaultValue = "300",
                facets = @Facet(name = "BFacets.UNITS", value = "UnitDatabase.getUnit(\"second\")")
        ),
        @NiagaraProperty(
                name = "smsInterMessageDelay",
                type = "int",
                defaultValue = "2000",
                facets = @Facet(name = "BFacets.UNITS", value = "UnitDatabase.getUnit(\"millisecond\")")
        ),
        @NiagaraProperty(
                name = "enableWatchdog",
                type = "boolean",
                defaultValue = "true",
                flags = Flags.SUMMARY

        ),
        @NiagaraProperty(
                name = "initialized",
                type = "boolean",
                defaultValue = "false",
                flags = Flags.READONLY | Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "demoStart",
                type = "BAbsTime",
                defaultValue = "BAbsTime.DEFAULT",
                flags = Flags.READONLY | Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "demoExpired",
                type = "boolean",
                defaultValue = "false",
                flags = Flags.READONLY | Flags.HIDDEN
        )
})
@NiagaraActions({
            // ASYNC actions are dispatched through post, which this class overrides to hand them
            // to the hidden worker; the other actions run on the invoking thread.
            @NiagaraAction(
                    name = "ping",
                    flags = Flags.ASYNC
            ),
            @NiagaraAction(
                    name = "login",
                    flags = Flags.ASYNC
            ),
            @NiagaraAction(
                    name = "modemCheck",
                    flags = Flags.ASYNC
            ),
            @NiagaraAction(
                    name = "pollSysInfo",
                    flags = Flags.ASYNC
            ),
            @NiagaraAction(
                    name = "cleanupSmsQueues"
            ),
            @NiagaraAction(
                    name = "resetFailedSms"
            ),
            @NiagaraAction(
                    name = "processQueue",
                    flags = Flags.ASYNC
            ),
             @NiagaraAction(
                    name = "resetSmsSentToday"
            ),
})
public class BInnonTeltonikaSmsService
        extends BAbstractService
        implements BIPingable, BIBasicPingMonitorParent
{
  // Hidden worker that receives every Invocation passed to post.
  public static final Property worker = newProperty(Flags.HIDDEN, new BInnonSmsWorker(), null);

  public BInnonSmsWorker getWorker() { return (BInnonSmsWorker)get(worker); }

  public void setWorker(BInnonSmsWorker v) { set(worker, v, null); }

  // Ping monitor that calls doPing(BComponent) at its own frequency once this service is
  // registered with addPingable; replacing it while running triggers a ping through changed.
  public static final Property monitor = newProperty(0, new BBasicPingMonitor(), null);

  public BBasicPingMonitor getMonitor() { return (BBasicPingMonitor)get(monitor); }

  public void setMonitor(BBasicPingMonitor v) { set(monitor, v, null); }

  // Upper bound on queued entries, 1 to 1000; checkQueueSize drops the oldest entries beyond it
  // whenever an entry is added or this value changes.
  public static final Property maxQueueSize = newProperty(0, 100,
          BFacets.make(BFacets.make(BFacets.MIN, 1), BFacets.make(BFacets.MAX, 1000)));

  public int getMaxQueueSize() { return getInt(maxQueueSize); }

  public void setMaxQueueSize(int v) { setInt(maxQueueSize, v, null); }

  // Kept as a counter rather than recomputed on each read: doSend raises it, removed lowers it,
  // start and init reseed it from the real child count, and manual cleanup sets it to 0.
  public static final Property queueSize = newProperty(Flags.READONLY, 0, null);

  public int getQueueSize() { return getInt(queueSize); }

  public void setQueueSize(int v) { setInt(queueSize, v, null); }

  // Delay of the one-shot queue timer, 1 to 300 seconds; each pass reschedules it when it ends, so
  // the effective period is this delay plus the time the pass takes.
  public static final Property processQueueInterval = newProperty(0, BRelTime.makeSeconds(2),
          BFacets.make(BFacets.make(BFacets.MIN, BRelTime.makeSeconds(1)), BFacets.make(BFacets.MAX, BRelTime.makeSeconds(300))));

  public BRelTime getProcessQueueInterval() { return (BRelTime)get(processQueueInterval); }

  public void setProcessQueueInterval(BRelTime v) { set(processQueueInterval, v, null); }

  // Age, measured from the entry's queued time, after which an unsent entry is dropped instead of
  // sent, unless the daily-limit flag is still set.
  public static final Property messageExpiryMinutes = newProperty(0, 30, BFacets.make(BFacets.MIN, 1));

  public int getMessageExpiryMinutes() { return getInt(messageExpiryMinutes); }

  public void setMessageExpiryMinutes(int v) { setInt(messageExpiryMinutes, v, null); }

  // Number of system-info poll failures, 0 to 10, after which handleConnectionFailure reports "Max
  // retries reached" and starts counting again.
  public static final Property maxConnectionRetries = newProperty(0, 3,
          BFacets.make(BFacets.make(BFacets.MIN, 0), BFacets.make(BFacets.MAX, 10)));

  public int getMaxConnectionRetries() { return getInt(maxConnectionRetries); }

  public void setMaxConnectionRetries(int v) { setInt(maxConnectionRetries, v, null); }

  // Daily cap, 1 to 5000, compared with smsSentToday before each entry; reaching it ends queue
  // passes until resetSmsSentToday runs at the next midnight or by hand.
  public static final Property maxSendablePerDay = newProperty(0, 500,
          BFacets.make(BFacets.make(BFacets.MIN, BInteger.make(1)), BFacets.make(BFacets.MAX, BInteger.make(5000))));

  public int getMaxSendablePerDay() { return getInt(maxSendablePerDay); }

  public void setMaxSendablePerDay(int v) { setInt(maxSendablePerDay, v, null); }

  // Counts only sends whose JSON response reported success; set back to 0 by doResetSmsSentToday.
  public static final Property smsSentToday = newProperty(Flags.READONLY, 0, null);

  public int getSmsSentToday() { return getInt(smsSentToday); }

  public void setSmsSentToday(int v) { setInt(smsSentToday, v, null); }

  public static final Property teltonikaBaseUrl = newProperty(Flags.SUMMARY, "https://192.168.1.1", null);

  public String getTeltonikaBaseUrl() { return getString(teltonikaBaseUrl); }

  public void setTeltonikaBaseUrl(String v) { setString(teltonikaBaseUrl, v, null); }

  // Login user name; changing it, the password, the base URL or the monitor while running posts a
  // ping and runs init if it has not yet run.
  public static final Property teltonikaApiUser = newProperty(0, "admin", null);

  public String getTeltonikaApiUser() { return getString(teltonikaApiUser); }

  public void setTeltonikaApiUser(String v) { setString(teltonikaApiUser, v, null); }

  public static final Property teltonikaApiPassword = newProperty(0, BPassword.make("password"), null);

  // Returns the plain password string held by the BPassword, which is what the login request
  // receives.
  public String getTeltonikaApiPassword() { return ((BPassword)get(teltonikaApiPassword)).getValue(); }

  public void setTeltonikaApiPassword(String v) { set(teltonikaApiPassword, BPassword.make(v), null); }

  // Token from the last successful login, sent with every authenticated request; a failed login
  // leaves the previous value in place.
  public static final Property token = newProperty(Flags.READONLY, "", null);

  public String getToken() { return getString(token); }

  public void setToken(String v) { setString(token, v, null); }

  // Expiry from the login response; renewTokenIfNeeded logs in again once less than one second
  // remains, and the default value lies in the past, so the first check always logs in.
  public static final Property tokenExpires = newProperty(Flags.READONLY | Flags.HIDDEN, BAbsTime.DEFAULT,
          BFacets.make(BFacets.SHOW_MILLISECONDS, BBoolean.TRUE));

  public BAbsTime getTokenExpires() { return (BAbsTime)get(tokenExpires); }

  public void setTokenExpires(BAbsTime v) { set(tokenExpires, v, null); }

  // Filled by doPollSysInfo with model, firmware and serial number.
  public static final Property system = newProperty(BInfo.defaultFlags, new BSystemInfo(), null);

  public BSystemInfo getSystem() { return (BSystemInfo)get(system); }

  public void setSystem(BSystemInfo v) { set(system, v, null); }

  // Filled by doPollSysInfo; its modem status, SIM state and signal are what handleModemFailure
  // and hasModemFault test.
  public static final Property cellular = newProperty(BInfo.defaultFlags, new BCellularInfo(), null);

  public BCellularInfo getCellular() { return (BCellularInfo)get(cellular); }

  public void setCellular(BCellularInfo v) { set(cellular, v, null); }

  // Raw body of the most recent login, modem, system-info or send request.
  public static final Property lastApiResponse = newProperty(Flags.READONLY, "", BFacets.make(BFacets.MULTI_LINE, true));

  public String getLastApiResponse() { return getString(lastApiResponse); }

  public void setLastApiResponse(String v) { setString(lastApiResponse, v, null); }

  // Response code of that same request, shown as a summary field.
  public static final Property lastHttpResponseCode = newProperty(Flags.READONLY | Flags.SUMMARY, 0, null);

  public int getLastHttpResponseCode() { return getInt(lastHttpResponseCode); }

  public void setLastHttpResponseCode(int v) { setInt(lastHttpResponseCode, v, null); }

  public static final Property lastApiResponseTime = newProperty(Flags.READONLY, BAbsTime.DEFAULT,
          BFacets.make(BFacets.SHOW_SECONDS, BBoolean.TRUE));

  public BAbsTime getLastApiResponseTime() { return (BAbsTime)get(lastApiResponseTime); }

  public void setLastApiResponseTime(BAbsTime v) { set(lastApiResponseTime, v, null); }

  // Count of failed send attempts; it is transient, so it is not saved with the station, and any
  // non-zero value makes the level-2 watchdog check raise a fault until resetFailedSms clears it.
  public static final Property failedSms = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.DEFAULT_ON_CLONE, 0, null);

  public int getFailedSms() { return getInt(failedSms); }

  public void setFailedSms(int v) { setInt(failedSms, v, null); }

  // Modem identifier sent with each SMS and appended to the system-info path; doModemCheck
  // overwrites it with the value the router reports.
  public static final Property modem = newProperty(Flags.SUMMARY, innonUtil.defaultModem, null);

  public String getModem() { return getString(modem); }

  public void setModem(String v) { setString(modem, v, null); }

  // Timeout in seconds passed to every request helper.
  public static final Property apiConnectionTimeout = newProperty(0, 300,
          BFacets.make(BFacets.UNITS, UnitDatabase.getUnit("second")));

  public int getApiConnectionTimeout() { return getInt(apiConnectionTimeout); }

  public void setApiConnectionTimeout(int v) { setInt(apiConnectionTimeout, v, null); }

  public static final Property smsInterMessageDelay = newProperty(0, 2000,
          BFacets.make(BFacets.UNITS, UnitDatabase.getUnit("millisecond")));

  public int getSmsInterMessageDelay() { return getInt(smsInterMessageDelay); }

  public void setSmsInterMessageDelay(int v) { setInt(smsInterMessageDelay, v, null); }

  // When false, handleModemFailure collects no faults and so always clears the status; changing it
  // runs that check at once.
  public static final Property enableWatchdog = newProperty(Flags.SUMMARY, true, null);

  public boolean getEnableWatchdog() { return getBoolean(enableWatchdog); }

  public void setEnableWatchdog(boolean v) { setBoolean(enableWatchdog, v, null); }

  // Set once by init; most actions return at once while it is false, which is why init sets it
  // before its first modem check.
  public static final Property initialized = newProperty(Flags.READONLY | Flags.HIDDEN, false, null);

  public boolean getInitialized() { return getBoolean(initialized); }

  public void setInitialized(boolean v) { setBoolean(initialized, v, null); }

  // Time the unlicensed demo began; the default value means no demo has started yet.
  public static final Property demoStart = newProperty(Flags.READONLY | Flags.HIDDEN, BAbsTime.DEFAULT, null);

  public BAbsTime getDemoStart() { return (BAbsTime)get(demoStart); }

  public void setDemoStart(BAbsTime v) { set(demoStart, v, null); }

  // Once true, the license gate refuses at once without recomputing the elapsed demo time.
  public static final Property demoExpired = newProperty(Flags.READONLY | Flags.HIDDEN, false, null);

  public boolean getDemoExpired() { return getBoolean(demoExpired); }

  public void setDemoExpired(boolean v) { setBoolean(demoExpired, v, null); }

  // Invoking the action routes through post because it is flagged ASYNC.
  public static final Action ping = newAction(Flags.ASYNC, null);

  @Override
  public void ping() { invoke(ping, null, null); }

  public static final Action login = newAction(Flags.ASYNC, null);

  public void login() { invoke(login, null, null); }

  public static final Action modemCheck = newAction(Flags.ASYNC, null);

  public void modemCheck() { invoke(modemCheck, null, null); }

  public static final Action pollSysInfo = newAction(Flags.ASYNC, null);

  public void pollSysInfo() { invoke(pollSysInfo, null, null); }

  public static final Action cleanupSmsQueues = newAction(0, null);

  public void cleanupSmsQueues() { invoke(cleanupSmsQueues, null, null); }

  public static final Action resetFailedSms = newAction(0, null);

  public void resetFailedSms() { invoke(resetFailedSms, null, null); }

  public static final Action processQueue = newAction(Flags.ASYNC, null);

  public void processQueue() { invoke(processQueue, null, null); }

  public static final Action resetSmsSentToday = newAction(0, null);

  public void resetSmsSentToday() { invoke(resetSmsSentToday, null, null); }

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BInnonTeltonikaSmsService.class);

  private static Type[] serviceTypes;

  // Finds the running instance registered under TYPE among the station's services.
  public static BInnonTeltonikaSmsService getService()
  {
      return (BInnonTeltonikaSmsService)Sys.getService(TYPE);
  }

  public void serviceStopped()
          throws Exception
  {
      // Cleanup is handled in stopped()
  }

  // Runs the license check and then reports its result.
  private boolean isModuleLicensed()
  {
      InnonTeltonikaLicense.checkLicense();
      return InnonTeltonikaLicense.isLicensed();
  }

  // Registers with the ping monitor and seeds queueSize from entries saved with the station, since
  // the counter is otherwise adjusted only by adds and removes.
  public void serviceStarted()
          throws Exception
  {
      super.serviceStarted();
      getMonitor().addPingable(this);
      // Marks a fault rather than refusing to start when the parent is not a service container.
      if (!(getParent() instanceof BServiceContainer))
      {
        setStatus(BStatus.fault);
        setFaultCause("Must be placed under the Services container.");
      }
      setQueueSize(getChildren(BTeltonikaSmsQueueEntry.class).length);
  }

  // Cancels both Clock tickets so no queue pass or midnight reset fires after stop, and stops the
  // monitor from pinging this service.
  public void stopped()
          throws Exception
  {
      super.serviceStopped();
      stopProcessQueueTimer();
      stopResetTimer();
      getMonitor().removePingable(this);

  }

  // The queue timer is first scheduled here, after the station reaches steady state, rather than
  // in started.
  public void atSteadyState()
          throws Exception
  {
      super.atSteadyState();
      restartProcessQueueTimer();
  }

  // When the service starts inside an already running station, for example after being added, init
  // runs here; during station boot it is left to stationStarted. The midnight reset is scheduled
  // in either case.
  public void started()
          throws Exception
  {
      super.started();
      if (Sys.isStationStarted()) init();
      restartResetTimer();
  }

  // Every entry removal, whether by a successful send, expiry, retry limit, queue trimming or
  // cleanup, lowers the counter here; removals while not running are covered by the reseed at
  // start.
  public void removed(Property prop, BValue oldValue, Context context)
  {
      if (isRunning())
      {
          if (oldValue instanceof BTeltonikaSmsQueueEntry)
          {
              decrementQueue();
          }
      }
  }

  // The exact type comparison means only BTeltonikaSmsQueueEntry itself triggers trimming. Worked
  // example with the default limit: 100 entries and a counter of 100; doSend adds a 101st,
  // checkQueueSize removes the oldest so removed drops the counter to 99, then doSend's increment
  // brings it back to 100.
  public void added(Property prop, Context cx)
  {
    if (isRunning())
    {
        if (prop.getType().equals(BTeltonikaSmsQueueEntry.TYPE))
        {
            checkQueueSize();
        }
    }
    if (isDisabled())
    {
        innonUtil.log.warning("SMS Message added to disabled SMS Service!");
    }
  }

  // Reacts only while running.
  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (!isRunning()) return;

    // Re-init trigger
    if (p.equals(teltonikaApiUser) ||
            p.equals(teltonikaApiPassword) ||
            p.equals(teltonikaBaseUrl) ||
            p.equals(monitor)
            )
    {

        // This is the overridden post, so the ping runs on the worker.
        post(ping, null, cx);

        try
        {
            if (!getInitialized())
            {
                init();
            }
        }
        catch (Exception e)
        {
            // Wraps the checked exception from init because changed cannot declare it.
            throw new RuntimeException(e);
        }
    }

    if (p.equals(maxQueueSize)) {
      checkQueueSize();
    }
    else if (p.equals(processQueueInterval)) {
      restartProcessQueueTimer();
    }

    if (p.equals(enableWatchdog))
    {
        // Level 2 re-evaluates modem and failed-count faults under the new watchdog setting.
        checkWatchdogConditions(2, "");
    }

    if(p.equals(teltonikaBaseUrl)) {

        try {
        String ip = getTeltonikaBaseUrl().split("/")[2];
            if (innonUtil.isValidIpAddress(ip))
            {
                return;
            }
            else
            {
                checkWatchdogConditions(1, "Invalid IP in Teltonika Base URL: " + ip);
            }
        }
        catch (Exception e)
        {
            checkWatchdogConditions(1, "Failed to parse IP from Base URL.");
        }
    }

  }



  // Runs init at station boot, once the service is running.
  public void stationStarted()
          throws Exception
  {
      super.stationStarted();
      init();
  }

  // Monitor callback; it calls the action body directly, so the ping runs on the monitor's thread
  // rather than through the worker.
  @Override
  public void doPing(BComponent source)
  {
    innonUtil.log.fine("Ping triggered by monitor");
    doPing();
  }

  @Override
  public BRelTime getPingFrequency()
  {
    // The frequency comes from the monitor's own settings.
    return getMonitor().getPingFrequency();

  }


      // Queues a copy so later edits to the caller's message do not change what is sent. A
      // disabled or faulted service still queues, with a warning, but unlicensed use or an expired
      // demo drops the message.
      public void doSend(BTeltonikaSmsMessage msg) {
          if (!isModuleLicensedOrInDemo()) {
              innonUtil.log.warning("SMS send attempt while unlicensed or demo expired. Message will not be queued.");
              return;
          }
          if (isDisabled() || isFatalFault()) {
              innonUtil.log.warning("Processing Sms while service is in fault/down state.");
          }
          BTeltonikaSmsMessage newMsg = (BTeltonikaSmsMessage) msg.newCopy();
          BTeltonikaSmsQueueEntry entry = new BTeltonikaSmsQueueEntry(newMsg);
          // A name ending in "?" makes the framework pick a unique slot name; the entry is hidden,
          // read-only and not audited.
          add("sms?", entry, Flags.READONLY | Flags.HIDDEN | Flags.NO_AUDIT);
          // The added callback has already trimmed the queue by this point, so the counter stays
          // equal to the number of entries.
          incrementQueue();
      }

      /**
       * Process the outbound message queue and send SMS messages.
       * Handles daily limits, token renewal, retries
       * and message expiration.
       */
      public void doProcessQueue() throws Exception {
          if (!isModuleLicensedOrInDemo()) {
              checkWatchdogConditions(1, "Module is unlicensed.");
              return;
          }
          if (!isRunning()) return;

          try {
              // Works on a snapshot, so entries removed since it was taken are skipped by the
              // parent check below.
              BTeltonikaSmsQueueEntry[] entries = getChildren(BTeltonikaSmsQueueEntry.class);
              // Allows only one re-login per pass, so a device that keeps answering 401 cannot
              // make the loop repeat the same entry without end.
              boolean tokenRefreshed = false;
              for (int i = 0; i < entries.length; i++) {
                  // Checked before every entry, so a pass stops as soon as the count reaches the
                  // cap; the warning and fault are raised once, until a reset clears the flag.
                  if (getSmsSentToday() >= getMaxSendablePerDay()) {
                      if (!dailyLimitReached) {
                          innonUtil.log.warning("SMS daily limit reached (" + getMaxSendablePerDay()
                                  + "). Queue paused until reset.");
                          checkWatchdogConditions(1, "SMS daily limit reached " + getMaxSendablePerDay());
                          dailyLimitReached = true;
                      }
                      return;
                  }
                  BTeltonikaSmsQueueEntry entry = entries[i];
                  if (entry.getParent() != this) continue;

                  String recipient = entry.getSmsMessage().getRecipientNumber();
                  // The retry-count test keeps an entry already marked as exhausted from being
                  // reported as invalid again before it is removed.
                  if (entry.getRetryCount() < entry.getMaxRetries() && !innonUtil.isValidPhoneNumber(recipient)) {
                      innonUtil.log.warning("Invalid phone number format: " + recipient + ". Message dropped.");
                      checkWatchdogConditions(1, "Invalid phone number format: " + recipient + ". Message dropped.");
                      // Removed on the next pass through the max retries check
                      entry.setRetryCount(entry.getMaxRetries());
                  } else if (entry.getRetryCount() >= entry.getMaxRetries()) {
                      innonUtil.log.warning("Max retries reached for SMS to " + recipient);
                      safeRemoveEntry(entry);
                  } else if (entry.getNextAttemptAt() == null
                          || BAbsTime.now().compareTo(entry.getNextAttemptAt()) >= 0) {
                      // Reached when the entry's retry time is unset or has passed; failures set
                      // it 10 seconds ahead, so with a 2-second interval a failed entry is skipped
                      // for about five passes.
                      BAbsTime timeQueued = entry.getTimeQueued();
                      // Example: 30 minutes gives 1,800,000 ms, so an entry queued 31 minutes ago
                      // is removed without a send attempt.
                      long expiryMillis = BRelTime.makeMinutes(getMessageExpiryMinutes()).getMillis();
                      if (!dailyLimitReached && BAbsTime.now().getMillis() - timeQueued.getMillis() > expiryMillis) {
                          innonUtil.log.warning("Message expired (" + getMessageExpiryMinutes() + " min): "
                                  + entry.getSlotPath());
                          safeRemoveEntry(entry);
                      } else {
                          if (dailyLimitReached) {
                              innonUtil.log.finest("Expiry paused for: " + entry.getSlotPath() + " due to SMS limit.");
                          }
                          try {
                              // The body text is built by formatting the message's default body
                              // against the message itself.
                              String message = entry.getSmsMessage().getDefaultBody().format(entry.getSmsMessage());
                              Map<String, Object> data = new HashMap<>();
                              data.put("number", recipient);
                              data.put("message", message);
                              data.put("modem", getModem());
                              // The request nests number, text and modem under a top-level "data"
                              // object.
                              Map<String, Object> payload = new HashMap<>();
                              payload.put("data", data);
                              String url = getTeltonikaBaseUrl() + innonUtil.sendMessageURI;
                              TeltonikaHttpRequest req = new TeltonikaHttpRequest(url, payload, null, getToken(), "POST");
                              // httpSuccess is the request helper's verdict on the exchange; the
                              // JSON "success" field checked below decides whether the send
                              // counts.
                              boolean httpSuccess = req.sendRequest(getApiConnectionTimeout());
                              setLastApiResponse(req.getResponseBody());
                              setLastHttpResponseCode(req.getResponseCode());
                              if (req.getResponseCode() == 401 && !tokenRefreshed) {
                                  // Log in again once, even if the stored expiry is not yet due,
                                  // and retry the same entry
                                  doLogin();
                                  tokenRefreshed = true;
                                  // Decrementing the index makes the loop's increment land on the
                                  // same entry, so it is sent again with the new token without
                                  // using up a retry.
                                  i--;
                              } else {
                                  boolean apiSuccess = false;
                                  if (httpSuccess) {
                                      BJsonResponseHandler handler = new BJsonResponseHandler(req.getResponseBody());
                                      Boolean result = handler.getBooleanValue("success");
                                      // A missing "success" field leaves apiSuccess false, so the
                                      // attempt is treated as failed.
                                      apiSuccess = Boolean.TRUE.equals(result);
                                  }
                                  if (apiSuccess) {
                                      safeRemoveEntry(entry);
                                      setSmsSentToday(getSmsSentToday() + 1);
                                      // configOk is called after a send only when no modem fault
                                      // is known and the cap is not yet reached.
                                      if (!hasModemFault() && getSmsSentToday() < getMaxSendablePerDay()) {
                                          configOk();
                                      }
                                  } else {
                                      // A rejected send uses up one retry, counts as a failed SMS
                                      // and waits at least 10 seconds; the level-2 check that
                                      // follows raises a fault because failedSms is now non-zero,
                                      // if the watchdog is enabled.
                                      entry.setRetryCount(entry.getRetryCount() + 1);
                                      incrementFailedSms();
                                      entry.setNextAttemptAt(BAbsTime.now().add(BRelTime.makeSeconds(10)));
                                      checkWatchdogConditions(2, "");
                                  }
                              }
                          } catch (Exception e) {
                              // An exception also uses a retry, but handleSmsFailure counts it and
                              // sets a fault with the exception text, after which a ping rechecks
                              // reachability and, if the host answers, polls system info.
                              entry.setRetryCount(entry.getRetryCount() + 1);
                              entry.setNextAttemptAt(BAbsTime.now().add(BRelTime.makeSeconds(10)));
                              handleSmsFailure("Error sending SMS: " + e.getMessage());
                              innonUtil.log.fine("Trying ping, connection failed..");
                              doPing();
                          }
                      }
                  }
              }
          } finally {
              // Rescheduling here keeps the one-shot timer going after the daily-limit return or a
              // thrown error; the license and running checks above return before the try, so they
              // leave no timer scheduled.
              restartProcessQueueTimer();
          }
      }

  /**
   * Perform login to the Teltonika device.
   * Stores the token and expiration in the service props.
   */
  public void doLogin() throws Exception {
      if (!isModuleLicensedOrInDemo()) {
          checkWatchdogConditions(1, "Module is unlicensed.");
          return;
      }
      // Calls made before init, including those from renewTokenIfNeeded, do nothing.
      if (!getInitialized()) return;

      if (isDisabled() || isFatalFault()) return;

      String url = getTeltonikaBaseUrl() + innonUtil.loginURI;
      ApiLogin login = new ApiLogin();
      // On failure the stored token and expiry are left unchanged and only a fault is raised.
      boolean success = login.attemptLogin(url, getTeltonikaApiUser(), getTeltonikaApiPassword(),
              getApiConnectionTimeout());
      if (!success) {
          checkWatchdogConditions(1, "Login failed: Invalid credentials or no token returned.");
          return;
      }
      setToken(login.getToken());
      setTokenExpires(login.getTokenExpires());
      setLastApiResponse(login.getResponseBody());
      setLastHttpResponseCode(login.getResponseCode());
      setLastApiResponseTime(BAbsTime.now());
      // A successful login clears the status and reschedules the queue timer, so processing
      // resumes even if an earlier pass left no timer scheduled.
      checkWatchdogConditions(3, "");
      restartProcessQueueTimer();
  }

  /**
   * Perform a ping to the Teltonika base URL host.
   * If successful, check system info and update props.
   */
  @Override
  public void doPing() {
      innonUtil.log.fine("Ping Action triggered from internal logic");
      // The initialized check comes before the license gate, so a ping before init does not start
      // the demo clock.
      if (!getInitialized()) return;
      if (!isModuleLicensedOrInDemo()) {
          checkWatchdogConditions(1, "Module is unlicensed.");
          return;
      }
      innonUtil.log.fine("Ping Action triggered");
      // Monitor pings also stop here when the monitor's ping setting is off.
      if (!isRunning() || isDisabled() || isFatalFault() || !getMonitor().getPingEnabled()) return;

      try {
          // Same host extraction as in changed; a value without a host part throws
          // ArrayIndexOutOfBoundsException, caught below.
          String ipAddress = getTeltonikaBaseUrl().split("/")[2];
          if (!innonUtil.isValidIpAddress(ipAddress)) {
              checkWatchdogConditions(0, "Invalid IP address format: " + ipAddress);
              innonUtil.log.warning("Ping aborted: Invalid IP - " + ipAddress);
              return;
          }
          // isReachable waits up to 5000 ms and, as in standard Java, may use ICMP or a TCP echo
          // attempt depending on privileges.
          boolean reachable = InetAddress.getByName(ipAddress).isReachable(5000);
          if (reachable) {
              // Reachability alone clears the status before the poll, which may set a fault again.
              checkWatchdogConditions(3, "");
              innonUtil.log.info("Checking Modem System Info..");
              doPollSysInfo();
          } else {
              checkWatchdogConditions(0, "Ping failed to " + ipAddress);
          }
      } catch (IOException | ArrayIndexOutOfBoundsException e) {
          // Lookup or extraction errors are reported as a fault (level 1), whereas an unreachable
          // host is reported as down (level 0).
          checkWatchdogConditions(1, "Ping failed to " + e.getMessage());
      }
  }

  /**
   * Polls system info from the Teltonika device:
   * signal, modem status, model, firmware, etc.
   * Applies watchdog logic based on response.
   */
  public void doPollSysInfo() {
      innonUtil.log.finest("Polling system info...");
      if (!getInitialized()) return;
      if (!isModuleLicensedOrInDemo()) {
          innonUtil.log.info("License check in pollSysInfo: demoExpired=" + getDemoExpired() + ", demoStart="
                  + getDemoStart());
          return;
      }
      if (isDisabled() || isFatalFault()) {
          innonUtil.log.info("Module is disabled or in Fault, unable to PollSysInfo");
          return;
      }
      try {
          // Logs in first if the token is within a second of expiry or already expired.
          renewTokenIfNeeded();
          String url = getTeltonikaBaseUrl() + innonUtil.sysInfoURI + getModem();
          ApiSysInfo apiSysInfo = new ApiSysInfo();
          apiSysInfo.checkInfo(url, getToken(), getApiConnectionTimeout());
          setLastApiResponse(apiSysInfo.getResponseBody());
          setLastHttpResponseCode(apiSysInfo.getResponseCode());
          setLastApiResponseTime(BAbsTime.now());

          // The existing info components are updated field by field and then set back on the
          // service.
          BCellularInfo updatedCell = getCellular();
          updatedCell.setModemStatus(apiSysInfo.getModemStatus());
          updatedCell.setOperatorState(apiSysInfo.getOperatorState());
          updatedCell.setSimState(apiSysInfo.getSimState());
          updatedCell.setSignal(apiSysInfo.getSignal());
          updatedCell.setRouterStatus(apiSysInfo.getRouterStatus());
          setCellular(updatedCell);

          BSystemInfo updatedSystem = getSystem();
          updatedSystem.setModel(apiSysInfo.getModel());
          updatedSystem.setFirmwareVersion(apiSysInfo.getFirmwareVersion());
          updatedSystem.setSerialNo(apiSysInfo.getSerialNo());
          setSystem(updatedSystem);

          setLastApiResponse(apiSysInfo.getResponseBody());
          setLastHttpResponseCode(apiSysInfo.getResponseCode());
          innonUtil.log.finest("System info polling complete.");
          // With the watchdog off, a successful poll leaves the current status as it is.
          if (getEnableWatchdog()) {
              checkWatchdogConditions(2, "");
          }
          innonUtil.log.finest("System info polling complete.");
      } catch (Exception e) {
          innonUtil.log.warning("Poll Failed: " + e.getMessage());
          // Any failure, including one raised by the login, counts toward maxConnectionRetries.
          handleConnectionFailure("System info poll failed");
      }
  }

  /**
   * Reset the daily SMS sent counter.
   */
  public void doResetSmsSentToday() {
      // Runs from the midnight ticket and on demand. It reschedules the next midnight, clears the
      // limit flag so the warning can be raised again, restarts the queue timer and clears any
      // fault, including one unrelated to the limit.
      setSmsSentToday(0);
      dailyLimitReached = false;
      restartProcessQueueTimer();
      restartResetTimer();
      checkWatchdogConditions(3, "");
      innonUtil.log.info("SMS sent count has been reset to 0.");
  }

  /**
   * Manually clear the SMS message queue.
   * Intended for manual use only - not called automatically.
   */
  public void doCleanupSmsQueues() {
      // Each remove also reaches removed and lowers the counter; setting 0 afterwards makes the
      // count exact either way.
      BTeltonikaSmsQueueEntry[] messages = getChildren(BTeltonikaSmsQueueEntry.class);
      for (BTeltonikaSmsQueueEntry msg : messages) {
          remove(msg);
      }
      setQueueSize(0);
      innonUtil.log.info("Manual cleanup executed: SMS queue cleared.");
  }

  /**
   * Resets the failed SMS count and clears the fault status.
   */
  public void doResetFailedSms() {
      // Clears the status outright rather than re-evaluating modem faults; the next level-2 check
      // may set them again.
      setFailedSms(0);
      innonUtil.log.info("Failed SMS count reset to 0.");
      checkWatchdogConditions(3, "");
  }

  // Removes only a direct child, so an entry already removed since a snapshot is logged instead of
  // throwing; other removal errors are logged and swallowed so one entry cannot end a queue pass.
  private void safeRemoveEntry(BComponent entry) {
      try {
          if (entry.getParent() == this) {
              this.remove(entry);
          } else {
              innonUtil.log.warning("Attempted to remove entry not owned by parent: " + entry.getSlotPath());
          }
      } catch (Exception e) {
          innonUtil.log.warning("Failed to remove entry: " + e.getMessage());
      }
  }

  // Replaces the component's async dispatch so every ASYNC invocation goes to the hidden worker.
  // It returns null, so callers get no future to wait on.
  public IFuture post(Action action, BValue argument, Context cx)
  {
      getWorker().post(new Invocation(this, action, argument, cx));
      return null;
  }

  @Override
    public Type[] getServiceTypes() {
        // Registers the service under its own type, which getService uses to find it.
        return new Type[]{TYPE};
    }


  @Override
  public BIcon getIcon()
  {
    return BIcon.make("module://innonTeltonikaSms/icons/innon-icon.png");
  }

  // Allows placement only under a service container; serviceStarted also marks a fault when this
  // is not so.
  @Override
  public boolean isParentLegal(BComponent parent)
  {
    return parent instanceof BServiceContainer;
  }


  // Runs at station start or when the service is started later, and does its work only once per
  // instance. It reseeds the queue counter, registers with the monitor, schedules the midnight
  // reset and marks the service initialized before the first modem check; exceptions from that
  // check propagate to the caller.
  private void init() throws Exception {
    if (innonUtil.log.isLoggable(Level.FINE)) {
        innonUtil.log.fine("*** Starting Sms Service ***");
    }
    // Skip when the service is not running
    if (!isRunning()) {
        innonUtil.log.info("** Service is not running, skipping init **");
        return;
    }
    // Initialize only once
    if (getInitialized()) {
        innonUtil.log.finest("** Module already Initialized **");
        return;
    }
    setQueueSize(getChildren(BTeltonikaSmsQueueEntry.class).length);
    getMonitor().addPingable(this);

    restartResetTimer();
    setInitialized(true);
    // doModemCheck returns at once until initialized is set
    doModemCheck();
  }
  // Handle for the pending midnight reset, kept so it can be cancelled before rescheduling and at
  // stop.
  private Clock.Ticket resetTicket = null;

  /**
   * Schedules the daily SMS reset to run at midnight.
   */
  private void restartResetTimer() {
      stopResetTimer(); // Prevent duplicates
      BAbsTime now = BAbsTime.now();

      // Next day at midnight
      BAbsTime next = now.nextDay();
      // nextDay keeps the current time of day, so timeOfDay moves it to 00:00:00.000; a call at
      // 15:20 schedules the reset for the coming midnight.
      BAbsTime midnight = next.timeOfDay(0, 0, 0, 0);

      // The ticket fires the reset action once; doResetSmsSentToday schedules the next one.
      resetTicket = Clock.schedule(this, midnight, resetSmsSentToday, null);
  }

    /**
   * Checks module licensing or demo status.
   * Starts or enforces a 2-hour demo countdown if the module is not licensed.
   * Returns true if module is allowed to function.
   */
  private boolean isModuleLicensedOrInDemo() {
      InnonTeltonikaLicense.checkLicense();
      String msg = "Demo expired - license required";

      if (isModuleLicensed()) {
          return true;
      }
      // Watchdog alert update
      if (getDemoExpired()) {
          checkWatchdogConditions(1, msg);
          return false;
      }

      // The first unlicensed call starts the demo and is allowed. Example: started at 09:00, a
      // call after 11:00 finds more than 7,200,000 ms elapsed, sets demoExpired and is refused
      // from then on.
      if (getDemoStart().equals(BAbsTime.DEFAULT)) {
          setDemoStart(BAbsTime.now());
          innonUtil.log.warning("Unlicensed use detected: Starting 2-hour demo period.");
          return true;
      }

      long elapsed = BAbsTime.now().getMillis() - getDemoStart().getMillis();
      if (elapsed > BRelTime.makeHours(2).getMillis()) {
          setDemoExpired(true);
          checkWatchdogConditions(1, msg);
          innonUtil.log.severe("Teltonika SMS Demo expired. Module is now locked.");
          return false;
      }
      return true;
  }


    private void stopResetTimer() {
        if (resetTicket != null) {
            resetTicket.cancel();
            resetTicket = null;
        }
    }

    // Asks the router for its modem identifier and stores it for later sends and polls; errors
    // from the login or the request propagate to the caller. The response body passed to level 2
    // is not used at that level.
    public void doModemCheck() throws Exception {

        if (!isModuleLicensedOrInDemo()) return;
        if (!getInitialized()) return;

        renewTokenIfNeeded();

        String url = getTeltonikaBaseUrl() + innonUtil.modemURI;
        ApiModem modemCheck = new ApiModem();

        modemCheck.checkModem(url, getToken(),getApiConnectionTimeout());

        setModem(modemCheck.getModem());
        setLastApiResponse(modemCheck.getResponseBody());
        setLastHttpResponseCode(modemCheck.getResponseCode());
        setLastApiResponseTime(BAbsTime.now());
        checkWatchdogConditions(2, modemCheck.getResponseBody());
    }

    /**
     * Checks if the authentication token is null or expired and re-authenticates if necessary.
     * This method should be called before performing any authenticated request.
     */
    public void renewTokenIfNeeded() throws Exception {
        if (!getInitialized()) return;

        // If token is null or tokenExpires is not set, we need to login
        if (getToken() == null || getTokenExpires() == null) {
            innonUtil.log.finest("Token is null or expiration not set. Initiating login...");
            doLogin();
        } else {
            // Check time-to-live (TTL)
            BRelTime timeToExpire = BRelTime.make(getTokenExpires().getMillis() - BAbsTime.now().getMillis());
            // Consider re-login if less than 1 second remaining
            if (timeToExpire.compareTo(BRelTime.makeSeconds(1)) <= 0) {
                innonUtil.log.finest("Token is about to expire or has expired. Renewing token...");
                doLogin();
            } else {
                innonUtil.log.finest("Token is valid. No renewal needed.");
            }
        }
    }
    /**
     * Counts the failed SMS and raises a watchdog fault.
     */
    private void handleSmsFailure(String contextMessage) {
        incrementFailedSms();
        checkWatchdogConditions(1, contextMessage);
    }

    // Tracks retry attempts globally for all failed connections
    private int connectionRetryCount = 0;

    /**
     * Handles a failed connection attempt:
     * - Increments a retry counter
     * - Sets fault status with the given cause
     * - If max retries are reached, reports it and resets the counter
     */
    private void handleConnectionFailure(String cause) {
        connectionRetryCount++;

        innonUtil.log.severe("Connection retry count: " + connectionRetryCount + " of " + getMaxConnectionRetries());

        if (connectionRetryCount >= getMaxConnectionRetries()) {
            checkWatchdogConditions(1, "Max retries reached");
            connectionRetryCount = 0;
        } else {
            checkWatchdogConditions(1, cause);
        }
    }

    // Synchronized on this service, so concurrent increments and decrements do not overlap between
    // reading and writing queueSize.
    private synchronized void incrementQueue() {
          setQueueSize(getQueueSize() + 1);
      }


    private synchronized void decrementQueue() {
      setQueueSize(Math.max(getQueueSize() - 1, 0)); // Prevent going below 0
    }

    private void incrementFailedSms() {
        setFailedSms(getFailedSms() + 1);
    }

    /**
     * Remove the oldest SMS from the queue.
     */
    private void removeFirstElement() {
        BTeltonikaSmsQueueEntry[] elements = getChildren(BTeltonikaSmsQueueEntry.class);
        if (elements.length > 0) {
            remove(elements[0]);
            innonUtil.log.warning("Removed oldest SMS: " + elements[0].getName());
        }
    }

    /**
     * Enforces the max queue size.
     * If over the limit, removes oldest messages.
     */
    private void checkQueueSize() {
        BTeltonikaSmsQueueEntry[] entries = getChildren(BTeltonikaSmsQueueEntry.class);
        int max = getMaxQueueSize();
        if (entries.length > max) {
            int toRemove = entries.length - max;
            for (int i = 0; i < toRemove; i++) {
                safeRemoveEntry(entries[i]);
            }
        }
    }

    // Handle for the single pending queue pass; the timer is one-shot and is rescheduled after
    // each pass, on login, on reset and on an interval change.
    private Clock.Ticket processQueueTicket = null;

    /**
     * Schedules the queue processor to run at the configured interval.
     * Shared logic for starting and re-starting the timer.
     */
    private void restartProcessQueueTimer() {
        stopProcessQueueTimer();
        // Scheduling with a relative time fires the action once after that delay.
        processQueueTicket = Clock.schedule(this, getProcessQueueInterval(), processQueue, null);
    }

    private void stopProcessQueueTimer() {
        if (processQueueTicket != null) {
            processQueueTicket.cancel();
            processQueueTicket = null;
        }
    }

    // Plain field rather than a property, so it starts false after a restart; it suppresses
    // repeated limit warnings and pauses expiry while set.
    private boolean dailyLimitReached = false;

    /**
     * Sets the service status and fault cause for the given watchdog level.
     */
    // watchdog levels - 0 comms failure, 1 fault, 2 modem checks, 3 clear, 4 disable
    private void checkWatchdogConditions(int internalFaultCode, String msg) {
      // Only level 2 looks at modem state, and it ends by calling level 1 or 3, so its result is
      // always fault or ok. Codes outside 0 to 4 do nothing.
      switch (internalFaultCode) {
          case 0: // Comms failure
              innonUtil.log.warning("Critical Watchdog comms failure: " + msg);
              setFaultCause(msg);
              setStatus(BStatus.down);
              break;
          case 1: // Fault
              innonUtil.log.warning("Critical Watchdog fault: " + msg);
              setFaultCause(msg);
              setStatus(BStatus.fault);
              break;
          case 2: // Modem and failed SMS checks
              handleModemFailure();
              break;
          case 3: // Watchdog Clear
              innonUtil.log.fine("Critical Watchdog clear");
              setFaultCause("");
              setStatus(BStatus.ok);
              break;
          case 4: // Disable Service
              innonUtil.log.warning("Critical Watchdog disabled: " + msg);
              setFaultCause(msg);
              setStatus(BStatus.disabled);
              break;
          default:
              break;
      }
    }

    private void handleModemFailure() {

        // Strings are compared ignoring case with the values the poll stored, and all matches are
        // joined into one cause, for example "Watchdog: SIM not inserted, 2 failed SMS(s)".
        List<String> faults = new ArrayList<>();

        if (getEnableWatchdog()) {
            if ("Disconnected".equalsIgnoreCase(getCellular().getModemStatus())) {
                faults.add("Modem disconnected");
            }
            if ("Not inserted".equalsIgnoreCase(getCellular().getSimState())) {
                faults.add("SIM not inserted");
            }
            if ("No service".equalsIgnoreCase(getCellular().getSignal())) {
                faults.add("No signal");
            }
            if (getFailedSms() > 0) {
                faults.add(getFailedSms() + " failed SMS(s)");
            }
        }

        if (!faults.isEmpty()) {
            // The status is set here and again through level 1, which also records the joined
            // cause.
            setStatus(BStatus.fault);
            String faultJoin = "Watchdog: " + String.join(", ", faults);
            checkWatchdogConditions(1, faultJoin);
            innonUtil.log.warning(faultJoin);
        } else {
            checkWatchdogConditions(3, ""); // CLEAR
        }
    }

    private boolean hasModemFault() {
        // Same three cellular checks as the watchdog, but without the enable switch or the failed
        // count; used to decide whether a successful send may call configOk.
        return "Disconnected".equalsIgnoreCase(getCellular().getModemStatus()) ||
                "Not inserted".equalsIgnoreCase(getCellular().getSimState()) ||
                "No service".equalsIgnoreCase(getCellular().getSignal());
    }

}
