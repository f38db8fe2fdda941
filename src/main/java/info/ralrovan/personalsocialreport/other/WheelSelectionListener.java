/*
 * Called with no arguments; implementers read the chosen index from the wheels themselves.
 */
package info.ralrovan.personalsocialreport.other;

public interface WheelSelectionListener {
    void onItemSelected();
}
