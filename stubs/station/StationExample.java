// Stand-in for the Niagara station (a host program that cannot be had here): it builds a small
// station around the module's real classes, starts it, and runs a user's typed lines against it.
package station;

import com.obbelix.innonTeltonikaSms.BInnonTeltonikaSmsService;
import com.obbelix.innonTeltonikaSms.BTeltonikaSmsMessage;
import com.obbelix.innonTeltonikaSms.alarm.BInnonTeltonikaAlarmRecip;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.OffsetDateTime;

import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BSourceState;
import javax.baja.security.BPassword;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.util.BFormat;
import javax.baja.util.BServiceContainer;

public final class StationExample
{
  private StationExample() { }

  private static final String HELP = String.join("\n",
      "Commands (a component is a slot path such as Services/SmsService, or just its name):",
      "  show <component>",
      "  set <component> <property> <value>      (times as 30s or 5m, dates as 2026-12-17T08:00:00Z, \\n for a new line)",
      "  invoke <component> <action> [argument]",
      "  alarm normal|offnormal <source> <message text>",
      "  help | quit");

  /** Services/SmsService (the SMS service), SmsMessage and AlarmRecipient, not yet started. */
  public static BStation build(String baseUrl, String user, String password)
  {
    BStation station = new BStation();
    BServiceContainer services = new BServiceContainer();
    station.add("Services", services, 0);
    BInnonTeltonikaSmsService service = new BInnonTeltonikaSmsService();
    service.setTeltonikaBaseUrl(baseUrl);
    service.setTeltonikaApiUser(user);
    service.setTeltonikaApiPassword(password);
    services.add("SmsService", service, 0);
    station.add("SmsMessage", new BTeltonikaSmsMessage(), 0);
    station.add("AlarmRecipient", new BInnonTeltonikaAlarmRecip(), 0);
    return station;
  }

  /** A slot path below the root, or the first value of that name anywhere under it. */
  public static BComplex find(BComplex root, String path)
  {
    BComplex c = root;
    for (String name : path.split("/"))
    {
      Property p = c == null ? null : c.getProperty(name);
      c = p != null && c.get(p) instanceof BComplex ? (BComplex) c.get(p) : null;
    }
    if (c != null) return c;
    for (BComplex child : root.getChildren(BComplex.class))
    {
      c = child.getName().equals(path) ? child : find(child, path);
      if (c != null) return c;
    }
    return null;
  }

  /** Raises an alarm from the source with the message to the recipient. */
  public static void raiseAlarm(BInnonTeltonikaAlarmRecip recipient, boolean offnormal, String source, String message)
  {
    BFacets data = BFacets.make(BFacets.make("sourceName", BString.make(source)), BFacets.make("msgText", BString.make(message)));
    recipient.handleAlarm(new BAlarmRecord(BAbsTime.now(), 100, "defaultAlarmClass",
        offnormal ? BSourceState.offnormal : BSourceState.normal, BAckState.unacked, data));
  }

  public static void main(String[] args) throws Exception
  {
    System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT %4$s %3$s: %5$s%n");
    if (args.length != 3)
    {
      System.err.println("usage: StationExample <teltonikaBaseUrl> <apiUser> <apiPassword>");
      System.exit(2);
    }
    BStation station = build(args[0], args[1], args[2]);
    station.startStation();
    System.out.println("Station started.\n" + HELP);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); )
    {
      try
      {
        run(station, line.trim());
      }
      catch (RuntimeException e)
      {
        System.out.println("error: " + e);
      }
    }
    station.stopStation();
    System.out.println("Station stopped.");
  }

  private static void run(BStation station, String line)
  {
    String[] w = line.split("\\s+", 4);
    if (w[0].isEmpty()) return;
    if (w[0].equals("alarm") && w.length == 4)
    {
      BInnonTeltonikaAlarmRecip recipient = (BInnonTeltonikaAlarmRecip) find(station, "AlarmRecipient");
      raiseAlarm(recipient, w[1].equals("offnormal"), w[2], w[3]);
      System.out.println("alarm routed to " + recipient.getSlotPath());
      return;
    }
    BComplex c = w.length > 1 ? find(station, w[1]) : null;
    if (c == null)
    {
      System.out.println(w.length > 1 && !w[0].equals("help") ? "no component " + w[1] : HELP);
    }
    else if (w[0].equals("show"))
    {
      show(c);
    }
    else if (w[0].equals("set") && w.length == 4)
    {
      Property p = c.getProperty(w[2]);
      c.set(p, parse(c.get(p), w[3]), null);
      System.out.println(w[2] + " = " + c.get(p));
    }
    else if (w[0].equals("invoke") && w.length >= 3)
    {
      Action a = c.getType().getActions().stream().filter(x -> x.getName().equals(w[2])).findFirst()
          .orElseThrow(() -> new IllegalArgumentException("no action " + w[2]));
      BValue arg = a.getParameterDefault() == null ? null : parse(a.getParameterDefault(), w.length == 4 ? w[3] : "");
      ((BComponent) c).invoke(a, arg, null);
      System.out.println(a.getName() + " invoked");
    }
    else
    {
      System.out.println(HELP);
    }
  }

  private static void show(BComplex c)
  {
    System.out.println(c.getSlotPath() + " (" + c.getType() + ")");
    for (Property p : c.getProperties())
    {
      BValue v = c.get(p);
      String text = v instanceof BComplex ? "{" + v.getType() + "}" : v.toString().replace("\n", "\\n");
      System.out.println("  " + p.getName() + " = " + text);
    }
    for (Action a : c.getType().getActions())
      System.out.println("  action " + a.getName() + (a.getParameterDefault() != null ? " <argument>" : ""));
  }

  private static BValue parse(BValue current, String text)
  {
    if (current instanceof BInteger) return BInteger.make(Integer.parseInt(text));
    if (current instanceof BBoolean) return BBoolean.make(Boolean.parseBoolean(text));
    if (current instanceof BRelTime) return BRelTime.make(Duration.parse("PT" + text).toMillis());
    if (current instanceof BAbsTime) return BAbsTime.make(OffsetDateTime.parse(text).toInstant().toEpochMilli());
    if (current instanceof BFormat) return BFormat.make(text.replace("\\n", "\n"));
    if (current instanceof BString) return BString.make(text);
    if (current instanceof BPassword) return BPassword.make(text);
    throw new IllegalArgumentException("cannot set a " + current.getType());
  }
}
