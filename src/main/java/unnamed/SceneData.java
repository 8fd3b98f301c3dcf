package unnamed;

import java.util.Hashtable;

/**
 * Holds one scene's map, gold and its NPC, object and stage tables.
 */
public final class SceneData {
	public int sceneId; // 地图编号
	public Hashtable npcTable; // 人物
	public Hashtable objectTable; // 物件
	public TileMap map; // 地图
	public Hashtable stageTable; // 场景
	public int gold; // 金币
}
