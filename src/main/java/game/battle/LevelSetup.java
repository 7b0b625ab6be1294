/*
 * Prepares a PopupScene for one of eight item types and tracks a done flag. configure clears the
 * flag, stores the type, builds a five-entry image list, starts the popup with fixed arguments,
 * adds three script entries and sets an open size. place then mirrors the popup when asked and
 * sets its position, and finish sets the flag that isDone reports.
 */
package game.battle;

public final class LevelSetup implements Galtenix.RandomSource {

    /**
     * False from each configure call until finish is called.
     */
    private boolean done;
    private int itemType;
    /**
     * Created once per LevelSetup, so every configure call reuses the same scene.
     */
    public PopupScene popup = new PopupScene();

    public final boolean isDone() { return done; }
    public final int getItemType() { return itemType; }

    /**
     * Only dir == 2 calls mirror, and it does so before positioning; each such call invokes mirror
     * again rather than checking whether the popup is already mirrored.
     */
    public final void place(int x, int y, int dir) {
        if (dir == 2) popup.mirror();
        popup.position.setPosition(x, y);
    }

    public final boolean configure(Galtenix.ImageCache cache, int stageNo,
                                    Galtenix.Entity camera, int itemType) {
        // Clearing the flag first lets a reused instance report not done until finish runs again.
        done = false;
        this.itemType = itemType;

        // Entry 0 is 5 for types 16 and 17 and 6 for types 18 to 23. Entries 1 to 3 are always
        // 127, 128 and 129, and entry 4 differs per type; for example, type 18 yields {6, 127,
        // 128, 129, 157}.
        int[] images = new int[5];
        int[] positions = new int[3];
        positions[0] = 1;
        positions[1] = 2;
        positions[2] = 3;
        int[] labelFrames = new int[1];
        labelFrames[0] = 199;

        // A type outside 16 to 23 matches no case, so the popup is not started, no script entries
        // are added, and the open size keeps any earlier value, while itemType still holds the
        // unmatched type.
        switch (itemType) {
            case 16:
                images[0] = 5; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 156;
                popup.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                popup.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                popup.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                popup.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                // Apart from the images, the cases differ only in this open size; for example,
                // type 20 gives width 15 and height 19, which is taller than it is wide, unlike
                // most types.
                popup.openWidth = 19; popup.openHeight = 15;
                break;
            case 17:
                images[0] = 5; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 161;
                popup.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                popup.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                popup.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                popup.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                popup.openWidth = 19; popup.openHeight = 15;
                break;
            case 18:
                images[0] = 6; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 157;
                popup.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                popup.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                popup.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                popup.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                popup.openWidth = 34; popup.openHeight = 14;
                break;
            case 19:
                images[0] = 6; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 158;
                popup.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                popup.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                popup.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                popup.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                popup.openWidth = 22; popup.openHeight = 15;
                break;
            case 20:
                images[0] = 6; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 159;
                popup.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                popup.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                popup.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                popup.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                popup.openWidth = 15; popup.openHeight = 19;
                break;
            case 21:
                images[0] = 6; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 163;
                popup.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                popup.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                popup.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                popup.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                popup.openWidth = 24; popup.openHeight = 20;
                break;
            case 22:
                images[0] = 6; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 162;
                popup.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                popup.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                popup.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                popup.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                popup.openWidth = 22; popup.openHeight = 13;
                break;
            case 23:
                images[0] = 6; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 160;
                popup.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                popup.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                popup.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                popup.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                popup.openWidth = 11; popup.openHeight = 10;
                break;
        }
        // Returns true for every itemType, matched or not, so callers cannot use the result to
        // detect an unknown type.
        return true;
    }

    /**
     * Sets the flag that isDone reports; only a later configure call clears it.
     */
    public final void finish() { done = true; }
}
