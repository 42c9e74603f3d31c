// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraAction
{
  String name();
  int flags() default 0;
  String parameterType() default "";
  String defaultValue() default "";
  Facet[] facets() default {};
}
