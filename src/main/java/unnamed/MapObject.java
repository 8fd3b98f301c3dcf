package unnamed;

/**
 * One object of a map's object block, placed on one stage; GameScreen tells what each kind does.
 * x, y, width and height come from ItemData.
 */
public final class MapObject extends ItemData {
    public int frameId; // 图片序号, -1 无图
    public int flags;
    public int kind;
    public int group; // 所在场景
    public int count;
}
