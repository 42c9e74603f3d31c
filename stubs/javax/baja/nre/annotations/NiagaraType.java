// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a Niagara type; the slot code beside it is written out by hand. */
@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraType
{
}
