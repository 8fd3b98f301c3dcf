/*
 * Checks one save and two loads across three ordered tests that share the saved PlayerData and
 * story step through static fields. a_ starts a game on the field, changes every value the save
 * writes and saves to the second slot with the left soft key; b_ goes back to the main menu,
 * continues from that slot and compares each loaded value with the kept object; c_ loses a battle
 * and, from the defeat prompt, first picks the empty first slot and then the saved one. list
 * flattens the inventory vectors so they compare as arrays.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import J2ME.Phone;

/** Saving on the map, continuing from the main menu and loading after a lost battle. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    /**
     * The PlayerData the game held when it saved; b_ compares the loaded copy against it, and c_
     * checks the story step kept beside it.
     */
    private static PlayerData saved;
    private static int savedStep;

    private static int[] list(Vector items) {
        // Two entries per Point, tileX then tileY, so two vectors match only if they hold the same
        // pairs in the same order.
        int[] pairs = new int[items.size() * 2];
        for (int i = 0; i < items.size(); i++) {
            pairs[2 * i] = ((Point) items.elementAt(i)).tileX;
            pairs[2 * i + 1] = ((Point) items.elementAt(i)).tileY;
        }
        return pairs;
    }

    /** Gives every value PlayerData.save writes something other than a new game's. */
    private static void changeEverything(PlayerData party) {
        party.addMember(2);
        party.money = 1234;
        party.skillPoints = 56;
        party.energy = 7;
        party.stamina = 8;
        party.partyExp[2] = 33;
        party.partyLevel[0] = 4;
        party.expThresholds[1] = 99;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 6; j++) {
                // Every member and stat gets a distinct value, so a swapped row or column fails
                // the compare: member 2's stat 3 is 100 + 20 + 3 = 123, its maximum 223 and its
                // upgrade level 5.
                party.partyStats[i][j] = 100 + 10 * i + j;
                party.partyMaxStats[i][j] = 200 + 10 * i + j;
                party.upgradeLevels[i][j] = i + j;
            }
        }
        party.partySkills[2][3] = 1;
        party.partyEquips[0][0] = 24;
        party.questFlags[7] = 2;
        party.questFlags[49] = 1;
        party.addItem(1, 5, 0);
        party.addItem(25, 1, 1);
        party.addItem(39, 2, 2);
        party.addItem(49, 1, 3);
        party.currentQuest = 3;
    }

    @Test
    public void a_theLeftSoftKeySavesToTheChosenSlotWithTodaysDate() throws Exception {
        GameScreen game = World.toFieldGame();
        saved = game.scene;
        changeEverything(saved);
        // Facing up before saving; b_ expects facing 0 after the load.
        World.placeAt(228, 180);
        World.faceUp();
        game.storyStep = 41;
        savedStep = game.storyStep;
        // -6 opens the slot list, -2 moves the cursor from slot 0 to slot 1 and -5 saves, which
        // shows message 13.
        Phone.press(-6);
        Phone.press(-2);
        assertEquals(1, GameCore.instance.selectedSlot);
        Phone.press(-5);
        assertEquals(13, Phone.getInt(GameCore.instance, "messageIndex"));
        assertTrue(GameCore.instance.hasSaveData(3));
        assertFalse(GameCore.instance.hasSaveData(2));
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), GameCore.instance.saveDates[1][0]);
        // Calendar counts months from 0, so one is added to compare with the stored month: March
        // is 2 in Calendar and 3 in saveDates.
        assertEquals(today.get(Calendar.MONTH) + 1, GameCore.instance.saveDates[1][1]);
        assertEquals(today.get(Calendar.DAY_OF_MONTH), GameCore.instance.saveDates[1][2]);
        Phone.press(-5);
    }

    @Test
    public void b_continueOpensTheSlotWithEverythingSaveWrote() throws Exception {
        // Scene 3 leads to the main menu; from the first entry -4 reaches Continue, and state 1 is
        // its slot list.
        GameCore.instance.switchScene(3);
        Phone.waitForScreen("MenuScreen");
        World.waitForFade();
        Phone.press(-4);
        Phone.press(-5);
        Phone.waitFor("the slot list", new Phone.Check() {
            public boolean ok() {
                return Phone.getInt(Phone.screen(), "state") == 1;
            }
        });
        World.waitForFade();
        // One -2 from slot 0 selects slot 1, the one a_ saved to.
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitForScreen("GameScreen");
        GameScreen game = (GameScreen) Phone.screen();
        // World.game now points at the loaded screen, so c_'s World helpers act on it.
        World.game = game;
        PlayerData loaded = game.scene;
        assertEquals(0, ((SceneData) Phone.get(game, "sceneData")).sceneId);
        assertEquals(2, World.stage());
        assertEquals(savedStep, game.storyStep);
        // Positions come back snapped to the 24 px grid.
        assertEquals((saved.posX + 12) / 24 * 24, loaded.posX);
        assertEquals((saved.posY + 12) / 24 * 24, loaded.posY);
        assertEquals(saved.cameraX, loaded.cameraX);
        assertEquals(saved.cameraY, loaded.cameraY);
        assertEquals(saved.money, loaded.money);
        assertEquals(saved.skillPoints, loaded.skillPoints);
        assertEquals(saved.energy, loaded.energy);
        assertEquals(saved.stamina, loaded.stamina);
        assertEquals(saved.facing, loaded.facing);
        assertEquals(0, loaded.facing);
        assertEquals(saved.partySize, loaded.partySize);
        for (int i = 0; i < 3; i++) {
            assertEquals(saved.getPartySlot(i), loaded.getPartySlot(i));
            assertArrayEquals(saved.partyStats[i], loaded.partyStats[i]);
            assertArrayEquals(saved.partyMaxStats[i], loaded.partyMaxStats[i]);
            assertArrayEquals(saved.upgradeLevels[i], loaded.upgradeLevels[i]);
            assertArrayEquals(saved.partySkills[i], loaded.partySkills[i]);
            assertArrayEquals(saved.partyEquips[i], loaded.partyEquips[i]);
        }
        assertArrayEquals(saved.partyExp, loaded.partyExp);
        assertArrayEquals(saved.partyLevel, loaded.partyLevel);
        assertArrayEquals(saved.expThresholds, loaded.expThresholds);
        assertArrayEquals(saved.questFlags, loaded.questFlags);
        assertArrayEquals((Object[]) Phone.get(saved, "positionHistory"), (Object[]) Phone.get(loaded, "positionHistory"));
        assertArrayEquals(list(saved.items), list(loaded.items));
        assertArrayEquals(list(saved.weapons), list(loaded.weapons));
        assertArrayEquals(list(saved.armors), list(loaded.armors));
        assertArrayEquals(list(saved.accessories), list(loaded.accessories));
        assertArrayEquals(list((Vector) Phone.get(saved, "keyItems")), list((Vector) Phone.get(loaded, "keyItems")));
        assertEquals(saved.currentQuest, loaded.currentQuest);
        // The member who joined has her sprite again.
        assertTrue(loaded.partySprites[2] != null);
        World.waitForFade();
    }

    @Test
    public void c_afterALostBattleAnEmptySlotSaysSoAndAFilledOneLoads() throws Exception {
        final GameScreen game = World.game;
        World.placeAt(132, 300);
        Cutscene battle = World.encounter(0);
        // No evasion left, one hp each.
        game.scene.partyStats[0][0] = 1;
        game.scene.partyStats[2][0] = 1;
        game.scene.partyStats[0][5] = 0;
        game.scene.partyStats[2][5] = 0;
        World.fixDice(99);
        // The members defend until the robber's strikes have finished them both.
        for (int i = 0; i < 400 && Phone.getInt(battle, "state") != 15; i++) {
            if (Phone.getInt(battle, "state") == 0 && Phone.getInt(battle, "phase") == 1) {
                World.command(battle, 3);
            }
            Phone.frames(1);
        }
        assertEquals(15, Phone.getInt(battle, "state"));
        // -6 opens the load choice; slot 0 is set directly and, being empty, gives message 14,
        // which -5 dismisses before -2 moves to slot 1 and -5 loads it.
        Phone.press(-6);
        GameCore.instance.selectedSlot = 0;
        Phone.press(-5);
        assertEquals(14, Phone.getInt(GameCore.instance, "messageIndex"));
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
        // Waits for a GameScreen other than the one of the lost battle, then checks that the story
        // step and money from a_ came back and that battle mode is off.
        Phone.waitFor("the loaded game", new Phone.Check() {
            public boolean ok() {
                return Phone.screen() instanceof GameScreen && Phone.screen() != game;
            }
        });
        GameScreen loaded = (GameScreen) Phone.screen();
        assertEquals(savedStep, loaded.storyStep);
        assertEquals(1234, loaded.scene.money);
        assertFalse(loaded.scene.battleMode);
    }
}
