/*
 * Outcome states of a query; the listeners here assign only TYPE_FAILED.
 */
package info.ralrovan.personalsocialreport.other;

public enum ResultType {
	TYPE_CANCEL, TYPE_SUCCEED, TYPE_FAILED;
}
