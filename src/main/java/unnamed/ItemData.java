/*
 * Plain public-field holder for an item's id, texts, bounds, color and style.
 */
package unnamed;

public class ItemData {
    public int id;
    public String title;
    public String text;
    public int x, y, width, height;
    public int color, style;
}
