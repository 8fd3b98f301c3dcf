/*
 * Runs a turn-based fight between the party kept in `game.scene` and a group of enemies, writing
 * hero hp, stat 1, status effects, items and rewards straight back into that shared scene.
 * `handleCommand` sets a battle up in steps before the first frame is drawn: the image commands
 * load asset groups, 84 builds the enemies, rewards and fresh party sprites, and 90 places
 * everyone on screen. On the party's turn the command bar in state 0 leads through target or menu
 * states to state 5 or 9, and each action ends in `finishHeroTurn` or `nextHero`, which hands over
 * to the next living hero. After the last hero, `rollEnemyAction` starts state 6, where each
 * living enemy strikes a random living hero before state 0 returns with the first living hero. All
 * enemies down leads through the reward panel (10) to `handleVictory` in state 13, and no hero
 * standing leads through a fade (14) to a load prompt (15) and a save-slot list (17).
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle screen run as a state machine on `state`. `update()` moves menus and timers, `handleKey`
 * handles input, and `paint` both draws and advances the turn logic: enemy attacks, hero attacks
 * and skill animations each take one step per `paint` call. Resources arrive in stages through
 * `handleCommand` and are loaded lazily or dropped as menus open and close.
 */
public final class Cutscene implements J2ME.GameScreen {
    /**
     * Owning screen. Its `scene` holds the party's stats, skills, items, status effects and
     * sprites that every turn reads and writes, and its flags (`tutorialBattle`, `storyBattle`,
     * `storyStep`) pick the enemy line-up and the scripted steps.
     */
    private GameScreen game;
    /**
     * Hero display names indexed by party slot, not by party order; `drawHud` and the level-up
     * message in `handleVictory` read them.
     */
    private String[] heroNames = {"\u4f59\u5929\u742a", "\u5510\u73b2\u73d1", "\u79e6\u68a6\u7476"};
    /**
     * Texts for state 4, picked by `resultIndex`: 0 when the escape roll succeeded, 1 when it
     * failed, 2 in story battles, where no roll is made.
     */
    private String[] resultMessages = {"\u9003\u8dd1\u6210\u529f", "\u9003\u8dd1\u5931\u8d25", "\u4e0d\u80fd\u9003\u8dd1"};
    /**
     * Set in `update` when command 4 runs and read only by the state-4 drawing in `paint`.
     */
    private int resultIndex;
    /**
     * Battle state: 0 command bar, 1 choose an enemy for a plain attack, 2 skill menu, 3 item
     * menu, 4 escape result, 5 plain attack playing, 6 enemy turn, 7 choose an item target, 8
     * choose an enemy for a skill, 9 skill playing, 10 reward panel, 12 choose a party member for
     * a skill, 13 victory messages, 14 defeat fade, 15 load prompt, 17 save-slot list. It is
     * written only through `setState`.
     */
    private int state = 0;
    /**
     * Enemy sprites for the current battle, filled by `handleCommand(84)`. The array is created
     * only while null, so it keeps the length of the battle that created it until `releaseAll`
     * clears it.
     */
    private J2ME.Sprite[] enemies;
    private Image background;
    private Image[] heroIcons;
    private Image arrowImage;
    private Image[] numberImages;
    private Image missImage;
    /**
     * Set by `applyDamage` on a critical hit; `drawCriticalFlash` then plays for 10 frames counted
     * in `critFrame` and clears it again.
     */
    private boolean critFlash;
    private AnimatedSprite critEffect;
    private int critFrame;
    /**
     * Vertical offsets for the bouncing target arrow, stepped one entry per frame by
     * `advanceBounce` in states 1, 7, 8 and 12. The 14 entries make one down-and-back cycle of up
     * to 12 px.
     */
    private int[] bounceOffsets = {-1, -1, -4, -4, -8, -8, -12, -12, -8, -8, -4, -4, -1, -1};
    private int bounceIndex;
    /**
     * Highlighted command on the bar, 0 to 4, wrapping at both ends: 0 goes to state 1, 1 to the
     * skill menu, 2 to the item menu, 3 holds pose 3 (which halves the damage of the next enemy
     * strike), 4 tries to escape.
     */
    private int cursorPos;
    /**
     * Current top of the command bar image; it moves between 320 (off screen) and `barTargetY`
     * while `phase` is 0 or 2.
     */
    private int barY;
    private int barX;
    private int barTargetY;
    /**
     * Command-bar step in state 0: 0 sliding in, 1 waiting for confirm, 2 sliding out before the
     * chosen command runs.
     */
    private int phase;
    private boolean revivePending;
    /**
     * Marks that the state-12 confirm belongs to a party-target skill whose cost is taken there.
     * It is cleared only by `finishHeroTurn`.
     */
    private boolean pendingConfirm;
    /**
     * Set when the enemies' turn ends. The next `paint` puts every living hero back into pose 0,
     * which also ends a held pose 3, and then clears it.
     */
    private boolean playerTurnStart;
    /**
     * True from the end of the enemies' turn until the party acts; states 5 and 9 clear it, as
     * does the hand-over to the next enemy. The scripted battle in `update` waits on it between
     * lessons.
     */
    private boolean turnReady;
    /**
     * Vertical background shift for screen shake, changed by `speed` each frame while `shakeTimer`
     * runs.
     */
    private int shakeOffset;
    /**
     * Step of the skill sequence in state 9: 0 shows the skill's image in a panel, 1 plays the
     * charge effect, 2 plays the skill itself. `handleKey` resets it to 0 when a skill is chosen.
     */
    private byte battlePhase;
    /**
     * Shared frame counter for the pause after an enemy strike, the first two skill steps and the
     * delayed heal and cure skills. It is zeroed when an enemy strike lands and when each 20-frame
     * step completes.
     */
    private int frameCounter;
    private AnimatedSprite chargeEffect;
    /**
     * Index into party order of the hero whose turn it is; during the enemies' turn it is the hero
     * being attacked. `getPartySlot` turns it into the slot used by the stat arrays.
     */
    private int heroIndex;
    /**
     * Enemy targeted by the party, or, during state 6, the enemy that is acting.
     */
    private int enemyIndex;
    /**
     * Party-order index of the member chosen in states 7 and 12; items and support skills act on
     * `getPartySlot(targetIndex)`.
     */
    private int targetIndex;
    /**
     * Home positions by party size: row `partySize - 1` holds one entry per member, so a party of
     * two stands at (40,120) and (40,210). The `heroYs` rows also give the enemy rows, indexed by
     * `enemyCount - 1`.
     */
    private int[][] heroXs = {{40}, {40, 40}, {40, 80, 40}};
    private int[][] heroYs = {{160}, {120, 210}, {120, 160, 210}};
    /**
     * Every enemy stands at this x; heroes walk to 60 px left of it (110 px for slot 1) to attack.
     */
    private int enemyX = 200;
    private int escapeChance;
    /**
     * True only after a successful escape roll; it picks the green text and the exit from state 4.
     */
    private boolean escaped;
    /**
     * Battle rewards summed over the enemies in `handleCommand(84)`: [0] money, [1] the value
     * passed to `grantBattleReward`, [2] skill points. `finishHeroTurn` pays them when all enemies
     * fall, except in the scripted battle.
     */
    private int[] rewards = new int[3];
    /**
     * Frames the escape result has been on screen; state 4 acts once it passes 40 and then zeroes
     * it.
     */
    private int escapeTimer;
    /**
     * Number of enemies in this battle; it indexes the `heroYs` row used for enemy placement.
     */
    private int enemyCount;
    /**
     * Pose per party slot, 0 to 7, advanced each frame by `updateHero`; `handleCommand(84)`
     * creates it fresh for each battle.
     */
    private int[] heroStates;
    private boolean attackPoseEnded;
    /**
     * 0 when a skill hits only `enemyIndex`, 1 when it hits every living enemy. It also picks the
     * branch in state 9 and the damage table in `applyDamage`; a plain attack forces it back to 0.
     */
    private int skillScope;
    /**
     * Last record made by `addFloatingText`; the same array also sits in `floatingTexts`.
     */
    private int[] pendingHit;
    /**
     * Floating numbers as int[5] records: [0] frame, [1] value, [2] kind (0 hit on an enemy, 1 hit
     * on a hero, 2 rising number), [3] x, [4] y. `drawFloatingTexts` advances and removes them.
     */
    private Vector floatingTexts = new Vector();
    /**
     * Window frame pieces, loaded while state 2 or 3 is drawn and dropped when the window closes
     * or an item is picked.
     */
    private Image[] menuImages;
    /**
     * Per hero: 12 skill images, three per skill, and 8 icons, two per skill (index 0 locked, 1
     * unlocked). `loadSkillImages` loads them and `releaseSkillImages` drops them.
     */
    private Image[] skillFrames0;
    private Image[] skillIcons0;
    private Image[] skillFrames1;
    private Image[] skillFrames2;
    private Image[] skillIcons1;
    private Image[] skillIcons2;
    private Image levelImage;
    private Image[] heroPortraits;
    private Image[] menuArrows;
    /**
     * Top-left of the skill and item window; `originY` rests at -214, above the screen, and
     * `animateMenuWindow` slides it down to 53.
     */
    private int originX;
    private int originY;
    private Image[] actionMenuImages;
    private Image[] actImages;
    private Image[] iconImages;
    private Image[] statusIcons;
    private Image[] rewardLabels;
    private Image slashImage;
    private Image[] hpBarImages;
    private boolean battleEnded;
    private byte subState;
    /**
     * Bob offsets for the item list's up and down arrows, indexed by `bobFrames[0]` and
     * `bobFrames[1]`.
     */
    private int[] menuBobX = {1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 2, 2, 1, 1};
    private int[] menuBobY = {-1, -1, -2, -2, -3, -3, -4, -4, -3, -3, -2, -2, -1, -1};
    private int[] cursorBobX = {1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 2, 2, 1, 1};
    private int[] cursorBobY = {-1, -1, -2, -2, -3, -3, -4, -4, -3, -3, -2, -2, -1, -1};
    /**
     * Per-frame indexes into the bob tables; only entries 0 and 1 are advanced, by
     * `animateMenuWindow`.
     */
    private int[] bobFrames = {0, 0, 0, 0};
    private int selectAnim;
    /**
     * Per list: index 0 is the item list, 1 the skill list. `selection` holds the chosen row and
     * `scrollOffsets` the first visible row.
     */
    private int[] scrollOffsets = {0, 0, 0, 0};
    private int[] selection = {0, 0, 0, 0};
    /**
     * Skill descriptions for party slot 0, indexed by `selection[1]` and scrolled under the skill
     * list; slots 1 and 2 use the next two arrays.
     */
    private String[] skillDescs0 = {
        "\u5355\u4f53\u653b\u51fb\u6280\u80fd\uff0c\u6d88\u8017MP25\uff0c\u9020\u6210180%\u5355\u4f53\u4f24\u5bb3",
        "\u7fa4\u4f53\u653b\u51fb\u6280\u80fd\uff0c\u6d88\u8017MP30\uff0c\u9020\u6210160%\u7fa4\u4f53\u4f24\u5bb3",
        "\u4e09\u56de\u5408\u5185\u4e8c\u500d\u5355\u4f53\u653b\u51fb\u529b",
        "\u7fa4\u4f53\u653b\u51fb\u6280\u80fd\uff0c\u6d88\u8017MP50\uff0c\u9020\u6210230%\u7fa4\u4f53\u4f24\u5bb3"
    };
    private String[] skillDescs1 = {
        "\u6062\u590d\u5355\u4f5380%\u751f\u547d\u503c\uff0c\u6d88\u8017MP20",
        "\u5c06\u5bd2\u51b0\u771f\u6c14\u6ce8\u5165\u5f13\u7bad\u4e2d\uff0c\u6d88\u8017MP35\uff0c\u9020\u6210250%\u5355\u4f53\u4f24\u5bb3",
        "\u6062\u590d\u7fa4\u4f5380%\u751f\u547d\u503c\uff0c\u6d88\u8017MP45",
        "\u7fa4\u4f53\u653b\u51fb\u6280\u80fd\uff0c\u9020\u6210\u6d88\u8017MP60\uff0c\u9020\u6210650%\u7fa4\u4f53\u4f24\u5bb3"
    };
    private String[] skillDescs2 = {
        "\u5355\u4f53\u653b\u51fb\u6280\u80fd\uff0c\u6d88\u8017MP15\uff0c\u9020\u6210150%\u5355\u4f53\u4f24\u5bb3",
        "\u6062\u590d\u5355\u4f53\u5f02\u5e38\u72b6\u6001\uff0c\u6d88\u8017MP25",
        "\u7fa4\u4f53\u653b\u51fb\u6280\u80fd\uff0c\u6d88\u8017MP35,\u9020\u6210180%\u7fa4\u4f53\u4f24\u5bb3",
        "\u7fa4\u4f53\u653b\u51fb\u6280\u80fd\uff0c\u6d88\u8017MP50\uff0c\u9020\u6210300%\u7fa4\u4f53\u4f24\u5bb3"
    };
    /**
     * Left x of the description marquee; it is reset to `originX + 100` on each key in the skill
     * menu.
     */
    private int textScrollX;
    /**
     * Height in px of the item description area; with `UiFrame.fontHeight` it sets `maxLines`.
     */
    private int listHeight = 55;
    /**
     * Wrapped item description lines; `refreshItemDesc` fills them and state 3 in `update` scrolls
     * them through `descY` when `descOverflow` is set.
     */
    private Vector descLines;
    private int descY;
    /**
     * 33 item images, indexed by item id (`Point.tileX`) and, from entry 24 on, by the item's
     * `level`.
     */
    private Image[] yaoImages;
    /**
     * Wrap width in px for item descriptions.
     */
    private int lineWidth = 100;
    private int maxLines;
    private boolean descOverflow;
    private boolean lastItemUsed;
    /**
     * Centered result panel of 120 × 40 px: `panelLeft` is (240 - 120) >> 1 = 60 and `panelTop` is
     * (320 - 40) >> 1 = 140, since `>>` binds looser than `-`.
     */
    private int panelW = 120;
    private int panelH = 40;
    private int panelLeft = 240 - panelW >> 1;
    private int panelTop = 320 - panelH >> 1;
    /**
     * Top of the reward rows; state 10 moves it up 3 px per frame from 106 to 25.
     */
    private int rewardPanelY = 106;
    /**
     * Ring animated under the acting hero in states 0 and 6.
     */
    private AnimatedSprite huanEffect;
    /**
     * Fire attack bolts: current positions, target offset per bolt, and per-bolt timers. A bolt
     * moves `hitOffsets / hitDuration` px per frame from (0,0) for `hitDuration` frames, then
     * bursts for 9 frames.
     */
    private int[][] hitPositions = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    private int[][] hitOffsets = {{168, 157}, {215, 206}, {195, 150}, {174, 241}, {164, 198}};
    private int[] hitTimers = new int[5];
    /**
     * Frames a projectile travels in `drawFireAttack` and `drawTripleStrike`; also the divisor of
     * their per-frame step.
     */
    private int hitDuration = 15;
    /**
     * Per strike: x, y, and in [2] the animation step that `drawTripleStrike` derives from the
     * strike's timer.
     */
    private int[][] hitPos = new int[3][3];
    /**
     * Each strike's target point. `drawTripleStrike` divides them by `hitDuration` to get the
     * per-frame step.
     */
    private int[][] strikeTargets = new int[3][2];
    /**
     * Per strike of `drawTripleStrike`: 0 idle, 1 to 15 travelling, 16 to 24 bursting. All three
     * are reset to 0 when the third burst ends.
     */
    private int[] strikeTimers = new int[3];
    /**
     * Hit effect drawn over heroes in pose 4 and copied into each enemy's `hitEffect`; it is
     * created on the first battle set-up.
     */
    private AnimatedSprite resultEffect;
    /**
     * Counts frames in state 0 for the status ticks in `update`.
     */
    private int turnTimer;
    /**
     * Party slot and stat-1 cost paid for a skill that still awaits an enemy target, so that a
     * cancel in state 8 can refund it; the refund zeroes `pendingRefund`.
     */
    private int refundSlot;
    private int pendingRefund;
    /**
     * Item chosen in state 3: `tileX` is its id and key into `UiFrame.itemTable`, `tileY` the
     * count shown in the list. Its table entry supplies `defense` as the target mode, `kind`, and
     * `exp` and `hp` as percentages of max stats 0 and 1.
     */
    private Point selectedItem;
    private SaveSlot selectedItemInfo;
    /**
     * From the item's `defense`: 1 is used at once without choosing a target and shows numbers
     * over every living member; any other value first asks for a target in state 7.
     */
    private int itemTargetMode;
    /**
     * Counts frames for the blinking command icon in the scripted battle.
     */
    private int blinkCounter;
    /**
     * Set while the rain skill plays; `paint` then covers the background with black.
     */
    private boolean blackout;
    /**
     * Frames waited after the reward panel stops before victory handling starts.
     */
    private int idleCounter;
    /**
     * `victory` is raised once when the reward panel ends; `victoryShown` asks `handleVictory` for
     * the next level-up check and is set again by confirm in state 13.
     */
    private boolean victory;
    private boolean victoryShown;
    /**
     * Result of `checkLevelUp`: [0] the slot of the hero who rose, or a negative value when none
     * did, [1] the new level.
     */
    private int[] levelUpInfo;
    /**
     * Shake step in px; with `shakeTimer` at 16 the offset swings -5, 0, -5, 0 and so on, ending
     * back at 0.
     */
    private int speed = 5;
    private int shakeTimer;
    /**
     * Sprites for the current skill's effect, loaded by `loadSkillSprites` only while null and
     * freed by `releaseEffects` when the skill ends.
     */
    private AnimatedSprite[] skillEffects;
    /**
     * Per party slot, how many more plain attacks deal double damage; slot 0's third skill sets 3
     * on its target and each boosted attack uses one.
     */
    private int[] extraHits = {0, 0, 0};
    /**
     * Four copies of an effect, jittered around the screen by the fourth skills of slots 0 and 2.
     */
    private AnimatedSprite[] skillEffects2;
    private AnimatedSprite[] strikeEffects;
    /**
     * Rain skill: horizontal shift, growing 5 px per frame, and a phase into `rainYOffsets` that
     * sways each row.
     */
    private int rainOffset;
    private int rainFrame;
    private int[] rainYOffsets = {2, 4, 6, 4, 2, 0};
    /**
     * Set once the acting enemy's strike has been resolved; the following 30 frames are a pause
     * before the next actor.
     */
    private boolean attackDone;
    /**
     * Arc scale for hit numbers: x moves 4 px and y 7 px per unit of `floatPaths`.
     */
    private int floatSpeedX = 4;
    private int shakeSpeedY = 7;
    private int floatIndex;
    /**
     * Arc path for hit numbers as {x units, y units} per frame; a number is dropped at frame 13.
     */
    private int[][] floatPaths = {{1, 2}, {2, 4}, {3, 6}, {4, 8}, {4, 6}, {5, 4}, {6, 2}, {7, 0}, {8, 3}, {9, 0}, {10, 2}, {11, 0}, {12, 1}, {13, 0}};
    /**
     * Rise in px per frame for kind-2 numbers and for the miss image.
     */
    private int[] floatHeights = {1, 10, 25, 45, 65, 75, 75, 75, 75, 75, 75};
    /**
     * Step of the scripted battle in `update`, 0 to 4; at 4 normal input returns.
     */
    private int phaseCounter;

    public Cutscene(GameScreen game) {
        this.game = game;
    }

    private void refreshItemDesc() {
        SaveSlot itemInfo = null;
        if (this.game.scene.items != null && this.game.scene.items.size() != 0) {
            Point item = (Point) this.game.scene.items.elementAt(this.selection[0]);
            // The table is keyed by an Integer built from the id's decimal text.
            itemInfo = (SaveSlot) UiFrame.itemTable.get(Integer.valueOf("" + item.tileX));
        }

        if (itemInfo != null) {
            this.descLines = StringUtil.wrapText(itemInfo.text, UiFrame.font, this.lineWidth, "~");
            this.maxLines = this.listHeight / UiFrame.fontHeight - 1;
            if (this.descLines.size() > this.maxLines) {
                this.descOverflow = true;
                this.descY = this.originY + 150;
                return;
            }
            this.descOverflow = false;
        }
    }

    /**
     * Entering state 0 also resets `phase`, so the command bar slides in again from below.
     */
    private void setState(int newState) {
        this.state = newState;
        if (newState == 0) {
            this.phase = 0;
        }
    }

    /**
     * Returns cursors, window and command bar to their starting places. It runs when a battle is
     * set up and on each way out of one.
     */
    private void resetBattle() {
        this.cursorPos = 0;
        this.heroIndex = 0;
        this.enemyIndex = 0;
        this.targetIndex = 0;
        this.subState = 0;
        this.textScrollX = this.originX + 100;
        this.lastItemUsed = false;
        this.rewardPanelY = 106;
        this.barX = 68;
        // `barY` starts at 320, below the screen, and slides up to `barTargetY`.
        this.barY = 320;
        this.barTargetY = 210;
        this.phase = 0;

        // Any hero at hp 0 or below is put back to 1, for all three slots whatever the party size.
        for (int i = 0; i < 3; ++i) {
            if (this.game.scene.partyStats[i][0] <= 0) {
                this.game.scene.partyStats[i][0] = 1;
            }
        }
    }

    /**
     * Places each party member at its home for the party size, and every enemy at `enemyX` on the
     * row for the enemy count; three enemies stand at y 120, 160 and 210.
     */
    private void layoutCombatants() {
        for (int i = 0; i < this.game.scene.partySize; ++i) {
            int slot;
            // Negative slots from `getPartySlot` are skipped.
            if ((slot = this.game.scene.getPartySlot(i)) >= 0) {
                this.game.scene.partySprites[slot].setPosition(this.heroXs[this.game.scene.partySize - 1][i],
                        this.heroYs[this.game.scene.partySize - 1][i]);
            }
        }

        for (int i = 0; i < this.enemyCount; ++i) {
            this.enemies[i].offsetX = this.enemyX;
            this.enemies[i].offsetY = this.heroYs[this.enemyCount - 1][i];
        }
    }

    /**
     * Stores poses 0 to 7 for one slot; any other value leaves the pose unchanged.
     */
    private void setHeroState(int slot, int heroState) {
        switch (heroState) {
        case 0:
            this.heroStates[slot] = 0;
            return;
        case 1:
            this.heroStates[slot] = 1;
            return;
        case 2:
            this.heroStates[slot] = 2;
            return;
        case 3:
            this.heroStates[slot] = 3;
            return;
        case 4:
            this.heroStates[slot] = 4;
            return;
        case 5:
            this.heroStates[slot] = 5;
            return;
        case 6:
            this.heroStates[slot] = 6;
            return;
        case 7:
            this.heroStates[slot] = 7;
            break;
        default:
            break;
        }
    }

    /**
     * Per-frame pose machine for one hero. 1 and 4 play once and return to idle. 2 plays the
     * attack and then sets `attackPoseEnded`, which ends the attack in state 5. 3 is held. 5 plays
     * once and moves to 6. 6 is held until `revivePending`.
     */
    private void updateHero(int slot) {
        // A hero at 0 hp or below is put into pose 5 every frame until it reaches 6, so it falls
        // once and then stays down.
        if (this.game.scene.partyStats[slot][0] <= 0 && this.heroStates[slot] != 6) {
            this.heroStates[slot] = 5;
        }

        switch (this.heroStates[slot]) {
        case 0:
            this.game.scene.partySprites[slot].setAction(0);
            return;
        case 1:
            this.game.scene.partySprites[slot].setAction(1);
            if (this.isAnimationDone(slot)) {
                this.heroStates[slot] = 0;
                return;
            }
            break;
        case 2:
            this.game.scene.partySprites[slot].setAction(2);
            if (this.isAnimationDone(slot)) {
                this.heroStates[slot] = 0;
                this.attackPoseEnded = true;
                return;
            }
            break;
        case 3:
            this.game.scene.partySprites[slot].setAction(3);
            return;
        case 4:
            this.game.scene.partySprites[slot].setAction(4);
            if (this.isAnimationDone(slot)) {
                this.heroStates[slot] = 0;
                return;
            }
            break;
        case 5:
            this.game.scene.partySprites[slot].setAction(5);
            if (this.isAnimationDone(slot)) {
                this.heroStates[slot] = 6;
                return;
            }
            break;
        case 6:
            this.game.scene.partySprites[slot].setAction(6);
            // `revivePending` is set by `useSelectedItem` for item kinds 18 and 19. Its single use here
            // lifts one downed hero back to idle and clears the flag.
            if (this.revivePending) {
                this.heroStates[slot] = 0;
                this.revivePending = false;
                return;
            }
            break;
        case 7:
            this.game.scene.partySprites[slot].setAction(7);
            break;
        default:
            break;
        }
    }

    /**
     * True when the slot's sprite shows the last frame of its current action.
     */
    private boolean isAnimationDone(int slot) {
        return this.game.scene.partySprites[slot].getFrame() == this.game.scene.partySprites[slot].getFrameCount() - 1;
    }

    /**
     * Per-frame logic that draws nothing: status ticks, shake, the scripted battle, the command
     * bar, the menu windows and the reward panel. Turn resolution lives in `paint`.
     */
    public final void update() {
        // status damage ticks while the command menu is open
        if (this.state == 0) {
            ++this.turnTimer;
            // One status tick every 31 frames. Each hero with `statusEffects[i][0]` set loses 1 hp per
            // tick.
            if (this.turnTimer > 30) {
                this.turnTimer = 0;
                for (int i = 0; i < 3; ++i) {
                    if (this.game.scene.statusEffects[i][0] > 0) {
                        if (this.game.scene.partyStats[i][0] > 0) {
                            --this.game.scene.partyStats[i][0];
                        } else if (this.allHeroesDead()) {
                            if (!this.battleEnded) {
                                this.battleEnded = true;
                                GameCore.instance.startFade(1);
                                this.setState(14);
                            }
                        } else if (i == this.game.scene.getPartySlot(this.heroIndex)) {
                            // The active hero, once at 0 hp, passes its turn to the next living hero.
                            this.nextHero();
                        }
                    }
                }
            }
        }

        // Screen shake: the offset moves by `speed` in alternating directions each frame, and an
        // even start such as 16 brings it back to where it began.
        if (this.shakeTimer > 0) {
            --this.shakeTimer;
            this.shakeOffset = this.shakeTimer % 2 == 0 ? this.shakeOffset + this.speed : this.shakeOffset - this.speed;
        }

        // Scripted battle: messages 18 to 21 appear one after another. Each step waits for a
        // condition and then places the command cursor on a fixed command. `handleKey` accepts only
        // confirm while this is running.
        if (this.game.tutorialBattle) {
            switch (this.phaseCounter) {
            case 0:
                if (this.game.battleReady) {
                    GameCore.instance.showMessage(18);
                    ++this.phaseCounter;
                }
                break;
            case 1:
                if (this.enemies[0].hp <= 0 && this.turnReady) {
                    this.cursorPos = 1;
                    GameCore.instance.showMessage(19);
                    this.turnReady = false;
                    ++this.phaseCounter;
                }
                break;
            case 2:
                if (this.enemies[1].hp <= 0 && this.turnReady) {
                    this.cursorPos = 3;
                    GameCore.instance.showMessage(20);
                    this.turnReady = false;
                    ++this.phaseCounter;
                }
                break;
            case 3:
                if (this.turnReady) {
                    this.cursorPos = 2;
                    GameCore.instance.showMessage(21);
                    ++this.phaseCounter;
                }
                break;
            default:
                break;
            }
        }

        switch (this.state) {
        case 0:
            // Phase 0 slides the command bar up 10 px per frame until it reaches `barTargetY`.
            // Phase 1 waits for confirm. Phase 2 slides it down and then acts on the chosen
            // command.
            if (this.phase == 0) {
                this.barY -= 10;
                if (this.barY <= this.barTargetY) {
                    this.barY = this.barTargetY;
                    this.phase = 1;
                }
                return;
            }

            if (this.phase == 2) {
                this.barY += 10;
                if (this.barY >= 320) {
                    this.barY = 320;
                    // The chosen command runs only once the bar is fully off screen.
                    switch (this.cursorPos) {
                    case 0:
                        this.setState(1);
                        return;
                    case 1:
                        this.setState(2);
                        return;
                    case 2:
                        this.refreshItemDesc();
                        this.setState(3);
                        return;
                    // Command 3 holds pose 3 for this hero and ends its turn; the next enemy
                    // strike on it deals half of what is left after defense.
                    case 3:
                        this.setHeroState(this.game.scene.getPartySlot(this.heroIndex), 3);
                        this.nextHero();
                        return;
                    case 4:
                        this.setState(4);
                        // In story battles the escape is refused without a roll and `resultIndex`
                        // 2 is shown.
                        if (this.game.storyBattle) {
                            this.resultIndex = 2;
                            return;
                        }

                        // Escape succeeds when the roll is below `escapeChance`, which is set to 50
                        // when each battle is set up.
                        if (UiFrame.randomExcept(-1, 100) < this.escapeChance) {
                            this.escaped = true;
                            this.resultIndex = 0;
                            return;
                        }

                        this.escaped = false;
                        this.resultIndex = 1;
                        return;
                    default:
                        return;
                    }
                }
            }
            return;
        case 1:
            this.advanceBounce();
            return;
        case 2:
            this.animateMenuWindow();
            return;
        case 3:
            // Long descriptions scroll up 1 px per frame and wrap: with 4 lines of 16 px the text
            // restarts at originY + 190 once its top reaches originY + 69.
            if (this.descOverflow) {
                if (this.descY <= this.originY + 133 - this.descLines.size() * UiFrame.fontHeight) {
                    this.descY = this.originY + 190;
                } else {
                    --this.descY;
                }
            } else {
                // Short descriptions stay fixed at originY + 132.
                this.descY = this.originY + 132;
            }

            this.animateMenuWindow();
            return;
        case 4:
            return;
        case 7:
        case 8:
            this.advanceBounce();
            return;
        case 9:
            return;
        case 10:
            // Reward rows rise 3 px per frame to y 25, then wait 21 frames before state 13 starts
            // victory handling; `victory` is raised only on the first pass.
            this.rewardPanelY -= 3;
            if (this.rewardPanelY <= 25) {
                this.rewardPanelY = 25;
                if (++this.idleCounter > 20) {
                    this.idleCounter = 0;
                    this.setState(13);
                    if (!this.victory) {
                        this.victory = true;
                        this.victoryShown = true;
                        return;
                    }
                }
            }
            return;
        case 11:
            return;
        case 12:
            this.advanceBounce();
            return;
        default:
            return;
        }
    }

    /**
     * Cycles `bounceIndex` through 0 to 13.
     */
    private void advanceBounce() {
        if (this.bounceIndex < this.bounceOffsets.length - 1) {
            ++this.bounceIndex;
            return;
        }
        this.bounceIndex = 0;
    }

    /**
     * Bobs the list arrows, then moves the window: subState 0 drops it 80 px per frame to y 53
     * (from -214 that is -134, -54, 26, then clamped, four frames), 1 leaves it still, 2 raises it
     * 80 px per frame and, once at -214, frees the menu, skill and item images and returns to
     * state 0.
     */
    private void animateMenuWindow() {
        if (this.bobFrames[0] < this.menuBobX.length - 1) {
            ++this.bobFrames[0];
        } else {
            this.bobFrames[0] = 0;
        }

        if (this.bobFrames[1] < this.menuBobY.length - 1) {
            ++this.bobFrames[1];
        } else {
            this.bobFrames[1] = 0;
        }

        if (this.subState == 0) {
            this.originY += 80;
            if (this.originY >= 53) {
                this.originY = 53;
                this.subState = 1;
            }
        } else if (this.subState == 2) {
            if (this.originY > -214) {
                this.originY -= 80;
                return;
            }
            this.originY = -214;
            this.subState = 0;
            this.releaseSkillImages();
            this.releaseMenuImages();
            this.releaseYaoImages();
            this.setState(0);
        }
    }

    /**
     * Handles one key per call. -5 and 53 confirm, -1 and 50 move up, -2 and 56 down, -3 and 52
     * left, -4 and 54 right, and -7 backs out; 50 to 56 are the codes of the digit keys 2, 4, 5, 6
     * and 8. Each state reads only the keys it lists.
     */
    public final void handleKey(int key) {
        // While a message shows, keys only dismiss it, and only confirm does that. State 13 is
        // exempt so that its confirm can step through level-up messages.
        if (this.state != 13 && GameCore.instance.hasMessage) {
            if (key == -5 || key == 53) {
                GameCore.instance.hasMessage = false;
            }
            return;
        }

        // While the scripted battle's four lessons run only confirm is accepted, so the player
        // cannot move off the forced command; after them the commands are free again.
        if (this.game.tutorialBattle && this.phaseCounter < 4 && key != -5 && key != 53) {
            return;
        }

        switch (this.state) {
        case 0:
            switch (key) {
            case -5:
            case 53:
                if (this.phase == 1) {
                    this.phase = 2;
                }
                break;
            case -4:
            case -2:
            case 54:
            case 56:
                // Five commands, wrapping: right or down from 4 goes to 0, left or up from 0 goes
                // to 4.
                this.cursorPos = this.cursorPos < 4 ? this.cursorPos + 1 : 0;
                break;
            case -3:
            case -1:
            case 50:
            case 52:
                this.cursorPos = this.cursorPos > 0 ? this.cursorPos - 1 : 4;
                break;
            default:
                break;
            }
            return;
        case 1:
            switch (key) {
            // Cancel returns to the command bar with the target reset to the first enemy.
            case -7:
                this.enemyIndex = 0;
                this.setState(0);
                break;
            case -6:
                break;
            case -5:
            case 53:
                // `attackPoseEnded` is cleared so state 5 plays the attack animation rather than
                // ending the turn at once.
                this.setState(5);
                this.attackPoseEnded = false;
                break;
            case -4:
            case -2:
            case 54:
            case 56:
                // Moves to the next enemy with hp above 0, wrapping; the loop needs at least one
                // living enemy to stop.
                this.enemyIndex = this.enemyIndex < this.enemyCount - 1 ? this.enemyIndex + 1 : 0;
                while (this.enemies[this.enemyIndex].hp <= 0) {
                    this.enemyIndex = this.enemyIndex < this.enemyCount - 1 ? this.enemyIndex + 1 : 0;
                }
                break;
            case -3:
            case -1:
            case 50:
            case 52:
                this.enemyIndex = this.enemyIndex > 0 ? this.enemyIndex - 1 : this.enemyCount - 1;
                while (this.enemies[this.enemyIndex].hp <= 0) {
                    this.enemyIndex = this.enemyIndex > 0 ? this.enemyIndex - 1 : this.enemyCount - 1;
                }
                break;
            default:
                break;
            }
            return;
        case 2:
            switch (key) {
            // Cancel starts the window's slide out; `animateMenuWindow` returns to state 0 once it
            // is gone.
            case -7:
                this.subState = 2;
                this.selection[1] = 0;
                this.scrollOffsets[1] = 0;
                this.selectAnim = 0;
                this.phase = 0;
                break;
            case -5:
            case 53: {
                // A skill is refused with message 52 while the hero's `statusEffects` entry 2 is set.
                // Enemies of type 2 can set it.
                int slot = this.game.scene.getPartySlot(this.heroIndex);
                if (this.game.scene.statusEffects[slot][2] > 0) {
                    GameCore.instance.showMessage(52);
                    break;
                }

                // Only a `partySkills` value of 1 can be cast; other values show message 6. The
                // hero also needs at least the `skillMpCosts` cost in stat 1, or message 2 is
                // shown.
                if (this.game.scene.partySkills[slot][this.selection[1]] == 1) {
                    if (this.game.scene.partyStats[slot][1] >= this.game.scene.skillMpCosts[slot][this.selection[1]]) {
                        this.selectEnemy();
                        if (slot == 0) {
                            if (this.selection[1] == 0) {
                                // The next state depends on hero and skill: 8 asks for an enemy, 9
                                // plays at once, 12 asks for a party member. `skillScope` 0
                                // strikes one enemy and 1 strikes every living enemy.
                                this.setState(8);
                                this.skillScope = 0;
                            } else if (this.selection[1] == 1) {
                                this.setState(9);
                                this.skillScope = 1;
                            } else if (this.selection[1] == 2) {
                                this.setState(9);
                                this.skillScope = 0;
                            } else {
                                this.setState(9);
                                this.skillScope = 1;
                            }
                        } else if (slot == 1) {
                            if (this.selection[1] == 0) {
                                this.setState(12);
                                this.skillScope = 0;
                            } else if (this.selection[1] == 1) {
                                this.setState(8);
                                this.skillScope = 0;
                            } else if (this.selection[1] == 2 || this.selection[1] == 3) {
                                this.setState(9);
                                this.skillScope = 1;
                            }
                        } else if (slot == 2) {
                            if (this.selection[1] == 0) {
                                this.setState(8);
                                this.skillScope = 0;
                            } else if (this.selection[1] == 1) {
                                this.setState(12);
                                this.skillScope = 0;
                            } else {
                                this.setState(9);
                                this.skillScope = 1;
                            }
                        }

                        if (!GameCore.instance.hasMessage) {
                            this.battlePhase = 0;
                            if (this.state != 12) {
                                this.refundSlot = slot;
                                // The cost is remembered so that cancelling the enemy choice in
                                // `handleEnemyTargetKey` can give it back.
                                this.pendingRefund = this.game.scene.skillMpCosts[slot][this.selection[1]];
                                this.game.scene.partyStats[slot][1] -= this.pendingRefund;
                            }

                            if (this.game.scene.partyStats[slot][1] <= 0) {
                                this.game.scene.partyStats[slot][1] = 0;
                            }

                            this.releaseSkillImages();
                        }
                        break;
                    }

                    GameCore.instance.showMessage(2);
                    break;
                }

                GameCore.instance.showMessage(6);
                break;
            }
            case -2:
            case 56:
                // Four skills with three rows shown: stepping onto row 3 scrolls the list by one.
                if (this.selection[1] < 3) {
                    ++this.selection[1];
                    if (this.selection[1] > 2) {
                        ++this.scrollOffsets[1];
                    }
                }
                break;
            case -1:
            case 50:
                if (this.selection[1] > 0) {
                    --this.selection[1];
                    if (this.scrollOffsets[1] > 0) {
                        --this.scrollOffsets[1];
                    }
                }
                break;
            default:
                break;
            }

            this.textScrollX = this.originX + 100;
            return;
        case 3:
            switch (key) {
            case -7:
                // Cancel slides the window out and resets the item cursor.
                this.subState = 2;
                this.selection[0] = 0;
                this.scrollOffsets[0] = 0;
                break;
            case -5:
            case 53:
                if (this.game.scene.items != null && this.game.scene.items.size() != 0) {
                    this.selectedItem = (Point) this.game.scene.items.elementAt(this.selection[0]);
                    this.selectedItemInfo = (SaveSlot) UiFrame.itemTable.get(Integer.valueOf("" + this.selectedItem.tileX));
                    this.itemTargetMode = this.selectedItemInfo.defense;
                    this.releaseMenuImages();
                    this.releaseYaoImages();
                    // Only target mode 1 acts at once; every other mode asks for a party member in
                    // state 7. The window images are freed first because the window is leaving
                    // either way.
                    if (this.itemTargetMode > 5) {
                        this.setState(7);
                        break;
                    }

                    if (this.itemTargetMode > 1) {
                        this.setState(7);
                        break;
                    }

                    if (this.itemTargetMode == 0) {
                        this.setState(7);
                        break;
                    }

                    if (this.itemTargetMode == 1) {
                        // `lastItemUsed` is set by `useSelectedItem` when the stack held one item, and
                        // cleared when the next hero's turn starts. While it is set, the use is
                        // refused with message 0.
                        if (this.lastItemUsed) {
                            GameCore.instance.showMessage(0);
                            break;
                        }

                        this.useSelectedItem();
                    }
                }
                break;
            case -2:
            case 56:
                // Five rows are visible; moving past row 4 scrolls by one row.
                if (this.selection[0] < this.game.scene.items.size() - 1) {
                    ++this.selection[0];
                    if (this.selection[0] > 4) {
                        ++this.scrollOffsets[0];
                    }
                }
                break;
            case -1:
            case 50:
                if (this.selection[0] > 0) {
                    --this.selection[0];
                    if (this.scrollOffsets[0] > 0) {
                        --this.scrollOffsets[0];
                    }
                }
                break;
            default:
                break;
            }

            // The description follows the cursor after every key in this state.
            this.refreshItemDesc();
            return;
        case 7:
            switch (key) {
            case -7:
                // Cancel returns to the bar and clears the one-use block and the target.
                this.setState(0);
                this.lastItemUsed = false;
                this.targetIndex = 0;
                break;
            case -6:
            case -4:
            case -3:
            case 52:
            case 54:
                break;
            case -5:
            case 53:
                if (this.lastItemUsed) {
                    GameCore.instance.showMessage(0);
                    break;
                }

                this.useSelectedItem();
                break;
            case -2:
            case 56:
                // Targets cycle through party order, downed members included; `useSelectedItem`
                // refuses the ones an item cannot act on.
                this.targetIndex = this.targetIndex < this.game.scene.partySize - 1 ? this.targetIndex + 1 : 0;
                break;
            case -1:
            case 50:
                this.targetIndex = this.targetIndex > 0 ? this.targetIndex - 1 : this.game.scene.partySize - 1;
                break;
            default:
                break;
            }
            return;
        case 8:
            this.handleEnemyTargetKey(key);
            return;
        case 12:
            switch (key) {
            case -7:
                this.setState(2);
                this.targetIndex = 0;
                break;
            case -6:
                break;
            case -5:
            case 53: {
                int slot;
                // `pendingConfirm` is set for both party-target skills, hero slot 1's first and
                // hero slot 2's second. That path requires a living target (otherwise message 16)
                // and takes the skill cost here, clamped at 0.
                if ((slot = this.game.scene.getPartySlot(this.heroIndex)) == 1 && this.selection[1] == 0
                        || slot == 2 && this.selection[1] == 1) {
                    this.pendingConfirm = true;
                }

                if (this.pendingConfirm) {
                    if (this.game.scene.partyStats[this.game.scene.getPartySlot(this.targetIndex)][0] > 0) {
                        this.game.scene.partyStats[slot][1] -= this.game.scene.skillMpCosts[slot][this.selection[1]];
                        if (this.game.scene.partyStats[slot][1] <= 0) {
                            this.game.scene.partyStats[slot][1] = 0;
                        }

                        this.setState(9);
                        break;
                    }

                    GameCore.instance.showMessage(16);
                    break;
                }

                this.setState(9);
                break;
            }
            case -4:
            case -2:
            case 54:
            case 56:
                this.targetIndex = this.targetIndex < this.game.scene.partySize - 1 ? this.targetIndex + 1 : 0;
                break;
            case -3:
            case -1:
            case 50:
            case 52:
                this.targetIndex = this.targetIndex > 0 ? this.targetIndex - 1 : this.game.scene.partySize - 1;
                break;
            default:
                break;
            }
            return;
        case 13:
            // Confirm asks `handleVictory` for the next level-up check.
            if (!this.victoryShown && this.victory && (key == -5 || key == 53)) {
                this.victoryShown = true;
                return;
            }
            break;
        case 15:
            // Load prompt: -6 opens the save-slot list, -7 leaves the battle.
            if (key == -6) {
                this.setState(17);
                GameCore.instance.loadSaveImages();
                return;
            }

            if (key == -7) {
                this.exitBattle();
                return;
            }
            break;
        case 17:
            switch (key) {
            case -7:
                // Cancel leaves the battle and frees the save-menu images.
                this.exitBattle();
                GameCore.instance.releaseSaveImages();
                break;
            case -6:
            case -5:
            case 53:
                // A slot whose first date entry is 0 holds no save and shows message 14; otherwise
                // the battle ends and scene 7 is entered with `MenuScreen.startRequested` set.
                if (GameCore.instance.saveDates[GameCore.instance.selectedSlot][0] != 0) {
                    MenuScreen.startRequested = true;
                    GameCore.instance.gameScreen = null;
                    GameCore.instance.switchScene(7);
                    this.game.scene.battleMode = false;
                    this.resetBattle();
                    return;
                }

                MenuScreen.startRequested = false;
                GameCore.instance.showMessage(14);
                return;
            case -4:
            case -2:
            case 54:
            case 56:
                // Three save slots, wrapping.
                GameCore.instance.selectedSlot = GameCore.instance.selectedSlot < 2 ? GameCore.instance.selectedSlot + 1 : 0;
                return;
            case -3:
            case -1:
            case 50:
            case 52:
                GameCore.instance.selectedSlot = GameCore.instance.selectedSlot > 0 ? GameCore.instance.selectedSlot - 1 : 2;
                return;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Keys for state 8, choosing the enemy a skill will hit; moving skips enemies at 0 hp as in
     * state 1.
     */
    private void handleEnemyTargetKey(int key) {
        switch (key) {
        case -7:
            // give back the MP paid for the skill when the target choice is cancelled
            if (this.pendingRefund > 0) {
                this.game.scene.partyStats[this.refundSlot][1] += this.pendingRefund;
                this.pendingRefund = 0;
            }

            this.enemyIndex = 0;
            this.setState(0);
            break;
        case -6:
            return;
        case -5:
        case 53:
            // Confirm plays the skill; its cost was already taken when it was picked.
            this.setState(9);
            return;
        case -4:
        case -2:
        case 54:
        case 56:
            this.enemyIndex = this.enemyIndex < this.enemyCount - 1 ? this.enemyIndex + 1 : 0;
            while (this.enemies[this.enemyIndex].hp <= 0) {
                this.enemyIndex = this.enemyIndex < this.enemyCount - 1 ? this.enemyIndex + 1 : 0;
            }
            break;
        case -3:
        case -1:
        case 50:
        case 52:
            this.enemyIndex = this.enemyIndex > 0 ? this.enemyIndex - 1 : this.enemyCount - 1;
            while (this.enemies[this.enemyIndex].hp <= 0) {
                this.enemyIndex = this.enemyIndex > 0 ? this.enemyIndex - 1 : this.enemyCount - 1;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Applies the chosen item to `targetIndex`, or in target mode 1 to the party, and ends the
     * hero's turn. Nothing happens unless the list has items and `hasItem` confirms the id. A
     * refused use shows a message and returns to state 0 with the item kept and the turn not
     * spent.
     */
    private void useSelectedItem() {
        if (this.game.scene.items != null && this.game.scene.items.size() != 0
                && this.game.scene.hasItem(this.selectedItem.tileX, 1, 0)) {
            // Using the last item of a stack sets `lastItemUsed`, which blocks further uses until the
            // next hero's turn.
            if (this.selectedItem.tileY == 1) {
                this.lastItemUsed = true;
            }

            // Kinds 0 to 7 need a living target, kinds 18 and 19 follow the `exp` rule in the last
            // branch, and kinds outside these ranges pass unchecked.
            if (this.selectedItemInfo.kind != 18 && this.selectedItemInfo.kind != 19) {
                // Kinds 14–16 each need a non-zero `statusEffects` entry 0, 1 or 2 on the target. Kind
                // 17 is refused only when all three are zero.
                if (this.selectedItemInfo.kind >= 14 && this.selectedItemInfo.kind <= 17) {
                    if (this.selectedItemInfo.kind == 14 && this.game.scene.statusEffects[this.game.scene.getPartySlot(this.targetIndex)][0] == 0) {
                        GameCore.instance.showMessage(11);
                        this.setState(0);
                        return;
                    }

                    if (this.selectedItemInfo.kind == 15 && this.game.scene.statusEffects[this.game.scene.getPartySlot(this.targetIndex)][1] == 0) {
                        this.setState(0);
                        GameCore.instance.showMessage(11);
                        return;
                    }

                    if (this.selectedItemInfo.kind == 16 && this.game.scene.statusEffects[this.game.scene.getPartySlot(this.targetIndex)][2] == 0) {
                        this.setState(0);
                        GameCore.instance.showMessage(11);
                        return;
                    }

                    if (this.selectedItemInfo.kind == 17 && this.game.scene.statusEffects[this.game.scene.getPartySlot(this.targetIndex)][0] == 0
                            && this.game.scene.statusEffects[this.game.scene.getPartySlot(this.targetIndex)][1] == 0
                            && this.game.scene.statusEffects[this.game.scene.getPartySlot(this.targetIndex)][2] == 0) {
                        this.setState(0);
                        GameCore.instance.showMessage(11);
                        return;
                    }
                } else if (this.selectedItemInfo.kind >= 0 && this.selectedItemInfo.kind <= 7
                        && this.game.scene.partyStats[this.game.scene.getPartySlot(this.targetIndex)][0] <= 0) {
                    this.setState(0);
                    GameCore.instance.showMessage(9);
                    return;
                }
            } else if (this.selectedItemInfo.exp > 100
                    && this.game.scene.partyStats[this.game.scene.getPartySlot(this.targetIndex)][0] > 0
                    || this.selectedItemInfo.exp < 100
                    && this.game.scene.partyStats[this.game.scene.getPartySlot(this.targetIndex)][0] <= 0) {
                // For kinds 18 and 19 the `exp` field picks the target: above 100 only a downed
                // hero, below 100 only a living one, exactly 100 either. An item with exp 50 used
                // on a hero at 0 hp is refused with message 9.
                this.setState(0);
                GameCore.instance.showMessage(9);
                return;
            }

            // One item leaves the bag before `useItem` applies it to the target's slot; the
            // numbers below are only the display.
            this.game.scene.removeItem(this.selectedItem.tileX, 1, 0);
            this.game.scene.useItem(this.selectedItem.tileX, this.game.scene.getPartySlot(this.targetIndex), 0);
            if (this.itemTargetMode == 0) {
                int slot = this.game.scene.getPartySlot(this.targetIndex);
                int x = this.game.scene.partySprites[slot].getX();
                int y = this.game.scene.partySprites[slot].getY();
                int height = this.game.scene.partySprites[slot].getHeight();
                // Shown amounts are percentages of the target's max stats, `exp` of stat 0 and
                // `hp` of stat 1: max stat 0 of 600 with exp 30 shows 180, drawn 30 px above the
                // stat-1 number.
                if (this.selectedItemInfo.exp > 0 && this.selectedItemInfo.hp > 0) {
                    this.addFloatingText(this.game.scene.partyMaxStats[slot][0] * this.selectedItemInfo.exp / 100, 2, x, y - height - 30);
                    this.addFloatingText(this.game.scene.partyMaxStats[slot][1] * this.selectedItemInfo.hp / 100, 2, x, y - height);
                } else if (this.selectedItemInfo.exp > 0) {
                    this.addFloatingText(this.game.scene.partyMaxStats[slot][0] * this.selectedItemInfo.exp / 100, 2, x, y - height - 30);
                } else if (this.selectedItemInfo.hp > 0) {
                    this.addFloatingText(this.game.scene.partyMaxStats[slot][1] * this.selectedItemInfo.hp / 100, 2, x, y - height);
                }

                // Kinds 18 and 19 raise `revivePending`, which lets `updateHero` bring a downed
                // hero back to idle.
                if (this.selectedItemInfo.kind == 18 || this.selectedItemInfo.kind == 19) {
                    this.revivePending = true;
                }
            } else if (this.itemTargetMode == 1) {
                // Mode 1 shows the same numbers over each living member in turn.
                for (int i = 0; i < this.game.scene.partySize; ++i) {
                    if (this.game.scene.partyStats[this.game.scene.getPartySlot(i)][0] > 0) {
                        int slot = this.game.scene.getPartySlot(i);
                        int x = this.game.scene.partySprites[slot].getX();
                        int y = this.game.scene.partySprites[slot].getY();
                        int height = this.game.scene.partySprites[slot].getHeight();
                        if (this.selectedItemInfo.exp > 0 && this.selectedItemInfo.hp > 0) {
                            this.addFloatingText(this.game.scene.partyMaxStats[slot][0] * this.selectedItemInfo.exp / 100, 2, x, y - height - 30);
                            this.addFloatingText(this.game.scene.partyMaxStats[slot][1] * this.selectedItemInfo.hp / 100, 2, x, y - height);
                        } else if (this.selectedItemInfo.exp > 0) {
                            this.addFloatingText(this.game.scene.partyMaxStats[slot][0] * this.selectedItemInfo.exp / 100, 2, x, y - height - 30);
                        } else if (this.selectedItemInfo.hp > 0) {
                            this.addFloatingText(this.game.scene.partyMaxStats[slot][1] * this.selectedItemInfo.hp / 100, 2, x, y - height);
                        }
                    }
                }
            }

            // Using an item ends the hero's turn.
            this.nextHero();
            // After the last of a stack is used the list can be one shorter, so the cursor steps
            // back onto it.
            if (this.selection[0] > this.game.scene.items.size() - 1 && this.selection[0] > 0) {
                --this.selection[0];
            }
        }
    }

    /**
     * Draws one frame and runs the turn logic that depends on animation frames: enemy strikes in
     * state 6, hero attacks in 5 and skills in 9. Drawing order is background, enemies, enemy
     * turn, heroes, skill effects, state overlays, HUD, floating numbers, critical flash,
     * end-of-battle screens and finally the message box.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // Anchor 20 is TOP|LEFT; the background sits 60 px above the screen top, moved by the
        // shake offset.
        graphics.drawImage(this.background, 0, -60 + this.shakeOffset, 20);
        if (this.blackout) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        }

        // The ring marks the hero whose turn it is, or, in state 6, the hero under attack.
        if (this.state == 0 || this.state == 6) {
            this.huanEffect.setPosition(this.heroXs[this.game.scene.partySize - 1][this.heroIndex] + 5,
                    this.heroYs[this.game.scene.partySize - 1][this.heroIndex] + 10);
            this.huanEffect.setAction(0);
            this.huanEffect.paint(graphics);
            this.huanEffect.update();
        }

        for (int i = 0; i < this.enemyCount; ++i) {
            this.enemies[i].paint(graphics);
            // Living enemies get a 35 px hp bar clipped to hp × 35 / maxHp (60 of 135 gives 15 px)
            // and hp and max digits around a slash.
            if (this.enemies[i].hp > 0) {
                graphics.drawImage(this.hpBarImages[0], this.enemies[i].getOffsetX() - 20, this.enemies[i].getOffsetY() - 60, 20);
                graphics.setClip(this.enemies[i].getOffsetX() - 19, this.enemies[i].getOffsetY() - 59,
                        this.enemies[i].hp * 35 / this.enemies[i].maxHp, 2);
                graphics.drawImage(this.hpBarImages[1], this.enemies[i].getOffsetX() - 19, this.enemies[i].getOffsetY() - 59, 20);
                graphics.setClip(0, 0, 240, 320);
                UiFrame.drawDigits(graphics, this.numberImages[1], this.enemies[i].hp, this.enemies[i].getOffsetX() - 9,
                        this.enemies[i].getOffsetY() - 69, 5, 7, 0, true);
                graphics.drawImage(this.slashImage, this.enemies[i].getOffsetX() - 4, this.enemies[i].getOffsetY() - 63, 36);
                UiFrame.drawDigits(graphics, this.numberImages[1], this.enemies[i].maxHp, this.enemies[i].getOffsetX() + 3,
                        this.enemies[i].getOffsetY() - 69, 5, 7, 0, false);
            }
        }

        // enemy turn: approach, strike, then hand over to the next enemy or back to the party
        enemyTurn:
        if (this.state == 6) {
            if (!this.attackDone) {
                // The strike lands on a frame where the enemy's `attacking` flag is set; the flag
                // is then cleared and the enemy goes back to its home spot.
                if (this.enemies[this.enemyIndex].attacking) {
                    this.enemies[this.enemyIndex].attacking = false;
                    this.enemies[this.enemyIndex].setOffsetX(this.enemyX);
                    this.enemies[this.enemyIndex].setOffsetY(this.heroYs[this.enemyCount - 1][this.enemyIndex]);
                    // This roll decides the hero's evasion below; the status chances roll again.
                    int roll = UiFrame.randomExcept(-1, 100);
                    int damage = 0;
                    if (this.state == 6 && this.enemies[this.enemyIndex].action == 0) {
                        this.enemies[this.enemyIndex].attackStep = 0;
                        // Damage is attack plus attack × (random + 30) / 100, minus the hero's
                        // stat 3, halved when the hero holds pose 3. With attack 45, a random 10
                        // and stat 3 of 25: 45 + 18 = 63, 63 - 25 = 38, or 19 when guarding.
                        int attack = this.enemies[this.enemyIndex].attack
                                + this.enemies[this.enemyIndex].attack * (UiFrame.randomExcept(1, 30) + 30) / 100;
                        if (this.heroStates[this.game.scene.getPartySlot(this.heroIndex)] == 3) {
                            damage = (attack - this.game.scene.partyStats[this.game.scene.getPartySlot(this.heroIndex)][3]) / 2;
                        } else {
                            damage = attack - this.game.scene.partyStats[this.game.scene.getPartySlot(this.heroIndex)][3];
                        }

                        // At least 1 before doubling, so a special strike always deals at least 2.
                        if (damage <= 0) {
                            damage = 1;
                        }

                        if (this.enemies[this.enemyIndex].special > 0) {
                            damage <<= 1;
                        }
                    }

                    // A roll below the hero's stat 5 evades and 0 is shown, which
                    // `drawFloatingTexts` draws as the miss image. Otherwise the hero takes the
                    // hit pose unless it is guarding.
                    if (roll < this.game.scene.partyStats[this.game.scene.getPartySlot(this.heroIndex)][5]) {
                        damage = 0;
                    } else {
                        if (this.heroStates[this.game.scene.getPartySlot(this.heroIndex)] != 3) {
                            this.setHeroState(this.game.scene.getPartySlot(this.heroIndex), 4);
                        }

                        // hp can go below 0 here; `drawHud` sets it back to 0 on the next draw.
                        if (this.game.scene.partyStats[this.game.scene.getPartySlot(this.heroIndex)][0] > 0) {
                            this.game.scene.partyStats[this.game.scene.getPartySlot(this.heroIndex)][0] -= damage;
                        }
                    }

                    this.addFloatingText(damage, 1,
                            this.game.scene.partySprites[this.game.scene.getPartySlot(this.heroIndex)].getX(),
                            this.game.scene.partySprites[this.game.scene.getPartySlot(this.heroIndex)].getY()
                                    - this.game.scene.partySprites[this.game.scene.getPartySlot(this.heroIndex)].getHeight());
                    this.attackDone = true;
                    this.frameCounter = 0;
                    // Status effects by enemy type: type 1 sets `statusEffects` entry 0 (hp drain),
                    // type 2 sets entry 2 (no skills), and type 3 sets entry 1 to 2, which skips
                    // that many of the hero's turns.
                    if (this.enemies[this.enemyIndex].type == 1) {
                        if (UiFrame.randomExcept(-1, 100) < 20) {
                            this.game.scene.statusEffects[this.game.scene.getPartySlot(this.heroIndex)][0] = 1;
                        }
                    } else if (this.enemies[this.enemyIndex].type == 2) {
                        if (UiFrame.randomExcept(-1, 100) < 20) {
                            this.game.scene.statusEffects[this.game.scene.getPartySlot(this.heroIndex)][2] = 1;
                        }
                    } else if (this.enemies[this.enemyIndex].type == 3 && UiFrame.randomExcept(-1, 100) < 15) {
                        this.game.scene.statusEffects[this.game.scene.getPartySlot(this.heroIndex)][1] = 2;
                    }
                } else if (this.enemies[this.enemyIndex].action == 0) {
                    // A normal action first moves the enemy 60 px right of its target and starts
                    // its state 1.
                    this.enemies[this.enemyIndex].setOffsetX(this.heroXs[this.game.scene.partySize - 1][this.heroIndex] + 60);
                    this.enemies[this.enemyIndex].setOffsetY(this.heroYs[this.game.scene.partySize - 1][this.heroIndex]);
                    this.enemies[this.enemyIndex].setState(1);
                } else if (this.enemies[this.enemyIndex].action == 1) {
                    // A special action plays state 6 to its end and then becomes action 0 with
                    // `special` still set, so the strike that follows is doubled.
                    this.enemies[this.enemyIndex].setState(6);
                    this.enemies[this.enemyIndex].update();
                    if (this.enemies[this.enemyIndex].isAnimationDone()) {
                        this.enemies[this.enemyIndex].action = 0;
                    }
                }
            }

            if (this.attackDone) {
                // After 30 frames the next living enemy acts against a randomly chosen living
                // hero; past the last enemy the party's turn begins.
                ++this.frameCounter;
                if (this.frameCounter >= 30) {
                    this.attackDone = false;
                    // If the strike left no hero standing, the defeat fade runs once.
                    if (!this.allHeroesDead()) {
                        do {
                            ++this.enemyIndex;
                            if (this.enemyIndex > this.enemyCount - 1) {
                                this.cursorPos = 0;
                                // The party's turn opens with the first living enemy targeted, the
                                // first living hero acting and the cursor on command 0.
                                this.selectEnemy();
                                this.selectHero(true);
                                this.setState(0);
                                this.playerTurnStart = true;
                                this.turnReady = true;
                                break enemyTurn;
                            }
                        } while (this.enemies[this.enemyIndex].hp <= 0);

                        this.rollEnemyAction();
                        this.selectHero(false);
                        this.turnReady = false;
                    } else if (!this.battleEnded) {
                        this.battleEnded = true;
                        GameCore.instance.startFade(1);
                        this.setState(14);
                    }
                }
            }
        }

        // Heroes are updated, drawn and stepped in party order; a pending `playerTurnStart` first
        // puts every living hero into pose 0.
        for (int i = 0; i < this.game.scene.partySize; ++i) {
            int slot;
            if ((slot = this.game.scene.getPartySlot(i)) >= 0) {
                if (this.playerTurnStart && this.game.scene.partyStats[slot][0] > 0) {
                    this.setHeroState(slot, 0);
                }

                this.updateHero(slot);
                this.game.scene.partySprites[slot].paint(graphics);
                this.game.scene.partySprites[slot].update();
                // Pose 4, the pose a landed hit sets, shows the hit effect 30 px above the sprite.
                if (this.heroStates[slot] == 4) {
                    this.resultEffect.setPosition(this.game.scene.partySprites[slot].getX(),
                            this.game.scene.partySprites[slot].getY() - 30);
                    this.resultEffect.paint(graphics);
                    this.resultEffect.update();
                }
            }
        }

        // Cleared after one draw, so the pose reset happens once per party turn.
        this.playerTurnStart = false;
        // Slot of the acting hero, used by states 5 and 9 below.
        int heroSlot = this.game.scene.getPartySlot(this.heroIndex);
        // A hero with `statusEffects` entry 1 loses the turn. One count is used up, a rising 1 is
        // shown, and play moves to the next hero.
        if (this.state == 0 && this.game.scene.statusEffects[heroSlot][1] > 0) {
            --this.game.scene.statusEffects[heroSlot][1];
            this.addFloatingText(1, 2, this.game.scene.partySprites[heroSlot].getX(),
                    this.game.scene.partySprites[heroSlot].getY() - this.game.scene.partySprites[heroSlot].getHeight() - 30);
            this.nextHero();
        }

        if (this.state == 5) {
            this.turnReady = false;
            // `attackPoseEnded` is set by `updateHero` when the attack pose ends, so the turn
            // finishes on the following frame.
            if (this.attackPoseEnded) {
                this.attackPoseEnded = false;
                this.finishHeroTurn(heroSlot);
            } else {
                // Slot 1 stands 110 px left of the enemy, the others 60.
                if (heroSlot == 1) {
                    this.game.scene.partySprites[heroSlot].setPosition(this.enemyX - 110, this.heroYs[this.enemyCount - 1][this.enemyIndex]);
                } else {
                    this.game.scene.partySprites[heroSlot].setPosition(this.enemyX - 60, this.heroYs[this.enemyCount - 1][this.enemyIndex]);
                }

                int previousState = this.heroStates[heroSlot];
                this.setHeroState(heroSlot, 2);
                // Damage lands only when the pose was already 2 on the previous frame and the
                // sprite shows frame 8, so a freshly started pose does not count.
                if (previousState == 2 && this.game.scene.partySprites[heroSlot].getFrame() == 8) {
                    this.applyDamage();
                }
            }
        } else if (this.state == 9) {
            this.turnReady = false;
            switch (this.battlePhase) {
            case 0:
                // Step 0 shows the skill's image, the last of its three frames (`2 + selection *
                // 3`, frame 5 for the second skill), centered with anchor 3, until the shared
                // `frameCounter` reaches 20.
                UiFrame.drawFrameSmall(this.panelLeft, this.panelTop, this.panelW, this.panelH, graphics);
                switch (heroSlot) {
                case 0:
                    this.loadSkillImages(0);
                    graphics.drawImage(this.skillFrames0[2 + this.selection[1] * 3], this.panelLeft + (this.panelW >> 1),
                            this.panelTop + (this.panelH >> 1), 3);
                    break;
                case 1:
                    this.loadSkillImages(1);
                    graphics.drawImage(this.skillFrames1[2 + this.selection[1] * 3], this.panelLeft + (this.panelW >> 1),
                            this.panelTop + (this.panelH >> 1), 3);
                    break;
                case 2:
                    this.loadSkillImages(2);
                    graphics.drawImage(this.skillFrames2[2 + this.selection[1] * 3], this.panelLeft + (this.panelW >> 1),
                            this.panelTop + (this.panelH >> 1), 3);
                    break;
                default:
                    break;
                }

                if (++this.frameCounter >= 20) {
                    this.frameCounter = 0;
                    this.battlePhase = 1;
                }
                break;
            case 1:
                // Step 1 holds the charge pose and effect until `frameCounter` reaches 20 again.
                this.setHeroState(heroSlot, 1);
                this.chargeEffect.paint(graphics, this.heroXs[this.game.scene.partySize - 1][this.heroIndex] + 10,
                        this.heroYs[this.game.scene.partySize - 1][this.heroIndex] - 10);
                this.chargeEffect.update();
                if (++this.frameCounter >= 20) {
                    this.frameCounter = 0;
                    this.battlePhase = 2;
                }
                break;
            case 2:
                // Step 2, single-target skills; each branch ends the turn itself through
                // `finishHeroTurn` or `nextHero` and frees its effects.
                if (this.skillScope == 0) {
                    switch (heroSlot) {
                    case 0:
                        switch (this.selection[1]) {
                        // Slot 0's first skill: the hero stands before the enemy in the attack
                        // pose, the effect shows from frame 11, damage lands on frame 13, and the
                        // turn ends on the pose's last frame.
                        case 0:
                            this.game.scene.partySprites[heroSlot].setPosition(this.enemyX - 60, this.heroYs[this.enemyCount - 1][this.enemyIndex]);
                            this.loadSkillSprites(0, 0);
                            this.setHeroState(0, 2);
                            if (this.game.scene.partySprites[0].getFrame() >= 11) {
                                this.skillEffects[0].setAction(0);
                                this.skillEffects[0].setPosition(this.enemyX, this.heroYs[this.enemyCount - 1][this.enemyIndex]);
                                this.skillEffects[0].paint(graphics);
                            }

                            if (this.game.scene.partySprites[0].getFrame() == 13) {
                                this.applyDamage();
                            }

                            if (this.isAnimationDone(0)) {
                                this.finishHeroTurn(0);
                                this.releaseEffects();
                            }

                            // `releaseEffects` may have just cleared the sprites, hence the null
                            // check.
                            if (this.skillEffects != null) {
                                this.skillEffects[0].update();
                            }
                            break;
                        // Slot 0's third skill plays two effects over the member at `targetIndex`,
                        // who gets `extraHits` 3: its next three plain attacks deal twice its stat
                        // 2.
                        case 2:
                            this.loadSkillSprites(0, 2);
                            this.skillEffects[0].setAction(0);
                            this.skillEffects[0].setPosition(this.heroXs[this.game.scene.partySize - 1][this.targetIndex],
                                    this.heroYs[this.game.scene.partySize - 1][this.targetIndex] - 60);
                            this.skillEffects[0].paint(graphics);
                            this.skillEffects[0].update();
                            this.skillEffects[1].setAction(0);
                            this.skillEffects[1].setPosition(this.heroXs[this.game.scene.partySize - 1][this.targetIndex],
                                    this.heroYs[this.game.scene.partySize - 1][this.targetIndex] - 30);
                            this.skillEffects[1].paint(graphics);
                            this.skillEffects[1].update();
                            if (this.isAnimationDone(0)) {
                                int targetSlot = this.game.scene.getPartySlot(this.targetIndex);
                                this.extraHits[targetSlot] = 3;
                                this.finishHeroTurn(0);
                                this.releaseEffects();
                            }

                            if (this.skillEffects != null) {
                                this.skillEffects[0].update();
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    case 1:
                        switch (this.selection[1]) {
                        case 0:
                            this.drawSupportSkill(graphics, 0);
                            break;
                        case 1:
                            this.drawTripleStrike(graphics);
                            break;
                        default:
                            break;
                        }
                        break;
                    case 2:
                        switch (this.selection[1]) {
                        case 0:
                            // Slot 2's first skill plays like slot 0's first, at 1.5 × stat 2
                            // instead of 1.8 ×.
                            this.game.scene.partySprites[heroSlot].setPosition(this.enemyX - 60, this.heroYs[this.enemyCount - 1][this.enemyIndex]);
                            this.loadSkillSprites(2, 0);
                            this.setHeroState(this.game.scene.getPartySlot(this.heroIndex), 2);
                            if (this.game.scene.partySprites[this.game.scene.getPartySlot(this.heroIndex)].getFrame() >= 11) {
                                this.skillEffects[0].setAction(0);
                                this.skillEffects[0].setPosition(this.enemyX, this.heroYs[this.enemyCount - 1][this.enemyIndex]);
                                this.skillEffects[0].paint(graphics);
                            }

                            if (this.game.scene.partySprites[this.game.scene.getPartySlot(this.heroIndex)].getFrame() == 13) {
                                this.applyDamage();
                            }

                            if (this.isAnimationDone(this.game.scene.getPartySlot(this.heroIndex))) {
                                this.finishHeroTurn(this.game.scene.getPartySlot(this.heroIndex));
                                this.releaseEffects();
                            }

                            if (this.skillEffects != null) {
                                this.skillEffects[0].update();
                            }
                            break;
                        case 1:
                            this.drawSupportSkill(graphics, 1);
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                }

                // All-enemy skills (`skillScope` 1).
                switch (heroSlot) {
                case 0:
                    switch (this.selection[1]) {
                    // Slot 0's second skill: five bolts, the first three each hitting every living
                    // enemy for 0.6 × stat 2.
                    case 1:
                        this.updateHero(0);
                        this.drawFireAttack(graphics);
                        break;
                    case 3:
                        // Slot 0's fourth skill adds four jittered copies of the bolt effect; they
                        // are built only after `drawFireAttack` has loaded `skillEffects`, so the
                        // first frame draws none. Each of its bolts deals 2.3 × stat 2.
                        if (this.skillEffects2 != null) {
                            this.skillEffects2[0].paint(graphics, 120 + UiFrame.randomExcept(-1, 2) * 30, 106 + UiFrame.randomExcept(-1, 2) * 30);
                            this.skillEffects2[1].paint(graphics, 170 - UiFrame.randomExcept(-1, 2) * 20, 146);
                            this.skillEffects2[2].paint(graphics, 110 + UiFrame.randomExcept(-1, 2) * 50, 186 - UiFrame.randomExcept(-1, 2) * 30);
                            this.skillEffects2[3].paint(graphics, 190, 226 - UiFrame.randomExcept(-1, 2) * 30);
                            this.skillEffects2[0].update();
                            this.skillEffects2[1].update();
                            this.skillEffects2[2].update();
                            this.skillEffects2[3].update();
                        }

                        this.drawFireAttack(graphics);
                        // The copies are made from the sprite `drawFireAttack` loaded on this
                        // frame.
                        if (this.skillEffects2 == null && this.skillEffects != null) {
                            this.skillEffects2 = new AnimatedSprite[4];
                            this.skillEffects2[0] = new AnimatedSprite(this.skillEffects[0]);
                            this.skillEffects2[0].setAction(0);
                            this.skillEffects2[1] = new AnimatedSprite(this.skillEffects2[0]);
                            this.skillEffects2[2] = new AnimatedSprite(this.skillEffects2[0]);
                            this.skillEffects2[3] = new AnimatedSprite(this.skillEffects2[0]);
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 1:
                    switch (this.selection[1]) {
                    case 2:
                        // Slot 1's third skill heals each living member by 80% of its max stat 0
                        // once `frameCounter` reaches 20 (max 600 heals 480), then passes the
                        // turn.
                        this.loadSkillSprites(1, 0);
                        for (int i = 0; i < this.game.scene.partySize; ++i) {
                            int slot;
                            if ((slot = this.game.scene.getPartySlot(i)) >= 0 && this.game.scene.partyStats[slot][0] > 0) {
                                this.skillEffects[0].setAction(0);
                                this.skillEffects[0].setPosition(this.heroXs[this.game.scene.partySize - 1][i],
                                        this.heroYs[this.game.scene.partySize - 1][i] - 30);
                                this.skillEffects[0].paint(graphics);
                            }
                        }

                        this.skillEffects[0].update();
                        if (++this.frameCounter >= 20) {
                            this.frameCounter = 0;
                            for (int i = 0; i < this.game.scene.partySize; ++i) {
                                int slot;
                                if ((slot = this.game.scene.getPartySlot(i)) >= 0 && this.game.scene.partyStats[slot][0] > 0) {
                                    int x = this.game.scene.partySprites[slot].getX();
                                    int y = this.game.scene.partySprites[slot].getY();
                                    int height = this.game.scene.partySprites[slot].getHeight();
                                    this.addFloatingText(this.game.scene.partyMaxStats[slot][0] * 80 / 100, 2, x, y - height - 30);
                                    this.game.scene.applyStatChange(0, slot, this.game.scene.partyMaxStats[slot][0] * 80 / 100, true, 1);
                                }
                            }

                            this.updateHero(0);
                            this.releaseEffects();
                            this.nextHero();
                        }
                        break;
                    case 3:
                        this.drawTripleStrike(graphics);
                        // Slot 1's fourth skill is the triple strike against every living enemy at
                        // 6.5 × stat 2 per hit, adding three copies of each travelling strike and
                        // three bursts on the enemy while each strike bursts.
                        for (int i = 0; i < 3; ++i) {
                            if (this.strikeTimers[i] > 0 && this.strikeTimers[i] < this.hitDuration + 1) {
                                this.strikeEffects[i].setPosition(this.hitPos[i][0] - 10, this.hitPos[i][1] + 30);
                                this.strikeEffects[i].paint(graphics);
                                this.strikeEffects[i].setPosition(this.hitPos[i][0] + 20, this.hitPos[i][1] + 60);
                                this.strikeEffects[i].paint(graphics);
                                this.strikeEffects[i].setPosition(this.hitPos[i][0] - 30, this.hitPos[i][1] + 90);
                                this.strikeEffects[i].paint(graphics);
                            }

                            if (this.strikeTimers[i] > this.hitDuration && this.strikeTimers[i] < this.hitDuration + 10) {
                                this.skillEffects[0].setPosition(this.enemyX - 10, this.heroYs[this.enemyCount - 1][this.enemyIndex] + 30);
                                this.skillEffects[0].paint(graphics);
                                this.skillEffects[0].setPosition(this.enemyX + 20, this.heroYs[this.enemyCount - 1][this.enemyIndex] + 60);
                                this.skillEffects[0].paint(graphics);
                                this.skillEffects[0].setPosition(this.enemyX - 30, this.heroYs[this.enemyCount - 1][this.enemyIndex] + 90);
                                this.skillEffects[0].paint(graphics);
                            }
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 2:
                    switch (this.selection[1]) {
                    case 2:
                        // Slot 2's third skill is the rain sweep at 1.8 × stat 2 on every living
                        // enemy.
                        this.drawRainAttack(graphics);
                        break;
                    case 3:
                        if (this.skillEffects2 != null) {
                            this.skillEffects2[0].paint(graphics, 120 + UiFrame.randomExcept(-1, 2) * 30, 106 + UiFrame.randomExcept(-1, 2) * 30);
                            this.skillEffects2[1].paint(graphics, 170 - UiFrame.randomExcept(-1, 2) * 20, 146);
                            this.skillEffects2[2].paint(graphics, 110 + UiFrame.randomExcept(-1, 2) * 50, 186 - UiFrame.randomExcept(-1, 2) * 30);
                            this.skillEffects2[3].paint(graphics, 190, 226 - UiFrame.randomExcept(-1, 2) * 30);
                            this.skillEffects2[0].update();
                            this.skillEffects2[1].update();
                            this.skillEffects2[2].update();
                            this.skillEffects2[3].update();
                        }

                        // The fourth adds four jittered copies loaded from their own sprite and
                        // deals 3 × stat 2.
                        this.drawRainAttack(graphics);
                        if (this.skillEffects2 == null && this.skillEffects != null) {
                            this.skillEffects2 = new AnimatedSprite[4];
                            this.skillEffects2[0] = new AnimatedSprite("/spx/skill_p0.sprite", "/spx/skill_p0.png");
                            this.skillEffects2[1] = new AnimatedSprite(this.skillEffects2[0]);
                            this.skillEffects2[2] = new AnimatedSprite(this.skillEffects2[0]);
                            this.skillEffects2[3] = new AnimatedSprite(this.skillEffects2[0]);
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }

        switch (this.state) {
        case 0:
            // The bar is clipped to its resting window, so while it slides only the part inside
            // that window shows.
            graphics.setClip(this.barX, this.barTargetY, 104, 43);
            graphics.drawImage(this.actImages[1], this.barX, this.barY, 20);
            for (int i = 0; i < 5; ++i) {
                if (this.cursorPos == i) {
                    // In the scripted battle the highlighted icon blinks: 8 of every 16 frames it
                    // is drawn from `iconImages[i + 5]`, like the other positions.
                    if (this.game.tutorialBattle && ++this.blinkCounter % 16 >= 8) {
                        graphics.drawImage(this.iconImages[i + 5], this.barX + 4 + i * 20, this.barY + 5, 20);
                    } else {
                        graphics.drawImage(this.iconImages[i], this.barX + 4 + i * 20, this.barY + 5, 20);
                    }

                    // The highlighted command's label, anchor 17 being TOP|HCENTER.
                    graphics.drawImage(this.actImages[this.cursorPos + 5], this.barX + 50, this.barY + 24, 17);
                } else {
                    graphics.drawImage(this.iconImages[i + 5], this.barX + 4 + i * 20, this.barY + 5, 20);
                }
            }

            graphics.setClip(0, 0, 240, 320);
            break;
        case 1:
        case 8:
            graphics.drawImage(this.arrowImage, this.enemyX,
                    this.heroYs[this.enemyCount - 1][this.enemyIndex] - 80 + this.bounceOffsets[this.bounceIndex], 3);
            break;
        case 2:
        case 3:
            this.loadMenuImages();
            graphics.drawImage(this.menuImages[0], this.originX, this.originY, 20);
            graphics.drawImage(this.menuImages[1], this.originX + 28, this.originY + 25, 20);
            graphics.drawImage(this.menuImages[2], this.originX, this.originY + 25, 20);
            // Skill window: heading image, the acting hero's portrait, the skill-points counter,
            // then the list for that hero's slot.
            if (this.state == 2) {
                graphics.drawImage(this.actionMenuImages[2], this.originX + (25 - this.actionMenuImages[2].getWidth() >> 1),
                        this.originY + 25 + (66 - this.actionMenuImages[2].getHeight() >> 1), 20);
                this.drawRowBars(graphics, 2, 18, 30, 45, 110, 2);
                graphics.setColor(10050131);
                graphics.fillRect(this.originX + 81, this.originY + 45, 2, 18);
                graphics.drawImage(this.heroPortraits[this.game.scene.getPartySlot(this.heroIndex)], this.originX + 30, this.originY + 32, 20);
                graphics.drawImage(this.actionMenuImages[0], this.originX + 82, this.originY + 32, 20);
                UiFrame.drawDigits(graphics, this.numberImages[1], this.game.scene.skillPoints, this.originX + 82 + 30,
                        this.originY + 32 + 6, 5, 7, 0, false);
                graphics.drawImage(this.actionMenuImages[1], this.originX + 42, this.originY + 48, 20);
                this.drawRowBars(graphics, 1, 1, 29, 157, 110, 1);
                switch (this.game.scene.getPartySlot(this.heroIndex)) {
                case 0: {
                    this.loadSkillImages(0);
                    graphics.setClip(this.originX + 27, this.originY + 63, 106, 124);
                    this.drawCursorBar(graphics, 52, 64, 82, 14, 30, 1);
                    // Three visible skill rows 30 px apart, starting at the scroll offset.
                    for (int row = this.scrollOffsets[1]; row < this.scrollOffsets[1] + 3; ++row) {
                        int learned = this.game.scene.partySkills[this.game.scene.getPartySlot(this.heroIndex)][row];
                        int unlocked;
                        // A skill counts as unlocked once this hero's level reaches its
                        // `skillLevels` entry.
                        if (this.game.scene.partyLevel[0] >= this.game.scene.skillLevels[0][row]) {
                            unlocked = 1;
                        } else {
                            unlocked = 0;
                        }

                        // Each skill has three frames; the index adds `unlocked` and the learned
                        // value, with 2 counted as 1. Row 1, unlocked and learned: 3 + 1 + 1 = 5;
                        // unlocked but not learned gives 4, locked and not learned 3.
                        graphics.drawImage(this.skillFrames0[row * 3 + unlocked + (learned < 2 ? learned : learned - 1)],
                                this.originX + 52, this.originY + 65 + (row - this.scrollOffsets[1]) * 30, 20);
                        graphics.drawImage(this.skillIcons0[(row << 1) + unlocked], this.originX + 33,
                                this.originY + 65 + (row - this.scrollOffsets[1]) * 30, 20);
                        graphics.drawImage(this.levelImage, this.originX + 33, this.originY + 82 + (row - this.scrollOffsets[1]) * 30, 20);
                        UiFrame.drawDigits(graphics, this.numberImages[1], this.game.scene.skillLevels[0][row], this.originX + 43,
                                this.originY + 82 + (row - this.scrollOffsets[1]) * 30, 5, 7, 0, false);
                        // Skills with `partySkills` below 1 show their learning cost; value 1 shows
                        // a marker image instead.
                        if (learned < 1) {
                            graphics.drawImage(this.actionMenuImages[0], this.originX + 52,
                                    this.originY + 80 + (row - this.scrollOffsets[1]) * 30, 20);
                            UiFrame.drawDigits(graphics, this.numberImages[1],
                                    this.game.scene.skillPrices[this.game.scene.getPartySlot(this.heroIndex)][row],
                                    this.originX + 82, this.originY + 87 + (row - this.scrollOffsets[1]) * 30, 5, 7, 0, false);
                        } else if (learned == 1) {
                            graphics.drawImage(this.actionMenuImages[4], this.originX + 52,
                                    this.originY + 80 + (row - this.scrollOffsets[1]) * 30, 20);
                        }
                    }

                    // The description shows only for `partySkills` values up to 2.
                    if (this.game.scene.partySkills[this.game.scene.getPartySlot(this.heroIndex)][this.selection[1]] <= 2) {
                        graphics.setClip(this.originX + 30, this.originY + 155, 106, 30);
                        graphics.setColor(16777215);
                        graphics.drawString(this.skillDescs0[this.selection[1]], this.textScrollX, this.originY + 164, 20);
                        // The marquee moves 2 px left per frame and restarts at originX + 145 once
                        // the text's right end passes originX + 27.
                        if (this.textScrollX <= this.originX + 27 - UiFrame.font.stringWidth(this.skillDescs0[this.selection[1]])) {
                            this.textScrollX = this.originX + 145;
                        } else {
                            this.textScrollX -= 2;
                        }

                        graphics.setClip(0, 0, 240, 320);
                    }

                    graphics.setClip(0, 0, 240, 320);
                    break;
                }
                case 1: {
                    // Same layout as slot 0, with slot 1's images, level limits and descriptions.
                    this.loadSkillImages(1);
                    graphics.setClip(this.originX + 27, this.originY + 63, 106, 124);
                    this.drawCursorBar(graphics, 52, 64, 82, 14, 30, 1);
                    for (int row = this.scrollOffsets[1]; row < this.scrollOffsets[1] + 3; ++row) {
                        int learned = this.game.scene.partySkills[this.game.scene.getPartySlot(this.heroIndex)][row];
                        int unlocked;
                        if (this.game.scene.partyLevel[1] >= this.game.scene.skillLevels[1][row]) {
                            unlocked = 1;
                        } else {
                            unlocked = 0;
                        }

                        graphics.drawImage(this.skillFrames1[row * 3 + unlocked + (learned < 2 ? learned : learned - 1)],
                                this.originX + 52, this.originY + 65 + (row - this.scrollOffsets[1]) * 30, 20);
                        graphics.drawImage(this.skillIcons1[(row << 1) + unlocked], this.originX + 33,
                                this.originY + 65 + (row - this.scrollOffsets[1]) * 30, 20);
                        graphics.drawImage(this.levelImage, this.originX + 33, this.originY + 82 + (row - this.scrollOffsets[1]) * 30, 20);
                        UiFrame.drawDigits(graphics, this.numberImages[1], this.game.scene.skillLevels[1][row], this.originX + 43,
                                this.originY + 82 + (row - this.scrollOffsets[1]) * 30, 5, 7, 0, false);
                        if (learned < 1) {
                            graphics.drawImage(this.actionMenuImages[0], this.originX + 52,
                                    this.originY + 80 + (row - this.scrollOffsets[1]) * 30, 20);
                            UiFrame.drawDigits(graphics, this.numberImages[1],
                                    this.game.scene.skillPrices[this.game.scene.getPartySlot(this.heroIndex)][row],
                                    this.originX + 82, this.originY + 87 + (row - this.scrollOffsets[1]) * 30, 5, 7, 0, false);
                        } else if (learned == 1) {
                            graphics.drawImage(this.actionMenuImages[4], this.originX + 52,
                                    this.originY + 80 + (row - this.scrollOffsets[1]) * 30, 20);
                        }
                    }

                    if (this.game.scene.partySkills[this.game.scene.getPartySlot(this.heroIndex)][this.selection[1]] <= 2) {
                        graphics.setClip(this.originX + 30, this.originY + 155, 106, 30);
                        graphics.setColor(16777215);
                        graphics.drawString(this.skillDescs1[this.selection[1]], this.textScrollX, this.originY + 164, 20);
                        if (this.textScrollX <= this.originX + 27 - UiFrame.font.stringWidth(this.skillDescs1[this.selection[1]])) {
                            this.textScrollX = this.originX + 145;
                        } else {
                            this.textScrollX -= 2;
                        }

                        graphics.setClip(0, 0, 240, 320);
                    }

                    graphics.setClip(0, 0, 240, 320);
                    break;
                }
                case 2: {
                    // Same layout as slot 0, with slot 2's images, level limits and descriptions.
                    this.loadSkillImages(2);
                    graphics.setClip(this.originX + 27, this.originY + 63, 106, 124);
                    this.drawCursorBar(graphics, 52, 64, 82, 14, 30, 1);
                    for (int row = this.scrollOffsets[1]; row < this.scrollOffsets[1] + 3; ++row) {
                        int learned = this.game.scene.partySkills[this.game.scene.getPartySlot(this.heroIndex)][row];
                        int unlocked;
                        if (this.game.scene.partyLevel[2] >= this.game.scene.skillLevels[2][row]) {
                            unlocked = 1;
                        } else {
                            unlocked = 0;
                        }

                        graphics.drawImage(this.skillFrames2[row * 3 + unlocked + (learned < 2 ? learned : learned - 1)],
                                this.originX + 52, this.originY + 65 + (row - this.scrollOffsets[1]) * 30, 20);
                        graphics.drawImage(this.skillIcons2[(row << 1) + unlocked], this.originX + 33,
                                this.originY + 65 + (row - this.scrollOffsets[1]) * 30, 20);
                        graphics.drawImage(this.levelImage, this.originX + 33, this.originY + 82 + (row - this.scrollOffsets[1]) * 30, 20);
                        UiFrame.drawDigits(graphics, this.numberImages[1], this.game.scene.skillLevels[2][row], this.originX + 43,
                                this.originY + 82 + (row - this.scrollOffsets[1]) * 30, 5, 7, 0, false);
                        if (learned < 1) {
                            graphics.drawImage(this.actionMenuImages[0], this.originX + 52,
                                    this.originY + 80 + (row - this.scrollOffsets[1]) * 30, 20);
                            UiFrame.drawDigits(graphics, this.numberImages[1],
                                    this.game.scene.skillPrices[this.game.scene.getPartySlot(this.heroIndex)][row],
                                    this.originX + 82, this.originY + 87 + (row - this.scrollOffsets[1]) * 30, 5, 7, 0, false);
                        } else if (learned == 1) {
                            graphics.drawImage(this.actionMenuImages[4], this.originX + 52,
                                    this.originY + 80 + (row - this.scrollOffsets[1]) * 30, 20);
                        }
                    }

                    if (this.game.scene.partySkills[this.game.scene.getPartySlot(this.heroIndex)][this.selection[1]] <= 2) {
                        graphics.setClip(this.originX + 30, this.originY + 155, 106, 30);
                        graphics.setColor(16777215);
                        graphics.drawString(this.skillDescs2[this.selection[1]], this.textScrollX, this.originY + 164, 20);
                        if (this.textScrollX <= this.originX + 27 - UiFrame.font.stringWidth(this.skillDescs2[this.selection[1]])) {
                            this.textScrollX = this.originX + 145;
                        } else {
                            this.textScrollX -= 2;
                        }

                        graphics.setClip(0, 0, 240, 320);
                    }

                    graphics.setClip(0, 0, 240, 320);
                    break;
                }
                default:
                    break;
                }
                break;
            }

            // Item window: heading image centered in a 25 px column, then the list and
            // description.
            if (this.state == 3) {
                graphics.drawImage(this.actionMenuImages[3], this.originX + (25 - this.actionMenuImages[3].getWidth() >> 1),
                        this.originY + 25 + (66 - this.actionMenuImages[3].getHeight() >> 1), 20);
                this.loadYaoImages();
                this.drawItemList(graphics);
            }
            break;
        case 4:
            // Escape result text: blue in story battles, green on success, white on failure (RGB
            // 255, 65280, 16777215).
            UiFrame.drawFrameSmall(this.panelLeft, this.panelTop, this.panelW, this.panelH, graphics);
            if (this.game.storyBattle) {
                graphics.setColor(255);
                graphics.drawString(this.resultMessages[this.resultIndex], this.panelLeft + this.panelW / 2,
                        this.panelTop + (this.panelH - UiFrame.fontHeight >> 1), 17);
            } else if (this.escaped) {
                graphics.setColor(65280);
                graphics.drawString(this.resultMessages[this.resultIndex], this.panelLeft + this.panelW / 2,
                        this.panelTop + (this.panelH - UiFrame.fontHeight >> 1), 17);
            } else {
                graphics.setColor(16777215);
                graphics.drawString(this.resultMessages[this.resultIndex], this.panelLeft + this.panelW / 2,
                        this.panelTop + (this.panelH - UiFrame.fontHeight >> 1), 17);
            }

            // After 41 frames a successful escape leaves the battle; otherwise the enemies take
            // their turn.
            if (++this.escapeTimer > 40) {
                this.escapeTimer = 0;
                if (this.escaped) {
                    this.game.setOverlayMode(2);
                    this.game.scene.battleMode = false;
                    this.resetBattle();
                    break;
                }

                // `rollEnemyAction` enters state 6 with the current `enemyIndex` acting.
                this.rollEnemyAction();
            }
            break;
        case 7:
        case 12:
            // Arrow over the chosen party member for items and support skills.
            graphics.drawImage(this.arrowImage, this.heroXs[this.game.scene.partySize - 1][this.targetIndex],
                    this.heroYs[this.game.scene.partySize - 1][this.targetIndex] - 80 + this.bounceOffsets[this.bounceIndex], 3);
            break;
        case 10:
            this.drawRewards(graphics);
            break;
        default:
            break;
        }

        this.drawHud(graphics);
        this.drawFloatingTexts(graphics);
        this.drawCriticalFlash(graphics);
        // Victory handling runs each frame of state 13; after a defeat the load prompt waits until
        // the fade has finished.
        if (this.state == 13) {
            this.handleVictory();
        } else if (this.state == 14 && this.battleEnded && !GameCore.instance.transitionActive) {
            // `battleEnded` is cleared so a later defeat can start its fade again.
            this.setState(15);
            this.battleEnded = false;
        }

        if (this.state == 15) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            // With save data the prompt asks whether to load, with the soft-key labels in the
            // bottom corners (anchors BOTTOM|LEFT and BOTTOM|RIGHT); without it the battle is left
            // at once.
            if (GameCore.instance.hasSaveData(1)) {
                graphics.setColor(16777215);
                graphics.drawString("\u662f\u5426\u8bfb\u53d6\u5b58\u6863?", 120, 160, 17);
                graphics.drawString("\u662f", 0, 320, 36);
                graphics.drawString("\u5426", 240, 320, 40);
            } else {
                this.exitBattle();
            }
        } else if (this.state == 17) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            GameCore.instance.paintSaveMenu(graphics, false);
        }

        GameCore.instance.paintMessage(graphics);
    }

    /**
     * Leaves the battle for scene 3, resetting both the battle and the owning game.
     */
    private void exitBattle() {
        GameCore.instance.switchScene(3);
        this.game.scene.battleMode = false;
        this.resetBattle();
        this.game.resetGame();
    }

    /**
     * Ends the acting hero's turn: sends its sprite home and resets the skill cursor and
     * `pendingConfirm`. If every enemy is down it pays the rewards and opens the reward panel;
     * otherwise it passes to the next hero.
     */
    private void finishHeroTurn(int slot) {
        // The home column is clamped to the row's last entry, since slot and party size can
        // differ: slot 2 in a party of two uses entry 1.
        this.game.scene.partySprites[slot].setPosition(
                this.heroXs[this.game.scene.partySize - 1][slot > this.heroXs[this.game.scene.partySize - 1].length - 1
                        ? this.heroXs[this.game.scene.partySize - 1].length - 1 : slot],
                this.heroYs[this.game.scene.partySize - 1][slot > this.heroXs[this.game.scene.partySize - 1].length - 1
                        ? this.heroXs[this.game.scene.partySize - 1].length - 1 : slot]);
        this.selection[1] = 0;
        this.scrollOffsets[1] = 0;
        this.pendingConfirm = false;
        if (this.allEnemiesDead()) {
            if (!this.game.tutorialBattle) {
                // Rewards are paid before state 10 shows them.
                this.game.scene.addMoney(this.rewards[0]);
                this.game.scene.grantBattleReward(this.rewards[1]);
                this.game.scene.skillPoints += this.rewards[2];
            }

            this.setState(10);
            return;
        }

        this.nextHero();
    }

    /**
     * Runs each frame in state 13. Each time `victoryShown` is set it asks `checkLevelUp` for the
     * next level-up and keeps message 12 up until confirm; when none is left it ends the battle
     * and, for scripted or story battles, moves the story on.
     */
    private void handleVictory() {
        if (this.victory) {
            if (this.victoryShown) {
                this.victoryShown = false;
                this.levelUpInfo = this.game.scene.checkLevelUp(true);
            }

            if (this.levelUpInfo[0] >= 0) {
                // Message 12 names the hero, the old level (the new one minus 1) and the new
                // level.
                GameCore.instance.messages[12] = this.heroNames[this.levelUpInfo[0]] + "\u4ece" + (this.levelUpInfo[1] - 1)
                        + "\u7ea7\u5347\u81f3" + this.levelUpInfo[1] + "\u7ea7!";
                GameCore.instance.showMessage(12);
                return;
            }

            GameCore.instance.hasMessage = false;
            this.victory = false;
            // After the scripted battle slot 0 gets fixed stats and the story jumps to step 38; a
            // story battle advances one step.
            if (this.game.tutorialBattle) {
                this.game.storyBattleEnded = true;
                this.game.tutorialBattle = false;
                this.game.setStoryStep(38);
                this.game.scene.partyStats[0][0] = 600;
                this.game.scene.partyStats[0][1] = 50;
                this.game.scene.partyStats[0][2] = 60;
                this.game.scene.partyStats[0][3] = 25;
            } else if (this.game.storyBattle) {
                this.game.storyBattle = false;
                this.game.storyBattleEnded = true;
                ++this.game.storyStep;
            }

            // Both kinds of battle leave through overlay mode 2 and reset the battle.
            this.game.setOverlayMode(2);
            this.game.scene.battleMode = false;
            this.resetBattle();
        }
    }

    /**
     * Loads the effect sprites for one hero's skill, only when none are loaded. `releaseEffects`
     * clears them when a skill ends, so each cast loads its own set. Slot 2's second skill loads
     * nothing.
     */
    private void loadSkillSprites(int hero, int skill) {
        if (this.skillEffects == null) {
            switch (hero) {
            case 0:
                switch (skill) {
                case 0:
                    this.skillEffects = new AnimatedSprite[1];
                    this.skillEffects[0] = new AnimatedSprite("/spx/skill_p0.sprite", "/spx/skill_p0.png");
                    return;
                case 1:
                    this.skillEffects = new AnimatedSprite[2];
                    this.skillEffects[0] = new AnimatedSprite("/spx/skill_p0.sprite", "/spx/skill_p0.png");
                    this.skillEffects[1] = new AnimatedSprite(this.skillEffects[0]);
                    return;
                case 2:
                    this.skillEffects = new AnimatedSprite[2];
                    this.skillEffects[0] = new AnimatedSprite("/spx/skill_p2.sprite", "/spx/skill_p2.png");
                    this.skillEffects[1] = new AnimatedSprite("/spx/skill_p1.sprite", "/spx/skill_p1.png");
                    return;
                default:
                    return;
                }
            case 1:
                switch (skill) {
                case 0:
                    this.skillEffects = new AnimatedSprite[1];
                    this.skillEffects[0] = new AnimatedSprite("/spx/skill_p1.sprite", "/spx/skill_p1.png");
                    return;
                case 1:
                    this.skillEffects = new AnimatedSprite[1];
                    this.skillEffects[0] = new AnimatedSprite("/spx/skill_p1.sprite", "/spx/skill_p1.png");
                    return;
                default:
                    return;
                }
            case 2:
                switch (skill) {
                case 0:
                    this.skillEffects = new AnimatedSprite[1];
                    this.skillEffects[0] = new AnimatedSprite("/spx/skill_p3.sprite", "/spx/skill_p3.png");
                    return;
                case 1:
                    return;
                case 2:
                    this.skillEffects = new AnimatedSprite[1];
                    this.skillEffects[0] = new AnimatedSprite("/spx/skill_p4.sprite", "/spx/skill_p4.png");
                    return;
                default:
                    return;
                }
            default:
                break;
            }
        }
    }

    /**
     * Five bolts fly from (0,0) toward their `hitOffsets` in 15 moves, each starting once the one
     * before passes timer 5; bolt 0 aims at (168,157) and steps 168/15 = 11 and 157/15 = 10 px per
     * frame. Bolts 0 to 2 deal damage on arrival, each bolt bursts for 9 frames and starts a
     * shake, and the end of bolt 4's burst resets the timers and ends the turn.
     */
    private void drawFireAttack(Graphics graphics) {
        this.loadSkillSprites(0, 1);
        // A zero first timer means a new cast, so positions restart at (0,0).
        if (this.hitTimers[0] == 0) {
            this.hitTimers[0] = 1;
            this.hitPositions = new int[5][2];
        }

        for (int i = 0; i < 5; ++i) {
            if (this.hitTimers[i] > 0 && this.hitTimers[i] < this.hitDuration + 1) {
                ++this.hitTimers[i];
                this.skillEffects[0].setAction(1);
                this.skillEffects[0].setPosition(this.hitPositions[i][0], this.hitPositions[i][1]);
                this.hitPositions[i][0] += this.hitOffsets[i][0] / this.hitDuration;
                this.hitPositions[i][1] += this.hitOffsets[i][1] / this.hitDuration;
                this.skillEffects[0].paint(graphics);
                if (this.hitTimers[i] > 5 && i < 4 && this.hitTimers[i + 1] == 0) {
                    this.hitTimers[i + 1] = 1;
                }

                // Timer 16 is reached on the bolt's 15th move, which is its arrival.
                if (i < 3 && this.hitTimers[i] >= this.hitDuration + 1) {
                    this.applyDamage();
                }
            } else if (this.hitTimers[i] > this.hitDuration && this.hitTimers[i] < this.hitDuration + 10) {
                this.skillEffects[1].setAction(2);
                this.skillEffects[1].setPosition(this.hitOffsets[i][0], this.hitOffsets[i][1]);
                this.skillEffects[1].paint(graphics);
                ++this.hitTimers[i];
                if (this.hitTimers[i] >= this.hitDuration + 10 && i == 4) {
                    for (int j = 0; j < 5; ++j) {
                        this.hitTimers[j] = 0;
                    }

                    this.finishHeroTurn(0);
                    this.releaseEffects();
                }

                if (this.shakeTimer == 0) {
                    // A shake starts only when none is running.
                    this.shakeTimer = 16;
                }
            }
        }

        if (this.skillEffects != null) {
            this.skillEffects[0].update();
            this.skillEffects[1].update();
        }
    }

    /**
     * Support skills on the chosen party member. After 20 frames, mode 0 heals 80% of max stat 0
     * and mode 1 clears all three `statusEffects` entries.
     */
    private void drawSupportSkill(Graphics graphics, int mode) {
        this.loadSkillSprites(1, 0);
        this.skillEffects[0].setAction(0);
        this.skillEffects[0].setPosition(this.heroXs[this.game.scene.partySize - 1][this.targetIndex],
                this.heroYs[this.game.scene.partySize - 1][this.targetIndex] - 30);
        this.skillEffects[0].paint(graphics);
        this.skillEffects[0].update();
        if (++this.frameCounter >= 20) {
            this.frameCounter = 0;
            int slot = this.game.scene.getPartySlot(this.targetIndex);
            if (mode == 1) {
                this.game.scene.statusEffects[slot][0] = 0;
                this.game.scene.statusEffects[slot][1] = 0;
                this.game.scene.statusEffects[slot][2] = 0;
            } else {
                int x = this.game.scene.partySprites[slot].getX();
                int y = this.game.scene.partySprites[slot].getY();
                int height = this.game.scene.partySprites[slot].getHeight();
                this.addFloatingText(this.game.scene.partyMaxStats[slot][0] * 80 / 100, 2, x, y - height - 30);
                this.game.scene.applyStatChange(0, this.game.scene.getPartySlot(this.targetIndex),
                        this.game.scene.partyMaxStats[slot][0] * 80 / 100, true, 1);
            }

            this.updateHero(0);
            this.releaseEffects();
            this.nextHero();
        }
    }

    /**
     * Three strikes fly toward points around the chosen enemy, each starting once the one before
     * passes timer 5 and moving 1/15 of its target per frame from (0,0). Strikes 0 and 1 deal
     * damage on arrival; each strike then bursts on the enemy for 9 frames, and the end of the
     * third burst frees the strike sprites and ends the turn.
     */
    private void drawTripleStrike(Graphics graphics) {
        this.loadSkillSprites(1, 1);
        // A new cast sets the targets around the enemy and makes three copies of the loaded
        // effect.
        if (this.strikeTimers[0] == 0) {
            this.strikeTimers[0] = 1;
            this.strikeTargets[0][0] = this.enemyX - 20;
            this.strikeTargets[0][1] = this.heroYs[this.enemyCount - 1][this.enemyIndex];
            this.strikeTargets[1][0] = this.enemyX + 20;
            this.strikeTargets[1][1] = this.heroYs[this.enemyCount - 1][this.enemyIndex] - 20;
            this.strikeTargets[2][0] = this.enemyX;
            this.strikeTargets[2][1] = this.heroYs[this.enemyCount - 1][this.enemyIndex];
            this.hitPos = new int[3][3];
            this.strikeEffects = new AnimatedSprite[3];

            for (int i = 0; i < 3; ++i) {
                this.strikeEffects[i] = new AnimatedSprite(this.skillEffects[0]);
            }
        }

        for (int i = 0; i < 3; ++i) {
            if (this.strikeTimers[i] > 0 && this.strikeTimers[i] < this.hitDuration + 1) {
                ++this.strikeTimers[i];
                // The action runs 1, 2, 3 as the step rises: timer 7 gives (7 × 2) / 15 = 0, timer
                // 8 gives 1, timer 15 gives 2.
                this.strikeEffects[i].setAction(this.hitPos[i][2] + 1);
                this.strikeEffects[i].setPosition(this.hitPos[i][0], this.hitPos[i][1]);
                this.hitPos[i][0] += this.strikeTargets[i][0] / this.hitDuration;
                this.hitPos[i][1] += this.strikeTargets[i][1] / this.hitDuration;
                this.strikeEffects[i].paint(graphics);
                this.strikeEffects[i].update();
                if (this.strikeTimers[i] > 5 && i < 2 && this.strikeTimers[i + 1] == 0) {
                    this.strikeTimers[i + 1] = 1;
                }

                this.hitPos[i][2] = (this.strikeTimers[i] << 1) / this.hitDuration;
                if (i < 2 && this.strikeTimers[i] >= this.hitDuration + 1) {
                    this.applyDamage();
                }
            } else if (this.strikeTimers[i] > this.hitDuration && this.strikeTimers[i] < this.hitDuration + 10) {
                this.skillEffects[0].setAction(4);
                this.skillEffects[0].setPosition(this.enemyX, this.heroYs[this.enemyCount - 1][this.enemyIndex]);
                this.skillEffects[0].paint(graphics);
                ++this.strikeTimers[i];
                if (this.strikeTimers[i] >= this.hitDuration + 10 && i == 2) {
                    for (int j = 0; j < 3; ++j) {
                        this.strikeTimers[j] = 0;
                        // The strike copies are released here because `releaseEffects` only frees
                        // `skillEffects` and `skillEffects2`.
                        if (this.strikeEffects != null) {
                            this.strikeEffects[j].release();
                        }
                    }

                    this.strikeEffects = null;

                    this.finishHeroTurn(this.game.scene.getPartySlot(this.heroIndex));
                    this.releaseEffects();
                }

                if (this.shakeTimer == 0) {
                    this.shakeTimer = 16;
                }
            }
        }

        if (this.skillEffects != null) {
            this.skillEffects[0].update();
        }
    }

    /**
     * Covers the screen with an 8 × 15 grid of the rain effect, rows 40 px apart and every other
     * row shifted 30 px, sliding right 5 px per frame. Damage lands once at offset 160, on the
     * 32nd frame; past 240, on the 49th, the blackout ends and so does the turn.
     */
    private void drawRainAttack(Graphics graphics) {
        this.blackout = true;
        this.loadSkillSprites(2, 2);

        for (int row = 0; row < 8; ++row) {
            for (int column = -10; column < 5; ++column) {
                // Columns -10 to 4 keep the screen covered while the grid slides up to 240 px
                // right.
                this.skillEffects[0].paint(graphics, 0 + this.rainOffset + column * 60 + 30 * (row % 2),
                        row * 40 + 20 + this.rainYOffsets[(this.rainFrame + row) % 6]);
            }
        }

        ++this.rainFrame;
        if (this.rainFrame > this.rainYOffsets.length - 1) {
            this.rainFrame = 0;
        }

        this.rainOffset += 5;
        if (this.rainOffset == 160) {
            this.applyDamage();
        }

        if (this.rainOffset > 240) {
            this.rainOffset = 0;
            this.blackout = false;
            this.finishHeroTurn(this.game.scene.getPartySlot(this.heroIndex));
            this.releaseEffects();
        }

        if (this.skillEffects != null) {
            this.skillEffects[0].update();
        }
    }

    /**
     * Passes the turn to the next living hero in party order. Past the last one the enemies' turn
     * starts: a random living hero becomes the target, the first living enemy acts and
     * `rollEnemyAction` enters state 6.
     */
    private void nextHero() {
        while (true) {
            ++this.heroIndex;
            if (this.heroIndex > this.game.scene.partySize - 1) {
                this.selectHero(false);
                this.selectEnemy();
                this.rollEnemyAction();
                this.subState = 0;
                return;
            }

            if (this.game.scene.partyStats[this.game.scene.getPartySlot(this.heroIndex)][0] > 0) {
                this.setState(0);
                this.subState = 0;
                this.lastItemUsed = false;
                this.selectEnemy();
                return;
            }
        }
    }

    /**
     * Sets up the acting enemy's move. A roll below `specialChance` (30 for type 3, 0 for the
     * other types) picks the special action, which plays its animation before a doubled strike;
     * otherwise a plain strike follows.
     */
    private void rollEnemyAction() {
        if (UiFrame.randomExcept(-1, 100) < this.enemies[this.enemyIndex].specialChance) {
            this.setState(6);
            this.enemies[this.enemyIndex].action = 1;
            this.enemies[this.enemyIndex].special = 1;
        } else {
            this.setState(6);
            this.enemies[this.enemyIndex].action = 0;
            this.enemies[this.enemyIndex].attackStep = 0;
            this.enemies[this.enemyIndex].special = 0;
        }

        this.selectHero(false);
    }

    /**
     * Queues a floating number; the record layout is described at `floatingTexts`.
     */
    private void addFloatingText(int value, int kind, int x, int y) {
        this.pendingHit = new int[5];
        this.pendingHit[0] = 0;
        this.pendingHit[1] = value;
        this.pendingHit[2] = kind;
        this.pendingHit[3] = x;
        this.pendingHit[4] = y;
        this.floatingTexts.addElement(this.pendingHit);
    }

    /**
     * Deals the acting hero's damage. Plain attacks (state 5) deal stat 2, doubled while
     * `extraHits` lasts, at least 1. Skills (state 9) multiply stat 2 by tenths per hero and
     * skill: stat 2 of 60 with slot 0's first skill gives 60 × 18 / 10 = 108, or a fixed 150 in
     * the scripted battle. Skills without an entry deal 0.
     */
    private void applyDamage() {
        int roll = UiFrame.randomExcept(-1, 100);
        int damage = 0;
        int slot = this.game.scene.getPartySlot(this.heroIndex);
        // `skillScope` is reset so a plain attack always takes the single-target path below.
        if (this.state == 5) {
            this.skillScope = 0;
            damage = this.game.scene.partyStats[slot][2];
            if (this.extraHits[slot] > 0) {
                --this.extraHits[slot];
                damage += this.game.scene.partyStats[slot][2];
            }

            if (damage <= 0) {
                damage = 1;
            }
        } else if (this.state == 9) {
            if (this.skillScope == 0) {
                switch (slot) {
                case 0:
                    switch (this.selection[1]) {
                    case 0:
                        if (this.game.tutorialBattle) {
                            damage = 150;
                            break;
                        }

                        damage = this.game.scene.partyStats[slot][2] * 18 / 10;
                        break;
                    default:
                        break;
                    }
                    break;
                case 1:
                    switch (this.selection[1]) {
                    case 1:
                        damage = this.game.scene.partyStats[slot][2] * 10 / 10;
                        break;
                    default:
                        break;
                    }
                    break;
                case 2:
                    switch (this.selection[1]) {
                    case 0:
                        damage = this.game.scene.partyStats[slot][2] * 15 / 10;
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
            } else {
                switch (slot) {
                case 0:
                    switch (this.selection[1]) {
                    case 1:
                        damage = this.game.scene.partyStats[slot][2] * 6 / 10;
                        break;
                    case 3:
                        damage = this.game.scene.partyStats[slot][2] * 23 / 10;
                        break;
                    default:
                        break;
                    }
                    break;
                case 1:
                    switch (this.selection[1]) {
                    case 3:
                        damage = this.game.scene.partyStats[slot][2] * 65 / 10;
                        break;
                    default:
                        break;
                    }
                    break;
                case 2:
                    switch (this.selection[1]) {
                    case 2:
                        damage = this.game.scene.partyStats[slot][2] * 18 / 10;
                        break;
                    case 3:
                        damage = this.game.scene.partyStats[slot][2] * 3;
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
            }
        }

        // One roll serves a single target: a plain attack misses when the roll is below the
        // enemy's evasion, checked first, and otherwise a roll below stat 4 is a critical that
        // doubles. With evasion 10 and stat 4 of 15, a roll of 5 misses and a roll of 12 crits.
        if (this.skillScope == 0) {
            if (this.state != 9 && roll < this.enemies[this.enemyIndex].evasion) {
                damage = 0;
            } else if (roll < this.game.scene.partyStats[slot][4]) {
                this.critFlash = true;
                damage <<= 1;
                this.enemies[this.enemyIndex].hp -= damage;
            } else {
                this.enemies[this.enemyIndex].setState(3);
                if (this.enemies[this.enemyIndex].hp > 0) {
                    this.enemies[this.enemyIndex].hp -= damage;
                }
            }

            // A miss adds 0, which is drawn as the miss image.
            this.addFloatingText(damage, 0, this.enemies[this.enemyIndex].offsetX - 20,
                    this.enemies[this.enemyIndex].offsetY - this.enemies[this.enemyIndex].animation.getHeight());
            return;
        }

        // Every living enemy is judged with the same roll, so either all take a critical hit,
        // double damage each, or none do.
        if (roll < this.game.scene.partyStats[slot][4]) {
            this.critFlash = true;
            damage <<= 1;
        }

        for (int i = 0; i < this.enemyCount; ++i) {
            if (this.enemies[i].hp > 0) {
                if (roll < this.game.scene.partyStats[slot][4]) {
                    this.enemies[i].hp -= damage;
                } else {
                    this.enemies[i].setState(3);
                    if (this.enemies[i].hp > 0) {
                        this.enemies[i].hp -= damage;
                    }
                }

                this.addFloatingText(damage, 0, this.enemies[i].offsetX - 20,
                        this.enemies[i].offsetY - this.enemies[i].animation.getHeight());
            }
        }
    }

    /**
     * Critical flash over 10 frames: four corner pieces (actions 0 to 3) drawn 20 px outside the
     * screen for 5 frames, then at the corners for 5.
     */
    private void drawCriticalFlash(Graphics graphics) {
        if (this.critFlash) {
            if (this.critFrame < 5) {
                this.critEffect.setAction(0);
                this.critEffect.setX(-20);
                this.critEffect.setY(-20);
                this.critEffect.paint(graphics);
                this.critEffect.setAction(1);
                this.critEffect.setX(260);
                this.critEffect.setY(-20);
                this.critEffect.paint(graphics);
                this.critEffect.setAction(2);
                this.critEffect.setX(-20);
                this.critEffect.setY(340);
                this.critEffect.paint(graphics);
                this.critEffect.setAction(3);
                this.critEffect.setX(260);
                this.critEffect.setY(340);
                this.critEffect.paint(graphics);
            } else {
                this.critEffect.setAction(0);
                this.critEffect.setX(0);
                this.critEffect.setY(0);
                this.critEffect.paint(graphics);
                this.critEffect.setAction(1);
                this.critEffect.setX(240);
                this.critEffect.setY(0);
                this.critEffect.paint(graphics);
                this.critEffect.setAction(2);
                this.critEffect.setX(0);
                this.critEffect.setY(320);
                this.critEffect.paint(graphics);
                this.critEffect.setAction(3);
                this.critEffect.setX(240);
                this.critEffect.setY(320);
                this.critEffect.paint(graphics);
            }

            ++this.critFrame;
            this.critEffect.update();
            if (this.critFrame == 10) {
                this.critFlash = false;
                this.critFrame = 0;
            }
        }
    }

    /**
     * Fills `rows` separator strips 110 px wide and `rowStep` apart, relative to the window
     * origin.
     */
    private void drawRowBars(Graphics graphics, int rows, int rowStep, int offsetX, int offsetY, int width, int height) {
        graphics.setColor(10050131);
        for (int row = 0; row < rows; ++row) {
            graphics.fillRect(this.originX + offsetX, this.originY + offsetY + row * rowStep, 110, height);
        }
    }

    /**
     * Highlight bar for a list: mode 0 follows the item cursor down, 1 the skill cursor down, 2
     * the skill cursor across, 3 `scene.selectedMember` across, `step` px per row. Mode 1 with
     * step 30, row 3 and scroll 1 sits at originY + offsetY + 60.
     */
    private void drawCursorBar(Graphics graphics, int offsetX, int offsetY, int width, int height, int step, int mode) {
        graphics.setColor(10050131);
        switch (mode) {
        case 0:
            graphics.fillRect(this.originX + offsetX, this.originY + offsetY + (this.selection[0] - this.scrollOffsets[0]) * step, width, height);
            return;
        case 1:
            graphics.fillRect(this.originX + offsetX, this.originY + offsetY + (this.selection[1] - this.scrollOffsets[1]) * step, width, height);
            return;
        case 2:
            graphics.fillRect(this.originX + offsetX + (this.selection[1] - this.scrollOffsets[1]) * step, this.originY + offsetY, width, height);
            return;
        case 3:
            graphics.fillRect(this.originX + offsetX + this.game.scene.selectedMember * step, this.originY + offsetY, width, height);
            break;
        default:
            break;
        }
    }

    /**
     * Five visible item rows 16 px apart (`i - scroll << 4` is (i - scroll) × 16), each with its
     * picture centered in 115 px, its level icon, its count and one 5 × 7 cell of the digit strip
     * shown through a clip. Money, its icon and the bobbing arrows follow, then the description
     * when items exist.
     */
    private void drawItemList(Graphics graphics) {
        this.drawRowBars(graphics, 6, 16, 30, 50, 110, 1);
        this.drawCursorBar(graphics, 30, 51, 110, 16, 16, 0);
        graphics.setClip(this.originX + 30, this.originY + 42, 106, 68);
        for (int i = this.scrollOffsets[0]; i < this.scrollOffsets[0] + 5; ++i) {
            // Rows past the end of the list stay empty.
            if (i < this.game.scene.items.size()) {
                Point item = (Point) this.game.scene.items.elementAt(i);
                SaveSlot itemInfo = (SaveSlot) UiFrame.itemTable.get(Integer.valueOf("" + item.tileX));
                graphics.drawImage(this.yaoImages[item.tileX], this.originX + 27 + (115 - this.yaoImages[item.tileX].getWidth() >> 1),
                        this.originY + 52 + (i - this.scrollOffsets[0] << 4), 20);
                graphics.drawImage(this.yaoImages[24 + itemInfo.level], this.originX + 40, this.originY + 52 + (i - this.scrollOffsets[0] << 4), 20);
                UiFrame.drawDigits(graphics, this.numberImages[1], item.tileY, this.originX + 27 + 100,
                        this.originY + 52 + (i - this.scrollOffsets[0] << 4) + 6, 5, 7, 0, false);
                // The clip exposes the 5 × 7 cell that starts 50 px into `numberImages[1]`.
                graphics.setClip(this.originX + 27 + 94, this.originY + 52 + (i - this.scrollOffsets[0] << 4) + 8, 5, 7);
                graphics.drawImage(this.numberImages[1], this.originX + 27 + 94 - 50, this.originY + 52 + (i - this.scrollOffsets[0] << 4) + 8, 20);
                graphics.setClip(0, 0, 240, 320);
            }
        }

        graphics.setClip(0, 0, 240, 320);
        UiFrame.drawDigits(graphics, this.numberImages[1], this.game.scene.money, this.originX + 27 + 95, this.originY + 40, 5, 7, 0, true);
        graphics.drawImage(this.actionMenuImages[5], this.originX + 27 + 100, this.originY + 35, 20);
        graphics.drawImage(this.menuArrows[0], this.originX + 30, this.originY + 50 + this.menuBobX[this.bobFrames[0]], 20);
        graphics.drawImage(this.menuArrows[1], this.originX + 30, this.originY + 120 + this.menuBobY[this.bobFrames[1]], 20);
        if (this.game.scene.items.size() != 0) {
            this.drawItemDesc(graphics);
        }
    }

    /**
     * Draws the wrapped lines from `descY`, clipped to the `listHeight` area so scrolled lines
     * vanish at its edges.
     */
    private void drawItemDesc(Graphics graphics) {
        graphics.setClip(this.originX + 27, this.originY + 133, 106, this.listHeight);
        graphics.setColor(16777215);
        if (this.descLines != null && this.descLines.size() != 0) {
            for (int i = 0; i < this.descLines.size(); ++i) {
                graphics.drawString((String) this.descLines.elementAt(i), this.originX + 32, this.descY + i * UiFrame.fontHeight, 20);
            }
        }

        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Also true when there are no enemies.
     */
    private boolean allEnemiesDead() {
        for (int i = 0; i < this.enemyCount; ++i) {
            if (this.enemies[i].hp > 0) {
                return false;
            }
        }
        return true;
    }

    private boolean allHeroesDead() {
        for (int i = 0; i < this.game.scene.partySize; ++i) {
            int slot = this.game.scene.getPartySlot(i);
            if (this.game.scene.partyStats[slot][0] > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses the hero to act or to be attacked: from index 0 or a random index, then forward to
     * the first with hp above 0, wrapping. It expects at least one living hero.
     */
    private void selectHero(boolean fromFirst) {
        if (fromFirst) {
            this.heroIndex = 0;
        } else {
            this.heroIndex = UiFrame.randomExcept(-1, this.game.scene.partySize);
        }

        while (this.game.scene.partyStats[this.game.scene.getPartySlot(this.heroIndex)][0] <= 0) {
            ++this.heroIndex;
            if (this.heroIndex > this.game.scene.partySize - 1) {
                this.heroIndex = 0;
            }
        }
    }

    /**
     * Targets the first living enemy counting from index 0, wrapping; it expects one to be alive.
     */
    private void selectEnemy() {
        this.enemyIndex = 0;
        while (this.enemies[this.enemyIndex].hp <= 0) {
            ++this.enemyIndex;
            if (this.enemyIndex > this.enemyCount - 1) {
                this.enemyIndex = 0;
            }
        }
    }

    /**
     * Reward rows 15 px apart: money, experience and points, in the order `finishHeroTurn` hands
     * them out.
     */
    private void drawRewards(Graphics graphics) {
        for (int i = 0; i < this.rewardLabels.length; ++i) {
            graphics.drawImage(this.rewardLabels[i], this.heroXs[this.game.scene.getPartySlot(this.heroIndex)][0] + 10, i * 15 + this.rewardPanelY, 20);
            UiFrame.drawDigits(graphics, this.numberImages[1], this.rewards[i],
                    this.heroXs[this.game.scene.getPartySlot(this.heroIndex)][0] + 10 + 5 + this.rewardLabels[i].getWidth(),
                    i * 15 + this.rewardPanelY + 5, 5, 7, 0, false);
        }
    }

    /**
     * Draws the frame pieces, the title line and each member's panel. The title is the acting
     * hero's name in states 0 and 7 and the enemy's label in 1, 6 and 8. Negative hp or stat 1 is
     * set back to 0 here.
     */
    private void drawHud(Graphics graphics) {
        graphics.drawImage(this.actImages[0], 0, 237, 20);
        graphics.drawImage(this.actImages[3], 218, 0, 20);
        graphics.drawImage(this.actImages[4], 0, 0, 20);
        graphics.drawImage(this.actImages[2], 51, 0, 20);
        if (this.state != 0 && this.state != 7) {
            if (this.state == 1 || this.state == 6 || this.state == 8) {
                graphics.setColor(16777215);
                graphics.drawString(this.enemies[this.enemyIndex].label, 121, 20, 33);
            }
        } else {
            graphics.setColor(16777215);
            graphics.drawString(this.heroNames[this.game.scene.getPartySlot(this.heroIndex)], 121, 20, 33);
        }

        for (int i = 0; i < this.game.scene.partySize; ++i) {
            int slot;
            if ((slot = this.game.scene.getPartySlot(i)) >= 0) {
                graphics.drawImage(this.actImages[slot + 10], 40 + i * 79, 298, 33);
                graphics.setColor(16756224);
                graphics.setClip(4 + i * 79, 300, 74, 7);
                // Bars are 74 px when full: 300 of 600 hp fills 37 px.
                graphics.fillRect(4 + i * 79, 300, this.game.scene.partyStats[slot][0] * 74 / this.game.scene.partyMaxStats[slot][0], 7);
                graphics.setColor(24831);
                graphics.setClip(4 + i * 79, 310, 74, 7);
                graphics.fillRect(4 + i * 79, 310, this.game.scene.partyStats[slot][1] * 74 / this.game.scene.partyMaxStats[slot][1], 7);
                if (this.game.scene.partyStats[slot][0] <= 0) {
                    this.game.scene.partyStats[slot][0] = 0;
                }

                UiFrame.drawDigits(graphics, this.numberImages[1], this.game.scene.partyStats[slot][0], 30 + i * 80, 300, 5, 7, 0, true);
                graphics.drawImage(this.slashImage, 35 + i * 80, 307, 36);
                UiFrame.drawDigits(graphics, this.numberImages[1], this.game.scene.partyMaxStats[slot][0], 42 + i * 80, 300, 5, 7, 0, false);
                if (this.game.scene.partyStats[slot][1] <= 0) {
                    this.game.scene.partyStats[slot][1] = 0;
                }

                UiFrame.drawDigits(graphics, this.numberImages[1], this.game.scene.partyStats[slot][1], 30 + i * 80, 310, 5, 7, 0, true);
                graphics.drawImage(this.slashImage, 35 + i * 80, 317, 36);
                UiFrame.drawDigits(graphics, this.numberImages[1], this.game.scene.partyMaxStats[slot][1], 42 + i * 80, 310, 5, 7, 0, false);
                graphics.drawImage(this.levelImage, 6 + i * 79, 262, 20);
                UiFrame.drawDigits(graphics, this.numberImages[1], this.game.scene.partyLevel[slot], 16 + i * 79, 262, 5, 7, 0, false);
                graphics.drawImage(this.heroIcons[slot], 78 + i * 79, 298, 40);
                int shown = 0;

                // Status icons are drawn right to left, 13 px apart, one for each non-zero
                // `statusEffects` entry.
                for (int status = 0; status < 3; ++status) {
                    if (this.game.scene.statusEffects[slot][status] > 0) {
                        graphics.drawImage(this.statusIcons[status], 78 + i * 79 - shown * 13, 273, 40);
                        ++shown;
                    }
                }
            }
        }

        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Advances every floating record one frame. Kind 2 rises by `floatHeights` and is dropped at
     * frame 10. A 0 of kind 0 or 1 shows the miss image, timed by the shared `floatIndex` and
     * dropped after 11 frames. Other numbers follow `floatPaths`: x moves 4 px per unit, right for
     * kind 0 and left for kind 1 (1 - kind × 2), and y 7 px per unit up; at frame 3, path {4, 8}
     * puts a kind-1 number 16 px left and 56 px up.
     */
    private void drawFloatingTexts(Graphics graphics) {
        for (int i = 0; i < this.floatingTexts.size(); ++i) {
            int[] text;
            if ((text = (int[]) this.floatingTexts.elementAt(i))[2] == 2) {
                UiFrame.drawDigits(graphics, this.numberImages[0], text[1], text[3], text[4] - this.floatHeights[text[0]], 17, 23, 0, false);
                ++text[0];
                if (text[0] >= this.floatHeights.length - 1) {
                    this.floatingTexts.removeElementAt(i);
                } else {
                    this.floatingTexts.setElementAt(text, i);
                }
            } else if (text[1] == 0) {
                graphics.drawImage(this.missImage, text[3], text[4] - this.floatHeights[this.floatIndex], 3);
                ++this.floatIndex;
                if (this.floatIndex == this.floatHeights.length) {
                    this.floatingTexts.removeElementAt(i);
                    this.floatIndex = 0;
                }
            } else {
                int x = text[3] + this.floatSpeedX * this.floatPaths[text[0]][0] * (1 - (text[2] << 1));
                int y = text[4] - this.shakeSpeedY * this.floatPaths[text[0]][1];
                UiFrame.drawDigits(graphics, this.numberImages[0], text[1], x, y, 17, 23, 0, false);
                ++text[0];
                if (text[0] >= this.floatPaths.length - 1) {
                    this.floatingTexts.removeElementAt(i);
                } else {
                    this.floatingTexts.setElementAt(text, i);
                }
            }
        }
    }

    /**
     * Runs one step of the battle's set-up or exit by command number: 32 saves actions and returns
     * the game to state 1, 36 to 54 load battle image groups 0 to 3, 60 to 78 load actor groups 0
     * to 3, 84 builds the battle and 90 places the combatants. The image steps must have run
     * before `paint`, which uses the images directly.
     */
    public final void handleCommand(int command) {
        switch (command) {
        case 32:
            this.game.scene.saveActions();
            this.game.setState(1);
            return;
        case 36:
            this.loadBattleImages(0);
            return;
        case 42:
            this.loadBattleImages(1);
            return;
        case 48:
            this.loadBattleImages(2);
            return;
        case 54:
            this.loadBattleImages(3);
            return;
        case 60:
            this.loadActorImages(0);
            return;
        case 66:
            this.loadActorImages(1);
            return;
        case 72:
            this.loadActorImages(2);
            return;
        case 78:
            this.loadActorImages(3);
            return;
        case 84:
            // The window starts hidden above the screen.
            this.originX = 35;
            this.originY = -214;
            // Status effects and poses start fresh for each battle.
            this.game.scene.statusEffects = new int[3][3];
            this.resetBattle();
            this.heroStates = new int[3];

            for (int i = 0; i < this.game.scene.partySize; ++i) {
                int slot;
                if ((slot = this.game.scene.getPartySlot(i)) >= 0) {
                    // Party sprites are reloaded for each battle.
                    this.game.scene.partySprites[slot] = new AnimatedSprite("/spx/pAct_" + slot + ".sprite", "/spx/pAct_" + slot + ".png");
                    // A hero at exactly 0 hp is raised to 1 when the previous battle is over (no
                    // enemy alive, or battle mode off) and no revive is pending.
                    if (this.game.scene.partyStats[slot][0] == 0 && (this.allEnemiesDead() || !this.game.scene.battleMode) && !this.revivePending) {
                        this.game.scene.partyStats[slot][0] = 1;
                    }

                    this.game.scene.partySprites[slot].setAction(0);
                }
            }

            // The scripted battle raises slot 0's stats 2 and 3 to 300 and 30; `handleVictory`
            // sets fixed values afterwards.
            if (this.game.tutorialBattle) {
                this.game.scene.partyStats[0][2] = 300;
                this.game.scene.partyStats[0][3] = 30;
            }

            this.escapeChance = 50;
            // Fixed enemy counts for the scripted battle and the listed story steps; other battles
            // draw a random count, from a smaller range when the party has one member.
            if (this.game.tutorialBattle) {
                this.enemyCount = 3;
            } else if (this.game.storyBattle && this.game.storyStep == 54) {
                this.enemyCount = 2;
            } else if (this.game.storyBattle && this.game.storyStep == 76) {
                this.enemyCount = 2;
            } else if (this.game.storyBattle && this.game.storyStep == 98) {
                this.enemyCount = 3;
            } else if (this.game.storyBattle && this.game.storyStep == 128) {
                this.enemyCount = 3;
            } else if (this.game.storyBattle && this.game.storyStep == 135) {
                this.enemyCount = 2;
            } else if (this.game.storyBattle && this.game.storyStep == 138) {
                this.enemyCount = 1;
            } else if (this.game.storyBattle && this.game.storyStep == 143) {
                this.enemyCount = 2;
            } else if (this.game.storyBattle && this.game.storyStep == 163) {
                this.enemyCount = 2;
            } else if (this.game.storyBattle && this.game.storyStep == 167) {
                this.enemyCount = 1;
            } else if (this.game.scene.partySize <= 1) {
                this.enemyCount = UiFrame.randomExcept(-1, 2) + 1;
            } else {
                this.enemyCount = UiFrame.randomExcept(-1, 3) + 1;
            }

            if (this.enemies == null) {
                this.enemies = new J2ME.Sprite[this.enemyCount];
            }

            // Rewards restart at 0 and each enemy below adds its share.
            this.rewards[0] = 0;
            this.rewards[1] = 0;
            this.rewards[2] = 0;

            for (int i = 0; i < this.enemyCount; ++i) {
                int type;
                // Type 0 for the scripted battle and story steps 54, 76 and 128; fixed types for
                // the other listed steps, with step 98 putting type 1 in the middle; otherwise the
                // type depends on slot 0's level and story progress.
                if (!this.game.tutorialBattle && (!this.game.storyBattle || this.game.storyStep != 54)
                        && (!this.game.storyBattle || this.game.storyStep != 76)
                        && (!this.game.storyBattle || this.game.storyStep != 128)) {
                    if (this.game.storyBattle && this.game.storyStep == 135) {
                        type = 2;
                    } else if (this.game.storyBattle && this.game.storyStep == 138) {
                        type = 4;
                    } else if (this.game.storyBattle && this.game.storyStep == 143) {
                        type = 3;
                    } else if (this.game.storyBattle && this.game.storyStep == 163) {
                        type = 3;
                    } else if (this.game.storyBattle && this.game.storyStep == 167) {
                        type = 4;
                    } else if (this.game.storyBattle && this.game.storyStep == 98) {
                        if (i == 1) {
                            type = 1;
                        } else {
                            type = 0;
                        }
                    } else if (this.game.scene.partyLevel[0] > 10) {
                        if (this.game.storyStep > 144) {
                            type = UiFrame.randomExcept(-1, 2) + 2;
                        } else {
                            type = 2;
                        }
                    } else if (this.game.storyStep > 98) {
                        type = UiFrame.randomExcept(-1, 2);
                    } else {
                        type = 0;
                    }
                } else {
                    type = 0;
                }

                // Per-type hp, attack, evasion (0 in the scripted battle) and special chance; each
                // enemy's rewards add to `rewards`, so three type-0 enemies give 60, 240 and 15.
                switch (type) {
                case 0:
                    this.enemies[i] = new StagePanel();
                    this.enemies[i].hp = 135;
                    this.enemies[i].maxHp = 135;
                    this.enemies[i].attack = 45;
                    this.enemies[i].defense = 0;
                    if (this.game.tutorialBattle) {
                        this.enemies[i].evasion = 0;
                    } else {
                        this.enemies[i].evasion = 5;
                    }

                    this.enemies[i].specialChance = 0;
                    this.enemies[i].label = "\u5f3a\u76d7";
                    this.rewards[0] += 20;
                    this.rewards[1] += 80;
                    this.rewards[2] += 5;
                    break;
                case 1:
                    this.enemies[i] = new ArenaPanel();
                    this.enemies[i].hp = 500;
                    this.enemies[i].maxHp = 500;
                    this.enemies[i].attack = 70;
                    this.enemies[i].defense = 0;
                    if (this.game.tutorialBattle) {
                        this.enemies[i].evasion = 0;
                    } else {
                        this.enemies[i].evasion = 10;
                    }

                    this.enemies[i].specialChance = 0;
                    if (this.game.storyStep == 98) {
                        this.enemies[i].label = "\u5d07\u4e8c\u864e";
                    } else {
                        this.enemies[i].label = "\u571f\u532a";
                    }

                    this.rewards[0] += 95;
                    this.rewards[1] += 150;
                    this.rewards[2] += 15;
                    break;
                case 2:
                    this.enemies[i] = new TowerPanel();
                    this.enemies[i].hp = 800;
                    this.enemies[i].maxHp = 800;
                    this.enemies[i].attack = 90;
                    this.enemies[i].defense = 0;
                    if (this.game.tutorialBattle) {
                        this.enemies[i].evasion = 0;
                    } else {
                        this.enemies[i].evasion = 10;
                    }

                    this.enemies[i].specialChance = 0;
                    this.enemies[i].label = "\u91d1\u5175";
                    this.rewards[0] += 135;
                    this.rewards[1] += 200;
                    this.rewards[2] += 22;
                    break;
                case 3:
                    this.enemies[i] = new SkillPanel();
                    this.enemies[i].hp = 1500;
                    this.enemies[i].maxHp = 1500;
                    this.enemies[i].attack = 125;
                    this.enemies[i].defense = 0;
                    if (this.game.tutorialBattle) {
                        this.enemies[i].evasion = 0;
                    } else {
                        this.enemies[i].evasion = 10;
                    }

                    this.enemies[i].specialChance = 30;
                    this.enemies[i].label = "\u91d1\u5175\u5c06\u519b";
                    this.rewards[0] += 160;
                    this.rewards[1] += 280;
                    this.rewards[2] += 30;
                    break;
                case 4:
                    this.enemies[i] = new SkillScene();
                    // Type 4 is stronger at story step 167.
                    if (this.game.storyStep == 167) {
                        this.enemies[i].hp = 8000;
                        this.enemies[i].maxHp = 8000;
                        this.enemies[i].attack = 235;
                        this.rewards[0] += 555;
                        this.rewards[1] += 5555;
                        this.rewards[2] += 55;
                    } else {
                        this.enemies[i].hp = 3000;
                        this.enemies[i].maxHp = 3000;
                        this.enemies[i].attack = 185;
                        this.rewards[0] += 300;
                        this.rewards[1] += 3000;
                        this.rewards[2] += 100;
                    }

                    this.enemies[i].defense = 0;
                    if (this.game.tutorialBattle) {
                        this.enemies[i].evasion = 0;
                    } else {
                        this.enemies[i].evasion = 15;
                    }

                    this.enemies[i].specialChance = 0;
                    this.enemies[i].label = "\u62d3\u62e8\u96f7";
                    break;
                default:
                    break;
                }

                this.enemies[i].type = type;
                // Each enemy loads the sprite named after its type, and its hit effect copies the
                // shared `resultEffect`.
                this.enemies[i].animation = new AnimatedSprite("/spx/enemy_" + type + ".sprite", "/spx/enemy_" + type + ".png");
                if (this.resultEffect == null) {
                    this.resultEffect = new AnimatedSprite("/spx/xiaoguo.sprite", "/spx/xiaoguo.png");
                }

                this.enemies[i].hitEffect = new AnimatedSprite(this.resultEffect);
                this.enemies[this.enemyIndex].setState(0);
            }

            return;
        case 90:
            this.layoutCombatants();
            break;
        default:
            break;
        }
    }

    /**
     * The release methods drop references so the images can be collected; the loaders recreate
     * them when they are next drawn.
     */
    private void releaseMenuImages() {
        if (this.menuImages != null) {
            this.menuImages[0] = null;
            this.menuImages[1] = null;
            this.menuImages[2] = null;
            this.menuImages = null;
        }
    }

    private void releaseYaoImages() {
        if (this.yaoImages != null) {
            for (int i = 0; i < this.yaoImages.length; ++i) {
                if (this.yaoImages[i] != null) {
                    this.yaoImages[i] = null;
                }
            }

            this.yaoImages = null;
        }
    }

    /**
     * Loads the 33 item images once; a failed load is ignored and leaves the remaining entries
     * unloaded.
     */
    private void loadYaoImages() {
        try {
            if (this.yaoImages == null) {
                this.yaoImages = new Image[33];

                for (int i = 0; i < this.yaoImages.length; ++i) {
                    this.yaoImages[i] = Image.createImage("/yao/" + i + ".png");
                }
            }
        } catch (Exception e) {
        }
    }

    private void releaseSkillImages() {
        this.releaseMenuImages();
        if (this.skillFrames0 != null) {
            for (int i = 0; i < this.skillFrames0.length; ++i) {
                if (this.skillFrames0[i] != null) {
                    this.skillFrames0[i] = null;
                }
            }

            this.skillFrames0 = null;
        }

        if (this.skillFrames1 != null) {
            for (int i = 0; i < this.skillFrames1.length; ++i) {
                if (this.skillFrames1[i] != null) {
                    this.skillFrames1[i] = null;
                }
            }

            this.skillFrames1 = null;
        }

        if (this.skillFrames2 != null) {
            for (int i = 0; i < this.skillFrames2.length; ++i) {
                if (this.skillFrames2[i] != null) {
                    this.skillFrames2[i] = null;
                }
            }

            this.skillFrames2 = null;
        }

        if (this.skillIcons0 != null) {
            for (int i = 0; i < this.skillIcons0.length; ++i) {
                if (this.skillIcons0[i] != null) {
                    this.skillIcons0[i] = null;
                }
            }

            this.skillIcons0 = null;
        }

        if (this.skillIcons1 != null) {
            for (int i = 0; i < this.skillIcons1.length; ++i) {
                if (this.skillIcons1[i] != null) {
                    this.skillIcons1[i] = null;
                }
            }

            this.skillIcons1 = null;
        }

        if (this.skillIcons2 != null) {
            for (int i = 0; i < this.skillIcons2.length; ++i) {
                if (this.skillIcons2[i] != null) {
                    this.skillIcons2[i] = null;
                }
            }

            this.skillIcons2 = null;
        }
    }

    /**
     * Loads the given hero's 12 skill frames and 8 icons once each; failures are ignored as in the
     * other loaders.
     */
    private void loadSkillImages(int hero) {
        try {
            if (hero == 0) {
                if (this.skillFrames0 == null) {
                    this.skillFrames0 = new Image[12];

                    for (int i = 0; i < this.skillFrames0.length; ++i) {
                        this.skillFrames0[i] = Image.createImage("/jineng/0_" + i + ".png");
                    }
                }

                if (this.skillIcons0 == null) {
                    this.skillIcons0 = new Image[8];

                    for (int i = 0; i < this.skillIcons0.length; ++i) {
                        this.skillIcons0[i] = Image.createImage("/jineng/icon0_" + i + ".png");
                    }
                }
            }

            if (hero == 1) {
                if (this.skillFrames1 == null) {
                    this.skillFrames1 = new Image[12];

                    for (int i = 0; i < this.skillFrames1.length; ++i) {
                        this.skillFrames1[i] = Image.createImage("/jineng/1_" + i + ".png");
                    }
                }

                if (this.skillIcons1 == null) {
                    this.skillIcons1 = new Image[8];

                    for (int i = 0; i < this.skillIcons1.length; ++i) {
                        this.skillIcons1[i] = Image.createImage("/jineng/icon1_" + i + ".png");
                    }
                }
            }

            if (hero == 2) {
                if (this.skillFrames2 == null) {
                    this.skillFrames2 = new Image[12];

                    for (int i = 0; i < this.skillFrames2.length; ++i) {
                        this.skillFrames2[i] = Image.createImage("/jineng/2_" + i + ".png");
                    }
                }

                if (this.skillIcons2 == null) {
                    this.skillIcons2 = new Image[8];

                    for (int i = 0; i < this.skillIcons2.length; ++i) {
                        this.skillIcons2[i] = Image.createImage("/jineng/icon2_" + i + ".png");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void loadMenuImages() {
        try {
            if (this.menuImages == null) {
                this.menuImages = new Image[3];
                this.menuImages[0] = Image.createImage("/gameMenu/4_2.png");
                this.menuImages[1] = Image.createImage("/gameMenu/4_3.png");
                this.menuImages[2] = Image.createImage("/gameMenu/4_0.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Image groups for commands 36 to 54: 0 background and arrow, 1 digit strips and miss image, 2
     * critical flash sprite, 3 hp bar images. Each item loads only while null.
     */
    private void loadBattleImages(int group) {
        try {
            if (group == 0) {
                if (this.background == null) {
                    this.background = Image.createImage("/map/act/actbg_0.png");
                }

                if (this.arrowImage == null) {
                    this.arrowImage = Image.createImage("/map/act/jiantou.png");
                }
            }

            if (group == 1) {
                if (this.numberImages == null) {
                    this.numberImages = new Image[2];
                    this.numberImages[0] = Image.createImage("/map/act/num_0.png");
                    this.numberImages[1] = Image.createImage("/map/act/num_1.png");
                }

                if (this.missImage == null) {
                    this.missImage = Image.createImage("/map/act/miss.png");
                }
            }

            if (group == 2 && this.critEffect == null) {
                this.critEffect = new AnimatedSprite("/spx/baoji.sprite", "/spx/baoji.png");
            }

            if (group == 3 && this.hpBarImages == null) {
                this.hpBarImages = new Image[2];
                this.hpBarImages[0] = Image.createImage("/map/act/xuetiao_0.png");
                this.hpBarImages[1] = Image.createImage("/map/act/xuetiao_1.png");
            }
        } catch (Exception e) {
            System.out.println("\u52a0\u8f7d\u6218\u6597\u573a\u666f\u56fe");
            e.printStackTrace();
        }
    }

    /**
     * Actor groups for commands 60 to 78: 0 portraits, list arrows and menu images; 1 reward
     * labels and the turn ring; 2 charge effect, bar and HUD images, command icons and status
     * icons; 3 slash, hero icons and level label.
     */
    private void loadActorImages(int group) {
        try {
            if (group == 0) {
                if (this.heroPortraits == null) {
                    this.heroPortraits = new Image[3];
                    this.heroPortraits[0] = Image.createImage("/juese/0.png");
                    this.heroPortraits[1] = Image.createImage("/juese/1.png");
                    this.heroPortraits[2] = Image.createImage("/juese/2.png");
                }

                if (this.menuArrows == null) {
                    this.menuArrows = new Image[4];
                    this.menuArrows[0] = Image.createImage("/gameMenu/4_4.png");
                    this.menuArrows[1] = Image.createImage("/gameMenu/4_5.png");
                    this.menuArrows[2] = Image.createImage("/gameMenu/4_6.png");
                    this.menuArrows[3] = Image.createImage("/gameMenu/4_7.png");
                }

                if (this.actionMenuImages == null) {
                    this.actionMenuImages = new Image[6];

                    for (int i = 0; i < this.actionMenuImages.length; ++i) {
                        this.actionMenuImages[i] = Image.createImage("/map/act/menu_" + i + ".png");
                    }
                }
            }

            if (group == 1) {
                if (this.rewardLabels == null) {
                    this.rewardLabels = new Image[3];
                    this.rewardLabels[0] = Image.createImage("/map/act/font_0.png");
                    this.rewardLabels[1] = Image.createImage("/map/act/font_1.png");
                    this.rewardLabels[2] = Image.createImage("/map/act/font_2.png");
                }

                if (this.huanEffect == null) {
                    this.huanEffect = new AnimatedSprite("/spx/huan.sprite", "/spx/huan.png");
                }
            }

            if (group == 2) {
                if (this.chargeEffect == null) {
                    this.chargeEffect = new AnimatedSprite("/spx/juqi.sprite", "/spx/juqi.png");
                }

                if (this.actImages == null) {
                    this.actImages = new Image[13];

                    for (int i = 0; i < this.actImages.length; ++i) {
                        this.actImages[i] = Image.createImage("/map/act/act_" + i + ".png");
                    }
                }

                if (this.iconImages == null) {
                    this.iconImages = new Image[10];

                    for (int i = 0; i < this.iconImages.length; ++i) {
                        this.iconImages[i] = Image.createImage("/map/act/icon_" + i + ".png");
                    }
                }

                if (this.statusIcons == null) {
                    this.statusIcons = new Image[3];

                    for (int i = 0; i < this.statusIcons.length; ++i) {
                        this.statusIcons[i] = Image.createImage("/map/act/rtt" + i + ".png");
                    }
                }
            }

            if (group == 3) {
                if (this.slashImage == null) {
                    this.slashImage = Image.createImage("/map/act/xiegang.png");
                }

                if (this.heroIcons == null) {
                    this.heroIcons = new Image[3];
                    this.heroIcons[0] = Image.createImage("/juese/0.png");
                    this.heroIcons[1] = Image.createImage("/juese/1.png");
                    this.heroIcons[2] = Image.createImage("/juese/2.png");
                }

                if (this.levelImage == null) {
                    this.levelImage = Image.createImage("/num/lv.png");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees everything the battle loaded, releasing sprites before dropping them, and then asks
     * the VM to collect.
     */
    public final void releaseAll() {
        this.enemies = null;

        for (int i = 0; i < this.game.scene.partySprites.length; ++i) {
            if (this.game.scene.partySprites[i] != null) {
                this.game.scene.partySprites[i].release();
                this.game.scene.partySprites[i] = null;
            }
        }

        if (this.huanEffect != null) {
            this.huanEffect.release();
            this.huanEffect = null;
        }

        if (this.chargeEffect != null) {
            this.chargeEffect.release();
            this.chargeEffect = null;
        }

        if (this.slashImage != null) {
            this.slashImage = null;
        }

        if (this.heroIcons != null) {
            this.heroIcons[0] = null;
            this.heroIcons[1] = null;
            this.heroIcons[2] = null;
            this.heroIcons = null;
        }

        if (this.background != null) {
            this.background = null;
        }

        if (this.arrowImage != null) {
            this.arrowImage = null;
        }

        if (this.numberImages != null) {
            this.numberImages[0] = null;
            this.numberImages[1] = null;
            this.numberImages = null;
        }

        if (this.missImage != null) {
            this.missImage = null;
        }

        if (this.critEffect != null) {
            this.critEffect = null;
        }

        if (this.heroPortraits != null) {
            this.heroPortraits[0] = null;
            this.heroPortraits[1] = null;
            this.heroPortraits[2] = null;
        }

        if (this.menuArrows != null) {
            this.menuArrows[0] = null;
            this.menuArrows[1] = null;
            this.menuArrows[2] = null;
            this.menuArrows[3] = null;
            this.menuArrows = null;
        }

        if (this.actionMenuImages != null) {
            for (int i = 0; i < this.actionMenuImages.length; ++i) {
                if (this.actionMenuImages[i] != null) {
                    this.actionMenuImages[i] = null;
                }
            }

            this.actionMenuImages = null;
        }

        this.releaseYaoImages();
        if (this.rewardLabels != null) {
            this.rewardLabels[0] = null;
            this.rewardLabels[1] = null;
            this.rewardLabels[2] = null;
            this.rewardLabels = null;
        }

        if (this.actImages != null) {
            for (int i = 0; i < this.actImages.length; ++i) {
                if (this.actImages[i] != null) {
                    this.actImages[i] = null;
                }
            }

            this.actImages = null;
        }

        if (this.iconImages != null) {
            for (int i = 0; i < this.iconImages.length; ++i) {
                if (this.iconImages[i] != null) {
                    this.iconImages[i] = null;
                }
            }

            this.iconImages = null;
        }

        this.releaseSkillImages();
        if (this.levelImage != null) {
            this.levelImage = null;
        }

        if (this.hpBarImages != null) {
            this.hpBarImages[0] = null;
            this.hpBarImages[1] = null;
            this.hpBarImages = null;
        }

        if (this.resultEffect != null) {
            this.resultEffect.release();
            this.resultEffect = null;
        }

        System.gc();
    }

    /**
     * Releases and drops the current skill's effect sprites and any jittered copies; it runs as
     * each skill ends so the next cast loads its own.
     */
    private void releaseEffects() {
        if (this.skillEffects != null) {
            for (int i = 0; i < this.skillEffects.length; ++i) {
                this.skillEffects[i].release();
                this.skillEffects[i] = null;
            }

            this.skillEffects = null;
        }

        if (this.skillEffects2 != null) {
            for (int i = 0; i < this.skillEffects2.length; ++i) {
                this.skillEffects2[i].release();
                this.skillEffects2[i] = null;
            }

            this.skillEffects2 = null;
        }
    }
}
