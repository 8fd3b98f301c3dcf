package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import J2ME.Phone;

/**
 * Battles on the field: encounters, commands, the enemies' turn, victory and the rules behind
 * them. Rolls are fixed through UiFrame.random; a roll of 99 neither misses nor crits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    private static GameScreen game;
    private static Cutscene battle;

    @Test
    public void a_aStepOnOpenGroundStartsABattleAndEscapeBringsTheMapBack() throws Exception {
        World.toField();
        game = World.game;
        assertEquals(2, World.stage());
        battle = World.encounter(0);
        assertTrue(game.scene.battleMode);
        // A roll of 0 gives one robber against a party of one.
        assertEquals(1, Phone.getInt(battle, "enemyCount"));
        assertEquals(135, World.enemy(battle, 0).hp);
        int x = game.scene.posX;
        int y = game.scene.posY;
        World.command(battle, 4);
        World.backOnTheMap();
        assertEquals(x, game.scene.posX);
        assertEquals(y, game.scene.posY);
        assertNotNull(((TileMap) Phone.get(game, "tileMap")).sheet);
        // The party's sprite is back, standing the way it walked when the battle began.
        assertEquals(4, game.scene.partySprites[0].getAction());
    }

    @Test
    public void b_anAttackHitsTheChosenEnemyAndItsAttackLessDefenceComesBack() throws Exception {
        // A roll of 1 gives two robbers.
        battle = World.encounter(1);
        World.fixDice(99);
        World.command(battle, 0);
        Phone.press(-2);
        Phone.press(-5);
        World.partyTurn(battle);
        assertEquals(135, World.enemy(battle, 0).hp);
        assertEquals(135 - 60, World.enemy(battle, 1).hp);
        // Each robber strikes with 45 + 45 * (99 % 30 + 30) / 100 = 62 against defence 25.
        assertEquals(600 - 2 * (62 - 25), game.scene.partyStats[0][0]);
    }

    @Test
    public void c_defendingHalvesTheHitsUntilTheNextTurn() throws Exception {
        int hp = game.scene.partyStats[0][0];
        World.command(battle, 3);
        World.partyTurn(battle);
        assertEquals(hp - 2 * ((62 - 25) / 2), game.scene.partyStats[0][0]);
    }

    @Test
    public void d_aLowRollMissesAndOneBelowTheCriticalRateDoublesTheHit() throws Exception {
        int hp = game.scene.partyStats[0][0];
        // Roll 10: over the robbers' evasion of 5, under the hero's critical rate of 30.
        World.fixDice(110);
        World.command(battle, 0);
        Phone.press(-5);
        Phone.waitFor("the enemies' turn", new Phone.Check() {
            public boolean ok() {
                return World.battleState(battle) == 6;
            }
        });
        assertEquals(135 - 2 * 60, World.enemy(battle, 0).hp);
        // Roll 0: under the hero's evasion of 5, so both strikes miss.
        World.fixDice(100);
        World.partyTurn(battle);
        assertEquals(hp, game.scene.partyStats[0][0]);
    }

    private static void confirm(int message) throws Exception {
        assertTrue(GameCore.instance.hasMessage);
        assertEquals(message, Phone.getInt(GameCore.instance, "messageIndex"));
        Phone.press(-5);
        assertFalse(GameCore.instance.hasMessage);
    }

    private static void waitForState(final int state) throws Exception {
        Phone.waitFor("battle state " + state, new Phone.Check() {
            public boolean ok() {
                return World.battleState(battle) == state;
            }
        });
    }

    @Test
    public void e_skillsNeedLearningMpAndNoSealAndCancellingRefundsTheMp() throws Exception {
        World.command(battle, 1);
        assertEquals(2, World.battleState(battle));
        Phone.press(-2);
        Phone.press(-5);
        confirm(6);
        Phone.press(-1);
        game.scene.partyStats[0][1] = 10;
        Phone.press(-5);
        confirm(2);
        game.scene.partyStats[0][1] = 50;
        game.scene.statusEffects[0][2] = 1;
        Phone.press(-5);
        confirm(52);
        game.scene.statusEffects[0][2] = 0;
        Phone.press(-5);
        assertEquals(8, World.battleState(battle));
        assertEquals(50 - 25, game.scene.partyStats[0][1]);
        Phone.press(-7);
        assertEquals(50, game.scene.partyStats[0][1]);
        assertEquals(0, World.battleState(battle));
    }

    @Test
    public void f_aCriticalAllEnemySkillDoublesEachEnemysDamageOnce() throws Exception {
        World.partyTurn(battle);
        World.enemy(battle, 0).hp = 500;
        World.enemy(battle, 1).hp = 500;
        game.scene.partySkills[0][1] = 1;
        World.fixDice(110);
        World.command(battle, 1);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(50 - 30, game.scene.partyStats[0][1]);
        waitForState(6);
        // Three bursts of 60 * 6 / 10 = 36, each doubled.
        assertEquals(500 - 3 * 72, World.enemy(battle, 0).hp);
        assertEquals(500 - 3 * 72, World.enemy(battle, 1).hp);
    }

    private static void pickItem(int id) throws Exception {
        World.command(battle, 2);
        int[] selection = (int[]) Phone.get(battle, "selection");
        for (int i = 0; i < 9 && ((Point) game.scene.items.elementAt(selection[0])).tileX != id; i++) {
            Phone.press(-2);
        }
        assertEquals(id, ((Point) game.scene.items.elementAt(selection[0])).tileX);
        Phone.press(-5);
    }

    @Test
    public void g_itemsRestoreOneOrAllAndAreRefusedWhereTheyDoNothing() throws Exception {
        World.fixDice(99);
        World.partyTurn(battle);
        // Two of each: using up a stack blocks items for the rest of the member's turn.
        game.scene.addItem(14, 2, 0);
        game.scene.addItem(18, 2, 0);
        game.scene.addItem(1, 2, 0);
        game.scene.addItem(4, 1, 0);
        // An antidote on a member who is not poisoned, a revival on one standing.
        pickItem(14);
        Phone.press(-5);
        confirm(11);
        pickItem(18);
        Phone.press(-5);
        confirm(9);
        assertEquals(2, game.scene.getItemCount(14, 0));
        assertEquals(2, game.scene.getItemCount(18, 0));
        // A herb heals 30 % of the member's 600.
        game.scene.partyStats[0][0] = 100;
        pickItem(1);
        Phone.press(-5);
        assertEquals(100 + 180, game.scene.partyStats[0][0]);
        assertEquals(1, game.scene.getItemCount(1, 0));
        World.partyTurn(battle);
        // The elixir works on the whole party at once, with no member to choose.
        game.scene.partyStats[0][0] = 100;
        game.scene.partyStats[0][1] = 0;
        pickItem(4);
        assertEquals(100 + 300, game.scene.partyStats[0][0]);
        assertEquals(25, game.scene.partyStats[0][1]);
        assertEquals(0, game.scene.getItemCount(4, 0));
    }

    @Test
    public void h_victoryPaysMoneyExperienceAndPointsAndShowsEachLevelUp() throws Exception {
        World.partyTurn(battle);
        World.enemy(battle, 0).hp = 1;
        World.enemy(battle, 1).hp = 1;
        game.scene.partySkills[0][1] = 1;
        game.scene.partyStats[0][1] = 50;
        int money = game.scene.money;
        World.command(battle, 1);
        Phone.press(-2);
        Phone.press(-5);
        waitForState(13);
        assertEquals(money + 2 * 20, game.scene.money);
        assertEquals(2 * 5, game.scene.skillPoints);
        // 2 * 80 experience takes the hero from level 1 over 50 and 60 to level 3.
        assertEquals("余天琪从1级升至2级!", GameCore.instance.messages[12]);
        Phone.press(-5);
        Phone.waitFor("the second level-up", new Phone.Check() {
            public boolean ok() {
                return "余天琪从2级升至3级!".equals(GameCore.instance.messages[12]);
            }
        });
        assertEquals(3, game.scene.partyLevel[0]);
        Phone.press(-5);
        World.backOnTheMap();
    }

    @Test
    public void i_aPoisonedMemberLyingAtZeroPassesNoOtherMembersTurn() throws Exception {
        // Members 0 and 2: party positions 0 and 1.
        game.scene.addMember(2);
        battle = World.encounter(1);
        World.fixDice(99);
        game.scene.statusEffects[2][0] = 1;
        game.scene.partyStats[2][0] = 0;
        // Two status ticks, 31 frames apart.
        Phone.frames(80);
        assertEquals(0, World.battleState(battle));
        assertEquals(0, Phone.getInt(battle, "heroIndex"));
        game.scene.statusEffects[2][0] = 0;
        game.scene.partyStats[2][0] = 790;
    }

    @Test
    public void j_memberTwosCureCostsItsOwnMpAndWholePartyItemsRestoreEveryMemberOnce() throws Exception {
        World.command(battle, 3);
        World.partyTurn(battle);
        assertEquals(1, Phone.getInt(battle, "heroIndex"));
        // Member 2's cure, on member 0, costs member 2's 25.
        game.scene.statusEffects[0][0] = 1;
        game.scene.partySkills[2][1] = 1;
        game.scene.partyStats[2][1] = 100;
        World.command(battle, 1);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(12, World.battleState(battle));
        Phone.press(-5);
        assertEquals(100 - 25, game.scene.partyStats[2][1]);
        World.partyTurn(battle);
        assertEquals(0, game.scene.statusEffects[0][0]);
        // The elixir restores half of each member's own maximum, once.
        game.scene.partyStats[0][0] = 100;
        game.scene.partyStats[2][0] = 100;
        game.scene.addItem(4, 2, 0);
        pickItem(4);
        assertEquals(100 + game.scene.partyMaxStats[0][0] / 2, game.scene.partyStats[0][0]);
        assertEquals(100 + 790 / 2, game.scene.partyStats[2][0]);
    }
}
