// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

import java.time.Duration;

/** A span of time in milliseconds. */
public final class BRelTime
  extends BValue
  implements Comparable<BRelTime>
{
  private final long millis;

  private BRelTime(long millis) { this.millis = millis; }

  public static BRelTime make(long millis) { return new BRelTime(millis); }

  public static BRelTime makeSeconds(int seconds) { return new BRelTime(seconds * 1000L); }

  public static BRelTime makeMinutes(int minutes) { return new BRelTime(minutes * 60_000L); }

  public static BRelTime makeHours(int hours) { return new BRelTime(hours * 3_600_000L); }

  public long getMillis() { return millis; }

  @Override
  public int compareTo(BRelTime o) { return Long.compare(millis, o.millis); }

  /** Such as 2s, 5m or 1h30m. */
  @Override
  public String toString() { return Duration.ofMillis(millis).toString().substring(2).toLowerCase(); }
}
