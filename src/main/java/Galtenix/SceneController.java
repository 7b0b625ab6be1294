package Galtenix;

public final class SceneController implements RandomSource {
    public Entity scene;
    private int delay;

    public SceneController() {
        scene = null;
        delay = 0;
        scene = new Entity();
    }

    public final boolean setup(int screenWidth, int screenHeight) {
        scene.setup(240, 320, scene);
        delay = 0;
        return true;
    }

    public final void setDelay(int frames) {
        delay = frames;
    }

    public final void update() {
        if (scene.isMoving()) {
            scene.moveTowardTarget(delay, true, true, true);
        }
    }
}
