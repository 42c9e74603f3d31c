package com.obbelix.innonTeltonikaSms.alarm;

import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BSourceState;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BValue;

/*
    Context-POJO (not a BComponent)

    Helper class for making SMS alarm text more legible. Contains methods that
    return data from an alarm record to be used when formatting the SMS
    alarm notification text.
*/
public class AlarmFormatContext
{
  

    private final BAlarmRecord record;

    /**
     * Getters are named to match template placeholders, e.g. %ackState% pairs with getAckState and
     * %alarmSource% with getAlarmSource.
     */
    public AlarmFormatContext(BAlarmRecord record)
    {
        this.record = record;
    }
    
    /**
     * Returns the alarm timestamp.
     */
    public BAbsTime getAlarmTimeStamp()
    {
        return record.getTimestamp();
    }

    /**
     * Returns the alarm source name.
     */
    public String getAlarmSource()
    {
        return getFacet("sourceName");
    }

    /**
     * Returns the alarm event message.
     */
    public String getAlarmEventMessage()
    {
        return getFacet("msgText");
    }

    /**
     * Returns the alarm priority.
     */
    public int getAlarmPriority()
    {
        return record.getPriority();
    }

    /**
     * Returns the alarm class.
     */
    public String getAlarmClass()
    {
        return record.getAlarmClass();
    }

    /**
     * Returns the source state.
     */
    public BSourceState getAlarmState()
    {
        return record.getSourceState();
    }

    /**
     * Returns the acknowledgment state.
     */
    public BAckState getAckState()
    {
        return record.getAckState();
    }

    /**
     * Returns the alarm notes.
     */
    public String getAlarmNotes()
    {
        return getFacet("notes");
    }

    /**
     * Returns the alarm category.
     */
    public String getAlarmCategory()
    {
  
      return getFacet("category");
   
    }

    /**
     * Returns the alarm UUID.
     */
    public String getAlarmUuid()
    {
        return record.getUuid().toString();
    }

    /**
     * Helper method to extract a facet value from the alarm record as a string.
     * @param key facet key
     * @return facet value as string or empty string if missing
     */
    private String getFacet(final String key)
    {
        // Facets are looked up by name in the record's alarm data.
        BValue val = (BValue) record.getAlarmFacet(key);
        // A missing facet yields an empty string so templates print nothing rather than "null"; a
        // present value is rendered with toString.
        return val != null ? val.toString() : "";
    }


}
