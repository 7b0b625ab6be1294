package game.battle;

public final class LevelSetup implements Galtenix.RandomSource {

    private boolean done;
    private int stage;
    public PopupScene engine = new PopupScene();

    public final boolean isDone() { return done; }
    public final int getStage() { return stage; }

    public final void update(int x, int y, int dir) {
        if (dir == 2) engine.mirror();
        engine.position.setPosition(x, y);
    }

    public final boolean configure(Galtenix.ImageCache cache, int stageNo,
                                    Galtenix.Entity camera, int itemType) {
        done = false;
        stage = itemType;

        int[] images = new int[5];
        int[] positions = new int[3];
        positions[0] = 1;
        positions[1] = 2;
        positions[2] = 3;
        int[] labelFrames = new int[1];
        labelFrames[0] = 199;

        switch (itemType) {
            case 16:
                images[0] = 5; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 156;
                engine.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                engine.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                engine.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                engine.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                engine.posY = 19; engine.posX = 15;
                break;
            case 17:
                images[0] = 5; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 161;
                engine.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                engine.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                engine.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                engine.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                engine.posY = 19; engine.posX = 15;
                break;
            case 18:
                images[0] = 6; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 157;
                engine.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                engine.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                engine.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                engine.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                engine.posY = 34; engine.posX = 14;
                break;
            case 19:
                images[0] = 6; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 158;
                engine.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                engine.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                engine.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                engine.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                engine.posY = 22; engine.posX = 15;
                break;
            case 20:
                images[0] = 6; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 159;
                engine.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                engine.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                engine.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                engine.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                engine.posY = 15; engine.posX = 19;
                break;
            case 21:
                images[0] = 6; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 163;
                engine.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                engine.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                engine.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                engine.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                engine.posY = 24; engine.posX = 20;
                break;
            case 22:
                images[0] = 6; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 162;
                engine.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                engine.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                engine.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                engine.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                engine.posY = 22; engine.posX = 13;
                break;
            case 23:
                images[0] = 6; images[1] = 127;
                images[2] = 128; images[3] = 129; images[4] = 160;
                engine.start((byte) 16, cache, images, 40, 30, labelFrames, 30, 6, camera);
                engine.setScriptEntry((byte) 0, 0, 0, 4, (byte) 2);
                engine.setScriptEntry((byte) 84, 1, 3, 4, (byte) 1);
                engine.setScriptEntry((byte) 81, 4, 4, 1, (byte) 2);
                engine.posY = 11; engine.posX = 10;
                break;
        }
        return true;
    }

    public final void finish() { done = true; }
}
