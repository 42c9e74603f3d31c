/*
 * Sends SMS notifications for alarms routed to this recipient, and a test SMS on demand.
 * handleAlarm picks the normal or alarm template from the record's source state and formats it
 * against an AlarmFormatContext. It then passes a new BTeltonikaSmsMessage carrying the configured
 * number straight to the SMS service. doSendTestSMS goes through BTeltonikaSmsMessage.doSendCustom
 * instead, which builds its own copy for the service. The enabled flag gates both paths.
 */
package com.obbelix.innonTeltonikaSms.alarm;

import com.obbelix.innonTeltonikaSms.BInnonTeltonikaSmsService;
import com.obbelix.innonTeltonikaSms.BTeltonikaSmsMessage;
import com.obbelix.innonTeltonikaSms.utils.innonUtil;

import javax.baja.alarm.BAlarmRecipient;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

@NiagaraType
@NiagaraProperties({
    @NiagaraProperty(
        name = "enabled",
        type = "boolean",
        defaultValue = "true",
        flags = Flags.SUMMARY
    ),
    @NiagaraProperty(
        name = "smsRecipientNumber",
        type = "String",
        defaultValue = ""
    ),
    @NiagaraProperty(
        name = "alarmMessageTemplate",
        type = "BFormat",
        defaultValue = "makeDefaultAlarmText()",
           facets = @Facet(name = "BFacets.MULTI_LINE", value = "true")
    ),
    @NiagaraProperty(
        name = "normalMessageTemplate",
        type = "BFormat",
        defaultValue = "makeDefaultNormalText()",
           facets = @Facet(name = "BFacets.MULTI_LINE", value = "true")
    )
})
@NiagaraAction(
    name = "sendTestSMS",
    flags = Flags.ASYNC
)
public final class BInnonTeltonikaAlarmRecip extends BAlarmRecipient
{
///////////////////////////////////////////////////////////////////
// Property
///////////////////////////////////////////////////////////////////
public static final Property enabled = newProperty(Flags.SUMMARY, true, null);
public boolean getEnabled() { return getBoolean(enabled); }
public void setEnabled(boolean v) { setBoolean(enabled, v, null); }


///////////////////////////////////////////////////////////////////
// Property
///////////////////////////////////////////////////////////////////
public static final Property smsRecipientNumber = newProperty(0, "", null);
public String getSmsRecipientNumber() { return getString(smsRecipientNumber);}
public void setSmsRecipientNumber(String v) { setString(smsRecipientNumber, v, null);}


////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////
public static final Property alarmMessageTemplate = newProperty(
    0,
    makeDefaultAlarmText(),
    BFacets.make(BFacets.MULTI_LINE, true)
);
public BFormat getAlarmMessageTemplate() { return (BFormat)get(alarmMessageTemplate); }
public void setAlarmMessageTemplate(BFormat v) { set(alarmMessageTemplate, v, null); }


////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////
public static final Property normalMessageTemplate = newProperty(
    0,
    makeDefaultNormalText(),
    BFacets.make(BFacets.MULTI_LINE, true)
);
public BFormat getNormalMessageTemplate() { return (BFormat)get(normalMessageTemplate); }
public void setNormalMessageTemplate(BFormat v) { set(normalMessageTemplate, v, null); }


////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

/**
* Slot for the {@code sendTestSMS} action.
* @see #sendTestSMS()
*/
public static final Action sendTestSMS = newAction(Flags.ASYNC, null);

/**
* Invoke the {@code sendTestSMS} action.
* @see #sendTestSMS
*/
public void sendTestSMS() { invoke(sendTestSMS, null, null); }


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

@Override
public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BInnonTeltonikaAlarmRecip.class);


@Override
public void handleAlarm(BAlarmRecord alarm)
{
 // A disabled recipient drops the alarm without logging, unlike the test action, which logs a
 // warning.
 if (!getEnabled()) return;

        // Any exception thrown here, whether from formatting or from the service, is only logged
        // and never leaves handleAlarm. Source-state ordinal 0 selects the normal template and any
        // other ordinal the alarm template. The text is formatted against an AlarmFormatContext,
        // whose getters share the template keys' names, for example getAlarmSource for
        // %alarmSource%.
        try
        {
            // Select appropriate template
            BFormat formatTemplate = (alarm.getSourceState().getOrdinal() == 0)
                ? getNormalMessageTemplate()
                : getAlarmMessageTemplate();

            // Provide the context to the formatter
            String messageText = formatTemplate.format(new AlarmFormatContext(alarm));

            // A fresh message is built for each alarm, so no two alarms share a message component.
            BTeltonikaSmsMessage smsMsg = new BTeltonikaSmsMessage();

            // An empty configured number is passed on as is; nothing here checks it.
            smsMsg.setRecipientNumber(getSmsRecipientNumber());
            // The formatted text becomes the message body, its percent signs escaped so the service's
            // formatting gives it back, and the message goes straight to the service with no copy step.
            smsMsg.setDefaultBody(BFormat.make(messageText.replace("%", "%%")));

            // Queue SMS message
            BInnonTeltonikaSmsService service = BInnonTeltonikaSmsService.getService();
            // A missing service is logged rather than thrown, so the alarm is dropped and this
            // class makes no retry.
            if (service != null)
            {
                service.doSend(smsMsg);
            }
            else
            {
                 innonUtil.log.severe("Teltonika SMS Service not found.");
            }
        }
        catch (Exception e)
        {
             innonUtil.log.severe("Failed to handle alarm: " + e.getMessage());
        }
}

// Sends "Test message from: <name>" to the configured number. Because that text is never empty,
// doSendCustom uses it instead of its default body, and queueMessage escapes its percent signs and
// hands a copy to the service.
public void doSendTestSMS()
{
     if (!getEnabled())
    {
        innonUtil.log.warning("Recipient disabled, skipping test SMS.");
        return;
    }

    try
    {
        // This message is not added to the station here; it only supplies the number and the
        // formatting context for doSendCustom.
        BTeltonikaSmsMessage testMessage = new BTeltonikaSmsMessage();
        testMessage.setRecipientNumber(getSmsRecipientNumber());
        testMessage.doSendCustom(BString.make("Test message from: " + this.getName()));

    }
    catch (Exception e)
    {
        // queueMessage throws IllegalStateException when no service is found. It is rethrown
        // wrapped, so the action fails instead of only logging, as handleAlarm does.
        throw new RuntimeException(e);
    }
}


// Default alarm template. Its keys match the AlarmFormatContext getters, and it differs from the
// normal template only in its first line.
private static BFormat makeDefaultAlarmText()
{
    return BFormat.make(
        "ALARM:\n" +
        "Timestamp: %alarmTimeStamp%\n" +
        "Source: %alarmSource%\n" +
        "Class: %alarmClass%\n" +
        "State: %alarmState%\n" +
        "Ack: %ackState%\n" +
        "Priority: %alarmPriority%\n" +
        "Message: %alarmEventMessage%\n"
    );
}

// Default normal template, chosen when the source-state ordinal is 0.
private static BFormat makeDefaultNormalText()
{
    return BFormat.make(
        "NORMAL:\n" +
        "Timestamp: %alarmTimeStamp%\n" +
        "Source: %alarmSource%\n" +
        "Class: %alarmClass%\n" +
        "State: %alarmState%\n" +
        "Ack: %ackState%\n" +
        "Priority: %alarmPriority%\n" +
        "Message: %alarmEventMessage%\n"
    );
}

// Icon shown for this recipient, loaded from the module's icons folder.
public BIcon getIcon()
{
    return BIcon.make("module://innonTeltonikaSms/icons/innon-icon.png");
}


}
