package com.obbelix.innonTeltonikaSms;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
    @NiagaraProperty(
        name = "timeQueued",
        type = "BAbsTime",
        defaultValue = "BAbsTime.DEFAULT",
        flags  = Flags.SUMMARY
    ),
    @NiagaraProperty(
        name = "retryCount",
        type = "int",
        defaultValue = "0"
    ),
    @NiagaraProperty(
        name = "smsMessage",
        type = "BTeltonikaSmsMessage",
        defaultValue = "new BTeltonikaSmsMessage()"
    ),
    @NiagaraProperty(
        name = "maxRetries",
        type = "int",
        defaultValue = "3"
    ),
    @NiagaraProperty(
        name = "nextAttemptAt",
        type = "BAbsTime",
        defaultValue = "BAbsTime.DEFAULT",
        flags = Flags.HIDDEN
    )
})
@SuppressWarnings("checkstyle:DesignForExtension")
public final class BTeltonikaSmsQueueEntry extends BComponent
{


///////////////////////////////////////////////////////////
// Property
///////////////////////////////////////////////////////////

  /**
  * Slot for the timeQueued property.
  */
  public static final Property timeQueued = newProperty(Flags.SUMMARY, BAbsTime.DEFAULT, null);

  /**
  * Get the timeQueued property.
  */
  public BAbsTime getTimeQueued() { return (BAbsTime)get(timeQueued); }

  /**
  * Set the timeQueued property.
  */
  public void setTimeQueued(BAbsTime v) { set(timeQueued, v, null); }


  ///////////////////////////////////////////////////////////
// Property
///////////////////////////////////////////////////////////

  /**
  * Slot for the retryCount property.
  */
  public static final Property retryCount = newProperty(0, 0, null);

  /**
  * Get the retryCount property.
  */
  public int getRetryCount() { return getInt(retryCount); }

  /**
  * Set the retryCount property.
  */
  public void setRetryCount(int v) { setInt(retryCount, v, null); }


  ////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

  /**
  * Slot for the smsMessage property.
  */
  public static final Property smsMessage = newProperty(0, new BTeltonikaSmsMessage(), null);

  /**
  * Get the smsMessage property.
  */
  public BTeltonikaSmsMessage getSmsMessage() { return (BTeltonikaSmsMessage)get(smsMessage); }

  /**
  * Set the smsMessage property.
  */
  public void setSmsMessage(BTeltonikaSmsMessage v) { set(smsMessage, v, null); }

 ///////////////////////////////////////////////////////////
// Property
///////////////////////////////////////////////////////////

  /**
  * Slot for the maxRetries property.
  */
  public static final Property maxRetries = newProperty(0, 3, null);

  /**
  * Get the maxRetries property.
  */
  public int getMaxRetries() { return getInt(maxRetries); }

  /**
  * Set the maxRetries property.
  */
  public void setMaxRetries(int v) { setInt(maxRetries, v, null); }

///////////////////////////////////////////////////////////
// Property
///////////////////////////////////////////////////////////

  /**
  * Slot for the nextAttemptAt property.
  */
  public static final Property nextAttemptAt = newProperty(Flags.HIDDEN, BAbsTime.DEFAULT, null);

  /**
  * Get the nextAttemptAt property.
  */
  public BAbsTime getNextAttemptAt() { return (BAbsTime)get(nextAttemptAt); }

  /**
  * Set the nextAttemptAt property.
  */
  public void setNextAttemptAt(BAbsTime v) { set(nextAttemptAt, v, null); }


  ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////



  /**
  * @return the ObjectType for the SMS queue entry.
  */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTeltonikaSmsQueueEntry.class);




// Default constructor
public BTeltonikaSmsQueueEntry() {}

// Set whenever an instance is built, including by the no-arg constructor. It is a plain field, not
// a property, so after a station restart it holds the load time, not the queue time.
private final BAbsTime addedAt = BAbsTime.now();

public BAbsTime getAddedAt()
{
    return addedAt;
}


// Constructor to create and link a SMS message to the queue
public BTeltonikaSmsQueueEntry(BTeltonikaSmsMessage smsMessage)
{
    // Only this constructor stamps timeQueued; the no-arg constructor leaves it at
    // BAbsTime.DEFAULT.
    this.setTimeQueued(BAbsTime.now());
    // A new entry starts at zero retries, counted against maxRetries, which defaults to 3.
    this.setRetryCount(0);
    // The given message becomes this entry's smsMessage child, replacing the default empty
    // message.
    this.setSmsMessage(smsMessage);
}


/**
* @return true if parent is the Teltonika SMS service
*/
public boolean isParentLegal(BComponent parent)
{
  // Entries are accepted only directly under the SMS service; any other parent is refused.
  return parent instanceof BInnonTeltonikaSmsService;
}

}
