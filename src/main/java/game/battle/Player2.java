/*
 * Runs a beat-'em-up opponent that takes hits, plays its own moves and animates itself through a
 * per-tick state machine. The hitFront, hitClose, hitArea, hitLow, hitMid and checkSpecialHit
 * methods test the attacker's offset against a window. A hit then goes through performKnockback,
 * and usually knockDown, which damage, push and launch the character. The start methods set an
 * animation id only when isBusy is false, and updateFrame then steps that animation by frame and
 * timer. setAction maps each action id to a row of actionData and builds a frame sequence from
 * bodyFrames. Call setEffectFrames before loadAssets, and setActionData before the matching
 * setAction calls.
 */
package game.battle;

import Galtenix.AnimatedSprite;
import Galtenix.AnimSprite;
import Galtenix.Entity;
import Galtenix.ImageCache;
import Galtenix.RandomSource;

import javax.microedition.lcdui.Graphics;

public final class Player2 extends Character implements RandomSource {
    /**
     * Vertical pixels moved per tick while rising or falling during the advance leap (animation
     * 64).
     */
    private int stepSize;
    /**
     * Either 1 or -1 once faceTarget has seen a target more than 5 px away; it keeps its old value
     * when the target is closer than that.
     */
    private int direction;
    /**
     * Counts the ticks spent rising during the leap, so that the descent takes the same number of
     * ticks and ends at the starting height.
     */
    private int riseSteps;

    /**
     * The frame table given to loadAssets; setFrameRange indexes it with the start and end stored
     * in actionData.
     */
    private int[] bodyFrames;
    private AnimatedSprite strikeEffect;
    /**
     * Horizontal point where the leap stops rising and starts falling, computed by faceTarget.
     */
    private int targetX;
    /**
     * Holds 15 rows, one per supported action id, each storing start frame, end frame, delay and
     * mode in columns 0 to 3.
     */
    private byte[][] actionData;
    public boolean leapStruck = false;
    private AnimSprite hitSpark;

    /**
     * Set by playStrikeEffect; draw then draws the strike effect an extra time on the first two
     * draws after it is set.
     */
    private boolean strikeShowing;

    private int strikeTimer;
    /**
     * Counts draws of the hit spark after a knockback; performKnockback resets it to 0, and draw
     * stops showing the spark by setting it to -1 at 3.
     */
    private int flashTimer;

    public boolean counterAttacking;
    public int comboCount;
    public ScrollingSprite effects;

    private int offsetX;
    private int offsetY;

    private int[] effectFrames;
    private int effectFrameWidth;
    private int effectFrameHeight;

    private long lastHitTime = 0;
    /**
     * Near-side limit on the attacker's horizontal offset used by hitLow, hitMid and
     * checkSpecialHit.
     */
    int hitRange = 10;

    /**
     * Starts with a zero combo count and a 5 px leap step, and builds the strike effect, the
     * projectile effects and the hit spark that loadAssets later fills with frames.
     */
    public Player2() {
        this.stepSize = 5;
        this.lastHitTime = 0;
        this.comboCount = 0;
        this.counterAttacking = false;
        this.swipeX = 2;
        this.swipeY = 2;
        this.strikeEffect = new AnimatedSprite();
        this.actionData = new byte[15][5];
        this.effects = new ScrollingSprite();
        this.offsetX = 0;
        this.offsetY = 0;
        this.hitSpark = new AnimSprite();
    }

    /**
     * Accepts the hit only if the attacker is within 20 px vertically and 1 to 49 px on the side
     * the attack faces. For example, with the attacker at x 100 and this character at x 130, dx is
     * -30, which passes when facingRight. The knockback already takes 3 health; this method then
     * applies the damage and knocks the character down only when health reaches zero.
     */
    public final void hitFront(int damage, Entity attacker, boolean facingRight) {
        if (!this.isEnabled()) {
            return;
        }

        if (this.isBusy()) {
            return;
        }

        int dx = attacker.getX() - this.position.getX();
        int dy = attacker.getY() - this.position.getY();
        if (dy >= -20 && dy <= 20) {
            if (facingRight) {
                if (dx <= -50 || dx >= 0) {
                    return;
                }
            } else if (dx >= 50 || dx <= 0) {
                return;
            }

            // A positive dx means the attacker is to the right, so side 10 shifts this character 5
            // px left, away from the attacker.
            if (dx > 0) {
                this.performKnockback((byte) 84, (byte) 10);
            } else {
                this.performKnockback((byte) 84, (byte) 2);
            }

            // This overrides the idle animation that performKnockback just set, putting the
            // character in hit-stun (80); updateFrame returns it to idle when playback mode
            // reaches 3.
            this.position.setAnimationId((byte) 80);
            this.setAction((byte) 84);
            this.damage(damage);
            if (this.getHealth() <= 0) {
                this.knockDown(facingRight, 0);
            }
        }
    }

    /**
     * Unlike hitFront, the window is symmetric, since any dx strictly between -50 and 50 counts. A
     * landed hit always costs 3 health in the knockback plus a fixed 5, and always ends in a
     * knock-down.
     */
    public final void hitClose(int damage, Entity attacker, boolean facingRight) {
        if (!this.isEnabled()) {
            return;
        }

        if (this.isBusy()) {
            return;
        }

        int dx = attacker.getX() - this.position.getX();
        int dy = attacker.getY() - this.position.getY();
        if (dy >= -20 && dy <= 20) {
            if (dx <= -50 || dx >= 50) {
                return;
            }

            if (dx > 0) {
                this.performKnockback((byte) 84, (byte) 10);
            } else {
                this.performKnockback((byte) 84, (byte) 2);
            }

            this.position.setAnimationId((byte) 80);
            this.setAction((byte) 84);
            this.damage(5);
            this.knockDown(facingRight, 0);
        }
    }

    /**
     * Sets direction and a turnaround point a little past halfway to x. For example, from x 100
     * toward 200, dx is 100, so targetX is 100/2 + 100 + 10 = 160. Leftward, from 200 toward 100,
     * it gives 200 - 50 - 10 = 140.
     */
    private void faceTarget(int x) {
        int dx = x - this.position.getX();
        if (dx > 5) {
            this.direction = 1;
            this.targetX = (x - this.position.getX()) / 2 + this.position.getX() + 10;
        } else if (dx < -5) {
            this.direction = -1;
            this.targetX = this.position.getX() - (this.position.getX() - x) / 2 - 10;
        }

        this.riseSteps = 0;
    }

    /**
     * Has no vertical check and reaches 200 px either way, so it hits anything in that horizontal
     * band; the damage is applied through knockDown.
     */
    public final void hitArea(int damage, Entity attacker, boolean facingRight) {
        if (!this.isEnabled()) {
            return;
        }

        if (this.isBusy()) {
            return;
        }

        int dx = attacker.getX() - this.position.getX();
        if (dx >= -200 && dx <= 200) {
            if (dx > 0) {
                this.performKnockback((byte) 84, (byte) 10);
            } else {
                this.performKnockback((byte) 84, (byte) 2);
            }

            this.knockDown(facingRight, damage);
        }
    }

    /**
     * Does nothing if the character is already dashing (68) or attacking (71). Frame and timer are
     * zeroed because updateFrame's dash case waits for the timer to equal exactly 15 on frame 0.
     */
    public final void startDash(int x) {
        if (this.isBusy()) {
            return;
        }

        if (this.position.getAnimationId() == 68 || this.position.getAnimationId() == 71) {
            return;
        }

        this.faceTarget(x);
        this.position.frame = 0;
        this.position.timer = 0L;
        this.setAction((byte) 76);
        this.setNextAction((byte) 0);
        this.position.setAnimationId((byte) 68);
    }

    /**
     * The attack may only begin from idle (0) or from animations 61 or 62; updateFrame then drives
     * the windup and the two strike frames.
     */
    public final void startAttack() {
        if (this.isBusy()) {
            return;
        }

        if (this.position.getAnimationId() != 0 && this.position.getAnimationId() != 61 && this.position.getAnimationId() != 62) {
            return;
        }

        this.setAction((byte) 0);
        this.setNextAction((byte) 0);
        this.position.setAnimationId((byte) 71);
        this.counterAttacking = false;
    }

    /**
     * Also refuses while the projectile is still on screen, so only one skill projectile exists at
     * a time.
     */
    public final void startSkill() {
        if (this.isBusy()) {
            return;
        }

        if (this.position.getAnimationId() != 0 && this.position.getAnimationId() != 61 && this.position.getAnimationId() != 62) {
            return;
        }

        if (this.effects.isVisible()) {
            return;
        }

        this.setAction((byte) 0);
        this.setNextAction((byte) 0);
        this.position.setAnimationId((byte) 65);
    }

    /**
     * Aims the leap with faceTarget before switching to animation 64; a second call during the
     * leap is ignored, so the target is not recalculated mid-air.
     */
    public final void startAdvance(int x) {
        if (this.isBusy()) {
            return;
        }

        if (this.position.getAnimationId() == 64) {
            return;
        }

        this.faceTarget(x);
        this.setAction((byte) 0);
        this.setNextAction((byte) 0);
        this.position.setAnimationId((byte) 64);
    }

    /**
     * Every landed hit goes through here, costing 3 health, stunning at zero health and pushing
     * the character 5 px. The spark is placed 10 px to the pushed side and 16 px above. The action
     * parameter has no effect on the outcome.
     */
    private void performKnockback(byte action, byte side) {
        this.damage(3);
        if (this.getHealth() <= 0) {
            this.stun();
        }
        this.position.setAnimationId((byte) 0);
        this.setAction((byte) 84);
        this.setNextAction((byte) 0);

        if (side == 2) {
            this.position.shiftX(5);
        } else {
            this.position.shiftX(-5);
        }

        int effectOffset;
        if (side == 2) {
            this.hitSpark.mirror();
            effectOffset = 10;
        } else {
            this.hitSpark.unmirror();
            effectOffset = -10;
        }

        this.hitSpark.show();
        this.hitSpark.position.setPosition(this.position.getX() + effectOffset, this.position.getY() - 16);
        this.flashTimer = 0;
        // Releasing the pin lets a character held in place by the advance leap be moved by the
        // hit.
        super.clearPinned();
        this.counterAttacking = false;

        // hits within two seconds of each other count as a combo
        if (System.currentTimeMillis() - this.lastHitTime < 2000L) {
            ++this.comboCount;
        } else {
            this.lastHitTime = 0L;
            this.comboCount = 0;
        }

        this.lastHitTime = System.currentTimeMillis();
    }

    /**
     * Uses a narrow band, with dy strictly between -6 and 6, and a 60 px reach on the attacking
     * side limited by hitRange on the other. The knock-down always applies 75 damage, whatever the
     * damage argument is.
     */
    public final void hitLow(int damage, Entity attacker, boolean facingRight) {
        if (!this.isEnabled()) {
            return;
        }

        if (this.isBusy()) {
            return;
        }

        int dx = attacker.getX() - this.position.getX();
        int dy = attacker.getY() - this.position.getY();
        if (dy > -6 && dy < 6) {
            if (facingRight) {
                if (dx <= -60 || dx >= this.hitRange) {
                    return;
                }
            } else if (dx >= 60 || dx <= -this.hitRange) {
                return;
            }

            if (dx > 0) {
                this.performKnockback((byte) 84, (byte) 10);
            } else {
                this.performKnockback((byte) 84, (byte) 2);
            }

            this.knockDown(facingRight, 75);
        }
    }

    /**
     * Ignored while busy or stunned. The reach widens the window by 50 px, and attack type 12 adds
     * 50 px more and 5 px of vertical tolerance. For example, a reach of 30 with type 12 gives a
     * range of 130 and accepts dy from -15 to 15.
     */
    public final void checkSpecialHit(int damage, Entity attacker, int reach, boolean facingRight, byte attackType) {
        if (this.isBusy()) {
            return;
        }

        if (!this.getStunned()) {
            int dx = attacker.getX() - this.position.getX();
            int dy = attacker.getY() - this.position.getY();
            int range = reach + 50;
            int extraHeight = 0;
            if (attackType == 12) {
                range += 50;
                extraHeight = 5;
            }

            if (dy < -(extraHeight + 10) || dy > extraHeight + 10) {
                return;
            }

            if (facingRight) {
                if (dx <= -range || dx >= this.hitRange) {
                    return;
                }
            } else if (dx >= range || dx <= -this.hitRange) {
                return;
            }

            // The 5 damage comes before the knockback check, so a hit that empties health sends
            // the character straight into knockDown without the knockback push.
            this.damage(5);
            if (this.getHealth() <= 0) {
                this.setAction((byte) 0);
                this.position.setAnimationId((byte) 83);
                this.knockDown(facingRight, 5);
                return;
            }

            if (dx > 0) {
                this.performKnockback((byte) 84, (byte) 10);
            } else {
                this.performKnockback((byte) 84, (byte) 2);
            }
        }
    }

    /**
     * Java's % keeps the sign of nextInt(), so driftSpeed ranges from -2 to 6 and liftSpeed from
     * -7 to 11. The horizontal launch is therefore -6 to 2 and the vertical velocity 8 to 26.
     * Animation 81 is then stepped by updateFrame's knock-down sequence.
     */
    private void knockDown(boolean facingRight, int damage) {
        int driftSpeed = RandomSource.random.nextInt() % 5 + 2;
        int liftSpeed = RandomSource.random.nextInt() % 10 + 2;
        this.position.setAnimationId((byte) 81);
        this.setAction((byte) 83);
        this.damage(damage);
        if (facingRight) {
            this.position.shiftX(3);
        } else {
            this.position.shiftX(-3);
        }

        this.launch(driftSpeed - 4);
        this.setVelocityZ(liftSpeed + 15);
        this.enableBounce();
        this.stun();
    }

    public final void hitMid(int damage, Entity attacker, boolean facingRight) {
        if (!this.isEnabled()) {
            return;
        }

        if (this.isBusy()) {
            return;
        }

        int dx = attacker.getX() - this.position.getX();
        int dy = attacker.getY() - this.position.getY();
        if (dy >= -20 && dy <= 10) {
            if (facingRight) {
                if (dx <= -50 || dx >= this.hitRange) {
                    return;
                }
            } else if (dx >= 50 || dx <= -this.hitRange) {
                return;
            }

            if (dx > 0) {
                this.performKnockback((byte) 84, (byte) 10);
            } else {
                this.performKnockback((byte) 84, (byte) 2);
            }

            this.knockDown(facingRight, damage);
        }
    }

    /**
     * Stores the body frames for setFrameRange, prepares the single-frame hit spark hidden, and
     * clamps movement to x 0 to 1440 and y 140 to 200. The projectile effects use effectFrames, so
     * setEffectFrames must have been called first. Returns false, leaving the rest unset, when the
     * base sprites fail to load.
     */
    public final boolean loadAssets(byte mode, ImageCache images, int[] frames, int width, int height, int[] shadowFrames,
            int shadowWidth, int shadowHeight, int[] strikeFrames, int strikeWidth, int strikeHeight, Entity owner) {
        if (!super.loadSprites((byte) 0, images, frames, width, height, shadowFrames, 30, 6, owner)) {
            return false;
        }

        this.bodyFrames = frames;
        int[] hitSparkFrames = {174};
        this.hitSpark.initFrames(images, hitSparkFrames, 24, 26, owner);
        this.hitSpark.reset();
        this.hitSpark.hide();
        this.hitSpark.setFrames(hitSparkFrames, 2, (byte) 1);
        this.position.setXRange(0, 1440);
        this.position.setYRange(140, 200);
        this.strikeEffect.load(images, strikeFrames, 60, 52, null);
        this.strikeEffect.position.setPosition(50, 200);
        this.effects.initFrames(images, this.effectFrames, this.effectFrameWidth, this.effectFrameHeight, owner);
        return true;
    }

    public final boolean isAttacking() {
        if (71 == this.position.getAnimationId()) {
            return true;
        }

        return false;
    }

    /**
     * Treats any action or animation id from 80 to 89 as busy, which covers the hit-stun,
     * knock-down, defeat and knockback ids used here. All start and hit methods bail out on it.
     */
    public final boolean isBusy() {
        byte actionId = this.getAction();
        byte animationId = this.position.getAnimationId();
        if (actionId >= 80 && actionId < 90) {
            return true;
        }

        if (animationId >= 80 && animationId < 90) {
            return true;
        }

        return false;
    }

    /**
     * Runs one tick of the animation state machine, branching on the current animation id. Most
     * branches advance the frame when a timer count or the finished playback mode (3) is reached,
     * then return to idle by setting animation 0, action 0 and a zero frame and timer.
     */
    public final void updateFrame() {
        byte playState = super.getPlayMode();
        byte animationId = this.position.getAnimationId();
        byte frame = this.position.frame;
        // The striking flag is cleared on every tick, so it stays true only for the tick on which
        // the attack case sets it.
        this.setStriking(false);
        this.strikeEffect.stop();

        if (animationId != 61) {
            // Defeat hides the projectile and disables the character, which makes draw and move
            // stop doing anything.
            if (animationId == 83) {
                this.effects.hide();
                this.disable();
                this.setAction((byte) 81);
                return;
            }

            if (animationId == 84 && super.getPlayMode() == 3) {
                super.hide();
                return;
            }

            if (animationId == 80 && super.getPlayMode() == 3) {
                this.position.setAnimationId((byte) 0);
                this.setAction((byte) 0);
                this.position.frame = 0;
                this.position.timer = 0L;
                return;
            }

            // Knock-down sequence: frame 0 starts the fall, frame 1 waits until the character
            // lands (z is 0), and frame 2 lies down for 35 ticks. Frame 3 gets up after 7 ticks,
            // ending in either defeat or idle with the stun cleared.
            if (animationId == 81) {
                if (frame == 0 && this.position.timer == 0L) {
                    this.setAction((byte) 83);
                    this.position.frame = 1;
                    this.position.timer = 0L;
                } else {
                    // The timer increments sit inside the && conditions, so they only run when the
                    // frame matches. Frame 2 counts only its own ticks, and frame 3 starts from
                    // the 0 set on leaving frame 2.
                    if (frame != 1 || this.position.getZ() != 0) {
                        if (frame == 2 && (this.position.timer += 1L) > 35L) {
                            this.position.timer = 0L;
                            this.setAction((byte) 82);
                            this.position.frame = 3;
                            return;
                        }

                        if (frame == 3 && (this.position.timer += 1L) > 7L) {
                            if (this.getHealth() <= 0) {
                                this.setAction((byte) 0);
                                this.position.setAnimationId((byte) 83);
                                this.position.frame = 0;
                                this.position.timer = 0L;
                                return;
                            }

                            this.position.timer = 0L;
                            this.setAction((byte) 0);
                            this.position.setAnimationId((byte) 0);
                            this.clearStun();
                        }

                        return;
                    }

                    // This point is reached only on frame 1 with the character on the ground; the
                    // health check here lets a knock-down that empties health skip the lying and
                    // getting-up frames.
                    this.setAction((byte) 83);
                    this.position.frame = 2;
                    if (super.getHealth() <= 0) {
                        this.setAction((byte) 0);
                        this.position.setAnimationId((byte) 83);
                        this.position.frame = 0;
                        this.position.timer = 0L;
                        return;
                    }
                }
            } else {
                // The timer rises every tick. Frame 0 is a 10-tick windup, frames 1 and 2 move on
                // when playback finishes, and a 100-tick limit forces the return to idle.
                if (animationId == 71) {
                    this.position.timer += 1L;
                    if (frame == 0 && this.position.timer > 10L) {
                        this.position.timer = 0L;
                        this.setAction((byte) 71);
                        this.position.frame = 1;
                    } else if (frame == 1 && playState == 3) {
                        this.setAction((byte) 71);
                        this.position.frame = 2;
                        this.position.timer = 0L;
                    } else if (frame == 2 && playState == 3) {
                        this.setAction((byte) 0);
                        this.position.setAnimationId((byte) 0);
                        this.position.frame = 0;
                        this.position.timer = 0L;
                        System.out.print("\u5678\u4e00\u4e0b");
                        this.counterAttacking = false;
                    }

                    // Because the timer is reset on entering frames 1 and 2, the strike fires on
                    // the fifth tick of each, placed 40 px or 20 px in from the local left
                    // depending on facing.
                    if ((frame == 1 || frame == 2) && this.position.timer == 5L) {
                        this.setStriking(true);
                        if (this.isMirrored()) {
                            this.strikeEffect.play(1, true, this.position.getLocalLeft() + 40, this.position.getLocalTop() + 40);
                        } else if (!this.isMirrored()) {
                            this.strikeEffect.play(1, false, this.position.getLocalLeft() + 20, this.position.getLocalTop() + 40);
                        }
                    }

                    // give up after a long time in this state
                    if (this.position.timer > 100L) {
                        this.setAction((byte) 0);
                        this.position.setAnimationId((byte) 0);
                        this.position.frame = 0;
                        this.position.timer = 0L;
                        this.counterAttacking = false;
                    }

                    return;
                }

                // The leap moves 20 px horizontally per tick, and the first tick pins the
                // character. For example, from x 100 with targetX 160 and direction 1, it rises at
                // 120 and 140, falls at 160 and 180, and ends at 200 at its starting height.
                if (animationId == 64) {
                    this.position.setX(this.position.getX() + 20 * this.direction);
                    if (this.position.frame == 0 && this.position.timer == 0L) {
                        this.leapStruck = false;
                        super.pin();
                        this.setAction((byte) 71);
                        this.position.frame = 1;
                        this.position.timer = 0L;
                    }

                    if (playState == 3) {
                        this.position.timer = 0L;
                        this.setAction((byte) 71);
                        this.position.frame = 1;
                    }

                    // rise until the midpoint to the target, then come back down
                    if (this.direction == 1) {
                        if (this.targetX > this.position.getX()) {
                            this.position.setY(this.position.getY() - this.stepSize);
                            ++this.riseSteps;
                        } else {
                            if (this.riseSteps != 0) {
                                this.position.setY(this.position.getY() + this.stepSize);
                                --this.riseSteps;
                                return;
                            }

                            super.clearPinned();
                            this.position.setAnimationId((byte) 0);
                            this.setAction((byte) 0);
                            this.position.frame = 0;
                            this.position.timer = 0L;
                        }
                    } else if (this.direction == -1) {
                        if (this.targetX < this.position.getX()) {
                            this.position.setY(this.position.getY() - this.stepSize);
                            ++this.riseSteps;
                            return;
                        }

                        if (this.riseSteps == 0) {
                            super.clearPinned();
                            this.position.setAnimationId((byte) 0);
                            this.setAction((byte) 0);
                            this.position.frame = 0;
                            this.position.timer = 0L;
                            this.leapStruck = false;
                            return;
                        }

                        this.position.setY(this.position.getY() + this.stepSize);
                        --this.riseSteps;
                    }

                    return;
                }

                // On the first tick the projectile is launched offsetX ahead of the facing side
                // and offsetY off the body's y, mirrored when the body is. The skill ends when
                // frame 1 finishes playing.
                if (animationId == 65) {
                    if (frame == 0) {
                        this.position.timer = 0L;
                        this.setAction((byte) 73);
                        this.position.frame = 1;
                        this.position.timer += 1L;
                        if (!super.isMirrored()) {
                            this.effects.launch(this.position.getX() - this.offsetX, this.position.getY() + this.offsetY, 2);
                            return;
                        }

                        this.effects.launch(this.position.getX() + this.offsetX, this.position.getY() + this.offsetY, 1);
                        this.effects.mirror();
                    } else if (frame == 1 && playState == 3) {
                        this.position.setAnimationId((byte) 0);
                        this.setAction((byte) 0);
                        this.position.frame = 0;
                        this.position.timer = 0L;
                    }

                    return;
                }

                if (animationId == 66) {
                    if (frame == 0) {
                        this.position.timer = 0L;
                        this.setAction((byte) 73);
                        this.position.frame = 1;
                        this.position.timer += 1L;
                        if (!super.isMirrored()) {
                            this.effects.launch(this.position.getX() - this.offsetX, this.position.getY() + this.offsetY, 2);
                            return;
                        }

                        this.effects.launch(this.position.getX() + this.offsetX, this.position.getY() + this.offsetY, 1);
                        this.effects.mirror();
                    } else if (frame == 1 && playState == 3) {
                        this.position.setAnimationId((byte) 0);
                        this.setAction((byte) 0);
                        this.position.frame = 0;
                        this.position.timer = 0L;
                    }

                    return;
                }

                // Stays invisible for about 30 ticks on frame 0, then shows the character and
                // returns to idle.
                if (animationId == 63) {
                    if (frame == 0 && (this.position.timer += 1L) > 30L) {
                        super.show();
                        this.position.setAnimationId((byte) 0);
                    }

                    return;
                }

                // The timer is incremented at the end of each tick. Frame 0 therefore turns to
                // face the dash direction on its sixteenth tick, and frame 1 moves 10 px on each
                // of its ticks numbered 1 to 15, which adds up to 150 px. These are equality
                // checks, so the timer must start at 0, which startDash ensures.
                if (animationId == 68) {
                    if (this.position.frame == 0 && this.position.timer == 15L) {
                        this.position.timer = 0L;
                        this.setAction((byte) 77);
                        this.position.frame = 1;
                        if (this.direction == 1) {
                            this.mirror();
                        } else if (this.direction == -1) {
                            this.unmirror();
                        }
                    } else if (this.position.frame == 1) {
                        this.position.setX(this.position.getX() + 10 * this.direction);
                        if (this.position.timer == 15L) {
                            this.position.setAnimationId((byte) 0);
                            this.setAction((byte) 0);
                            this.position.frame = 0;
                            this.position.timer = 0L;
                        }
                    }

                    this.position.timer += 1L;
                }
            }
        }
    }

    /**
     * Builds the frame sequence from bodyFrames, walking backward when end is below start. For
     * example, start 5 and end 3 give bodyFrames[5], [4] and [3]. Both indices must be within
     * bodyFrames.
     */
    private void setFrameRange(int start, int end, int delay, byte mode) {
        int[] sequence;
        int index = 0;
        if (end < start) {
            sequence = new int[start - end + 1];

            for (index = 0; index < sequence.length; ++index) {
                sequence[index] = this.bodyFrames[start - index];
            }
        } else {
            sequence = new int[end - start + 1];

            for (index = 0; index < sequence.length; ++index) {
                sequence[index] = this.bodyFrames[start + index];
            }
        }

        super.setFrames(sequence, delay, mode);
    }

    public final void draw(Graphics graphics) {
        if (!super.isEnabled()) {
            return;
        }

        // The body is drawn first so that the strike effect, the projectile and the hit spark
        // appear on top of it.
        super.draw(graphics);
        this.strikeEffect.draw(graphics);

        if (this.strikeShowing) {
            if (this.strikeTimer >= 2) {
                this.strikeEffect.stop();
            } else {
                this.strikeEffect.draw(graphics);
                ++this.strikeTimer;
            }
        }

        this.effects.draw(graphics);

        // The spark is drawn on three draws after each knockback (counts 0, 1 and 2); the fourth
        // sets the counter to -1, which stops further drawing until the next hit.
        if (this.flashTimer != -1) {
            if (this.flashTimer == 3) {
                this.flashTimer = -1;
                return;
            }

            ++this.flashTimer;
            this.hitSpark.draw(graphics);
        }
    }

    /**
     * Re-enables the character after a defeat has disabled it and resets the projectile.
     */
    public final void reset() {
        super.reset();
        super.enable();
        super.setForm((byte) 30);
        this.effects.reset();
    }

    /**
     * Stores the frame range for an action in its fixed row; ids not listed are ignored. Start,
     * end and delay are cast to byte, so only values from -128 to 127 are kept unchanged.
     */
    public final void setActionData(byte actionId, int start, int end, int delay, byte mode) {
        if (actionId == 0) {
            this.actionData[0][0] = (byte) start;
            this.actionData[0][1] = (byte) end;
            this.actionData[0][2] = (byte) delay;
            this.actionData[0][3] = mode;
        } else if (actionId == 2) {
            this.actionData[1][0] = (byte) start;
            this.actionData[1][1] = (byte) end;
            this.actionData[1][2] = (byte) delay;
            this.actionData[1][3] = mode;
        } else if (actionId == 71) {
            this.actionData[2][0] = (byte) start;
            this.actionData[2][1] = (byte) end;
            this.actionData[2][2] = (byte) delay;
            this.actionData[2][3] = mode;
        } else if (actionId == 84) {
            this.actionData[3][0] = (byte) start;
            this.actionData[3][1] = (byte) end;
            this.actionData[3][2] = (byte) delay;
            this.actionData[3][3] = mode;
        } else if (actionId == 85) {
            this.actionData[4][0] = (byte) start;
            this.actionData[4][1] = (byte) end;
            this.actionData[4][2] = (byte) delay;
            this.actionData[4][3] = mode;
        } else if (actionId == 86) {
            this.actionData[5][0] = (byte) start;
            this.actionData[5][1] = (byte) end;
            this.actionData[5][2] = (byte) delay;
            this.actionData[5][3] = mode;
        } else if (actionId == 81) {
            this.actionData[6][0] = (byte) start;
            this.actionData[6][1] = (byte) end;
            this.actionData[6][2] = (byte) delay;
            this.actionData[6][3] = mode;
        } else if (actionId == 82) {
            this.actionData[7][0] = (byte) start;
            this.actionData[7][1] = (byte) end;
            this.actionData[7][2] = (byte) delay;
            this.actionData[7][3] = mode;
        } else if (actionId == 72) {
            this.actionData[8][0] = (byte) start;
            this.actionData[8][1] = (byte) end;
            this.actionData[8][2] = (byte) delay;
            this.actionData[8][3] = mode;
        } else if (actionId == 73) {
            this.actionData[9][0] = (byte) start;
            this.actionData[9][1] = (byte) end;
            this.actionData[9][2] = (byte) delay;
            this.actionData[9][3] = mode;
        } else if (actionId == 75) {
            this.actionData[10][0] = (byte) start;
            this.actionData[10][1] = (byte) end;
            this.actionData[10][2] = (byte) delay;
            this.actionData[10][3] = mode;
        } else if (actionId == 74) {
            this.actionData[11][0] = (byte) start;
            this.actionData[11][1] = (byte) end;
            this.actionData[11][2] = (byte) delay;
            this.actionData[11][3] = mode;
        } else if (actionId == 83) {
            this.actionData[12][0] = (byte) start;
            this.actionData[12][1] = (byte) end;
            this.actionData[12][2] = (byte) delay;
            this.actionData[12][3] = mode;
        } else if (actionId == 76) {
            this.actionData[13][0] = (byte) start;
            this.actionData[13][1] = (byte) end;
            this.actionData[13][2] = (byte) delay;
            this.actionData[13][3] = mode;
        } else if (actionId == 77) {
            this.actionData[14][0] = (byte) start;
            this.actionData[14][1] = (byte) end;
            this.actionData[14][2] = (byte) delay;
            this.actionData[14][3] = mode;
        }
    }

    /**
     * If the base class refuses the action, returns false and leaves the frames alone. Action 2
     * uses the idle row while the sprite is visible and its own row otherwise. Ids without a row
     * keep their current frames.
     */
    public final boolean setAction(byte actionId) {
        if (!super.setAction(actionId)) {
            return false;
        }

        if (super.getAction() == 0) {
            this.setFrameRange(
                    this.actionData[0][0],
                    this.actionData[0][1],
                    this.actionData[0][2],
                    this.actionData[0][3]);
        } else if (super.getAction() == 2) {
            if (this.sprite.isVisible()) {
                this.setFrameRange(
                        this.actionData[0][0],
                        this.actionData[0][1],
                        this.actionData[0][2],
                        this.actionData[0][3]);
            } else {
                this.setFrameRange(
                        this.actionData[1][0],
                        this.actionData[1][1],
                        this.actionData[1][2],
                        this.actionData[1][3]);
            }
        } else if (super.getAction() == 71) {
            this.setFrameRange(
                    this.actionData[2][0],
                    this.actionData[2][1],
                    this.actionData[2][2],
                    this.actionData[2][3]);
        } else if (super.getAction() == 84) {
            this.setFrameRange(
                    this.actionData[3][0],
                    this.actionData[3][1],
                    this.actionData[3][2],
                    this.actionData[3][3]);
        } else if (super.getAction() == 85) {
            this.setFrameRange(
                    this.actionData[4][0],
                    this.actionData[4][1],
                    this.actionData[4][2],
                    this.actionData[4][3]);
        } else if (super.getAction() == 86) {
            this.setFrameRange(
                    this.actionData[5][0],
                    this.actionData[5][1],
                    this.actionData[5][2],
                    this.actionData[5][3]);
        } else if (super.getAction() == 81) {
            this.setFrameRange(
                    this.actionData[6][0],
                    this.actionData[6][1],
                    this.actionData[6][2],
                    this.actionData[6][3]);
        } else if (super.getAction() == 82) {
            this.setFrameRange(
                    this.actionData[7][0],
                    this.actionData[7][1],
                    this.actionData[7][2],
                    this.actionData[7][3]);
        } else if (super.getAction() == 72) {
            this.setFrameRange(
                    this.actionData[8][0],
                    this.actionData[8][1],
                    this.actionData[8][2],
                    this.actionData[8][3]);
        } else if (super.getAction() == 73) {
            this.setFrameRange(
                    this.actionData[9][0],
                    this.actionData[9][1],
                    this.actionData[9][2],
                    this.actionData[9][3]);
        } else if (super.getAction() == 75) {
            this.setFrameRange(
                    this.actionData[10][0],
                    this.actionData[10][1],
                    this.actionData[10][2],
                    this.actionData[10][3]);
        } else if (super.getAction() == 74) {
            this.setFrameRange(
                    this.actionData[11][0],
                    this.actionData[11][1],
                    this.actionData[11][2],
                    this.actionData[11][3]);
        } else if (super.getAction() == 83) {
            this.setFrameRange(
                    this.actionData[12][0],
                    this.actionData[12][1],
                    this.actionData[12][2],
                    this.actionData[12][3]);
        } else if (super.getAction() == 76) {
            this.setFrameRange(
                    this.actionData[13][0],
                    this.actionData[13][1],
                    this.actionData[13][2],
                    this.actionData[13][3]);
        } else if (super.getAction() == 77) {
            this.setFrameRange(
                    this.actionData[14][0],
                    this.actionData[14][1],
                    this.actionData[14][2],
                    this.actionData[14][3]);
        }

        return true;
    }

    /**
     * Must be called before loadAssets, which passes these frames and sizes to the projectile
     * effects.
     */
    public final void setEffectFrames(int[] frames, int width, int height) {
        this.effectFrames = frames;
        this.effectFrameWidth = width;
        this.effectFrameHeight = height;
    }

    /**
     * The stored offsets become 18 and -5 whatever the arguments are; the skill cases in
     * updateFrame add them to x (signed by facing) and to y when launching the projectile.
     */
    public final void setOffsets(int x, int y) {
        this.offsetX = 18;
        this.offsetY = -5;
    }

    /**
     * A reversed strike plays at the given point. Otherwise it plays 30 px to the left, and only
     * when unmirrored. strikeShowing is set in every case, so draw's two extra draws still follow.
     */
    public final void playStrikeEffect(boolean reversed, int x, int y) {
        this.strikeShowing = true;
        this.strikeTimer = 0;

        if (reversed) {
            this.strikeEffect.play(2, false, x, y);
            return;
        }

        if (!this.isMirrored()) {
            this.strikeEffect.play(2, true, x - 30, y);
        }
    }

    /**
     * After this the body sprite is null, so the character should not be drawn or updated again.
     */
    public final void release() {
        super.release();
        this.sprite.release();
        this.sprite = null;
    }

    /**
     * Blocks a delta of -3 during the attack, the second skill animation and the leap, and lets
     * every other move through. The projectile advances only through this method, so it freezes
     * while the character is disabled.
     */
    public final void move(int delta) {
        if (!super.isEnabled()) {
            return;
        }

        if (
                -3 == delta
                        && (
                                this.position.getAnimationId() == 71
                                || this.position.getAnimationId() == 66
                                || this.position.getAnimationId() == 64
                        )
        ) {
            return;
        }

        super.move(delta);
        this.effects.update();
    }
}
