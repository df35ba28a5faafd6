/*
 * A single-method callback; implementers branch on the module type they are passed.
 */
package app.listener;

/**
 * Callback of the overview modules: a tapped header or value reports its module type.
 */
public interface ModuleActionListener {
    public void onActionSelected(int type);
}
