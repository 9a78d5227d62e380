/*
 * A BaseItem made from text alone, with null as BaseItem's second argument.
 */
package unnamed;

public class DefaultItem extends BaseItem {

    public DefaultItem(String text) {
        super(text, null);
    }
}
