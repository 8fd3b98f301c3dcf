/*
 * Runs the title menu as a GameScreen. handleKey reacts to input per sub-state, update performs
 * the chosen action once the fade allows it, and paint draws each frame while also driving the
 * intro animation. That animation slides a side image in, then a panel. Only when the panel
 * arrives are the carousel buttons and arrows loaded and the screen flashed white. Images are
 * loaded per sub-screen through loadImages and kept until releaseImages. Volume, save dates,
 * scenes and the minimap flag are read and written on GameCore.instance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import J2ME.GameScreen;

/**
 * Main menu screen. state picks the sub-screen: 0 the seven-entry carousel, 1 save slot list, 2
 * options, 3 help, 4 scrolling text page, 5 exit prompt. Keys only set actionPending and start a
 * fade; update() carries out the action once the fade is over.
 */
public final class MenuScreen implements GameScreen {

    /**
     * Set true just before scene 7 is entered from a filled save slot, and false when an empty
     * slot is picked.
     */
    public static boolean startRequested;
    /**
     * While true and save slot 1 has data, the constructor opens on carousel entry 1. Any key
     * handled in state 0 clears it.
     */
    public static boolean firstRun = true;
    /**
     * Set together with startFade(2). In state 0 it also stops a second confirm from restarting
     * the fade before update has consumed it.
     */
    private boolean actionPending;
    private int state = 0;
    /**
     * Carousel index 0 to 6, wrapping at both ends. It indexes buttonImages and chooses the action
     * update runs.
     */
    private int selection;

    /**
     * Right edge of menuImages[7], drawn with anchor TOP|RIGHT. It grows 15 per frame from 0 to
     * 90, so the slide takes 6 frames.
     */
    private int slideOffset;
    /**
     * Left edge of the panel image menuImages[8]. It starts at 240, the screen's right edge, and
     * moves left to 33.
     */
    private int panelX;
    /**
     * Fourteen slots of which only 6 to 13 are used. Slots 6 to 8 come from loadImages(-1) and 9
     * to 13 from loadImages(0).
     */
    private Image[] menuImages;
    /**
     * One label per carousel entry, indexed by selection.
     */
    private Image[] buttonImages;
    /**
     * Eight-frame outward wobble, 0 to 2 pixels, applied to both arrows.
     */
    private int[] arrowOffsets = {0, 0, 1, 1, 2, 2, 1, 1};
    private int arrowFrame;
    /**
     * Frames left of the full-screen white fill drawn last in paint. It is set to 2 when the slide
     * ends and again when the panel lands.
     */
    private int flashFrames;
    /**
     * Options row: 0 is volume, 1 is the minimap toggle. It wraps between the two rows.
     */
    private int optionCursor;
    private int slotCursor;
    /**
     * Help page 0 to 7. It indexes both helpImages and GameCore.helpTexts.
     */
    private int helpPage;
    /**
     * 0 shows the help page carousel, 1 shows the wrapped text of the current page.
     */
    private int helpTextOpen;
    /**
     * Vertical offset of the text block. It falls 2 per frame while canScroll is true.
     */
    private int scrollY;
    private int lineCount;
    /**
     * Wrapped lines of either the current help page (state 3) or the fixed text page (state 4).
     */
    private Vector helpLines;
    /**
     * True only when the text bottom, 40 + scrollY + lineCount * fontHeight, exceeds 280 at open
     * time.
     */
    private boolean canScroll;
    /**
     * Index 0 and 1 are row labels, 2 to 9 are empty/filled pairs for four volume segments, and 10
     * to 13 are two pairs for the minimap toggle.
     */
    private Image[] optionImages;
    /**
     * Eight page titles, plus a tile image at index 8 that fills the text view.
     */
    private Image[] helpImages;
    private Image background;

    public MenuScreen() {
        // Places the panel at the right edge so paint can slide it in.
        panelX = 240;
        // Only the background images (6 to 8) load here; buttons and arrows wait until the panel
        // has slid in, or load below when the slide is skipped.
        loadImages(-1);
        // Track 0 only starts when volume is above 0. At volume 0 the music stays off.
        if (GameCore.instance.soundManager.volume > 0) {
            GameCore.instance.soundManager.play(0);
        }
        // A first visit with data in slot 1 starts on the save-list entry. Otherwise the entry
        // follows GameCore.currentScene.
        if (firstRun && GameCore.instance.hasSaveData(1)) {
            selection = 1;
        } else {
            selection = GameCore.instance.currentScene;
            // Above 1, both animations are skipped by setting the final slide and panel positions.
            // Paint never reaches loadImages(0) in that case, so it is called here. For example,
            // currentScene 4 opens straight on the help entry.
            if (selection > 1) {
                slideOffset = 90;
                panelX = 33;
                loadImages(0);
            }
        }
        GameCore.instance.startFade(0);
    }

    /**
     * Returns to the carousel without touching actionPending or any cursor.
     */
    public final void resetState() {
        state = 0;
    }

    /**
     * All keys are ignored while a transition runs. While a message is shown, only -5 or 53 (the
     * char code of '5') dismiss it, and every other key is swallowed.
     */
    public final void handleKey(int p) {
        if (GameCore.instance.transitionActive) {
            return;
        }
        if (GameCore.instance.hasMessage) {
            if (p == -5 || p == 53) {
                GameCore.instance.hasMessage = false;
            }
            return;
        }
        switch (state) {
            case 0: {
                switch (p) {
                    case -3:
                    case -1:
                    case '2':
                    case '4': {
                        // Moving left from 0 wraps to 6. The right group below wraps 6 back to 0.
                        if (selection > 0) {
                            --selection;
                            break;
                        } else {
                            selection = 6;
                        }
                        break;
                    }
                    case -4:
                    case -2:
                    case '6':
                    case '8': {
                        if (selection < 6) {
                            ++selection;
                            break;
                        } else {
                            selection = 0;
                        }
                        break;
                    }
                    case '5': 
                    case -6: 
                    case -5: {
                        // Confirm only starts the fade. The action for the selected entry runs
                        // later in update.
                        if (!actionPending) {
                            actionPending = true;
                            GameCore.instance.startFade(2);
                        }
                    }
                }
                // Cleared on any key in state 0, even one the switch ignores.
                firstRun = false;
                return;
            }
            case 1: {
                switch (p) {
                    case -3:
                    case -1:
                    case '2':
                    case '4': {
                        // With two slots, both directions simply toggle between 0 and 1.
                        slotCursor = slotCursor > 0 ? slotCursor - 1 : 1;
                        break;
                    }
                    case -4:
                    case -2:
                    case '6':
                    case '8': {
                        slotCursor = slotCursor < 1 ? slotCursor + 1 : 0;
                        break;
                    }
                    case -5: 
                    case -6: 
                    case '5': {
                        // A non-zero first date field marks a filled slot. Loading it switches to
                        // scene 7 at once, with no fade and no pending action.
                        if (GameCore.instance.saveDates[slotCursor][0] != 0) {
                            startRequested = true;
                            GameCore.instance.selectedSlot = slotCursor;
                            if (GameCore.instance.soundManager.volume > 0) {
                                GameCore.instance.soundManager.stop();
                            }
                            GameCore.instance.switchScene(7);
                            break;
                        }
                        // An empty slot shows message 14, which then blocks other keys until
                        // dismissed.
                        startRequested = false;
                        GameCore.instance.showMessage(14);
                        break;
                    }
                    case -7: {
                        GameCore.instance.startFade(2);
                        actionPending = true;
                        // The cursor is reset so the next visit starts at slot 0.
                        slotCursor = 0;
                        break;
                    }
                }
                return;
            }
            case 2: {
                switch (p) {
                    case -4:
                    case '6': {
                        // Row 0 changes volume in steps of 25 within 0 to 100. Row 1 flips
                        // GameCore.minimapShown in either direction.
                        if (optionCursor == 0) {
                            if (GameCore.instance.soundManager.volume < 100) {
                                GameCore.instance.soundManager.volume += 25;
                                // A rise from 0 to 25 restarts the current track, because lowering
                                // to 0 had stopped it. From 25 to 50 only applyVolume runs.
                                if (GameCore.instance.soundManager.volume == 25) {
                                    GameCore.instance.soundManager.play(GameCore.instance.soundManager.currentTrack);
                                }
                                GameCore.instance.soundManager.applyVolume();
                            }
                        } else if (GameCore.instance.minimapShown) {
                            GameCore.instance.minimapShown = false;
                        } else {
                            GameCore.instance.minimapShown = true;
                        }
                        break;
                    }
                    case -1:
                    case '2': {
                        optionCursor = optionCursor > 0 ? optionCursor - 1 : 1;
                        break;
                    }
                    // Confirm keys do nothing on the options screen.
                    case -6: 
                    case -5: 
                    case '5': {
                        break;
                    }
                    case -7: {
                        GameCore.instance.startFade(2);
                        actionPending = true;
                        // The cursor is reset so the next visit starts on the volume row.
                        optionCursor = 0;
                        break;
                    }
                    case '8': 
                    case -2: {
                        optionCursor = optionCursor < 1 ? optionCursor + 1 : 0;
                        break;
                    }
                    case -3:
                    case '4': {
                        if (optionCursor == 0) {
                            if (GameCore.instance.soundManager.volume > 0) {
                                GameCore.instance.soundManager.volume -= 25;
                                // At 0 the music is stopped and applyVolume is skipped.
                                if (GameCore.instance.soundManager.volume == 0) {
                                    GameCore.instance.soundManager.stop();
                                    break;
                                }
                                GameCore.instance.soundManager.applyVolume();
                            }
                        } else if (GameCore.instance.minimapShown) {
                            GameCore.instance.minimapShown = false;
                        } else {
                            GameCore.instance.minimapShown = true;
                        }
                    }
                }
                return;
            }
            case 3: {
                switch (p) {
                    case -1: 
                    case -3: 
                    case '2': 
                    case '4': {
                        // Page navigation is ignored while the text view is open. Pages wrap from
                        // 0 to 7 and back.
                        if (helpTextOpen != 0) break;
                        helpPage = helpPage > 0 ? helpPage - 1 : 7;
                        break;
                    }
                    case -5: 
                    case -6: 
                    case '5': {
                        if (helpTextOpen != 0) break;
                        helpTextOpen = 1;
                        // Wraps the current page's text at width 220, with "~" as the extra
                        // argument, and starts it at the top.
                        helpLines = StringUtil.wrapText(GameCore.instance.helpTexts[helpPage], UiFrame.font, 220, "~");
                        lineCount = helpLines.size();
                        scrollY = 0;
                        canScroll = false;
                        // Scrolling is needed only when the text overflows. With a 16-pixel font,
                        // 15 lines end at 280 and stay still, while 16 lines end at 296 and
                        // scroll.
                        if (40 + scrollY + lineCount * UiFrame.fontHeight <= 280) break;
                        canScroll = true;
                        break;
                    }
                    case -7: {
                        // On the page carousel this key fades back to the menu. In the text view
                        // it only closes the text, without a fade.
                        if (helpTextOpen == 0) {
                            GameCore.instance.startFade(2);
                            actionPending = true;
                            slotCursor = 0;
                            break;
                        }
                        helpTextOpen = 0;
                        helpLines = null;
                        scrollY = 0;
                        break;
                    }
                    case -2: 
                    case -4: 
                    case '6': 
                    case '8': {
                        if (helpTextOpen != 0) break;
                        helpPage = helpPage < 7 ? helpPage + 1 : 0;
                    }
                }
                return;
            }
            case 4: {
                switch (p) {
                    // The fixed text page only reacts to this key, returning to the carousel
                    // through the fade.
                    case -7: {
                        GameCore.instance.startFade(2);
                        actionPending = true;
                        break;
                    }
                }
                return;
            }
            case 5: {
                switch (p) {
                    case -7: {
                        GameCore.instance.startFade(2);
                        actionPending = true;
                        break;
                    }
                    case -6: 
                    case -5: 
                    case '5': {
                        // Confirming asks the MIDlet to end, then drops this screen's images and
                        // UiFrame's images.
                        GameCore.instance.midlet.notifyDestroyed();
                        this.releaseImages();
                        UiFrame.unloadImages();
                    }
                }
                return;
            }
        }
    }

    /**
     * A pending action runs only when actionPending is set and transitionType is 0.
     */
    public final void update() {
        switch (state) {
            case 0: {
                // A pending action waits through every frame until transitionType is 0.
                // actionPending is then cleared so the action runs only once.
                if (!actionPending || GameCore.instance.transitionType != 0) break;
                actionPending = false;
                switch (selection) {
                    case 0: {
                        if (GameCore.instance.soundManager.volume > 0) {
                            GameCore.instance.soundManager.stop();
                        }
                        // Entry 0 enters scene 7 like loading a slot, but without setting
                        // selectedSlot or startRequested.
                        GameCore.instance.switchScene(7);
                        break;
                    }
                    case 1: {
                        state = 1;
                        break;
                    }
                    case 3: {
                        state = 2;
                        // Each sub-screen loads its images on entry. The loads for modes 2 and 3
                        // are skipped when already done.
                        loadImages(2);
                        break;
                    }
                    case 4: {
                        state = 3;
                        loadImages(3);
                        break;
                    }
                    case 5: {
                        state = 4;
                        loadImages(4);
                        // Wraps a fixed text for the text page, using the same width and scroll
                        // rule as the help text.
                        helpLines = StringUtil.wrapText("\u6b66\u6797\u6e38\u4fa0\u4f20~~\u53d1\u884c\u5546\uff1aNorthwind Media~~\u5f00\u53d1\u5546\uff1aBluestone Games~~\u5ba2\u670d\u7535\u8bdd\uff1a4000000000~~\u5ba2\u670d\u90ae\u7bb1\uff1asupport@northwind.example~~Bluestone Games\u4e3a\u300a\u6b66\u6797\u6e38\u4fa0\u4f20\u300b\u6e38\u620f\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba\u3002Bluestone Games\u6388\u6743Northwind Media\u5728\u4e2d\u56fd\u5927\u9646\u4ece\u4e8b\u672c\u6e38\u620f\u7684\u5546\u4e1a\u8fd0\u8425\u3002Northwind Media\u540c\u65f6\u8d1f\u8d23\u5904\u7406\u672c\u6e38\u620f\u8fd0\u8425\u7684\u76f8\u5173\u5ba2\u6237\u670d\u52a1\u53ca\u6280\u672f\u652f\u6301\u3002", UiFrame.font, 220, "~");
                        lineCount = helpLines.size();
                        scrollY = 0;
                        canScroll = false;
                        if (40 + scrollY + lineCount * UiFrame.fontHeight <= 280) break;
                        canScroll = true;
                        break;
                    }
                    case 2: {
                        try {
                            // Asks the device to open a fixed address. Any exception is dropped so
                            // the menu stays usable.
                            GameCore.instance.midlet.platformRequest("http://wap.portal.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID");
                        }
                        catch (Exception e) {
                        }
                        break;
                    }
                    case 6: {
                        // Enters the exit-prompt state and switches the game to scene 9.
                        state = 5;
                        GameCore.instance.switchScene(9);
                    }
                }
                break;
            }
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: {
                // Every sub-screen returns to the carousel when its back-key fade ends. Images
                // loaded for it are kept.
                if (!actionPending || GameCore.instance.transitionType != 0) break;
                actionPending = false;
                state = 0;
            }
        }
    }

    public final void paint(Graphics g) {
        // Anchor 20 is TOP|LEFT, so the background covers the screen from the origin.
        g.drawImage(menuImages[6], 0, 0, 20);
        g.drawImage(menuImages[7], slideOffset, 0, 24);
        // The slide only advances while no transition runs. It reaches 90 after 6 frames and then
        // triggers the two-frame flash.
        if (!GameCore.instance.transitionActive && slideOffset < 90) {
            slideOffset += 15;
            if (slideOffset >= 90) {
                flashFrames = 2;
            }
        }
        switch (state) {
            case 0: {
                g.drawImage(menuImages[8], panelX, 270, 20);
                // The panel waits for the slide to finish before moving.
                if (slideOffset < 90) break;
                // The panel moves 20 per frame: 240 reaches 40 after 10 frames, and the 11th would
                // give 20, so it is clamped to 33. Button and arrow images load at that moment,
                // and that frame returns before drawing them.
                if (panelX > 33) {
                    panelX -= 20;
                    if (panelX <= 33) {
                        loadImages(0);
                        panelX = 33;
                        flashFrames = 2;
                    }
                    break;
                }
                // Anchor 3 is HCENTER|VCENTER, centring the selected label at x 120.
                g.drawImage(buttonImages[selection], 120, 288, 3);
                // The left arrow's right edge sits at 75 and the right arrow's left edge at 165.
                // Each is pushed outward by the current wobble offset.
                g.drawImage(menuImages[9], 75 - arrowOffsets[arrowFrame], 286, 24);
                g.drawImage(menuImages[10], 165 + arrowOffsets[arrowFrame], 286, 20);
                ++arrowFrame;
                if (arrowFrame <= arrowOffsets.length - 1) break;
                arrowFrame = 0;
                break;
            }
            case 1: {
                int i;
                // Called every frame, but only the first call loads anything, because
                // loadImages(0) is guarded by menuImages[13].
                this.loadImages(0);
                g.setColor(0xFFFFFF);
                for (i = 0; i < 2; ++i) {
                    // Two slot rows, each shifted 25 right and 30 down from the one above.
                    g.drawImage(menuImages[8], 10 + i * 25, 233 + i * 30, 20);
                    // A filled slot shows its three date fields joined by "/". An empty slot shows
                    // a short label instead.
                    if (GameCore.instance.saveDates[i][0] != 0) {
                        g.drawString("\u65f6\u95f4:" + GameCore.instance.saveDates[i][0] + "/" + GameCore.instance.saveDates[i][1] + "/" + GameCore.instance.saveDates[i][2] + "", 60 + i * 25, 259 + i * 30, 36);
                        continue;
                    }
                    g.drawString("\u7a7a", 90 + i * 25, 259 + i * 30, 36);
                }
                // The cursor image follows the same 25/30 stagger as the rows it marks.
                g.drawImage(menuImages[11], 35 + 25 * slotCursor, 243 + 30 * slotCursor, 20);
                // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin the two corner images to the
                // screen's bottom corners.
                g.drawImage(menuImages[12], 0, 320, 36);
                g.drawImage(menuImages[13], 240, 320, 40);
                break;
            }
            case 2: {
                int j;
                for (j = 0; j < 2; ++j) {
                    g.drawImage(menuImages[8], 10 + j * 25, 233 + j * 30, 20);
                    g.drawImage(optionImages[j], 60 + j * 25, 243 + j * 30, 20);
                }
                // Four volume segments sit 8 pixels apart. Each draws its empty image, with the
                // filled image on top when volume / 25 > j. For example, volume 50 fills segments
                // 0 and 1.
                for (j = 0; j < 4; ++j) {
                    g.drawImage(optionImages[(j << 1) + 2], 93 + (j << 3), 256, 36);
                    if (GameCore.instance.soundManager.volume / 25 > j) {
                        g.drawImage(optionImages[(j << 1) + 3], 93 + (j << 3), 256, 36);
                    }
                }
                for (j = 0; j < 2; ++j) {
                    // minimapShown chooses images 10 and 11; otherwise 12 and 13 are used.
                    if (GameCore.instance.minimapShown) {
                        g.drawImage(optionImages[j + 10], 118 + j * 20, 286, 36);
                        continue;
                    }
                    g.drawImage(optionImages[j + 12], 118 + j * 20, 286, 36);
                }
                g.drawImage(menuImages[11], 35 + 25 * optionCursor, 243 + 30 * optionCursor, 20);
                g.drawImage(menuImages[13], 240, 320, 40);
                break;
            }
            case 3: {
                // The page carousel reuses the main carousel layout with the panel fixed at 33.
                if (helpTextOpen == 0) {
                    g.drawImage(menuImages[8], 33, 270, 20);
                    g.drawImage(helpImages[helpPage], 120, 288, 3);
                    g.drawImage(menuImages[9], 75 - arrowOffsets[arrowFrame], 286, 24);
                    g.drawImage(menuImages[10], 165 + arrowOffsets[arrowFrame], 286, 20);
                    g.drawImage(menuImages[12], 0, 320, 36);
                } else {
                    int l;
                    // Tiles a 10-pixel grid of 25 by 33 cells, 250 by 330 pixels, covering the
                    // whole 240 by 320 screen.
                    for (l = 0; l < 25; ++l) {
                        for (int i = 0; i < 33; ++i) {
                            g.drawImage(helpImages[8], l * 10, i * 10, 20);
                        }
                    }
                    g.drawImage(menuImages[8], 33, 10, 20);
                    g.drawImage(helpImages[helpPage], 120, 28, 3);
                    // Clips the text to the band from y 50 to 300.
                    g.setClip(0, 50, 240, 250);
                    if (helpLines != null) {
                        g.setColor(16777215);
                        for (l = 0; l < lineCount; ++l) {
                            g.drawString((String)helpLines.elementAt(l), 10, 50 + scrollY + l * UiFrame.fontHeight, 20);
                        }
                        if (canScroll) {
                            // When the text bottom drops above y 50, scrollY jumps to 280 so the
                            // text re-enters from below. With a 16-pixel font and 20 lines, that
                            // happens once 360 + scrollY < 50, at scrollY -312.
                            scrollY -= 2;
                            if (40 + scrollY + lineCount * UiFrame.fontHeight < 50) {
                                scrollY = 280;
                            }
                        }
                    }
                    // Restores the full-screen clip so later overlays are not cut off.
                    g.setClip(0, 0, 240, 320);
                }
                g.drawImage(menuImages[13], 240, 320, 40);
                // The wobble advances in both help views, though only the page carousel draws
                // arrows.
                ++arrowFrame;
                if (arrowFrame <= arrowOffsets.length - 1) break;
                arrowFrame = 0;
                break;
            }
            // Same layout as the help text view, but tiled with background and titled with
            // buttonImages[selection], which is entry 5 here.
            case 4: {
                int k;
                for (k = 0; k < 25; ++k) {
                    for (int i = 0; i < 33; ++i) {
                        g.drawImage(background, k * 10, i * 10, 20);
                    }
                }
                g.drawImage(menuImages[8], 33, 10, 20);
                g.drawImage(buttonImages[selection], 120, 28, 3);
                g.setClip(0, 50, 240, 250);
                if (helpLines != null) {
                    g.setColor(16777215);
                    for (k = 0; k < lineCount; ++k) {
                        g.drawString((String)helpLines.elementAt(k), 10, 50 + scrollY + k * UiFrame.fontHeight, 20);
                    }
                    if (canScroll) {
                        scrollY -= 2;
                        if (40 + scrollY + lineCount * UiFrame.fontHeight < 50) {
                            scrollY = 280;
                        }
                    }
                }
                g.setClip(0, 0, 240, 320);
                g.drawImage(menuImages[13], 240, 320, 40);
                break;
            }
            case 5: {
                g.drawImage(menuImages[8], 33, 270, 20);
                g.setColor(16777215);
                // Anchor 33 is BOTTOM|HCENTER, centring the prompt at x 120 just above y 296.
                g.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", 120, 296, 33);
                g.drawImage(menuImages[12], 0, 320, 36);
                g.drawImage(menuImages[13], 240, 320, 40);
            }
        }
        // The message and fade are drawn over the screen. The white flash is drawn last, covering
        // even the fade.
        if (GameCore.instance.hasMessage) {
            GameCore.instance.paintMessage(g);
        }
        GameCore.instance.paintFade(g);
        if (flashFrames > 0) {
            --flashFrames;
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 320);
        }
    }

    /**
     * Mode -1 replaces menuImages with a new array and loads 6 to 8. Mode 0 loads buttons, arrows,
     * cursor and corner images unless menuImages[13] exists. Modes 2 and 3 load once per instance,
     * and mode 4 reloads on every call. A failure prints a trace and leaves the rest of that batch
     * null.
     */
    private void loadImages(int n) {
        int i;
        try {
            if (n == -1) {
                menuImages = new Image[14];
                for (i = 6; i < 9; ++i) {
                    menuImages[i] = Image.createImage("/menu/menu_" + i + ".png");
                }
            } else if (n == 0) {
                if (menuImages[13] == null) {
                    int j;
                    buttonImages = new Image[7];
                    for (i = 0; i < 2; ++i) {
                        buttonImages[i] = Image.createImage("/menu/menu_" + i + ".png");
                    }
                    // Carousel entry 2 uses menu_9, so files 2 to 5 shift up to entries 3 to 6.
                    buttonImages[2] = Image.createImage("/menu/menu_9.png");
                    for (j = 2; j < 6; ++j) {
                        buttonImages[j + 1] = Image.createImage("/menu/menu_" + j + ".png");
                    }
                    menuImages[9] = Image.createImage("/menu/jiatou2.png");
                    menuImages[10] = Image.createImage("/menu/jiatou.png");
                    menuImages[11] = Image.createImage("/menu/xuanze.png");
                    menuImages[12] = Image.createImage("/menu/c1.png");
                    menuImages[13] = Image.createImage("/menu/c2.png");
                }
            } else if (n == 2) {
                if (optionImages == null) {
                    optionImages = new Image[14];
                    optionImages[0] = Image.createImage("/menu/op1.png");
                    optionImages[1] = Image.createImage("/menu/op2.png");
                    for (i = 0; i < 8; ++i) {
                        optionImages[i + 2] = Image.createImage("/gameMenu/1_" + i + ".png");
                    }
                    for (i = 0; i < 4; ++i) {
                        optionImages[i + 10] = Image.createImage("/gameMenu/0_" + i + ".png");
                    }
                }
            } else if (n == 3) {
                if (helpImages == null) {
                    helpImages = new Image[9];
                    for (i = 0; i < 8; ++i) {
                        helpImages[i] = Image.createImage("/menu/help_" + i + ".png");
                    }
                    helpImages[8] = Image.createImage("/gameMenu/toumingkuang.png");
                }
            } else if (n == 4) {
                background = Image.createImage("/gameMenu/toumingkuang.png");
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("\u52a0\u8f7d\u83dc\u5355");
        }
    }

    /**
     * Clears menuImages and buttonImages only. Option, help and background images are kept.
     */
    public final void releaseImages() {
        if (menuImages != null) {
            for (int i = 0; i < menuImages.length; ++i) {
                if (menuImages[i] == null) continue;
                menuImages[i] = null;
            }
            menuImages = null;
            buttonImages = null;
        }
    }
}
