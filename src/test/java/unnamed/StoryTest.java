/*
 * These tests run in name order and share one game. Each test continues from the story step and
 * position the previous test left. The party walks up column 180 of map 0 and meets one event
 * after another at y 330, 256, 208, 160, 132, 108 and 84. A story battle then follows on stage 2.
 * The helpers wait on the game's fields, read by name, for an event to start or end, a battle
 * overlay to open, or a message with a given index to show.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import J2ME.Phone;

/** Map 0's chain of story events, from a new game, each fired by walking into it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    /**
     * Set only by the first test; every later test depends on the NAME_ASCENDING order and on what
     * the tests before it did.
     */
    private static GameScreen game;

    /** Walks up from x, y until the event of the current step has fired and ended. */
    private static void walkInto(int x, int y) throws Exception {
        // The step is captured before moving, so the check can treat a changed step as a fired
        // event. Some events only show a message and move the step without keeping an event
        // object.
        final int step = game.storyStep;
        World.placeAt(x, y);
        Phone.hold(-1);
        // Any one of three signs ends the walk: an event object exists, the step has moved, or an
        // overlay is open. Overlay mode 1 is the battle, as battle() waits for.
        Phone.waitFor("the event of step " + step, new Phone.Check() {
            public boolean ok() {
                return Phone.get(game, "event") != null || game.storyStep != step
                        || Phone.getInt(game, "overlayMode") != 0;
            }
        });
        // Releasing the up key first keeps the party from walking past the event while the last
        // frames run.
        Phone.release();
        // The frame that fired the event finishes.
        Phone.frames(2);
    }

    /**
     * Returns only once overlay mode 1 is up, so the battle object read by name belongs to the
     * fight that just began.
     */
    private static Cutscene battle() throws Exception {
        Phone.waitFor("the battle", new Phone.Check() {
            public boolean ok() {
                return Phone.getInt(game, "overlayMode") == 1;
            }
        });
        return (Cutscene) Phone.get(game, "battle");
    }

    /**
     * An event is over when the game's event field is back to null.
     */
    private static void eventOver() throws Exception {
        Phone.waitFor("the event to end", new Phone.Check() {
            public boolean ok() {
                return Phone.get(game, "event") == null;
            }
        });
    }

    /**
     * The step is checked after the confirm press, so message-driven steps are expected to advance
     * only once their message is dismissed.
     */
    private static void dismiss(int expectedStep) throws Exception {
        assertTrue(GameCore.instance.hasMessage);
        Phone.press(-5);
        assertEquals(expectedStep, game.storyStep);
    }

    @Test
    public void a_theFirstStepOfANewGameShowsTheOpeningInterlude() throws Exception {
        game = World.newGame();
        // newGame leaves the step at 90, a step with no event. Setting it to 0 here makes the
        // opening interlude fire on the first walk up.
        game.storyStep = 0;
        World.walkUntil(-1, "the interlude", new Phone.Check() {
            public boolean ok() {
                return Phone.get(game, "event") != null;
            }
        });
        assertFalse(GameCore.instance.storyFinished);
        eventOver();
        assertEquals(1, game.storyStep);
    }

    @Test
    public void b_anActorLooksAroundAndWalksWhileTheCameraLooksOn() throws Exception {
        walkInto(180, 330);
        // The camera pans to the actor and back to where the pan began.
        int cameraY = Phone.getInt(game.scene, "startY");
        Phone.waitFor("the actor to look around", new Phone.Check() {
            public boolean ok() {
                return Phone.getInt(game, "eventPhase") == 2;
            }
        });
        Npc actor = (Npc) ((Vector) Phone.get(game, "actors")).elementAt(0);
        assertTrue(actor.active);
        eventOver();
        // The actor is expected to end 96 pixels right of 144, at x 240.
        assertEquals(144 + 96, Phone.getInt(actor, "x"));
        assertEquals(2, game.storyStep);
        assertEquals(cameraY, game.scene.cameraY);
    }

    @Test
    public void c_aFallenActorLiesDead() throws Exception {
        walkInto(180, 256);
        eventOver();
        Vector actors = (Vector) Phone.get(game, "actors");
        // The fallen actor is the one appended last to the actors vector.
        assertTrue(((Npc) actors.lastElement()).dead);
        assertEquals(96, Phone.getInt(actors.lastElement(), "x"));
        assertEquals(3, game.storyStep);
    }

    private static void waitForMessage(final int index) throws Exception {
        Phone.waitFor("message " + index, new Phone.Check() {
            public boolean ok() {
                return GameCore.instance.hasMessage && Phone.getInt(GameCore.instance, "messageIndex") == index;
            }
        });
    }

    @Test
    public void d_theTutorialBattleLeadsThroughItsFourLessonsAndMovesTheStoryTo38() throws Exception {
        // With every roll at 99, randomExcept(except, n) returns 99 % n. The lessons therefore
        // play out the same way on each run.
        World.fixDice(99);
        walkInto(180, 208);
        final Cutscene battle = battle();
        assertTrue(game.tutorialBattle);
        waitForMessage(18);
        assertEquals(3, Phone.getInt(battle, "enemyCount"));
        Phone.press(-5);
        // Keys other than confirm wait while the lessons run.
        Phone.press(-4);
        assertEquals(0, Phone.getInt(battle, "cursorPos"));
        // Lesson one: an attack fells enemy 0 before message 19 shows.
        World.command(battle, 0);
        Phone.press(-5);
        waitForMessage(19);
        assertTrue(World.enemy(battle, 0).hp <= 0);
        Phone.press(-5);
        // Lesson two: the skill needs two more confirms after the command, and fells enemy 1
        // before message 20.
        World.command(battle, 1);
        Phone.press(-5);
        Phone.press(-5);
        waitForMessage(20);
        assertTrue(World.enemy(battle, 1).hp <= 0);
        Phone.press(-5);
        // Lessons three and four: defend leads to message 21, then item takes two confirms.
        World.command(battle, 3);
        waitForMessage(21);
        Phone.press(-5);
        World.command(battle, 2);
        Phone.press(-5);
        Phone.press(-5);
        // After the lessons the commands are free: the last robber falls to an attack.
        World.command(battle, 0);
        Phone.press(-5);
        Phone.waitFor("the story's next step", new Phone.Check() {
            public boolean ok() {
                return game.storyStep == 38;
            }
        });
        assertFalse(game.tutorialBattle);
        // Stat 0 of member 0 is 600 after the battle; the salve test in WorldTest heals 60 % of
        // this value. Stat 2 at 60 is the base the sword adds 15 to there.
        assertEquals(600, game.scene.partyStats[0][0]);
        assertEquals(60, game.scene.partyStats[0][2]);
        World.backOnTheMap();
    }

    @Test
    public void e_stepThirtyEightsGiftsFollowAtOnce() throws Exception {
        waitForMessage(12);
        // Slot 12 holds the text on screen. Step 38's gifts copy messages 22 to 27 into it one
        // after another, each confirm showing the next.
        assertEquals(GameCore.instance.messages[22], GameCore.instance.messages[12]);
        assertEquals(5, game.scene.getItemCount(1, 0));
        assertEquals(5, game.scene.getItemCount(3, 0));
        assertEquals(1, game.scene.getItemCount(24, 1));
        assertEquals(1, game.scene.getItemCount(39, 2));
        assertEquals(200, game.scene.money);
        for (int i = 23; i < 28; i++) {
            Phone.press(-5);
            assertEquals(GameCore.instance.messages[i], GameCore.instance.messages[12]);
        }
        // Confirming the sixth gift text moves the story to 39.
        dismiss(39);
        assertFalse(GameCore.instance.hasMessage);
    }

    @Test
    public void f_aQuestIsAccepted() throws Exception {
        walkInto(180, 160);
        assertEquals(0, game.scene.currentQuest);
        // Quest 0 becomes current with flag 1 when accepted. Completion below sets its flag to 2
        // and the current quest back to -1.
        assertEquals(1, game.scene.questFlags[0]);
        assertEquals(28, Phone.getInt(GameCore.instance, "messageIndex"));
        dismiss(40);
    }

    @Test
    public void g_aMemberJoins() throws Exception {
        walkInto(180, 132);
        eventOver();
        assertEquals(2, game.scene.partySize);
        assertEquals(1, game.scene.getPartySlot(1));
        assertNotNull(game.scene.partySprites[1]);
        assertEquals(41, game.storyStep);
    }

    @Test
    public void h_theQuestIsCompleted() throws Exception {
        walkInto(180, 108);
        assertEquals(2, game.scene.questFlags[0]);
        assertEquals(-1, game.scene.currentQuest);
        assertEquals(36, Phone.getInt(GameCore.instance, "messageIndex"));
        dismiss(42);
    }

    @Test
    public void i_aMemberLeavesAndTheStoryMovesToTheNextStepWithAnEvent() throws Exception {
        walkInto(180, 84);
        assertEquals(1, game.scene.partySize);
        assertNull(game.scene.partySprites[1]);
        assertEquals(32, Phone.getInt(GameCore.instance, "messageIndex"));
        // Dismissing this message jumps the step from 42 straight to 54.
        dismiss(54);
    }

    @Test
    public void j_theStoryBattleAtStep54CannotBeEscapedAndWinningMovesTheStoryOn() throws Exception {
        // Walking up out of map 0 at 180, 60 leads to stage 2, where the step 54 battle waits.
        World.through(-1, 180, 60);
        assertEquals(2, World.stage());
        walkInto(192, 340);
        final Cutscene battle = battle();
        assertTrue(game.storyBattle);
        World.partyTurn(battle);
        assertEquals(2, Phone.getInt(battle, "enemyCount"));
        World.command(battle, 4);
        // The escape command records result 2. The fight goes on, since the skill turn below is
        // still taken.
        assertEquals(2, Phone.getInt(battle, "resultIndex"));
        // Both enemies are left at 1 hp and member 0 is given skill slot 1 and 50 in stat 1, so
        // one skill turn is set up to end the fight.
        World.enemy(battle, 0).hp = 1;
        World.enemy(battle, 1).hp = 1;
        game.scene.partySkills[0][1] = 1;
        game.scene.partyStats[0][1] = 50;
        World.command(battle, 1);
        Phone.press(-2);
        Phone.press(-5);
        // Each level-up the victory brings waits for confirm.
        Phone.waitFor("the story's next step", new Phone.Check() {
            // The check confirms any message it finds, so however many level-up messages the win
            // brings are cleared while waiting for step 55.
            public boolean ok() throws Exception {
                if (GameCore.instance.hasMessage) {
                    Phone.press(-5);
                }
                return game.storyStep == 55;
            }
        });
        assertFalse(game.storyBattle);
        World.backOnTheMap();
    }
}
