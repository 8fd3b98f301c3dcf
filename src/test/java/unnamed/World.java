package unnamed;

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

    static int stage() {
        return Phone.getInt(game, "stage");
    }
}
