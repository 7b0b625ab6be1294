package game.battle;

import game.StageScreen;

public final class PlayerController implements Galtenix.RandomSource {
    private StageScene game;
    public boolean ready = false;
    private boolean leavingStage = false;
    private boolean endScheduled = false;

    public final void suspend() {
        this.game.camera.moveUp();
    }

    public final void update() {
        if (this.game.stageState.mode == -2 && !this.game.stageState.getStunned()) {
            if (!this.game.stageState.sprite.isVisible() && !this.game.stageState.isGroundedState()) {
                if (this.game.stageState.position.getAnimationId() != 29 && this.game.stageState.position.getAnimationId() != 85) {
                    if (!this.game.sceneKeys.hasCombo()) {
                        return;
                    }

                    if (this.game.stageState.isFinished()) {
                        return;
                    }

                    int command;
                    if ((command = this.game.camera.getSelected()) != -2) {
                        this.game.stageState.isMenuOpen();
                    }

                    this.game.stageState.resetState();
                    if (command == 0) {
                        this.game.stageState.locked3 = true;
                        this.game.stageState.mode = 0;
                        this.beginAttack();
                        this.game.stageState.timer.add(1000, 15000, false);
                    } else if (command == 1) {
                        this.game.stageState.locked3 = true;
                        this.game.stageState.mode = 1;
                        this.game.stageState.setHitEffect((byte) 12);
                        this.game.stageState.timer.add(1000, 15000, false);
                    } else if (command == 2) {
                        this.game.stageState.locked3 = true;
                        this.game.stageState.mode = 2;
                        this.game.stageState.handleGuard();
                    } else if (command == 3) {
                        this.game.stageState.locked3 = true;
                        this.game.stageState.mode = 3;
                        this.game.stageState.handleDodge();
                        this.game.stageState.timer.add(1000, 15000, false);
                    } else {
                        this.game.stageState.mode = -2;
                    }

                    if (this.game.sceneKeys.hasCombo()) {
                        this.game.camera.setFlipOn();
                    }

                }
            }
        }
    }

    public final void resume() {
        this.game.camera.moveDown();
    }

    public final boolean getActive() {
        return this.leavingStage;
    }

    public final void onActionButton() {
        if (this.game.stageState.position.getAnimationId() == 15) {
            if (this.game.hudPanel.isVisible() || this.game.stageState.getParamA() != 32 || this.game.stageState.getPlayMode() != 3) {
                if (this.game.hudPanel.isVisible() && this.game.hudPanel.getPlayMode() == 3) {
                    this.game.hudPanel.hide();
                    this.game.hudPanel.setParamA((byte) 0);
                    this.game.stageState.position.setAnimationId((byte) 0);
                    this.game.backdrop.position.setPositionXYZ(this.game.stageState.position.getX(), this.game.stageState.position.getY(), this.game.stageState.position.getZ() + 15);
                    if (!this.game.stageState.isMirrored()) {
                        this.game.backdrop.mirror();
                    } else {
                        this.game.backdrop.unmirror();
                    }

                    this.game.backdrop.setParamB((byte) 0);
                    this.game.backdrop.show();
                    this.game.stageState.setParamB((byte) 0);
                    this.game.stageState.show();
                    this.game.stageState.setGrounded();
                    this.game.stageState.resetAction();
                    if (this.leavingStage) {
                        this.game.stageState.position.setActive(false);
                        this.game.backdrop.position.setActive(false);
                    } else {
                        this.game.stageState.position.setActive(false);
                        this.game.backdrop.position.setActive(true);
                        if (this.game.stageState.isActive()) {
                            this.game.updateCamera();
                        } else {
                            this.game.resetScroll();
                        }

                        this.game.player.collectVisible();
                    }

                    this.game.player.collectVisible();
                    this.game.stageState.markIdle();
                }
            } else {
                this.game.stageState.hide();
                this.game.hudPanel.position.setPositionXYZ(this.game.stageState.position.getX(), this.game.stageState.position.getY(), this.game.stageState.position.getZ() + 20);
                this.game.hudPanel.setParamA((byte) 0);
                this.game.hudPanel.show();
                this.game.player.collectVisible();
            }
        } else if (this.game.stageState.position.getAnimationId() == 16) {
            this.game.stageState.setLocked(false);
            if (this.game.hudPanel.isVisible() && this.game.hudPanel.getPlayMode() == 3) {
                this.game.hudPanel.hide();
                this.game.hudPanel.setParamA((byte) 0);
                this.game.stageState.show();
                this.game.stageState.setParamA((byte) 33);
                this.game.player.collectVisible();
            } else if (this.game.stageState.getParamA() == 33 && this.game.stageState.getPlayMode() == 3) {
                this.game.stageState.position.setAnimationId((byte) 0);
                this.game.stageState.setParamA((byte) 0);
                this.game.player.collectVisible();
                this.game.stageState.markIdle();
            }
        }

    }

    public final void onCancel() {
        if (this.game.stageState.mode == 0) {
            this.game.stageState.mode = -2;
            this.game.stageState.setLocked(false);
            this.game.backdrop.hide();
            this.game.stageState.overlay.reset();
            this.game.hudPanel.position.setPositionXYZ(this.game.backdrop.position.getX(), this.game.backdrop.position.getY(), this.game.backdrop.position.getZ());
            this.game.hudPanel.setParamA((byte) 0);
            this.game.hudPanel.show();
            this.game.stageState.hide();
            this.game.stageState.position.setPositionXYZ(this.game.backdrop.position.getX(), this.game.backdrop.position.getY(), 0);
            this.game.stageState.clearGrounded();
            this.game.stageState.position.setAnimationId((byte) 16);
            this.game.backdrop.position.setActive(false);
            this.game.stageState.position.setActive(true);
            if (this.game.stageState.isActive()) {
                this.game.updateCamera();
            } else {
                this.game.resetScroll();
            }

            this.game.player.collectVisible();
            this.game.stageState.locked3 = false;
        } else if (this.game.stageState.mode == 1) {
            this.game.stageState.mode = -2;
            this.game.stageState.setHitEffect((byte) 11);
        } else if (this.game.stageState.mode == 3) {
            this.game.stageState.mode = -2;
            BattleScene player;
            (player = this.game.stageState).position.setAnimationId((byte) 22);
            player.hovering = false;
            player.setParamA((byte) 0);
            player.setParamB((byte) 2);
        }

    }

    public final boolean attach(StageScene scene) {
        this.game = scene;
        this.ready = false;
        this.game.stageState.mode = -2;
        return true;
    }

    public final void activate() {
        this.leavingStage = true;
    }

    public final void reset() {
        this.endScheduled = false;
        this.ready = false;
        this.leavingStage = false;
        this.game.stageState.mode = -2;
    }

    public final void beginAttack() {
        this.game.stageState.position.setAnimationId((byte) 15);
        this.game.stageState.setParamA((byte) 32);
        this.game.stageState.overlay.hide();
        this.game.player.collectVisible();
        this.game.stageState.setLocked(false);
    }

    public final void engage(Character attacker, boolean force) {
        if (this.game.stageState.locked3) {
            return;
        }
        if (this.game.stageState.isBusy()) {
            return;
        }

        if (force || attacker.getVisible()) {
            if (attacker.position.getX() - this.game.stageState.position.getX() > 0) {
                this.game.stageState.handleHold((byte) 16, (byte) 10);
            } else {
                this.game.stageState.handleHold((byte) 16, (byte) 2);
            }

            this.game.stageState.damage(attacker.getRange());
            this.game.stageState.updateGauge();
        }
    }

    public final void onKey(byte key) {
        if (!this.game.stageState.isVisible()) {
            return;
        }

        if (!this.game.stageState.isGroundedState()) {
            this.game.stageState.handleAction(key);
            this.game.stageState.setLocked(true);
        } else {
            StageScreen cloud;
            (cloud = this.game.backdrop).position.setAnimationId((byte) 101);
            cloud.setState(key);
        }
    }

    public final void updateMovement() {
        byte action = this.game.stageState.getParamA();
        byte lastAction = this.game.stageState.getParamB();
        if (action == 2 || action == 37) {
            if (action == 2) {
                if (lastAction != 2) {
                    this.game.stageState.setParamB(action);
                }
            }

            if (this.game.stageState.isJumpingState()) {
                this.game.stageState.position.moveX(this.game.stageState.swipeX);
            } else if (this.game.stageState.isMovingState()) {
                this.game.stageState.position.moveX(-this.game.stageState.swipeX);
            }

            if (this.game.stageState.isDyingState()) {
                this.game.stageState.position.moveY(this.game.stageState.swipeY);
            } else if (this.game.stageState.isIdleState()) {
                this.game.stageState.position.moveY(-this.game.stageState.swipeY);
            }

            if (this.game.stageState.position.isActive()) {
                if (!this.game.stageState.isMirrored()) {
                    this.game.stageState.position.alignTo((byte) 2);
                } else {
                    this.game.stageState.position.alignTo((byte) 10);
                }
            }
        }

        if (this.game.stageData.isNextAvailable(this.game.stageState.position.getX())) {
            if (this.endScheduled) {
                return;
            }

            if (this.game.stageState.mode != -2) {
                this.endScheduled = true;
                this.game.stageState.timer.add(1000, 500, false);
                this.game.stageState.timer.add(1002, 3000, false);
            } else {
                this.ready = true;
            }
        } else {
            this.game.checkSectionStart();
        }

    }
}
