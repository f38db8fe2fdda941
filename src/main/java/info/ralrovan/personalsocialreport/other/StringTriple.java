/*
 * Plain holder of three strings, each starting empty, not null.
 */
package info.ralrovan.personalsocialreport.other;

public final class StringTriple
{
  public String first = "";
  public String second = "";
  public String third = "";
}
