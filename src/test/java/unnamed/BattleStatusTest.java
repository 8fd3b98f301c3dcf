package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import J2ME.Phone;

/**
 * What each enemy type's strike leaves on the member it hits, and a lost battle with no save.
 * A roll of 10 hits (evasion 5) and passes every status chance.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleStatusTest {
    private static GameScreen game;
    private static Cutscene battle;

    private static void escape() throws Exception {
        World.fixDice(0);
        World.command(battle, 4);
        World.backOnTheMap();
    }

    @Test
    public void a_bandits_poisonDrainsHpWhileTheCommandsWait() throws Exception {
        World.toField();
        game = World.game;
        // Past step 98 the field has robbers and bandits; a roll of 101 gives two bandits.
        game.storyStep = 99;
        battle = World.encounter(101);
        assertEquals(1, World.enemy(battle, 0).type);
        World.fixDice(110);
        World.command(battle, 3);
        World.partyTurn(battle);
        assertEquals(1, game.scene.statusEffects[0][0]);
        final int hp = game.scene.partyStats[0][0];
        Phone.waitFor("the poison", new Phone.Check() {
            public boolean ok() {
                return game.scene.partyStats[0][0] < hp;
            }
        });
        escape();
        game.storyStep = 90;
    }

    @Test
    public void b_soldiersSealSkills() throws Exception {
        // Above level 10 the field has soldiers.
        game.scene.partyLevel[0] = 11;
        battle = World.encounter(0);
        assertEquals(2, World.enemy(battle, 0).type);
        World.fixDice(110);
        World.command(battle, 3);
        World.partyTurn(battle);
        assertEquals(1, game.scene.statusEffects[0][2]);
        World.command(battle, 1);
        Phone.press(-5);
        assertEquals(52, Phone.getInt(GameCore.instance, "messageIndex"));
        Phone.press(-5);
        Phone.press(-7);
        escape();
        game.scene.partyLevel[0] = 1;
    }

    @Test
    public void c_generalsStunForTwoTurnsAndALostBattleWithNoSaveEndsInTheMainMenu() throws Exception {
        // The story battle at step 143 has two generals; no escape there.
        game.storyBattle = true;
        game.storyStep = 143;
        game.scene.partyMaxStats[0][0] = 9000;
        game.scene.partyStats[0][0] = 9000;
        battle = World.encounter(0);
        assertEquals(3, World.enemy(battle, 0).type);
        World.fixDice(110);
        World.command(battle, 3);
        Phone.waitFor("the stun", new Phone.Check() {
            public boolean ok() {
                return game.scene.statusEffects[0][1] == 2;
            }
        });
        // The stunned member's next two turns pass to the enemies.
        World.fixDice(99);
        final int hp = game.scene.partyStats[0][0];
        Phone.waitFor("the stun to wear off", new Phone.Check() {
            public boolean ok() {
                return game.scene.statusEffects[0][1] == 0;
            }
        });
        World.partyTurn(battle);
        assertTrue(game.scene.partyStats[0][0] < hp);
        game.scene.partyStats[0][0] = 1;
        World.command(battle, 3);
        Phone.waitForScreen("MenuScreen");
        assertEquals(null, GameCore.instance.gameScreen);
    }
}
