package unnamed;

import java.util.Hashtable;

/**
 * Holds one scene's map, gold and its sprite, item and NPC tables.
 */
public final class SceneData {
	public int sceneId; // 地图编号
	public Hashtable spriteTable; // 精灵
	public Hashtable itemTable; // 道具
	public TileMap map; // 地图
	public Hashtable npcTable; // 人物
	public int gold; // 金币
}
