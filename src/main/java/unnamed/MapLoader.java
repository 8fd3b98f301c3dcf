/*
 * Loads a map's configuration from text resources and its tile grids from a binary resource,
 * storing the results as Hashtables on a SceneData and in shared UiFrame fields. loadMap reads the
 * map text file and splits it into brace blocks: the first holds NPC definitions, the second holds
 * object definitions, and each later block holds one zone. loadItems fills the shared item table
 * once from /all.map, and NPC lists resolve their ids through it, so it must run before any NPCs
 * are parsed. loadLayer uses the sceneId saved by the last loadMap, so loadMap must run first.
 * loadLayer also sets the tile size that zone positions are scaled by.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 地图数据加载器
 * 从资源文件中读取地图配置信息
 */
public final class MapLoader {
    /**
     * Single shared instance; the NPC sprite cache and mapState below live on it, so they carry
     * over between calls.
     */
    public static final MapLoader instance = new MapLoader(); // 单例
    /**
     * Parallel arrays forming a sprite cache: npcKeys holds spriteId + 1, so 0 marks an empty
     * slot, and npcIds holds the first NPC id that used that sprite.
     */
    private int[] npcIds;        // NPC ID列表
    private int[] npcKeys;       // NPC键列表
    private int npcCount;        // NPC数量
    /**
     * Set by loadMap and read by loadLayer to build layer file paths.
     */
    private SceneData mapState;  // 当前地图状态

    /**
     * 私有构造函数，单例模式
     */
    private MapLoader() {
    }

    /**
     * 加载道具数据
     * 读取道具配置文件并解析
     */
    public final void loadItems() {
        // 如果道具表为空，则加载道具配置
        if (UiFrame.itemTable == null) {
            // 读取道具配置文件
            String content = GameUtil.stripComments(GameUtil.readResource("/all.map"));
            // The item block is the text between the first "{" and the next "}"; entries are
            // separated by "#" and fields by "|".
            int begin_index = content.indexOf("{");
            String s1 = content.substring(begin_index + 1, content.indexOf("}", begin_index));
            Tokenizer tokenizer = new Tokenizer(s1, "#");
            Hashtable hashtable = new Hashtable();
            // 解析每个道具条目
            do {
                // Parsing stops at the end of the block or at the first blank entry, so entries
                // after a blank one are never read.
                if (!tokenizer.hasMoreTokens())
                    break;
                String s2 = tokenizer.nextToken();
                if (s2.trim().length() == 0)
                    break;
                // 创建道具数据对象
                SaveSlot item = new SaveSlot();
                // 解析道具属性
                Tokenizer fields = new Tokenizer(s2, "|");
                // Field order is id, level, an unused number, title, kind, text, rank, exp, hp,
                // mp, attack, defense. A missing or non-numeric field throws out of this method
                // before itemTable is set, so it stays null.
                item.id = Integer.parseInt(fields.nextToken().trim());
                item.level = Integer.parseInt(fields.nextToken().trim());
                // Third field is parsed and discarded, so it must still be an integer.
                Integer.parseInt(fields.nextToken().trim());
                item.title = fields.nextToken().trim();
                item.kind = Integer.parseInt(fields.nextToken().trim());
                item.text = fields.nextToken().trim();
                item.rank = Integer.parseInt(fields.nextToken().trim());
                item.exp = Integer.parseInt(fields.nextToken().trim());
                item.hp = Integer.parseInt(fields.nextToken().trim());
                item.mp = Integer.parseInt(fields.nextToken().trim());
                item.attack = Integer.parseInt(fields.nextToken()
                        .trim());
                item.defense = Integer
                        .parseInt(fields.nextToken().trim());
                // An entry with a repeated id replaces the earlier one.
                hashtable.put(new Integer(item.id), item);
            } while (true);
            // 将解析结果存入道具表
            UiFrame.itemTable = hashtable;
        }
    }

    /**
     * 加载指定地图
     * @param mapState_ 地图状态数据
     */
    public final void loadMap(SceneData mapState_) {
        // Kept so loadLayer can find this scene's layer files later.
        mapState = mapState_;
        // 首先加载道具
        loadItems();
        // 读取地图文件
        String s1 = "/map/map" + mapState.sceneId + "/fh.map";
        // For example, sceneId 3 reads /map/map3/fh.map.
        String content = GameUtil.stripComments(GameUtil.readResource(s1));
        int begin_index = content.indexOf("{");
        int end_index = content.indexOf("}", begin_index);

        // 清理之前的NPC表
        if (mapState.npcTable != null) {
            // Clearing empties the old table for any other code still holding a reference to it,
            // not just this field.
            mapState.npcTable.clear();
            mapState.npcTable = null;
        }

        // 加载NPC数据
        String s2 = content.substring(begin_index + 1, end_index);
        // NPCs load before zones because loadZones reads npcTable.
        loadNpcs(s2, mapState);

        // 加载物品定义
        begin_index = content.indexOf("{", end_index + 1);
        // The object block is searched for only after the NPC block's closing brace.
        end_index = content.indexOf("}", begin_index + 1);

        // 清理之前的物品表
        if (mapState.objectTable != null) {
            mapState.objectTable.clear();
            mapState.objectTable = null;
        }

        s2 = content.substring(begin_index + 1, end_index);
        loadObjectDefs(s2, mapState);

        // 清理之前的NPC区域表
        if (mapState.stageTable != null) {
            // Nulled here because loadZones adds to an existing stageTable instead of replacing
            // it.
            mapState.stageTable.clear();
            mapState.stageTable = null;
        }

        // 加载NPC区域数据
        begin_index = end_index;
        // Each remaining brace block is one zone; the method returns once no further "{" is found.
        // A "{" without a matching "}" gives end_index -1, and substring then throws.
        do {
            while ((begin_index = content.indexOf("{",
                    begin_index + 1)) < 0)
                return;
            end_index = content.indexOf("}", begin_index + 1);
            s2 = content.substring(begin_index + 1, end_index);
            loadZones(s2, mapState);
            // The next search starts after this zone's closing brace.
            begin_index = end_index;
        } while (true);
    }

    // 加载NPC数据
    private void loadNpcs(String s1, SceneData mapState_) {
        // 创建NPC标记解析器
        Tokenizer tokenizer = new Tokenizer(s1, "#");
        // Filled here and assigned to npcTable only after all entries are parsed.
        Hashtable hashtable = new Hashtable();
        // 初始化NPC ID和键数组
        npcIds = new int[60];
        npcKeys = new int[60];
        npcCount = 0;

        // 解析每个NPC条目
        do {
            // Same stop rule as items: end of block or first blank entry.
            if (!tokenizer.hasMoreTokens() || (s1 = tokenizer.nextToken()).trim().length() == 0)
                break;

            Level level = new Level();
            Tokenizer tokenizer1 = new Tokenizer(s1, "|");
            // 解析NPC属性
            level.id = Integer.parseInt(tokenizer1.nextToken().trim());
            // Common fields are id, spriteId, animId, title, type and tileWidth, then tileHeight,
            // mapWidth and mapHeight, followed by fields that depend on type.
            int spriteId = Integer.parseInt(tokenizer1.nextToken().trim());
            int animId = Integer.parseInt(tokenizer1.nextToken().trim());
            level.title = tokenizer1.nextToken().trim();
            level.type = Integer.parseInt(tokenizer1.nextToken().trim());
            level.tileWidth = Integer.parseInt(tokenizer1.nextToken().trim());

            // 检查是否已存在相同精灵的NPC
            Level template = null;
            // The scan stops at the first empty slot. Storing spriteId + 1 means a sprite id of 0
            // becomes key 1, so its slot still counts as used.
            for (int i = 0; i < npcIds.length && npcKeys[i] != 0; i++)
                if (npcKeys[i] == spriteId + 1) {
                    // Finds the first NPC that loaded this sprite; it is already in hashtable
                    // because each entry is stored before the next entry is read.
                    template = (Level) hashtable.get(Integer.valueOf(npcIds[i] + ""));
                    break;
                }

            // 如果是新NPC，创建新的精灵引用
            if (template == null) {
                npcIds[npcCount] = level.id;
                npcKeys[npcCount++] = spriteId + 1;
                // A new sprite loads /npc/<animId>.sprite and /npc/<spriteId>.png. Later NPCs with
                // the same spriteId copy this one, so the animation file of the first such NPC is
                // used even if their animId differs.
                level.player = new AnimatedSprite("/npc/" + animId + ".sprite", "/npc/" + spriteId + ".png");
            } else
                level.player = new AnimatedSprite(template.player);

            // 继续解析NPC属性
            level.tileHeight = Integer.parseInt(tokenizer1.nextToken().trim());
            level.mapWidth = Integer.parseInt(tokenizer1.nextToken().trim());
            level.mapHeight = Integer.parseInt(tokenizer1.nextToken().trim());

            // 根据NPC类型解析不同的数据
            if (level.type == 1) {
                // 类型1：对话
                s1 = tokenizer1.nextToken();
                if (s1 != null) {
                    s1 = s1.trim();
                    // Type 1 dialogue is one field split on "^" into trimmed lines.
                    Tokenizer lines = new Tokenizer(s1, "^");
                    Vector vector = new Vector();
                    while (lines.hasMoreTokens())
                        vector.addElement(lines.nextToken().trim());
                    level.talkLines = vector;
                }
            } else if (level.type == 2) {
                // 类型2：子弹
                tokenizer1.nextToken();
                // Types 2 to 7 skip one field, then read a list with one wrapping character at
                // each end. For example, "[3^5]" becomes "3^5", and ids 3 and 5 are looked up in
                // itemTable.
                level.bullets = new Vector();
                s1 = tokenizer1.nextToken().trim();
                s1 = s1.substring(1, s1.length() - 1);
                Tokenizer ids = new Tokenizer(s1, "^");
                while (ids.hasMoreElements()) {
                    // Ids are parsed without trim, so spaces throw. An id missing from itemTable
                    // adds null.
                    level.bullets.addElement(UiFrame.itemTable.get(Integer.valueOf(ids.nextToken())));
                }
            } else if (level.type == 3) {
                // 类型3：物品
                level.items = new Vector();
                // Same layout as type 2; the looked-up entries go to items.
                tokenizer1.nextToken();
                s1 = tokenizer1.nextToken().trim();
                s1 = s1.substring(1, s1.length() - 1);
                Tokenizer ids = new Tokenizer(s1, "^");
                while (ids.hasMoreElements()) {
                    level.items.addElement(UiFrame.itemTable.get(Integer.valueOf(ids.nextToken())));
                }
            } else if (level.type == 4) {
                // 类型4：墙壁
                level.walls = new Vector();
                // Same layout as type 2; the looked-up entries go to walls.
                tokenizer1.nextToken();
                s1 = tokenizer1.nextToken().trim();
                s1 = s1.substring(1, s1.length() - 1);
                Tokenizer ids = new Tokenizer(s1, "^");
                while (ids.hasMoreElements()) {
                    level.walls.addElement(UiFrame.itemTable.get(Integer.valueOf(ids.nextToken())));
                }
            } else if (level.type == 5) {
                // 类型5：门
                tokenizer1.nextToken();
                // Same layout as type 2; the looked-up entries go to doors.
                level.doors = new Vector();
                s1 = tokenizer1.nextToken().trim();
                s1 = s1.substring(1, s1.length() - 1);
                Tokenizer ids = new Tokenizer(s1, "^");
                while (ids.hasMoreElements()) {
                    level.doors.addElement(UiFrame.itemTable.get(Integer.valueOf(ids.nextToken())));
                }
            } else if (level.type == 6) {
                // 类型6：NPC
                level.npcs = new Vector();
                // Same layout as type 2; the looked-up entries go to npcs.
                tokenizer1.nextToken();
                s1 = tokenizer1.nextToken().trim();
                s1 = s1.substring(1, s1.length() - 1);
                Tokenizer ids = new Tokenizer(s1, "^");
                while (ids.hasMoreElements()) {
                    level.npcs.addElement(UiFrame.itemTable.get(Integer.valueOf(ids.nextToken())));
                }
            } else if (level.type == 7) {
                // 类型7：特效
                tokenizer1.nextToken();
                // Same layout as type 2; the looked-up entries go to effects. Any type outside 1
                // to 7 reads no further fields.
                level.effects = new Vector();
                s1 = tokenizer1.nextToken().trim();
                s1 = s1.substring(1, s1.length() - 1);
                Tokenizer ids = new Tokenizer(s1, "^");
                while (ids.hasMoreElements()) {
                    level.effects.addElement(UiFrame.itemTable.get(Integer.valueOf(ids.nextToken())));
                }
            }

            // 将NPC添加到哈希表
            hashtable.put(new Integer(level.id), level);
        } while (true);

        // 将NPC哈希表赋值给地图数据
        mapState_.npcTable = hashtable;
    }

    // 加载对象定义数据
    private static void loadObjectDefs(String s1, SceneData mapState_) {
        // Entries are separated by "|" and each has one wrapping character at each end, with
        // fields separated by ",". Unlike the other blocks, there is no blank-entry stop, so every
        // token must be a wrapped entry.
        Tokenizer tokenizer = new Tokenizer(s1, "|");
        Hashtable hashtable = new Hashtable();
        do {
            if (!tokenizer.hasMoreTokens())
                break;
            String s2 = tokenizer.nextToken().trim();
            s2 = s2.substring(1, s2.length() - 1);
            Tokenizer tokenizer1 = new Tokenizer(s2, ",");
            MapObject mapobject = new MapObject();
            // Field order is id, an unchecked field, x, y, width, height, frameId, flags, kind,
            // group, a discarded number, count. The second field is never parsed, but the eleventh
            // must be an integer.
            mapobject.id = Integer.parseInt(tokenizer1.nextToken().trim());
            tokenizer1.nextToken().trim();
            mapobject.x = Integer.parseInt(tokenizer1.nextToken().trim());
            mapobject.y = Integer.parseInt(tokenizer1.nextToken().trim());
            mapobject.width = Integer.parseInt(tokenizer1.nextToken().trim());
            mapobject.height = Integer.parseInt(tokenizer1.nextToken().trim());
            mapobject.frameId = Integer.parseInt(tokenizer1.nextToken().trim());
            mapobject.flags = Integer.parseInt(tokenizer1.nextToken().trim());
            mapobject.kind = Integer.parseInt(tokenizer1.nextToken().trim());
            mapobject.group = Integer.parseInt(tokenizer1.nextToken().trim());
            Integer.parseInt(tokenizer1.nextToken().trim());
            mapobject.count = Integer.parseInt(tokenizer1.nextToken().trim());
            // A repeated id replaces the earlier definition.
            hashtable.put(new Integer(mapobject.id), mapobject);
        } while (true);
        mapState_.objectTable = hashtable;
    }

    // 加载NPC区域数据
    private static void loadZones(String s1, SceneData mapState_) {
        // A zone block has two "#" parts: a header and an entry list.
        Tokenizer tokenizer = new Tokenizer(s1, "#");
        // Zones build up across all zone blocks of one map. loadMap nulls stageTable first so old
        // zones do not carry over.
        Hashtable hashtable = mapState_.stageTable;
        if (mapState_.stageTable == null)
            hashtable = new Hashtable();
        String s2 = tokenizer.nextToken();
        Tokenizer tokenizer1 = new Tokenizer(s2, "|");
        s2 = tokenizer1.nextToken().trim();
        TileMap tilemap = new TileMap();
        // Header fields are id, mapName, tileCount, tileCols, viewX, viewY, layerCount. Only the
        // id is trimmed, so padded numbers throw out of this method, and mapName keeps any
        // surrounding spaces.
        tilemap.id = Integer.parseInt(s2);
        tilemap.mapName = tokenizer1.nextToken();
        tilemap.tileCount = Integer.parseInt(tokenizer1.nextToken());
        tilemap.tileCols = Integer.parseInt(tokenizer1.nextToken());
        tilemap.viewX = Integer.parseInt(tokenizer1.nextToken());
        tilemap.viewY = Integer.parseInt(tokenizer1.nextToken());
        tilemap.layerCount = Integer.parseInt(tokenizer1.nextToken());
        tilemap.npcs = new Vector();
        // Each entry is wrapped by one character at each end and holds npcKey,col,row,spawnCount.
        s2 = tokenizer.nextToken().trim();
        Tokenizer entries = new Tokenizer(s2, "|");
        try {
            do {
                if (!entries.hasMoreTokens())
                    break;
                String s3 = entries.nextToken();
                s3 = s3.substring(1, s3.length() - 1);
                int comma_index = s3.indexOf(",");
                int comma_index1 = s3.indexOf(",", comma_index + 1);
                int comma_index2 = s3.indexOf(",", comma_index1 + 1);
                // The entry's first field is a key from npcTable, so the NPC block must be
                // loaded before any zone block. An unknown key gives null here and ends this
                // zone's list through the catch.
                Level level = (Level) mapState_.npcTable.get(Integer.valueOf(s3.substring(0, comma_index)));
                // Places the NPC at the centre of its tile, counting tiles from 1. With tileWidth
                // 16 and col 3, x is 3*16 - 8 = 40. The tile size is whatever loadLayer last set.
                level.x = Integer.parseInt(s3.substring(comma_index + 1,
                        comma_index1)) * UiFrame.tileWidth - UiFrame.tileWidth / 2;
                level.y = Integer.parseInt(s3.substring(comma_index1 + 1,
                        comma_index2)) * UiFrame.tileHeight - UiFrame.tileHeight / 2;
                // score and stage hold a second copy of the computed spawn point.
                level.score = level.x;
                level.stage = level.y;
                level.spawnCount = Integer.parseInt(s3
                        .substring(comma_index2 + 1));
                // The shared template in npcTable is changed for each entry, so the copy
                // freezes this entry's values. The template keeps only the last entry's position.
                tilemap.npcs.addElement(GameUtil.copyPlayer(level));
            } while (true);
        } catch (Exception exception) {
            // Any failure ends this zone's entry list early. Entries already parsed are kept, and
            // the zone is still stored.
            exception.printStackTrace();
        }
        // A repeated zone id replaces the earlier zone.
        hashtable.put(new Integer(tilemap.id), tilemap);
        mapState_.stageTable = hashtable;
    }


    // 加载地图图层数据
    public final void loadLayer(TileMap tilemap, int layerIndex) {
        DataInputStream dis = null;
        try {
            // Reads /map/map<sceneId>/map_<layerIndex>.map, using the scene from the last loadMap.
            dis = new DataInputStream(getClass().getResourceAsStream(
                    "/map/map" + mapState.sceneId + "/map_" + layerIndex
                            + ".map"));
            // The header is one skipped byte, then cols and rows as unsigned bytes (0 to 255),
            // then tile width and height as signed bytes, so sizes above 127 come out negative.
            dis.read();
            int cols = dis.read();
            int rows = dis.read();
            // This changes the global tile size used by loadZones and by other code reading
            // UiFrame.
            UiFrame.tileWidth = dis.readByte();
            UiFrame.tileHeight = dis.readByte();
            // All four grids are indexed [row][col].
            tilemap.layer0 = new int[rows][cols];
            tilemap.layer1 = new int[rows][cols];
            tilemap.layer2 = new int[rows][cols];
            tilemap.layer3 = new int[rows][cols];

            // Cells are read row by row. In layers 0 and 1, byte 255 is stored as -1. Because
            // read() returns -1 at end of stream, a short file fills the remaining cells with -1
            // without throwing.
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < cols; c++) {
                    tilemap.layer0[r][c] = dis.read();
                    if (tilemap.layer0[r][c] == 255)
                        tilemap.layer0[r][c] = -1;
                }
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < cols; c++) {
                    tilemap.layer1[r][c] = dis.read();
                    if (tilemap.layer1[r][c] == 255)
                        tilemap.layer1[r][c] = -1;
                }
            // The file stores layer 3 before layer 2, and neither maps 255 to -1.
            for (int r1 = 0; r1 < rows; r1++)
                for (int c1 = 0; c1 < cols; c1++)
                    tilemap.layer3[r1][c1] = dis.read();
            for (int r1 = 0; r1 < rows; r1++)
                for (int c1 = 0; c1 < cols; c1++)
                    tilemap.layer2[r1][c1] = dis.read();
            dis.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            // On failure the grids may be partly filled and the tile size already changed; closing
            // is still attempted, and a failure there is only printed.
            try {
                dis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
