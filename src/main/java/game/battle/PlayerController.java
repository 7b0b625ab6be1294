/*
 * Connects input and combat rules to the hero of an attached StageScene; attach must run first
 * because every other method goes through game. onKey routes direction keys to the hero or, while
 * riding, to the cloud, and castSelectedSkill starts one of four skills chosen on the battle HUD.
 * The chosen skill is tracked in hero.activeSkill, where -2 means none, and onCancel unwinds it.
 * summonCloud and updateCloud form a multi-tick sequence keyed on the hero's animation id: 15
 * swaps the hero for a puff and then puts the hero on the cloud, and 16 plays the landing back.
 * updateMovement applies per-tick drift and checks for the stage exit, while takeHitFrom applies
 * an attacker's damage.
 */
package game.battle;

import game.StageScreen;

public final class PlayerController implements Galtenix.RandomSource {
    private StageScene game;
    /**
     * Set by updateMovement when the next section is reachable and no skill is active; cleared by
     * attach and reset.
     */
    public boolean ready = false;
    private boolean leavingStage = false;
    /**
     * Guards against adding the end timers again on every later tick.
     */
    private boolean endScheduled = false;

    public final void moveCursorUp() {
        this.game.battleHud.moveUp();
    }

    /**
     * Runs only when no skill is active, the hero is not stunned, its effect is hidden, it is not
     * on a cloud, its animation is neither 29 nor 85, a combo is available and the hero is not
     * finished.
     */
    public final void castSelectedSkill() {
        if (this.game.hero.activeSkill == -2 && !this.game.hero.getStunned()) {
            if (!this.game.hero.sprite.isVisible() && !this.game.hero.isOnCloud()) {
                if (this.game.hero.position.getAnimationId() != 29 && this.game.hero.position.getAnimationId() != 85) {
                    if (!this.game.comboDisplay.hasCombo()) {
                        return;
                    }

                    if (this.game.hero.isFinished()) {
                        return;
                    }

                    int command;
                    // A selection of -2 consumes no combo hit but still resets the hero's state
                    // and falls to the final branch.
                    if ((command = this.game.battleHud.getSelected()) != -2) {
                        this.game.hero.consumeComboHit();
                    }

                    this.game.hero.resetState();
                    if (command == 0) {
                        this.game.hero.invulnerable = true;
                        this.game.hero.activeSkill = 0;
                        this.summonCloud();
                        // Skills 0, 1 and 3 add the same timer entry (1000, 15000); skill 2 adds
                        // none.
                        this.game.hero.timer.add(1000, 15000, false);
                    } else if (command == 1) {
                        this.game.hero.invulnerable = true;
                        this.game.hero.activeSkill = 1;
                        this.game.hero.transform((byte) 12);
                        this.game.hero.timer.add(1000, 15000, false);
                    } else if (command == 2) {
                        this.game.hero.invulnerable = true;
                        this.game.hero.activeSkill = 2;
                        this.game.hero.handleGuard();
                    } else if (command == 3) {
                        this.game.hero.invulnerable = true;
                        this.game.hero.activeSkill = 3;
                        this.game.hero.handleDodge();
                        this.game.hero.timer.add(1000, 15000, false);
                    } else {
                        this.game.hero.activeSkill = -2;
                    }

                    // Checked again after consumption, so the HUD flips only if a combo remains.
                    if (this.game.comboDisplay.hasCombo()) {
                        this.game.battleHud.setFlipOn();
                    }

                }
            }
        }
    }

    public final void moveCursorDown() {
        this.game.battleHud.moveDown();
    }

    public final boolean isLeavingStage() {
        return this.leavingStage;
    }

    /**
     * Per-tick driver for cloud mounting and dismounting, branching on the hero's animation id.
     */
    public final void updateCloud() {
        if (this.game.hero.position.getAnimationId() == 15) {
            // First phase of mount (puff hidden, hero on action 32 at play mode 3) runs the else
            // branch; the second runs once the puff is visible at play mode 3.
            if (this.game.puffEffect.isVisible() || this.game.hero.getAction() != 32 || this.game.hero.getPlayMode() != 3) {
                if (this.game.puffEffect.isVisible() && this.game.puffEffect.getPlayMode() == 3) {
                    this.game.puffEffect.hide();
                    this.game.puffEffect.setAction((byte) 0);
                    this.game.hero.position.setAnimationId((byte) 0);
                    // The cloud takes the hero's spot 15 deeper and is flipped opposite to the
                    // hero.
                    this.game.cloud.position.setPositionXYZ(this.game.hero.position.getX(), this.game.hero.position.getY(), this.game.hero.position.getZ() + 15);
                    if (!this.game.hero.isMirrored()) {
                        this.game.cloud.mirror();
                    } else {
                        this.game.cloud.unmirror();
                    }

                    this.game.cloud.setNextAction((byte) 0);
                    this.game.cloud.show();
                    this.game.hero.setNextAction((byte) 0);
                    this.game.hero.show();
                    this.game.hero.setOnCloud();
                    this.game.hero.resetAction();
                    // When leaving the stage both bodies are deactivated; otherwise control moves
                    // to the cloud and the camera follows or scroll resets.
                    if (this.leavingStage) {
                        this.game.hero.position.setActive(false);
                        this.game.cloud.position.setActive(false);
                    } else {
                        this.game.hero.position.setActive(false);
                        this.game.cloud.position.setActive(true);
                        if (this.game.hero.isActive()) {
                            this.game.updateCamera();
                        } else {
                            this.game.resetScroll();
                        }

                        this.game.drawList.collectVisible();
                    }

                    this.game.drawList.collectVisible();
                    this.game.hero.markIdle();
                }
            } else {
                this.game.hero.hide();
                // Puff appears at the hero's spot, 20 deeper, while the hero is hidden.
                this.game.puffEffect.position.setPositionXYZ(this.game.hero.position.getX(), this.game.hero.position.getY(), this.game.hero.position.getZ() + 20);
                this.game.puffEffect.setAction((byte) 0);
                this.game.puffEffect.show();
                this.game.drawList.collectVisible();
            }
        } else if (this.game.hero.position.getAnimationId() == 16) {
            this.game.hero.setLocked(false);
            if (this.game.puffEffect.isVisible() && this.game.puffEffect.getPlayMode() == 3) {
                this.game.puffEffect.hide();
                this.game.puffEffect.setAction((byte) 0);
                this.game.hero.show();
                this.game.hero.setAction((byte) 33);
                this.game.drawList.collectVisible();
            } else if (this.game.hero.getAction() == 33 && this.game.hero.getPlayMode() == 3) {
                this.game.hero.position.setAnimationId((byte) 0);
                this.game.hero.setAction((byte) 0);
                this.game.drawList.collectVisible();
                this.game.hero.markIdle();
            }
        }

    }

    /**
     * Skill 2 matches no branch here, so its activeSkill value stays as it is.
     */
    public final void onCancel() {
        if (this.game.hero.activeSkill == 0) {
            this.game.hero.activeSkill = -2;
            this.game.hero.setLocked(false);
            this.game.cloud.hide();
            this.game.hero.overlay.reset();
            // The puff and the hidden hero are moved to the cloud's spot (hero at z 0), and
            // animation id 16 hands the rest of the landing to updateCloud.
            this.game.puffEffect.position.setPositionXYZ(this.game.cloud.position.getX(), this.game.cloud.position.getY(), this.game.cloud.position.getZ());
            this.game.puffEffect.setAction((byte) 0);
            this.game.puffEffect.show();
            this.game.hero.hide();
            this.game.hero.position.setPositionXYZ(this.game.cloud.position.getX(), this.game.cloud.position.getY(), 0);
            this.game.hero.clearOnCloud();
            this.game.hero.position.setAnimationId((byte) 16);
            this.game.cloud.position.setActive(false);
            this.game.hero.position.setActive(true);
            if (this.game.hero.isActive()) {
                this.game.updateCamera();
            } else {
                this.game.resetScroll();
            }

            this.game.drawList.collectVisible();
            this.game.hero.invulnerable = false;
        } else if (this.game.hero.activeSkill == 1) {
            this.game.hero.activeSkill = -2;
            // Reverts the form change made by skill 1.
            this.game.hero.transform((byte) 11);
        } else if (this.game.hero.activeSkill == 3) {
            this.game.hero.activeSkill = -2;
            BattleScene player;
            (player = this.game.hero).position.setAnimationId((byte) 22);
            player.hovering = false;
            player.setAction((byte) 0);
            player.setNextAction((byte) 2);
        }

    }

    /**
     * Always returns true.
     */
    public final boolean attach(StageScene scene) {
        this.game = scene;
        this.ready = false;
        this.game.hero.activeSkill = -2;
        return true;
    }

    public final void leaveStage() {
        this.leavingStage = true;
    }

    /**
     * Needs a prior attach, since it writes through game.
     */
    public final void reset() {
        this.endScheduled = false;
        this.ready = false;
        this.leavingStage = false;
        this.game.hero.activeSkill = -2;
    }

    /**
     * Starts the first mount phase that updateCloud watches for: animation 15 with action 32 and
     * the overlay hidden.
     */
    public final void summonCloud() {
        this.game.hero.position.setAnimationId((byte) 15);
        this.game.hero.setAction((byte) 32);
        this.game.hero.overlay.hide();
        this.game.drawList.collectVisible();
        this.game.hero.setLocked(false);
    }

    /**
     * Ignored while the hero is invulnerable or busy; the hurt direction is 10 when the attacker's
     * x is greater, else 2 (including equal x), and damage is floored at zero by Character.damage.
     */
    public final void takeHitFrom(Character attacker, boolean force) {
        if (this.game.hero.invulnerable) {
            return;
        }
        if (this.game.hero.isBusy()) {
            return;
        }

        if (force || attacker.isStriking()) {
            if (attacker.position.getX() - this.game.hero.position.getX() > 0) {
                this.game.hero.onHurt((byte) 16, (byte) 10);
            } else {
                this.game.hero.onHurt((byte) 16, (byte) 2);
            }

            this.game.hero.damage(attacker.getAttackDamage());
            this.game.hero.updateGauge();
        }
    }

    public final void onKey(byte key) {
        // Keys are ignored while the hero is hidden.
        if (!this.game.hero.isVisible()) {
            return;
        }

        // On foot the key becomes a hero action and locks the hero; on a cloud it sets the cloud's
        // animation to 101 and its state to the key.
        if (!this.game.hero.isOnCloud()) {
            this.game.hero.handleAction(key);
            this.game.hero.setLocked(true);
        } else {
            StageScreen cloud;
            (cloud = this.game.cloud).position.setAnimationId((byte) 101);
            cloud.setState(key);
        }
    }

    public final void updateMovement() {
        byte action = this.game.hero.getAction();
        byte lastAction = this.game.hero.getNextAction();
        // Drift applies only during actions 2 and 37; for action 2 the same action is queued as
        // next so it keeps repeating.
        if (action == 2 || action == 37) {
            if (action == 2) {
                if (lastAction != 2) {
                    this.game.hero.setNextAction(action);
                }
            }

            if (this.game.hero.isJumpingState()) {
                this.game.hero.position.moveX(this.game.hero.swipeX);
            } else if (this.game.hero.isMovingState()) {
                this.game.hero.position.moveX(-this.game.hero.swipeX);
            }

            if (this.game.hero.isDyingState()) {
                this.game.hero.position.moveY(this.game.hero.swipeY);
            } else if (this.game.hero.isIdleState()) {
                this.game.hero.position.moveY(-this.game.hero.swipeY);
            }

            // An active hero body is aligned with direction code 2 when unmirrored and 10 when
            // mirrored.
            if (this.game.hero.position.isActive()) {
                if (!this.game.hero.isMirrored()) {
                    this.game.hero.position.alignTo((byte) 2);
                } else {
                    this.game.hero.position.alignTo((byte) 10);
                }
            }
        }

        // At the exit point, an active skill delays the exit by scheduling timers 1000 (500) and
        // 1002 (3000) once; otherwise ready is set. Before it, the scene checks for a section
        // start.
        if (this.game.stageData.isNextAvailable(this.game.hero.position.getX())) {
            if (this.endScheduled) {
                return;
            }

            if (this.game.hero.activeSkill != -2) {
                this.endScheduled = true;
                this.game.hero.timer.add(1000, 500, false);
                this.game.hero.timer.add(1002, 3000, false);
            } else {
                this.ready = true;
            }
        } else {
            this.game.checkSectionStart();
        }

    }
}
