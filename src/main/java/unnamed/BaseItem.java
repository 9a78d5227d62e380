/*
 * Pairs a display text with an ItemCallback, both open to subclasses.
 */
package unnamed;

public class BaseItem {
    protected String text;
    protected ItemCallback callback;

    public BaseItem(String text, ItemCallback callback) {
        this.text = text;
        this.callback = callback;
    }
}
