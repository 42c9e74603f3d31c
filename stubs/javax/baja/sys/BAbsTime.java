// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.sys;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/** A point in time, in milliseconds since the epoch; days start at midnight in this machine's zone. */
public final class BAbsTime
  extends BValue
  implements Comparable<BAbsTime>
{
  public static final BAbsTime DEFAULT = new BAbsTime(0);

  private final long millis;

  private BAbsTime(long millis) { this.millis = millis; }

  public static BAbsTime make(long millis) { return new BAbsTime(millis); }

  public static BAbsTime now() { return new BAbsTime(System.currentTimeMillis()); }

  public long getMillis() { return millis; }

  public BAbsTime add(BRelTime time) { return new BAbsTime(millis + time.getMillis()); }

  /** The same time of day, one day later. */
  public BAbsTime nextDay() { return make(zoned().plusDays(1)); }

  /** This day at the given time. */
  public BAbsTime timeOfDay(int hour, int min, int sec, int ms) { return make(zoned().with(LocalTime.of(hour, min, sec, ms * 1_000_000))); }

  private ZonedDateTime zoned() { return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()); }

  private static BAbsTime make(ZonedDateTime t) { return new BAbsTime(t.toInstant().toEpochMilli()); }

  @Override
  public int compareTo(BAbsTime o) { return Long.compare(millis, o.millis); }

  @Override
  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime) o).millis == millis; }

  @Override
  public int hashCode() { return Long.hashCode(millis); }

  /** ISO-8601 with the zone offset, such as 2026-12-17T11:43:05.123Z. */
  @Override
  public String toString() { return zoned().toOffsetDateTime().toString(); }
}
