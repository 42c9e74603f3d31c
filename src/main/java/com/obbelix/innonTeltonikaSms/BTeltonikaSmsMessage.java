package com.obbelix.innonTeltonikaSms;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * BTeltonikaSmsMessage component holding a recipient number and a default message body.
 */

@NiagaraType
@NiagaraProperties({
    @NiagaraProperty( name = "recipientNumber", type = "String", defaultValue = ""),
    @NiagaraProperty( name = "defaultBody", type = "BFormat", defaultValue = "BFormat.make(\"Default SMS Message\")", facets = @Facet(name = "BFacets.MULTI_LINE", value = "true"))
})
@NiagaraActions({
    @NiagaraAction(
        name = "sendDefault",
        flags = Flags.ASYNC
    ),
    @NiagaraAction(
        name = "sendCustom",
        parameterType = "BString",
        defaultValue = "BString.DEFAULT",
        flags = Flags.ASYNC,
        facets = @Facet(name = "BFacets.MULTI_LINE", value = "true")
    )
    })
@SuppressWarnings("checkstyle:DesignForExtension")
public final class BTeltonikaSmsMessage extends BComponent
{

  ///////////////////////////////////////////////////////////
// Property
///////////////////////////////////////////////////////////

  /**
  * Slot for the recipient phone number as a string.
  */
  public static final Property recipientNumber = newProperty(0, "", null);

  /**
  * Get the recipient phone number as a string.
  */
  public String getRecipientNumber() { return getString(recipientNumber); }

  /**
  * Set the recipient phone number as a string.
  */
  public void setRecipientNumber(String v) { setString(recipientNumber, v, null); }


  ////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

  /**
  * Slot for the defaultBody format.
  */
  public static final Property defaultBody = newProperty(0, BFormat.make("Default SMS Message"), BFacets.make(BFacets.MULTI_LINE, true));

  /**
  * Get the defaultBody format.
  */
  public BFormat getDefaultBody() { return (BFormat)get(defaultBody); }

  /**
  * Set the defaultBody format.
  */
  public void setDefaultBody(BFormat v) { set(defaultBody, v, null); }

  ////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  /**
  * Slot for the sendDefault action.
  */
  public static final Action sendDefault = newAction(Flags.ASYNC, null);

  /**
  * Invoke the sendDefault action.
  */
  public void sendDefault() { invoke(sendDefault, null, null); }

  /**
  * Slot for the sendCustom action.
  */
  public static final Action sendCustom = newAction(Flags.ASYNC, BString.DEFAULT, BFacets.make(BFacets.MULTI_LINE, true));

  /**
  * Invoke the sendCustom action.
  */
  public void sendCustom(BString parameter) { invoke(sendCustom, parameter, null); }


  ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////



  /**
  * @return the ObjectType for the SMS message.
  */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTeltonikaSmsMessage.class);




///////////////////////////////////////////////////////////////////////////
// Override Methods
///////////////////////////////////////////////////////////////////////////

/**
 * Sends the SMS using the defaultBody format.
 */
public void doSendDefault()
{
    // Build the message from this component using the defaultBody property
    String message = getDefaultBody().format(this);

    // The body is formatted against this component, so any %...% fields in defaultBody resolve
    // against this message's own slots.
    queueMessage(BString.make(message));

}

/**
 * Sends the SMS using a custom message.
 * If the input message is empty, defaults to the defaultBody property.
 */
public void doSendCustom(BString message)
{
    // Only an exactly empty string falls back to the formatted defaultBody; whitespace-only text
    // is sent as typed.
    String smsText = (message.getString().isEmpty())
            ? getDefaultBody().format(this)
            : message.getString();

    queueMessage(BString.make(smsText));
}



/**
 * Marks a recipient as failed. Only applies to the recipientNumber property.
 *
 * @param recipient the phone number that failed
 */
public void markFailedRecipient(String recipient)
{
    // Only the whole stored value matches, so a part of it or an empty number leaves the field as it is.
    if (getRecipientNumber().equals(recipient))
    {
        this.setRecipientNumber(recipient);
    }
}

///////////////////////////////////////////////////////////////////////////
// Custom Methods
///////////////////////////////////////////////////////////////////////////

/**
 * Hands a new copy of this message with the given body to the SMS service.
 */
private void queueMessage(BString message)
{


    // The service receives a new component holding the already-formatted text, so later edits to
    // this component do not change what was handed over.
    BTeltonikaSmsMessage msgCopy = new BTeltonikaSmsMessage();


    // Keep the recipient number as configured
    msgCopy.setRecipientNumber(getRecipientNumber());

    // Set the message body, its percent signs escaped so that formatting it again gives the text back
    msgCopy.setDefaultBody(BFormat.make(message.getString().replace("%", "%%")));

    // The service is looked up statically, so this message does not need to sit under the service
    // to be sent.
    BInnonTeltonikaSmsService service = BInnonTeltonikaSmsService.getService();
    if (service != null)
    {
        service.doSend(msgCopy); // Pass the updated message
    }
    else
    {
        // With no service the exception propagates out of doSendDefault or doSendCustom, so the
        // caller sees the failure.
        throw new IllegalStateException("SMS Service not found");
    }
}

// Retrieve the generated SMS message
public String getMessage()  {

  // For a queued copy this returns the final text, since queueMessage escaped its percent signs.
  return getDefaultBody().format(this);

}

private BInnonTeltonikaSmsService getService()
{
    return (BInnonTeltonikaSmsService)getParent().getParent();
}



}
