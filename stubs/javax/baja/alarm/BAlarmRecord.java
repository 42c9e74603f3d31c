// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.alarm;

import java.util.UUID;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;

/** One alarm: when, how urgent, of which class, the source's state, and its data facets. */
public final class BAlarmRecord
  extends BValue
{
  private final BAbsTime timestamp;
  private final int priority;
  private final String alarmClass;
  private final BSourceState sourceState;
  private final BAckState ackState;
  private final BFacets alarmData;
  private final UUID uuid = UUID.randomUUID();

  public BAlarmRecord(BAbsTime timestamp, int priority, String alarmClass, BSourceState sourceState,
                      BAckState ackState, BFacets alarmData)
  {
    this.timestamp = timestamp;
    this.priority = priority;
    this.alarmClass = alarmClass;
    this.sourceState = sourceState;
    this.ackState = ackState;
    this.alarmData = alarmData;
  }

  public BAbsTime getTimestamp() { return timestamp; }

  public int getPriority() { return priority; }

  public String getAlarmClass() { return alarmClass; }

  public BSourceState getSourceState() { return sourceState; }

  public BAckState getAckState() { return ackState; }

  public UUID getUuid() { return uuid; }

  /** The alarm data's value for the key, or null. */
  public BObject getAlarmFacet(String key) { return alarmData.get(key); }
}
