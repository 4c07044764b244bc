package listener;

/**
 * Told how many items are selected after each tap.
 */
public interface OnSelectionChangeListener {

    void onSelectionChanged(int count);
}
