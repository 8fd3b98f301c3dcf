/*
 * Plain data holder for a loaded level: entity Vectors, map and tile dimensions and counters, with
 * no behaviour of its own. lives starts at 2 and every other field at its default.
 */
package unnamed;

import java.util.Vector;

public final class Level extends ItemData {
    public Vector effects;
    public Vector triggers;
    public Vector items;
    public Vector npcs;
    public Vector talkLines;
    public Vector doors;
    public Vector bullets;
    public Vector walls;
    public AnimatedSprite player;
    public int mapWidth;
    public int mapHeight;
    public int tileWidth;
    public int tileHeight;
    public int stage;
    public int score;
    public int lives = 2;
    public int spawnCount;
    public int type;
    public int flags;
    public int timer;
    public int difficulty;
    public int checkpoint;
}
