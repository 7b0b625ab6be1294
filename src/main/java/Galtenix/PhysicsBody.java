/*
 * Adds integer physics to an animated sprite: a height axis with gravity and optional bounce, and
 * X and Y motion with ground friction and rebounds at the position bounds. move does one step only
 * while the body is enabled. It handles height first, so friction on X and Y depends on whether Z
 * is 0 after that step. reset zeroes all velocities and disables the body.
 */
package Galtenix;

import javax.microedition.lcdui.Graphics;

// AnimSprite with basic physics (X/Y velocity + Z-axis ballistic motion)
public class PhysicsBody extends AnimSprite {
    /**
     * Added to velocityZ on each step while the body is in the air; -4 pulls it down.
     */
    private int gravity;
    /**
     * Moves X and Y speed one unit toward zero on each step taken on the ground.
     */
    private int friction;
    private boolean enabled;
    private boolean bounces;
    /**
     * Speed is divided by this after an X or Z bounce (2 halves it) and multiplied by it in
     * launch.
     */
    private int restitution;
    private int velocityX;
    private int velocityY;
    private int velocityZ; // ballistic Z velocity

    public PhysicsBody() {
        friction = -1;
        gravity = -4;
        bounces = false;
        restitution = 0x00000002;
        enabled = false;
    }

    public final void disable() {
        enabled = false;
    }


    public final void enable() {
        enabled = true;
    }

    public final void enableBounce() {
        bounces = true;
    }

    public final boolean initFrames(ImageCache cache, int[] frameList, int width, int height, Entity camera) {
        if (!super.initFrames(cache, frameList, width, height, camera)) {
            return false;
        }
        return true;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public void draw(Graphics g) {
        super.draw(g);
    }

    // reset base state, then disable body and zero velocities
    public void reset() {
        super.reset();
        enabled = false;
        bounces = false;
        velocityX = 0x00000000;
        velocityY = 0x00000000;
        velocityZ = 0x00000000;
    }

    // set X velocity, scaled by restitution
    public final void launch(int speed) {
        // With restitution 2, launch(3) sets velocityX to 6.
        velocityX = speed * restitution;
    }

    public final void setVelocityY(int velocityY) {
        this.velocityY = velocityY;
    }

    public final void setVelocityZ(int velocityZ) {
        this.velocityZ = velocityZ;
    }

    public void release() {
        super.release();
    }

    // full physics tick: Z gravity/bounce -> X -> Y
    public void move(int delta) {
        if (enabled) {
            // Height is simulated only while the body is off the ground or has vertical speed.
            if (position.getZ() != 0x00000000 || velocityZ != 0x00000000) {
                // Trace from the ground with velocityZ 10: speed goes 6, 2, then 0 at height 8,
                // then -4 and -8, and the body lands. With bounce on, -8 becomes 4.
                if (velocityZ > 0x00000000) {
                    if (velocityZ + gravity > 0x00000000) {
                        velocityZ += gravity;
                    } else {
                        velocityZ = 0x00000000;
                    }
                } else if (velocityZ + gravity < 0x00000000) {
                    velocityZ += gravity;
                } else {
                    velocityZ = 0x00000000;
                }
                if (position.getZ() + velocityZ < 0x00000000) {
                    position.setZ(0x00000000);
                    if (bounces) {
                        velocityZ = -velocityZ / restitution;
                    }
                } else {
                    position.setZ(position.getZ() + velocityZ);
                }
            }
            // Friction example on the ground: 5 becomes 4, -3 becomes -2, and 1 or -1 becomes 0.
            if (velocityX != 0x00000000) {
                if (position.getZ() == 0x00000000) {
                    if (velocityX < 0x00000000 && velocityX + friction < 0x00000000) {
                        velocityX -= friction;
                    } else if (velocityX > 0x00000000 && velocityX + friction > 0x00000000) {
                        velocityX += friction;
                    } else {
                        velocityX = 0x00000000;
                    }
                }
                // X rebounds off the bounds at reduced speed: after friction, 6 at the right edge
                // becomes -3, and the body is set to max X.
                if (position.getX() + velocityX < position.getMinX()) {
                    velocityX = -velocityX / restitution;
                    position.setX(position.getMinX());
                } else if (position.getX() + velocityX > position.getMaxX()) {
                    velocityX = -velocityX / restitution;
                    position.setX(position.getMaxX());
                } else {
                    position.shiftX(velocityX);
                }
            }
            if (velocityY != 0x00000000) {
                if (position.getZ() == 0x00000000) {
                    if (velocityY < 0x00000000 && velocityY + friction < 0x00000000) {
                        velocityY -= friction;
                    } else if (velocityY > 0x00000000 && velocityY + friction > 0x00000000) {
                        velocityY += friction;
                    } else {
                        velocityY = 0x00000000;
                    }
                }
                // Y rebounds at full speed, unlike X, which divides by restitution.
                if (position.getY() + velocityY < position.getMinY()) {
                    velocityY = -velocityY;
                    position.setY(position.getMinY());
                } else if (position.getY() + velocityY > position.getMaxY()) {
                    velocityY = -velocityY;
                    position.setY(position.getMaxY());
                } else {
                    position.shiftY(velocityY);
                }
            }
            return;
        }
    }
}
