/*
 * Runs one tick of enemy behavior for a battle stage, reading and changing the shared StageScene
 * and its hero. update first applies the hero's current attack animation to every visible soldier,
 * gate unit and shooter, and handles each newly dead unit once: it sets animation 84, spawns a
 * drop, grants the kill and may advance the wave or end the stage. It then steers soldiers toward,
 * around or into the hero and calls updateGateUnits, updateShotUnits, updateBosses and
 * collectPickups in that order. bind must run before update because every method reads the game
 * and controller fields. The single lockedIndex field is cleared and set by the soldier, gate,
 * shooter and boss passes in turn, so a lock taken in one pass can be cleared by the next.
 */
package game.battle;

import Galtenix.RandomSource;
import util.RandomRoller;

// Enemy AI for a running battle stage: reactions, targeting, movement and pickups.
public final class BattleAi implements RandomSource {
    /**
     * Stage state read by every method: the unit, gate, shot, boss and item slot arrays with their
     * counts, plus the hero, cloud, draw list and stage data; null until bind runs.
     */
    private StageScene game;
    /**
     * Receives takeHitFrom whenever a soldier, gate unit, shooter or boss lands a blow on the
     * hero; the boolean passed with it varies by attacker and is forwarded unchanged.
     */
    private PlayerController controller;
    /**
     * Index of the unit holding the attack lock, or -1 for none; it indexes whichever slot array
     * the pass that last set it was looping over, and each pass resets it to -1 when none of its
     * own units is attacking.
     */
    private int lockedIndex = -1;

    /**
     * Call once per tick after bind; the order of the sections matters because the hero's
     * animation id is changed by earlier sections and re-read by later ones.
     */
    public final void update() {
        // Soldier pass: read the count and the hero animation once, so every soldier in the
        // reaction loop below is judged by the same cached animation even after a branch resets
        // the hero to 0.
        int slotCount = game.unitCount;
        byte heroAnimationId = game.hero.position.getAnimationId();

        // Handle unit sprites.
        unitPass:
        {
            // Death loop; the != 84 test makes each death run once, because the body sets
            // animation 84 at once.
            for (int slot = 0; slot < slotCount; ++slot) {
                if (game.unitSlots[slot].actors[0].isDead() && game.unitSlots[slot].actors[0].position.getAnimationId() != 84) {

                    // Both the position animation id and the action are set to 84, so the next
                    // tick's != 84 test skips this corpse.
                    game.unitSlots[slot].actors[0].position.setAnimationId((byte) 84);
                    game.unitSlots[slot].actors[0].setAction((byte) 84);
                    // The drop sprite appears at the corpse's x and y; collectPickups later hides
                    // it and passes its pickup type to hero.onEvent when the hero touches it.
                    game.unitSlots[slot].sprites[0].spawn(random, game.unitSlots[slot].actors[0].position.getX(), game.unitSlots[slot].actors[0].position.getY());
                    // Called after each visibility change in this class so the draw list matches
                    // what is shown.
                    game.drawList.collectVisible();

                    // The reward is granted for every soldier death, before countKill decides
                    // whether the wave is over.
                    game.hero.rewardKill();

                    // Only when countKill(1) returns 0 does the wave-end sequence run; any other
                    // value leaves the stage running.
                    if (0 == game.hero.countKill(1)) {
                        // A true result from nextWave leaves the whole labeled block, skipping the
                        // remaining death checks and the soldier reaction loop this tick; the gate
                        // section still runs.
                        if (game.nextWave()) break unitPass;

                        // No further wave: start the go sign, and if deactivate returns false,
                        // unlock the stage by the hero's stage id, reset the cloud bounds when
                        // riding it and mark the hero idle.
                        game.goSign.start();

                        if (!game.hero.deactivate()) {

                            game.stageData.markUnlocked(game.hero.getStageId());
                            if (game.hero.isOnCloud()) {
                                game.cloud.setBounds();
                            }

                            game.hero.markIdle();
                        }
                    }
                }
            }

            // Reaction loop: each visible soldier takes the effect of the cached hero animation,
            // with a separate damage value per branch.
            for (int slot = 0; slot < slotCount; ++slot) {
                if (!game.unitSlots[slot].actors[0].isVisible()) continue;

                // React to the hero's current action.
                if (heroAnimationId == 21) {
                    // Animation 21 only returns the hero to animation 0; no soldier takes damage
                    // from it.
                    game.hero.position.setAnimationId((byte) 0);
                } else if (heroAnimationId == 22) {
                    // Animations 22 and 34 share hitFront, with damage 5 and 15 respectively.
                    game.unitSlots[slot].actors[0].hitFront(5, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 34) {
                    game.unitSlots[slot].actors[0].hitFront(15, game.hero.position, game.hero.isMirrored());
                } else if ((heroAnimationId == 20) && ((game.hero.getComboStep() == 5) || (game.hero.getComboStep() == 12)
                        || (game.hero.getComboStep() == 34))) {
                    // Combo step 5 uses checkSpecialHit with mode 1, but a soldier that is
                    // counterattacking skips it; steps 12 and 34 use hitArea with damage 5.
                    if (game.hero.getComboStep() == 5) {
                        if (!game.unitSlots[slot].actors[0].counterAttacking) {
                            game.unitSlots[slot].actors[0].checkSpecialHit(5, game.hero.position, 1, game.hero.isMirrored(), game.hero.getForm());
                        }
                    } else {
                        game.unitSlots[slot].actors[0].hitArea(5, game.hero.position, game.hero.isMirrored());
                    }
                } else if ((heroAnimationId == 20) && (game.hero.getComboStep()
                        == 25)) {
                    // Combo step 25 of animation 20 uses the close-range hit instead.
                    game.unitSlots[slot].actors[0].hitClose(5, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 33) {
                    // Only on every fifth tick.
                    if (game.hero.position.timer % 5 == 0) {
                        game.unitSlots[slot].actors[0].hitArea(7, game.hero.position, game.hero.isMirrored());
                    }
                } else if (heroAnimationId == 24) {
                    // Although the hero is reset to 0 here, heroAnimationId still holds 24, so
                    // every later visible soldier in this loop also takes hitLow(75).
                    game.hero.position.setAnimationId((byte) 0);
                    game.unitSlots[slot].actors[0].hitLow(75, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 27) {
                    // Animations 27 and 32 share hitMid, with damage 5 and 50.
                    game.unitSlots[slot].actors[0].hitMid(5, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 32) {
                    game.unitSlots[slot].actors[0].hitMid(50, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 26) {

                    // Animation 26 only resets the hero to 0.
                    game.hero.position.setAnimationId((byte) 0);
                } else if (game.hero.hovering && game.hero.activeSkill == 3 && game.hero.getForm()
                        != 12 && heroAnimationId != 25) {

                    // Hovering with skill 3, outside form 12 and animation 25: a RandomRoller roll
                    // of 1 makes the soldier attack instead of being checked for a hit this tick.
                    if (new RandomRoller().nextByte(random, 0, 3) == 1) {
                        game.unitSlots[slot].actors[0].startAttack();
                    }
                    else {
                        // Other rolls check a special hit, measured from the cloud with mode 2
                        // when the hero rides it, otherwise from the hero with mode 1.
                        if (!game.unitSlots[slot].actors[0].counterAttacking) {
                            if (game.hero.isOnCloud()) {
                                game.unitSlots[slot].actors[0].checkSpecialHit(5, game.cloud.position, 2, game.hero.isMirrored(), game.hero.getForm());
                            } else {
                                game.unitSlots[slot].actors[0].checkSpecialHit(5, game.hero.position, 1, game.hero.isMirrored(), game.hero.getForm());
                            }
                        } else {
                            // A counterattacking soldier takes no hit; only a console line is
                            // printed.
                            System.out.print("士兵攻击中,无敌..\n");
                        }
                    }
                }
            }
        }

        //========================================================================
        // 城門部分
        slotCount = game.gateCount;
        // Gate pass; the animation is re-read so a reset to 0 made by the soldier pass applies
        // here, e.g. a hero in 24 with at least one visible soldier gives gate units no hitLow
        // this tick.
        heroAnimationId = game.hero.position.getAnimationId();

        // Handle city sprites.
        gatePass:
        {
            for (int slot = 0; slot < slotCount; ++slot) {
                // Same death handling as soldiers, using units[0] and effects[0] of each gate
                // slot.
                if (game.gateSlots[slot].units[0].isDead() && game.gateSlots[slot].units[0].position.getAnimationId() != 84) {

                    game.gateSlots[slot].units[0].position.setAnimationId((byte) 84);
                    game.gateSlots[slot].units[0].setAction((byte) 84);
                    game.gateSlots[slot].effects[0].spawn(random, game.gateSlots[slot].units[0].position.getX(), game.gateSlots[slot].units[0].position.getY());
                    game.drawList.collectVisible();

                    // Kinds 4 and 5 also start the hero's recovery when they die, before the kill
                    // reward.
                    if ((4 == game.gateSlots[slot].kind) || (5 == game.gateSlots[slot].kind)) {
                        game.hero.beginRecovery();
                    }
                    game.hero.rewardKill();

                    if (0 == game.hero.countKill(1)) {
                        // A true nextWave leaves the gate block, skipping the gate reaction loop;
                        // the shooter section still runs.
                        if (game.nextWave()) break gatePass;

                        game.goSign.start();

                        if (!game.hero.deactivate()) {

                            game.stageData.markUnlocked(game.hero.getStageId());
                            if (game.hero.isOnCloud()) {
                                game.cloud.setBounds();
                            }

                            game.hero.markIdle();
                        }
                    }
                }
            }

            for (int slot = 0; slot < slotCount; ++slot) {
                if (!game.gateSlots[slot].units[0].isVisible())
                    continue;

                // A kind 4 unit in animation 68 takes no reaction to the hero at all this tick.
                if ((game.gateSlots[slot].kind == 4) && (game.gateSlots[slot].units[0].position.getAnimationId() == 68)) {
                    continue;
                }

                // React to the hero's current action.
                if (heroAnimationId == 21) {
                    game.hero.position.setAnimationId((byte) 0);
                } else if (heroAnimationId == 22) {
                    game.gateSlots[slot].units[0].hitFront(5, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 34) {
                    game.gateSlots[slot].units[0].hitFront(15, game.hero.position, game.hero.isMirrored());
                } else if ((heroAnimationId == 20) && ((game.hero.getComboStep() == 5) || (game.hero.getComboStep() == 12)
                        || (game.hero.getComboStep() == 34))) {
                    if (game.hero.getComboStep() == 5) {
                        // Unlike soldiers, gate units are not exempted from the combo-step-5
                        // special hit while counterattacking.
                        game.gateSlots[slot].units[0].checkSpecialHit(5, game.hero.position, 1, game.hero.isMirrored(), game.hero.getForm());
                    } else {
                        game.gateSlots[slot].units[0].hitArea(5, game.hero.position, game.hero.isMirrored());
                    }
                } else if ((heroAnimationId == 20) && (game.hero.getComboStep()
                        == 25)) {
                    game.gateSlots[slot].units[0].hitClose(5, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 24) {
                    game.hero.position.setAnimationId((byte) 0);
                    game.gateSlots[slot].units[0].hitLow(75, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 33) {
                    // Only on every fifth tick.
                    if (game.hero.position.timer % 5 == 0) {
                        game.gateSlots[slot].units[0].hitArea(7, game.hero.position, game.hero.isMirrored());
                    }
                } else if (heroAnimationId == 27) {
                    game.gateSlots[slot].units[0].hitMid(5, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 32) {
                    game.gateSlots[slot].units[0].hitMid(50, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 26) {

                    game.hero.position.setAnimationId((byte) 0);
                } else if (game.hero.hovering && game.hero.activeSkill == 3 && game.hero.getForm() != 12 && heroAnimationId != 25) {

                    if (new RandomRoller().nextByte(random, 0, 3) == 1) {
                        // On a roll of 1 the gate slot updates itself instead, but only when its
                        // unit is not already attacking, the hero is on the ground and the hero is
                        // not finished.
                        if ((!game.gateSlots[slot].units[0].isAttacking()) && (!game.hero.isOnCloud()) && (!this.isPaused())) {
                            game.gateSlots[slot].update();

                        }
                    } else {
                        // Other rolls check a special hit from the cloud with mode 2 or from the
                        // hero with mode 1.
                        if (game.hero.isOnCloud()) {
                            game.gateSlots[slot].units[0].checkSpecialHit(5, game.cloud.position, 2, game.hero.isMirrored(), game.hero.getForm());
                        } else {
                            game.gateSlots[slot].units[0].checkSpecialHit(5, game.hero.position, 1, game.hero.isMirrored(), game.hero.getForm());
                        }
                    }
                }
            }
        }
        //========================================================================

        slotCount = game.shotCount;
        // Shooter pass; re-read the hero animation after the gate pass.
        heroAnimationId = game.hero.position.getAnimationId();

        // Handle castle sprites.
        shotPass:
        {
            for (int slot = 0; slot < slotCount; ++slot) {
                if (game.shotSlots[slot].units[0].isDead() && game.shotSlots[slot].units[0].position.getAnimationId() != 84) {

                    game.shotSlots[slot].units[0].position.setAnimationId((byte) 84);
                    game.shotSlots[slot].units[0].setAction((byte) 84);
                    game.shotSlots[slot].effects[0].spawn(random, game.shotSlots[slot].units[0].position.getX(), game.shotSlots[slot].units[0].position.getY());
                    // Shooter drops are shown explicitly right after spawning.
                    game.shotSlots[slot].effects[0].show();

                    game.drawList.collectVisible();

                    game.hero.rewardKill();

                    if (0 == game.hero.countKill(1)) {
                        // A true nextWave skips the rest of the shooter block; the boss loop still
                        // runs.
                        if (game.nextWave()) break shotPass;

                        game.goSign.start();

                        if (!game.hero.deactivate()) {

                            game.stageData.markUnlocked(game.hero.getStageId());
                            if (game.hero.isOnCloud()) {
                                game.cloud.setBounds();
                            }

                            game.hero.markIdle();
                        }
                    }
                }
            }

            for (int slot = 0; slot < slotCount; ++slot) {
                // Shooters are also skipped while the hero itself is not visible.
                if (!game.shotSlots[slot].units[0].isVisible() || !game.hero.isVisible()) continue;

                // React to the hero's current action.
                if (heroAnimationId == 21) {
                    game.hero.position.setAnimationId((byte) 0);
                } else if (heroAnimationId == 22) {
                    game.shotSlots[slot].units[0].hitFront(5, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 34) {
                    game.shotSlots[slot].units[0].hitFront(15, game.hero.position, game.hero.isMirrored());
                } else if ((heroAnimationId == 20) && ((game.hero.getComboStep() == 5) || (game.hero.getComboStep() == 12)
                        || (game.hero.getComboStep() == 34))) {
                    if (game.hero.getComboStep() == 5) {
                        // Shooters receive the special hit with mode 15 rather than the mode 1
                        // used for soldiers and gate units.
                        game.shotSlots[slot].units[0].checkSpecialHit(5, game.hero.position, 15, game.hero.isMirrored(), game.hero.getForm());
                    } else {
                        game.shotSlots[slot].units[0].hitArea(5, game.hero.position, game.hero.isMirrored());
                    }
                } else if ((heroAnimationId == 20) && (game.hero.getComboStep()
                        == 25)) {
                    game.shotSlots[slot].units[0].hitClose(5, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 24) {
                    game.hero.position.setAnimationId((byte) 0);
                    game.shotSlots[slot].units[0].hitLow(75, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 33) {
                    // Only on every fifth tick.
                    if (game.hero.position.timer % 5 == 0) {
                        game.shotSlots[slot].units[0].hitArea(7, game.hero.position, game.hero.isMirrored());
                    }
                } else if (heroAnimationId == 27) {
                    game.shotSlots[slot].units[0].hitMid(5, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 32) {
                    game.shotSlots[slot].units[0].hitMid(50, game.hero.position, game.hero.isMirrored());
                } else if (heroAnimationId == 26) {

                    game.hero.position.setAnimationId((byte) 0);
                } else if (game.hero.hovering && game.hero.activeSkill == 3 && game.hero.getForm() != 12 && heroAnimationId != 25) {

                    // No random roll here: a hovering skill-3 hero always checks a special hit,
                    // from the cloud with mode 2 or from the hero with mode 15.
                    if (game.hero.isOnCloud()) {
                        game.shotSlots[slot].units[0].checkSpecialHit(5, game.cloud.position, 2, game.hero.isMirrored(), game.hero.getForm());
                    } else {
                        game.shotSlots[slot].units[0].checkSpecialHit(5, game.hero.position, 15, game.hero.isMirrored(), game.hero.getForm());
                    }
                }
            }
        }
        //========================================================================

        int bossCount = game.bossCount;
        // Bosses count as beaten when stunned; they get animation 84 but no drop spawn and no kill
        // reward.
        for (int slot = 0; slot < bossCount; ++slot) {
            if (game.bossSlots[slot].boss.getStunned() && game.bossSlots[slot].boss.position.getAnimationId() != 84) {
                game.bossSlots[slot].boss.position.setAnimationId((byte) 84);

                game.drawList.collectVisible();

                if (0 == game.hero.countKill(1)) {
                    // This break leaves the boss loop only; the item block still runs.
                    if (game.nextWave()) break;

                    game.goSign.start();
                    if (!game.hero.deactivate()) {
                        game.stageData.markUnlocked(game.hero.getStageId());

                        if (game.hero.isOnCloud()) {
                            game.cloud.setBounds();
                        }
                    }
                    // Unlike the other sections, markIdle here runs whether or not deactivate
                    // returned true.
                    game.hero.markIdle();
                }
            }
        }

        int itemCount = game.itemCount;
        itemPass:
        {
            // Item popups that die are marked 84 once; slots reporting isDone do not count toward
            // the wave end.
            for (int i = 0; i < itemCount; ++i) {
                if (game.itemSlots[i].popup.isDead() && (game.itemSlots[i].popup.position.getAnimationId()) != 84) {
                    (game.itemSlots[i].popup.position).setAnimationId((byte) 84);

                    game.drawList.collectVisible();

                    if (!game.itemSlots[i].isDone()) {
                        if (0 == game.hero.countKill(1)) {
                            if (game.nextWave()) break itemPass;

                            game.goSign.start();
                            if (!game.hero.deactivate()) {
                                game.stageData.markUnlocked(game.hero.getStageId());

                                if (game.hero.isOnCloud()) {
                                    game.cloud.setBounds();
                                }

                                game.hero.markIdle();
                            }
                        }
                    }
                }
            }

            // Visible items react only while the hero hovers with skill 3, without the form and
            // animation checks the units use.
            for (int i = 0; i < itemCount; ++i) {
                if (!game.itemSlots[i].popup.isVisible() || !game.hero.isVisible()) continue;

                // Follow Player
                if ((game.hero.hovering && game.hero.activeSkill == 3)) {
                    if (game.hero.isOnCloud()) {
                        // The hit is measured from the cloud when the hero rides it, else from the
                        // hero.
                        game.itemSlots[i].popup.checkHit(game.cloud.position);
                    } else {
                        game.itemSlots[i].popup.checkHit(game.hero.position);
                    }
                }
            }
        }


        // 士兵攻击的範圍計算邏輯
        int unitCount = game.unitCount;
        // Attack point soldiers run to: 20 units off the hero's x, on the side set by mirroring;
        // e.g. hero x 100 unmirrored gives 80, mirrored gives 120.
        int attackAreaX = game.hero.position.getX();
        int attackAreaY = game.hero.position.getY();
        int lockedCount = 0;

        if (!game.hero.isMirrored()) {
            attackAreaX = attackAreaX - 20;
        } else {
            attackAreaX = attackAreaX + 20;
        }

        // 此邏輯用在固定鎖定的目地，在某時間或者的現象下用來解除鎖定的狀態
        for (int j = 0; j < unitCount; ++j) {
            if (game.unitSlots[j].actors[0].isAttacking()) {
                lockedCount = 1;
            }
        }

        if (lockedCount == 0) {
            lockedIndex = -1;
        }


        // Stunned, invisible and animation-63 soldiers get no movement or attack this tick.
        for (int j = 0; j < unitCount; ++j) {
            if (!game.unitSlots[j].actors[0].isVisible() || game.unitSlots[j].actors[0].getStunned() || game.unitSlots[j].actors[0].position.getAnimationId() == 63) continue;

            // More than 2 combo hits forces a counterattack: the count is cleared, and when the
            // hero is on the ground and not finished the soldier attacks at once, takes the lock
            // even if another holds it and is flagged counterAttacking; either way it skips the
            // rest this tick.
            if (game.unitSlots[j].actors[0].comboCount > 2) {
                game.unitSlots[j].actors[0].comboCount = 0;

                if (!game.hero.isOnCloud() && !this.isPaused()) {
                    game.unitSlots[j].actors[0].resetAction();
                    game.unitSlots[j].actors[0].startAttack();
                    lockedIndex = j;
                    game.unitSlots[j].actors[0].counterAttacking = true;
                }
                continue;
            } else if (game.unitSlots[j].actors[0].faceIfNear(game.hero.position, false)) {
                if (game.unitSlots[j].actors[0].isAttacking()) {
                    if (!game.hero.isOnCloud() && !this.isPaused()) {
                        controller.takeHitFrom((game.unitSlots[j].actors[0]), false);
                    }
                }
                else if (!game.unitSlots[j].actors[0].isAttacking() && !game.hero.isOnCloud()
                        && !this.isPaused()) {

                    // Any activeSkill other than -2 exits the whole soldier loop, so the remaining
                    // soldiers get no movement this tick.
                    if (game.hero.activeSkill
                            != -2) {
                        System.out.print("\nm_Material.m_SunWuKong.m_iGhost 士兵开始攻击 " + game.hero.activeSkill);
                        break;
                    }

                    // The action is reset before the lock check, so a soldier that finds the lock
                    // taken stays reset without attacking.
                    game.unitSlots[j].actors[0].resetAction();
                    if (lockedIndex == -1) {
                        // In form 12 the loop is likewise exited after the reset, with no attack
                        // started.
                        if (game.hero.getForm() == 12) {
                            System.out.print("PART_KINGKONG 士兵开始攻击\n");
                            break;
                        }

                        game.unitSlots[j].actors[0].startAttack();
                        lockedIndex = j;
                    }
                }
            } else {
                // A wandering soldier (animation 62) resets its action once it has stopped moving,
                // ready to choose again next tick.
                if (game.unitSlots[j].actors[0].position.getAnimationId() == 62) {
                    if (!game.unitSlots[j].actors[0].position.isMoving()) {
                        game.unitSlots[j].actors[0].resetAction();
                    }
                } else if (lockedIndex != -1 && lockedIndex != j || game.hero.isHurt() || this.isPaused()) {
                    // Only the locked soldier keeps its target; the others wander near the hero.
                    game.unitSlots[j].actors[0].position.setAnimationId((byte) 62);

                    // 重新設定x軸上的目地座標
                    int randomNum = (random.nextInt() % 2) << 1;
                    randomNum = -1 + randomNum;
                    int wanderX = game.hero.position.getX();
                    wanderX = wanderX + (randomNum * (50 + (random.nextInt() % 40)));

                    // fixed position x.
                    if (wanderX < game.unitSlots[j].actors[0].position.getMinX()) {
                        wanderX = game.unitSlots[j].actors[0].position.getMinX() + 1;
                    }

                    if (wanderX > game.unitSlots[j].actors[0].position.getMaxX()) {
                        wanderX = game.unitSlots[j].actors[0].position.getMaxX() - 1;
                    }

                    // 重新設定y軸上的目地座標
                    randomNum = (random.nextInt() % 2) << 1;
                    randomNum = -1 + randomNum;
                    int wanderY = game.hero.position.getY();
                    // The y offset uses a base of 10 plus a roll modulo 30, smaller than the x
                    // spread.
                    wanderY = wanderY + (randomNum * (10 + (random.nextInt() % 30)));

                    // fixed position y.
                    if (wanderY < game.unitSlots[j].actors[0].position.getMinY()) {
                        wanderY = game.unitSlots[j].actors[0].position.getMinY() + 1;
                    }

                    if (wanderY > game.unitSlots[j].actors[0].position.getMaxY()) {
                        wanderY = game.unitSlots[j].actors[0].position.getMaxY() - 1;
                    }

                    // 0.利用亂數去決定要隨機波是向の時候的遊走距離
                    game.unitSlots[j].actors[0].position.setTarget(wanderX, wanderY, (game.unitSlots[j].actors[0].position.getZ()));
                } else if (!game.unitSlots[j].actors[0].faceIfInRange(game.hero.position, 1
                        , false)) {
                    game.unitSlots[j].actors[0].position.setAnimationId((byte) 61);

                    game.unitSlots[j].actors[0].position.setTarget((attackAreaX), (attackAreaY), 0);
                } else if ((game.unitSlots[j].actors[0].position.getAnimationId() == 61) && (!game.unitSlots[j].actors[0].isAttacking())) {
                    // 鎖定角色 ...
                    if (!game.hero.isOnCloud() && !this.isPaused()) {
                        game.unitSlots[j].actors[0].resetAction();

                        if (lockedIndex == -1) {
                            game.unitSlots[j].actors[0].startAttack();
                            lockedIndex = j;
                        }
                    }
                }
            }

        }
        // Each of these passes may clear and reset lockedIndex for its own units.
        updateGateUnits();
        updateShotUnits();
        updateBosses();
        collectPickups();

        // 技能結束後,要執行回歸站立待命的邏輯
        heroAnimationId = game.hero.position.getAnimationId();

        // One-shot attack animations return the hero to 0 after all passes have used them;
        // animations 20 and 33 are left running.
        if (heroAnimationId == 22 || heroAnimationId == 21 || heroAnimationId == 24 || heroAnimationId == 27 || heroAnimationId == 26 || heroAnimationId == 32 || heroAnimationId == 34) {
            if (heroAnimationId == 22) {
                // Animation 22 also clears the hero's invulnerability.
                game.hero.invulnerable = false;

            }

            game.hero.position.setAnimationId((byte) 0);
        }
    }


    /**
     * Steers gate units each tick: kinds 4 and 5 dash at the hero on a timer or after combos, and
     * a unit whose effect is visible hits the hero when that effect reaches him; other units
     * chase, lock on or wander like soldiers. The lock uses the shared lockedIndex with gate slot
     * indexes, and the attack point is offset 20 units by mirroring as in update.
     */
    private void updateGateUnits() {
        int gateCount = game.gateCount;
        int attackAreaX = game.hero.position.getX();
        int attackAreaY = game.hero.position.getY();
        int lockedCount = 0;

        if (!game.hero.isMirrored()) {
            attackAreaX = attackAreaX - 20;
        } else {
            attackAreaX = attackAreaX + 20;
        }

        // 此邏輯用在固定鎖定的目地，在某時間或者的現象下用來解除鎖定的狀態
        for (int i = 0; i < gateCount; ++i) {
            if (game.gateSlots[i].units[0].isAttacking()) {
                lockedCount = 1;
            }
        }

        if (lockedCount == 0) {
            lockedIndex = -1;
        }

        for (int i = 0; i < gateCount; ++i) {
            // The dash timer counts only ticks in which the unit is visible and not stunned.
            if (!game.gateSlots[i].units[0].isVisible() || game.gateSlots[i].units[0].getStunned()) continue;

            // 增加一次 timer
            game.gateSlots[i].dashTimer = (game.gateSlots[i].dashTimer + 1);

            // Dash and contact rules for kinds 4 and 5 apply only while the hero is grounded, not
            // finished and not hurt.
            if ((!game.hero.isOnCloud()) && (!this.isPaused()) && (!game.hero.isHurt())) {
                if ((game.gateSlots[i].kind == 4) || (game.gateSlots[i].kind == 5)) {
                    // In animation 68 the unit damages the hero directly, bypassing the
                    // controller, unless the hero is in animation 29, 85, 83 or 35; knockback is 2
                    // or 10 by the unit's mirroring.
                    if (game.gateSlots[i].units[0].position.getAnimationId() == 68) {
                        // 如果領上有敵軍在範圍時
                        if ((game.gateSlots[i].units[0].faceIfInRange(game.hero.position, 1, false)) && (game.hero.position.getAnimationId() != 29) && (game.hero.position.getAnimationId() != 85) && (game.hero.position.getAnimationId() != 83) && (game.hero.position.getAnimationId() != 35)) {
                            game.hero.resetState();

                            if (!game.gateSlots[i].units[0].isMirrored()) {
                                game.hero.setKnockback((byte) 2);
                            } else {
                                game.hero.setKnockback((byte) 10);
                            }

                            game.hero.damage(game.gateSlots[i].units[0].getAttackDamage());

                            game.hero.updateGauge();
                        }

                        // An animation-68 unit skips the rest of the loop whether or not it hit.
                        continue;
                    } else if (game.gateSlots[i].units[0].comboCount > 4) {
                        // 下一次再重新計算他的目標
                        game.gateSlots[i].dashTimer = 0;
                        game.gateSlots[i].units[0].comboCount = 0;
                        game.gateSlots[i].units[0].startDash(game.hero.position.getX());

                        continue;
                    } else if (game.gateSlots[i].dashTimer > 50) // 紀錄到現在的步驟數,
                    {
                        // 下一次再重新計算他的目標
                        game.gateSlots[i].dashTimer = 0;
                        game.gateSlots[i].units[0].startDash(game.hero.position.getX());
                        continue;
                    }
                }
            }

            // 城門射擊單位確認
            if (game.gateSlots[i].units[0].effects.isVisible()) {
                // 如果該箭塔單位不處於暫停狀態時
                if ((!game.hero.isOnCloud()) && (!this.isPaused())) {
                    // 檢查攻击範圍
                    if (game.gateSlots[i].units[0].effects.checkTarget(game.hero.position, 1, false)) {
                        game.gateSlots[i].units[0].effects.reset();
                        controller.takeHitFrom(game.gateSlots[i].units[0], true);
                        game.gateSlots[i].units[0].playStrikeEffect(game.hero.isMirrored(), game.hero.position.getLocalLeft() + 45, game.hero.position.getLocalTop() + 40);
                    }
                }
                continue;
            }

            // A slot whose checkTarget finds the hero updates itself if its unit is idle and the
            // hero is grounded and not finished.
            if (game.gateSlots[i].checkTarget(game.hero.position, 1, false)) {
                if ((!game.gateSlots[i].units[0].isAttacking()) && (!game.hero.isOnCloud()) && (!this.isPaused())) {
                    game.gateSlots[i].update();

                }
            }

            if (game.gateSlots[i].units[0].position.getAnimationId() != 63) {
                // 這裡有亂數去敲定攻击部位
                if ((((random.nextInt() % 2) << 1) + 1) == 1 && !game.gateSlots[i].units[0].faceIfInRange(game.hero.position, 1, false)) {
                    if (game.gateSlots[i].checkTarget(game.hero.position, 1, false) && (!game.gateSlots[i].units[0].isAttacking()) && (!game.hero.isOnCloud()) && (!this.isPaused())) {
                        game.gateSlots[i].update();

                    } else {
                        // Otherwise the unit keeps its x and moves to the hero's y, lining up
                        // before approaching.
                        game.gateSlots[i].units[0].position.setTarget((game.gateSlots[i].units[0].position.getX()), attackAreaY, (game.gateSlots[i].units[0].position.getZ()));
                    }
                } else
                {
                    if (game.gateSlots[i].units[0].position.getAnimationId() == 62) {
                        if (!game.gateSlots[i].units[0].position.isMoving()) {
                            game.gateSlots[i].units[0].resetAction();
                        }
                    } else {
                        // The else branch below, which sends the unit wandering, is taken when the
                        // hero is hurt, the unit is attacking, the hero rides the cloud or the
                        // hero is finished.
                        if ((!game.hero.isHurt()) && (!game.gateSlots[i].units[0].isAttacking()) && (!game.hero.isOnCloud()) && (!this.isPaused())) {
                            if (!game.gateSlots[i].units[0].faceIfInRange(game.hero.position, 1, false)) {
                                game.gateSlots[i].units[0].position.setAnimationId((byte) 61);

                                game.gateSlots[i].units[0].position.setTarget(attackAreaX, attackAreaY, 0);

                            } else if ((game.gateSlots[i].units[0].position.getAnimationId() == 61) && (!game.gateSlots[i].units[0].isAttacking())) {
                                // 鎖定角色 ...
                                if ((!game.hero.isOnCloud()) && (!this.isPaused())) {
                                    game.gateSlots[i].units[0].resetAction();

                                    // The lock stores the gate slot index i.
                                    if (lockedIndex == -1) {
                                        game.gateSlots[i].update();
                                        lockedIndex = i;
                                    }
                                }
                            }
                            else if ((game.gateSlots[i].units[0].isAttacking()) && (!game.hero.isOnCloud()) && (!this.isPaused())) {
                                controller.takeHitFrom(game.gateSlots[i].units[0], false);
                            }
                        } else {
                            game.gateSlots[i].units[0].position.setAnimationId((byte) 62);

                            // 重新設定x軸上的目地座標
                            int randomNum = (random.nextInt() % 2) << 1;
                            randomNum = -1 + randomNum;
                            int wanderX = game.hero.position.getX();
                            wanderX = wanderX + (randomNum * (50 + (random.nextInt() % 40)));

                            // fixed position x.
                            if (wanderX < game.gateSlots[i].units[0].position.getMinX()) {
                                wanderX = game.gateSlots[i].units[0].position.getMinX() + 1;
                            }

                            if (wanderX > game.gateSlots[i].units[0].position.getMaxX()) {
                                wanderX = game.gateSlots[i].units[0].position.getMaxX() - 1;
                            }

                            // 重新設定y軸上的目地座標
                            randomNum = (random.nextInt() % 2) << 1;
                            randomNum = -1 + randomNum;
                            int wanderY = game.hero.position.getY();
                            wanderY = wanderY + (randomNum * (10 + (random.nextInt() % 30)));

                            // fixed position y.
                            if (wanderY < game.gateSlots[i].units[0].position.getMinY()) {
                                wanderY = game.gateSlots[i].units[0].position.getMinY() + 1;
                            }

                            if (wanderY > game.gateSlots[i].units[0].position.getMaxY()) {
                                wanderY = game.gateSlots[i].units[0].position.getMaxY() - 1;
                            }

                            // 0.利用亂數去決定要隨機波是向の時候的遊走距離
                            game.gateSlots[i].units[0].position.setTarget(wanderX, wanderY, (game.gateSlots[i].units[0].position.getZ()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Steers shooters: they keep away when the hero is close or another unit holds the lock, chase
     * the hero's position, line up on his row, turn to face him, advance, and strike once when
     * within 20 on x and 4 on y. The attack point is the hero's own position, with no mirroring
     * offset.
     */
    private void updateShotUnits() {
        int shotCount = game.shotCount;
        int attackAreaX = game.hero.position.getX();
        int attackAreaY = game.hero.position.getY();
        int lockedCount = 0;

        // 此邏輯用在固定鎖定的目地，在某時間或者的現象下用來解除鎖定的狀態
        for (int i = 0; i < shotCount; ++i) {
            if (game.shotSlots[i].units[0].isAttacking()) {
                lockedCount = 1;
            }
        }

        if (lockedCount == 0) {
            lockedIndex = -1;
        }

        for (int i = 0; i < shotCount; ++i) {
            // Only visible, unstunned shooters outside animation 63 are steered.
            if (game.shotSlots[i].units[0].isVisible() && !game.shotSlots[i].units[0].getStunned() && game.shotSlots[i].units[0].position.getAnimationId() != 63) {
                if ((game.shotSlots[i].units[0].position.getAnimationId() == 62)) {
                    if (!game.shotSlots[i].units[0].position.isMoving()) {
                        game.shotSlots[i].units[0].resetAction();
                    }
                } else if (lockedIndex != -1 && lockedIndex != i || game.shotSlots[i].isInRange(game.hero.position, 70)) {
                    game.shotSlots[i].units[0].position.setAnimationId((byte) 62);

                    // 重新設定x軸上的目地座標
                    int randomNum = (random.nextInt() % 2) << 1;
                    randomNum = -1 + randomNum;
                    int wanderX = game.hero.position.getX();
                    wanderX = wanderX + (randomNum * (50 + (random.nextInt() % 40)));

                    // fixed position x.
                    if (wanderX < game.shotSlots[i].units[0].position.getMinX()) {
                        wanderX = game.shotSlots[i].units[0].position.getMinX() + 1;
                    }

                    if (wanderX > game.shotSlots[i].units[0].position.getMaxX()) {
                        wanderX = game.shotSlots[i].units[0].position.getMaxX() - 1;
                    }

                    // 重新設定y軸上的目地座標
                    randomNum = (random.nextInt() % 2) << 1;
                    randomNum = -1 + randomNum;
                    int wanderY = game.hero.position.getY();
                    wanderY = wanderY + (randomNum * (10 + (random.nextInt() % 30)));

                    // fixed position y.
                    if (wanderY < game.shotSlots[i].units[0].position.getMinY()) {
                        wanderY = game.shotSlots[i].units[0].position.getMinY() + 1;
                    }

                    if (wanderY > game.shotSlots[i].units[0].position.getMaxY()) {
                        wanderY = game.shotSlots[i].units[0].position.getMaxY() - 1;
                    }

                    // 0.利用亂數去決定要隨機波是向の時候的遊走距離
                    game.shotSlots[i].units[0].position.setTarget(wanderX, wanderY, (game.shotSlots[i].units[0].position.getZ()));
                } else if (game.shotSlots[i].units[0].position.getAnimationId() == 61 && !game.shotSlots[i].isInRange(game.hero.position, 100)) {
                    game.shotSlots[i].units[0].position.setAnimationId((byte) 61);

                    game.shotSlots[i].units[0].position.setTarget(attackAreaX, attackAreaY, 0);
                } else
                {
                    boolean onHeroRow = false;

                    // Outside action 64 the shooter only needs to be on the hero's row; it also turns to face him.
                    if (game.shotSlots[i].units[0].position.getAnimationId() == 64) {
                        onHeroRow = true;
                    } else {
                        // Example: hero at (120, 52) and shooter at (100, 50) give dx 20 and dy 2;
                        // dy is within 4, so the row matches, and dx > 5 makes an unmirrored
                        // shooter take state 10.
                        int dx = game.hero.position.getX() - game.shotSlots[i].units[0].position.getX();
                        int dy = game.hero.position.getY() - game.shotSlots[i].units[0].position.getY();

                        if (dy < -4 || dy > 4) {
                            onHeroRow = false;
                        } else {
                            boolean facingRight = game.shotSlots[i].units[0].isMirrored();

                            if (dx > 5) {
                                if (!facingRight) {
                                    game.shotSlots[i].units[0].setState((byte) 10);
                                }
                            } else if (dx < -5) {
                                if (facingRight) {
                                    game.shotSlots[i].units[0].setState((byte) 2);
                                }
                            }
                            onHeroRow = true;
                        }
                    }

                    // Off the hero's row: move vertically to his y, keeping the shooter's own x
                    // and z.
                    if (!onHeroRow) {
                        game.shotSlots[i].units[0].position.setAnimationId((byte) 61);

                        // 重新設定y軸上的目地座標
                        game.shotSlots[i].units[0].position.setTarget(game.shotSlots[i].units[0].position.getX(), attackAreaY, (game.shotSlots[i].units[0].position.getZ()));
                    } else {
                        // On the row while chasing and not attacking: reset and advance toward the
                        // hero's x.
                        if (game.shotSlots[i].units[0].position.getAnimationId() == 61 && !game.shotSlots[i].units[0].isAttacking()) {
                            if (!game.hero.isOnCloud() && !this.isPaused()) {
                                game.shotSlots[i].units[0].resetAction();

                                // 鎖定角色
                                game.shotSlots[i].units[0].startAdvance(game.hero.position.getX());

                            }
                        } else {
                            // A strike is possible only in animation 64, with dy within 4 and dx
                            // within 20; e.g. dx 25 is out of range.
                            boolean inRange = true;

                            if (game.shotSlots[i].units[0].position.getAnimationId() != 64)
                            {
                                inRange = false;
                            } else {
                                int attackRange = 20;
                                int dx = game.hero.position.getX() - game.shotSlots[i].units[0].position.getX();
                                int dy = game.hero.position.getY() - game.shotSlots[i].units[0].position.getY();

                                if (dy < -4 || dy > 4) {
                                    inRange = false;
                                } else {
                                    //player is in the attack range.
                                    if (dx < -attackRange || dx > attackRange) {
                                        inRange = false;
                                    }
                                }
                            }

                            if (inRange) {
                                // leapStruck is set before the hit, so later ticks that find it
                                // set skip the strike.
                                if (!game.shotSlots[i].units[0].leapStruck) {
                                    if (!game.hero.isOnCloud() && !this.isPaused()) {
                                        game.shotSlots[i].units[0].leapStruck = true;
                                        controller.takeHitFrom(game.shotSlots[i].units[0], true);
                                        game.shotSlots[i].units[0].playStrikeEffect(game.hero.isMirrored(), game.hero.position.getLocalLeft() + 45, game.hero.position.getLocalTop() + 40);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lets visible bosses strike the hero once each: the stage-12 boss by hitTest, others by a box
     * of 50 on x and 10 on y. Only runs while the hero is grounded and not finished. The lock is
     * cleared when no boss is in animation 71 instead of checking isAttacking.
     */
    private void updateBosses() {
        int slotCount = game.bossCount;
        boolean anyLocked = false;

        for (int i = 0; i < slotCount; ++i) {
            if (71 == game.bossSlots[i].boss.position.getAnimationId()) {
                anyLocked = true;
            }
        }

        if (!anyLocked) {
            lockedIndex = -1;
        }

        for (int i = 0; i < slotCount; ++i) {
            if (game.bossSlots[i].boss.isVisible() && !game.hero.isOnCloud() && !this.isPaused()) {
                // Boss with stage id 12: knockback 2 and one hit guarded by enemiesHitHero, with
                // its own hit effect at the hero's local left + 45, top + 40.
                if (game.bossSlots[i].boss.getStageId() == 12) {
                    if (game.bossSlots[i].boss.hitTest(game.hero.position, 1)) {
                        if (!game.bossSlots[i].boss.enemiesHitHero) {
                            game.hero.setKnockback((byte) 2);

                            if (!game.hero.isOnCloud() && !this.isPaused()) {
                                game.bossSlots[i].boss.enemiesHitHero = true;
                                controller.takeHitFrom(game.bossSlots[i].boss, true);
                                game.bossSlots[i].boss.showHitEffect(game.hero.isMirrored(), game.hero.position.getLocalLeft() + 45, game.hero.position.getLocalTop() + 40);
                            }
                        }
                    }
                } else if ((game.bossSlots[i].boss.position.getAnimationId()) != 63 && !game.hero.isOnCloud() && !this.isPaused()) {
                    boolean inRange = true;

                    // A boss that hasHitHero does not strike again.
                    if (game.bossSlots[i].boss.hasHitHero()) {
                        inRange = false;
                    } else {
                        // Example: dx -30 and dy 4 are inside the box; the boss is marked, and if
                        // mirrored it turns with state 2 before striking.
                        int dx = game.hero.position.getX() - game.bossSlots[i].boss.position.getX();
                        int dy = game.hero.position.getY() - game.bossSlots[i].boss.position.getY();

                        if (dy < -10 || dy > 10) {
                            inRange = false;
                        } else {
                            //player is in the attack range.
                            if (dx < -50 || dx > 50) {
                                inRange = false;
                            } else {
                                game.bossSlots[i].boss.markHitHero();

                                boolean facingRight = game.bossSlots[i].boss.isMirrored();

                                if (dx > 5) {
                                    if (!facingRight) {
                                        game.bossSlots[i].boss.setState((byte) 10);
                                    }
                                } else if (dx < -5) {
                                    if (facingRight) {
                                        game.bossSlots[i].boss.setState((byte) 2);
                                    }
                                }
                            }
                        }
                    }

                    if (inRange) {
                        // Knockback is always 2 here, whichever side the boss is on.
                        game.hero.setKnockback((byte) 2);

                        controller.takeHitFrom(game.bossSlots[i].boss, true);
                        game.bossSlots[i].boss.showHitEffect(game.hero.isMirrored(), game.hero.position.getLocalLeft() + 45, game.hero.position.getLocalTop() + 40);
                    }
                }
            }
        }
    }

    /**
     * Hero being finished is what every pass treats as paused, blocking new attacks and hits.
     */
    private boolean isPaused() {
        return game.hero.isFinished();
    }

    /**
     * Gives the hero every drop he touches: soldier, gate, shooter and boss drops by collidesWith,
     * and items by a 10-unit box once their popup has ended. Each collected drop is hidden, the
     * draw list refreshed and its pickup or item type passed to hero.onEvent.
     */
    private void collectPickups() {
        boolean collision;

        // Drops spawned by the death handling in update are checked here against the hero position
        // with mode 1.
        for (int i = 0; i < game.unitCount; ++i) {
            if (game.unitSlots[i].sprites[0].isVisible() && game.unitSlots[i].sprites[0].collidesWith(game.hero.position, 1)) {
                game.unitSlots[i].sprites[0].hide();
                game.drawList.collectVisible();

                game.hero.onEvent(game.unitSlots[i].sprites[0].getPickupType());
            }
        }

        for (int i = 0; i < game.gateCount; ++i) {
            if (game.gateSlots[i].effects[0].isVisible() && game.gateSlots[i].effects[0].collidesWith(game.hero.position, 1)) {
                game.gateSlots[i].effects[0].hide();
                game.drawList.collectVisible();

                game.hero.onEvent(game.gateSlots[i].effects[0].getPickupType());
            }
        }

        for (int i = 0; i < game.shotCount; ++i) {
            if (game.shotSlots[i].effects[0].isVisible() && game.shotSlots[i].effects[0].collidesWith(game.hero.position, 1)) {
                game.shotSlots[i].effects[0].hide();
                game.drawList.collectVisible();

                game.hero.onEvent(game.shotSlots[i].effects[0].getPickupType());
            }
        }

        // Boss drops come from each boss slot's effect.
        for (int i = 0; i < game.bossCount; ++i) {
            if (game.bossSlots[i].effect.isVisible() && game.bossSlots[i].effect.collidesWith(game.hero.position, 1)) {
                game.bossSlots[i].effect.hide();
                game.drawList.collectVisible();

                game.hero.onEvent(game.bossSlots[i].effect.getPickupType());
            }
        }

        for (int i = 0; i < game.itemCount; ++i) {
            if (!game.itemSlots[i].popup.isVisible()) continue;

            collision = false;
            // An item is collectable only after its popup reports ended; e.g. dx 8 and dy -3
            // collide, dx 12 does not.
            if (game.itemSlots[i].popup.isVisible() && game.itemSlots[i].popup.isEnded()) {
                // INTERSECT
                int dx = game.hero.position.getX() - game.itemSlots[i].popup.position.getX();
                int dy = game.hero.position.getY() - game.itemSlots[i].popup.position.getY();

                if (dy < -10 || dy > 10) {
                    collision = false;
                } else {
                    //player is in the attack range.
                    if (dx < -10 || dx > 10) {
                        collision = false;
                    } else {
                        collision = true;
                        game.itemSlots[i].popup.hide();
                    }
                }
            }

            if (collision) {
                // Type 18 is not taken while the hero's sprite is visible or he rides the cloud;
                // its popup is shown again and it stays for a later tick.
                if (game.itemSlots[i].getItemType() == 18)
                {
                    if (game.hero.sprite.isVisible() || game.hero.isOnCloud()) {
                        game.itemSlots[i].popup.show();
                        continue;
                    }
                }

                game.itemSlots[i].popup.hide();
                game.drawList.collectVisible();

                // Collect this item.
                game.hero.onEvent(game.itemSlots[i].getItemType());
            }
        }
    }

    /**
     * Must be called before update; stores the controller and stage every pass reads.
     */
    public final void bind(PlayerController controller, StageScene game) {
        this.game = game;
        this.controller = controller;
    }
}
