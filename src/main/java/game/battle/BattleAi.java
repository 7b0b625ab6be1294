package game.battle;

import Galtenix.RandomSource;
import util.RandomRoller;

// Enemy AI for a running battle stage: reactions, targeting, movement and pickups.
public final class BattleAi implements RandomSource {
    private StageScene game;
    private PlayerController view;
    private int lockedIndex = -1;

    public final void update() {
        int iSpriteCount = game.unitCount;
        byte battleEventFlags = game.stageState.motion.getAction();

        // Handle unit sprites.
        unitPass:
        {
            for (int slot = 0; slot < iSpriteCount; ++slot) {
                if (game.unitSlots[slot].characters[0].isDead() && game.unitSlots[slot].characters[0].motion.getAction() != 84) {

                    game.unitSlots[slot].characters[0].motion.setAction((byte) 84);
                    game.unitSlots[slot].sprites[0].spawn(random, game.unitSlots[slot].characters[0].motion.getX(), game.unitSlots[slot].characters[0].motion.getY());
                    game.player.play();

                    game.stageState.countKill();

                    if (0 == game.stageState.countEnemies(1)) {
                        if (true == game.nextWave()) break unitPass;

                        game.dialogue.close();

                        if (false == game.stageState.isLastWave()) {

                            game.stageData.showClear(game.stageState.getStage());
                            if (game.stageState.isDecoyActive()) {
                                game.backdrop.destroy();
                            }

                            game.stageState.nextPhase();
                        }
                    }
                }
            }

            for (int slot = 0; slot < iSpriteCount; ++slot) {
                if (game.unitSlots[slot].characters[0].isActive() == false) continue;

                // React to the hero's current action.
                if (battleEventFlags == 21) {
                    game.stageState.motion.setAction((byte) 0);
                } else if (battleEventFlags == 22) {
                    game.unitSlots[slot].characters[0].applyEffect(5, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 34) {
                    game.unitSlots[slot].characters[0].applyEffect(15, game.stageState.motion, game.stageState.isFacingRight());
                } else if ((battleEventFlags == 20) && ((game.stageState.getSkill() == 5) || (game.stageState.getSkill() == 12)
                        || (game.stageState.getSkill() == 34))) {
                    if (game.stageState.getSkill() == 5) {
                        if (game.unitSlots[slot].characters[0].locked == false) {
                            game.unitSlots[slot].characters[0].chase(5, game.stageState.motion, 1, game.stageState.isFacingRight(), game.stageState.getForm());
                        }
                    } else {
                        game.unitSlots[slot].characters[0].strike(5, game.stageState.motion, game.stageState.isFacingRight());
                    }
                } else if ((battleEventFlags == 20) && (game.stageState.getSkill()
                        == 25)) {
                    game.unitSlots[slot].characters[0].knockBack(5, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 33) {
                    // Only on every fifth tick.
                    if (game.stageState.motion.ticks % 5 == 0) {
                        game.unitSlots[slot].characters[0].strike(7, game.stageState.motion, game.stageState.isFacingRight());
                    }
                } else if (battleEventFlags == 24) {
                    game.stageState.motion.setAction((byte) 0);
                    game.unitSlots[slot].characters[0].applyBoost(75, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 27) {
                    game.unitSlots[slot].characters[0].applyDamage(5, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 32) {
                    game.unitSlots[slot].characters[0].applyDamage(50, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 26) {

                    game.stageState.motion.setAction((byte) 0);
                } else if (game.stageState.isPlaying() && game.stageState.getMode() == 3 && game.stageState.getForm()
                        != 12 && battleEventFlags != 25) {

                    int element = new RandomRoller().nextByte(random, 0, 3);
                    if (element == 1) {
                        game.unitSlots[slot].characters[0].startAttack();
                    }
                    else {
                        if (game.unitSlots[slot].characters[0].locked == false) {
                            if (game.stageState.isDecoyActive()) {
                                game.unitSlots[slot].characters[0].chase(5, game.backdrop.motion, 2, game.stageState.isFacingRight(), game.stageState.getForm());
                            } else {
                                game.unitSlots[slot].characters[0].chase(5, game.stageState.motion, 1, game.stageState.isFacingRight(), game.stageState.getForm());
                            }
                        } else {
                            System.out.print("士兵攻击中,无敌..\n");
                        }
                    }
                }
                //END_IF
            }
            //END_FOR
        }

        //========================================================================
        // 城門部分
        iSpriteCount = game.gateCount;
        battleEventFlags = game.stageState.motion.getAction();

        // Handle city sprites.
        gatePass:
        {
            for (int slot = 0; slot < iSpriteCount; ++slot) {
                if (game.gateSlots[slot].characters[0].isDead() && game.gateSlots[slot].characters[0].motion.getAction() != 84) {

                    game.gateSlots[slot].characters[0].motion.setAction((byte) 84);
                    game.gateSlots[slot].sprites[0].spawn(random, game.gateSlots[slot].characters[0].motion.getX(), game.gateSlots[slot].characters[0].motion.getY());
                    game.player.play();

                    if ((4 == game.gateSlots[slot].kind) || (5 == game.gateSlots[slot].kind)) {
                        game.stageState.onGateDestroyed();
                    }
                    game.stageState.countKill();

                    if (0 == game.stageState.countEnemies(1)) {
                        if (true == game.nextWave()) break gatePass;

                        game.dialogue.close();

                        if (false == game.stageState.isLastWave()) {

                            game.stageData.showClear(game.stageState.getStage());
                            if (game.stageState.isDecoyActive()) {
                                game.backdrop.destroy();
                            }

                            game.stageState.nextPhase();
                        }
                    }
                }
            }

            for (int slot = 0; slot < iSpriteCount; ++slot) {
                if (game.gateSlots[slot].characters[0].isActive() == false)
                    continue;

                if ((game.gateSlots[slot].kind == 4) && (game.gateSlots[slot].characters[0].motion.getAction() == 68)) {
                    continue;
                }

                // React to the hero's current action.
                if (battleEventFlags == 21) {
                    game.stageState.motion.setAction((byte) 0);
                } else if (battleEventFlags == 22) {
                    game.gateSlots[slot].characters[0].applyEffect(5, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 34) {
                    game.gateSlots[slot].characters[0].applyEffect(15, game.stageState.motion, game.stageState.isFacingRight());
                } else if ((battleEventFlags == 20) && ((game.stageState.getSkill() == 5) || (game.stageState.getSkill() == 12)
                        || (game.stageState.getSkill() == 34))) {
                    if (game.stageState.getSkill() == 5) {
                        game.gateSlots[slot].characters[0].chase(5, game.stageState.motion, 1, game.stageState.isFacingRight(), game.stageState.getForm());
                    } else {
                        game.gateSlots[slot].characters[0].strike(5, game.stageState.motion, game.stageState.isFacingRight());
                    }
                } else if ((battleEventFlags == 20) && (game.stageState.getSkill()
                        == 25)) {
                    game.gateSlots[slot].characters[0].knockBack(5, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 24) {
                    game.stageState.motion.setAction((byte) 0);
                    game.gateSlots[slot].characters[0].applyBoost(75, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 33) {
                    // Only on every fifth tick.
                    if (game.stageState.motion.ticks % 5 == 0) {
                        game.gateSlots[slot].characters[0].strike(7, game.stageState.motion, game.stageState.isFacingRight());
                    }
                } else if (battleEventFlags == 27) {
                    game.gateSlots[slot].characters[0].applyDamage(5, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 32) {
                    game.gateSlots[slot].characters[0].applyDamage(50, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 26) {

                    game.stageState.motion.setAction((byte) 0);
                } else if (game.stageState.isPlaying() && game.stageState.getMode() == 3 && game.stageState.getForm() != 12 && battleEventFlags != 25) {

                    int element;
                    element = new RandomRoller().nextByte(random, 0, 3);
                    if (element == 1) {
                        if ((game.gateSlots[slot].characters[0].isAttacking() == false) && (game.stageState.isDecoyActive() == false) && (this.isPaused() == false)) {
                            game.gateSlots[slot].openFire();

                        }
                    } else {
                        if (game.stageState.isDecoyActive()) {
                            game.gateSlots[slot].characters[0].chase(5, game.backdrop.motion, 2, game.stageState.isFacingRight(), game.stageState.getForm());
                        } else {
                            game.gateSlots[slot].characters[0].chase(5, game.stageState.motion, 1, game.stageState.isFacingRight(), game.stageState.getForm());
                        }
                    }
                }
            }
        }
        //========================================================================

        iSpriteCount = game.shotCount;
        battleEventFlags = game.stageState.motion.getAction();

        // Handle castle sprites.
        shotPass:
        {
            for (int slot = 0; slot < iSpriteCount; ++slot) {
                if (game.shotSlots[slot].characters[0].isDead() && game.shotSlots[slot].characters[0].motion.getAction() != 84) {

                    game.shotSlots[slot].characters[0].motion.setAction((byte) 84);
                    game.shotSlots[slot].sprites[0].spawn(random, game.shotSlots[slot].characters[0].motion.getX(), game.shotSlots[slot].characters[0].motion.getY());
                    game.shotSlots[slot].sprites[0].scatter();

                    game.player.play();

                    game.stageState.countKill();

                    if (0 == game.stageState.countEnemies(1)) {
                        if (true == game.nextWave()) break shotPass;

                        game.dialogue.close();

                        if (false == game.stageState.isLastWave()) {

                            game.stageData.showClear(game.stageState.getStage());
                            if (game.stageState.isDecoyActive()) {
                                game.backdrop.destroy();
                            }

                            game.stageState.nextPhase();
                        }
                    }
                }
            }

            for (int slot = 0; slot < iSpriteCount; ++slot) {
                if (game.shotSlots[slot].characters[0].isActive() == false || game.stageState.isHidden() == true) continue;

                // React to the hero's current action.
                if (battleEventFlags == 21) {
                    game.stageState.motion.setAction((byte) 0);
                } else if (battleEventFlags == 22) {
                    game.shotSlots[slot].characters[0].applyEffect(5, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 34) {
                    game.shotSlots[slot].characters[0].applyEffect(15, game.stageState.motion, game.stageState.isFacingRight());
                } else if ((battleEventFlags == 20) && ((game.stageState.getSkill() == 5) || (game.stageState.getSkill() == 12)
                        || (game.stageState.getSkill() == 34))) {
                    if (game.stageState.getSkill() == 5) {
                        game.shotSlots[slot].characters[0].chase(5, game.stageState.motion, 15, game.stageState.isFacingRight(), game.stageState.getForm());
                    } else {
                        game.shotSlots[slot].characters[0].strike(5, game.stageState.motion, game.stageState.isFacingRight());
                    }
                } else if ((battleEventFlags == 20) && (game.stageState.getSkill()
                        == 25)) {
                    game.shotSlots[slot].characters[0].knockBack(5, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 24) {
                    game.stageState.motion.setAction((byte) 0);
                    game.shotSlots[slot].characters[0].applyBoost(75, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 33) {
                    // Only on every fifth tick.
                    if (game.stageState.motion.ticks % 5 == 0) {
                        game.shotSlots[slot].characters[0].strike(7, game.stageState.motion, game.stageState.isFacingRight());
                    }
                } else if (battleEventFlags == 27) {
                    game.shotSlots[slot].characters[0].applyDamage(5, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 32) {
                    game.shotSlots[slot].characters[0].applyDamage(50, game.stageState.motion, game.stageState.isFacingRight());
                } else if (battleEventFlags == 26) {

                    game.stageState.motion.setAction((byte) 0);
                } else if (game.stageState.isPlaying() && game.stageState.getMode() == 3 && game.stageState.getForm() != 12 && battleEventFlags != 25) {

                    if (game.stageState.isDecoyActive()) {
                        game.shotSlots[slot].characters[0].chase(5, game.backdrop.motion, 2, game.stageState.isFacingRight(), game.stageState.getForm());
                    } else {
                        game.shotSlots[slot].characters[0].chase(5, game.stageState.motion, 15, game.stageState.isFacingRight(), game.stageState.getForm());
                    }
                }
            }
        }
        //========================================================================

        int arrowSlot = game.bossCountCurrent;
        for (int slot = 0; slot < arrowSlot; ++slot) {
            if (game.bossSlots[slot].boss.isDead() && game.bossSlots[slot].boss.motion.getAction() != 84) {
                game.bossSlots[slot].boss.motion.setAction((byte) 84);

                game.player.play();

                if (0 == game.stageState.countEnemies(1)) {
                    if (true == game.nextWave()) break;

                    game.dialogue.close();
                    if (false == game.stageState.isLastWave()) {
                        game.stageData.showClear(game.stageState.getStage());

                        if (game.stageState.isDecoyActive()) {
                            game.backdrop.destroy();
                        }
                    }
                    game.stageState.nextPhase();
                }
            }
        }

        int slot = game.itemCount;
        itemPass:
        {
            for (int i = 0; i < slot; ++i) {
                if (game.itemSlots[i].item.isDead() && (game.itemSlots[i].item.motion.getAction()) != 84) {
                    (game.itemSlots[i].item.motion).setAction((byte) 84);

                    game.player.play();

                    if (game.itemSlots[i].isBonus() == false) {
                        if (0 == game.stageState.countEnemies(1)) {
                            if (true == game.nextWave()) break itemPass;

                            game.dialogue.close();
                            if (false == game.stageState.isLastWave()) {
                                game.stageData.showClear(game.stageState.getStage());

                                if (game.stageState.isDecoyActive()) {
                                    game.backdrop.destroy();
                                }

                                game.stageState.nextPhase();
                            }
                        }
                    }
                }
            }

            for (int i = 0; i < slot; ++i) {
                if (!game.itemSlots[i].item.isActive() || game.stageState.isHidden() == true) continue;

                // Follow Player
                if ((game.stageState.isPlaying() && game.stageState.getMode() == 3)) {
                    if (game.stageState.isDecoyActive()) {
                        game.itemSlots[i].item.follow(game.backdrop.motion);
                    } else {
                        game.itemSlots[i].item.follow(game.stageState.motion);
                    }
                }
            }
        }


        // 士兵攻击的範圍計算邏輯
        int i = game.unitCount;
        int attackAreaX = game.stageState.motion.getX();
        int attackAreaY = game.stageState.motion.getY();
        int lockedCount = 0;

        if (game.stageState.isFacingRight() == false) {
            attackAreaX = attackAreaX - 20;
        } else {
            attackAreaX = attackAreaX + 20;
        }

        // 此邏輯用在固定鎖定的目地，在某時間或者的現象下用來解除鎖定的狀態
        for (int j = 0; j < i; ++j) {
            if (game.unitSlots[j].characters[0].isAttacking()) {
                lockedCount = 1;
            }
        }

        if (lockedCount == 0) {
            lockedIndex = -1;
        }


        for (int j = 0; j < i; ++j) {
            if (!game.unitSlots[j].characters[0].isActive() || game.unitSlots[j].characters[0].isStunned() || game.unitSlots[j].characters[0].motion.getAction() == 63) continue;

            if (game.unitSlots[j].characters[0].pinned > 2) {
                game.unitSlots[j].characters[0].pinned = 0;

                if (game.stageState.isDecoyActive() == false && this.isPaused() == false) {
                    game.unitSlots[j].characters[0].idle();
                    game.unitSlots[j].characters[0].startAttack();
                    lockedIndex = j;
                    game.unitSlots[j].characters[0].locked = true;
                }
                continue;
            } else if (game.unitSlots[j].characters[0].canSee(game.stageState.motion, false) == true) {
                if (game.unitSlots[j].characters[0].isAttacking() == true) {
                    if (game.stageState.isDecoyActive() == false && this.isPaused() == false) {
                        view.engage((game.unitSlots[j].characters[0]), false);
                    }
                }
                else if (game.unitSlots[j].characters[0].isAttacking() == false && game.stageState.isDecoyActive()
                        == false && this.isPaused() == false) {

                    if (game.stageState.ghost
                            != -2) {
                        System.out.print("\nm_Material.m_SunWuKong.m_iGhost 士兵开始攻击 " + game.stageState.ghost);
                        break;
                    }

                    game.unitSlots[j].characters[0].idle();
                    if (lockedIndex == -1) {
                        if (game.stageState.getForm() == 12) {
                            System.out.print("PART_KINGKONG 士兵开始攻击\n");
                            break;
                        }

                        game.unitSlots[j].characters[0].startAttack();
                        lockedIndex = j;
                    }
                }
            } else {
                if (game.unitSlots[j].characters[0].motion.getAction() == 62) {
                    if (game.unitSlots[j].characters[0].motion.isMoving() == false) {
                        game.unitSlots[j].characters[0].idle();
                    }
                } else if (lockedIndex != -1 && lockedIndex != j || game.stageState.isEvading() || this.isPaused()) {
                    // Only the locked soldier keeps its target; the others wander near the hero.
                    game.unitSlots[j].characters[0].motion.setAction((byte) 62);

                    // 重新設定x軸上的目地座標
                    int randomNum = (random.nextInt() % 2) << 1;
                    randomNum = -1 + randomNum;
                    int wanderX = game.stageState.motion.getX();
                    wanderX = wanderX + (randomNum * (50 + (random.nextInt() % 40)));

                    // fixed position x.
                    if (wanderX < game.unitSlots[j].characters[0].motion.getMinX()) {
                        wanderX = game.unitSlots[j].characters[0].motion.getMinX() + 1;
                    }

                    if (wanderX > game.unitSlots[j].characters[0].motion.getMaxX()) {
                        wanderX = game.unitSlots[j].characters[0].motion.getMaxX() - 1;
                    }

                    // 重新設定y軸上的目地座標
                    randomNum = (random.nextInt() % 2) << 1;
                    randomNum = -1 + randomNum;
                    int wanderY = game.stageState.motion.getY();
                    wanderY = wanderY + (randomNum * (10 + (random.nextInt() % 30)));

                    // fixed position y.
                    if (wanderY < game.unitSlots[j].characters[0].motion.getMinY()) {
                        wanderY = game.unitSlots[j].characters[0].motion.getMinY() + 1;
                    }

                    if (wanderY > game.unitSlots[j].characters[0].motion.getMaxY()) {
                        wanderY = game.unitSlots[j].characters[0].motion.getMaxY() - 1;
                    }

                    // 0.利用亂數去決定要隨機波是向の時候的遊走距離
                    game.unitSlots[j].characters[0].motion.moveTo(wanderX, wanderY, (game.unitSlots[j].characters[0].motion.getZ()));
                } else if (game.unitSlots[j].characters[0].inRange(game.stageState.motion, 1
                        , false) == false) {
                    game.unitSlots[j].characters[0].motion.setAction((byte) 61);

                    game.unitSlots[j].characters[0].motion.moveTo((attackAreaX), (attackAreaY), 0);
                } else if ((game.unitSlots[j].characters[0].motion.getAction() == 61) && (false == game.unitSlots[j].characters[0].isAttacking())) {
                    // 鎖定角色 ...
                    if (game.stageState.isDecoyActive() == false && this.isPaused() == false) {
                        game.unitSlots[j].characters[0].idle();

                        if (lockedIndex == -1) {
                            game.unitSlots[j].characters[0].startAttack();
                            lockedIndex = j;
                        }
                    }
                }
            }

        }// 鎖定範圍更新
        updateUnits();
        updateBuildings();
        updateHeroes();
        resolveHits();

        // 技能結束後,要執行回歸站立待命的邏輯
        battleEventFlags = game.stageState.motion.getAction();

        if (battleEventFlags == 22 || battleEventFlags == 21 || battleEventFlags == 24 || battleEventFlags == 27 || battleEventFlags == 26 || battleEventFlags == 32 || battleEventFlags == 34) {
            if (battleEventFlags == 22) {
                game.stageState.skillActive = false;

            }

            game.stageState.motion.setAction((byte) 0);
        }
    }


    private void updateUnits() {
        int gateCount = game.gateCount;
        int attackAreaX = game.stageState.motion.getX();
        int attackAreaY = game.stageState.motion.getY();
        int lockedCount = 0;

        if (game.stageState.isFacingRight() == false) {
            attackAreaX = attackAreaX - 20;
        } else {
            attackAreaX = attackAreaX + 20;
        }

        // 此邏輯用在固定鎖定的目地，在某時間或者的現象下用來解除鎖定的狀態
        for (int i = 0; i < gateCount; ++i) {
            if (game.gateSlots[i].characters[0].isAttacking()) {
                lockedCount = 1;
            }
        }

        if (lockedCount == 0) {
            lockedIndex = -1;
        }

        for (int i = 0; i < gateCount; ++i) {
            if (!game.gateSlots[i].characters[0].isActive() || game.gateSlots[i].characters[0].isStunned()) continue;

            // 增加一次 timer
            game.gateSlots[i].timer = (game.gateSlots[i].timer + 1);

            if ((game.stageState.isDecoyActive() == false) && (this.isPaused() == false) && (game.stageState.isEvading() == false)) {
                if ((game.gateSlots[i].kind == 4) || (game.gateSlots[i].kind == 5)) {
                    if (game.gateSlots[i].characters[0].motion.getAction() == 68) {
                        // 如果領上有敵軍在範圍時
                        if ((game.gateSlots[i].characters[0].inRange(game.stageState.motion, 1, false) == true) && (game.stageState.motion.getAction() != 29) && (game.stageState.motion.getAction() != 85) && (game.stageState.motion.getAction() != 83) && (game.stageState.motion.getAction() != 35)) {
                            game.stageState.interrupt();

                            if (game.gateSlots[i].characters[0].isFacingRight() == false) {
                                game.stageState.setDirection((byte) 2);
                            } else {
                                game.stageState.setDirection((byte) 10);
                            }

                            game.stageState.takeDamage(game.gateSlots[i].characters[0].getAttackPower());

                            game.stageState.refresh();
                        }

                        continue;
                    } else if (game.gateSlots[i].characters[0].pinned > 4) {
                        // 下一次再重新計算他的目標
                        game.gateSlots[i].timer = 0;
                        game.gateSlots[i].characters[0].pinned = 0;
                        game.gateSlots[i].characters[0].retarget(game.stageState.motion.getX());

                        continue;
                    } else if (game.gateSlots[i].timer > 50) // 紀錄到現在的步驟數,
                    {
                        // 下一次再重新計算他的目標
                        game.gateSlots[i].timer = 0;
                        game.gateSlots[i].characters[0].retarget(game.stageState.motion.getX());
                        continue;
                    }
                }
            }

            // 城門射擊單位確認
            if (game.gateSlots[i].characters[0].turret.isActive()) {
                // 如果該箭塔單位不處於暫停狀態時
                if ((game.stageState.isDecoyActive() == false) && (this.isPaused() == false)) {
                    // 檢查攻击範圍
                    if (game.gateSlots[i].characters[0].turret.inRange(game.stageState.motion, 1, false) == true) {
                        game.gateSlots[i].characters[0].turret.fire();
                        view.engage(game.gateSlots[i].characters[0], true);
                        game.gateSlots[i].characters[0].aimAt(game.stageState.isFacingRight(), game.stageState.motion.getDrawX() + 45, game.stageState.motion.getDrawY() + 40);
                    }
                }
                continue;
            }

            if (game.gateSlots[i].inRange(game.stageState.motion, 1, false) == true) {
                if ((game.gateSlots[i].characters[0].isAttacking() == false) && (game.stageState.isDecoyActive() == false) && (this.isPaused() == false)) {
                    game.gateSlots[i].openFire();

                }
            }

            if (game.gateSlots[i].characters[0].motion.getAction() != 63) {
                // 這裡有亂數去敲定攻击部位
                if ((((random.nextInt() % 2) << 1) + 1) == 1 && game.gateSlots[i].characters[0].inRange(game.stageState.motion, 1, false) == false) {
                    if (game.gateSlots[i].inRange(game.stageState.motion, 1, false) == true && (game.gateSlots[i].characters[0].isAttacking() == false) && (game.stageState.isDecoyActive() == false) && (this.isPaused() == false)) {
                        game.gateSlots[i].openFire();

                    } else {
                        game.gateSlots[i].characters[0].motion.moveTo((game.gateSlots[i].characters[0].motion.getX()), attackAreaY, (game.gateSlots[i].characters[0].motion.getZ()));
                    }
                } else
                {
                    if (game.gateSlots[i].characters[0].motion.getAction() == 62) {
                        if (game.gateSlots[i].characters[0].motion.isMoving() == false) {
                            game.gateSlots[i].characters[0].idle();
                        }
                    } else {
                        if ((game.stageState.isEvading() == false) && (game.gateSlots[i].characters[0].isAttacking() == false) && (game.stageState.isDecoyActive() == false) && (this.isPaused() == false)) {
                            if (game.gateSlots[i].characters[0].inRange(game.stageState.motion, 1, false) == false) {
                                game.gateSlots[i].characters[0].motion.setAction((byte) 61);

                                game.gateSlots[i].characters[0].motion.moveTo(attackAreaX, attackAreaY, 0);

                            } else if ((game.gateSlots[i].characters[0].motion.getAction() == 61) && (false == game.gateSlots[i].characters[0].isAttacking())) {
                                // 鎖定角色 ...
                                if ((game.stageState.isDecoyActive() == false) && (this.isPaused() == false)) {
                                    game.gateSlots[i].characters[0].idle();

                                    if (lockedIndex == -1) {
                                        game.gateSlots[i].beginAttack();
                                        lockedIndex = i;
                                    }
                                }
                            }
                            else if ((true == game.gateSlots[i].characters[0].isAttacking()) && (game.stageState.isDecoyActive() == false) && (this.isPaused() == false)) {
                                view.engage(game.gateSlots[i].characters[0], false);
                            }
                        } else {
                            game.gateSlots[i].characters[0].motion.setAction((byte) 62);

                            // 重新設定x軸上的目地座標
                            int randomNum = (random.nextInt() % 2) << 1;
                            randomNum = -1 + randomNum;
                            int wanderX = game.stageState.motion.getX();
                            wanderX = wanderX + (randomNum * (50 + (random.nextInt() % 40)));

                            // fixed position x.
                            if (wanderX < game.gateSlots[i].characters[0].motion.getMinX()) {
                                wanderX = game.gateSlots[i].characters[0].motion.getMinX() + 1;
                            }

                            if (wanderX > game.gateSlots[i].characters[0].motion.getMaxX()) {
                                wanderX = game.gateSlots[i].characters[0].motion.getMaxX() - 1;
                            }

                            // 重新設定y軸上的目地座標
                            randomNum = (random.nextInt() % 2) << 1;
                            randomNum = -1 + randomNum;
                            int wanderY = game.stageState.motion.getY();
                            wanderY = wanderY + (randomNum * (10 + (random.nextInt() % 30)));

                            // fixed position y.
                            if (wanderY < game.gateSlots[i].characters[0].motion.getMinY()) {
                                wanderY = game.gateSlots[i].characters[0].motion.getMinY() + 1;
                            }

                            if (wanderY > game.gateSlots[i].characters[0].motion.getMaxY()) {
                                wanderY = game.gateSlots[i].characters[0].motion.getMaxY() - 1;
                            }

                            // 0.利用亂數去決定要隨機波是向の時候的遊走距離
                            game.gateSlots[i].characters[0].motion.moveTo(wanderX, wanderY, (game.gateSlots[i].characters[0].motion.getZ()));
                        }
                    }
                }
            }
        }
    }// 城門更新

    private void updateBuildings() {
        int arrowCount = game.shotCount;
        int attackAreaX = game.stageState.motion.getX();
        int attackAreaY = game.stageState.motion.getY();
        int lockedCount = 0;

        // 此邏輯用在固定鎖定的目地，在某時間或者的現象下用來解除鎖定的狀態
        for (int i = 0; i < arrowCount; ++i) {
            if (game.shotSlots[i].characters[0].isAttacking()) {
                lockedCount = 1;
            }
        }

        if (lockedCount == 0) {
            lockedIndex = -1;
        }

        for (int i = 0; i < arrowCount; ++i) {
            if (game.shotSlots[i].characters[0].isActive() && !game.shotSlots[i].characters[0].isStunned() && game.shotSlots[i].characters[0].motion.getAction() != 63) {
                if ((game.shotSlots[i].characters[0].motion.getAction() == 62)) {
                    if (game.shotSlots[i].characters[0].motion.isMoving() == false) {
                        game.shotSlots[i].characters[0].idle();
                    }
                } else if (lockedIndex != -1 && lockedIndex != i || game.shotSlots[i].isNear(game.stageState.motion, 70)) {
                    game.shotSlots[i].characters[0].motion.setAction((byte) 62);

                    // 重新設定x軸上的目地座標
                    int randomNum = (random.nextInt() % 2) << 1;
                    randomNum = -1 + randomNum;
                    int wanderX = game.stageState.motion.getX();
                    wanderX = wanderX + (randomNum * (50 + (random.nextInt() % 40)));

                    // fixed position x.
                    if (wanderX < game.shotSlots[i].characters[0].motion.getMinX()) {
                        wanderX = game.shotSlots[i].characters[0].motion.getMinX() + 1;
                    }

                    if (wanderX > game.shotSlots[i].characters[0].motion.getMaxX()) {
                        wanderX = game.shotSlots[i].characters[0].motion.getMaxX() - 1;
                    }

                    // 重新設定y軸上的目地座標
                    randomNum = (random.nextInt() % 2) << 1;
                    randomNum = -1 + randomNum;
                    int wanderY = game.stageState.motion.getY();
                    wanderY = wanderY + (randomNum * (10 + (random.nextInt() % 30)));

                    // fixed position y.
                    if (wanderY < game.shotSlots[i].characters[0].motion.getMinY()) {
                        wanderY = game.shotSlots[i].characters[0].motion.getMinY() + 1;
                    }

                    if (wanderY > game.shotSlots[i].characters[0].motion.getMaxY()) {
                        wanderY = game.shotSlots[i].characters[0].motion.getMaxY() - 1;
                    }

                    // 0.利用亂數去決定要隨機波是向の時候的遊走距離
                    game.shotSlots[i].characters[0].motion.moveTo(wanderX, wanderY, (game.shotSlots[i].characters[0].motion.getZ()));
                } else if (game.shotSlots[i].characters[0].motion.getAction() == 61 && game.shotSlots[i].isNear(game.stageState.motion, 100) == false) {
                    game.shotSlots[i].characters[0].motion.setAction((byte) 61);

                    game.shotSlots[i].characters[0].motion.moveTo(attackAreaX, attackAreaY, 0);
                } else
                {
                    boolean bReload = false;

                    // Outside action 64 the shooter only needs to be on the hero's row; it also turns to face him.
                    if (game.shotSlots[i].characters[0].motion.getAction() == 64) {
                        bReload = true;
                    } else {
                        int coordinateX = game.stageState.motion.getX() - game.shotSlots[i].characters[0].motion.getX();
                        int coordinateY = game.stageState.motion.getY() - game.shotSlots[i].characters[0].motion.getY();

                        if (coordinateY < -4 || coordinateY > 4) {
                            bReload = false;
                        } else {
                            boolean bFaceRight = game.shotSlots[i].characters[0].isFacingRight();

                            if (coordinateX > 5) {
                                if (bFaceRight == false) {
                                    game.shotSlots[i].characters[0].setFacing((byte) 10);
                                }
                            } else if (coordinateX < -5) {
                                if (bFaceRight == true) {
                                    game.shotSlots[i].characters[0].setFacing((byte) 2);
                                }
                            }
                            bReload = true;
                        }
                    }

                    if (bReload == false) {
                        game.shotSlots[i].characters[0].motion.setAction((byte) 61);

                        // 重新設定y軸上的目地座標
                        game.shotSlots[i].characters[0].motion.moveTo(game.shotSlots[i].characters[0].motion.getX(), attackAreaY, (game.shotSlots[i].characters[0].motion.getZ()));
                    } else {
                        if (game.shotSlots[i].characters[0].motion.getAction() == 61 && game.shotSlots[i].characters[0].isAttacking() == false) {
                            if (game.stageState.isDecoyActive() == false && this.isPaused() == false) {
                                game.shotSlots[i].characters[0].idle();

                                // 鎖定角色
                                game.shotSlots[i].characters[0].shootAt(game.stageState.motion.getX());

                            }
                        } else {
                            boolean bInRange = true;

                            if (game.shotSlots[i].characters[0].motion.getAction() != 64)
                            {
                                bInRange = false;
                            } else {
                                int iAttackRange = 20;
                                int coordinateX = game.stageState.motion.getX() - game.shotSlots[i].characters[0].motion.getX();
                                int coordinateY = game.stageState.motion.getY() - game.shotSlots[i].characters[0].motion.getY();

                                if (coordinateY < -4 || coordinateY > 4) {
                                    bInRange = false;
                                } else {
                                    //player is in the attack range.
                                    if (coordinateX < -iAttackRange || coordinateX > iAttackRange) {
                                        bInRange = false;
                                    }
                                }
                            }

                            if (bInRange == true) {
                                if (game.shotSlots[i].characters[0].fired == false) {
                                    if (game.stageState.isDecoyActive() == false && this.isPaused() == false) {
                                        game.shotSlots[i].characters[0].fired = true;
                                        view.engage(game.shotSlots[i].characters[0], true);
                                        game.shotSlots[i].characters[0].aimAt(game.stageState.isFacingRight(), game.stageState.motion.getDrawX() + 45, game.stageState.motion.getDrawY() + 40);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateHeroes() {
        int iSpriteCount = game.bossCountCurrent;
        boolean bPreLocked = false;

        for (int i = 0; i < iSpriteCount; ++i) {
            if (71 == game.bossSlots[i].boss.motion.getAction()) {
                bPreLocked = true;
            }
        }

        if (bPreLocked == false) {
            lockedIndex = -1;
        }

        for (int i = 0; i < iSpriteCount; ++i) {
            if (game.bossSlots[i].boss.isActive() && game.stageState.isDecoyActive() == false && this.isPaused() == false) {
                if (game.bossSlots[i].boss.getKind() == 12) {
                    if (game.bossSlots[i].boss.inRange(game.stageState.motion, 1) == true) {
                        if (game.bossSlots[i].boss.fired == false) {
                            game.stageState.setDirection((byte) 2);

                            if (game.stageState.isDecoyActive() == false && this.isPaused() == false) {
                                game.bossSlots[i].boss.fired = true;
                                view.engage(game.bossSlots[i].boss, true);
                                game.bossSlots[i].boss.aimAt(game.stageState.isFacingRight(), game.stageState.motion.getDrawX() + 45, game.stageState.motion.getDrawY() + 40);
                            }
                        }
                    }
                } else if ((game.bossSlots[i].boss.motion.getAction()) != 63 && game.stageState.isDecoyActive() == false && this.isPaused() == false) {
                    boolean bInRange = true;

                    if (game.bossSlots[i].boss.isAttacking() == true) {
                        bInRange = false;
                    } else {
                        int coordinateX = game.stageState.motion.getX() - game.bossSlots[i].boss.motion.getX();
                        int coordinateY = game.stageState.motion.getY() - game.bossSlots[i].boss.motion.getY();

                        if (coordinateY < -10 || coordinateY > 10) {
                            bInRange = false;
                        } else {
                            //player is in the attack range.
                            if (coordinateX < -50 || coordinateX > 50) {
                                bInRange = false;
                            } else {
                                game.bossSlots[i].boss.halt();

                                boolean bFaceRight = game.bossSlots[i].boss.isFacingRight();

                                if (coordinateX > 5) {
                                    if (bFaceRight == false) {
                                        game.bossSlots[i].boss.setFacing((byte) 10);
                                    }
                                } else if (coordinateX < -5) {
                                    if (bFaceRight == true) {
                                        game.bossSlots[i].boss.setFacing((byte) 2);
                                    }
                                }
                            }
                        }
                    }

                    if (bInRange == true) {
                        game.stageState.setDirection((byte) 2);

                        view.engage(game.bossSlots[i].boss, true);
                        game.bossSlots[i].boss.aimAt(game.stageState.isFacingRight(), game.stageState.motion.getDrawX() + 45, game.stageState.motion.getDrawY() + 40);
                    }
                }
            }
        }
    }

    private boolean isPaused() {
        return game.stageState.isPaused();
    }

    private void resolveHits() {
        boolean collision;

        for (int i = 0; i < game.unitCount; ++i) {
            if (game.unitSlots[i].sprites[0].isActive() && true == game.unitSlots[i].sprites[0].touches(game.stageState.motion, 1)) {
                game.unitSlots[i].sprites[0].pickUp();
                game.player.play();

                game.stageState.collect(game.unitSlots[i].sprites[0].getValue());
            }
        }

        for (int i = 0; i < game.gateCount; ++i) {
            if (game.gateSlots[i].sprites[0].isActive() && true == game.gateSlots[i].sprites[0].touches(game.stageState.motion, 1)) {
                game.gateSlots[i].sprites[0].pickUp();
                game.player.play();

                game.stageState.collect(game.gateSlots[i].sprites[0].getValue());
            }
        }

        for (int i = 0; i < game.shotCount; ++i) {
            if (game.shotSlots[i].sprites[0].isActive() && true == game.shotSlots[i].sprites[0].touches(game.stageState.motion, 1)) {
                game.shotSlots[i].sprites[0].pickUp();
                game.player.play();

                game.stageState.collect(game.shotSlots[i].sprites[0].getValue());
            }
        }

        for (int i = 0; i < game.bossCountCurrent; ++i) {
            if (game.bossSlots[i].sprite.isActive() && true == game.bossSlots[i].sprite.touches(game.stageState.motion, 1)) {
                game.bossSlots[i].sprite.pickUp();
                game.player.play();

                game.stageState.collect(game.bossSlots[i].sprite.getValue());
            }
        }

        for (int i = 0; i < game.itemCount; ++i) {
            if (!game.itemSlots[i].item.isActive()) continue;

            collision = false;
            if (game.itemSlots[i].item.isActive() == true && game.itemSlots[i].item.isCollectible() == true) {
                // INTERSECT
                int coordinateX = game.stageState.motion.getX() - game.itemSlots[i].item.motion.getX();
                int coordinateY = game.stageState.motion.getY() - game.itemSlots[i].item.motion.getY();

                if (coordinateY < -10 || coordinateY > 10) {
                    collision = false;
                } else {
                    //player is in the attack range.
                    if (coordinateX < -10 || coordinateX > 10) {
                        collision = false;
                    } else {
                        collision = true;
                        game.itemSlots[i].item.pickUp();
                    }
                }
            }

            if (true == collision) {
                if (game.itemSlots[i].getItemId() == 18)
                {
                    if (game.stageState.companion.isActive() || game.stageState.isDecoyActive() == true) {
                        return;
                    }
                }

                game.itemSlots[i].item.pickUp();
                game.player.play();

                // Collect this item.
                game.stageState.collect(game.itemSlots[i].getItemId());
            }
        }
    }

    @Override
    public final void bind(PlayerController view, StageScene game) {
        this.game = game;
        this.view = view;
    }
}
// END_OF_FILE
