/*
 * Tile coordinates; the constructor ignores its argument and leaves both at 0.
 */
package unnamed;

public final class Point {
    public int tileX;
    public int tileY;

    public Point(PlayerData player) {
    }
}
