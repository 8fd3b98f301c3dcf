/*
 * Runs the in-game pull-down menu. It slides a panel over the map and shows party stats, upgrades,
 * skills, equipment, inventory, the current quest, volume and minimap settings, help text and a
 * two-choice prompt that sets exitFlag; in its shop phase it lets the player buy and sell.
 * handleKey, update and paint share one nested state held in fields: phase, then tabIndex, then
 * focused, then a per-tab byte such as subState, detailState, actionState or helpTextState, with
 * cursorPositions and scrollOffsets as list positions. handleKey changes that state and at once
 * spends or grants skill points, money, equipment and items in PlayerData, looking item
 * definitions up in UiFrame.itemTable. update moves the slide, the bobbing arrows, the help text
 * gap and the description scroll, while paint reads all of it, loads most image sets on first use
 * and moves the marquees.
 */
package unnamed;

import java.util.Vector;

import J2ME.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pull-down game menu drawn over the map. Phase 0 is the eight-tab main menu; phase 1 is the
 * two-tab buy/sell list entered through setItems. update() is the per-frame tick, handleKey handles
 * one key code, and paint draws the current state. loadMenuImages and loadImageGroup for groups 0
 * to 3 must have run before the first paint, because paint uses their arrays without null checks.
 */
public final class MenuView implements GameScreen {
  /**
   * Shared party and inventory state. handleKey changes it directly (skill points, money, upgrade
   * levels, equipment, items) and the painters read it, so every change shows on the next paint.
   */
  private PlayerData gameState;

  /**
   * Loaded as a set of eight by loadMenuImages. Index 0 is drawn behind the selected tab and 1
   * behind the others, 2 and 3 are drawn at the panel origin every frame, 4 and 5 bob vertically
   * above and below a cursor, and 7 and 6 bob horizontally on its left and right. The closing
   * slide sets it to null, so loadMenuImages must run again before the first paint after
   * reopening.
   */
  private Image[] uiImages; // 资源
  /**
   * Loaded in group 0 and not released by the closing slide; paint tiles it under everything else.
   */
  private Image background; // 背景
  /**
   * Selected tab: 0 to 7 in phase 0, and 0 (buy) or 1 (sell) in phase 1. It picks the tab icon,
   * the highlighted strip slot at panelY + 25 + tabIndex * 14, and the branch taken by update,
   * handleKey and paint.
   */
  private byte tabIndex;

  /**
   * Set to 1 only by setItems and back to 0 only at the end of the closing slide.
   */
  private int phase; // 0 主菜单 1 买卖列表
  /**
   * While this is 0, handleKey ignores every key. Tab contents are painted only in state 1.
   */
  private byte slideState; // 0 展开界面 1 展开状态 2 收起状态

  /**
   * Set once to 35 in the constructor; every x coordinate in the paint code and the marquee
   * restart points are offsets from it.
   */
  private int originX; // 原点 x (左上角为起点)
  /**
   * Moves between -214 (hidden) and 53 (open) in steps of 80 per update. Opening goes -214, -134,
   * -54, 26, then 106 clamped to 53, so it takes four frames. All y coordinates in the paint code
   * and the text scroll bounds in update are offsets from it.
   */
  private int panelY; // 最顶部标签 y

  /**
   * Static flag set by confirming row 0 of tab 7 and cleared by confirming row 1.
   */
  public static boolean exitFlag;

  private Image[] tabIcons; // 顶部标签图 0-7
  private Image[] characterImages; // 角色图 0-2
  private Image[] avatarImages; // 角色头像 0-2
  private Image[] attrIcons; // 角色属性栏 0-5
  private Image[] yaoImages; // yao 图 0-32
  private Image[] progressImages; // 进度条 0-7
  private Image[] minimapSwitchImages; // 小地图开关 0-3
  private Image slashIcon; // 分割符
  private Image plusIcon; // "+"符
  private Image levelIcon;

  /**
   * Labels for the two settings rows; the entry at cursorPositions[0] is drawn while tab 5 is
   * focused.
   */
  private String[] menuLabels = { "音量调节", "开关小地图" };
  /**
   * First visible row of each list, by the same index as cursorPositions. drawSelection subtracts
   * it from the cursor to place the highlight, and the list painters start drawing at it.
   */
  private int[] scrollOffsets = { 0, 0, 0, 0 };
  /**
   * Cursor rows whose meaning depends on the tab: index 0 is the main list (member, upgrade, item,
   * help or prompt row), index 1 the secondary menu or the skill column, and index 2 the equipment
   * picker. resetCursor rewinds only index 0.
   */
  private int[] cursorPositions = { 0, 0, 0, 0 };
  /**
   * Thirty-seven shared icons loaded by loadImageGroup(2) and used by fixed index: 0 and 1 are the
   * shop tab icons, 10 is drawn beside money and prices, 29 beside skill point figures, and 31 to
   * 33 label the three equipment slots.
   */
  private Image[] commonIcons;
  private Image[] helpImages; // 帮助图 0-7
  /**
   * Digit strips passed to UiFrame.drawDigits with 5 by 7 cells; strip 0 carries most figures and
   * strip 1 the level, skill points, reward counts and bonus values.
   */
  private Image[] digitImages; // 数字图0-2
  private Vector wrappedLines; // 换行后的帮助文本
  private int listWidth = 100; // 行宽
  private int listHeight = 119; // 列高
  /**
   * Set by wrapHelpText; the help text scroll bound subtracts it from the wrapped line count.
   */
  private int visibleLineCount; // 可见行数
  /**
   * Set by updateDetailLines when the wrapped description has more lines than fit; while true,
   * update moves textY up one pixel per frame and wraps it, otherwise it pins textY.
   */
  private boolean needsScroll; // 是否需要滚动
  /**
   * Set when the used stack had a count of 1. While set, confirm on the use screen shows message 0
   * and uses nothing; leaving that screen with -7 clears it.
   */
  private boolean lastItemUsed;
  /**
   * Pixels by which help rows below row 2 are pushed down, from 0 to 85. update opens it by 20 per
   * frame (20, 40, 60, 80, then 100 clamped to 85, five frames) and closes it by 20; the text is
   * drawn only at exactly 85.
   */
  private int helpGap;
  /**
   * Index of the first wrapped help line shown. handleKey keeps it between 0 and
   * wrappedLines.size() - visibleLineCount, and it returns to 0 when the text opens or finishes
   * closing.
   */
  private int lineScroll;
  /**
   * Tab 1 only: 0 is the party member list, 1 the upgrade and skill page for
   * gameState.selectedMember.
   */
  private byte subState;

  private Image[] xinfaImagesGroup0; // 心法0_0-23
  private Image[] xinfaImagesGroup1; // 心法1_0-23
  private Image[] xinfaImagesGroup2; // 心法2_0-23
  private Image[] skillImagesGroup0; // 技能0_0-11
  private Image[] skillImagesGroup1; // 技能1_0-11
  private Image[] skillImagesGroup2; // 技能2_0-11
  private Image[] xinfaIconsGroup0; // 图标3_0-17
  private Image[] xinfaIconsGroup1; // 图标4_0-17
  private Image[] xinfaIconsGroup2; // 图标5_0-17
  private Image[] skillIconsGroup0; // 技能图标0_0-7
  private Image[] skillIconsGroup1; // 技能图标1_0-7
  private Image[] skillIconsGroup2; // 技能图标2_0-7
  private Image[] equipImages0; // 装备 0-14
  private Image[] equipImages1; // 装备2_0-9
  private Image[] equipImages2; // 装备1_0-7
  /**
   * Marquee text for the upgrade column, indexed [row][level]. The level read from upgradeLevels
   * runs 0 to 3, and column 3 is the text shown once a row is maxed.
   */
  private String[][] upgradeTexts = {
      { "增加体力上限40", "增加体力上限90", "增加体力上限150", "已达到最高级" },
      { "增加内力上限35", "增加内力上限70", "增加内力上限135", "已达到最高级" },
      { "攻击力上升15", "攻击力上升25", "攻击力上升35", "已达到最高级" },
      { "防御力上升8", "防御力上升16", "防御力上升24", "已达到最高级" },
      { "增加爆击率5%", "增加爆击率8%", "增加爆击率10%", "已达到最高级" },
      { "增加回避率3%", "增加回避率5%", "增加回避率8%", "已达到最高级" }
  };
  /**
   * Indexed [row][level] like upgradeTexts. After a purchase raises the level, the entry at the
   * new level goes to applyStatChange; buying row 0 from level 1 to 2 passes 90. Column 0 is not
   * reached this way, because the level is raised before the lookup.
   */
  private int[][] upgradeBonuses = { { 0, 40, 90, 150 }, { 0, 35, 70, 135 }, { 0, 15, 25, 35 }, { 0, 8, 16, 24 },
      { 0, 5, 8, 10 }, { 0, 3, 5, 8 } };
  /**
   * Skill marquee texts for party slot 0, indexed by cursorPositions[1]; skillTexts serves slot 1
   * and skillSummaries slot 2.
   */
  private String[] skillTypes = { "单体攻击技能", "群体攻击技能", "三回合内二倍单体攻击力", "群体攻击" };
  private String[] skillTexts = { "恢复单体生命值", "单体攻击技能", "恢复群体生命值", "群体攻击技能。" };
  private String[] skillSummaries = { "单体攻击技能。", "恢复单体异常状态", "群体攻击技能", "群体攻击技能" };
  /**
   * Bonus figures drawn in the weapon picker. paintDetail chooses the entries from the weapon's
   * offset id - 24, so several weapons share an entry.
   */
  private int[] descValues0 = { 5, 8, 10, 15, 150, 200, 220, 20, 4, 30, 125, 60, 165, 55, 115, 100, 180 };
  /**
   * Bonus figures for the armor picker (offset id - 39) and the accessory picker (offset id - 49),
   * chosen the same way.
   */
  private int[] descValues1 = { 2, 4, 5, 8, 20, 21, 50, 35, 30, 80, 10, 12, 18, 160 };
  /**
   * Wrapped description of the highlighted item, rebuilt by updateDetailLines and drawn by
   * paintDescription from textY. When no item can be found it keeps its previous content.
   */
  private Vector detailLines;
  /**
   * Height of the list description clip in paintDescription mode 0, and the basis of subLineCount.
   */
  private int panelHeight = 55;
  /**
   * Lines that fit the description area: panelHeight / fontHeight - 1, so a 12-pixel font gives 55
   * / 12 - 1 = 3.
   */
  private int subLineCount;
  /**
   * Top of the first description line. Its start, wrap and pinned values come from
   * updateDetailLines and update, each relative to panelY.
   */
  private int textY;
  /**
   * Marquee x for the tab 1 page text. paint moves it left 2 pixels per call and wraps it; every
   * key on the page puts it back at originX + 100.
   */
  private int textX;
  /**
   * Tab 1 page column: 0 is the upgrade list using index 0 of cursorPositions and scrollOffsets, 1
   * the skill list using index 1 of both.
   */
  private byte columnIndex;
  /**
   * Tab 2 steps: 0 browses members, 1 picks a slot row (weapon, armor, accessory), 2 is that
   * slot's three-row action menu, 3 the picker of what to equip. -7 goes back one step.
   */
  private byte detailState;
  /**
   * Category chosen in tab 2: 0, 1 or 2. It is the column of partyEquips and, plus one, the
   * inventory kind passed to addItem and removeItem.
   */
  private byte selectedCategory;
  /**
   * Sub-step shared by tab 3 and both shop tabs. In tab 3: 0 list, 1 action menu, 2 choosing who
   * uses the item, 3 drop confirmation. In the shop: 0 list, 1 quantity picker.
   */
  private byte actionState;
  /**
   * Tab 6 text panel: 0 closed, 1 opening or open, 2 closing; update drives helpGap from it.
   */
  private byte helpTextState;
  /**
   * False while keys move along the tab strip, true once a tab has been entered; update, handleKey
   * and paint all branch on it.
   */
  public boolean focused;
  /**
   * Fourteen-frame offsets that rise from 1 to 4 pixels and fall back. The negative tables mirror
   * them, so paired arrows move apart and together; each table is read through its own entry of
   * animFrames.
   */
  private int[] bobYDown = { 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 2, 2, 1, 1 };
  private int[] bobYUp = { -1, -1, -2, -2, -3, -3, -4, -4, -3, -3, -2, -2, -1, -1 };
  private int[] bobXRight = { 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 2, 2, 1, 1 };
  private int[] bobXLeft = { -1, -1, -2, -2, -3, -3, -4, -4, -3, -3, -2, -2, -1, -1 };
  /**
   * Entries 0 and 1 step through bobYDown and bobYUp, 2 and 3 through bobXRight and bobXLeft; the
   * advance methods keep each pair in step.
   */
  private int[] animFrames = { 0, 0, 0, 0 }; // 动画帧 0-3

  /**
   * Inventory kind: 0 items, 1 weapons, 2 armor, 3 accessories. It picks the image set in the list
   * painters and is passed to getItemCount, addItem, hasItem and removeItem.
   */
  private int listMode;
  /**
   * Amount in the shop quantity picker, from 1 to maxAmount; it wraps at both ends.
   */
  private int quantity = 1;
  /**
   * Highest count of one item that the buy path lets the player own.
   */
  private int maxQuantity = 99;
  /**
   * Upper bound of the quantity picker: for buying, maxQuantity minus the owned count; for
   * selling, the owned count.
   */
  private int maxAmount;
  /**
   * Host screen; setOffsetX(1) is called on it when the closing slide ends.
   */
  private ScreenHost listener;
  /**
   * Buy list of SaveSlot entries set by setItems. paintBuyList reads it without a null check, so it
   * must be set before phase 1 paints.
   */
  private Vector items;

  /**
   * When 1, paint skips the uiImages[4] hint above the selected tab. Entering tabs 0, 4 or 5 sets
   * it and resetCursor clears it.
   */
  private int upperHintHidden = 0;
  /**
   * Inventory Vector shown by paintItems and read by the sell path: tab 3 and the sell tab bind
   * one of gameState.items, weapons, armors or accessories, and tab 2 binds the chosen category.
   * Each entry is a Point whose tileX is the item id and whose tileY is drawn as the held count.
   */
  private Vector currentItems;
  /**
   * Wrapped quest description for tab 4; null makes the next paint wrap it again and restart its
   * scroll.
   */
  private Vector descLines;
  /**
   * y of the first quest description line; paint lowers it by one pixel per frame while scrolling.
   */
  private int descY;

  /**
   * Marquee x for the quest name, driven by updateNameScroll and tickNameScroll.
   */
  public int nameScrollX;
  /**
   * True when the current quest name is at least 50 pixels wide; tickNameScroll moves nameScrollX
   * only while it is set.
   */
  private boolean nameScrolls;

  /**
   * Starts hidden in phase 0 on tab 0. GameCore.instance with its helpTexts and UiFrame.font must
   * exist before construction, because the help text for row 0 is wrapped here; no images are
   * loaded, so loadMenuImages and loadImageGroup still have to be called.
   */
  public MenuView(PlayerData playerData, ScreenHost listener) {
    gameState = playerData;
    this.listener = listener;
    originX = 35;
    panelY = -214;
    textX = originX + 100;
    wrapHelpText();
    // currentItems is still null at this point, so this call leaves detailLines unset.
    updateDetailLines();
  }

  /**
   * Switches to phase 1 with items as the buy list; every entry must be an SaveSlot. listMode is
   * the inventory kind used for owned counts and for adding bought items.
   */
  public final void setItems(Vector items, int listMode, int index) {
    this.items = items;
    this.listMode = listMode;
    // Only the phase changes here; tabIndex, focus and slideState keep their values.
    phase = 1;
    // Builds the description for buy row cursorPositions[0], which must be a valid index into
    // items while tabIndex is 0.
    updateDetailLines();
  }

  /**
   * Wraps the help entry at cursorPositions[0] to listWidth pixels and recomputes how many lines
   * fit in listHeight.
   */
  private void wrapHelpText() {
    wrappedLines = StringUtil.wrapText(GameCore.instance.helpTexts[cursorPositions[0]], UiFrame.font, listWidth, "~");
    // For a 16-pixel font: 119 / 16 = 7, minus 1 gives 6 visible lines.
    visibleLineCount = listHeight / UiFrame.fontHeight - 1;
  }

  /**
   * Recomputes the description of the highlighted item and resets its scroll start. handleKey
   * calls it after moves that can change which item is highlighted, and after list, tab or phase
   * changes.
   */
  private void updateDetailLines() {
    SaveSlot entity = null;
    // The buy list holds SaveSlot objects; every other list holds Points whose tileX is the id.
    // Either way the full definition comes from UiFrame.itemTable, which is keyed by Integer.
    if (phase == 1 && tabIndex == 0) {
      if (items != null && items.size() != 0) {
        SaveSlot selectedEntity = (SaveSlot) items.elementAt(cursorPositions[0]);
        entity = (SaveSlot) UiFrame.itemTable.get(Integer.valueOf(selectedEntity.id + ""));
      }
    } else if (currentItems != null && currentItems.size() != 0) {
      Point point;
      // In the tab 2 picker the highlighted item is at cursorPositions[2]; elsewhere it is at
      // cursorPositions[0].
      if (tabIndex == 2 && detailState == 3) {
        point = (Point) currentItems.elementAt(cursorPositions[2]);
      } else {
        point = (Point) currentItems.elementAt(cursorPositions[0]);
      }
      // The key is the id's decimal text turned back into an Integer, so itemTable must hold an
      // Integer key for every id that appears in the lists.
      entity = (SaveSlot) UiFrame.itemTable.get(Integer.valueOf(point.tileX + ""));
    }
    if (entity != null) {
      detailLines = StringUtil.wrapText(entity.text, UiFrame.font, listWidth, "~");
      subLineCount = panelHeight / UiFrame.fontHeight - 1;
      // Scrolling text starts at panelY + 165 in the picker, the top of its clip, and at panelY +
      // 150 in the list, 17 pixels below the top of its clip at panelY + 133; update then moves it
      // up.
      if (detailLines.size() > subLineCount) {
        needsScroll = true;
        if (tabIndex == 2 && detailState == 3) {
          textY = panelY + 165;
          return;
        }
        textY = panelY + 150;
        return;
      }
      // Text that fits is pinned every frame by update, so textY is not set here.
      needsScroll = false;
    }
  }

  /**
   * Returns from a tab to the tab strip. It drops focus, selects party member 0 through
   * selectedMember, and rewinds the first list, the marquee and the quantity. detailState, actionState
   * and helpTextState are not touched here.
   */
  private void resetCursor() {
    focused = false;
    gameState.selectedMember = 0;
    cursorPositions[0] = 0;
    columnIndex = 0;
    subState = 0;
    scrollOffsets[0] = 0;
    textX = originX + 100;
    quantity = 1;
    upperHintHidden = 0;
  }

  /**
   * Advances one frame. While unfocused, only the slide and the vertical hint bob run. While
   * focused, each tab advances the bobbing arrows it paints and the text scroll it owns: the item
   * description in tabs 2 and 3 and in the shop, and the help text gap in tab 6. Tabs 4 and 7
   * change nothing here; the quest description and the tab 1 marquee move in paint instead.
   */
  public final void update() {
    outer: switch (phase) {
    case 0:
      if (!focused) {
        animateSlide();
        return;
      }
      MenuView menu = this;
      inner: switch (tabIndex) {
      case 0:
        menu.advanceHorizontalBob();
        break outer;
      case 1:
        switch (menu.subState) {
        case 0:
          menu.advanceVerticalBob();
          break inner;
        case 1:
          menu.advanceHorizontalBob();
          break;
        default:
          break;
        }
        break outer;
      case 2:
        switch (menu.detailState) {
        case 0:
          menu.advanceHorizontalBob();
          break;
        case 1:
        case 2:
          break;
        case 3:
          if (menu.needsScroll) {
            // Picker text loops: it moves up one pixel per frame until its last line has passed
            // the clip top at panelY + 165, then restarts at panelY + 205, the clip bottom. With
            // four 12-pixel lines the restart happens once textY reaches panelY + 117.
            if (menu.textY <= menu.panelY + 165 - menu.detailLines.size() * UiFrame.fontHeight) {
                  menu.textY = menu.panelY + 205;
                  break;
            }
            menu.textY--;
            break;
          }
          // Short text stays at the top of the picker clip.
          menu.textY = menu.panelY + 165;
          break outer;
        default:
          break outer;
        }
        break;
      case 3:
        // Tab 3 bobs the vertical arrows every frame and loops the list description through its
        // clip, which runs from panelY + 133 to panelY + 188; text restarts at panelY + 190, just
        // below it.
        menu.advanceVerticalBob();
        if (menu.needsScroll) {
          if (menu.textY <= menu.panelY + 133 - menu.detailLines.size() * UiFrame.fontHeight) {
              menu.textY = menu.panelY + 190;
              break;
          }
          menu.textY--;
          break;
        }
        menu.textY = menu.panelY + 132;
        break outer;
      case 4:
        break outer;
      case 5:
        menu.advanceHorizontalBob();
        break outer;
      case 6:
        menu.advanceVerticalBob();
        // Opening stops at 85 and stays in state 1; closing ends by returning to state 0 with
        // lineScroll rewound.
        switch (menu.helpTextState) {
        case 0:
          break outer;
        case 1:
          menu.helpGap += 20;
          if (menu.helpGap >= 85) {
            menu.helpGap = 85;
            break outer;
          }
          break;
        case 2:
          menu.helpGap -= 20;
          if (menu.helpGap <= 0) {
            menu.helpGap = 0;
            menu.helpTextState = 0;
            menu.lineScroll = 0;
          }
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
      return;
    case 1:
      if (!focused) {
        animateSlide();
        return;
      }
      switch (tabIndex) {
      case 0:
      case 1:
        // Both shop tabs scroll the description with the same bounds as tab 3.
        if (needsScroll) {
          if (textY <= panelY + 133 - detailLines.size() * UiFrame.fontHeight) {
             textY = panelY + 190;
            } else {
              textY--;
            }
        } else {
          textY = panelY + 132;
        }
        // The list state bobs the vertical arrows; the quantity picker bobs the horizontal ones
        // beside the amount.
        switch (actionState) {
        case 0:
          advanceVerticalBob();
          return;
        case 1:
          advanceHorizontalBob();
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

  /**
   * Runs each frame while unfocused. In slideState 0 it opens the panel; in slideState 2 it closes
   * it and, once hidden, resets the whole menu. In slideState 1 only the hint bob advances.
   */
  private void animateSlide() {
    advanceVerticalBob();
    if (slideState == 0) {
      panelY += 80;
      if (panelY >= 53) {
        panelY = 53;
        slideState = 1;
        return;
      }
    } else if (slideState == 2) {
      // Closing from 53 goes -27, -107, -187, -267; the next frame finds panelY at or below -214
      // and runs the cleanup below.
      if (panelY > -214) {
        panelY -= 80;
        return;
      }
      // Drops the lazily loaded arrays so their images can be collected; the loaders rebuild them
      // on the next paint that needs them. Arrays from loadImageGroup and the skill page arrays
      // are not released here.
      if (yaoImages != null) {
        for (int i = 0; i < yaoImages.length; i++) {
          if (yaoImages[i] != null) {
            yaoImages[i] = null;
          }
        }
        yaoImages = null;
      }
      if (helpImages != null) {
        for (int i = 0; i < helpImages.length; i++) {
          if (helpImages[i] != null) {
            helpImages[i] = null;
          }
        }
        helpImages = null;
      }
      if (progressImages != null) {
        for (int i = 0; i < progressImages.length; i++) {
          if (progressImages[i] != null) {
            progressImages[i] = null;
          }
        }
        progressImages = null;
      }
      if (minimapSwitchImages != null) {
        minimapSwitchImages[0] = null;
        minimapSwitchImages[1] = null;
        minimapSwitchImages[2] = null;
        minimapSwitchImages[3] = null;
        minimapSwitchImages = null;
      }
      if (equipImages0 != null) {
        for (int i = 0; i < equipImages0.length; i++) {
          if (equipImages0[i] != null) {
            equipImages0[i] = null;
          }
        }
        equipImages0 = null;
      }
      if (equipImages1 != null) {
        for (int i = 0; i < equipImages1.length; i++) {
          if (equipImages1[i] != null) {
            equipImages1[i] = null;
          }
        }
        equipImages1 = null;
      }
      if (equipImages2 != null) {
        for (int i = 0; i < equipImages2.length; i++) {
          if (equipImages2[i] != null) {
            equipImages2[i] = null;
          }
        }
        equipImages2 = null;
      }
      // uiImages becomes null here, so loadMenuImages must run again before the next paint.
      panelY = -214;
      uiImages = null;
      listener.setOffsetX(1);
      // Leaves the menu in its starting state: tab strip, tab 0, phase 0, slideState 0. Because
      // slideState is 0, any further update call starts opening the panel again.
      resetCursor();
      tabIndex = 0;
      slideState = 0;
      phase = 0;
    }
  }

  /**
   * Steps both horizontal counters together, wrapping from 13 back to 0, so the left and right
   * arrows stay mirrored.
   */
  private void advanceHorizontalBob() {
    if (animFrames[2] < bobXRight.length - 1) {
      animFrames[2]++;
    } else {
      animFrames[2] = 0;
    }
    if (animFrames[3] < bobXLeft.length - 1) {
      animFrames[3]++;
      return;
    }
    animFrames[3] = 0;
  }

  /**
   * Steps both vertical counters together, wrapping from 13 back to 0, so the upper and lower
   * arrows stay mirrored.
   */
  private void advanceVerticalBob() {
    if (animFrames[0] < bobYDown.length - 1) {
      animFrames[0]++;
    } else {
      animFrames[0] = 0;
    }
    if (animFrames[1] < bobYUp.length - 1) {
      animFrames[1]++;
      return;
    }
    animFrames[1] = 0;
  }

  /**
   * Applies one key code. 50, 52, 53, 54 and 56 are the MIDP Canvas keypad codes for 2, 4, 5, 6
   * and 8, and they are handled together with -1, -3, -5, -4 and -2 respectively; -7 backs out one
   * level and, on the tab strip, starts closing. Unfocused keys move between tabs; focused keys go
   * to the current tab's sub-state and may change PlayerData at once.
   */
  public final void handleKey(int key) {
    outer: switch (phase) {
    case 0: {
      if (slideState == 0) {
        return;
      }
      if (!focused) {
        int code = key;
        MenuView menu = this;
        switch (code) {
        case -7:
          // The closing itself is animated by update, which calls animateSlide while unfocused.
          menu.slideState = 2;
          break;
        case -6:
        case -5:
        case 53:
          // Tabs 0, 4 and 5 hide the hint above the tab strip once entered.
          if (menu.tabIndex == 0 || menu.tabIndex == 4 || menu.tabIndex == 5) {
             menu.upperHintHidden = 1;
            }
          menu.focused = true;
          // Loads the help row images on entry to tab 6.
          if (menu.tabIndex == 6) {
            menu.loadHelpImages();
          }
          break;
        case -2:
        case 56: {
          byte nextTab;
          // The strip wraps: moving on from tab 7 returns to 0, and moving back from 0 goes to 7.
          if (menu.tabIndex < 7) {
             menu.tabIndex = nextTab = (byte) (menu.tabIndex + 1);
            } else {
              nextTab = 0;
            }
          menu.tabIndex = nextTab;
          break;
        }
        case -1:
        case 50: {
          byte nextTab;
          if (menu.tabIndex > 0) {
             menu.tabIndex = nextTab = (byte) (menu.tabIndex- 1);
            } else {
              nextTab = 7;
            }
          menu.tabIndex = nextTab;
          break;
        }
        default:
          break;
        }
        // Whenever a strip key leaves the cursor on tab 3, the inventory is bound as currentItems
        // with listMode 0 and its description rebuilt, so paintItems has a list before tab 3 is
        // painted or entered.
        if (menu.tabIndex == 3) {
          menu.currentItems = menu.gameState.items;
          menu.listMode = 0;
          menu.updateDetailLines();
        }
        return;
      }
      int code = key;
      MenuView menu = this;
      keyScope:
      switch (tabIndex) {
      case 0:
        // Tab 0 only cycles the shown member; the confirm and vertical keys are accepted but
        // change nothing.
        int keyCode = code;
        MenuView menu2 = menu;
        switch (keyCode) {
        case -7:
          menu2.resetCursor();
          break outer;
        case -6:
        case -5:
        case -2:
        case -1:
        case 50:
        case 53:
        case 56:
          break;
        case -4:
        case 54:
          PlayerData player = menu2.gameState;
          int newMember;
          // Member choice wraps within partySize. selectedMember is the party index here; getPartySlot
          // turns it into a slot.
          if (menu2.gameState.selectedMember < menu2.gameState.partySize - 1) {
            PlayerData playerRef = menu2.gameState;
            playerRef.selectedMember = newMember = playerRef.selectedMember + 1;
                } else {
                  newMember = 0;
                }
          player.selectedMember = newMember;
          break;
        case -3:
        case 52:
          player = menu2.gameState;
          if (menu2.gameState.selectedMember > 0) {
            PlayerData playerRef = menu2.gameState;
            playerRef.selectedMember = newMember = playerRef.selectedMember - 1;
                } else {
                  // Moving left from member 0 wraps to the last member, partySize - 1.
                  newMember = menu2.gameState.partySize - 1;
                }
          player.selectedMember = newMember;
          break;
        default:
          break outer;
        }
        break;
      case 1:
        keyCode = code;
        menu2 = menu;
        switch (menu.subState) {
        // Leaving the tab 1 member list with -7 releases every skill page image array first; the
        // page reloads them through loadSkillImages when painted.
        case 0:
          switch (keyCode) {
          case -7:
            MenuView menu3 = menu2;
            if (menu2.xinfaImagesGroup0 != null) {
              for (int i = 0; i < menu3.xinfaImagesGroup0.length; i++) {
                if (menu3.xinfaImagesGroup0[i] != null) {
                    menu3.xinfaImagesGroup0[i] = null;
                }
              }
              menu3.xinfaImagesGroup0 = null;
            }
            if (menu3.xinfaImagesGroup1 != null) {
              for (int i = 0; i < menu3.xinfaImagesGroup1.length; i++) {
                if (menu3.xinfaImagesGroup1[i] != null) {
                    menu3.xinfaImagesGroup1[i] = null;
                }
              }
              menu3.xinfaImagesGroup1 = null;
            }
            if (menu3.xinfaImagesGroup2 != null) {
              for (int i = 0; i < menu3.xinfaImagesGroup2.length; i++) {
                if (menu3.xinfaImagesGroup2[i] != null) {
                    menu3.xinfaImagesGroup2[i] = null;
                }
              }
              menu3.xinfaImagesGroup2 = null;
            }
            if (menu3.skillImagesGroup0 != null) {
              for (int i = 0; i < menu3.skillImagesGroup0.length; i++) {
                if (menu3.skillImagesGroup0[i] != null) {
                    menu3.skillImagesGroup0[i] = null;
                }
              }
              menu3.skillImagesGroup0 = null;
            }
            if (menu3.skillImagesGroup1 != null) {
              for (int i = 0; i < menu3.skillImagesGroup1.length; i++) {
                if (menu3.skillImagesGroup1[i] != null) {
                    menu3.skillImagesGroup1[i] = null;
                }
              }
              menu3.skillImagesGroup1 = null;
            }
            if (menu3.skillImagesGroup2 != null) {
              for (int i = 0; i < menu3.skillImagesGroup2.length; i++) {
                if (menu3.skillImagesGroup2[i] != null) {
                    menu3.skillImagesGroup2[i] = null;
                }
              }
              menu3.skillImagesGroup2 = null;
            }
            if (menu3.xinfaIconsGroup0 != null) {
              for (int i = 0; i < menu3.xinfaIconsGroup0.length; i++) {
                if (menu3.xinfaIconsGroup0[i] != null) {
                    menu3.xinfaIconsGroup0[i] = null;
                }
              }
              menu3.xinfaIconsGroup0 = null;
            }
            if (menu3.xinfaIconsGroup1 != null) {
              for (int i = 0; i < menu3.xinfaIconsGroup1.length; i++) {
                if (menu3.xinfaIconsGroup1[i] != null) {
                    menu3.xinfaIconsGroup1[i] = null;
                }
              }
              menu3.xinfaIconsGroup1 = null;
            }
            if (menu3.xinfaIconsGroup2 != null) {
              for (int i = 0; i < menu3.xinfaIconsGroup2.length; i++) {
                if (menu3.xinfaIconsGroup2[i] != null) {
                    menu3.xinfaIconsGroup2[i] = null;
                }
              }
              menu3.xinfaIconsGroup2 = null;
            }
            if (menu3.skillIconsGroup0 != null) {
              for (int i = 0; i < menu3.skillIconsGroup0.length; i++) {
                if (menu3.skillIconsGroup0[i] != null) {
                    menu3.skillIconsGroup0[i] = null;
                }
              }
              menu3.skillIconsGroup0 = null;
            }
            if (menu3.skillIconsGroup1 != null) {
              for (int i = 0; i < menu3.skillIconsGroup1.length; i++) {
                if (menu3.skillIconsGroup1[i] != null) {
                    menu3.skillIconsGroup1[i] = null;
                }
              }
              menu3.skillIconsGroup1 = null;
            }
            if (menu3.skillIconsGroup2 != null) {
              for (int i = 0; i < menu3.skillIconsGroup2.length; i++) {
                if (menu3.skillIconsGroup2[i] != null) {
                    menu3.skillIconsGroup2[i] = null;
                }
              }
              menu3.skillIconsGroup2 = null;
            }
            menu2.resetCursor();
            break keyScope;
          case -6:
          case -5:
          case 53:
            // Confirm opens the page for row 0, 1 or 2. The row becomes selectedMember, and
            // cursorPositions[0] is reused from 0 for the upgrade list.
            switch (menu2.cursorPositions[0]) {
            case 0:
              menu2.subState = 1;
              menu2.gameState.selectedMember = 0;
              menu2.cursorPositions[0] = 0;
              break;
            case 1:
              menu2.cursorPositions[0] = 0;
              menu2.subState = 1;
              menu2.gameState.selectedMember = 1;
              break;
            case 2:
              menu2.cursorPositions[0] = 0;
              menu2.subState = 1;
              menu2.gameState.selectedMember = 2;
              break outer;
            default:
              break outer;
            }
            break keyScope;
          case -4:
          case -3:
          case 52:
          case 54:
            break;
          case -2:
          case 56:
            // Rows wrap within partySize.
            if (menu2.cursorPositions[0] < menu2.gameState.partySize - 1) {
               menu2.cursorPositions[0]++;
              } else {
                menu2.cursorPositions[0] = 0;
              }
            break;
          case -1:
          case 50:
            if (menu2.cursorPositions[0] > 0) {
               menu2.cursorPositions[0]--;
              } else {
                menu2.cursorPositions[0] = menu2.gameState.partySize - 1;
              }
            break;
          default:
            break keyScope;
          }
          break;
        case 1:
          switch (keyCode) {
          // Back to the member list, rewinding both page columns.
          case -7:
            menu2.subState = 0;
            menu2.columnIndex = 0;
            menu2.cursorPositions[0] = 0;
            menu2.scrollOffsets[0] = 0;
            menu2.scrollOffsets[1] = 0;
            menu2.cursorPositions[1] = 0;
            break;
          case -5:
          case 53:
            switch (menu2.columnIndex) {
            case 0:
              // An upgrade is allowed only while level = upgradeLevels[slot][row] is at most 2, so
              // the level tops out at 3. The cost is upgradeCosts[slot][row * 3 + level], three
              // prices per row; for example, row 1 at level 2 costs entry 5. The points are taken and the
              // level raised before applyStatChange receives the upgradeBonuses value for the new
              // level. Too few skill points show message 39. At level 3 nothing happens.
              if (menu2.gameState.upgradeLevels[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][menu2.cursorPositions[0]] <= 2) {
                if (menu2.gameState.skillPoints >= menu2.gameState.upgradeCosts[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][menu2.cursorPositions[0] * 3
                     + menu2.gameState.upgradeLevels[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][menu2.cursorPositions[0]]]) {
                  menu2.gameState.skillPoints -= menu2.gameState.upgradeCosts[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][menu2.cursorPositions[0] * 3
                      + menu2.gameState.upgradeLevels[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][menu2.cursorPositions[0]]];
                    menu2.gameState.upgradeLevels[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][menu2.cursorPositions[0]]++;
                    menu2.gameState.applyStatChange(menu2.cursorPositions[0], menu2.gameState.getPartySlot(menu2.gameState.selectedMember),
                        menu2.upgradeBonuses[menu2.cursorPositions[0]][menu2.gameState.upgradeLevels[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][menu2.cursorPositions[0]]],
                        true, 2);
                } else {
                  GameCore.instance.showMessage(39);
                }
              }
              break;
            case 1:
              // A skill needs the slot's partyLevel to reach skillLevels[slot][row]; otherwise
              // message 4 is shown. It can be bought once, for skillPrices[slot][row] skill points.
              // If it is already learned or the points are short, nothing happens.
              if (menu2.gameState.partyLevel[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)]
                  >= menu2.gameState.skillLevels[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][menu2.cursorPositions[1]]) {
                if (menu2.gameState.partySkills[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][menu2.cursorPositions[1]] < 1
                    && menu2.gameState.skillPoints >= menu2.gameState.skillPrices[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][menu2.cursorPositions[1]]) {
                  menu2.gameState.skillPoints -= menu2.gameState.skillPrices[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][menu2.cursorPositions[1]];
                    menu2.gameState.partySkills[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][menu2.cursorPositions[1]]++;
                }
              } else {
                GameCore.instance.showMessage(4);
              }
              break;
            }
            break;
          case -4:
          case 54:
            byte next;
            // Left and right switch between the two columns, wrapping at both ends.
            if (menu2.columnIndex < 1) {
               menu2.columnIndex = next = (byte) (menu2.columnIndex + 1);
              } else {
                next = 0;
              }
            menu2.columnIndex = next;
            break;
          case -3:
          case 52:
            if (menu2.columnIndex > 0) {
               menu2.columnIndex = next = (byte) (menu2.columnIndex - 1);
              } else {
                next = 1;
              }
            menu2.columnIndex = next;
            break;
          case -2:
          case 56:
            // The upgrade column has rows 0 to 5 with three visible. Moving down past row 2
            // scrolls, so row 5 leaves scrollOffsets[0] at 3 with rows 3 to 5 in view. Moving up
            // scrolls while the offset is above 0, so the highlight stays on the bottom visible
            // row until the list is back at the top.
            if (menu2.columnIndex == 0) {
              if (menu2.cursorPositions[0] < 5) {
                 menu2.cursorPositions[0]++;
                    if (menu2.cursorPositions[0] > 2) {
                      menu2.scrollOffsets[0]++;
                    }
                }
              break;
            }
            // The skill column has rows 0 to 3; only reaching row 3 scrolls it, by one.
            if (menu2.cursorPositions[1] < 3) {
               menu2.cursorPositions[1]++;
                if (menu2.cursorPositions[1] > 2) {
                  menu2.scrollOffsets[1]++;
                }
            }
            break;
          case -1:
          case 50:
            if (menu2.columnIndex == 0) {
              if (menu2.cursorPositions[0] > 0) {
                 menu2.cursorPositions[0]--;
                    if (menu2.scrollOffsets[0] > 0) {
                      menu2.scrollOffsets[0]--;
                    }
                }
              break;
            }
            if (menu2.cursorPositions[1] > 0) {
               menu2.cursorPositions[1]--;
                if (menu2.scrollOffsets[1] > 0) {
                  menu2.scrollOffsets[1]--;
                }
            }
            break;
          default:
            break;
          }
          // After any key on the page the marquee restarts from originX + 100, so new text does
          // not begin partway across.
          menu2.textX = menu2.originX + 100;
          break;
        default:
          break;
        }
        break outer;
      case 2:
        keyCode = code;
        menu2 = menu;
        switch (menu.detailState) {
        // Tab 2 member view: left and right cycle selectedMember; confirm moves to the slot rows.
        case 0:
          switch (keyCode) {
          case -7:
            menu2.resetCursor();
            break keyScope;
          case -6:
          case -5:
          case 53:
            menu2.detailState = 1;
            break;
          case -4:
          case 54:
            if (menu2.gameState.selectedMember < menu2.gameState.partySize - 1) {
               menu2.gameState.selectedMember++;
                } else {
                  menu2.gameState.selectedMember = 0;
                }
            break;
          case -3:
          case 52:
            if (menu2.gameState.selectedMember > 0) {
               menu2.gameState.selectedMember--;
                } else {
                  menu2.gameState.selectedMember = menu2.gameState.partySize - 1;
                }
            break;
          case -2:
          case -1:
          case 50:
          case 56:
            break;
          default:
            break keyScope;
          }
          break;
        case 1:
          switch (keyCode) {
          case -7:
            // Back to member view, rewinding the slot row and the action menu row.
            menu2.detailState = 0;
            menu2.cursorPositions[0] = 0;
            menu2.cursorPositions[1] = 0;
            break keyScope;
          case -6:
            break;
          case -5:
          case 53:
            menu2.detailState = 2;
            // Binds the chosen category's inventory as currentItems so the picker and its
            // description use it; listMode is the category plus one.
            switch (menu2.cursorPositions[0]) {
            case 0:
              menu2.selectedCategory = 0;
              menu2.currentItems = menu2.gameState.weapons;
              menu2.listMode = 1;
              break;
            case 1:
              menu2.selectedCategory = 1;
              menu2.currentItems = menu2.gameState.armors;
              menu2.listMode = 2;
              break;
            case 2:
              menu2.selectedCategory = 2;
              menu2.currentItems = menu2.gameState.accessories;
              menu2.listMode = 3;
              break outer;
            default:
              break outer;
            }
            break keyScope;
          case -4:
          case -2:
          case 54:
          case 56:
            // Slot rows 0 to 2 wrap, and all four directions move the cursor.
            if (menu2.cursorPositions[0] < 2) {
               menu2.cursorPositions[0]++;
              } else {
                menu2.cursorPositions[0] = 0;
              }
            break;
          case -3:
          case -1:
          case 50:
          case 52:
            if (menu2.cursorPositions[0] > 0) {
               menu2.cursorPositions[0]--;
              } else {
                menu2.cursorPositions[0] = 2;
              }
            break;
          default:
            break keyScope;
          }
          break;
        case 2:
          switch (keyCode) {
          case -7:
            menu2.detailState = 1;
            break keyScope;
          case -6:
            break;
          case -5:
          case 53:
            // Action menu rows: 0 opens the picker, 1 unequips, 2 returns to the slot rows.
            switch (menu2.cursorPositions[1]) {
            case 0:
              menu2.detailState = 3;
              menu2.updateDetailLines();
              break;
            case 1:
              // Unequipping reverses the item's bonuses before returning it: exp comes off
              // partyMaxStats[slot][0], hp off partyMaxStats[slot][1], attack off
              // partyStats[slot][2] and defense off partyStats[slot][3]. The item is then added
              // back as kind category + 1 and the slot set to 0. An empty slot shows message 7 and
              // the menu stays open.
              if (menu2.gameState.partyEquips[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][menu2.selectedCategory] > 0) {
                System.out.println("iAB-->" + menu2.selectedCategory);
                PlayerData player = menu2.gameState;
                int mapIndex = menu2.gameState.getPartySlot(menu2.gameState.selectedMember);
                byte category = menu2.selectedCategory;
                int cursor = mapIndex;
                PlayerData state = player;
                if (player.partyEquips[state.getPartySlot(state.selectedMember)][category] > 0) {
                  SaveSlot entity = (SaveSlot) UiFrame.itemTable.get(Integer.valueOf(""
                      + state.partyEquips[state.getPartySlot(state.selectedMember)][category]));
                      state.partyMaxStats[cursor][0] -= entity.exp;
                      state.partyMaxStats[cursor][1] -= entity.hp;
                      state.partyStats[cursor][2] -= entity.attack;
                      state.partyStats[cursor][3] -= entity.defense;
                      state.addItem(state.partyEquips[state.getPartySlot(state.selectedMember)][category], 1, category + 1);
                      state.partyEquips[state.getPartySlot(state.selectedMember)][category] = 0;
                }
                // Back to the slot rows after unequipping.
                menu2.detailState = 1;
                break;
              }
              GameCore.instance.showMessage(7);
              break;
            case 2:
              menu2.detailState = 1;
              menu2.cursorPositions[1] = 0;
              break outer;
            default:
              break outer;
            }
            break keyScope;
          case -4:
          case -2:
          case 54:
          case 56:
            if (menu2.cursorPositions[1] < 2) {
               menu2.cursorPositions[1]++;
              } else {
                menu2.cursorPositions[1] = 0;
              }
            break;
          case -3:
          case -1:
          case 50:
          case 52:
            if (menu2.cursorPositions[1] > 0) {
               menu2.cursorPositions[1]--;
              } else {
                menu2.cursorPositions[1] = 2;
              }
            break;
          default:
            break keyScope;
          }
          break;
        case 3:
          switch (keyCode) {
          case -7:
            // Back to the action menu, rewinding the picker.
            menu2.detailState = 2;
            menu2.cursorPositions[2] = 0;
            menu2.scrollOffsets[2] = 0;
            break outer;
          case -6:
            break;
          case -5:
          case 53:
            // Equips from the picker. A weapon needs entity.kind equal to the party slot + 1.
            // Armor with slot 0 fits only party slot 0, and armor with slot 1 fits only the
            // others. Accessories fit anyone. A refusal shows message 1.
            PlayerData player = menu2.gameState;
            int cursor = menu2.cursorPositions[2];
            int mapIndex = menu2.gameState.getPartySlot(menu2.gameState.selectedMember);
            byte category = menu2.selectedCategory;
            int mapSlot = mapIndex;
            int cursorSlot = cursor;
            PlayerData data = player;
            Point point = null;
            SaveSlot entity = null;
            scope:
            {
              switch (category) {
              case 0:
                if (data.weapons != null && data.weapons.size() != 0) {
                  point = (Point) data.weapons.elementAt(cursorSlot);
                  if ((entity = (SaveSlot) UiFrame.itemTable
                      .get(Integer.valueOf("" + point.tileX))).kind != data.getPartySlot(data.selectedMember) + 1) {
                    GameCore.instance.showMessage(1);
                    break scope;
                  }
                }
                break;
              case 1:
                if (data.armors != null && data.armors.size() != 0) {
                  point = (Point) data.armors.elementAt(cursorSlot);
                  int slot;
                  if ((slot = (entity = (SaveSlot) UiFrame.itemTable
                      .get(Integer.valueOf("" + point.tileX))).kind) == 0 && data.getPartySlot(data.selectedMember) == 0
                      || slot == 1 && data.getPartySlot(data.selectedMember) != 0) {
                        break;
                      }
                  GameCore.instance.showMessage(1);
                  break scope;
                }
                break;
              case 2:
                if (data.accessories != null && data.accessories.size() != 0) {
                  point = (Point) data.accessories.elementAt(cursorSlot);
                  entity = (SaveSlot) UiFrame.itemTable.get(Integer.valueOf("" + point.tileX));
                }
                break;
              }
              // When the list is null or empty, entity stays null and nothing changes, but the
              // picker still closes below.
              if (entity != null) {
                // An item already in the slot is taken off first, with the same four subtractions
                // as unequipping, so the stats never carry two items of one category.
                if (data.partyEquips[data.getPartySlot(data.selectedMember)][category] > 0) {
                  SaveSlot old = (SaveSlot) UiFrame.itemTable
                      .get(Integer.valueOf("" + data.partyEquips[data.getPartySlot(data.selectedMember)][category]));
                      data.partyMaxStats[mapSlot][0] -= old.exp;
                      data.partyMaxStats[mapSlot][1] -= old.hp;
                      data.partyStats[mapSlot][2] -= old.attack;
                      data.partyStats[mapSlot][3] -= old.defense;
                      data.addItem(data.partyEquips[data.getPartySlot(data.selectedMember)][category], 1, category + 1);
                      data.partyEquips[data.getPartySlot(data.selectedMember)][category] = 0;
                }
                // The new item's bonuses go onto the same four entries, its id is stored in the
                // slot, and one copy is removed from inventory kind category + 1.
                data.partyMaxStats[mapSlot][0] += entity.exp;
                    data.partyMaxStats[mapSlot][1] += entity.hp;
                    data.partyStats[mapSlot][2] += entity.attack;
                    data.partyStats[mapSlot][3] += entity.defense;
                    data.partyEquips[data.getPartySlot(data.selectedMember)][category] = point.tileX;
                    data.removeItem(point.tileX, 1, category + 1);
              }
            }
            // Success, a refusal and an empty list all end back on the slot rows with the picker
            // rewound.
            menu2.detailState = 1;
            menu2.cursorPositions[2] = 0;
            menu2.scrollOffsets[2] = 0;
            break;
          case -4:
          case -2:
          case 54:
          case 56:
            // The picker shows one row, so each step down scrolls by one and scrollOffsets[2]
            // stays equal to the cursor; stepping up mirrors this.
            switch (menu2.selectedCategory) {
            case 0:
              if (menu2.cursorPositions[2] < menu2.gameState.weapons.size() - 1) {
                 menu2.cursorPositions[2]++;
                    if (menu2.cursorPositions[2] > 0) {
                      menu2.scrollOffsets[2]++;
                    }
                }
              break;
            case 1:
              if (menu2.cursorPositions[2] < menu2.gameState.armors.size() - 1) {
                 menu2.cursorPositions[2]++;
                    if (menu2.cursorPositions[2] > 0) {
                      menu2.scrollOffsets[2]++;
                    }
                }
              break;
            case 2:
              if (menu2.cursorPositions[2] < menu2.gameState.accessories.size() - 1) {
                 menu2.cursorPositions[2]++;
                    if (menu2.cursorPositions[2] > 0) {
                      menu2.scrollOffsets[2]++;
                    }
                }
              break;
            default:
              break;
            }
            // Picker moves rebuild the description for the newly shown item.
            menu2.updateDetailLines();
            break;
          case -3:
          case -1:
          case 50:
          case 52:
            switch (menu2.selectedCategory) {
            case 0:
              if (menu2.cursorPositions[2] > 0) {
                 menu2.cursorPositions[2]--;
                    if (menu2.scrollOffsets[2] > 0) {
                      menu2.scrollOffsets[2]--;
                    }
                }
              break;
            case 1:
              if (menu2.cursorPositions[2] > 0) {
                 menu2.cursorPositions[2]--;
                    if (menu2.scrollOffsets[2] > 0) {
                      menu2.scrollOffsets[2]--;
                    }
                }
              break;
            case 2:
              if (menu2.cursorPositions[2] > 0) {
                 menu2.cursorPositions[2]--;
                    if (menu2.scrollOffsets[2] > 0) {
                      menu2.scrollOffsets[2]--;
                    }
                }
              break;
            default:
              break;
            }
            menu2.updateDetailLines();
            break;
          default:
            break outer;
          }
          break keyScope;
        default:
          break;
        }
        break outer;
      case 3:
        keyCode = code;
        menu2 = menu;
        switch (menu.actionState) {
        case 0:
          switch (keyCode) {
          // Leaving tab 3 also rebuilds the description, which now reads row 0 because resetCursor
          // rewound the cursor.
          case -7:
            menu2.resetCursor();
            menu2.updateDetailLines();
            break keyScope;
          case -6:
          case -5:
          case 53:
            // The action menu opens only when the inventory has items.
            if (menu2.gameState.items.size() > 0) {
               menu2.actionState = 1;
                } else {
                  break keyScope;
                }
            break;
          case -4:
          case -3:
          case 52:
          case 54:
            break;
          case -2:
          case 56:
            // Five rows are visible, so moving below row 4 scrolls by one.
            if (menu2.cursorPositions[0] < menu2.gameState.items.size() - 1) {
               menu2.cursorPositions[0]++;
                    if (menu2.cursorPositions[0] > 4) {
                      menu2.scrollOffsets[0]++;
                    }
                }
            menu2.updateDetailLines();
            break;
          case -1:
          case 50:
            if (menu2.cursorPositions[0] > 0) {
               menu2.cursorPositions[0]--;
                    if (menu2.scrollOffsets[0] > 0) {
                      menu2.scrollOffsets[0]--;
                    }
                }
            menu2.updateDetailLines();
            break;
          default:
            break keyScope;
          }
          break;
        case 1:
          switch (keyCode) {
          case -7:
            // Back to the list, which is rewound to its first row.
            menu2.actionState = 0;
            menu2.cursorPositions[0] = 0;
            menu2.scrollOffsets[0] = 0;
            menu2.cursorPositions[1] = 0;
            menu2.updateDetailLines();
            break keyScope;
          case -6:
          case -5:
          case 53:
            // Menu rows: 0 use, 1 drop, 2 cancel. Drop reuses cursorPositions[1] from 0 for its
            // own confirm row.
            switch (menu2.cursorPositions[1]) {
            case 0:
              menu2.actionState = 2;
              break;
            case 1:
              menu2.actionState = 3;
              menu2.cursorPositions[1] = 0;
              break;
            case 2:
              menu2.actionState = 0;
              menu2.cursorPositions[1] = 0;
              break outer;
            default:
              break outer;
            }
            break keyScope;
          case -4:
          case -3:
          case 52:
          case 54:
            break;
          case -2:
          case 56:
            if (menu2.cursorPositions[1] < 2) {
               menu2.cursorPositions[1]++;
              } else {
                menu2.cursorPositions[1] = 0;
              }
            break;
          case -1:
          case 50:
            if (menu2.cursorPositions[1] > 0) {
               menu2.cursorPositions[1]--;
              } else {
                menu2.cursorPositions[1] = 2;
              }
            break;
          default:
            break keyScope;
          }
          break;
        case 2:
          switch (keyCode) {
          case -7:
            menu2.actionState = 0;
            menu2.cursorPositions[1] = 0;
            menu2.lastItemUsed = false;
            break keyScope;
          case -6:
          case -5:
          case 53:
            if (menu2.lastItemUsed) {
              GameCore.instance.showMessage(0);
              break;
            }
            Point point;
            // Ids 14, 15 and 16 are refused with message 11 when the member's matching statusEffects
            // entry is 0. Id 17 is refused only when all three entries are 0.
            if ((point = (Point) menu2.gameState.items.elementAt(menu2.cursorPositions[0])).tileX == 14
                && menu2.gameState.statusEffects[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][0] == 0) {
                  GameCore.instance.showMessage(11);
                  break;
                }
            if (point.tileX == 15
                && menu2.gameState.statusEffects[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][1] == 0) {
                  GameCore.instance.showMessage(11);
                  break;
                }
            if (point.tileX == 16
                && menu2.gameState.statusEffects[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][2] == 0) {
                  GameCore.instance.showMessage(11);
                  break;
                }
            if (point.tileX == 17
                && (menu2.gameState.statusEffects[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][0] == 0
                    && menu2.gameState.statusEffects[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][1] == 0
                    && menu2.gameState.statusEffects[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)][2] == 0)) {
                  GameCore.instance.showMessage(11);
                  break;
                }
            // message 51 is shown and the item removed before useItem applies it to the selected
            // member's party slot. If the stack is gone and the cursor was past the new end, the
            // cursor moves up one.
            if (menu2.gameState.hasItem(point.tileX, 1, 0)) {
               if (point.tileY == 1) {
                menu2.lastItemUsed = true;
            }
               GameCore.instance.showMessage(51);
               menu2.gameState.removeItem(point.tileX, 1, 0);
               menu2.gameState.useItem(point.tileX, menu2.gameState.getPartySlot(menu2.gameState.selectedMember), 0);
               if (menu2.cursorPositions[0] > menu2.gameState.items.size() - 1 && menu2.cursorPositions[0] > 0) {
                menu2.cursorPositions[0]--;
            }
               menu2.updateDetailLines();
                } else {
                  break keyScope;
                }
            break;
          case -4:
          case 54:
            // Left and right choose which member receives the item.
            if (menu2.gameState.selectedMember < menu2.gameState.partySize - 1) {
               menu2.gameState.selectedMember++;
                } else {
                  menu2.gameState.selectedMember = 0;
                }
            break;
          case -3:
          case 52:
            if (menu2.gameState.selectedMember > 0) {
               menu2.gameState.selectedMember--;
                } else {
                  menu2.gameState.selectedMember = menu2.gameState.partySize - 1;
                }
            break;
          case -2:
          case -1:
          case 50:
          case 56:
            break;
          default:
            break keyScope;
          }
          break;
        case 3:
          switch (keyCode) {
          case -7:
            menu2.actionState = 0;
            menu2.cursorPositions[1] = 0;
            break outer;
          case -6:
          case -5:
          case 53:
            // Row 0 drops the whole stack, passing point.tileY as the amount; row 1 cancels.
            if (menu2.cursorPositions[1] == 0) {
              Point point = (Point) menu2.gameState.items.elementAt(menu2.cursorPositions[0]);
              if (menu2.gameState.hasItem(point.tileX, point.tileY, 0)) {
                 menu2.gameState.removeItem(point.tileX, point.tileY, 0);
                    // When the dropped stack was on the last row, both the cursor and the scroll
                    // move up one to stay inside the shorter list.
                    if (menu2.cursorPositions[0] > menu2.gameState.items.size() - 1) {
                      if (menu2.cursorPositions[0] > 0) {
                        menu2.cursorPositions[0]--;
                      }
                      if (menu2.scrollOffsets[0] > 0) {
                        menu2.scrollOffsets[0]--;
                      }
                    }
                    menu2.updateDetailLines();
                    menu2.actionState = 0;
                    menu2.cursorPositions[1] = 0;
                }
              // If hasItem refuses, nothing changes and the confirmation stays open.
              break;
            }
            menu2.actionState = 0;
            menu2.cursorPositions[1] = 0;
            break;
          case -4:
          case -3:
          case 52:
          case 54:
            break;
          case -2:
          case 56:
            // Two rows, wrapping at both ends.
            if (menu2.cursorPositions[1] < 1) {
               menu2.cursorPositions[1]++;
              } else {
                menu2.cursorPositions[1] = 0;
              }
            break;
          case -1:
          case 50:
            if (menu2.cursorPositions[1] > 0) {
               menu2.cursorPositions[1]--;
              } else {
                menu2.cursorPositions[1] = 1;
              }
            break;
          default:
            break outer;
          }
          break keyScope;
        default:
          break;
        }
        break outer;
      case 4:
        keyCode = code;
        menu2 = menu;
        switch (keyCode) {
        // Tab 4 has nothing to select; -7 leaves it and every other key is ignored.
        case -7:
          menu2.resetCursor();
          break;
        case -6:
        case -5:
        case -4:
        case -3:
        case -2:
        case -1:
        case 50:
        case 52:
        case 53:
        case 54:
        case 56:
          break keyScope;
        default:
          break;
        }
        break outer;
      case 5:
        keyCode = code;
        menu2 = menu;
        switch (keyCode) {
        case -7:
          menu2.resetCursor();
          break outer;
        case -6:
        case -5:
        case 53:
          break;
        case -4:
        case 54:
          // Row 0 changes the volume in steps of 25 between 0 and 100, shown as four bars. The
          // first step up from 0 also restarts the current track; the step down to 0 stops it
          // instead of applying the volume. Row 1 toggles GameCore.instance.minimapShown, and both
          // directions do the same thing.
          if (menu2.cursorPositions[0] == 0) {
            if (GameCore.instance.soundManager.volume < 100) {
               GameCore.instance.soundManager.volume += 25;
                    if (GameCore.instance.soundManager.volume == 25) {
                      GameCore.instance.soundManager.play(GameCore.instance.soundManager.currentTrack);
                    }
                    GameCore.instance.soundManager.applyVolume();
                } else {
                  break outer;
                }
          } else if (GameCore.instance.minimapShown) {
               GameCore.instance.minimapShown = false;
            } else {
              GameCore.instance.minimapShown = true;
            }
          break;
        case -3:
        case 52:
          if (menu2.cursorPositions[0] == 0) {
            if (GameCore.instance.soundManager.volume > 0) {
               GameCore.instance.soundManager.volume -= 25;
                    if (GameCore.instance.soundManager.volume == 0) {
                      GameCore.instance.soundManager.stop();
                    } else {
                      GameCore.instance.soundManager.applyVolume();
                    }
                } else {
                  break outer;
                }
          } else if (GameCore.instance.minimapShown) {
               GameCore.instance.minimapShown = false;
            } else {
              GameCore.instance.minimapShown = true;
            }
          break;
        case -2:
        case 56:
          // Two rows, volume and minimap, wrapping at both ends.
          if (menu2.cursorPositions[0] < 1) {
             menu2.cursorPositions[0]++;
            } else {
              menu2.cursorPositions[0] = 0;
            }
          break;
        case -1:
        case 50:
          if (menu2.cursorPositions[0] > 0) {
             menu2.cursorPositions[0]--;
            } else {
              menu2.cursorPositions[0] = 1;
            }
          break;
        default:
          break outer;
        }
        break;
      case 6:
        keyCode = code;
        menu2 = menu;
        switch (menu.helpTextState) {
        case 0:
          switch (keyCode) {
          case -7:
            menu2.resetCursor();
            break;
          case -6:
          case -5:
          case 53:
            // Confirm starts the opening animation with the text rewound to its first line.
            menu2.helpTextState = 1;
            menu2.lineScroll = 0;
            break;
          case -4:
          case -2:
          case 54:
          case 56:
            // Help entries 0 to 7 wrap, and all four directions move the cursor.
            if (menu2.cursorPositions[0] < 7) {
               menu2.cursorPositions[0]++;
              } else {
                menu2.cursorPositions[0] = 0;
              }
            break;
          case -3:
          case -1:
          case 50:
          case 52:
            if (menu2.cursorPositions[0] > 0) {
               menu2.cursorPositions[0]--;
              } else {
                menu2.cursorPositions[0] = 7;
              }
            break;
          default:
            break;
          }
          // Every key in the list state, -7 included, re-wraps the text, so wrappedLines always
          // matches the entry at cursorPositions[0].
          menu2.wrapHelpText();
          break;
        case 1:
          switch (keyCode) {
          case -7:
          case -6:
          case -5:
          case 53:
            // Back or confirm closes the text; update shrinks helpGap to 0 and then returns to
            // state 0.
            menu2.helpTextState = 2;
            break outer;
          case -4:
          case -3:
          case 52:
          case 54:
            break;
          case -2:
          case 56:
            // Scrolling stops with the last line in view: 10 wrapped lines with 6 visible allow
            // lineScroll up to 4.
            if (menu2.lineScroll < menu2.wrappedLines.size() - menu2.visibleLineCount) {
               menu2.lineScroll++;
            }
            break;
          case -1:
          case 50:
            if (menu2.lineScroll > 0) {
              menu2.lineScroll--;
            }
            break;
          default:
            break outer;
          }
          break;
        default:
          break outer;
        }
        break;
      case 7:
        keyCode = code;
        menu2 = menu;
        switch (keyCode) {
        case -7:
          break;
        case -6:
        case -5:
        case 53:
          // Row 0 sets exitFlag and MenuScreen.firstRun and returns without leaving the tab.
          if (menu2.cursorPositions[0] == 0) {
            exitFlag = true;
            MenuScreen.firstRun = true;
            break outer;
          }
          // Row 1 clears exitFlag and, like -7, falls through to resetCursor below.
          exitFlag = false;
          break;
        case -4:
        case -2:
        case 54:
        case 56:
          // Rows 0 and 1 wrap; the moving keys return before resetCursor.
          if (menu2.cursorPositions[0] < 1) {
             menu2.cursorPositions[0]++;
                break outer;
            }
          menu2.cursorPositions[0] = 0;
          break outer;
        case -3:
        case -1:
        case 50:
        case 52:
          if (menu2.cursorPositions[0] > 0) {
             menu2.cursorPositions[0]--;
                break outer;
            }
          menu2.cursorPositions[0] = 1;
          break outer;
        default:
          break keyScope;
        }
        menu2.resetCursor();
        break;
      default:
        break;
      }
      return;
    }
    // Shop tab strip. As in phase 0, keys are ignored while the panel opens; here only -5 and 53
    // enter a tab.
    case 1:
      if (slideState == 0) {
        return;
      }
      if (!focused) {
        int code = key;
        MenuView menu = this;
        switch (code) {
        case -7:
          menu.slideState = 2;
          break;
        case -5:
        case 53:
          menu.focused = true;
          break;
        case -2:
        case 56:
          byte next;
          // The two tabs wrap; each move rebuilds the description for the new tab.
          if (menu.tabIndex < 1) {
             menu.tabIndex = next = (byte) (menu.tabIndex + 1);
            } else {
              next = 0;
            }
          menu.tabIndex = next;
          menu.updateDetailLines();
          break;
        case -1:
        case 50:
          // Starting from 1 makes the step back from tab 0 wrap to tab 1.
          next = 1;
          if (menu.tabIndex > 0) {
             menu.tabIndex = next = (byte) (menu.tabIndex- 1);
            }
          menu.tabIndex = next;
          menu.updateDetailLines();
          break;
        default:
          break;
        }
        // The sell tab lists the inventory of the kind being traded, and describes it once bound.
        if (menu.tabIndex == 1) {
          switch (menu.listMode) {
          case 0:
            menu.currentItems = menu.gameState.items;
            break;
          case 1:
            menu.currentItems = menu.gameState.weapons;
            break;
          case 2:
            menu.currentItems = menu.gameState.armors;
            break;
          case 3:
            menu.currentItems = menu.gameState.accessories;
            break;
          default:
            break;
          }
          menu.updateDetailLines();
        }
        return;
      }
      // Focused keys go to the buy or the sell handler.
      switch (tabIndex) {
      case 0:
        handleBuyKey(key);
        return;
      case 1:
        handleSellKey(key);
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Buy tab keys. State 0 walks the items list and opens the quantity picker; state 1 sets the
   * amount and pays.
   */
  private void handleBuyKey(int key) {
    outer: switch (actionState) {
    case 0:
      switch (key) {
      // -7 returns to the shop tab strip and rebuilds the description for row 0.
      case -7:
        resetCursor();
        updateDetailLines();
        break;
      case -6:
      case -4:
      case -3:
      case 52:
      case 54:
        break outer;
      case -5:
      case 53:
        SaveSlot entity = (SaveSlot) items.elementAt(cursorPositions[0]);
        // maxAmount first holds the owned count. Owning maxQuantity or more shows message 17;
        // otherwise the picker allows the remainder, so owning 95 allows up to 4.
        maxAmount = gameState.getItemCount(entity.id, listMode);
        if (maxAmount >= maxQuantity) {
          GameCore.instance.showMessage(17);
          break outer;
        }
        actionState = 1;
        maxAmount = maxQuantity - maxAmount;
        break outer;
      case -2:
      case 56:
        // Five rows are visible; moving below row 4 scrolls by one. Every move rebuilds the
        // description, even at either end of the list.
        if (cursorPositions[0] < items.size() - 1) {
           cursorPositions[0]++;
              if (cursorPositions[0] > 4) {
                scrollOffsets[0]++;
              }
          }
        updateDetailLines();
        break outer;
      case -1:
      case 50:
        if (cursorPositions[0] > 0) {
           cursorPositions[0]--;
              if (scrollOffsets[0] > 0) {
                scrollOffsets[0]--;
              }
          }
        updateDetailLines();
        break outer;
      default:
        break;
      }
      break;
    case 1:
      switch (key) {
      case -7:
        // Cancel closes the picker and resets the amount.
        actionState = 0;
        quantity = 1;
        break;
      case -6:
        break outer;
      case -5:
      case 53:
        SaveSlot entity = (SaveSlot) items.elementAt(cursorPositions[0]);
        // Payment comes from gameState.money at price times quantity; 3 at 40 costs 120. Too
        // little shows message 5. Either way the picker closes and the quantity returns to 1.
        if (gameState.money >= entity.rank * quantity) {
           gameState.addMoney(-entity.rank * quantity);
                gameState.addItem(entity.id, quantity, listMode);
            } else {
              GameCore.instance.showMessage(5);
            }
        actionState = 0;
        quantity = 1;
        break outer;
      case -4:
      case 54:
        // The amount wraps: right from maxAmount goes to 1, left from 1 goes to maxAmount. With
        // maxAmount 4, pressing right runs 1, 2, 3, 4, 1.
        if (quantity < maxAmount) {
           quantity++;
              break outer;
          }
        quantity = 1;
        break outer;
      case -3:
      case 52:
        if (quantity > 1) {
           quantity--;
              break outer;
          }
        quantity = maxAmount;
        break outer;
      case -2:
      case 56:
        break outer;
      case -1:
      case 50:
        break outer;
      default:
        break;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Sell tab keys over currentItems as bound for listMode. State 0 picks an owned item; state 1
   * sets the amount and sells at half price.
   */
  private void handleSellKey(int key) {
    keyScope: switch (actionState) {
    case 0:
      switch (key) {
      case -7:
        resetCursor();
        updateDetailLines();
        break;
      case -6:
      case -4:
      case -3:
      case 52:
      case 54:
        break keyScope;
      case -5:
      case 53:
        // An empty or unbound list ignores confirm.
        if (currentItems == null || currentItems.size() == 0) {
             break;
            }
        Point point = (Point) currentItems.elementAt(cursorPositions[0]);
        // The picker's upper bound is the count owned of that item in this inventory kind.
        maxAmount = gameState.getItemCount(point.tileX, listMode);
        actionState = 1;
        updateDetailLines();
        break keyScope;
      case -2:
      case 56:
        if (cursorPositions[0] < currentItems.size() - 1) {
           cursorPositions[0]++;
              if (cursorPositions[0] > 4) {
                scrollOffsets[0]++;
              }
          }
        updateDetailLines();
        break keyScope;
      case -1:
      case 50:
        if (cursorPositions[0] > 0) {
           cursorPositions[0]--;
              if (scrollOffsets[0] > 0) {
                scrollOffsets[0]--;
              }
          }
        updateDetailLines();
        break keyScope;
      default:
        break;
      }
      break;
    case 1:
      switch (key) {
      case -7:
        // Cancel returns to the list and rebuilds its description.
        actionState = 0;
        updateDetailLines();
        break;
      case -6:
        break keyScope;
      case -5:
      case 53:
        if (currentItems == null || currentItems.size() == 0) {
             break;
            }
        Point point = (Point) currentItems.elementAt(cursorPositions[0]);
        SaveSlot entity = (SaveSlot) UiFrame.itemTable.get(Integer.valueOf("" + point.tileX));
        // The unit price is rank / 2 in integer division, so rank 45 pays 22 each and three units
        // pay 66. If hasItem refuses the amount, nothing is sold, but the picker still closes.
        if (gameState.hasItem(point.tileX, quantity, listMode)) {
           gameState.removeItem(point.tileX, quantity, listMode);
                gameState.addMoney(quantity * (entity.rank / 2));
                // If the stack disappeared from the end of the list, the cursor moves up one.
                if (cursorPositions[0] > currentItems.size() - 1 && cursorPositions[0] > 0) {
                  cursorPositions[0]--;
              }
            }
        actionState = 0;
        quantity = 1;
        updateDetailLines();
        break keyScope;
      case -4:
      case 54:
        // Same wrapping as the buy picker, bounded by the owned count.
        if (quantity < maxAmount) {
           quantity++;
              break keyScope;
          }
        quantity = 1;
        break keyScope;
      case -3:
      case 52:
        if (quantity > 1) {
           quantity--;
              break keyScope;
          }
        quantity = maxAmount;
        break keyScope;
      case -2:
      case -1:
      case 50:
      case 56:
        break keyScope;
      default:
        break;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Draws one frame in layers: the tiled background, the panel frame at panelY, the tab strip with
   * the selected tab and its icon, the tab content, then the hint arrows when unfocused. In phase
   * 0 the content appears only once the panel is fully open; the shop content also draws during
   * the slide. Several painters load their images on first use and move marquee or scroll
   * positions, so each call can change state.
   */
  public final void paint(Graphics graphics) {
    // 24 by 32 tiles of 10 pixels cover the 240 by 320 area that every setClip reset restores.
    // Anchor 0x14 is Graphics.TOP | Graphics.LEFT.
    for (int i = 0; i < 24; i++) {
      for (int j = 0; j < 32; j++) {
        graphics.drawImage(background, i * 10, j * 10, 0x14);
      }
    }
    graphics.drawImage(uiImages[2], originX, panelY, 0x14);
    graphics.drawImage(uiImages[3], originX + 28, panelY + 25, 0x14);
    switch (phase) {
    case 0:
      // Unselected tab backgrounds are drawn above and below the selected one, which is drawn
      // last; each slot is 14 pixels below the one before.
      for (int i = 0; i < tabIndex; i++) {
        graphics.drawImage(uiImages[1], originX, panelY + 25 + i * 14, 0x14);
      }
      for (int i = 7; i > tabIndex; i--) {
        graphics.drawImage(uiImages[1], originX, panelY + 25 + i * 14, 0x14);
      }
      graphics.drawImage(uiImages[0], originX, panelY + 25 + tabIndex * 14, 0x14);
      // Centres the icon in a 25 by 66 box. The shift binds more loosely than the subtraction, so
      // a 15-pixel-wide icon sits (25 - 15) >> 1 = 5 pixels in.
      graphics.drawImage(tabIcons[tabIndex], originX + (25 - tabIcons[tabIndex].getWidth() >> 1),
          panelY + 25 + tabIndex * 14 + (66 - tabIcons[tabIndex].getHeight() >> 1), 0x14);
      if (slideState == 1) {
        Graphics gfx = graphics;
        MenuView menu = this;
        switch (tabIndex) {
        case 0:
          menu.paintStats(gfx);
          break;
        case 1: {
          Graphics gfx2 = gfx;
          MenuView menu2 = menu;
          switch (menu.subState) {
          case 0:
            // Member list: two separators, then each member's image on a 15-pixel row.
            menu2.fillPanel(gfx2, 4, 15, 32, 81, 110, 2);
            if (menu2.focused) {
              menu2.drawSelection(gfx2, 32, 80, 110, 17, 16, 0);
            }
            for (int i = 0; i < menu2.gameState.partySize; i++) {
              // The clip is 40 pixels wide and partySize * 15 high from panelY + 83, so it admits
              // only the member rows.
              gfx2.setClip(menu2.originX + 28 + (115 - menu2.characterImages[menu2.gameState.getPartySlot(i)].getWidth() >> 1),
                  menu2.panelY + 83, 40, menu2.gameState.partySize * 15);
              gfx2.drawImage(menu2.characterImages[menu2.gameState.getPartySlot(i)],
                  menu2.originX + 28 + (115 - menu2.characterImages[menu2.gameState.getPartySlot(i)].getWidth() >> 1),
                  menu2.panelY + 83 + i * 15, 0x14);
            }
            // Restores the full-screen clip before the arrows are drawn.
            gfx2.setClip(0, 0, 240, 320);
            if (menu2.focused) {
              gfx2.drawImage(menu2.uiImages[4], menu2.originX + 78, menu2.panelY + 64 + menu2.bobYDown[menu2.animFrames[0]],
                  20);
              gfx2.drawImage(menu2.uiImages[5], menu2.originX + 78, menu2.panelY + 133 + menu2.bobYUp[menu2.animFrames[1]],
                  20);
            }
            break;
          case 1:
            // Page header: the member image, the skill point total and the two column labels,
            // whose icons swap to mark the active column.
            menu2.fillPanel(gfx2, 2, 18, 30, 45, 110, 2);
            gfx2.setColor(10050131);
            gfx2.fillRect(menu2.originX + 81, menu2.panelY + 45, 2, 18);
            if (menu2.focused) {
              gfx2.drawImage(menu2.uiImages[7], menu2.originX + 28 + menu2.bobXRight[menu2.animFrames[2]], menu2.panelY + 50,
                  20);
              gfx2.drawImage(menu2.uiImages[6], menu2.originX + 125 + menu2.bobXLeft[menu2.animFrames[3]], menu2.panelY + 50,
                  20);
            }
            gfx2.drawImage(menu2.characterImages[menu2.gameState.getPartySlot(menu2.gameState.selectedMember)], menu2.originX + 30, menu2.panelY + 32, 20);
            gfx2.drawImage(menu2.commonIcons[29], menu2.originX + 82, menu2.panelY + 32, 20);
            UiFrame.drawDigits(gfx2, menu2.digitImages[0], menu2.gameState.skillPoints, menu2.originX + 82 + 30, menu2.panelY + 32 + 6, 5, 7, 0, false);
            if (menu2.columnIndex == 0) {
              gfx2.drawImage(menu2.commonIcons[8], menu2.originX + 42, menu2.panelY + 48, 20);
              gfx2.drawImage(menu2.commonIcons[13], menu2.originX + 96, menu2.panelY + 48, 20);
            } else {
              gfx2.drawImage(menu2.commonIcons[12], menu2.originX + 42, menu2.panelY + 48, 20);
              gfx2.drawImage(menu2.commonIcons[9], menu2.originX + 96, menu2.panelY + 48, 20);
            }
            menu2.fillPanel(gfx2, 1, 1, 29, 157, 110, 1);
            // Each party slot has its own image set, loaded on first use by loadSkillImages.
            switch (menu2.gameState.getPartySlot(menu2.gameState.selectedMember)) {
            case 0:
              menu2.loadSkillImages(0);
              switch (menu2.columnIndex) {
              case 0: {
                Graphics gfx3 = gfx2;
                MenuView menu3 = menu2;
                gfx3.setClip(menu3.originX + 27, menu3.panelY + 60, 106, 124);
                menu3.drawSelection(gfx3, 52, 64, 82, 14, 30, 0);
                // Three upgrade rows from scrollOffsets[0], 30 pixels apart. Row images are (i <<
                // 2) + level, four per row for levels 0 to 3, so row 2 at level 1 is image 9.
                // Icons are i * 3 plus level - 1, with level 0 sharing level 1's icon, so row 2 at
                // level 3 is icon 8.
                for (int i = menu3.scrollOffsets[0]; i < menu3.scrollOffsets[0] + 3; i++) {
                  int level = menu3.gameState.upgradeLevels[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][i];
                  gfx3.drawImage(menu3.xinfaImagesGroup0[(i << 2)
                      + (level < 4 ? level : level - 1)], menu3.originX + 52,
                      menu3.panelY + 65 + (i - menu3.scrollOffsets[0]) * 30, 20);
                  gfx3.drawImage(menu3.xinfaIconsGroup0[i * 3 + (level > 0 ? level - 1 : level)],
                      menu3.originX + 33, menu3.panelY + 65 + (i - menu3.scrollOffsets[0]) * 30,
                      20);
                  gfx3.drawImage(menu3.levelIcon, menu3.originX + 33,
                      menu3.panelY + 82 + (i - menu3.scrollOffsets[0]) * 30, 20);
                  UiFrame.drawDigits(gfx3, menu3.digitImages[0], level, menu3.originX + 43,
                      menu3.panelY + 82 + (i - menu3.scrollOffsets[0]) * 30, 5, 7, 0,
                      false);
                  // The next cost is shown until the row is maxed, read with the same index that
                  // handleKey charges.
                  if (level <= 2) {
                    gfx3.drawImage(menu3.commonIcons[29], menu3.originX + 52,
                        menu3.panelY + 80 + (i - menu3.scrollOffsets[0]) * 30, 20);
                    UiFrame.drawDigits(gfx3, menu3.digitImages[0],
                        menu3.gameState.upgradeCosts[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][i * 3 + level],
                        menu3.originX + 82,
                        menu3.panelY + 87 + (i - menu3.scrollOffsets[0]) * 30, 5, 7, 0,
                        false);
                  }
                }
                int level;
                // Marquee text for the highlighted row and its level, clipped to a 106 by 30
                // strip. It moves 2 pixels left per paint and restarts at originX + 135 once its
                // right end passes originX + 27.
                if ((level = menu3.gameState.upgradeLevels[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][menu3.cursorPositions[0]]) <= 3) {
                  gfx3.setClip(menu3.originX + 30, menu3.panelY + 155, 106, 30);
                  gfx3.setColor(16777215);
                  gfx3.drawString(menu3.upgradeTexts[menu3.cursorPositions[0]][level], menu3.textX,
                      menu3.panelY + 164, 20);
                  if (menu3.textX <= menu3.originX + 27
                      - UiFrame.font.stringWidth(menu3.upgradeTexts[menu3.cursorPositions[0]][level])) {
                        menu3.textX = menu3.originX + 135;
                      } else {
                        menu3.textX -= 2;
                      }
                  gfx3.setClip(0, 0, 240, 320);
                }
                break;
              }
              case 1: {
                Graphics gfx3 = gfx2;
                MenuView menu3 = menu2;
                gfx3.setClip(menu3.originX + 27, menu3.panelY + 60, 106, 124);
                menu3.drawSelection(gfx3, 52, 64, 82, 14, 30, 1);
                // Three skill rows from scrollOffsets[1]. flag is 1 once partyLevel reaches the
                // row's level requirement. The image is j * 3 + flag + skill for skill 0 or 1, so
                // a locked unlearned skill is j * 3, an available one j * 3 + 1 and an available
                // learned one j * 3 + 2; icons are (j << 1) + flag.
                for (int j = menu3.scrollOffsets[1]; j < menu3.scrollOffsets[1] + 3; j++) {
                  int skill = menu3.gameState.partySkills[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][j];
                  int flag;
                  if (menu3.gameState.partyLevel[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)] >= menu3.gameState.skillLevels[0][j]) {
                    flag = 1;
                  } else {
                    flag = 0;
                  }
                  gfx3.drawImage(menu3.skillImagesGroup0[j * 3 + flag
                      + (skill < 2 ? skill : skill - 1)], menu3.originX + 52,
                      menu3.panelY + 65 + (j - menu3.scrollOffsets[1]) * 30, 20);
                  gfx3.drawImage(menu3.skillIconsGroup0[(j << 1) + flag], menu3.originX + 33, 
                      menu3.panelY + 65 + (j - menu3.scrollOffsets[1]) * 30, 20);
                  gfx3.drawImage(menu3.levelIcon, menu3.originX + 33,
                      menu3.panelY + 82 + (j - menu3.scrollOffsets[1]) * 30, 20);
                  UiFrame.drawDigits(gfx3, menu3.digitImages[0],
                      menu3.gameState.skillLevels[0][j], menu3.originX + 43,
                      menu3.panelY + 82 + (j - menu3.scrollOffsets[1]) * 30, 5, 7, 0, false);
                  // Unlearned skills show their price; a learned one shows commonIcons[5] instead.
                  if (skill < 1) {
                    gfx3.drawImage(menu3.commonIcons[29], menu3.originX + 52,
                        menu3.panelY + 80 + (j - menu3.scrollOffsets[1]) * 30, 20);
                    UiFrame.drawDigits(gfx3, menu3.digitImages[0], menu3.gameState.skillPrices[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][j], menu3.originX + 82,
                        menu3.panelY + 87 + (j - menu3.scrollOffsets[1]) * 30, 5, 7,
                        0, false);
                  } else if (skill == 1) {
                    gfx3.drawImage(menu3.commonIcons[5], menu3.originX + 52,
                        menu3.panelY + 80 + (j - menu3.scrollOffsets[1]) * 30, 20);
                  }
                }
                int j;
                // The skill marquee restarts at originX + 145 once its right end passes originX +
                // 27.
                if ((j = menu3.gameState.partySkills[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][menu3.cursorPositions[1]]) <= 2) {
                  gfx3.setClip(menu3.originX + 30, menu3.panelY + 155, 106, 30);
                  gfx3.setColor(16777215);
                  gfx3.drawString(menu3.skillTypes[menu3.cursorPositions[1]], menu3.textX, menu3.panelY + 164,
                      20);
                  if (menu3.textX <= menu3.originX + 27
                      - UiFrame.font.stringWidth(menu3.skillTypes[menu3.cursorPositions[1]])) {
                        menu3.textX = menu3.originX + 145;
                      } else {
                        menu3.textX -= 2;
                      }
                  gfx3.setClip(0, 0, 240, 320);
                }
                gfx3.setClip(0, 0, 240, 320);
                break;
              }
              }
              break;
            case 1:
              // Slot 1 draws the same page from its own arrays, with skillTexts for the skill
              // marquee and its level check on partyLevel[1] and skillLevels[1].
              menu2.loadSkillImages(1);
              switch (menu2.columnIndex) {
              case 0: {
                Graphics gfx3 = gfx2;
                MenuView menu3 = menu2;
                gfx3.setClip(menu3.originX + 27, menu3.panelY + 60, 106, 124);
                menu3.drawSelection(gfx3, 52, 64, 82, 14, 30, 0);
                for (int i = menu3.scrollOffsets[0]; i < menu3.scrollOffsets[0] + 3; i++) {
                  int level = menu3.gameState.upgradeLevels[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][i];
                  gfx3.drawImage(menu3.xinfaImagesGroup1[(i << 2)
                      + (level < 4 ? level : level - 1)], menu3.originX + 52,
                      menu3.panelY + 65 + (i - menu3.scrollOffsets[0]) * 30, 20);
                  gfx3.drawImage(menu3.xinfaIconsGroup1[i * 3 + (level > 0 ? level - 1 : level)],
                      menu3.originX + 33, menu3.panelY + 65 + (i - menu3.scrollOffsets[0]) * 30,
                      20);
                  gfx3.drawImage(menu3.levelIcon, menu3.originX + 33,
                      menu3.panelY + 82 + (i - menu3.scrollOffsets[0]) * 30, 20);
                  UiFrame.drawDigits(gfx3, menu3.digitImages[0], level, menu3.originX + 43,
                      menu3.panelY + 82 + (i - menu3.scrollOffsets[0]) * 30, 5, 7, 0,
                      false);
                  if (level <= 2) {
                    gfx3.drawImage(menu3.commonIcons[29], menu3.originX + 52,
                        menu3.panelY + 80 + (i - menu3.scrollOffsets[0]) * 30, 20);
                    UiFrame.drawDigits(gfx3, menu3.digitImages[0],
                        menu3.gameState.upgradeCosts[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][i * 3 + level],
                        menu3.originX + 82,
                        menu3.panelY + 87 + (i - menu3.scrollOffsets[0]) * 30, 5, 7, 0,
                        false);
                  }
                }
                int level;
                if ((level = menu3.gameState.upgradeLevels[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][menu3.cursorPositions[0]]) <= 3) {
                  gfx3.setClip(menu3.originX + 30, menu3.panelY + 155, 106, 30);
                  gfx3.setColor(16777215);
                  gfx3.drawString(menu3.upgradeTexts[menu3.cursorPositions[0]][level], menu3.textX,
                      menu3.panelY + 164, 20);
                  if (menu3.textX <= menu3.originX + 27
                      - UiFrame.font.stringWidth(menu3.upgradeTexts[menu3.cursorPositions[0]][level])) {
                        menu3.textX = menu3.originX + 145;
                      } else {
                        menu3.textX -= 2;
                      }
                  gfx3.setClip(0, 0, 240, 320);
                }
                gfx3.setClip(0, 0, 240, 320);
                break;
              }
              case 1: {
                Graphics gfx3 = gfx2;
                MenuView menu3 = menu2;
                gfx3.setClip(menu3.originX + 27, menu3.panelY + 60, 106, 124);
                menu3.drawSelection(gfx3, 52, 64, 82, 14, 30, 1);
                for (int k = menu3.scrollOffsets[1]; k < menu3.scrollOffsets[1] + 3; k++) {
                  int skill = menu3.gameState.partySkills[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][k];
                  int flag;
                  if (menu3.gameState.partyLevel[1] >= menu3.gameState.skillLevels[1][k]) {
                    flag = 1;
                  } else {
                    flag = 0;
                  }
                  gfx3.drawImage(menu3.skillImagesGroup1[k * 3 + flag
                      + (skill < 2 ? skill : skill - 1)], menu3.originX + 52,
                      menu3.panelY + 65 + (k - menu3.scrollOffsets[1]) * 30, 20);
                  gfx3.drawImage(menu3.skillIconsGroup1[(k << 1) + flag], menu3.originX + 33,
                      menu3.panelY + 65 + (k - menu3.scrollOffsets[1]) * 30, 20);
                  gfx3.drawImage(menu3.levelIcon, menu3.originX + 33,
                      menu3.panelY + 82 + (k - menu3.scrollOffsets[1]) * 30, 20);
                  UiFrame.drawDigits(gfx3, menu3.digitImages[0],
                      menu3.gameState.skillLevels[1][k], menu3.originX + 43,
                      menu3.panelY + 82 + (k - menu3.scrollOffsets[1]) * 30, 5, 7, 0, false);
                  if (skill < 1) {
                    gfx3.drawImage(menu3.commonIcons[29], menu3.originX + 52,
                        menu3.panelY + 80 + (k - menu3.scrollOffsets[1]) * 30, 20);
                    UiFrame.drawDigits(gfx3, menu3.digitImages[0],
                        menu3.gameState.skillPrices[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][k], menu3.originX + 82,
                        menu3.panelY + 87 + (k - menu3.scrollOffsets[1]) * 30, 5, 7,
                        0, false);
                  } else if (skill == 1) {
                    gfx3.drawImage(menu3.commonIcons[5], menu3.originX + 52,
                        menu3.panelY + 80 + (k - menu3.scrollOffsets[1]) * 30, 20);
                  }
                }
                int k;
                if ((k = menu3.gameState.partySkills[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][menu3.cursorPositions[1]]) <= 2) {
                  gfx3.setClip(menu3.originX + 30, menu3.panelY + 155, 106, 30);
                  gfx3.setColor(16777215);
                  gfx3.drawString(menu3.skillTexts[menu3.cursorPositions[1]], menu3.textX,
                      menu3.panelY + 164, 20);
                  if (menu3.textX <= menu3.originX + 27
                      - UiFrame.font.stringWidth(menu3.skillTexts[menu3.cursorPositions[1]])) {
                        menu3.textX = menu3.originX + 145;
                      } else {
                        menu3.textX -= 2;
                      }
                  gfx3.setClip(0, 0, 240, 320);
                }
                gfx3.setClip(0, 0, 240, 320);
                break;
              }
              }
              break;
            case 2:
              // Slot 2 likewise, with skillSummaries for the skill marquee and its level check on
              // partyLevel[2] and skillLevels[2].
              menu2.loadSkillImages(2);
              switch (menu2.columnIndex) {
              case 0: {
                Graphics gfx3 = gfx2;
                MenuView menu3 = menu2;
                gfx3.setClip(menu3.originX + 27, menu3.panelY + 60, 106, 124);
                menu3.drawSelection(gfx3, 52, 64, 82, 14, 30, 0);
                for (int i = menu3.scrollOffsets[0]; i < menu3.scrollOffsets[0] + 3; i++) {
                  int level = menu3.gameState.upgradeLevels[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][i];
                  gfx3.drawImage(menu3.xinfaImagesGroup2[(i << 2)
                      + (level < 4 ? level : level - 1)], menu3.originX + 52,
                      menu3.panelY + 65 + (i - menu3.scrollOffsets[0]) * 30, 20);
                  gfx3.drawImage(menu3.xinfaIconsGroup2[i * 3 + (level > 0 ? level - 1 : level)],
                      menu3.originX + 33, menu3.panelY + 65 + (i - menu3.scrollOffsets[0]) * 30,
                      20);
                  gfx3.drawImage(menu3.levelIcon, menu3.originX + 33,
                      menu3.panelY + 82 + (i - menu3.scrollOffsets[0]) * 30, 20);
                  UiFrame.drawDigits(gfx3, menu3.digitImages[0], level, menu3.originX + 43,
                      menu3.panelY + 82 + (i - menu3.scrollOffsets[0]) * 30, 5, 7, 0,
                      false);
                  if (level <= 2) {
                    gfx3.drawImage(menu3.commonIcons[29], menu3.originX + 52,
                        menu3.panelY + 80 + (i - menu3.scrollOffsets[0]) * 30, 20);
                    UiFrame.drawDigits(gfx3, menu3.digitImages[0],
                        menu3.gameState.upgradeCosts[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][i * 3 + level],
                        menu3.originX + 82,
                        menu3.panelY + 87 + (i - menu3.scrollOffsets[0]) * 30, 5, 7, 0,
                        false);
                  }
                }
                int level;
                if ((level = menu3.gameState.upgradeLevels[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][menu3.cursorPositions[0]]) <= 3) {
                  gfx3.setClip(menu3.originX + 30, menu3.panelY + 155, 106, 30);
                  gfx3.setColor(16777215);
                  gfx3.drawString(menu3.upgradeTexts[menu3.cursorPositions[0]][level], menu3.textX,
                      menu3.panelY + 164, 20);
                  if (menu3.textX <= menu3.originX + 27
                      - UiFrame.font.stringWidth(menu3.upgradeTexts[menu3.cursorPositions[0]][level])) {
                        menu3.textX = menu3.originX + 145;
                      } else {
                        menu3.textX -= 2;
                      }
                  gfx3.setClip(0, 0, 240, 320);
                }
                gfx3.setClip(0, 0, 240, 320);
                break;
              }
              case 1: {
                Graphics gfx3 = gfx2;
                MenuView menu3 = menu2;
                gfx3.setClip(menu3.originX + 27, menu3.panelY + 60, 106, 124);
                menu3.drawSelection(gfx3, 52, 64, 82, 14, 30, 1);
                for (int k = menu3.scrollOffsets[1]; k < menu3.scrollOffsets[1] + 3; k++) {
                  int skill = menu3.gameState.partySkills[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][k];
                  int flag;
                  if (menu3.gameState.partyLevel[2] >= menu3.gameState.skillLevels[2][k]) {
                    flag = 1;
                  } else {
                    flag = 0;
                  }
                  gfx3.drawImage(menu3.skillImagesGroup2[k * 3 + flag
                      + (skill < 2 ? skill : skill - 1)], menu3.originX + 52,
                      menu3.panelY + 65 + (k - menu3.scrollOffsets[1]) * 30, 20);
                  gfx3.drawImage(menu3.skillIconsGroup2[(k << 1) + flag], menu3.originX + 33,
                      menu3.panelY + 65 + (k - menu3.scrollOffsets[1]) * 30, 20);
                  gfx3.drawImage(menu3.levelIcon, menu3.originX + 33,
                      menu3.panelY + 82 + (k - menu3.scrollOffsets[1]) * 30, 20);
                  UiFrame.drawDigits(gfx3, menu3.digitImages[0],
                      menu3.gameState.skillLevels[2][k], menu3.originX + 43,
                      menu3.panelY + 82 + (k - menu3.scrollOffsets[1]) * 30, 5, 7, 0, false);
                  if (skill < 1) {
                    gfx3.drawImage(menu3.commonIcons[29], menu3.originX + 52,
                        menu3.panelY + 80 + (k - menu3.scrollOffsets[1]) * 30, 20);
                    UiFrame.drawDigits(gfx3, menu3.digitImages[0],
                        menu3.gameState.skillPrices[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][k], menu3.originX + 82,
                        menu3.panelY + 87 + (k - menu3.scrollOffsets[1]) * 30, 5, 7,
                        0, false);
                  } else if (skill == 1) {
                    gfx3.drawImage(menu3.commonIcons[5], menu3.originX + 52,
                        menu3.panelY + 80 + (k - menu3.scrollOffsets[1]) * 30, 20);
                  }
                }
                int k;
                if ((k = menu3.gameState.partySkills[menu3.gameState.getPartySlot(menu3.gameState.selectedMember)][menu3.cursorPositions[1]]) <= 2) {
                  gfx3.setClip(menu3.originX + 30, menu3.panelY + 155, 106, 30);
                  gfx3.setColor(16777215);
                  gfx3.drawString(menu3.skillSummaries[menu3.cursorPositions[1]], menu3.textX,
                      menu3.panelY + 164, 20);
                  if (menu3.textX <= menu3.originX + 27
                      - UiFrame.font.stringWidth(menu3.skillSummaries[menu3.cursorPositions[1]])) {
                        menu3.textX = menu3.originX + 145;
                      } else {
                        menu3.textX -= 2;
                      }
                  gfx3.setClip(0, 0, 240, 320);
                }
                gfx3.setClip(0, 0, 240, 320);
                break;
              }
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
        }
        case 2:
          menu.paintDetail(gfx);
          break;
        case 3:
          menu.paintItems(gfx);
          break;
        case 4: {
          Graphics gfx2 = gfx;
          MenuView menu2 = menu;
          // Quest tab: four heading icons, then the name, the two rewards and the scrolling
          // description of currentQuest.
          menu.loadYaoImages();
          menu2.fillPanel(gfx2, 8, 15, 30, 48, 110, 1);
          gfx2.drawImage(menu2.commonIcons[22], menu2.originX + 30, menu2.panelY + 34, 20);
          gfx2.drawImage(menu2.commonIcons[23], menu2.originX + 30, menu2.panelY + 34 + 30, 20);
          gfx2.drawImage(menu2.commonIcons[24], menu2.originX + 30, menu2.panelY + 34 + 75, 20);
          gfx2.drawImage(menu2.commonIcons[25], menu2.originX + 30, menu2.panelY + 34 + 105, 20);
          // Nothing is shown while currentQuest is negative.
          if (menu2.gameState.currentQuest >= 0) {
            gfx2.setColor(16777215);
            gfx2.drawString(menu2.gameState.questTexts[menu2.gameState.currentQuest][0], menu2.originX + 30, menu2.panelY + 48, 20);
            gfx2.drawString(menu2.gameState.questTexts[menu2.gameState.currentQuest][1], menu2.originX + 30, menu2.panelY + 48 + 75, 20);
            int i = 2;
            // Two reward slots. questRewards[q][0] and [1] give each slot's kind, and values
            // follow from index 2 in order: kinds 0 and 1 use one value, kind 2 an item id then a
            // count. For {2, 0, 17, 3, 500}, slot 0 reads item 17 with count 3 and slot 1 reads
            // 500 from index 4.
            for (int j = 0; j < 2; j++) {
              int kind;
              SaveSlot entity;
              // A kind other than 0, 1 or 2 draws nothing and uses no value.
              switch (kind = menu2.gameState.questRewards[menu2.gameState.currentQuest][j]) {
              case 0:
                gfx2.drawImage(menu2.commonIcons[10], menu2.originX + 30, menu2.panelY + 50 + 30 + j * 17, 20);
                UiFrame.drawDigits(gfx2, menu2.digitImages[0], menu2.gameState.questRewards[menu2.gameState.currentQuest][i], menu2.originX + 60,
                  menu2.panelY + 55 + 30 + j * 17, 5, 7, 0, false);
                i++;
                break;
              case 1:
                gfx2.drawImage(menu2.commonIcons[30], menu2.originX + 30, menu2.panelY + 50 + 30 + j * 17, 20);
                UiFrame.drawDigits(gfx2, menu2.digitImages[0], menu2.gameState.questRewards[menu2.gameState.currentQuest][i], menu2.originX + 60,
                  menu2.panelY + 55 + 30 + j * 17, 5, 7, 0, false);
                i++;
                break;
              case 2:
                entity = (SaveSlot) UiFrame.itemTable.get(Integer.valueOf(""
                      + menu2.gameState.questRewards[menu2.gameState.currentQuest][i]));
                // An item reward shows its level image at yaoImages[24 + level] and its own image
                // at yaoImages[id], so the id must be below 33.
                gfx2.drawImage(menu2.yaoImages[24 + entity.level], menu2.originX + 30,
                  menu2.panelY + 50 + 30 + j * 17, 20);
                gfx2.drawImage(menu2.yaoImages[entity.id], menu2.originX + 50,
                  menu2.panelY + 48 + 30 + j * 17, 20);
                // Draws a single 5 by 7 cell of the digit strip, the one lying 50 pixels into it,
                // before the count.
                gfx2.setClip(menu2.originX + 107, menu2.panelY + 53 + 30 + j * 17, 5, 7);
                gfx2.drawImage(menu2.digitImages[0], menu2.originX + 107 - 50,
                      menu2.panelY + 53 + 30 + j * 17, 20);
                gfx2.setClip(0, 0, 240, 320);
                UiFrame.drawDigits(gfx2, menu2.digitImages[1], menu2.gameState.questRewards[menu2.gameState.currentQuest][i + 1], menu2.originX + 115,
                  menu2.panelY + 52 + 30 + j * 17, 5, 7, 0, false);
                i += 2;
                break;
              }
            }
            // A fresh description starts at panelY + 185 and is not drawn on this frame.
            if (menu2.descLines == null) {
              menu2.descY = menu2.panelY + 185;
              menu2.descLines = StringUtil.wrapText(menu2.gameState.questTexts[menu2.gameState.currentQuest][2], UiFrame.font, menu2.listWidth, "~");
              break;
            }
            gfx2.setClip(menu2.originX + 30, menu2.panelY + 50 + 105, menu2.listWidth, 35);
            for (int j = 0; j < menu2.descLines.size(); j++) {
              gfx2.drawString((String) menu2.descLines.elementAt(j), menu2.originX + 30,
                menu2.descY + j * UiFrame.fontHeight, 20);
            }
            // Moves up one pixel per paint until every line has passed the top of the 35-pixel
            // clip at panelY + 155; then descLines is cleared, so the next paint wraps it again
            // and restarts from the bottom.
            if (menu2.descY > menu2.panelY + 50 + 105 - menu2.descLines.size() * UiFrame.fontHeight) {
              menu2.descY--;
            } else {
              menu2.descLines = null;
            }
            gfx2.setClip(0, 0, 240, 320);
          }
          break;
        }
        case 5:
          menu.paintSettingsPanel(gfx);
          break;
        case 6:
          menu.paintHelpPanel(gfx);
          break;
        case 7: {
          Graphics gfx2 = gfx;
          MenuView menu2 = menu;
          if (menu.focused) {
            // Tab 7: the prompt image and two answer rows 25 pixels apart, highlighted only while
            // focused.
            menu2.drawSelection(gfx2, 30, 116, 110, 13, 25, 0);
          }
          gfx2.drawImage(menu2.commonIcons[16], menu2.originX + 27 + (115 - menu2.commonIcons[16].getWidth() >> 1), menu2.panelY + 72,
              20);
          gfx2.drawImage(menu2.commonIcons[15], menu2.originX + 27 + (115 - menu2.commonIcons[15].getWidth() >> 1),
              menu2.panelY + 116, 20);
          gfx2.drawImage(menu2.commonIcons[21], menu2.originX + 27 + (115 - menu2.commonIcons[21].getWidth() >> 1),
              menu2.panelY + 116 + 25, 20);
          break;
        }
        default:
          break;
        }
      }
      break;
    case 1:
      // Shop strip: the same layout with two tabs, whose icons are commonIcons[0] and [1].
      for (int i = 0; i < tabIndex; i++) {
        graphics.drawImage(uiImages[1], originX, panelY + 25 + i * 14, 20);
      }
      for (int i = 1; i > tabIndex; i--) {
        graphics.drawImage(uiImages[1], originX, panelY + 25 + i * 14, 20);
      }
      graphics.drawImage(uiImages[0], originX, panelY + 25 + tabIndex * 14, 20);
      graphics.drawImage(commonIcons[tabIndex], originX + (25 - commonIcons[tabIndex].getWidth() >> 1),
          panelY + 25 + tabIndex * 14 + (66 - commonIcons[tabIndex].getHeight() >> 1), 20);
      switch (tabIndex) {
      case 0:
        paintBuyList(graphics);
        break;
      case 1:
        paintItems(graphics);
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
    // On the tab strip the vertical hints bob above and below the selected tab; the upper one is
    // skipped while upperHintHidden is 1.
    if (!focused) {
      if (upperHintHidden == 0) {
        graphics.drawImage(uiImages[4], originX + 8, panelY + 25 + tabIndex * 14 - 8 + bobYDown[animFrames[0]], 20);
      }
      graphics.drawImage(uiImages[5], originX + 8, panelY + 25 + tabIndex * 14 + uiImages[0].getHeight() - 5 + bobYUp[animFrames[1]], 20);
    }
  }

  /**
   * Draws the buy tab: up to five rows from scrollOffsets[0], each with its image and price, then
   * the balance, the description and, in actionState 1, the quantity picker. listMode must match
   * the entries in items, because the image index comes from the id.
   */
  private void paintBuyList(Graphics graphics) {
    loadYaoImages();
    fillPanel(graphics, 6, 16, 30, 50, 110, 1);
    if (focused) {
      drawSelection(graphics, 30, 51, 110, 16, 16, 0);
    }
    graphics.setClip(originX + 30, panelY + 42, 106, 70);
    if (items.size() != 0) {
      // Rows are 16 pixels apart: (i - scrollOffsets[0]) << 4, since the shift applies after the
      // subtraction.
      for (int i = scrollOffsets[0]; i < scrollOffsets[0] + 5; i++) {
        if (i < items.size()) {
          SaveSlot entity = (SaveSlot) items.elementAt(i);
          SaveSlot selected = (SaveSlot) UiFrame.itemTable.get(Integer.valueOf("" + entity.id));
          switch (listMode) {
          case 0:
            // Items index yaoImages by id directly. Equipment ids are offset by 24, 39 and 49, so
            // with 15, 10 and 8 images weapons span ids 24 to 38, armor 39 to 48 and accessories
            // 49 to 56.
            graphics.drawImage(yaoImages[entity.id], originX + 30 + (115 - yaoImages[entity.id].getWidth() >> 1) - 20,
                panelY + 52 + (i - scrollOffsets[0] << 4), 20);
            graphics.drawImage(yaoImages[24 + selected.level], originX + 40, panelY + 55 + (i - scrollOffsets[0] << 4), 20);
            break;
          case 1:
            loadEquipImages(0);
            graphics.drawImage(equipImages0[entity.id - 24], originX + 27 + (115 - equipImages0[entity.id - 24].getWidth() >> 1) - 20,
                panelY + 52 + (i - scrollOffsets[0] << 4), 20);
            break;
          case 2:
            loadEquipImages(1);
            graphics.drawImage(equipImages1[entity.id - 39], originX + 27 + (115 - equipImages1[entity.id - 39].getWidth() >> 1) - 20,
                panelY + 52 + (i - scrollOffsets[0] << 4), 20);
            break;
          case 3:
            loadEquipImages(2);
            graphics.drawImage(equipImages2[entity.id - 49], originX + 27 + (115 - equipImages2[entity.id - 49].getWidth() >> 1) - 20,
                panelY + 52 + (i - scrollOffsets[0] << 4), 20);
            break;
          }
          UiFrame.drawDigits(graphics, digitImages[0], entity.rank, originX + 27 + 95, panelY + 52 + (i - scrollOffsets[0] << 4) + 6, 5, 7, 0, true);
          graphics.drawImage(commonIcons[10], originX + 27 + 100, panelY + 52 + (i - scrollOffsets[0] << 4), 20);
        }
      }
    }
    graphics.setClip(0, 0, 240, 320);
    // The balance shown is gameState.money, the same value that buying spends.
    UiFrame.drawDigits(graphics, digitImages[0], gameState.money, originX + 27 + 95, panelY + 40, 5, 7, 0, true);
    graphics.drawImage(commonIcons[10], originX + 27 + 100, panelY + 35, 0x14);
    if (focused) {
      graphics.drawImage(uiImages[4], originX + 30, panelY + 50 + bobYDown[animFrames[0]], 0x14);
      graphics.drawImage(uiImages[5], originX + 30, panelY + 120 + bobYUp[animFrames[1]], 0x14);
    }
    paintDescription(graphics, 0);
    switch (actionState) {
    case 0:
      return;
    case 1:
      int i = originX + 27 + 2;
      int j = panelY + 25 + 54;
      // Picker box: the total shown is price times quantity, and the amount is drawn as quantity /
      // maxAmount between the horizontal arrows. Anchor 3 is HCENTER | VCENTER.
      UiFrame.drawFrameSmall(i, j, 120, 64, graphics);
      fillPanel(graphics, 2, 16, i - originX, j - panelY + 22, 120, 1);
      graphics.drawImage(commonIcons[14], i + 60, j + 12, 3);
      SaveSlot entity = (SaveSlot) items.elementAt(cursorPositions[0]);
      UiFrame.drawDigits(graphics, digitImages[0], entity.rank * quantity, i + 60, j + 52, 5, 7, 0, true);
      graphics.drawImage(commonIcons[10], i + 60 + 5, j + 48, 0x14);
      UiFrame.drawDigits(graphics, digitImages[0], quantity, i + 50, j + 28, 5, 7, 0, true);
      graphics.drawImage(slashIcon, i + 57, j + 28, 0x14);
      UiFrame.drawDigits(graphics, digitImages[0], maxAmount, i + 65, j + 28, 5, 7, 0, false);
      graphics.drawImage(uiImages[7], i + 30 + bobXRight[animFrames[2]], j + 30, 3);
      graphics.drawImage(uiImages[6], i + 90 + bobXLeft[animFrames[3]], j + 30, 3);
      break;
    default:
      break;
    }
  }

  /**
   * Draws detailLines in white from textY, one font line apart. Mode 0 clips to the 106 by
   * panelHeight area below the lists; any other mode clips to the 77 by 40 area inside the
   * equipment picker.
   */
  private void paintDescription(Graphics graphics, int mode) {
    if (mode == 0) {
      graphics.setClip(originX + 27, panelY + 133, 106, panelHeight);
      graphics.setColor(16777215);
      if (detailLines != null && detailLines.size() != 0) {
        for (int j = 0; j < detailLines.size(); j++) {
          graphics.drawString((String) detailLines.elementAt(j), originX + 32, textY + j * UiFrame.fontHeight, 0x14);
        }
      }
      graphics.setClip(0, 0, 240, 320);
      return;
    }
    graphics.setClip(originX + 44, panelY + 165, 77, 40);
    graphics.setColor(16777215);
    if (detailLines != null && detailLines.size() != 0) {
      for (int j = 0; j < detailLines.size(); j++) {
        graphics.drawString((String) detailLines.elementAt(j), originX + 44, textY + j * UiFrame.fontHeight, 0x14);
      }
    }
    graphics.setClip(0, 0, 240, 320);
  }

  /**
   * Fills count bars in the panel colour, stepY apart, each width by height, at offsets from
   * originX and panelY. fillPanel(g, 7, 17, 32, 73, 110, 2) draws seven 2-pixel lines from panelY
   * + 73 down to panelY + 175.
   */
  private void fillPanel(Graphics graphics, int count, int stepY, int x, int y, int width, int height) {
    graphics.setColor(10050131);
    for (int k = 0; k < count; k++) {
      graphics.fillRect(originX + x, panelY + y + k * stepY, width, height);
    }
  }

  /**
   * Kinds 0, 1 and 4 fill a row bar at cursor minus offset for index 0, 1 and 2. Kind 2 moves
   * horizontally by index 1. Kind 3 outlines the party member at selectedMember.
   */
  private void drawSelection(Graphics graphics, int x, int y, int width, int height, int step, int kind) {
    switch (kind) {
    case 0:
      graphics.setColor(10050131);
      // With y 51, step 16, cursor 4 and offset 2, the bar lands at panelY + 83.
      graphics.fillRect(originX + x, panelY + y + (cursorPositions[0] - scrollOffsets[0]) * step, width, height);
      return;
    case 1:
      graphics.setColor(10050131);
      graphics.fillRect(originX + x, panelY + y + (cursorPositions[1] - scrollOffsets[1]) * step, width, height);
      return;
    case 2:
      graphics.setColor(10050131);
      graphics.fillRect(originX + x + (cursorPositions[1] - scrollOffsets[1]) * step, panelY + y, width, height);
      return;
    case 3:
      graphics.setColor(16777215);
      graphics.drawRect(originX + x + gameState.selectedMember * step, panelY + y, width, height);
      return;
    case 4:
      graphics.setColor(10050131);
      graphics.fillRect(originX + x, panelY + y + (cursorPositions[2] - scrollOffsets[2]) * step, width, height);
      break;
    default:
      break;
    }
  }

  /**
   * Stats page for the member at selectedMember: portrait, level, skill points, experience, six
   * attributes and three equipment slots.
   */
  private void paintStats(Graphics graphics) {
    graphics.setColor(10050131);
    graphics.fillRect(originX + 32, panelY + 32, 38, 42);
    fillPanel(graphics, 7, 17, 32, 73, 110, 2);
    // Anchor 33 is BOTTOM | HCENTER, so the avatar's bottom centre sits at originX + 50, panelY +
    // 72.
    graphics.drawImage(avatarImages[gameState.getPartySlot(gameState.selectedMember)], originX + 50, panelY + 72, 33);
    graphics.drawImage(characterImages[gameState.getPartySlot(gameState.selectedMember)], originX + 82, panelY + 32, 0x14);
    graphics.drawImage(commonIcons[28], originX + 72, panelY + 44, 0x14);
    graphics.drawImage(levelIcon, originX + 100, panelY + 48, 0x14);
    UiFrame.drawDigits(graphics, digitImages[1], gameState.partyLevel[gameState.getPartySlot(gameState.selectedMember)], originX + 110, panelY + 48, 5, 7, 0, false);
    graphics.drawImage(commonIcons[29], originX + 72, panelY + 44 + 14, 0x14);
    UiFrame.drawDigits(graphics, digitImages[1], gameState.skillPoints, originX + 100, panelY + 44 + 20, 5, 7, 0, false);
    graphics.drawImage(commonIcons[30], originX + 32, panelY + 75, 0x14);
    UiFrame
        .drawDigits(graphics, digitImages[0], gameState.partyExp[gameState.getPartySlot(gameState.selectedMember)], originX + 85, panelY + 80, 5, 7, 0, true);
    graphics.drawImage(slashIcon, originX + 90, panelY + 80, 0x14);
    UiFrame.drawDigits(graphics, digitImages[0], gameState.expThresholds[gameState.getPartySlot(gameState.selectedMember)], originX + 97, panelY + 80, 5, 7, 0,
        false);
    // Attributes 0, 2 and 4 form the left column at rows i / 2, and 1, 3 and 5 the right column at
    // rows (i + 1) / 2 - 1; both give rows 0, 1 and 2, 17 pixels apart.
    for (int i = 0; i < attrIcons.length; i++) {
      if (i != 0 && i != 2 && i != 4) {
        graphics.drawImage(attrIcons[i], originX + 87, panelY + 92 + ((i + 1) / 2 - 1) * 17, 0x14);
        UiFrame.drawDigits(graphics, digitImages[0], gameState.partyStats[gameState.getPartySlot(gameState.selectedMember)][i], originX + 115,
            panelY + 97 + ((i + 1) / 2 - 1) * 17, 5, 7, 0, true);
        graphics.drawImage(slashIcon, originX + 110 + 10, panelY + 97, 20);
        UiFrame.drawDigits(graphics, digitImages[0], gameState.partyMaxStats[gameState.getPartySlot(gameState.selectedMember)][1], originX + 110 + 15, panelY + 97, 5, 7, 0, false);
      } else {
        graphics.drawImage(attrIcons[i], originX + 30, panelY + 92 + i / 2 * 17, 20);
        UiFrame.drawDigits(graphics, digitImages[0], gameState.partyStats[gameState.getPartySlot(gameState.selectedMember)][i], originX + 58, panelY + 97 + i / 2 * 17, 5, 7, 0, true);
        graphics.drawImage(slashIcon, originX + 62, panelY + 97, 0x14);
        UiFrame.drawDigits(graphics, digitImages[0], gameState.partyMaxStats[gameState.getPartySlot(gameState.selectedMember)][0], originX + 60 + 8, panelY + 97, 5, 7, 0,
            false);
      }
    }
    if (focused) {
      graphics.drawImage(uiImages[7], originX + 67 + bobXRight[animFrames[2]], panelY + 33, 0x14);
      graphics.drawImage(uiImages[6], originX + 125 + bobXLeft[animFrames[3]], panelY + 33, 0x14);
    }
    for (int i = 0; i < 3; i++) {
      graphics.drawImage(commonIcons[i + 31], originX + 30, panelY + 143 + i * 17, 0x14);
    }
    // A slot value of 0 is empty; otherwise the id minus the category's base (24, 39 or 49) picks
    // the image.
    if (gameState.partyEquips[gameState.getPartySlot(gameState.selectedMember)][0] > 0) {
      loadEquipImages(0);
      graphics.drawImage(equipImages0[gameState.partyEquips[gameState.getPartySlot(gameState.selectedMember)][0] - 24], originX + 60, panelY + 143, 0x14);
    }
    if (gameState.partyEquips[gameState.getPartySlot(gameState.selectedMember)][1] > 0) {
      loadEquipImages(1);
      graphics.drawImage(equipImages1[gameState.partyEquips[gameState.getPartySlot(gameState.selectedMember)][1] - 39], originX + 60, panelY + 143 + 17, 0x14);
    }
    if (gameState.partyEquips[gameState.getPartySlot(gameState.selectedMember)][2] > 0) {
      loadEquipImages(2);
      graphics.drawImage(equipImages2[gameState.partyEquips[gameState.getPartySlot(gameState.selectedMember)][2] - 49], originX + 60, panelY + 143 + 34, 0x14);
    }
  }

  /**
   * Tab 2 drawing: the stats page in every state, plus the slot highlight, the action menu box in
   * state 2, and in state 3 the equipment picker with the shown item's count, its bonus figures
   * and its description.
   */
  private void paintDetail(Graphics graphics) {
    switch (detailState) {
    case 0:
      paintStats(graphics);
      return;
    case 1:
      // States 1 and 3 highlight the slot row at x 32 and state 2 at x 30; state 2 adds the action
      // menu, highlighted with the index 1 cursor.
      drawSelection(graphics, 32, 142, 110, 17, 17, 0);
      paintStats(graphics);
      return;
    case 2:
      drawSelection(graphics, 30, 142, 110, 17, 17, 0);
      paintStats(graphics);
      UiFrame.drawFrameSmall(originX + 58, panelY + 140, 64, 72, graphics);
      drawSelection(graphics, 60, 148, 60, 15, 17, 1);
      graphics.drawImage(commonIcons[32], originX + 58 + 32, panelY + 155, 3);
      graphics.drawImage(commonIcons[36], originX + 58 + 32, panelY + 155 + 17, 3);
      graphics.drawImage(commonIcons[20], originX + 58 + 32, panelY + 155 + 34, 3);
      break;
    case 3:
      drawSelection(graphics, 32, 142, 110, 17, 17, 0);
      paintStats(graphics);
      UiFrame.drawFrameSmall(originX + 42, panelY + 140, 128, 72, graphics);
      graphics.setColor(10050131);
      graphics.fillRect(originX + 124, panelY + 140, 1, 72);
      drawSelection(graphics, 49, 150, 60, 14, 20, 4);
      fillPanel(graphics, 1, 1, 42, 163, 80, 2);
      // i and j anchor the stat icon column beside the picker; the bonus figures below are placed
      // relative to them.
      int i = originX + 126;
      int j = panelY + 150;
      graphics.drawImage(attrIcons[0], i, j, 20);
      graphics.drawImage(attrIcons[2], i, j + 15, 20);
      graphics.drawImage(attrIcons[3], i, j + 30, 20);
      graphics.drawImage(attrIcons[1], i, j + 45, 20);
      graphics.setClip(originX + 42, panelY + 140, 104, 66);
      switch (selectedCategory) {
      case 0:
        if (gameState.weapons.size() == 0) {
                break;
            }
        loadEquipImages(0);
        // The loop covers a single row, the item at scrollOffsets[2].
        for (int k = scrollOffsets[2]; k < scrollOffsets[2] + 1; k++) {
          if (k < gameState.weapons.size()) {
            Point point = (Point) gameState.weapons.elementAt(k);
            graphics.drawImage(equipImages0[point.tileX - 24], originX + 44, panelY + 150 + (k - scrollOffsets[2]) * 20, 0x14);
                UiFrame.drawDigits(graphics, digitImages[0], point.tileY, originX + 114,
                  panelY + 155 + (k - scrollOffsets[2]) * 20, 5, 7, 0, false);
                graphics.setClip(originX + 109, panelY + 155 + (k - scrollOffsets[2]) * 20 + 2, 5, 7);
                graphics
                  .drawImage(digitImages[0], originX + 109 - 50, panelY + 155 + (k - scrollOffsets[2]) * 20 + 2, 0x14);
                graphics.setClip(0, 0, 240, 320);
                // Each weapon lists its bonuses as a plus sign and a descValues0 entry at fixed
                // offsets from j. Weapon index 1, for example, draws entry 2 (10) at the top and
                // entry 1 (8) 17 pixels lower.
                switch (point.tileX - 24) {
                case 0:
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[0], i + 25, j + 17, 5, 7, 0, false);
                  break;
                case 1:
                  graphics.drawImage(plusIcon, i + 15, j, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[2], i + 25, j + 2, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[1], i + 25, j + 17, 5, 7, 0, false);
                  break;
                case 2:
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[3], i + 25, j + 17, 5, 7, 0, false);
                  break;
                case 3:
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[4], i + 25, j + 17, 5, 7, 0, false);
                  break;
                case 4:
                  graphics.drawImage(plusIcon, i + 15, j, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[6], i + 25, j + 2, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[5], i + 25, j + 17, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[7], i + 25, j + 34, 5, 7, 0, false);
                  break;
                case 5:
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[8], i + 25, j + 17, 5, 7, 0, false);
                  break;
                case 6:
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[1], i + 25, j + 17, 5, 7, 0, false);
                  break;
                case 7:
                  graphics.drawImage(plusIcon, i + 15, j, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[7], i + 25, j + 2, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[9], i + 25, j + 17, 5, 7, 0, false);
                  break;
                case 8:
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[10], i + 25, j + 17, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 51, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[11], i + 25, j + 51, 5, 7, 0, false);
                  break;
                case 9:
                  graphics.drawImage(plusIcon, i + 15, j, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[11], i + 25, j + 2, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[12], i + 25, j + 17, 5, 7, 0, false);
                  break;
                case 10:
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[13], i + 25, j + 17, 5, 7, 0, false);
                  break;
                case 11:
                  graphics.drawImage(plusIcon, i + 15, j, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[7], i + 25, j + 2, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[9], i + 25, j + 17, 5, 7, 0, false);
                  break;
                case 12:
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[13], i + 25, j + 17, 5, 7, 0, false);
                  break;
                case 13:
                  graphics.drawImage(plusIcon, i + 15, j, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[15], i + 25, j + 2, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[14], i + 25, j + 17, 5, 7, 0, false);
                  break;
                case 14:
                  graphics.drawImage(plusIcon, i + 15, j, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[4], i + 25, j + 2, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[16], i + 25, j + 17, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues0[2], i + 25, j + 34, 5, 7, 0, false);
                  break;
                default:
                  break;
                }
              }
          }
        break;
      case 1:
        if (gameState.armors.size() == 0) {
                break;
            }
        loadEquipImages(1);
        for (int k = scrollOffsets[2]; k < scrollOffsets[2] + 1; k++) {
          if (k < gameState.armors.size()) {
            Point point = (Point) gameState.armors.elementAt(k);
            graphics.drawImage(equipImages1[point.tileX - 39], originX + 44, panelY + 150 + (k - scrollOffsets[2]) * 20, 0x14);
                UiFrame.drawDigits(graphics, digitImages[0], point.tileY, originX + 114,
                  panelY + 155 + (k - scrollOffsets[2]) * 20, 5, 7, 0, false);
                graphics.setClip(originX + 109, panelY + 155 + (k - scrollOffsets[2]) * 20 + 2, 5, 7);
                graphics
                  .drawImage(digitImages[0], originX + 109 - 50, panelY + 155 + (k - scrollOffsets[2]) * 20 + 2, 0x14);
                graphics.setClip(0, 0, 240, 320);
                // Armor and accessories take their figures from descValues1 the same way; armor
                // index 2 shows entry 4 (20) at the top and entry 3 (8) at j + 34.
                switch (point.tileX - 39) {
                case 0:
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[0], i + 25, j + 34, 5, 7, 0, false);
                  break;
                case 1:
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[2], i + 25, j + 17, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[1], i + 25, j + 34, 5, 7, 0, false);
                  break;
                case 2:
                  graphics.drawImage(plusIcon, i + 15, j + 2, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[4], i + 25, j + 2, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[3], i + 25, j + 34, 5, 7, 0, false);
                  break;
                case 3:
                  graphics.drawImage(plusIcon, i + 15, j + 2, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[6], i + 25, j + 2, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[5], i + 25, j + 34, 5, 7, 0, false);
                  break;
                case 4:
                  graphics.drawImage(plusIcon, i + 15, j, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[9], i + 25, j + 2, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[8], i + 25, j + 17, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[7], i + 25, j + 34, 5, 7, 0, false);
                  break;
                case 5:
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[0], i + 25, j + 34, 5, 7, 0, false);
                  break;
                case 6:
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[0], i + 25, j + 34, 5, 7, 0, false);
                  break;
                case 7:
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[11], i + 25, j + 34, 5, 7, 0, false);
                  break;
                case 8:
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[4], i + 25, j + 34, 5, 7, 0, false);
                  break;
                case 9:
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[12], i + 25, j + 34, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[4], i + 25, j + 17, 5, 7, 0, false);
                  break;
                default:
                  break;
                }
              }
          }
        break;
      case 2:
        if (gameState.accessories.size() == 0) {
                break;
            }
        loadEquipImages(2);
        for (int k = scrollOffsets[2]; k < scrollOffsets[2] + 1; k++) {
          if (k < gameState.accessories.size()) {
            Point point = (Point) gameState.accessories.elementAt(k);
            graphics.drawImage(equipImages2[point.tileX - 49], originX + 44, panelY + 150 + (k - scrollOffsets[2]) * 20, 0x14);
                UiFrame.drawDigits(graphics, digitImages[0], point.tileY, originX + 114,
                  panelY + 155 + (k - scrollOffsets[2]) * 20, 5, 7, 0, false);
                graphics.setClip(originX + 109, panelY + 155 + (k - scrollOffsets[2]) * 20 + 2, 5, 7);
                graphics
                  .drawImage(digitImages[0], originX + 109 - 50, panelY + 155 + (k - scrollOffsets[2]) * 20 + 2, 0x14);
                graphics.setClip(0, 0, 240, 320);
                switch (point.tileX - 49) {
                case 0:
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[2], i + 25, j + 34, 5, 7, 0, false);
                  break;
                case 1:
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[6], i + 25, j + 34, 5, 7, 0, false);
                  break;
                case 2:
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[8], i + 25, j + 17, 5, 7, 0, false);
                  break;
                case 3:
                  graphics.drawImage(plusIcon, i + 15, j + 2, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[6], i + 25, j + 2, 5, 7, 0, false);
                  break;
                case 4:
                  graphics.drawImage(plusIcon, i + 15, j, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[8], i + 25, j + 2, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 17, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[8], i + 25, j + 17, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 34, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[8], i + 25, j + 34, 5, 7, 0, false);
                  graphics.drawImage(plusIcon, i + 15, j + 51, 0x14);
                  UiFrame.drawDigits(graphics, digitImages[1], descValues1[8], i + 25, j + 51, 5, 7, 0, false);
                  break;
                default:
                  break;
                }
              }
          }
        break;
      default:
        break;
      }
      graphics.setClip(0, 0, 240, 320);
      // The description is drawn only when the bound list has items.
      if (currentItems == null || currentItems.size() == 0) {
            break;
        }
      paintDescription(graphics, 1);
      return;
    default:
      break;
    }
  }

  /**
   * Draws an owned inventory list for tab 3 and the sell tab: up to five rows of image and count,
   * the balance, the description and the overlay for the current actionState. currentItems must be
   * bound first, because it is read without a null check.
   */
  private void paintItems(Graphics graphics) {
    fillPanel(graphics, 6, 16, 30, 50, 110, 1);
    if (focused) {
      drawSelection(graphics, 30, 51, 110, 16, 16, 0);
    }
    graphics.setClip(originX + 30, panelY + 42, 106, 68);
    Graphics gfx = graphics;
    MenuView menu = this;
    menu.loadYaoImages();
    if (menu.currentItems.size() != 0) {
      for (int i = menu.scrollOffsets[0]; i < menu.scrollOffsets[0] + 5; i++) {
        if (i < menu.currentItems.size()) {
          Point point = (Point) menu.currentItems.elementAt(i);
          SaveSlot entity = (SaveSlot) UiFrame.itemTable.get(Integer.valueOf("" + point.tileX));
          switch (menu.listMode) {
          case 0:
            // Unlike the buy list, item images here are centred without the 20-pixel shift left.
            gfx.drawImage(menu.yaoImages[point.tileX], menu.originX + 27 + (115 - menu.yaoImages[point.tileX].getWidth() >> 1),
                menu.panelY + 52 + (i - menu.scrollOffsets[0] << 4), 0x14);
            gfx.drawImage(menu.yaoImages[24 + entity.level], menu.originX + 40, menu.panelY + 52 + (i - menu.scrollOffsets[0] << 4), 0x14);
            break;
          case 1:
            menu.loadEquipImages(0);
            gfx.drawImage(menu.equipImages0[point.tileX - 24], menu.originX + 27 + (115 - menu.equipImages0[point.tileX - 24].getWidth() >> 1),
                menu.panelY + 52 + (i - menu.scrollOffsets[0] << 4), 0x14);
            break;
          case 2:
            menu.loadEquipImages(1);
            gfx.drawImage(menu.equipImages1[point.tileX - 39], menu.originX + 27 + (115 - menu.equipImages1[point.tileX - 39].getWidth() >> 1),
                menu.panelY + 52 + (i - menu.scrollOffsets[0] << 4), 0x14);
            break;
          case 3:
            menu.loadEquipImages(2);
            gfx.drawImage(menu.equipImages2[point.tileX - 49], menu.originX + 27 + (115 - menu.equipImages2[point.tileX - 49].getWidth() >> 1),
                menu.panelY + 52 + (i - menu.scrollOffsets[0] << 4), 0x14);
            break;
          default:
            break;
          }
          // The count comes from point.tileY and follows one cell of the digit strip, drawn the
          // same way as in the quest tab.
          UiFrame.drawDigits(gfx, menu.digitImages[0], point.tileY, menu.originX + 27 + 100, menu.panelY + 52 + (i - menu.scrollOffsets[0] << 4) + 6, 5, 7,
            0, false);
          gfx.setClip(menu.originX + 27 + 94, menu.panelY + 52 + (i - menu.scrollOffsets[0] << 4) + 8, 5, 7);
          gfx.drawImage(menu.digitImages[0], menu.originX + 27 + 94 - 50, menu.panelY + 52 + (i - menu.scrollOffsets[0] << 4) + 8, 0x14);
          gfx.setClip(0, 0, 240, 320);
        }
      }
    }
    graphics.setClip(0, 0, 240, 320);
    UiFrame.drawDigits(graphics, digitImages[0], gameState.money, originX + 27 + 95, panelY + 40, 5, 7, 0, true);
    graphics.drawImage(commonIcons[10], originX + 27 + 100, panelY + 35, 0x14);
    if (focused) {
      graphics.drawImage(uiImages[4], originX + 30, panelY + 50 + bobYDown[animFrames[0]], 0x14);
      graphics.drawImage(uiImages[5], originX + 30, panelY + 120 + bobYUp[animFrames[1]], 0x14);
    }
    if (currentItems.size() != 0) {
      paintDescription(graphics, 0);
    }
    // In tab 3 the overlay follows actionState: the action menu, the member target picker or the
    // drop confirmation.
    if (phase == 0) {
      switch (actionState) {
      case 0:
        return;
      case 1: {
        int i = originX + 27 + 26;
        UiFrame.drawFrameSmall(i, panelY + 25 + 38, 72, 96, graphics);
        // drawSelection adds panelY back, so passing 128 - panelY places the bar at screen y 128
        // plus 20 per row, matching the three menu icons drawn at fixed y 130, 150 and 170.
        drawSelection(graphics, i + 2 - originX, 128 - panelY, 68, 17, 20, 1);
        graphics.drawImage(commonIcons[4], i + (72 - commonIcons[4].getWidth() >> 1), 130, 0x14);
        graphics.drawImage(commonIcons[6], i + (72 - commonIcons[6].getWidth() >> 1), 150, 0x14);
        graphics.drawImage(commonIcons[7], i + (72 - commonIcons[7].getWidth() >> 1), 170, 0x14);
        return;
      }
      case 2: {
        int i = originX + 4;
        int j = panelY + 43;
        UiFrame.drawFrameSmall(i, j, 152, 128, graphics);
        graphics.setColor(10050131);
        // Each member takes a 48-pixel column; drawSelection kind 3 outlines the one at
        // selectedMember, and the attributes below belong to that member.
        drawSelection(graphics, i + 10 - originX, j + 4 - panelY, 39, 44, 48, 3);
        for (int k = 0; k < gameState.partySize; k++) {
          graphics.drawImage(characterImages[gameState.getPartySlot(k)], i + 10 + k * 48, j + 50 + 3, 0x14);
          graphics.drawImage(avatarImages[gameState.getPartySlot(k)], i + 30 + k * 48, j + 47, 33);
        }
        for (int k = 0; k < attrIcons.length; k++) {
          if (k != 0 && k != 2 && k != 4) {
            graphics.drawImage(attrIcons[k], i + 86, j + 70 + ((k + 1) / 2 - 1) * 17, 0x14);
            UiFrame.drawDigits(graphics, digitImages[0], gameState.partyStats[gameState.getPartySlot(gameState.selectedMember)][k], i + 114, j + 75 + ((k + 1) / 2 - 1) * 17, 5,
                7, 0, true);
            graphics.drawImage(slashIcon, i + 119, j + 75, 20);
            UiFrame
                .drawDigits(graphics, digitImages[0], gameState.partyMaxStats[gameState.getPartySlot(gameState.selectedMember)][1], i + 126, j + 75, 5, 7, 0, false);
          } else {
            graphics.drawImage(attrIcons[k], i + 10, j + 70 + k / 2 * 17, 0x14);
            UiFrame.drawDigits(graphics, digitImages[0], gameState.partyStats[gameState.getPartySlot(gameState.selectedMember)][k], i + 38, j + 75 + k / 2 * 17, 5, 7, 0,
                true);
            graphics.drawImage(slashIcon, i + 45, j + 75, 0x14);
            UiFrame.drawDigits(graphics, digitImages[0], gameState.partyMaxStats[gameState.getPartySlot(gameState.selectedMember)][0], i + 52, j + 75, 5, 7, 0, false);
          }
        }
        return;
      }
      case 3: {
        int i = originX + 27 + 9;
        int j = panelY + 25 + 50;
        UiFrame.drawFrameSmall(i, j, 96, 72, graphics);
        // Drop confirmation: two rows 20 pixels apart under the prompt image.
        drawSelection(graphics, i - originX + 2, j - panelY + 30, 93, 13, 20, 1);
        graphics.drawImage(commonIcons[35], i + (96 - commonIcons[35].getWidth() >> 1), j + 10, 0x14);
        graphics.drawImage(commonIcons[15], i + (96 - commonIcons[15].getWidth() >> 1), j + 30, 0x14);
        graphics.drawImage(commonIcons[21], i + (96 - commonIcons[21].getWidth() >> 1), j + 50, 0x14);
        break;
      }
      default:
        break;
      }
      return;
    }
    switch (actionState) {
    case 0:
      return;
    case 1:
      int i = originX + 27 + 2;
      int j = panelY + 25 + 54;
      UiFrame.drawFrameSmall(i, j, 120, 64, graphics);
      fillPanel(graphics, 2, 16, i - originX, j - panelY + 22, 120, 1);
      graphics.drawImage(commonIcons[14], i + 60, j + 12, 3);
      Point point = (Point) currentItems.elementAt(cursorPositions[0]);
      SaveSlot entity = (SaveSlot) UiFrame.itemTable.get(Integer.valueOf("" + point.tileX));
      // Sale total at half price per unit, as in handleSellKey. The maximum shown is the owned
      // count.
      UiFrame.drawDigits(graphics, digitImages[0], quantity * (entity.rank / 2), i + 60, j + 52, 5, 7, 0, true);
      graphics.drawImage(commonIcons[10], i + 60 + 5, j + 48, 0x14);
      UiFrame.drawDigits(graphics, digitImages[0], quantity, i + 50, j + 28, 5, 7, 0, true);
      graphics.drawImage(slashIcon, i + 57, j + 28, 0x14);
      UiFrame.drawDigits(graphics, digitImages[0], point.tileY, i + 65, j + 28, 5, 7, 0, false);
      graphics.drawImage(uiImages[7], i + 30 + bobXRight[animFrames[2]], j + 30, 3);
      graphics.drawImage(uiImages[6], i + 90 + bobXLeft[animFrames[3]], j + 30, 3);
      break;
    default:
      break;
    }
  }

  /**
   * Call when currentQuest changes. Names at least 50 pixels wide scroll from x = 50; shorter
   * names stay at x = 30.
   */
  public final void updateNameScroll() {
    if (gameState.currentQuest >= 0 && UiFrame.font.stringWidth(gameState.questTexts[gameState.currentQuest][0]) >= 50) {
      nameScrolls = true;
      nameScrollX = 50;
      return;
    }
    nameScrolls = false;
    nameScrollX = 30;
  }

  public final void tickNameScroll() {
    if (nameScrolls) {
      // Wraps once the name's right end passes x = 30; a 90-pixel name restarts when nameScrollX
      // reaches -60. currentQuest is read only while scrolling, which updateNameScroll enables
      // only for a nonnegative index.
      if (nameScrollX <= 30 - UiFrame.font.stringWidth(gameState.questTexts[gameState.currentQuest][0])) {
        nameScrollX = 50;
        return;
      }
      nameScrollX--;
      return;
    }
    nameScrollX = 30;
  }

  /**
   * Draws tab 5 after loading its bar and switch images on first use. A failed load is printed and
   * drawing carries on.
   */
  private void paintSettingsPanel(Graphics graphics) {
    try {
      if (progressImages == null) {
        progressImages = new Image[8];
        for (int i = 0; i < progressImages.length; i++) {
          progressImages[i] = Image.createImage("/gameMenu/1_" + i + ".png");
        }
      }
      if (minimapSwitchImages == null) {
        minimapSwitchImages = new Image[4];
        minimapSwitchImages[0] = Image.createImage("/gameMenu/0_0.png");
        minimapSwitchImages[1] = Image.createImage("/gameMenu/0_1.png");
        minimapSwitchImages[2] = Image.createImage("/gameMenu/0_2.png");
        minimapSwitchImages[3] = Image.createImage("/gameMenu/0_3.png");
      }
    } catch (Exception e) {
      System.out.println("MidMenu-->>加载图片");
      e.printStackTrace();
    }
    fillPanel(graphics, 3, 17, 30, 75, 110, 2);
    if (focused) {
      drawSelection(graphics, 30, 75, 110, 17, 17, 0);
      graphics.drawImage(uiImages[7], originX + 101 + bobXRight[animFrames[2]], panelY + 65, 0x14);
      graphics.drawImage(uiImages[6], originX + 130 + bobXLeft[animFrames[3]], panelY + 65, 0x14);
    }
    graphics.drawImage(commonIcons[11], originX + 30, panelY + 79, 20);
    // Four bars: even images are empty slots and odd ones the fill, drawn while volume / 25 is
    // greater than the bar index. Volume 50 fills two.
    for (int i = 0; i < 4; i++) {
      // Anchor 36 is BOTTOM | LEFT; the bars are 8 pixels apart.
      graphics.drawImage(progressImages[i << 1], originX + 105 + (i << 3), panelY + 90, 36);
      if (GameCore.instance.soundManager.volume / 25 > i) {
        graphics.drawImage(progressImages[(i << 1) + 1], originX + 105 + (i << 3), panelY + 90, 36);
      }
    }
    // Images 0 and 1 form the switch while the minimap is shown, 2 and 3 while it is hidden.
    if (GameCore.instance.minimapShown) {
      graphics.drawImage(minimapSwitchImages[0], originX + 105, panelY + 94, 0x14);
      graphics.drawImage(minimapSwitchImages[1], originX + 105 + 14, panelY + 94, 0x14);
    } else {
      graphics.drawImage(minimapSwitchImages[2], originX + 105, panelY + 94, 0x14);
      graphics.drawImage(minimapSwitchImages[3], originX + 105 + 14, panelY + 94, 0x14);
    }
    if (focused) {
      if (cursorPositions[0] == 0) {
        graphics.setColor(16777215);
        // The label is centred in the 115-pixel panel: originX + 27 + ((115 - width) >> 1).
        graphics.drawString(menuLabels[0], originX + 27 + (115 - UiFrame.font.stringWidth(menuLabels[0]) >> 1), panelY + 25 + (172 - UiFrame.fontHeight >> 1) + 25,
            0x14);
      } else {
        graphics.setColor(16777215);
        graphics.drawString(menuLabels[1], originX + 27 + (115 - UiFrame.font.stringWidth(menuLabels[1]) >> 1), panelY + 25 + (172 - UiFrame.fontHeight >> 1) + 25,
            0x14);
      }
    }
  }

  private void paintHelpPanel(Graphics graphics) {
    loadHelpImages();
    // The vertical arrows stay visible while the text opens, shows or closes, as well as while the
    // list is focused.
    if (focused || helpTextState == 1 || helpTextState == 2) {
      graphics.drawImage(uiImages[4], originX + 27 + (115 - uiImages[4].getWidth() >> 1), panelY + 24 + bobYDown[animFrames[0]], 0x14);
      graphics.drawImage(uiImages[5], originX + 27 + (115 - uiImages[4].getWidth() >> 1), panelY + 187 + bobYUp[animFrames[1]], 0x14);
    }
    if (focused) {
      graphics.setColor(10050131);
      // Fixed highlight behind row 2, at panelY + 76.
      graphics.fillRect(originX + 30, panelY + 42 + 34, 106, 18);
    }
    graphics.setClip(originX + 30, panelY + 42, 106, 136);
    // The list rotates so the highlighted entry always sits in row 2: (2 + 6 + c) % 8 = c. Row 2
    // is the fixed highlight at panelY + 76 (42 + 2 * 17). Rows below it move down by
    // helpGap to make room for the text.
    for (int i = 0; i < helpImages.length; i++) {
      fillPanel(graphics, 1, 17, 30, 42 + i * 17 + (i > 2 ? helpGap : 0), 110, 2);
      graphics.drawImage(helpImages[(i + 6 + cursorPositions[0]) % 8], originX + 27 + (115 - helpImages[(i + 6 + cursorPositions[0]) % 8].getWidth() >> 1),
          panelY + 45 + i * 17 + (i > 2 ? helpGap : 0), 0x14);
    }
    graphics.setClip(0, 0, 240, 320);
    // Text draws only when fully open: up to visibleLineCount rows from wrappedLines[lineScroll],
    // starting at panelY + 93, skipping rows past the wrapped line count.
    if (helpTextState == 1 && helpGap == 85) {
      graphics.setColor(16777215);
      for (int i = 0; i < visibleLineCount; i++) {
        if (i >= wrappedLines.size()) {
                continue;
            }
        graphics.drawString((String) wrappedLines.elementAt(lineScroll + i),
          originX + 35, panelY + 93 + i * UiFrame.fontHeight, 0x14);
      }
    }
  }

  /**
   * Loads the eight /gameMenu/4_ images once. If a load throws, the error is printed and the array
   * keeps nulls from the failed index on; since the array is no longer null, later calls do not
   * retry.
   */
  public final void loadMenuImages() {
    try {
      if (uiImages == null) {
        uiImages = new Image[8];
        for (int i = 0; i < uiImages.length; i++) {
          uiImages[i] = Image.createImage("/gameMenu/4_" + i + ".png");
        }
      }
      return;
    } catch (Exception e) {
      System.out.println("MidMenu-->>加载图片");
      e.printStackTrace();
      return;
    }
  }

  /**
   * Loads the eight help row images on first use, with the same retry behaviour as loadMenuImages.
   */
  private void loadHelpImages() {
    try {
      if (helpImages == null) {
        helpImages = new Image[8];
        for (int i = 0; i < helpImages.length; i++) {
          helpImages[i] = Image.createImage("/help/" + i + ".png");
        }
      }
      return;
    } catch (Exception e) {
      System.out.println("MidMenu-->>加载图片");
      e.printStackTrace();
      return;
    }
  }

  /**
   * Loads one resource group per call, each array only while still null: 0 is the background, tab
   * icons and member images; 1 the attribute icons; 2 the shared icons; 3 the digit strips, the
   * plus, level and slash marks, and the avatars. paint needs all four groups.
   */
  public final void loadImageGroup(int group) {
    try {
      if (group == 0) {
        if (background == null) {
          background = Image.createImage("/gameMenu/toumingkuang.png");
        }
        if (tabIcons == null) {
          tabIcons = new Image[8];
          for (int j = 0; j < tabIcons.length; j++) {
            tabIcons[j] = Image.createImage("/gameMenu/" + j + ".png");
          }
        }
        if (characterImages == null) {
          characterImages = new Image[3];
          characterImages[0] = Image.createImage("/juese/0.png");
          characterImages[1] = Image.createImage("/juese/1.png");
          characterImages[2] = Image.createImage("/juese/2.png");
        }
      }
      if (group == 1 && attrIcons == null) {
        attrIcons = new Image[6];
        for (int j = 0; j < attrIcons.length; j++) {
          attrIcons[j] = Image.createImage("/shuxing/" + j + ".png");
        }
      }
      if (group == 2 && commonIcons == null) {
        commonIcons = new Image[37];
        for (int j = 0; j < commonIcons.length; j++) {
          commonIcons[j] = Image.createImage("/gongyong/" + j + ".png");
        }
      }
      if (group == 3) {
        if (digitImages == null) {
          digitImages = new Image[3];
          digitImages[0] = Image.createImage("/num/num_0.png");
          digitImages[1] = Image.createImage("/num/num_1.png");
          digitImages[2] = Image.createImage("/num/num_2.png");
        }
        if (plusIcon == null) {
          plusIcon = Image.createImage("/num/jiahao.png");
        }
        if (levelIcon == null) {
          levelIcon = Image.createImage("/num/lv.png");
        }
        if (slashIcon == null) {
          slashIcon = Image.createImage("/num/xiegang.png");
        }
        if (avatarImages == null) {
          avatarImages = new Image[3];
          avatarImages[0] = Image.createImage("/touxiang/touxiang_0.png");
          avatarImages[1] = Image.createImage("/touxiang/touxiang_1.png");
          avatarImages[2] = Image.createImage("/touxiang/touxiang_2.png");
        }
      }
      return;
    } catch (Exception e) {
      System.out.println("MidMenu-->>加载图片");
      e.printStackTrace();
      return;
    }
  }

  /**
   * Loads the image set for equipment group 0, 1 or 2 on first use; failures are only printed. The
   * array sizes fix which ids the list painters can draw.
   */
  private void loadEquipImages(int group) {
    try {
      if (group == 0 && equipImages0 == null) {
        equipImages0 = new Image[15];
        for (int j = 0; j < equipImages0.length; j++) {
          equipImages0[j] = Image.createImage("/zhuangbei/" + j + ".png");
        }
      }
      if (group == 1 && equipImages1 == null) {
        equipImages1 = new Image[10];
        for (int j = 0; j < equipImages1.length; j++) {
          equipImages1[j] = Image.createImage("/zhuangbei/2_" + j + ".png");
        }
      }
      if (group == 2 && equipImages2 == null) {
        equipImages2 = new Image[8];
        for (int j = 0; j < equipImages2.length; j++) {
          equipImages2[j] = Image.createImage("/zhuangbei/1_" + j + ".png");
        }
      }
      return;
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
  }

  /**
   * Loads one party slot's page images: 24 upgrade images (six rows times four levels), 18 upgrade
   * icons (six rows times three), 12 skill images (four rows times three) and 8 skill icons (four
   * rows times two), matching the indices used in paint.
   */
  private void loadSkillImages(int group) {
    try {
      if (group == 0) {
        if (xinfaImagesGroup0 == null) {
          xinfaImagesGroup0 = new Image[24];
          for (int j = 0; j < xinfaImagesGroup0.length; j++) {
            xinfaImagesGroup0[j] = Image.createImage("/xinfa/0_" + j + ".png");
          }
        }
        if (xinfaIconsGroup0 == null) {
          xinfaIconsGroup0 = new Image[18];
          for (int j = 0; j < xinfaIconsGroup0.length; j++) {
            xinfaIconsGroup0[j] = Image.createImage("/xinfa/icon3_" + j + ".png");
          }
        }
        if (skillImagesGroup0 == null) {
          skillImagesGroup0 = new Image[12];
          for (int j = 0; j < skillImagesGroup0.length; j++) {
            skillImagesGroup0[j] = Image.createImage("/jineng/0_" + j + ".png");
          }
        }
        if (skillIconsGroup0 == null) {
          skillIconsGroup0 = new Image[8];
          for (int j = 0; j < skillIconsGroup0.length; j++) {
            skillIconsGroup0[j] = Image.createImage("/jineng/icon0_" + j + ".png");
          }
        }
      }
      if (group == 1) {
        if (xinfaImagesGroup1 == null) {
          xinfaImagesGroup1 = new Image[24];
          for (int j = 0; j < xinfaImagesGroup1.length; j++) {
            xinfaImagesGroup1[j] = Image.createImage("/xinfa/1_" + j + ".png");
          }
        }
        if (xinfaIconsGroup1 == null) {
          xinfaIconsGroup1 = new Image[18];
          for (int j = 0; j < xinfaIconsGroup1.length; j++) {
            xinfaIconsGroup1[j] = Image.createImage("/xinfa/icon4_" + j + ".png");
          }
        }
        if (skillImagesGroup1 == null) {
          skillImagesGroup1 = new Image[12];
          for (int j = 0; j < skillImagesGroup1.length; j++) {
            skillImagesGroup1[j] = Image.createImage("/jineng/1_" + j + ".png");
          }
        }
        if (skillIconsGroup1 == null) {
          skillIconsGroup1 = new Image[8];
          for (int j = 0; j < skillIconsGroup1.length; j++) {
            skillIconsGroup1[j] = Image.createImage("/jineng/icon1_" + j + ".png");
          }
        }
      }
      if (group == 2) {
        if (xinfaImagesGroup2 == null) {
          xinfaImagesGroup2 = new Image[24];
          for (int j = 0; j < xinfaImagesGroup2.length; j++) {
            xinfaImagesGroup2[j] = Image.createImage("/xinfa/2_" + j + ".png");
          }
        }
        if (xinfaIconsGroup2 == null) {
          xinfaIconsGroup2 = new Image[18];
          for (int j = 0; j < xinfaIconsGroup2.length; j++) {
            xinfaIconsGroup2[j] = Image.createImage("/xinfa/icon5_" + j + ".png");
          }
        }
        if (skillImagesGroup2 == null) {
          skillImagesGroup2 = new Image[12];
          for (int j = 0; j < skillImagesGroup2.length; j++) {
            skillImagesGroup2[j] = Image.createImage("/jineng/2_" + j + ".png");
          }
        }
        if (skillIconsGroup2 == null) {
          skillIconsGroup2 = new Image[8];
          for (int j = 0; j < skillIconsGroup2.length; j++) {
            skillIconsGroup2[j] = Image.createImage("/jineng/icon2_" + j + ".png");
          }
        }
      }
      return;
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
  }

  /**
   * Loads the 33 item and level images on first use; an exception is dropped without any output.
   */
  private void loadYaoImages() {
    try {
      if (yaoImages == null) {
        yaoImages = new Image[33];
        for (int i = 0; i < yaoImages.length; i++) {
          yaoImages[i] = Image.createImage("/yao/" + i + ".png");
        }
      }
      return;
    } catch (Exception e) {
      return;
    }
  }
}
