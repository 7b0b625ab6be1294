/*
 * Owns a camera entity that update moves toward its target, passing delay, on each call while it
 * is moving. setup fixes the camera at 240 by 320 and clears delay.
 */
package Galtenix;

public final class SceneController implements RandomSource {
    public Entity camera;
    private int delay;

    public SceneController() {
        camera = null;
        delay = 0;
        camera = new Entity();
    }

    public final boolean setup(int screenWidth, int screenHeight) {
        camera.setup(240, 320, camera);
        delay = 0;
        return true;
    }

    public final void setDelay(int frames) {
        delay = frames;
    }

    public final void update() {
        if (camera.isMoving()) {
            camera.moveTowardTarget(delay, true, true, true);
        }
    }
}
