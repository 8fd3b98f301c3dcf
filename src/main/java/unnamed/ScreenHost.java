package unnamed;

/**
 * What MenuView hands control back to once its panel has slid out.
 */
public interface ScreenHost {
    public void setOffsetX(int offsetX);
}
