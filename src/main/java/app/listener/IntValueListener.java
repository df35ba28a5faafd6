/*
 * Callback that receives a single int each time a watched value changes.
 */
package app.listener;

public interface IntValueListener {
    public void onValueChanged(int value);
}
