/*
 * Abstract battle actor on top of PhysicsBody that tracks health, attack damage, a form code and
 * several posture flags (stunned, locked, pinned, hovering, on cloud). It also drives two attached
 * visuals: an overlay Sprite and a StageScreen effect, both positioned relative to the body.
 * loadSprites fills the body, overlay and effect images. Each move call lets the superclass
 * advance, turns the remaining distance to the movement target into an action code through
 * handleAction, nudges toward the target, then runs the subclass's updateFrame and places the
 * effect beside the body. draw places the overlay according to the posture flags, and reset clears
 * some of those flags for reuse.
 */
package game.battle;

import Galtenix.Entity;
import Galtenix.ImageCache;
import Galtenix.MusicPlayer;
import Galtenix.PhysicsBody;
import Galtenix.Sprite;
import game.StageScreen;

import javax.microedition.lcdui.Graphics;

public abstract class Character extends PhysicsBody implements Galtenix.RandomSource {
    /**
     * Read by PlayerController.takeHitFrom: a hit lands only while the attacker is striking,
     * unless the caller forces it.
     */
    private boolean striking;
    private boolean locked;
    /**
     * Effect drawn after the body; move keeps it 10 to the side, 25 lower and 15 deeper than the
     * body, and while it is visible draw skips the overlay.
     */
    public StageScreen sprite;
    /**
     * When set (and not pinned), draw puts the overlay at the body's y + 7 instead of y -
     * groundOffset.
     */
    public boolean hovering;
    public Sprite overlay = null;
    /**
     * Subtracted from the body's y to place the overlay in draw; defaults to 1.
     */
    public int groundOffset;
    private boolean stunned = false;
    public boolean needsRedraw = false;
    /**
     * When false, draw and move return at once; reset sets it back to true.
     */
    public boolean enabled2 = true;
    private boolean pinned;
    private boolean onCloud;
    public MusicPlayer music;
    public int stepCount;
    /**
     * Overlay y captured by pin(); while pinned it replaces the computed y in draw.
     */
    private int pinnedY;
    public int targetIndex;
    private int attackDamage;
    private int health;
    private int maxHealth;
    /**
     * Forms 11 and 12 gate handleAction during animations, and form 11 also turns off the random
     * nudge in move.
     */
    private byte form;
    /**
     * Thresholds on the remaining distance to the target in move; swipeX is also the modulus for
     * the random step count, so it must be non-zero while moving or the % throws
     * ArithmeticException.
     */
    public int swipeX;
    public int swipeY;
    public int sectionId;
    public int waveId;

    /**
     * maxHealth starts at 0, so isDead stays false and setHealth clamps to 0 until setMaxHealth is
     * called.
     */
    public Character() {
        this.sprite = null;
        this.attackDamage = 10;
        this.hovering = false;
        this.groundOffset = 1;
        this.overlay = new Sprite();
        this.pinned = false;
        this.stepCount = -1;
        this.targetIndex = -1;
        this.hovering = false;
        this.sprite = new StageScreen();
    }

    public void stun() {
        this.stunned = true;
    }

    public final boolean isStriking() {
        return this.striking;
    }

    public final boolean getLocked() {
        return this.locked;
    }

    boolean getStunned() {
        return this.stunned;
    }

    public final int getMaxHealth() {
        return this.maxHealth;
    }

    public final int getHealth() {
        return this.health;
    }

    /**
     * Requires a positive maximum, so an actor whose maximum was never set is not dead even at 0
     * health.
     */
    public final boolean isDead() {
        return this.maxHealth > 0 && this.health <= 0;
    }

    public final boolean getPinned() {
        return this.pinned;
    }

    public final int getAttackDamage() {
        return this.attackDamage;
    }

    public final byte getForm() {
        return this.form;
    }

    public final void setStriking(boolean striking) {
        this.striking = striking;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void clearStun() {
        this.stunned = false;
    }

    /**
     * Clamps at the maximum: with max 100 and health 95, heal(10) gives 100, heal(3) gives 98.
     */
    public final void heal(int amount) {
        if (this.maxHealth <= this.health + amount) {
            this.health = this.maxHealth;
        } else {
            this.health += amount;
        }
    }

    public final void setMaxHealth(int maxHealth) {
        this.maxHealth = maxHealth;
    }

    /**
     * Only the upper bound is clamped, so negative values pass through; call setMaxHealth first or
     * the value is capped by the old maximum.
     */
    public final void setHealth(int health) {
        if (this.maxHealth <= health) {
            this.health = this.maxHealth;
        } else {
            this.health = health;
        }
    }

    /**
     * Floors at zero: health 5 hit for 8 becomes 0, never negative.
     */
    public final void damage(int amount) {
        this.health -= amount;
        if (this.health < 0) {
            this.health = 0;
        }
    }

    /**
     * Returns true for any target within 10 vertically and 50 horizontally, whether or not it
     * turns; it turns via handleAction(10) when the target is more than 5 to the right and the
     * body is unmirrored, or handleAction(2) when more than 5 to the left and mirrored.
     */
    public final boolean faceIfInRange(Entity target, int reach, boolean force) {
        int dx = target.getX() - this.position.getX();
        int dy = target.getY() - this.position.getY();
        if (dy >= -10 && dy <= 10) {
            if (dx >= -50 && dx <= 50) {
                boolean mirrored = super.isMirrored();
                if (dx > 5) {
                    if (!mirrored) {
                        this.handleAction((byte) 10);
                        return true;
                    }
                } else if (dx < -5 && mirrored) {
                    this.handleAction((byte) 2);
                    return true;
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same turning rule as faceIfInRange, but with a tighter vertical window (6) and a wider
     * horizontal one (60).
     */
    public final boolean faceIfNear(Entity target, boolean force) {
        int dx = target.getX() - this.position.getX();
        int dy = target.getY() - this.position.getY();
        if (dy >= -6 && dy <= 6) {
            if (dx >= -60 && dx <= 60) {
                boolean mirrored = super.isMirrored();
                if (dx > 5) {
                    if (!mirrored) {
                        this.handleAction((byte) 10);
                        return true;
                    }
                } else if (dx < -5 && mirrored) {
                    this.handleAction((byte) 2);
                    return true;
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Steps short-circuit: if the body frames fail, neither overlay nor effect is touched. The
     * overlay uses only overlayFrames[0], so that array must have at least one entry.
     */
    public boolean loadSprites(byte kind, ImageCache images, int[] frames, int width, int height, int[] overlayFrames, int overlayWidth, int overlayHeight, Entity owner) {
        if (!super.initFrames(images, frames, width, height, owner)) {
            return false;
        } else if (!this.overlay.setup(images, overlayFrames[0], overlayWidth, overlayHeight, owner)) {
            return false;
        } else {
            int[] effectFrames = new int[]{7, 8, 9, 10};
            // The effect gets fixed frames 7–10 at 46x21 and shares the overlay frames at 30x6;
            // reset and hiding its shadow leave it in a clean starting state.
            this.sprite.load(images, effectFrames, 46, 21, overlayFrames, 30, 6, owner);
            this.sprite.reset();
            this.sprite.shadow.hide();
            return true;
        }
    }

    public final boolean isOnCloud() {
        return this.onCloud;
    }

    /**
     * Called by move on every tick after steering and before the effect is repositioned.
     */
    public abstract void updateFrame();

    public final void resetAction() {
        this.position.setAnimationId((byte) 0);
        super.setAction((byte) 0);
        this.position.stopMoving();
    }

    /**
     * Order is overlay, body, then effect, so with the usual painter's order the effect is painted
     * last.
     */
    public void draw(Graphics graphics) {
        if (!this.enabled2) {
            return;
        }

        if (!super.isVisible()) {
            return;
        }

        if (this.overlay != null && this.overlay.isVisible()) {
            // While on a cloud the overlay keeps its last position instead of following the body.
            if (!this.onCloud) {
                // Example: body y 100, groundOffset 1 gives 99; hovering gives 107; pinned gives
                // pinnedY, which takes priority over hovering.
                int y = this.position.getY() - this.groundOffset;
                if (this.pinned) {
                    y = this.pinnedY;
                } else if (this.hovering) {
                    y = this.position.getY() + 7;
                }

                if (!super.isMirrored()) {
                    this.overlay.position.setPositionXYZ(this.position.getX() + 7, y, -3);
                } else {
                    this.overlay.position.setPositionXYZ(this.position.getX() - 7, y, -3);
                }
            }

            if (!this.sprite.isVisible()) {
                this.overlay.draw(graphics);
            }
        }

        super.draw(graphics);
        this.sprite.draw(graphics);
    }

    /**
     * Clears onCloud and pinned but leaves stunned, locked, striking and hovering as they were.
     */
    public void reset() {
        super.reset();
        this.enabled2 = true;
        this.needsRedraw = false;
        if (this.overlay != null) {
            this.overlay.reset();
        }

        this.onCloud = false;
        this.pinned = false;
    }

    public final void setAttackDamage(int attackDamage) {
        this.attackDamage = attackDamage;
    }

    /**
     * Returns false and leaves orientation untouched when the superclass rejects the state;
     * otherwise walking states unmirror and falling states mirror the body.
     */
    public final boolean setState(byte state) {
        if (!super.setState(state)) {
            return false;
        }

        if (super.isWalkingState()) {
            super.unmirror();
        } else if (super.isFallingState()) {
            super.mirror();
        }

        return true;
    }

    /**
     * Hiding the effect also lets draw show the overlay again.
     */
    public final void setAnimating(boolean shown) {
        if (shown) {
            this.sprite.show();
        } else {
            this.sprite.hide();
        }
    }

    public final void pin() {
        this.pinned = true;
        // One above the current y, which matches the unpinned overlay position when groundOffset
        // is 1.
        this.pinnedY = this.position.getY() - 1;
    }

    public final void setForm(byte form) {
        this.form = form;
    }

    /**
     * Places the overlay as draw does for the default case, but with a caller-chosen depth (depth
     * - 3).
     */
    public final void showEffect(int depth) {
        if (!super.isMirrored()) {
            this.overlay.position.setPositionXYZ(this.position.getX() + 7, this.position.getY() - 1, depth - 3);
        } else {
            this.overlay.position.setPositionXYZ(this.position.getX() - 7, this.position.getY() - 1, depth - 3);
        }

    }

    public final void clearOnCloud() {
        this.onCloud = false;
    }

    public final void setOnCloud() {
        this.onCloud = true;
    }

    public final void clearPinned() {
        this.pinned = false;
    }

    public void release() {
        super.release();
    }

    public void move(int step) {
        if (!this.enabled2) {
            return;
        }

        super.move(step);
        // A step of -3 skips steering, but updateFrame and effect placement below still run.
        if (-3 != step) {
            if (this.position.isMoving()) {
                int dx = this.position.getDistX();
                int dy = this.position.getDistY();
                // Example: swipeX 4, swipeY 4, dx 6, dy -5 gives direction 10 and action 8; dx 2,
                // dy 0 gives no action. Diagonals map to 12/16/8/4, vertical-only to 14/6.
                int direction = 0;
                if (Math.abs(dx) >= this.swipeX) {
                    if (dx > 0) {
                        direction = 10;
                    } else if (dx < 0) {
                        direction = 2;
                    }
                }

                if (Math.abs(dy) >= this.swipeY) {
                    if (dy > 0) {
                        if (direction == 10) {
                            this.handleAction((byte) 12);
                        } else if (direction == 2) {
                            this.handleAction((byte) 16);
                        } else {
                            this.handleAction((byte) 14);
                        }
                    } else if (dy < 0) {
                        if (direction == 10) {
                            this.handleAction((byte) 8);
                        } else if (direction == 2) {
                            this.handleAction((byte) 4);
                        } else {
                            this.handleAction((byte) 6);
                        }
                    }
                } else if (direction != 0) {
                    this.handleAction((byte) direction);
                }

                if (this.form != 11) {
                    // % keeps the sign of nextInt's result, so steps ranges from 2 - swipeX up to
                    // swipeX (for swipeX 4: -2..4).
                    int steps = 1 + random.nextInt() % this.swipeX;
                    this.position.moveTowardTarget(steps, true, true, false);
                }
            }
        }

        this.updateFrame();
        this.sprite.move();
        // The effect is flipped opposite to the body and offset 10 to the side that flip implies.
        if (this.isMirrored()) {
            this.sprite.unmirror();
            this.sprite.position.setPositionXYZ(this.position.getX() - 10, this.position.getY() + 25, this.position.getZ() + 15);
        } else {
            this.sprite.mirror();
            this.sprite.position.setPositionXYZ(this.position.getX() + 10, this.position.getY() + 25, this.position.getZ() + 15);
        }

    }

    /**
     * For forms 11 and 12 during a non-zero animation, the request is dropped, except at animation
     * 33, where only the state is applied and no action is started. Otherwise the state is set and
     * action 2 starts now, or is queued as next if action 2 is already running.
     */
    public final void handleAction(byte state) {
        if (this.form == 11 || this.form == 12) {
            if (this.position.getAnimationId() != 0) {
                if (this.position.getAnimationId() == 33) {
                    this.setState(state);
                }

                return;
            }
        }

        this.setState(state);
        if (super.getAction() == 2) {
            this.setNextAction((byte) 2);
        } else {
            super.setAction((byte) 2);
        }

    }
}
