/*
 * Plain holder that pairs a text label with an untyped list; both fields start null and are set
 * directly.
 */
package info.ralrovan.personalsocialreport.other;

import java.util.List;

public final class NamedList
{
  public String text;
  public List items;
}
