package unnamed;

import java.util.Random;

import J2ME.Phone;

/** Test steps on the map: a new game, placing the party, walking with held keys. */
final class World {
    static GameScreen game;

    /** From the start to a new game's first stage, its fade over. */
    static GameScreen newGame() throws Exception {
        Phone.toMainMenu();
        Phone.press(-5);
        Phone.waitForScreen("GameScreen");
        game = (GameScreen) Phone.screen();
        settle();
        // A step with no event, before the field's enemies change at 99.
        game.storyStep = 90;
        return game;
    }

    /** Waits for fades, exits and battles in between to end. */
    static void settle() throws Exception {
        Phone.waitFor("the world to settle", new Phone.Check() {
            public boolean ok() {
                return !GameCore.instance.transitionActive && Phone.get(game, "pendingExit") == null;
            }
        });
    }

    /** Puts the party's foot point at x, y on the current stage, the camera as a new stage sets it. */
    static void placeAt(int x, int y) throws Exception {
        game.scene.posX = x;
        game.scene.posY = y;
        game.scene.cameraX = Math.max(0, Math.min(x - 120, UiFrame.mapWidth - 240));
        game.scene.cameraY = Math.max(0, Math.min(y - 160, UiFrame.mapHeight - 320));
        game.scene.updateHistory(-2);
        ((TileMap) Phone.get(game, "tileMap")).dirty = true;
        Phone.frames(2);
    }

    /** Holds a key for about n frames, then lets go. */
    static void walk(int keyCode, int frames) throws Exception {
        Phone.hold(keyCode);
        Phone.frames(frames);
        Phone.release();
        Phone.frames(2);
    }

    /** Holds a key until the check holds, then lets go. */
    static void walkUntil(int keyCode, String what, Phone.Check check) throws Exception {
        Phone.hold(keyCode);
        try {
            Phone.waitFor(what, check);
        } finally {
            Phone.release();
        }
        Phone.frames(2);
    }

    /** Turns the party up with a short press against what stands there. */
    static void faceUp() throws Exception {
        walkUntil(-1, "the party to face up", new Phone.Check() {
            public boolean ok() {
                return game.scene.facing == 0;
            }
        });
    }

    /** Walks from x, y through the exit it reaches, until the stage has changed. */
    static void through(int keyCode, int x, int y) throws Exception {
        final int from = stage();
        placeAt(x, y);
        walkUntil(keyCode, "the next stage", new Phone.Check() {
            public boolean ok() {
                return stage() != from;
            }
        });
        settle();
    }

    static int stage() {
        return Phone.getInt(game, "stage");
    }

    private static volatile int dice;

    /** Makes every roll of UiFrame.random give value: randomExcept(except, n) then gives value % n. */
    static void fixDice(int value) {
        dice = value;
        UiFrame.random = new Random() {
            public int nextInt() {
                return dice;
            }
        };
    }

    /** From a new game to the field north of the village, standing on its open ground. */
    static void toField() throws Exception {
        toFieldGame();
        placeAt(132, 300);
    }

    static GameScreen toFieldGame() throws Exception {
        newGame();
        through(-1, 180, 60);
        return game;
    }

    static void waitForFade() throws Exception {
        Phone.waitFor("the fade", new Phone.Check() {
            public boolean ok() {
                return !GameCore.instance.transitionActive;
            }
        });
    }

    /** Takes a step on open ground with every roll at value, and waits for the battle's commands. */
    static Cutscene encounter(int value) throws Exception {
        fixDice(value);
        walkUntil(-3, "the battle", new Phone.Check() {
            public boolean ok() {
                return Phone.getInt(game, "overlayMode") == 1;
            }
        });
        Phone.waitFor("the battle's commands", new Phone.Check() {
            public boolean ok() {
                Object battle = Phone.get(game, "battle");
                return Phone.getInt(game, "overlayMode") == 1 && Phone.getInt(game, "battleStep") > 90
                        && Phone.getInt(battle, "state") == 0 && Phone.getInt(battle, "phase") == 1;
            }
        });
        return (Cutscene) Phone.get(game, "battle");
    }

    /** Waits for the party's next turn in the battle. */
    static void partyTurn(final Cutscene battle) throws Exception {
        Phone.waitFor("the party's turn", new Phone.Check() {
            public boolean ok() {
                return Phone.getInt(battle, "state") == 0 && Phone.getInt(battle, "phase") == 1;
            }
        });
    }

    /** Picks a command on the battle's bar: 0 attack, 1 skill, 2 item, 3 defend, 4 escape. */
    static void command(final Cutscene battle, int command) throws Exception {
        partyTurn(battle);
        for (int i = 0; i < 5 && Phone.getInt(battle, "cursorPos") != command; i++) {
            Phone.press(-4);
        }
        org.junit.Assert.assertEquals(command, Phone.getInt(battle, "cursorPos"));
        Phone.press(-5);
        // The bar slides away (phase 2), then the command's step begins.
        Phone.waitFor("the command's step", new Phone.Check() {
            public boolean ok() {
                return Phone.getInt(battle, "phase") != 2 || Phone.getInt(battle, "state") != 0;
            }
        });
    }

    static int battleState(Cutscene battle) {
        return Phone.getInt(battle, "state");
    }

    static J2ME.Sprite enemy(Cutscene battle, int index) {
        return ((J2ME.Sprite[]) Phone.get(battle, "enemies"))[index];
    }

    static void backOnTheMap() throws Exception {
        Phone.waitFor("the map", new Phone.Check() {
            public boolean ok() {
                return Phone.getInt(game, "overlayMode") == 0 && !game.scene.battleMode;
            }
        });
    }
}
