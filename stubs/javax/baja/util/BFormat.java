// Stand-in for the Niagara station API (a host program that cannot be had here): only what this module calls.
package javax.baja.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.sys.BComplex;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

/**
 * Text with %name% fields: each becomes the target's slot of that name, or for a plain object what
 * its getName() style getter returns. A field that matches nothing stays as written, and %% is
 * a literal %.
 */
public final class BFormat
  extends BValue
{
  private static final Pattern FIELD = Pattern.compile("%%|%(\\w+)%");

  private final String pattern;

  private BFormat(String pattern) { this.pattern = pattern; }

  public static BFormat make(String pattern) { return new BFormat(pattern); }

  public String format(Object target)
  {
    Matcher m = FIELD.matcher(pattern);
    StringBuilder out = new StringBuilder();
    while (m.find())
    {
      Object value = m.group(1) == null ? "%" : lookup(target, m.group(1));
      m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value.toString() : m.group()));
    }
    m.appendTail(out);
    return out.toString();
  }

  private static Object lookup(Object target, String name)
  {
    if (target instanceof BComplex)
    {
      Property p = ((BComplex) target).getProperty(name);
      return p == null ? null : ((BComplex) target).get(p);
    }
    try
    {
      return target.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).invoke(target);
    }
    catch (ReflectiveOperationException e)
    {
      return null;
    }
  }

  @Override
  public String toString() { return pattern; }
}
