package game.battle;

import game.StageScreen;

public final class PlayerController implements Galtenix.RandomSource {
    private StageScene game;
    public boolean ready = false;
    private boolean active = false;
    private boolean warned = false;

    public final void suspend() {
        this.game.camera.pause();
    }

    public final void update() {
        if (this.game.stageState.mode == -2 && !this.game.stageState.getStunned()) {
            if (!this.game.stageState.sprite.isVisibleState() && !this.game.stageState.isGroundedState()) {
                if (this.game.stageState.position.getAnimationId() != 29 && this.game.stageState.position.getAnimationId() != 85) {
                    if (!this.game.sceneKeys.hasInput()) {
                        return;
                    }

                    if (this.game.stageState.isFinished()) {
                        return;
                    }

                    int command;
                    if ((command = this.game.camera.pollCommand()) != -2) {
                        this.game.stageState.isMenuOpen();
                    }

                    this.game.stageState.resetState();
                    if (command == 0) {
                        this.game.stageState.locked3 = true;
                        this.game.stageState.mode = 0;
                        this.beginAttack();
                        this.game.stageState.timer.schedule(1000, 15000, false);
                    } else if (command == 1) {
                        this.game.stageState.locked3 = true;
                        this.game.stageState.mode = 1;
                        this.game.stageState.setHitEffect((byte) 12);
                        this.game.stageState.timer.schedule(1000, 15000, false);
                    } else if (command == 2) {
                        this.game.stageState.locked3 = true;
                        this.game.stageState.mode = 2;
                        this.game.stageState.handleGuard();
                    } else if (command == 3) {
                        this.game.stageState.locked3 = true;
                        this.game.stageState.mode = 3;
                        this.game.stageState.handleDodge();
                        this.game.stageState.timer.schedule(1000, 15000, false);
                    } else {
                        this.game.stageState.mode = -2;
                    }

                    if (this.game.sceneKeys.hasInput()) {
                        this.game.camera.clearCommand();
                    }

                }
            }
        }
    }

    public final void resume() {
        this.game.camera.resume();
    }

    public final boolean getActive() {
        return this.active;
    }

    public final void onActionButton() {
        if (this.game.stageState.position.getAnimationId() == 15) {
            if (this.game.backdrop.isVisibleState() || this.game.stageState.getAnimationIdOrState() != 32 || this.game.stageState.getComboStep() != 3) {
                if (this.game.backdrop.isVisibleState() && this.game.backdrop.getComboStep() == 3) {
                    this.game.backdrop.hide();
                    this.game.backdrop.setAction((byte) 0);
                    this.game.stageState.position.setAnimationId((byte) 0);
                    this.game.stageScreen.position.setPositionXYZ(this.game.stageState.position.getX(), this.game.stageState.position.getY(), this.game.stageState.position.getZ() + 15);
                    if (!this.game.stageState.isMirrored()) {
                        this.game.stageScreen.mirror();
                    } else {
                        this.game.stageScreen.unmirror();
                    }

                    this.game.stageScreen.restartAction((byte) 0);
                    this.game.stageScreen.show();
                    this.game.stageState.restartAction((byte) 0);
                    this.game.stageState.show();
                    this.game.stageState.setGrounded();
                    this.game.stageState.startAnimation();
                    if (this.active) {
                        this.game.stageState.position.setEnabled(false);
                        this.game.stageScreen.position.setEnabled(false);
                    } else {
                        this.game.stageState.position.setEnabled(false);
                        this.game.stageScreen.position.setEnabled(true);
                        if (this.game.stageState.isPrimary()) {
                            this.game.focusPrimary();
                        } else {
                            this.game.focusSecondary();
                        }

                        this.game.hud.refresh();
                    }

                    this.game.hud.refresh();
                    this.game.stageState.endAttack();
                }
            } else {
                this.game.stageState.hide();
                this.game.backdrop.position.setPositionXYZ(this.game.stageState.position.getX(), this.game.stageState.position.getY(), this.game.stageState.position.getZ() + 20);
                this.game.backdrop.setAction((byte) 0);
                this.game.backdrop.show();
                this.game.hud.refresh();
            }
        } else if (this.game.stageState.position.getAnimationId() == 16) {
            this.game.stageState.clearKeys();
            if (this.game.backdrop.isVisibleState() && this.game.backdrop.getComboStep() == 3) {
                this.game.backdrop.hide();
                this.game.backdrop.setAction((byte) 0);
                this.game.stageState.show();
                this.game.stageState.setAction((byte) 33);
                this.game.hud.refresh();
            } else if (this.game.stageState.getAnimationIdOrState() == 33 && this.game.stageState.getComboStep() == 3) {
                this.game.stageState.position.setAnimationId((byte) 0);
                this.game.stageState.setAction((byte) 0);
                this.game.hud.refresh();
                this.game.stageState.endAttack();
            }
        }

    }

    public final void onCancel() {
        if (this.game.stageState.mode == 0) {
            this.game.stageState.mode = -2;
            this.game.stageState.clearKeys();
            this.game.stageScreen.hide();
            this.game.stageState.overlay.reset();
            this.game.backdrop.position.setPositionXYZ(this.game.stageScreen.position.getX(), this.game.stageScreen.position.getY(), this.game.stageScreen.position.getZ());
            this.game.backdrop.setAction((byte) 0);
            this.game.backdrop.show();
            this.game.stageState.hide();
            this.game.stageState.position.setPositionXYZ(this.game.stageScreen.position.getX(), this.game.stageScreen.position.getY(), 0);
            this.game.stageState.clearGrounded();
            this.game.stageState.position.setAnimationId((byte) 16);
            this.game.stageScreen.position.setEnabled(false);
            this.game.stageState.position.setEnabled(true);
            if (this.game.stageState.isPrimary()) {
                this.game.focusPrimary();
            } else {
                this.game.focusSecondary();
            }

            this.game.hud.refresh();
            this.game.stageState.locked3 = false;
        } else if (this.game.stageState.mode == 1) {
            this.game.stageState.mode = -2;
            this.game.stageState.setHitEffect((byte) 11);
        } else if (this.game.stageState.mode == 3) {
            this.game.stageState.mode = -2;
            BattleScene player;
            (player = this.game.stageState).position.setAnimationId((byte) 22);
            player.hovering = false;
            player.setAction((byte) 0);
            player.restartAction((byte) 2);
        }

    }

    public final boolean attach(StageScene scene) {
        this.game = scene;
        this.ready = false;
        this.game.stageState.mode = -2;
        return true;
    }

    public final void activate() {
        this.active = true;
    }

    public final void reset() {
        this.warned = false;
        this.ready = false;
        this.active = false;
        this.game.stageState.mode = -2;
    }

    public final void beginAttack() {
        this.game.stageState.position.setAnimationId((byte) 15);
        this.game.stageState.setAction((byte) 32);
        this.game.stageState.overlay.play();
        this.game.hud.refresh();
        this.game.stageState.clearKeys();
    }

    public final void engage(Character target, boolean force) {
        if (this.game.stageState.locked3) {
            return;
        }
        if (this.game.stageState.isBusy()) {
            return;
        }

        if (force || target.getVisible()) {
            int dx;
            if ((dx = target.position.getX() - this.game.stageState.position.getX()) > 0) {
                this.game.stageState.setActionFacing((byte) 16, (byte) 10);
            } else {
                this.game.stageState.setActionFacing((byte) 16, (byte) 2);
            }

            this.game.stageState.damage(target.getRange());
            this.game.stageState.onDamaged();
        }
    }

    public final void onKey(byte key) {
        if (!this.game.stageState.isVisibleState()) {
            return;
        }

        if (!this.game.stageState.isGroundedState()) {
            this.game.stageState.handleAction(key);
            this.game.stageState.setLocked(true);
        } else {
            StageScreen screen;
            (screen = this.game.stageScreen).position.setAnimationId((byte) 101);
            screen.setState(key);
        }
    }

    public final void updateMovement() {
        byte action = this.game.stageState.getAnimationIdOrState();
        byte lastAction = this.game.stageState.getPreviousState();
        if (action == 2 || action == 37) {
            if (action == 2) {
                if (lastAction != 2) {
                    this.game.stageState.restartAction(action);
                }
            }

            if (this.game.stageState.isMovingRight()) {
                this.game.stageState.position.moveX(this.game.stageState.swipeX);
            } else if (this.game.stageState.isMovingLeft()) {
                this.game.stageState.position.moveX(-this.game.stageState.swipeX);
            }

            if (this.game.stageState.isMovingDown()) {
                this.game.stageState.position.moveY(this.game.stageState.swipeY);
            } else if (this.game.stageState.isMovingUp()) {
                this.game.stageState.position.moveY(-this.game.stageState.swipeY);
            }

            if (this.game.stageState.position.isStopped()) {
                if (!this.game.stageState.isMirrored()) {
                    this.game.stageState.position.setDirection((byte) 2);
                } else {
                    this.game.stageState.position.setDirection((byte) 10);
                }
            }
        }

        if (this.game.stageData.reachedEnd(this.game.stageState.position.getX())) {
            if (this.warned) {
                return;
            }

            if (this.game.stageState.mode != -2) {
                this.warned = true;
                this.game.stageState.timer.schedule(1000, 500, false);
                this.game.stageState.timer.schedule(1002, 3000, false);
            } else {
                this.ready = true;
            }
        } else {
            this.game.advanceScroll();
        }

    }
}
