/*
 * Keeps the party's map state: the lead's position and the camera, which member sits in each of
 * three slots, sprites, stats, levels and experience, four inventory lists, quest flags, and the
 * save format. Each move() call pushes the pre-move position into positionHistory through
 * updateHistory. draw() places followers at fixed offsets in that history, in the y order that
 * sortPartyOrder computes. Every inventory call first runs findItemIndex, which searches one of
 * four Vectors of Point entries where tileX is the item id and tileY the count. save and load must
 * read and write fields in the same order, and startMoving, stepMove and resumeMoving pan the
 * camera in fixed steps.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PlayerData {

    /**
     * World coordinates of the lead member; draw subtracts cameraX/cameraY to get screen
     * coordinates, and load snaps both to the tile grid.
     */
    public int posX;
    public int posY;
    /**
     * Top-left of the view in world pixels; move keeps cameraY inside 0..mapHeight-320 and stops
     * cameraX at 0 when scrolling left.
     */
    public int cameraX;
    public int cameraY;

    public int money;
    public int skillPoints;
    public int energy;
    public int stamina;
    public int timer;
    /**
     * Last direction given to setFacing; it is saved and re-applied by load.
     */
    public int facing;
    /**
     * Number of filled entries at the front of partySlots; starts at 1 and is changed by addMember
     * and removeMember.
     */
    public int partySize;
    /**
     * Indexed by member (0..2), not by slot, like partyLevel, partyStats and the other per-member
     * arrays.
     */
    public int[] partyExp = new int[3];
    public int[] partyLevel;
    /**
     * Maps slot position to member index, with -1 for an empty slot; the constructor puts member 0
     * in slot 0.
     */
    private int[] partySlots;
    /**
     * One row of six values per member. applyStatChange caps current values against partyMaxStats,
     * and checkLevelUp raises the maximum of columns 0 and 1 but the current value of columns 2
     * and 3.
     */
    public int[][] partyStats;
    /**
     * Columns 2..5 start at 9999, which leaves those stats practically uncapped in
     * applyStatChange.
     */
    public int[][] partyMaxStats;
    public int[][] upgradeLevels;
    public int[][] partySkills;
    public int[][] partyEquips;
    /**
     * advanceQuestFlags turns value 1 into 2; save and load persist only the first 50 of the 70
     * entries.
     */
    public int[] questFlags;
    /**
     * Ten entries of {x, y, direction}, newest at index 0; followers are drawn at older entries so
     * they trail the lead.
     */
    private int[][] positionHistory;
    /**
     * Category 0 of the inventory; weapons, armors and accessories are categories 1, 2 and 3, all
     * holding Point entries with tileX as item id and tileY as count.
     */
    public Vector items = new Vector();
    public Vector weapons = new Vector();
    public Vector armors = new Vector();
    public Vector accessories = new Vector();
    /**
     * Only written and read by save and load in this class.
     */
    private Vector keyItems;
    public int currentQuest = -1;
    /**
     * Indexed by member index; slots that are empty or not yet loaded leave a null entry, which
     * draw skips for members 1 and 2.
     */
    public AnimatedSprite[] partySprites = new AnimatedSprite[3];
    /**
     * Entries 1 and 2 are built from entry 0 with the copy constructor, so each has its own
     * position and animation state.
     */
    public AnimatedSprite[] shadowSprites;
    /**
     * Changes grantBattleReward (experience is split and no level check is made) and useItem's
     * rule for items whose first value is over 100.
     */
    public boolean battleMode;
    public int selectedMember;
    /**
     * Set by stopAt and cleared by move; draw uses it to give followers the standing action
     * instead of the walking one.
     */
    public boolean isStopped;
    /**
     * Scratch entry shared by all inventory methods; findItemIndex overwrites it, so no caller may
     * rely on its value across calls.
     */
    private Point currentEntry;
    /**
     * Three rows of four values, one row per member.
     */
    public int[][] skillMpCosts = {
        {25, 30, 35, 50}, {20, 35, 45, 60}, {15, 25, 35, 50}};
    /**
     * Three identical rows of 18 values, one row per member.
     */
    public int[][] upgradeCosts = new int[][]
        {{30, 65, 105, 25, 55, 95, 35, 65, 120, 25, 60, 115, 35, 75, 100, 25, 65, 95},
            {30, 65, 105, 25, 55, 95, 35, 65, 120, 25, 60, 115, 35, 75, 100, 25, 65, 95},
            {30, 65, 105, 25, 55, 95, 35, 65, 120, 25, 60, 115, 35, 75, 100, 25, 65, 95}};
    public int[][] skillPrices = new int[][]{
        {0, 55, 85, 120, 55, 65, 75, 85, 95, 105, 115, 125},
        {0, 55, 85, 120, 58, 68, 78, 88, 98, 108, 118, 128},
        {0, 55, 85, 120, 59, 69, 79, 89, 99, 109, 119, 129}};
    /**
     * Three values per member; useItem effect types 2, 3 and 4 zero one column each, and type 5
     * zeroes all three.
     */
    public int[][] statusEffects = new int[3][3];
    public int[] chestContents = {
        3, 4, -100, 14, 39, 44, 24, -100, 0, 1, 3, 0, -200, -500, 1, 29, 0, 3, 49, -200,
        22, 17, 19, 1, 2, -200, 4, 21, 4, 8, 20, 16, 50, 21, 18, 1, -300, 5, 0, 2,
        3, 7, 1, -500, 5, 12, 8, 17, 43, 19, 23, 22, 48, 11, 1, 1, 20, 38, 28,
        19, 33, 4, 13
    };
    /**
     * Columns 0 and 1 are added to the member's maximum stats and columns 2 and 3 to the current
     * stats on each level-up.
     */
    private int[][] levelUpBonus = {{30, 10, 4, 2}, {10, 30, 1, 1}, {15, 15, 2, 2}}; // 升级属性成长
    public int[][] skillLevels = {
        {1, 12, 21, 28},
        {1, 12, 21, 28},
        {1, 12, 21, 28}};
    /**
     * Per-member level ceiling; grantBattleReward gives no experience to a member at or above it.
     */
    private int[] levelCaps = {100, 90, 80};
    /**
     * Experience needed for each member's next level; checkLevelUp multiplies it by 12/10 with
     * integer division, so 50 becomes 60, then 72.
     */
    public int[] expThresholds = {50, 95, 180};
    /**
     * Pixels added per move() call, used for both lead and camera movement.
     */
    public int moveSpeed = 4;
    /**
     * Eleven rows of three strings each; nothing in this class reads them.
     */
    public String[][] questTexts = {
        {"消灭山贼", "黑虎寨", "那几个作恶的山贼已经逃往黑虎寨了，我要前往那里，这回一定要将他们全部解决掉。"},
        {"消灭山贼首领", "黑虎寨", "现在这伙山贼已经喝了有泻药的酒，这是一个好机会，这次一定要将这伙山贼解决掉。"},
        {"搜索黑虎寨", "黑虎寨", "搜索黑虎寨"},
        {"赶回清华镇", "清华镇", "黑虎寨的山贼已经消灭掉了，现在尽快返回清华镇回禀师父。"},
        {"前往秦家庄", "秦家庄", "前往秦家庄"},
        {"前往华稷山", "华稷山", "看来最近出现的女童失踪事件很蹊跷，所有的线索都在华稷山里失去了踪迹。看来必需前往华稷山查看个究竟。"},
        {"返回秦家庄", "秦家庄", "一切事情都已查明，原来是金人所为。虽然捣毁了看来事情并不像表面上的那么简单，必须尽快返回秦家庄向师伯禀告此事。"},
        {"前往临安府", "临安府", "经过跟师父和师叔的商议后，我们要继续前往临安府追查。"},
        {"前往酒馆", "酒馆", "前往临安府酒馆打探消息"},
        {"前往诛仙镇", "诛仙镇", "经过在酒馆打听到的消息，知道那名金人已经前往朱仙镇,这回一定要追上他."},
        {"终结之路", "地下古刹", "搜索地下古刹"}};
    /**
     * Ten rows of varying length; nothing in this class reads them.
     */
    public int[][] questRewards = new int[][]{
        {1, -1, 200}, {0, -1, 500}, {0, 1, 300, 200}, {2, 2, 1, 3, 4, 3}, {0, -1, 500},
        {1, 2, 500, 23, 3}, {2, 2, 20, 1, 21, 1}, {2, -1, 6, 5}, {0, -1, 500}, {2, -1, 22, 3}};
    /**
     * Slot positions in drawing order, rebuilt by sortPartyOrder; draw looks up
     * partySlots[sortOrder[i]].
     */
    private int[] sortOrder = {0, 1, 2};
    /**
     * With the value 4, the member in slot 1 is drawn at history entry 4, and member 2 at entry
     * 4*(partySize-1), which is entry 8 in a full party.
     */
    private int anchorIndex = 4; // 跟随距离
    /**
     * Holds the sprite action plus one, so 0 means nothing was saved for that member.
     */
    private int[] savedActions = {0, 0, 0};
    /**
     * Direction of the last move() call; updateHistory(-2) copies it into every history entry.
     */
    private int lastDirection;
    private int[] levelUpResult;
    private String[] memberNames;
    public boolean isMoving;
    /**
     * targetX..moveSteps belong to the camera pan started by startMoving and advanced by stepMove.
     */
    private int targetX;
    private int targetY;
    private int stepX;
    private int stepY;
    /**
     * startX starts at -1, which tells resumeMoving that no pan has been started yet.
     */
    private int startX;
    private int startY;
    private int moveSteps;

    /**
     * Builds a one-member party holding member 0 and fills in the starting stats for all three
     * members. It seeds the position history, adds one starting item and loads the shared shadow
     * sprite.
     */
    public PlayerData() {
        startX = -1;
        partySize = 1;
        partySlots = new int[]{0, -1, -1};
        partyLevel = new int[]{1, 5, 8};
        partyStats = new int[][]{{600, 50, 60, 25, 30, 5}, {570, 350, 25, 35, 25, 3},
        {790, 235, 56, 51, 20, 3}};
        partyMaxStats = new int[][]{{600, 50, 9999, 9999, 9999, 9999},
        {570, 350, 9999, 9999, 9999, 9999},
        {790, 235, 9999, 9999, 9999, 9999}};
        upgradeLevels = new int[3][6];
        partySkills = new int[3][4];
        partyEquips = new int[3][3];
        questFlags = new int[70];
        positionHistory = new int[10][3];
        keyItems = new Vector();
        memberNames = new String[]{"余天琪", "唐玲珑", "秦梦瑶"};
        money = 0;
        skillPoints = 0;
        // Fills all ten history entries around the current position, which is still 0,0 here.
        updateHistory(-2);
        // Adds one unit of item 2 to category 0.
        addItem(2, 1, 0);
        if (shadowSprites == null) {
            shadowSprites = new AnimatedSprite[3];
            shadowSprites[0] = new AnimatedSprite("/spx/yinzi.sprite", "/spx/yingzi.png");
            shadowSprites[1] = new AnimatedSprite(shadowSprites[0]);
            shadowSprites[2] = new AnimatedSprite(shadowSprites[0]);
        }
        // Each member starts with a value of 1 in its first skill column, the column save and load
        // persist with the rest of partySkills.
        for (int i = 0; i < 3; i++) {
            partySkills[i][0] = 1;
        }
    }

    /**
     * Returns the member index in that slot, or -1 when the slot is empty.
     */
    public final int getPartySlot(int index) {
        return partySlots[index];
    }

    public final void addMoney(int amount) {
        money += amount;
    }

    /**
     * Does nothing when all three slots are full or the member already sits in one of the first
     * partySize slots.
     */
    public final void addMember(int partyIndex) {
        if (partySize >= partySlots.length) {
            return;
        }
        for (int i = 0; i < partySize; i++) {
            if (partySlots[i] == partyIndex) {
                return;
            }
        }
        // Member 1 always takes slot 1 and whatever was there moves to slot 2, so slots {0,2,-1}
        // become {0,1,2}; any other member is appended after the last filled slot.
        if (partyIndex == 1) {
            for (int i = 1; i < partySlots.length - 1; i++) {
                partySlots[i + 1] = partySlots[i];
            }
            partySlots[1] = partyIndex;
        } else {
            partySlots[partySize] = partyIndex;
        }
        partySize++;
        // Loads the new member's sprite, unless one is already loaded.
        loadMemberSprite(partyIndex);
    }

    /**
     * Finds the slot holding member 1, moves the next slot's member down into it, clears the last
     * slot and releases member 1's sprite; with slots {0,1,2} the result is {0,2,-1} and partySize
     * drops by one.
     */
    public final void removeMember(int spriteIndex) {
        for (int i = 0; i < partySlots.length; i++) {
            if (partySlots[i] == 1) {
                partySize--;
                for (int j = i; j < partySlots.length - 1; j++) {
                    partySlots[i] = partySlots[i + 1];
                }
                partySlots[partySlots.length - 1] = -1;
                partySprites[1].release();
                partySprites[1] = null;
            }
        }
    }

    /**
     * 加载队员的形象时候采用
     */
    private void loadMemberSprite(int index) {
        // No sprite is created if the party count is already past the number of slots or the
        // member already has one.
        if (partySize > partySlots.length || partySprites[index] != null) {
            return;
        }
        // File names come from (index<<4)-16, so member 1 loads /npc/0 and member 2 loads /npc/16;
        // the sprite appears 3*moveSpeed pixels right of and below the lead.
        partySprites[index] = new AnimatedSprite(
            new StringBuffer().append("/npc/").append((index << 4) - 16).append(".sprite").toString(),
            new StringBuffer().append("/npc/").append((index << 4) - 16).append(".png").toString());
        partySprites[index].setVisible(true);
        partySprites[index].setPosition(posX + 3 * moveSpeed, posY + 3 * moveSpeed);
    }

    /**
     * Entry 4 is the one the slot-1 follower reads with the default anchorIndex, so the follower
     * stands facing direction n.
     */
    public final void stopAt(int n) {
        isStopped = true;
        positionHistory[4][2] = n;
    }

    /**
     * Walks the three slots in sortOrder so members lower on the screen paint last and overlap the
     * ones above. The lead sits at posX/posY and the followers at their history entries, and each
     * shadow is painted 2 pixels higher just before its sprite.
     */
    public final void draw(Graphics g) {
        int memberIndex = 0;
        // Shadow 0 is advanced here once per frame even if member 0 is missing; shadows 1 and 2
        // advance only after they are painted.
        shadowSprites[0].update();
        for (int i = 0; i < 3; i++) {
            if ((memberIndex = partySlots[sortOrder[i]]) < 0) {
                continue;
            }
            if (memberIndex == 0) {
                partySprites[memberIndex].setPosition(posX - cameraX, posY - cameraY);
                shadowSprites[0].setPosition(posX - cameraX, posY - cameraY - 2);
            } else if (memberIndex == 1) {
                if (partySprites[1] == null) {
                    continue;
                }
                // Actions come in pairs per direction: direction<<1 is standing and +1 is walking,
                // matching what move and setFacing use for the lead.
                partySprites[1].setAction((lastDirection >= 0 && !isStopped)
                                  ? (positionHistory[anchorIndex][2] << 1) + 1 : positionHistory[anchorIndex][2] << 1);
                partySprites[1].setPosition(positionHistory[anchorIndex][0] - cameraX, positionHistory[anchorIndex][1] - cameraY);
                shadowSprites[1].setPosition(positionHistory[anchorIndex][0] - cameraX,
                                   positionHistory[anchorIndex][1] - cameraY - 2);
            } else if (memberIndex == 2) {
                if (partySprites[2] == null) {
                    continue;
                }
                // With only two members, member 2 uses anchorIndex*(2-1), the entry nearest the
                // lead; in a full party it drops back to twice that distance.
                partySprites[2].setAction((lastDirection >= 0 && !isStopped)
                                  ? (positionHistory[anchorIndex * (partySize - 1)][2] << 1) + 1 : positionHistory[anchorIndex * (partySize - 1)][2] << 1);
                partySprites[2].setPosition(positionHistory[anchorIndex * (partySize - 1)][0] - cameraX,
                                  positionHistory[anchorIndex * (partySize - 1)][1] - cameraY);
                shadowSprites[2].setPosition(positionHistory[anchorIndex * (partySize - 1)][0] - cameraX,
                                   positionHistory[anchorIndex * (partySize - 1)][1] - cameraY - 2);
            }
            if (partySprites[memberIndex] == null) {
                continue;
            }
            // A hidden member gets neither shadow painting nor shadow animation, but its own
            // sprite is still painted and updated.
            if (partySprites[memberIndex].visible) {
                shadowSprites[memberIndex].paint(g);
                if (memberIndex != 0) {
                    shadowSprites[memberIndex].update();
                }
            }
            partySprites[memberIndex].paint(g);
            partySprites[memberIndex].update();
        }
    }

    // Orders the three party members by their y position so nearer ones are drawn last.
    private void sortPartyOrder() {
        // Uses a bubble sort over the y values of history entries 0, anchorIndex and 2*anchorIndex
        // and swaps slot numbers alongside, so y values {100, 90, 110} give sortOrder {1, 0, 2};
        // equal values keep their order.
        int[] n = {
            positionHistory[0][1], positionHistory[anchorIndex][1], positionHistory[anchorIndex << 1][1]
        };
        // Reset before each sort so the result depends only on the current positions.
        sortOrder = new int[]{0, 1, 2};
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3 - i - 1; ++j) {
                if (n[j] > n[j + 1]) {
                    int swapY = n[j + 1];
                    n[j + 1] = n[j];
                    n[j] = swapY;
                    int swapIndex = sortOrder[j + 1];
                    sortOrder[j + 1] = sortOrder[j];
                    sortOrder[j] = swapIndex;
                }
            }
        }
    }

    /**
     * Stores each member's current sprite action plus one; reloadSprites reads these after
     * recreating the sprites, so it must run after this call.
     */
    public final void saveActions() {
        for (int i = 0; i < partySize; ++i) {
            if (partySlots[i] >= 0) {
                savedActions[partySlots[i]] = partySprites[partySlots[i]].getAction() + 1;
            }
        }
    }

    /**
     * Creates a new sprite for every filled slot with the same naming rule as loadMemberSprite;
     * member 0 therefore gets /npc/-16, since (0<<4)-16 is -16.
     */
    public final void reloadSprites() {
        int index;
        for (int i = 0; i < partySize; ++i) {
            if (partySlots[i] < 0) {
                continue;
            }
            partySprites[index = partySlots[i]] = new AnimatedSprite(
                new StringBuffer().append("/npc/").append((index << 4) - 16).append(".sprite").toString(),
                new StringBuffer().append("/npc/").append((index << 4) - 16).append(".png").toString());
            partySprites[index].setVisible(true);
            // Keeps the new sprite's default action when saveActions recorded nothing for this
            // member.
            if (savedActions[index] <= 0) {
                continue;
            }
            partySprites[index].setAction(savedActions[index] - 1);
            // Cleared so a later reload without a fresh saveActions keeps the default action.
            savedActions[index] = 0;
        }
    }

    /**
     * A value of -2 resets the whole history around the lead, and any value of 0 or more pushes
     * one new entry; other negative values do nothing.
     */
    public final void updateHistory(int value) {
        if (value == -2) {
            for (int i = positionHistory.length - 1; i >= 0; --i) {
                // Entries past anchorIndex (5..9) start 20 pixels left of the lead and the rest 20
                // pixels right, all at the lead's y.
                if (i > anchorIndex) {
                    positionHistory[i][0] = posX - 20;
                } else {
                    positionHistory[i][0] = posX + 20;
                }
                positionHistory[i][1] = posY;
                positionHistory[i][2] = lastDirection;
            }
            sortPartyOrder();
        }
        if (value >= 0) {
            // Shifts every entry one place older and drops entry 9; move calls this before
            // changing posX/posY, so entry 0 holds the position the lead is leaving.
            for (int i = positionHistory.length - 1; i > 0; --i) {
                positionHistory[i][0] = positionHistory[i - 1][0];
                positionHistory[i][1] = positionHistory[i - 1][1];
                positionHistory[i][2] = positionHistory[i - 1][2];
            }
            positionHistory[0][0] = posX;
            positionHistory[0][1] = posY;
            positionHistory[0][2] = value;
            sortPartyOrder();
        }
    }

    /**
     * Ignored while a camera pan is running. Directions 0..3 are up, down, left and right, and the
     * view is treated as 240 wide and 320 tall. Near a screen edge the camera and the lead move
     * together, so the lead keeps its screen position until the map edge stops the camera.
     */
    public final void move(int dir) {
        if (isMoving) {
            return;
        }
        lastDirection = dir;
        updateHistory(dir);
        isStopped = false;
        switch (dir) {
            case 0:
                // Above screen y 160 the lead scrolls the camera while it can; once cameraY is 0
                // the lead moves alone until posY reaches UiFrame.tileHeight.
                if (posY - cameraY > 160) {
                    posY -= moveSpeed;
                } else if (cameraY > 0) {
                    cameraY -= moveSpeed;
                    posY -= moveSpeed;
                    if (cameraY < 0) {
                        cameraY = 0;
                    }
                } else if (posY > UiFrame.tileHeight) {
                    posY -= moveSpeed;
                }
                partySprites[0].setAction(1);
                break;
            case 1:
                if (posY < 160) {
                    posY += moveSpeed;
                } else if (cameraY + 320 < UiFrame.mapHeight) {
                    cameraY += moveSpeed;
                    posY += moveSpeed;
                    if (cameraY + 320 > UiFrame.mapHeight) {
                        cameraY = UiFrame.mapHeight - 320;
                    }
                } else if (posY - cameraY < 320) {
                    posY += moveSpeed;
                }
                partySprites[0].setAction(3);
                break;
            case 2:
                // Same scheme horizontally with half-width 120; scrolling left stops at cameraX 0.
                if (posX - cameraX > 120) {
                    posX -= moveSpeed;
                } else if (cameraX > 0) {
                    cameraX -= moveSpeed;
                    posX -= moveSpeed;
                    if (cameraX < 0) {
                        cameraX = 0;
                    }
                } else if (posX > 0) {
                    posX -= moveSpeed;
                }
                partySprites[0].setAction(5);
                break;
            case 3:
                if (posX < 120) {
                    posX += moveSpeed;
                } else if (cameraX + 240 < UiFrame.mapWidth) {
                    cameraX += moveSpeed;
                    posX += moveSpeed;
                } else if (posX - cameraX < 240) {
                    posX += moveSpeed;
                }
                // Walking actions are (dir<<1)+1, so directions 0..3 give 1, 3, 5 and 7.
                partySprites[0].setAction(7);
                break;
        }
    }

    /**
     * Negative directions are ignored; otherwise the action is dir*2 plus 1 when running, so dir 2
     * running gives action 5.
     */
    public final void setFacing(int dir, boolean run) {
        if (dir < 0) {
            return;
        }
        facing = dir;
        partySprites[0].setAction((dir << 1) + (run ? 1 : 0));
    }

    /**
     * Adds count units of itemId to the category given by flag, stacking onto an existing entry or
     * appending a new one; flags above 3 add nothing.
     */
    public final void addItem(int itemId, int count, int flag) {
        int actualFlag = flag;

        // negative flags are mapped onto one of the four item categories
        if (actualFlag < 0) {
            // Flags -1..-23 map to category 0, -24..-38 to 1, -39..-48 to 2, and -49 or lower to
            // 3.
            if (actualFlag > -24) {
                actualFlag = 0;
            } else if (actualFlag > -39) {
                actualFlag = 1;
            } else if (actualFlag > -49) {
                actualFlag = 2;
            } else {
                actualFlag = 3;
            }
        }

        // Looks up the slot after remapping, so the search runs in the same list the item will be
        // added to.
        int slotIdx = findItemIndex(itemId, actualFlag);

        switch (actualFlag) {
            case 0: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) items.elementAt(slotIdx);
                    // Adds to the existing stack; count is not checked, so a negative count lowers
                    // it.
                    currentEntry.tileY += count;
                    items.setElementAt(currentEntry, slotIdx);
                } else {
                    currentEntry = new Point(this);
                    currentEntry.tileX = itemId;
                    currentEntry.tileY = count;
                    items.addElement(currentEntry);
                }
                break;
            }
            case 1: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) weapons.elementAt(slotIdx);
                    currentEntry.tileY += count;
                    weapons.setElementAt(currentEntry, slotIdx);
                } else {
                    currentEntry = new Point(this);
                    currentEntry.tileX = itemId;
                    currentEntry.tileY = count;
                    weapons.addElement(currentEntry);
                }
                break;
            }
            case 2: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) armors.elementAt(slotIdx);
                    currentEntry.tileY += count;
                    armors.setElementAt(currentEntry, slotIdx);
                } else {
                    currentEntry = new Point(this);
                    currentEntry.tileX = itemId;
                    currentEntry.tileY = count;
                    armors.addElement(currentEntry);
                }
                break;
            }
            case 3: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) accessories.elementAt(slotIdx);
                    currentEntry.tileY += count;
                    accessories.setElementAt(currentEntry, slotIdx);
                } else {
                    currentEntry = new Point(this);
                    currentEntry.tileX = itemId;
                    currentEntry.tileY = count;
                    accessories.addElement(currentEntry);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs a linear search for the first entry whose tileX equals itemId and returns its index, or
     * -1 when the list is empty, the id is absent or the category is not 0..3. It leaves
     * currentEntry at the last entry it examined.
     */
    private int findItemIndex(int itemId, int category) {
        int foundIndex = -1;
        switch (category) {
            case 0:
                if (items.size() == 0) {
                    return -1;
                }
                for (int i = 0; i < items.size(); i++) {
                    currentEntry = (Point) items.elementAt(i);
                    if (currentEntry.tileX == itemId) {
                        foundIndex = i;
                        break;
                    }
                }
                break;
            case 1:
                if (weapons.size() == 0) {
                    return -1;
                }
                for (int i = 0; i < weapons.size(); i++) {
                    currentEntry = (Point) weapons.elementAt(i);
                    if (currentEntry.tileX == itemId) {
                        foundIndex = i;
                        break;
                    }
                }
                break;
            case 2:
                if (armors.size() == 0) {
                    return -1;
                }
                for (int i = 0; i < armors.size(); i++) {
                    currentEntry = (Point) armors.elementAt(i);
                    if (currentEntry.tileX == itemId) {
                        foundIndex = i;
                        break;
                    }
                }
                break;
            case 3:
                if (accessories.size() == 0) {
                    return -1;
                }
                for (int i = 0; i < accessories.size(); i++) {
                    currentEntry = (Point) accessories.elementAt(i);
                    if (currentEntry.tileX == itemId) {
                        foundIndex = i;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return foundIndex;
    }

    /**
     * Looks up the item's definition by its decimal id, uses its level as an effect type, and
     * applies its four values to stat columns 0..3 of memberIndex.
     */
    public final void useItem(int itemId, int memberIndex, int forceSingle) {
        SaveSlot item = (SaveSlot) UiFrame.itemTable
                .get(Integer.valueOf(new StringBuffer().append("").append(itemId).toString()));

        int effectType;
        // Types above 5 permanently raise the member's maximums in columns 0..3, without changing
        // current values.
        if ((effectType = item.level) > 5) {
            partyMaxStats[memberIndex][0] += item.exp;
            partyMaxStats[memberIndex][1] += item.hp;
            partyMaxStats[memberIndex][2] += item.mp;
            partyMaxStats[memberIndex][3] += item.attack;
        } else if (effectType > 1) {
            switch (effectType) {
                case 2:
                    statusEffects[memberIndex][0] = 0;
                    break;
                case 3:
                    statusEffects[memberIndex][1] = 0;
                    break;
                case 4:
                    statusEffects[memberIndex][2] = 0;
                    break;
                case 5:
                    statusEffects[memberIndex][2] = 0;
                    statusEffects[memberIndex][1] = 0;
                    statusEffects[memberIndex][0] = 0;
                    break;
            }
        } else {
            // When the first value is over 100, the item works only in battle and only on a member
            // whose column 0 is 0 or below; otherwise message 10 or 9 is shown and nothing is
            // used.
            if (item.exp > 100 && !battleMode) {
                GameCore.instance.showMessage(10);
                return;
            }
            if (item.exp > 100 && battleMode
                    && partyStats[memberIndex][0] > 0) {
                GameCore.instance.showMessage(9);
                return;
            }
            // Effect type 0 restores the chosen member alone; any other type in this branch
            // restores every party member. Mode 0 makes each value a percentage of maximum.
            applyStatChange(0, memberIndex, item.exp, effectType == 0, 0);
            applyStatChange(1, memberIndex, item.hp, effectType == 0, 0);
            applyStatChange(2, memberIndex, item.mp, effectType == 0, 0);
            applyStatChange(3, memberIndex, item.attack, effectType == 0, 0);
        }
    }

    /**
     * Mode 0 turns magnitude into a percentage of the stat's maximum, mode 1 uses it as a flat
     * amount, and mode 2 raises a stat permanently. With isPercent set only memberIndex changes;
     * otherwise every filled slot changes. Results are capped at the maximum.
     */
    public final void applyStatChange(int statIndex, int memberIndex, int magnitude, boolean isPercent,
                                      int mode) {
        int target = 0;
        if (mode == 0) {
            // Integer math: a maximum of 570 with magnitude 25 gives 570*25/100 = 142.
            target = partyMaxStats[memberIndex][statIndex]
                     * magnitude / 100;
        } else if (mode == 1) {
            target = magnitude;
        } else if (mode == 2) {
            // Columns 0 and 1 have real maximums, so mode 2 raises those maximums; other columns
            // are raised directly.
            if (statIndex <= 1) {
                partyMaxStats[memberIndex][statIndex] += magnitude;
            } else {
                partyStats[memberIndex][statIndex] += magnitude;
            }
        }
        if (mode == 2) {
            return;
        }
        if (isPercent) {
            partyStats[memberIndex][statIndex] += target;
            if (partyStats[memberIndex][statIndex] >= partyMaxStats[memberIndex][statIndex]) {
                partyStats[memberIndex][statIndex] = partyMaxStats[memberIndex][statIndex];
            }
            // A negative result becomes 1, but a result of exactly 0 stays 0.
            if (partyStats[memberIndex][statIndex] < 0) {
                partyStats[memberIndex][statIndex] = 1;
            }
        } else {
            for (int i = 0; i < partySize; ++i) {
                // Each member gets the percent of its own maximum.
                partyStats[partySlots[i]][statIndex] += mode == 0 ? partyMaxStats[partySlots[i]][statIndex] * magnitude / 100 : target;
                if (partyStats[partySlots[i]][statIndex] >= partyMaxStats[partySlots[i]][statIndex]) {
                    partyStats[partySlots[i]][statIndex] = partyMaxStats[partySlots[i]][statIndex];
                }
                if (partyStats[partySlots[i]][statIndex] < 0) {
                    partyStats[partySlots[i]][statIndex] = 1;
                }
            }
        }
    }

    /**
     * Unlike addItem, flag is not remapped, so only 0..3 do anything. The removal happens only
     * when at least count units are held: an exact count deletes the entry, and asking for more
     * than is held changes nothing, e.g. holding 3 and removing 5.
     */
    public final void removeItem(int itemId, int count, int flag) {
        int slotIdx = findItemIndex(itemId, flag);

        switch (flag) {
            case 0: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) items.elementAt(slotIdx);
                    if (currentEntry.tileY >= count) {
                        if (currentEntry.tileY > count) {
                            currentEntry.tileY -= count;
                            items.setElementAt(currentEntry, slotIdx);
                        } else {
                            items.removeElementAt(slotIdx);
                        }
                    }
                }
                break;
            }
            case 1: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) weapons.elementAt(slotIdx);
                    if (currentEntry.tileY >= count) {
                        if (currentEntry.tileY > count) {
                            currentEntry.tileY -= count;
                            weapons.setElementAt(currentEntry, slotIdx);
                        } else {
                            weapons.removeElementAt(slotIdx);
                        }
                    }
                }
                break;
            }
            case 2: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) armors.elementAt(slotIdx);
                    if (currentEntry.tileY >= count) {
                        if (currentEntry.tileY > count) {
                            currentEntry.tileY -= count;
                            armors.setElementAt(currentEntry, slotIdx);
                        } else {
                            armors.removeElementAt(slotIdx);
                        }
                    }
                }
                break;
            }
            case 3: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) accessories.elementAt(slotIdx);
                    if (currentEntry.tileY >= count) {
                        if (currentEntry.tileY > count) {
                            currentEntry.tileY -= count;
                            accessories.setElementAt(currentEntry, slotIdx);
                        } else {
                            accessories.removeElementAt(slotIdx);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the held count, or 0 when the item is absent or the category is not 0..3.
     */
    public final int getItemCount(int itemId, int flag) {
        int slotIdx = findItemIndex(itemId, flag);

        switch (flag) {
            case 0: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) items.elementAt(slotIdx);
                    return currentEntry.tileY;
                }
                return 0;
            }
            case 1: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) weapons.elementAt(slotIdx);
                    return currentEntry.tileY;
                }
                return 0;
            }
            case 2: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) armors.elementAt(slotIdx);
                    return currentEntry.tileY;
                }
                return 0;
            }
            case 3: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) accessories.elementAt(slotIdx);
                    return currentEntry.tileY;
                }
                return 0;
            }
            default:
                return 0;
        }
    }

    /**
     * True when at least count units are held; a count of 0 is true only if the item has an entry.
     */
    public final boolean hasItem(int itemId, int count, int flag) {
        int slotIdx = findItemIndex(itemId, flag);

        switch (flag) {
            case 0: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) items.elementAt(slotIdx);
                    if (currentEntry.tileY >= count) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            case 1: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) weapons.elementAt(slotIdx);
                    if (currentEntry.tileY >= count) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            case 2: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) armors.elementAt(slotIdx);
                    if (currentEntry.tileY >= count) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            case 3: {
                if (slotIdx >= 0) {
                    currentEntry = (Point) accessories.elementAt(slotIdx);
                    if (currentEntry.tileY >= count) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            default:
                return false;
        }
    }

    /**
     * Each member below its level cap gains experience; in battle the gain is split by partySize
     * with integer division, so 100 shared by three gives 33 each. Outside battle the full amount
     * is given and a level-up is checked at once; in battle no level check is made here.
     */
    public final void grantBattleReward(int expGain) {
        int memberIndex;
        for (int i = 0; i < partySize; ++i) {
            if (partySlots[i] < 0) {
                continue;
            }
            memberIndex = partySlots[i];
            // A member at or above its cap is clamped to the cap and gains nothing.
            if (partyLevel[memberIndex] >= levelCaps[memberIndex]) {
                partyLevel[memberIndex] = levelCaps[memberIndex];
            } else {
                if (battleMode) {
                    partyExp[memberIndex] += expGain / partySize;
                } else {
                    partyExp[memberIndex] += expGain;
                }
            }
        }

        if (!battleMode) {
            levelUpResult = checkLevelUp(true);
            if (levelUpResult[0] >= 0) {

                // Builds message 12 from the member's name and its old and new level, then shows
                // it.
                GameCore.instance.messages[12] = new StringBuffer()
                        .append(memberNames[levelUpResult[0]])
                        .append("从").append(levelUpResult[1] - 1).append("级升至")
                        .append(levelUpResult[1]).append("级!").toString();
                GameCore.instance.showMessage(12);
            } else {
                // Clears the pending message flag when nobody levelled up.
                GameCore.instance.hasMessage = false;
            }
        }
    }

    /**
     * Raises at most one member by one level per call and stops at the first slot that qualifies.
     * It returns {member index, new level}, or {-1, -1} when nobody qualifies, so several
     * level-ups need repeated calls.
     */
    public final int[] checkLevelUp(boolean flag) {
        int[] result = new int[]{-1, -1};

        for (int i = 0; i < partySize; ++i) {
            if (partyExp[partySlots[i]] >= expThresholds[partySlots[i]]) {
                // Surplus experience carries over: 70 against a threshold of 50 leaves 20 toward
                // the new threshold of 60.
                partyExp[partySlots[i]] -= expThresholds[partySlots[i]];
                partyLevel[partySlots[i]]++;
                expThresholds[partySlots[i]] = expThresholds[partySlots[i]] * 12
                                               / 10;
                // For member 0 the maximums of columns 0 and 1 rise by 30 and 10, columns 2 and 3
                // rise by 4 and 2, and columns 0 and 1 are then refilled to the new maximums.
                partyMaxStats[partySlots[i]][0] += levelUpBonus[partySlots[i]][0];
                partyMaxStats[partySlots[i]][1] += levelUpBonus[partySlots[i]][1];
                partyStats[partySlots[i]][2] += levelUpBonus[partySlots[i]][2];
                partyStats[partySlots[i]][3] += levelUpBonus[partySlots[i]][3];
                partyStats[partySlots[i]][0] = partyMaxStats[partySlots[i]][0];
                partyStats[partySlots[i]][1] = partyMaxStats[partySlots[i]][1];
                result[0] = partySlots[i];
                result[1] = partyLevel[partySlots[i]];
                break;
            }
        }
        return result;
    }

    /**
     * Changes every flag with value 1 to 2 and leaves all other values as they are.
     */
    public final void advanceQuestFlags() {
        for (int i = 0, len = questFlags.length; i < len; i++) {
            if (questFlags[i] == 1) {
                questFlags[i] = 2;
            }
        }
    }

    /**
     * Writes ten header ints, then experience, level, threshold and slot for each of the three
     * members. Stats, maximums and upgrade levels follow in triples, then skills, equipment, 50
     * quest flags and the history. Each of the five item lists goes out as a size followed by
     * id/count pairs, and currentQuest comes last.
     */
    public final void save(DataOutputStream s) {
        try {
            s.writeInt(posX);
            s.writeInt(posY);
            s.writeInt(cameraX);
            s.writeInt(cameraY);
            s.writeInt(money);
            s.writeInt(skillPoints);
            s.writeInt(energy);
            s.writeInt(stamina);
            s.writeInt(facing);
            s.writeInt(partySize);
            for (int i = 0; i < 3; i++) {
                s.writeInt(partyExp[i]);
                s.writeInt(partyLevel[i]);
                s.writeInt(expThresholds[i]);
                s.writeInt(partySlots[i]);
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 6; j++) {
                    s.writeInt(partyStats[i][j]);
                    s.writeInt(partyMaxStats[i][j]);
                    s.writeInt(upgradeLevels[i][j]);
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 4; j++) {
                    s.writeInt(partySkills[i][j]);
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    s.writeInt(partyEquips[i][j]);
                }
            }
            for (int i = 0; i < 50; i++) {
                s.writeInt(questFlags[i]);
            }
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 3; j++) {
                    s.writeInt(positionHistory[i][j]);
                }
            }

            s.writeInt(items.size());
            for (int i = 0; i < items.size(); i++) {
                Point point = (Point) items.elementAt(i);
                s.writeInt(point.tileX);
                s.writeInt(point.tileY);
            }
            s.writeInt(weapons.size());
            for (int i = 0; i < weapons.size(); i++) {
                Point point = (Point) weapons.elementAt(i);
                s.writeInt(point.tileX);
                s.writeInt(point.tileY);
            }
            s.writeInt(armors.size());
            for (int i = 0; i < armors.size(); i++) {
                Point point = (Point) armors.elementAt(i);
                s.writeInt(point.tileX);
                s.writeInt(point.tileY);
            }
            s.writeInt(accessories.size());
            for (int i = 0; i < accessories.size(); i++) {
                Point point = (Point) accessories.elementAt(i);
                s.writeInt(point.tileX);
                s.writeInt(point.tileY);
            }
            s.writeInt(keyItems.size());
            for (int i = 0; i < keyItems.size(); i++) {
                Point point = (Point) keyItems.elementAt(i);
                s.writeInt(point.tileX);
                s.writeInt(point.tileY);
            }
            s.writeInt(currentQuest);
            System.out.println("存储玩家的数据成功!!!!!");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("存储玩家的数据失败!!!!!");
        }
    }

    /**
     * Reads in exactly the order save writes, so a change to one needs the same change to the
     * other. If reading stops early, fields read so far keep their new values and the rest keep
     * their old ones.
     */
    public final void load(DataInputStream s) {
        try {
            // positions are snapped to the nearest tile
            posX = s.readInt();
            // Rounds to the nearest tile: with a tile width of 16, 23 becomes (23+8)/16*16 = 16
            // and 25 becomes 32.
            posX = (posX + UiFrame.tileWidth / 2) / UiFrame.tileWidth * UiFrame.tileWidth;
            posY = s.readInt();
            posY = (posY + UiFrame.tileHeight / 2) / UiFrame.tileHeight * UiFrame.tileHeight;
            cameraX = s.readInt();
            cameraY = s.readInt();
            money = s.readInt();
            skillPoints = s.readInt();
            energy = s.readInt();
            stamina = s.readInt();
            facing = s.readInt();
            // Re-applies the stored facing at once, which uses member 0's sprite.
            setFacing(facing, false);
            partySize = s.readInt();
            for (int i = 0; i < 3; i++) {
                partyExp[i] = s.readInt();
                partyLevel[i] = s.readInt();
                expThresholds[i] = s.readInt();
                partySlots[i] = s.readInt();
                // Only members above 0 get a sprite loaded here, and loadMemberSprite skips any
                // member that already has one.
                if (partySlots[i] > 0) {
                    loadMemberSprite(partySlots[i]);
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 6; j++) {
                    partyStats[i][j] = s.readInt();
                    partyMaxStats[i][j] = s.readInt();
                    upgradeLevels[i][j] = s.readInt();
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 4; j++) {
                    partySkills[i][j] = s.readInt();
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    partyEquips[i][j] = s.readInt();
                }
            }
            for (int i = 0; i < 50; i++) {
                questFlags[i] = s.readInt();
            }
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 3; j++) {
                    positionHistory[i][j] = s.readInt();
                }
            }

            int itemCount = s.readInt();
            // Each list is replaced with a new Vector, so items held before the load are dropped.
            items = new Vector();

            for (int i = 0; i < itemCount; i++) {
                Point point = new Point(this);
                point.tileX = s.readInt();
                point.tileY = s.readInt();
                items.addElement(point);
            }

            int weaponCount = s.readInt();
            weapons = new Vector();

            for (int i = 0; i < weaponCount; i++) {
                Point point = new Point(this);
                point.tileX = s.readInt();
                point.tileY = s.readInt();
                weapons.addElement(point);
            }

            int armorCount = s.readInt();
            armors = new Vector();

            for (int i = 0; i < armorCount; i++) {
                Point point = new Point(this);
                point.tileX = s.readInt();
                point.tileY = s.readInt();
                armors.addElement(point);
            }

            int accessoryCount = s.readInt();
            accessories = new Vector();

            for (int i = 0; i < accessoryCount; i++) {
                Point point = new Point(this);
                point.tileX = s.readInt();
                point.tileY = s.readInt();
                accessories.addElement(point);
            }

            int keyItemCount = s.readInt();
            keyItems = new Vector();

            for (int i = 0; i < keyItemCount; i++) {
                Point point = new Point(this);
                point.tileX = s.readInt();
                point.tileY = s.readInt();
                keyItems.addElement(point);
            }
            currentQuest = s.readInt();
            System.out.println("读取玩家的数据成功!!!!!");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("读取玩家的数据失败!!!!!");
        }
    }

    /**
     * Ignored while a pan is running. It records the current camera as the start and divides the
     * distance by steps, truncating toward zero and using at least 1 in magnitude; steps must be
     * non-zero. A pan from 0 to 100 in 6 steps uses a step of 16.
     */
    public final void startMoving(int targetX, int targetY, int steps) {
        if (isMoving) {
            return;
        }
        startX = cameraX;
        startY = cameraY;
        moveSteps = steps;
        this.targetX = targetX;
        this.targetY = targetY;

        stepX = (this.targetX - cameraX) / moveSteps;
        if (stepX == 0) {
            stepX = this.targetX < cameraX ? -1 : 1;
        }

        stepY = (this.targetY - cameraY) / moveSteps;
        if (stepY == 0) {
            stepY = this.targetY < cameraY ? -1 : 1;
        }
        isMoving = true;
    }

    /**
     * startMoving records the current camera before reading its arguments, which here are the old
     * start, so this pans back to where the last pan began; it does nothing before any pan has
     * started.
     */
    public final void resumeMoving() {
        if (startX < 0) {
            return;
        }
        startMoving(startX, startY, moveSteps);
    }

    /**
     * Each call moves the camera one step on each axis that has not arrived and clamps at the
     * target, so the 0-to-100 pan goes 16, 32 and so on to 96, then 100.
     */
    public final void stepMove() {
        int ok = 0;
        if (cameraX != targetX) {
            if (cameraX < targetX) {
                cameraX += stepX;
                if (cameraX >= targetX) {
                    cameraX = targetX;
                }
            } else {
                cameraX += stepX;
                if (cameraX <= targetX) {
                    cameraX = targetX;
                }
            }
        } else {
            ++ok;
        }

        if (cameraY != targetY) {
            if (cameraY < targetY) {
                cameraY += stepY;
                if (cameraY >= targetY) {
                    cameraY = targetY;
                }
            } else {
                cameraY += stepY;
                if (cameraY <= targetY) {
                    cameraY = targetY;
                }
            }
        } else {
            ++ok;
        }

        // The counter only counts axes already at the target when the call began, so isMoving
        // clears on the call after both axes arrive.
        if (ok == 2) {
            isMoving = false;
        }
    }
}
