/*
 * Central controller for a 240x320 MIDP game. The constructor attaches a GameCanvas to the
 * display, starts its thread, opens or seeds the record store, loads save dates and shows the
 * first screen. It also publishes itself through the static instance, which loadDates and saveDate
 * use. switchScene swaps the screen object the canvas shows, creating screens lazily and dropping
 * references to ones left behind. The other methods are overlays a screen calls from its own
 * paint: a framed popup chosen by index into messages, a save-slot menu backed by dates in record
 * 1, a full-screen fade, and scrolling or timed story text. Each overlay keeps its state in fields
 * here, so its start or show call must come before the matching paint calls.
 */
package unnamed;

import J2ME.GameCanvas;
import J2ME.MyMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameCore {

    /**
     * Assigned in the constructor before loadDates runs, because loadDates and saveDate reach the
     * record store through this field rather than through this.
     */
    public static GameCore instance = null;

    private TitleScreen2 logoScreen;
    private SoundSettingsScreen soundSettingsScreen;
    private TitleScreen titleScreen;
    public int currentScene;
    private MenuScreen menuScreen;
    GameScreen gameScreen;
    private QuitConfirmScreen quitScreen;
    public GameCanvas canvas;
    private Display display;
    MyMIDlet midlet;
    
    /**
     * One row per save slot holding year, month and day; a year of 0 marks a slot with no date,
     * which paintSaveMenu checks.
     */
    public int[][] saveDates;
    /**
     * Origin of the save menu; every frame and image position in paintSaveMenu is an offset from
     * these two values.
     */
    private static int panelX = 20;
    private static int panelY = 50;
    public String[] helpTexts;
    /**
     * messageIndex and lastMessageIndex act as a cache key: messageLines is rewrapped only when
     * the index changes or showMessage clears it.
     */
    private int messageIndex;
    public boolean hasMessage;
    private int messageHeight;
    private Image[] frameImages;
    public boolean minimapShown;
    private Vector messageLines;
    private int lastMessageIndex;
    public String[] messages;
    public SoundManager soundManager;

    public RecordStorage recordStore;

    private Image saveIcon;
    private Image[] saveImages;
    private Image arrowImage;
    private Image[] sideArrows;

    public int selectedSlot;
    boolean transitionActive;
    /**
     * A single 240-pixel ARGB row filled with fadeColor and stamped down all 320 rows, so changing
     * the fade only means rewriting 240 ints.
     */
    private int[] fadeBuffer;
    private int fadeStep;
    private int fadeSpeed;
    int transitionType;
    private int fadeColor;
    public boolean fadeIn;

    private String[] storyTexts;
    private int storyIndex;
    private int storyY;
    /**
     * Red, green and blue for each wrapped line, changed frame by frame in scroll mode so each
     * line brightens and darkens on its own.
     */
    private int[][] storyColors;
    private Vector storyLines;
    private int blinkCounter;
    public boolean storyFinished;
    private boolean storyScroll;
    private int storyTimer;

    public GameCore(MyMIDlet midlet) {

        this.saveDates = new int[3][3];
        this.minimapShown = true;

        // -1 never equals a real index, so the first paintMessage always wraps its text.
        this.lastMessageIndex = -1;
        // Callers of showMessage pick entries by position, so inserting or reordering entries
        // shifts every message after the change.
        this.messages = new String[]{"该道具已用完！", "此人不能穿该装备！", "MP不足！", "物品已达到上限！", "等级未到达要求！", "金钱不足！", "未习的该技能！", "无装备！", "宝箱已经打开！", "该道具不能对该角色使用！", "非战斗场景不能使用！", "状态良好,无须使用！", "", "保存成功", "无存档", "功能暂未开放", "该技能不能对该角色使用！", "超过最大携带数量", "请按下５键或确认键攻击敌人", "请按下５键或确认键选择技能攻击敌人", "请按下５键或确认键进入防御状态", "请按下５键或确认键确认所要使用的物品", "获得止血草X５", "山泉水X５", "获得铁剑X１", "获得布衣X１", "200文钱", "请点击右软键进入装备选项后装备铁剑和布衣道具", "接受任务:追赶山贼", "接受任务:消灭山贼头领", "接受任务:搜索黑虎寨的每个房间", "接受任务:赶回清华镇", "唐玲珑离开队伍", "这边好像不是山贼逃走的方向。", "不要浪费时间了，快点找到山贼头领。", "还是别到处乱跑了,赶紧在黑虎寨里在找找.", "任务:追赶山贼完成!", "任务:消灭山贼头领完成!", "任务:搜索黑虎寨完成!", "修炼值不足!", "秦梦瑶加入队伍,接受任务:前往秦家庄", "这边好像不是前往秦家庄的方向。", "接受任务:前往华稷山调查女童失踪事件。", "庄里最大的宅子就是我家，我们快去吧!", "这边好像不是前往华稷山的方向。", "接受任务:返回秦家庄见师伯。", "赶紧去秦家找师父!", "接受任务:前往临安府追查线索！", "接受任务:前往旅店打探消息！", "接受任务:前往朱仙镇打探消息！", "接受任务:搜索地下古刹的每个地方！", "道具成功使用!", "封技状态不能使用技能,请使用解除物品!", "任务:赶回清华镇完成!", "任务:前往秦家庄完成!", "任务:前往华稷山完成!", "任务:返回秦家庄完成!", "任务:前往临安府完成!", "任务:前往酒馆完成!", "任务:前往诛仙镇完成!"};
        
        fadeColor = 0;
        // Chosen by index in startStory; as with messages, the order is what callers rely on.
        storyTexts = new String[]{"公元960年，赵匡胤在陈桥兵变，建立了北宋王朝，结束了自唐末而形成的四分五裂的的局面，使中国又归于统一，百姓过上了和平的生活。　在五代十国的后晋时期，曾把北方的燕云十六州割与契丹族所建立的辽国。为了收复燕云十六州，北宋与辽国进行了长期的战争。最终未能收回燕云十六州。就在宋朝和辽国战争期间，此时北方的女真族完颜阿古打统一了女真族，并开始发展壮大，新的乱世即将来临……", "公元1128年，金太祖完颜阿骨打第四子金兀术再次率领金军南下，一举攻破北宋首都汴京并俘虏了宋徽宗、宋钦宗二帝。随后更是在汴京周围的村镇大肆杀戮掠夺，一时之间哀怨之声四起……", "三年过去了……", "一个时辰过后…", "经过一番磨难，余天琪他们终于阻止了阿修罗地狱的现世。在余天琪和秦梦瑶心中一直有一个俏丽的身影让他们缅怀……"};

        this.midlet = midlet;
        if (display == null) {
            display = midlet.m_display;
        }

        if (canvas == null) {
            canvas = new GameCanvas();
            display.setCurrent(canvas);
            // GameCanvas runs as a Runnable on its own thread, concurrently with the rest of this
            // constructor.
            new Thread(canvas).start();
        }

        soundManager = SoundManager.getInstance();

        // This must stay before loadDates: without it loadDates would hit a NullPointerException,
        // which its catch would print, leaving the dates unread.
        instance = this;

        // An existing store is reopened as is; otherwise any leftover is deleted, with failure
        // ignored, and a fresh store is seeded.
        if (hasRecordStore("wulin")) {
            recordStore = new RecordStorage("wulin");
        } else {
            try {
                RecordStore.deleteRecordStore("wulin");
            } catch (RecordStoreException e) {
            }

            recordStore = new RecordStorage("wulin");
            if (recordStore != null) {
                // 新建存档：写入四条占位记录，"111" 表示该位置无存档
                byte[] data = "111".getBytes();
                // RMS gives a new store's first record the ID 1, so these become records 1 to 4;
                // hasSaveData compares a record against this same placeholder text.
                recordStore.appendRecord(data, 0, data.length);
                recordStore.appendRecord(data, 0, data.length);
                recordStore.appendRecord(data, 0, data.length);
                recordStore.appendRecord(data, 0, data.length);
            }
        }

        // switchScene needs the canvas created above, since it calls canvas.setScreen.
        loadDates();
        UiFrame.loadImages();
        switchScene(0);

        if (this.helpTexts == null) {
            this.helpTexts = new String[8];
        }

        // The ~ marks in these texts match the separator string that paintMessage and paintStory
        // pass to wrapText.
        this.helpTexts[0] = "方向键上（或数字键2）：人物向上移动/菜单指令向上移动；~方向键下（或数字键8）：人物向下移动/菜单指令向下移动；~方向键左（或数字键4）：人物向左移动/菜单指令向左移动；~方向键右（或数字键6）：人物向右移动/菜单指令向右移动；~左软键（或数字键5）：确定键~右软键：取消/返回";
        this.helpTexts[1] = "游戏中点击右软键可以调出菜单，选择角色状态菜单查看角色当前生命值，内力值，攻击力，防御力以及当前等级和金钱数。";
        this.helpTexts[2] = "游戏中点击右软键可以调出菜单，选择装备菜单可以查看或更换当前武器装备。可以通过宝箱或在城镇的商铺处购买武器。";
        this.helpTexts[3] = "游戏中点击右软键可以调出菜单，选择道具菜单后可进行道具的使用和丢弃操作。可以通过宝箱或在城镇的商铺处购买道具。";
        this.helpTexts[4] = "游戏中点击右软键调出菜单后，选择修炼菜单可进入。玩家需要达到相应的等级并有足够的修炼值才能习得相应的技能。在每次战斗中，可以获得不等的修炼值。";
        this.helpTexts[5] = "游戏中点击右软键调出菜单，选择任务信息菜单，可以查看当前主线任务的信息。";
        this.helpTexts[6] = "游戏中角色拥有各种不同的属性，~生命值表示角色的体力，当生命值为0时，角色死亡。~内力值是角色发动技能时所需，当内力值较少时，将不能发动相应的技能。~攻击力表示角色对敌人攻击时的伤害值。~防御力可以替角色承担相应的伤害，防御力越高，角色受到的伤害越低。~暴击率表示角色在攻击时一定几率下会对敌人造成双倍伤害。~回避率表示角色可以在一定几率会回避掉敌人的攻击。";
        this.helpTexts[7] = "在战斗过程中，玩家可以在一个角色的选项中选择逃跑。会有一定的几率逃跑成功，但是在剧情战斗中，不能选择逃跑选项。";

    }

    /**
     * Handles only codes 0, 1, 2, 3, 7 and 9; any other value leaves the canvas on its current
     * screen. A screen is built on first use and reused while its field is non-null, so nulling a
     * field is what forces a new screen next time.
     */
    public final void switchScene(int scene) {
        switch (scene) {
            case 0:
                if (logoScreen == null) {
                    logoScreen = new TitleScreen2();
                }
                canvas.setScreen(logoScreen);
                break;
            case 1:
                // Dropping the logo screen here means a later switchScene(0) builds a new one.
                logoScreen = null;
                if (soundSettingsScreen == null) {
                    soundSettingsScreen = new SoundSettingsScreen();
                }
                canvas.setScreen(soundSettingsScreen);
                break;
            case 2:
                if (titleScreen == null) {
                    titleScreen = new TitleScreen();
                }
                canvas.setScreen(titleScreen);
                break;
            case 3:
                // Going back to the menu discards the quit dialog and title screen, and calls
                // setState(1) on the game screen before dropping it, so the next switchScene(7)
                // creates a new GameScreen.
                quitScreen = null;
                if (titleScreen != null) {

                    titleScreen = null;
                }
                if (gameScreen != null) {
                    gameScreen.setState(1);
                    gameScreen = null;
                }

                if (menuScreen == null) {
                    menuScreen = new MenuScreen();
                }
                // resetState is called whether the menu was reused or newly built.
                menuScreen.resetState();
                canvas.setScreen(menuScreen);
                // Only this case and case 9 set currentScene, to 0 and 6; the other cases leave it
                // unchanged.
                currentScene = 0;
                break;
            case 7:
                // The menu's images are released before its reference is dropped.
                if (menuScreen != null) {
                    menuScreen.releaseImages();
                    menuScreen = null;
                }

                if (gameScreen == null) {
                    gameScreen = new GameScreen();
                }
                canvas.setScreen(gameScreen);
                break;
            case 9:
                // gameScreen is left untouched here, unlike in case 3, so the same object is still
                // there behind the quit dialog.
                currentScene = 6;
                if (quitScreen == null) {
                    quitScreen = new QuitConfirmScreen();
                }
                canvas.setScreen(quitScreen);
        }

    }

    /**
     * Opens without creating. RecordStoreNotFoundException gives false, a successful open gives
     * true, and any other exception also returns true because exists starts as true. The finally
     * block closes whatever was opened and swallows every error, including the one raised when
     * store is still null.
     */
    private static boolean hasRecordStore(String storeName) {
        RecordStore store = null;

        boolean exists = true;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            exists = true;
        } catch (RecordStoreNotFoundException e) {
            exists = false;
            return exists;
        } catch (Exception e) {
            return exists;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }

        }

        return exists;
    }

    /**
     * Decodes the record with the platform default encoding and treats exactly "111" as empty; any
     * other content counts as saved data.
     */
    public final boolean hasSaveData(int recordId) {
        byte[] data = this.recordStore.readRecord(recordId);
        String content = new String(data, 0, data.length);
        return !content.equals("111");

    }

    public final void showMessage(int index) {
        this.messageIndex = index;
        this.hasMessage = true;
        // Clearing the lines makes the next paintMessage rewrap, even for the same index.
        this.messageLines = null;
    }

    /**
     * Draws only while hasMessage is set; the wrapped lines, their height and the frame images are
     * computed or loaded once and reused on later frames.
     */
    public final void paintMessage(Graphics graphics) {
        if (this.hasMessage) {
            if (this.lastMessageIndex != this.messageIndex) {
                this.lastMessageIndex = this.messageIndex;
                this.messageLines = null;
            }

            if (this.messageLines == null) {
                this.messageLines = StringUtil.wrapText(this.messages[this.messageIndex], UiFrame.font, 200, "~");
                // Example: 3 lines at a fontHeight of 14 give a height of 52, so frameY is 160 -
                // 26 = 134 and the box is centered on y 160.
                this.messageHeight = this.messageLines.size() * UiFrame.fontHeight + 10;
            }

            int frameY = 160 - this.messageHeight / 2;
            int frameWidth = 240;
            int frameHeight = this.messageHeight;
            int frameX = 0;
            // Frame images stay loaded while messages keep showing and are dropped by the else
            // branch below.
            if (this.frameImages == null) {
                try {
                    this.frameImages = new Image[6];

                    for (int index = 0; index < 6; ++index) {
                        // kuang_1 to kuang_6 fill indices 0 to 5; the code below uses 0 to 3 as
                        // corners, 4 for the side edges and 5 for the top and bottom edges.
                        this.frameImages[index] = Image.createImage(new StringBuffer().append("/kuang/kuang_").append(index + 1).append(".png").toString());
                    }

                } catch (Exception e) {

                    System.out.println("加载提示框出错!");
                    e.printStackTrace();
                }
            }

            graphics.setColor(4306597);
            graphics.fillRect(frameX, frameY + 0, frameWidth, frameHeight);

            int index;
            // 24 tiles at a 10-pixel step span the full 240 width; the top row is anchored
            // TOP|LEFT (20) at frameY and the bottom row BOTTOM|LEFT (36) at frameY + frameHeight.
            for (index = 0; index < 24; ++index) {
                graphics.drawImage(this.frameImages[5], frameX + index * 10, frameY + 0, 20);
                graphics.drawImage(this.frameImages[5], frameX + index * 10, frameY + 0 + frameHeight, 36);
            }

            // frameHeight / 10 rounds down, so a height of 52 gives 5 side tiles covering 50
            // pixels. The right column sits at frameX + frameWidth + 1, anchored TOP|RIGHT (24).
            for (index = 0; index < frameHeight / 10; ++index) {
                graphics.drawImage(this.frameImages[4], frameX, frameY + 0 + index * 10, 20);
                graphics.drawImage(this.frameImages[4], frameX + frameWidth + 1, frameY + 0 + index * 10, 24);
            }

            // Corners are drawn after the edges so they cover the tile ends.
            graphics.drawImage(this.frameImages[0], frameX, frameY + 0, 20);
            graphics.drawImage(this.frameImages[1], frameX + frameWidth, frameY + 0, 24);
            graphics.drawImage(this.frameImages[2], frameX, frameY + 0 + frameHeight, 36);
            graphics.drawImage(this.frameImages[3], frameX + frameWidth, frameY + 0 + frameHeight, 40);
            graphics.setColor(16772926);

            for (int line = 0; line < this.messageLines.size(); ++line) {
                // A single line is centered at x 120 with TOP|HCENTER (17). Several lines are
                // left-aligned at x 20, so with the wrap width of 200 they end by x 220.
                if (this.messageLines.size() <= 1) {
                    graphics.drawString((String) this.messageLines.elementAt(line), 120, 160 - this.messageHeight / 2 + line * UiFrame.fontHeight + 5, 17);
                } else {
                    graphics.drawString((String) this.messageLines.elementAt(line), 20, 160 - this.messageHeight / 2 + line * UiFrame.fontHeight + 5, 20);


                }
            }

        } else {

            // Once no message is pending, the first paint drops the frame images, and the next
            // message reloads them.
            if (this.frameImages != null) {
                for (int index = 0; index < this.frameImages.length; ++index) {
                    if (this.frameImages[index] != null) {
                        this.frameImages[index] = null;
                    }
                }

                this.frameImages = null;
            }
        }


    }

    /**
     * MONTH is zero-based, hence the +1. The whole 3x3 table is rewritten as nine ints (36
     * bytes) into record 1. This replaces the "111" placeholder, so the next loadDates reads it
     * back. slot must be 0 to 2.
     */
    public final void saveDate(int slot) {
        Calendar calendar = Calendar.getInstance();

        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            this.saveDates[slot][0] = year;
            this.saveDates[slot][1] = month;
            this.saveDates[slot][2] = day;

            for (int row = 0; row < 3; ++row) {
                for (int column = 0; column < 3; ++column) {
                    dataStream.writeInt(this.saveDates[row][column]);
                }
            }

            byte[] data = byteStream.toByteArray();
            // Record 1 holds all three slots, so saving one slot rewrites the other two with their
            // current values.
            instance.recordStore.writeRecord(1, data, 0, data.length);
            dataStream.close();
            byteStream.close();
            this.loadDates();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the nine ints in the same row-major order saveDate writes them. While record 1 still
     * holds the placeholder, only saveDates[0][0] is zeroed; the other entries keep their values,
     * which are zero after construction.
     */
    private void loadDates() {
        try {
            byte[] data = instance.recordStore.readRecord(1);
            if (instance.hasSaveData(1)) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream dataStream = new DataInputStream(byteStream);

                for (int row = 0; row < 3; ++row) {
                    for (int column = 0; column < 3; ++column) {
                        this.saveDates[row][column] = dataStream.readInt();
                    }
                }

                dataStream.close();
                byteStream.close();
            } else {
                this.saveDates[0][0] = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs loadSaveImages first, since drawImage throws NullPointerException on a null image.
     * With panelX 20 and panelY 50, the slot frames land at (35, 95) and (35, 165), each 60 tall
     * and 70 apart.
     */
    public final void paintSaveMenu(Graphics graphics, boolean showLeftArrow) {
        int x = this.panelX + 5;
        int y = this.panelY + 30;
        UiFrame.drawFrameLarge(x, y, 190, 170, graphics);
        x = this.panelX + 48;
        y = this.panelY + 30;
        UiFrame.drawFrameMedium(x, y - 34, 96, 36, graphics);
        graphics.drawImage(saveIcon, this.panelX + 61 + 35, this.panelY + 30 - 24 + 8, 3);

        for (int slot = 0; slot < 2; ++slot) {
            x = this.panelX + 15;
            y = this.panelY + 30 + 15 + slot * 70;
            UiFrame.drawFrameTen(x, y, 170, 60, graphics, 0);
            graphics.drawImage(this.saveImages[slot], this.panelX + 15 + 85, this.panelY + 30 + 26 + slot * 70, 3);
            graphics.setColor(65376);
            if (saveDates[slot][0] != 0) {
                graphics.drawImage(this.saveImages[4], this.panelX + 55, this.panelY + 30 + 50 + slot * 70, 20);
                // Prints year/month/day with no zero padding, anchored BOTTOM|LEFT (36).
                graphics.drawString(new StringBuffer().append(saveDates[slot][0]).append("/").append(saveDates[slot][1]).append("/").append(saveDates[slot][2]).append("").toString(), this.panelX + 90, this.panelY + 30 + 46 + UiFrame.fontHeight + slot * 70, 36);

            } else {
                graphics.drawImage(this.saveImages[3], this.panelX + 15 + 85, this.panelY + 30 + 26 + 30 + slot * 70, 3);
            }
        }

        graphics.drawImage(this.arrowImage, this.panelX + 85 - 10, this.panelY + 30 + 26 + this.selectedSlot * 70, 3);
        // The right arrow is anchored BOTTOM|RIGHT (40) at the screen corner (240, 320), and the
        // optional left arrow BOTTOM|LEFT (36) at (0, 320).
        graphics.drawImage(this.sideArrows[0], 240, 320, 40);
        if (showLeftArrow) {
            graphics.drawImage(this.sideArrows[1], 0, 320, 36);
        }
    }

    /**
     * Each group loads only while its field is null, so repeated calls cost nothing. Any exception
     * ends the rest of the call and is printed.
     */
    public final void loadSaveImages() {
        try {
            int index;
            if (this.saveIcon == null) {
                this.saveIcon = Image.createImage("/menu/save.png");
            }

            if (this.saveImages == null) {
                this.saveImages = new Image[6];

                for (index = 0; index < 6; ++index) {
                    // save_0 to save_5 go to indices 0 to 5; paintSaveMenu uses 0 and 1 as slot
                    // labels, 3 for an empty slot and 4 beside a date.
                    this.saveImages[index] = Image.createImage(new StringBuffer().append("/menu/save_").append(index).append(".png").toString());
                }
            }

            if (this.arrowImage == null) {
                this.arrowImage = Image.createImage("/menu/jiatou.png");
            }

            if (this.sideArrows == null) {
                this.sideArrows = new Image[2];
                this.sideArrows[0] = Image.createImage("/menu/zuoyou_1.png");
                this.sideArrows[1] = Image.createImage("/menu/zuoyou_2.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Nulls every reference so the images can be garbage collected; paintSaveMenu must not run
     * again until loadSaveImages reloads them.
     */
    public final void releaseSaveImages() {
        int index;
        if (this.saveIcon != null) {
            this.saveIcon = null;
        }

        if (this.saveImages != null) {
            for (index = 0; index < 6; ++index) {
                if (this.saveImages[index] != null) {
                    this.saveImages[index] = null;
                }
            }

            this.saveImages = null;
        }

        if (this.arrowImage != null) {
            this.arrowImage = null;
        }

        if (this.sideArrows != null) {
            this.sideArrows[0] = null;
            this.sideArrows[1] = null;
            this.sideArrows = null;
        }

    }

    /**
     * -16777216 is 0xFF000000, opaque black, and 0 is fully transparent. Type 0 fades black away,
     * because fadeSpeed 1 selects the subtracting branch in paintFade. Types 1 and 2 fade in to
     * black with fadeSpeed 0, and type 2 then chains into type 0. Any other value only sets the
     * flag and fills the buffer with the current fadeColor.
     */
    public final void startFade(int type) {
        transitionType = type;
        transitionActive = true;
        fadeBuffer = new int[240];
        if (transitionType == 0) {
            fadeColor = -16777216;
            fadeStep = 0;
            fadeSpeed = 1;
            fadeIn = false;
        } else if (transitionType == 1) {
            fadeColor = 0;
            fadeStep = 0;
            fadeSpeed = 0;
            fadeIn = true;
        } else if (transitionType == 2) {
            fadeColor = 0;
            fadeStep = 0;
            fadeSpeed = 0;
            fadeIn = true;
        }

        for (int index = 0; index < 240; ++index) {
            fadeBuffer[index] = fadeColor;
        }

    }

    /**
     * The buffer is drawn before the color is updated, so each change appears on the next frame;
     * processAlpha true makes drawRGB blend by the alpha byte.
     */
    public final void paintFade(Graphics graphics) {
        if (transitionActive) {
            int row;
            if (fadeBuffer != null) {
                for (row = 0; row < 320; ++row) {
                    graphics.drawRGB(fadeBuffer, 0, 240, 0, row, 240, 1, true);
                }
            }

            // 每帧调整遮罩的透明度，直到完全变黑或完全透明
            if (fadeStep < 31) {
                int index;
                if (fadeSpeed == 0) {
                    // 251658240 is 0x0F000000, adding 15 to alpha per frame. Trace: at fadeStep 0,
                    // 3 and so on to 27, ten frames reach alpha 150, and on the eleventh, at
                    // fadeStep 30, the color is forced to opaque black.
                    fadeColor += 251658240;

                    if (fadeStep == 30) {
                        fadeColor = -16777216;
                        // Type 1 stops here with the screen covered. Type 2 restarts as type 0,
                        // whose reset fadeStep of 0 becomes 3 after the increment below.
                        if (transitionType == 1) {
                            transitionActive = false;
                            fadeStep = fadeSpeed = 0;
                            fadeBuffer = null;
                        }

                        if (transitionType == 2) {
                            startFade(0);
                        }
                    }
                } else {
                    // The subtraction wraps through two's complement: 0xFF000000 - 0x0F000000 is
                    // 0xF0000000, alpha 240, then 225 and so on, until fadeStep 30 forces full
                    // transparency and ends the transition.
                    fadeColor -= 251658240;

                    if (fadeStep == 30) {
                        fadeColor = 0;
                        transitionActive = false;
                        fadeStep = fadeSpeed = 0;
                        fadeBuffer = null;
                    }
                }

                // fadeStep never exceeds 31; 30 is the last step the branches above act on.
                fadeStep += 3;
                if (fadeStep > 31) {
                    fadeStep = 31;
                }

                if (fadeBuffer != null) {
                    for (index = 0; index < 240; ++index) {
                        fadeBuffer[index] = fadeColor;
                    }

                    return;
                }
            } else if (fadeStep == 31) {
                if (fadeSpeed < 30) {
                    fadeSpeed += 5;
                } else {
                    fadeStep = 0;
                }
            }

        }
    }

    public final void startStory(int index, boolean scroll) {
        this.storyIndex = index;
        this.storyScroll = scroll;
        this.storyFinished = false;
        this.storyLines = null;
        this.storyY = 240;
    }

    /**
     * The first call after startStory only wraps the text and creates all-black line colors;
     * scrolling or timing begins on the following call.
     */
    public final void paintStory(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);

        int line;
        if (storyLines == null) {
            storyLines = StringUtil.wrapText(storyTexts[storyIndex], UiFrame.font, 180, "~");
            storyColors = new int[storyLines.size()][3];
        } else if (storyScroll) {
            for (line = 0; line < storyLines.size(); ++line) {
                // 行在可见区域内逐渐变亮，滚出上方后逐渐变暗
                if (storyY + line * UiFrame.fontHeight <= 260 && storyY + line * UiFrame.fontHeight > 80) {
                    // Steps of 5, 4 and 2 stop at 245, 184 and 68. Each stop is a multiple of its
                    // step, so darkening lands exactly on 0 and setColor never gets a negative
                    // value.
                    if (storyColors[line][0] < 242) {
                        storyColors[line][0] += 5;
                    }

                    if (storyColors[line][1] < 182) {
                        storyColors[line][1] += 4;
                    }

                    if (storyColors[line][2] < 68) {
                        storyColors[line][2] += 2;
                    }
                } else if (storyY + line * UiFrame.fontHeight <= 80) {
                    if (storyColors[line][0] > 0) {
                        storyColors[line][0] -= 5;
                    }

                    if (storyColors[line][1] > 0) {
                        storyColors[line][1] -= 4;
                    }

                    if (storyColors[line][2] > 0) {
                        storyColors[line][2] -= 2;
                    }
                }

                graphics.setColor(storyColors[line][0], storyColors[line][1], storyColors[line][2]);
                graphics.drawString((String) storyLines.elementAt(line), 30, storyY + line * UiFrame.fontHeight, 20);
            }

            // At 2 pixels per frame, scrolling ends once the last line's top is one fontHeight
            // above y 80. For example, 10 lines at fontHeight 16 end when storyY reaches -80,
            // which from 240 takes 160 frames.
            if (storyY > 80 - storyLines.size() * UiFrame.fontHeight) {
                storyY -= 2;
            } else {
                storyFinished = true;
                storyLines = null;
                storyY = 240;
            }
        } else if (++storyTimer <= 30) {
            graphics.setColor(16777215);

            for (line = 0; line < storyLines.size(); ++line) {
                graphics.drawString((String) storyLines.elementAt(line), 120, 160, 17);
            }
        } else {
            storyTimer = 0;
            storyFinished = true;
            storyLines = null;
        }

        // Only story 0 shows this label, visible for 8 of every 16 frames. setClip restores the
        // full screen first, and anchor 40 pins the label to the bottom-right corner.
        if (this.storyIndex == 0) {
            ++this.blinkCounter;
            if (this.blinkCounter % 16 < 8) {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.drawString("跳过", 240, 320, 40);
            }
        }

    }
}
