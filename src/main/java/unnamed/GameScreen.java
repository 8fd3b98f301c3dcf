package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world screen that scene 7 shows: the map, the party walking on it, and the in-game menu,
 * shops and messages drawn over it.
 * <p>
 * A map lives in /map/map&lt;n&gt;/fh.map, in the blocks MapLoader reads:
 * <ul>
 * <li>NPCs: id|sprite|anim|name|type|w|h|mw|mh|data. Type 1 talks: data holds its lines split by
 * ^. Types 2 to 7 sell: after one unused field, data holds the /all.map ids of the stock as
 * (a^b^c).</li>
 * <li>Objects: (id,0,x,y,width,height,frameId,flags,kind,stage,0,count), a rectangle in pixels
 * on one stage. Kind 0 is scenery: it draws TileMap.tileImages[frameId] at x, y when frameId is 0
 * or more, and blocks walking when flags is 1. Kind 1 is an exit: walking into it goes to map
 * flags, onto arrival point count of that map. Kind 2 is an arrival point: the party stands at
 * its centre. Kind 3 is a chest: it blocks walking; opened, it gives PlayerData.chestContents[count]
 * and marks questFlags[flags]. Kind 4 is a story event: it fires once, when the party walks into
 * it while storyStep is count, or wherever the party stands when a battle of the story has just
 * set storyBattleEnded. flags is 100 times what happens plus a parameter p: 1 the scrolling interlude p,
 * 2 the still interlude p; 3 actor p appears at the left end, looks around and walks to the right
 * end while the camera looks on; 4 actor p lies dead at the left end; 5 the tutorial battle; 6
 * the gifts of messages 22 to 26, then hint 27; 7 quest p accepted; 8 quest p completed; 9
 * member p joins; 10 member p leaves; 11 a battle of the story, at the step Cutscene knows. The
 * story then moves on to the next step that has an event on the map; battles move it
 * themselves.</li>
 * <li>One block a stage: id|tile sheet|0|0|startCol|startRow|layer file#[npc,col,row,frame]|...
 * with columns and rows counted from 1.</li>
 * </ul>
 * Layer file values: layer 2 blocks walking where it is not 0; layer 3 is the chance in percent,
 * at each step on that cell, that a battle starts.
 */
public final class GameScreen implements J2ME.GameScreen, ScreenHost {
    public PlayerData scene;
    public boolean storyBattleEnded;
    public int storyStep;
    public boolean storyBattle;
    public boolean tutorialBattle;
    public boolean battleReady;

    private SceneData sceneData; // 当前地图
    private TileMap tileMap; // 当前场景
    private int stage; // 当前场景编号
    private MenuView menu;
    private boolean menuOpen;
    private int walkDir = -1; // 按住的方向，-1 不走
    private MapObject pendingExit; // 淡出后要去的出口
    private Vector talkLines; // 正在说的话
    private int talkIndex;
    private Cutscene battle; // 战斗画面
    /**
     * 0 the map; 1 a battle, set up by battleStep going 0 to 90 in steps of 2, then running; 2 the
     * battle has ended and the map comes back on the next update.
     */
    private int overlayMode;
    private int battleStep;
    private boolean saveOpen; // 存档列表
    private MapObject event; // 正在进行的剧情事件
    private int eventPhase;
    private Npc actor;
    private Vector actors = new Vector(); // 本场景的演员
    private int[] questAccepted = {28, 29, 30, 31, 40, 42, 45, 47, 48, 49, 50}; // 接受任务的提示
    private int[] questCompleted = {36, 37, 38, 53, 54, 55, 56, 57, 58, 59};

    public GameScreen() {
        scene = new PlayerData();
        scene.reloadSprites();
        menu = new MenuView(scene, this);
        // A slot picked to continue, in the main menu or after a lost battle, is loaded once.
        if (MenuScreen.startRequested) {
            MenuScreen.startRequested = false;
            load(GameCore.instance.selectedSlot);
        } else {
            useMap(0);
            loadStage(0);
            placeParty(tileMap.viewX * UiFrame.tileWidth - UiFrame.tileWidth / 2,
                    tileMap.viewY * UiFrame.tileHeight - UiFrame.tileHeight / 2);
        }
        GameCore.instance.startFade(0);
    }

    /**
     * A slot's record, 2 to 4 for slots 0 to 2: map, stage and story step, then the party as
     * PlayerData.save writes it.
     */
    private void save(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(sceneData.sceneId);
            out.writeInt(stage);
            out.writeInt(storyStep);
            scene.save(out);
            byte[] data = bytes.toByteArray();
            GameCore.instance.recordStore.writeRecord(slot + 2, data, 0, data.length);
            out.close();
            GameCore.instance.saveDate(slot);
            GameCore.instance.showMessage(13);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void load(int slot) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameCore.instance.recordStore.readRecord(slot + 2)));
            int map = in.readInt();
            int stageId = in.readInt();
            storyStep = in.readInt();
            scene.load(in);
            in.close();
            useMap(map);
            loadStage(stageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the map's data when it is not the current one.
     */
    private void useMap(int map) {
        if (sceneData == null || sceneData.sceneId != map) {
            sceneData = new SceneData();
            sceneData.sceneId = map;
            MapLoader.instance.loadMap(sceneData);
        }
    }

    /**
     * Loads a stage of the current map: its layer, tile sheet and building images.
     */
    private void loadStage(int stageId) {
        setState(1);
        actors.removeAllElements();
        stage = stageId;
        tileMap = (TileMap) sceneData.stageTable.get(new Integer(stageId));
        MapLoader.instance.loadLayer(tileMap, tileMap.layerCount);
        UiFrame.mapWidth = tileMap.layer0[0].length * UiFrame.tileWidth;
        UiFrame.mapHeight = tileMap.layer0.length * UiFrame.tileHeight;
        loadMapImages();
    }

    private void loadMapImages() {
        tileMap.loadMapImage(tileMap.mapName);
        tileMap.loadMapTiles(sceneData.sceneId, stage);
    }

    /**
     * Puts the party's foot point at x, y with the camera centred on it as far as the map allows.
     */
    private void placeParty(int x, int y) {
        scene.posX = x;
        scene.posY = y;
        scene.cameraX = cameraX(x);
        scene.cameraY = cameraY(y);
        scene.updateHistory(-2);
        tileMap.dirty = true;
    }

    /**
     * The camera that centres x, y on the screen as far as the map allows.
     */
    private static int cameraX(int x) {
        return Math.max(0, Math.min(x - 120, UiFrame.mapWidth - 240));
    }

    private static int cameraY(int y) {
        return Math.max(0, Math.min(y - 160, UiFrame.mapHeight - 320));
    }

    /**
     * 1 lets go of the map's images; loadMapImages brings them back.
     */
    public final void setState(int state) {
        if (state == 1 && tileMap != null) {
            tileMap.sheet = null;
            tileMap.buffer = null;
            tileMap.tileImages = null;
            tileMap.tileImages2 = null;
            tileMap.bigImage = null;
        }
    }

    public final void setOverlayMode(int mode) {
        overlayMode = mode;
    }

    /**
     * The game is left for the main menu: the battle lets go of what it loaded.
     */
    public final void resetGame() {
        battle.releaseAll();
        overlayMode = 0;
    }

    /**
     * Starts a battle where the party stands. Cutscene's setup codes run over the next frames.
     */
    private void startBattle() {
        stopWalking();
        battle = new Cutscene(this);
        scene.battleMode = true;
        battleStep = 0;
        overlayMode = 1;
    }

    public final void setStoryStep(int step) {
        storyStep = step;
    }

    /**
     * MenuView's panel has slid out: back to the map.
     */
    public final void setOffsetX(int offsetX) {
        menuOpen = false;
    }

    private void openMenu() {
        menu.loadMenuImages();
        for (int group = 0; group < 4; group++) {
            menu.loadImageGroup(group);
        }
        menuOpen = true;
    }

    public final void update() {
        if (overlayMode == 1) {
            if (battleStep <= 90) {
                battle.handleCommand(battleStep);
                battleStep += 2;
                battleReady = battleStep > 90;
            } else {
                battle.update();
            }
            return;
        }
        if (overlayMode == 2) {
            // Back from a battle: the party's map sprites and the map's images return.
            battle.releaseAll();
            scene.reloadSprites();
            loadMapImages();
            overlayMode = 0;
        }
        if (menuOpen) {
            menu.update();
            if (MenuView.exitFlag) {
                MenuView.exitFlag = false;
                GameCore.instance.switchScene(3);
            }
            return;
        }
        if (pendingExit != null) {
            // The exit's target loads once the screen is black, when fade type 2 turns into 0.
            if (GameCore.instance.transitionType == 0) {
                useMap(pendingExit.flags);
                MapObject arrival = (MapObject) sceneData.objectTable.get(new Integer(pendingExit.count));
                pendingExit = null;
                loadStage(arrival.group);
                placeParty(arrival.x + arrival.width / 2, arrival.y + arrival.height / 2);
            }
            return;
        }
        if (event != null) {
            runEvent();
        } else if (storyBattleEnded) {
            // A battle of the story has ended: the event of its new step follows at once.
            storyBattleEnded = false;
            MapObject next = storyEvent(false);
            if (next != null) {
                fire(next);
            }
        } else if (walkDir >= 0 && !GameCore.instance.hasMessage && !GameCore.instance.transitionActive) {
            walk(walkDir);
        }
    }

    /**
     * This stage's event for the current step, where the party stands, or anywhere.
     */
    private MapObject storyEvent(boolean underFoot) {
        for (Enumeration e = sceneData.objectTable.elements(); e.hasMoreElements();) {
            MapObject object = (MapObject) e.nextElement();
            if (object.kind == 4 && object.group == stage && object.count == storyStep && (!underFoot
                    || GameUtil.rectsOverlap(scene.posX, scene.posY, 0, 0, object.x, object.y, object.width, object.height))) {
                return object;
            }
        }
        return null;
    }

    private void fire(MapObject story) {
        event = story;
        eventPhase = 0;
        stopWalking();
        int param = story.flags % 100;
        switch (story.flags / 100) {
            case 1:
            case 2:
                GameCore.instance.startStory(param, story.flags / 100 == 1);
                return;
            case 3:
            case 4:
                actor = new Npc(scene, param, 1, story.x, story.y + story.height / 2);
                actors.addElement(actor);
                if (story.flags / 100 == 3) {
                    scene.startMoving(cameraX(story.x + story.width / 2), cameraY(story.y), 10);
                    return;
                }
                actor.dead = true;
                break;
            case 5:
                tutorialBattle = true;
                startBattle();
                event = null;
                return;
            case 6:
                scene.addItem(1, 5, -1);
                scene.addItem(3, 5, -3);
                scene.addItem(24, 1, -24);
                scene.addItem(39, 1, -39);
                scene.addMoney(200);
                talkLines = new Vector();
                for (int i = 22; i < 28; i++) {
                    talkLines.addElement(GameCore.instance.messages[i]);
                }
                talkIndex = 0;
                say((String) talkLines.elementAt(0));
                break;
            case 7:
                scene.currentQuest = param;
                scene.questFlags[param] = 1;
                GameCore.instance.showMessage(questAccepted[param]);
                break;
            case 8:
                scene.advanceQuestFlags();
                scene.currentQuest = -1;
                GameCore.instance.showMessage(questCompleted[param]);
                break;
            case 9:
                scene.addMember(param);
                break;
            case 10:
                scene.removeMember(param);
                GameCore.instance.showMessage(32);
                break;
            case 11:
                storyBattle = true;
                startBattle();
                event = null;
                return;
        }
        endEvent();
    }

    /**
     * One frame of an event that takes time: an interlude until its text has gone, an actor
     * until the camera is back.
     */
    private void runEvent() {
        if (event.flags / 100 < 3) {
            if (GameCore.instance.storyFinished) {
                endEvent();
            }
            return;
        }
        if (scene.isMoving) {
            scene.stepMove();
            return;
        }
        switch (eventPhase) {
            case 0:
                actor.start();
                eventPhase++;
                break;
            case 1:
                if (actor.finished) {
                    actor.moveTo(event.x + event.width, event.y + event.height / 2, 2);
                    eventPhase++;
                }
                break;
            case 2:
                if (!actor.moving) {
                    scene.resumeMoving();
                    scene.stopAt(scene.facing);
                    eventPhase++;
                }
                break;
            default:
                endEvent();
        }
    }

    /**
     * The story moves on to the next step that has an event on this map.
     */
    private void endEvent() {
        int next = Integer.MAX_VALUE;
        for (Enumeration e = sceneData.objectTable.elements(); e.hasMoreElements();) {
            MapObject object = (MapObject) e.nextElement();
            if (object.kind == 4 && object.count > storyStep && object.count < next) {
                next = object.count;
            }
        }
        setStoryStep(next == Integer.MAX_VALUE ? storyStep + 1 : next);
        event = null;
    }

    /**
     * One step in dir (0 up, 1 down, 2 left, 3 right) unless blocked, then the exit, story event
     * or battle it reaches.
     */
    private void walk(int dir) {
        scene.setFacing(dir, true);
        int x = scene.posX + (dir == 2 ? -scene.moveSpeed : dir == 3 ? scene.moveSpeed : 0);
        int y = scene.posY + (dir == 0 ? -scene.moveSpeed : dir == 1 ? scene.moveSpeed : 0);
        if (blocked(x, y)) {
            return;
        }
        scene.move(dir);
        MapObject exit = objectAt(scene.posX, scene.posY, 0, 0, 1);
        MapObject story = storyEvent(true);
        if (exit != null) {
            stopWalking();
            pendingExit = exit;
            GameCore.instance.startFade(2);
        } else if (story != null) {
            fire(story);
        } else if (UiFrame.randomExcept(-1, 100)
                < tileMap.layer3[scene.posY / UiFrame.tileHeight][scene.posX / UiFrame.tileWidth]) {
            startBattle();
        }
    }

    /**
     * The release, or what the step led to, stops the party facing the way it walked.
     */
    private void stopWalking() {
        walkDir = -1;
        scene.setFacing(scene.facing, false);
        scene.stopAt(scene.facing);
    }

    /**
     * The party's foot, a box 16 wide and 8 high above x, y, meets the map's edge, a blocking
     * cell, an NPC or a solid object.
     */
    private boolean blocked(int x, int y) {
        if (x - 8 < 0 || y - 8 < 0 || x + 8 > UiFrame.mapWidth || y >= UiFrame.mapHeight) {
            return true;
        }
        for (int corner = 0; corner < 4; corner++) {
            int cellX = (x - 8 + (corner & 1) * 15) / UiFrame.tileWidth;
            int cellY = (y - 8 + (corner >> 1) * 7) / UiFrame.tileHeight;
            if (tileMap.layer2[cellY][cellX] != 0) {
                return true;
            }
        }
        return npcAt(x - 8, y - 8, 16, 8) != null || objectAt(x - 8, y - 8, 16, 8, 0) != null
                || objectAt(x - 8, y - 8, 16, 8, 3) != null;
    }

    /**
     * The first object of this stage of the given kind that meets the box; scenery counts only
     * when solid.
     */
    private MapObject objectAt(int x, int y, int width, int height, int kind) {
        for (Enumeration e = sceneData.objectTable.elements(); e.hasMoreElements();) {
            MapObject object = (MapObject) e.nextElement();
            if (object.group == stage && object.kind == kind && (kind != 0 || object.flags == 1)
                    && GameUtil.rectsOverlap(x, y, width, height, object.x, object.y, object.width, object.height)) {
                return object;
            }
        }
        return null;
    }

    /**
     * The NPC of this stage whose cell, one tile around its foot point, meets the box.
     */
    private Level npcAt(int x, int y, int width, int height) {
        for (int i = 0; i < tileMap.npcs.size(); i++) {
            Level npc = (Level) tileMap.npcs.elementAt(i);
            if (GameUtil.rectsOverlap(x, y, width, height, npc.score - UiFrame.tileWidth / 2,
                    npc.stage - UiFrame.tileHeight / 2, UiFrame.tileWidth - 1, UiFrame.tileHeight - 1)) {
                return npc;
            }
        }
        return null;
    }

    /**
     * 5 or select: talks to the NPC or opens the chest the party faces.
     */
    private void interact() {
        int x = scene.posX + (scene.facing == 2 ? -20 : scene.facing == 3 ? 20 : 0);
        int y = scene.posY - 4 + (scene.facing == 0 ? -20 : scene.facing == 1 ? 20 : 0);
        Level npc = npcAt(x, y, 0, 0);
        if (npc != null) {
            if (npc.type == 1 && npc.talkLines != null) {
                talkLines = npc.talkLines;
                talkIndex = 0;
                say((String) talkLines.elementAt(0));
            } else if (npc.type > 1) {
                openShop(npc);
            }
            return;
        }
        MapObject chest = objectAt(x, y, 0, 0, 3);
        if (chest != null) {
            if (scene.questFlags[chest.flags] != 0) {
                GameCore.instance.showMessage(8);
                return;
            }
            scene.questFlags[chest.flags] = 1;
            int content = scene.chestContents[chest.count];
            if (content < 0) {
                scene.addMoney(-content);
                say(-content + "文钱");
            } else {
                scene.addItem(content, 1, -content);
                say("获得" + ((SaveSlot) UiFrame.itemTable.get(new Integer(content))).title + "X1");
            }
        }
    }

    /**
     * Shows one line through GameCore's message box, in its free entry 12.
     */
    private void say(String line) {
        GameCore.instance.messages[12] = line;
        GameCore.instance.showMessage(12);
    }

    /**
     * Opens MenuView's buy and sell lists with the NPC's stock. The inventory kind follows the
     * ids, as addItem sorts them: below 24 items, then weapons, armour from 39, accessories from
     * 49.
     */
    private void openShop(Level npc) {
        Vector stock = npc.type == 2 ? npc.bullets : npc.type == 3 ? npc.items : npc.type == 4 ? npc.walls
                : npc.type == 5 ? npc.doors : npc.type == 6 ? npc.npcs : npc.effects;
        int id = ((SaveSlot) stock.elementAt(0)).id;
        openMenu();
        menu.setItems(stock, id < 24 ? 0 : id < 39 ? 1 : id < 49 ? 2 : 3, 0);
    }

    public final void handleKey(int keyCode) {
        if (keyCode == 1000 && walkDir >= 0) {
            stopWalking();
        }
        if (overlayMode == 1) {
            if (battleStep > 90) {
                battle.handleKey(keyCode);
            }
            return;
        }
        if (GameCore.instance.hasMessage) {
            if (keyCode == -5 || keyCode == 53) {
                GameCore.instance.hasMessage = false;
                // An NPC's next line follows the one just closed.
                if (talkLines != null && ++talkIndex < talkLines.size()) {
                    say((String) talkLines.elementAt(talkIndex));
                } else {
                    talkLines = null;
                }
            }
            return;
        }
        if (menuOpen) {
            menu.handleKey(keyCode);
            return;
        }
        if (GameCore.instance.transitionActive || pendingExit != null || event != null) {
            return;
        }
        if (saveOpen) {
            // The two slots the main menu lists; the left soft key or select saves.
            switch (keyCode) {
                case -1:
                case '2':
                case -2:
                case '8':
                    GameCore.instance.selectedSlot = 1 - GameCore.instance.selectedSlot;
                    break;
                case -5:
                case '5':
                case -6:
                    save(GameCore.instance.selectedSlot);
                    // Saved, the list closes as with the right soft key.
                case -7:
                    saveOpen = false;
                    GameCore.instance.releaseSaveImages();
                    break;
            }
            return;
        }
        switch (keyCode) {
            case -1:
            case '2':
                walkDir = 0;
                break;
            case -2:
            case '8':
                walkDir = 1;
                break;
            case -3:
            case '4':
                walkDir = 2;
                break;
            case -4:
            case '6':
                walkDir = 3;
                break;
            case -5:
            case '5':
                interact();
                break;
            case -7:
                stopWalking();
                openMenu();
                break;
            case -6:
                stopWalking();
                GameCore.instance.loadSaveImages();
                saveOpen = true;
                break;
        }
    }

    public final void paint(Graphics g) {
        if (overlayMode == 1 && battleStep > 90) {
            battle.paint(g);
            GameCore.instance.paintFade(g);
            return;
        }
        if (event != null && event.flags / 100 < 3) {
            GameCore.instance.paintStory(g);
            return;
        }
        if (menuOpen) {
            menu.paint(g);
            GameCore.instance.paintMessage(g);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        tileMap.drawMap(g, scene.cameraX, scene.cameraY);
        g.setClip(0, 0, 240, 320);
        for (Enumeration e = sceneData.objectTable.elements(); e.hasMoreElements();) {
            MapObject object = (MapObject) e.nextElement();
            if (object.group == stage && object.frameId >= 0 && tileMap.tileImages != null) {
                g.drawImage(tileMap.tileImages[object.frameId], object.x - scene.cameraX, object.y - scene.cameraY, 20);
            }
        }
        for (int i = 0; i < actors.size(); i++) {
            ((Npc) actors.elementAt(i)).render(g);
        }
        // NPCs above the party's foot first, the party, then the nearer NPCs over it.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < tileMap.npcs.size(); i++) {
                Level npc = (Level) tileMap.npcs.elementAt(i);
                if ((npc.stage < scene.posY) == (pass == 0)) {
                    npc.player.setPosition(npc.score - scene.cameraX, npc.stage - scene.cameraY);
                    npc.player.paint(g);
                }
            }
            if (pass == 0) {
                scene.draw(g);
            }
        }
        if (overlayMode == 1) {
            // The battle closes in over the map as a growing pie.
            UiFrame.drawPieSlice(0, 0, 240, 320, 90, battleStep * 4, true, 20, g);
            return;
        }
        if (GameCore.instance.minimapShown) {
            paintMinimap(g);
        }
        if (saveOpen) {
            GameCore.instance.paintSaveMenu(g, true);
        }
        GameCore.instance.paintMessage(g);
        GameCore.instance.paintFade(g);
    }

    /**
     * The stage in the top right corner, two pixels a cell, with the party's place in red.
     */
    private void paintMinimap(Graphics g) {
        int left = 238 - tileMap.layer2[0].length * 2;
        for (int row = 0; row < tileMap.layer2.length; row++) {
            for (int col = 0; col < tileMap.layer2[0].length; col++) {
                g.setColor(tileMap.layer2[row][col] != 0 ? 0x404040 : 0xB0C890);
                g.fillRect(left + col * 2, 2 + row * 2, 2, 2);
            }
        }
        g.setColor(0xFF0000);
        g.fillRect(left + scene.posX / UiFrame.tileWidth * 2 - 1, 1 + scene.posY / UiFrame.tileHeight * 2, 4, 4);
    }
}
