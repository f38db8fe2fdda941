/*
 * Plain mutable key/value holder whose fields start as empty strings, not null.
 */
package info.ralrovan.personalsocialreport.other;

public final class StringPair
{
  public String key = "";
  public String value = "";
}
