// Stand-in for the android-wheel library's ArrayWheelAdapter (kankan.wheel), which no registry serves.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The rows of a wheel, taken from an array; each row shows its item's toString(). */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    /**
     * The context is unused; android-wheel builds the row views with it.
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount() || items[index] == null) return null;
        return items[index].toString();
    }
}
