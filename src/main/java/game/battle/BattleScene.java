/*
 * Runs the player character in a side-scrolling battle. The handlers handleTap, handleAttack,
 * handleGuard and handleDodge, and the onEvent hook, each choose an animation id and an action.
 * Each call to updateFrame then advances a state machine for the current animation, using
 * position.frame and position.timer, until it returns to idle: animation 0, action 0, next action
 * 2. The overriding setAction swaps in a frame list for most actions, so a state change usually
 * changes the drawn frames too. Counters such as comboStep, stepIndex, phase, hitCount and the
 * recovery fields carry progress from one call to the next. loadSprites must run before start or
 * setCameraX, because both use the view entity it stores.
 */
package game.battle;

import Galtenix.AnimatedSprite;
import Galtenix.BattleHud;
import Galtenix.ComboDisplay;
import Galtenix.Entity;
import Galtenix.ImageCache;
import Galtenix.RandomSource;
import Galtenix.Sprite;

import util.TimedSlotPool;

import javax.microedition.lcdui.Graphics;

public final class BattleScene extends Character implements RandomSource {

   /**
    * Three sprites, one per index of enemyBaseY, enemyAnim and enemyVelocity. initEnemies writes
    * indices 0 to 2 directly, so these arrays must hold at least three entries.
    */
   private Sprite[] enemies;
   private Sprite effect;
   private Sprite shadow;
   /**
    * Vertical step added to each enemy's Y on every tick of the enemy sequence. Its sign flips
    * when the enemy reaches 15 pixels above its base row or comes back within 1 pixel of it.
    */
   private int[] enemyAnim;
   /**
    * Y row that each enemy bobs around. draw also uses it to pin the shared shadow to that row
    * while the enemy itself rises.
    */
   private int[] enemyVelocity;
   private int[] enemyBaseY;
   private boolean finished;
   public boolean defeated;
   private boolean active;
   private boolean busy;
   /**
    * Set while the recovery effect is running. updateFrame keeps calling updateRecovery until that
    * method clears it.
    */
   private boolean pendingRecovery;
   public boolean invulnerable = false;
   /**
    * Kills still needed. countKill decrements it and stops at zero.
    */
   private int remaining;
   /**
    * Works with lastHurtTime to spot two hits within 2000 ms in onHurt.
    */
   private int hurtCount;
   /**
    * Set to 1 or 2 for a single tick. updateFrame sets it back to 0 on every call.
    */
   public int screenFlash;
   /**
    * Horizontal step applied on each knockback tick: +7 or -7, chosen by setKnockback.
    */
   private int knockback;
   private int cameraX;
   private int enemyCount;
   /**
    * -2 means no skill is running. isBusyState treats any other value as busy.
    */
   public int activeSkill;
   private int waitTicks;
   private int stageId;
   /**
    * Pixels each enemy moves right on every tick of the enemy sequence.
    */
   private int hopOffset;
   /**
    * Health gauge from 0 to 17, recomputed by updateGauge.
    */
   public int energy;
   /**
    * Pixels risen during knockback, capped at 5 and then counted back down to 0 while landing.
    */
   private int shakeCount;
   private long lastHurtTime;
   private int hitCount;
   /**
    * Recovery effect stage: 0 start, 1 sliding, -2 holding, 2 returning.
    */
   private int recoveryState;
   private int recoveryOffset;
   private BattleHud battleHud;
   private ComboDisplay comboDisplay;
   public int lives;
   public int score;
   public TimedSlotPool timer;
   private boolean whiteFlash;
   private AnimatedSprite attackEffect;
   /**
    * Tick counter for animation 20. It chooses the windows in which the attack effect plays.
    */
   private int comboStep;
   /**
    * Tick counter for the arc of animation 23. The first 13 ticks climb and later ticks descend.
    */
   private int stepIndex;
   /**
    * Tick counter inside action 24 of the combo. It controls the small hop.
    */
   private int subStep;
   /**
    * Tick counter for animation 25. It times the effect frames and the white flash.
    */
   private int phase;
   private Entity view;

   /**
    * Sets counters to their start values and makes three enemy sprites. The arrays are sized by
    * enemyCount, so it has to be set before they are allocated.
    */
   public BattleScene() {
      this.energy = 0;
      this.lives = 4;
      this.score = 0;
      this.enemyCount = 3;
      this.shadow = null;
      this.waitTicks = 0;
      this.subStep = 0;
      this.knockback = -7;
      this.comboStep = 0;
      this.stepIndex = 0;
      this.whiteFlash = false;
      this.phase = 0;
      this.hurtCount = 0;
      this.active = false;
      this.cameraX = 0;
      this.hopOffset = 30;
      this.finished = false;
      this.timer = new TimedSlotPool();
      this.swipeX = 6;
      this.swipeY = 6;
      this.attackEffect = new AnimatedSprite();
      this.effect = new Sprite();
      this.pendingRecovery = false;
      this.enemies = new Sprite[this.enemyCount];

      for(int i = 0; i < this.enemyCount; ++i) {
         this.enemies[i] = new Sprite();
      }

      this.enemyBaseY = new int[this.enemyCount];
      this.enemyAnim = new int[this.enemyCount];
      this.enemyVelocity = new int[this.enemyCount];
      this.shadow = new Sprite();
      this.busy = false;
      this.invulnerable = false;
   }

   /**
    * Anchors the attack effect 36 pixels below the character's local top. The horizontal offset is
    * 23 facing one way and 39 when mirrored, and the mirror flag is passed on so the effect faces
    * the same way.
    */
   private void playAttackEffect(int animation) {
      if(!this.isMirrored()) {
         this.attackEffect.play(animation, false, this.position.getLocalLeft() + 23, this.position.getLocalTop() + 36);
      } else if(this.isMirrored()) {
         this.attackEffect.play(animation, true, this.position.getLocalLeft() + 39, this.position.getLocalTop() + 36);
      }

   }

   // enemies bob up and down while sliding across, then the sequence ends
   private void updateEnemySequence() {
      // Frame 0 sets up, frame 1 runs 20 ticks of bobbing, frame 2 re-seeds the wedge and runs 20
      // more, then everything goes back to idle. Example of one bob: an enemy starts on its base
      // row, so on the first tick the gap is 0 and its velocity becomes -3. It rises 3 pixels per
      // tick until it is 15 above the row, then its velocity becomes +3 and it falls back. That is
      // a cycle of about 10 ticks, while it moves 30 pixels right on every tick.
      int i;
      if(this.position.frame == 0) {
         this.setAction((byte)36);
         this.position.frame = 1;
         this.position.timer = 0L;
         // Places the three enemies in a wedge behind the player before they start sliding.
         this.initEnemies();
         if(this.shadow != null) {
            this.shadow.show();
         }
      } else if(this.position.frame == 1) {
         // The timer goes up at the end of each call, so the flash covers the two ticks at timer 4
         // and timer 5.
         if(this.position.timer == 5L || this.position.timer == 4L) {
            this.screenFlash = 1;
         }

         for(i = 0; i < this.enemyCount; ++i) {
            if(this.enemyBaseY[i] - this.enemies[i].position.getY() >= 15) {
               this.enemyVelocity[i] = 3;
            } else if(this.enemyBaseY[i] - this.enemies[i].position.getY() <= 1) {
               this.enemies[i].position.setY(this.enemyBaseY[i]);
               this.enemyVelocity[i] = -3;
            }

            this.enemies[i].position.setY(this.enemies[i].position.getY() + this.enemyVelocity[i]);
            this.enemies[i].position.setX(this.enemies[i].position.getX() + this.hopOffset);
         }

         // After 20 ticks the wedge resets to its start behind the player, so the second pass
         // covers the same ground again.
         if(this.position.timer >= 20L) {
            this.position.frame = 2;
            this.position.timer = 0L;
            this.initEnemies();
         }
      } else if(this.position.frame == 2) {
         for(i = 0; i < this.enemyCount; ++i) {
            if(this.enemyBaseY[i] - this.enemies[i].position.getY() >= 15) {
               this.enemyVelocity[i] = 3;
            } else if(this.enemyBaseY[i] - this.enemies[i].position.getY() <= 1) {
               this.enemies[i].position.setY(this.enemyBaseY[i]);
               this.enemyVelocity[i] = -3;
            }

            this.enemies[i].position.setY(this.enemies[i].position.getY() + this.enemyVelocity[i]);
            this.enemies[i].position.setX(this.enemies[i].position.getX() + this.hopOffset);
         }

         // End of the sequence: hides the enemies and shadow, returns to idle, and clears the
         // invulnerable flag and activeSkill that handleGuard or a skill had set.
         if(this.position.timer >= 20L) {
            for(i = 0; i < this.enemyCount; ++i) {
               this.enemies[i].hide();
            }

            this.shadow.hide();
            this.position.setAnimationId((byte)32);
            this.setAction((byte)0);
            this.setNextAction((byte)2);
            this.position.frame = 0;
            this.position.timer = 0L;
            this.invulnerable = false;
            this.activeSkill = -2;
         }
      }

      ++this.position.timer;
   }

   /**
    * Scales health into the 0 to 17 gauge with integer division. For example, 50 of 100 health
    * gives 850 / 100 = 8. maxHealth must be nonzero, or the division throws.
    */
   public final void updateGauge() {
      this.energy = this.getHealth() * 17 / this.getMaxHealth();
   }

   /**
    * Puts the wide world X ranges back and marks the scene inactive. It always returns false.
    */
   public final boolean deactivate() {
      this.resetCamera();
      this.active = false;
      return this.active;
   }

   public final boolean isActive() {
      return this.active;
   }

   public final boolean isBusy() {
      return this.busy;
   }

   /**
    * Every call adds 10 to score. remaining is decremented but never goes below zero: with
    * remaining 1 it returns 0, and later calls keep returning 0.
    */
   public final int countKill(int kills) {
      this.score += 10;
      if(this.remaining == 0) {
         return this.remaining;
      } else {
         --this.remaining;
         return this.remaining;
      }
   }

   public final void markBusy() {
      this.busy = true;
   }

   /**
    * Stores the stage and the kill target, then locks the player and view X ranges around startX
    * through setCameraX.
    */
   public final void start(int stage, int startX, int count) {
      this.stageId = stage;
      this.remaining = count;
      this.cameraX = startX;
      this.active = true;
      this.setCameraX(this.cameraX);
   }

   public final void setControllers(ComboDisplay comboDisplay, BattleHud battleHud) {
      this.comboDisplay = comboDisplay;
      this.battleHud = battleHud;
   }

   /**
    * True during transform (35), dodge (33), death (83), revive (85) and animations 15 and 16. In
    * any other animation it is true only while invulnerable or while activeSkill is not -2.
    */
   public final boolean isBusyState() {
      byte animation;
      if((animation = this.position.getAnimationId()) != 33 && animation != 35) {
         if(animation != 85 && animation != 83) {
            return animation != 15 && animation != 16?(this.invulnerable?true:this.activeSkill != -2):true;
         } else {
            return true;
         }
      } else {
         return true;
      }
   }

   public final void markIdle() {
      this.busy = false;
   }

   public final boolean consumeComboHit() {
      return this.comboDisplay.consumeHit();
   }

   /**
    * Taps are ignored during revive, guard, dodge, special and arc animations. They are accepted
    * only when idle, in action 2, or already in the combo animation 20.
    */
   public final void handleTap() {
      byte animation;
      if((animation = this.position.getAnimationId()) != 85 && animation != 31 && animation != 33 && animation != 25 && animation != 23) {
         if(this.getAction() == 2 || this.getAction() == 0 || this.position.getAnimationId() == 20) {
            // In form 12 a tap starts animation 28 instead of the combo, unless a transform or
            // animation 28 is already playing.
            if(this.getForm() == 12) {
               if(animation == 35) {
                  return;
               }

               if(this.position.getAnimationId() == 28) {
                  return;
               }

               super.setState(super.getState());
               this.position.setAnimationId((byte)28);
               this.setAction((byte)30);
               super.setNextAction((byte)0);
               this.subStep = 0;
               this.position.frame = 0;
               this.position.timer = 0L;
               return;
            }

            // A tap during animation 20 only adds a follow-up hit, and only when the HUD score is
            // at least 5. Any other accepted tap sets hitCount back to 0.
            if(this.position.getAnimationId() == 20) {
               if(this.battleHud.scoreDisplay.value >= 5) {
                  ++this.hitCount;
               }
            } else {
               this.hitCount = 0;
            }

            // isInAction is true for animations 20 to 29, so a tap inside the combo stops here
            // after raising hitCount and does not restart the combo.
            if(this.isInAction()) {
               return;
            }

            // Starts the combo from its first stage with every combo counter at zero.
            super.setState(super.getState());
            this.position.setAnimationId((byte)20);
            this.setAction((byte)31);
            super.setNextAction((byte)0);
            this.comboStep = 0;
            this.subStep = 0;
            this.position.frame = 0;
            this.position.timer = 0L;
            return;
         }
      }

   }

   /**
    * Special attack. It costs 10 health and is refused below 15 health, so at least 5 health
    * remains. For example, 15 health drops to 5 and the gauge is recomputed from that.
    */
   public final void handleAttack() {
      if(this.position.getAnimationId() == 85) {
         return;
      }

      if(this.getAction() == 2 || this.getAction() == 0) {
         if(this.getForm() == 12 || this.isOnCloud() || super.getPinned()) {
            return;
         }

         if(this.isOnCloud()) {
            return;
         }

         if(this.isInAction()) {
            return;
         }

         if(this.getHealth() < 15) {
            return;
         }

         this.damage(10);
         this.updateGauge();
         super.setState(super.getState());
         this.position.setAnimationId((byte)25);
         this.setAction((byte)31);
         super.setNextAction((byte)0);
      }

   }

   /**
    * Guard starts animation 31, which updateFrame runs as the enemy sequence. The invulnerable
    * flag set here stays on until that sequence ends.
    */
   public final void handleGuard() {
      if(this.position.getAnimationId() == 85) {
         return;
      }

      if(this.getAction() == 2 || this.getAction() == 0) {
         if(this.getForm() == 12 || this.isOnCloud() || super.getPinned()) {
            return;
         }

         if(this.isOnCloud()) {
            return;
         }

         if(this.position.getAnimationId() == 31) {
            return;
         }

         if(this.isInAction()) {
            return;
         }

         super.setState(super.getState());
         this.position.setAnimationId((byte)31);
         this.setAction((byte)31);
         super.setNextAction((byte)0);
         this.invulnerable = true;
      }

   }

   /**
    * Dodge starts animation 33. updateFrame then moves it to action 37 and sets hovering.
    */
   public final void handleDodge() {
      if(this.position.getAnimationId() == 85) {
         return;
      }

      if(this.getAction() == 2 || this.getAction() == 0) {
         if(this.getForm() == 12 || this.isOnCloud() || super.getPinned()) {
            return;
         }

         if(this.isOnCloud()) {
            return;
         }

         if(this.position.getAnimationId() == 33) {
            return;
         }

         if(this.isInAction()) {
            return;
         }

         super.setState(super.getState());
         this.position.setAnimationId((byte)33);
         this.setAction((byte)31);
         super.setNextAction((byte)0);
      }

   }

   // a second hold within two seconds of the previous one turns into a knockback
   public final void onHurt(byte source, byte direction) {
      // Hits that land while an action in the 10 to 19 range is playing are ignored.
      if(this.isHurt()) {
         return;
      }

      this.resetState();
      this.busy = true;
      this.position.setAnimationId((byte)80);
      this.setAction((byte)16);
      super.setNextAction((byte)0);
      long now;
      // lastHurtTime starts at 0, so the first hit always takes the else branch and starts the
      // window. A second hit within 2000 ms finds hurtCount at 0, skips the stagger and starts a
      // knockback instead, then clears both counters.
      if((now = System.currentTimeMillis()) - this.lastHurtTime <= 2000L) {
         if(this.hurtCount + 1 != 1) {
            ++this.hurtCount;
            this.lastHurtTime = now;
            return;
         }

         this.busy = false;
         this.position.setAnimationId((byte)0);
         this.setKnockback(direction);
         this.hurtCount = 0;
         this.lastHurtTime = 0L;
      } else {
         this.lastHurtTime = now;
         this.hurtCount = 0;
      }

   }

   /**
    * Any direction other than 2 pushes in the negative X direction. updateFrame applies the push
    * on each knockback tick. It always returns true.
    */
   public final boolean setKnockback(byte direction) {
      this.resetState();
      this.position.setAnimationId((byte)29);
      this.setAction((byte)34);
      super.setNextAction((byte)0);
      if(2 == direction) {
         this.knockback = 7;
      } else {
         this.knockback = -7;
      }

      return true;
   }

   /**
    * Leaves the character invulnerable and raises the finished flag that isFinished reports.
    */
   public final void beginFinish() {
      this.resetState();
      this.position.setAnimationId((byte)0);
      this.setAction((byte)36);
      super.setNextAction((byte)0);
      this.invulnerable = true;
      this.finished = true;
   }

   /**
    * Events 16 and 17 add combo points, 18 transforms to form 12, 19 to 22 heal by 50, 25, 15 and
    * 5, and 23 adds a life and plays the recovery. Other values do nothing.
    */
   public final void onEvent(int event) {
      switch(event) {
      case 16:
         this.comboDisplay.addPoints(true, 1);
         return;
      case 17:
         this.comboDisplay.addPoints(true, 20);
         return;
      case 18:
         // Already in form 12, so the transform and its timer entry are not repeated.
         if(this.getForm() == 12) {
            return;
         }

         this.resetState();
         this.transform((byte)12);
         // Registers an entry with id 1000 and value 15000 in the timed slot pool and marks a
         // skill as active.
         this.timer.add(1000, 15000, false);
         this.activeSkill = 1;
         return;
      case 19:
         super.heal(50);
         this.updateGauge();
         return;
      case 20:
         super.heal(25);
         this.updateGauge();
         return;
      case 21:
         super.heal(15);
         this.updateGauge();
         return;
      case 22:
         super.heal(5);
         this.updateGauge();
         return;
      case 23:
         ++this.lives;
         this.beginRecovery();
         return;
      default:
      }
   }

   /**
    * The common return to idle. Clearing frame and timer means the next animation's state machine
    * starts at frame 0.
    */
   public final void resetState() {
      this.position.setAnimationId((byte)0);
      this.setAction((byte)0);
      this.setNextAction((byte)2);
      this.position.frame = 0;
      this.position.timer = 0L;
      this.busy = false;
      super.clearPinned();
   }

   public final int getComboStep() {
      return this.comboStep;
   }

   public final int getCameraX() {
      return this.cameraX;
   }

   public final int getComboPoints() {
      return this.comboDisplay.getTotalPoints();
   }

   public final int getStageId() {
      return this.stageId;
   }

   /**
    * The view entity is stored before the superclass load, so setCameraX and resetCamera have it
    * available. overlayFrames must contain at least one element because its first entry feeds the
    * shadow sprite.
    */
   public final boolean loadSprites(byte kind, ImageCache images, int[] frames, int frameWidth, int frameHeight, int[] overlayFrames, int overlayWidth, int overlayHeight, Entity viewEntity) {
      this.view = viewEntity;
      if(!super.loadSprites(kind, images, frames, frameWidth, frameHeight, overlayFrames, overlayWidth, overlayHeight, viewEntity)) {
         return false;
      } else {
         // Full world ranges: X from 0 to 9600 and Y limited to the band from 140 to 200.
         this.position.setXRange(0, 9600);
         this.position.setYRange(140, 200);
         this.attackEffect.load(images, new int[]{64, 65, 66, 67}, 60, 55, null);
         this.attackEffect.position.setPosition(50, 200);
         this.effect.setup(images, 164, 70, 45, null);
         this.effect.reset();
         this.effect.hide();

         for(int i = 0; i < this.enemyCount; ++i) {
            this.enemies[i].setup(images, 132, 43, 40, viewEntity);
         }

         if(!this.shadow.setup(images, overlayFrames[0], overlayWidth, overlayHeight, viewEntity)) {
            return false;
         } else {
            // Starts with a full gauge and no active skill.
            this.energy = 17;
            this.activeSkill = -2;
            return true;
         }
      }
   }

   /**
    * True when either the action or the animation id falls in the range 20 to 29. That range
    * covers the combo, arc and special-attack states.
    */
   public final boolean isInAction() {
      byte action = this.getAction();
      byte animation = this.position.getAnimationId();
      if(action >= 20 && action < 30) {
         return true;
      } else {
         return animation >= 20 && animation < 30;
      }
   }

   public final boolean isHurt() {
      byte action;
      return (action = this.getAction()) >= 10 && action < 20;
   }

   public final boolean isFinished() {
      return this.finished;
   }

   /**
    * Idle in form 11, it plays animation 30 first, and updateFrame starts the effect from there.
    * In any other state the recovery effect starts on the next updateFrame.
    */
   public final void beginRecovery() {
      this.recoveryOffset = 0;
      this.recoveryState = 0;
      if(this.getForm() == 11 && (super.getAction() == 2 || super.getAction() == 0)) {
         this.position.setAnimationId((byte)30);
         this.setAction((byte)4);
         super.setNextAction((byte)0);
      } else {
         this.pendingRecovery = true;
      }

   }

   /**
    * Runs every per-tick effect first, then handles the current animation. The animation id and
    * frame are read before anything changes them, so one call never runs two animations.
    */
   public final void updateFrame() {
      byte animation = this.position.getAnimationId();
      byte frame = this.position.frame;
      // The attack effect and screen flash are stopped on every call, so each lasts only for calls
      // that set it again.
      this.attackEffect.stop();
      this.screenFlash = 0;
      // The recovery effect runs alongside whatever animation is playing. When no recovery is
      // pending, its sprite is kept hidden.
      if(this.pendingRecovery) {
         this.updateRecovery();
      } else {
         this.effect.hide();
      }

      // Action 2 changes to action 3 when the play mode reaches 3, unless the character is locked,
      // in which case it stays at 2.
      if(super.getAction() == 2 && super.getPlayMode() == 3) {
         this.setAction((byte)3);
      }

      if(super.getAction() == 2 && super.getPlayMode() == 3 && super.getLocked()) {
         this.setAction((byte)2);
      }

      if(animation != 15) {
         // Hurt stagger from onHurt. It goes back to idle once the play mode reaches 3.
         if(animation == 80) {
            if(super.getPlayMode() == 3) {
               this.position.setAnimationId((byte)0);
               this.setAction((byte)0);
               this.setNextAction((byte)2);
               this.position.frame = 0;
               this.position.timer = 0L;
               this.busy = false;
            }

            return;
         }

         // Death: frame 0 waits for play mode 3 before blinking. In frame 1 the sprite is hidden
         // at timer 3, 4, 6, 7, 9, 10, 13, 14, 17 and 22 and on every tick from 26 on. At timer 30
         // it is shown again, returns to idle and sets defeated.
         if(animation == 83) {
            if(this.position.frame == 0 && super.getPlayMode() == 3) {
               System.out.print("\n SWKACT_DEATH");
               this.defeated = false;
               this.setAction((byte)11);
               this.position.frame = 1;
               this.position.timer = 0L;
            } else if(this.position.frame == 1) {
               if(this.position.timer != 3L && this.position.timer != 4L && this.position.timer != 6L && this.position.timer != 7L && this.position.timer != 9L && this.position.timer != 10L && this.position.timer != 13L && this.position.timer != 14L && this.position.timer != 17L && this.position.timer != 22L && this.position.timer <= 25L) {
                  this.show();
               } else {
                  this.hide();
               }

               if(this.position.timer >= 30L) {
                  this.show();
                  this.position.setAnimationId((byte)0);
                  this.setAction((byte)0);
                  this.setNextAction((byte)2);
                  this.position.frame = 0;
                  this.position.timer = 0L;
                  this.defeated = true;
                  System.out.print("\n 结束死亡");
               }

               ++this.position.timer;
            }

            System.out.print("\n 被打到死亡 P " + this.position.frame + "  T " + this.position.timer);
            return;
         }

         // Revive blink: the sprite is hidden at timer 3, 4, 6, 7, 9 and 10. At timer 20 it
         // returns to idle and adds a pool entry with id 1001.
         if(animation == 85) {
            if(this.position.frame == 0) {
               System.out.print("\n 主角复活动画");
               this.busy = true;
               this.setAction((byte)0);
               this.position.frame = 1;
               this.position.timer = 0L;
            } else if(this.position.frame == 1) {
               if(this.position.timer != 3L && this.position.timer != 4L && this.position.timer != 6L && this.position.timer != 7L && this.position.timer != 9L && this.position.timer != 10L) {
                  this.show();
               } else {
                  this.hide();
               }

               if(this.position.timer >= 20L) {
                  this.show();
                  this.position.setAnimationId((byte)0);
                  this.setAction((byte)0);
                  this.setNextAction((byte)2);
                  this.position.frame = 0;
                  this.position.timer = 0L;
                  this.timer.add(1001, 2000, false);
                  this.busy = false;
                  System.out.print("\n 主角复活动画结束结束");
               }

               ++this.position.timer;
            }

            System.out.print("\n 主角复活动画 P " + this.position.frame + "  T " + this.position.timer);
            return;
         }

         // Transform: the first call shrinks the sprite and switches to action 5. Once the play
         // mode reaches 3, the current form flips between 11 and 12 with that form's frames and
         // size, whatever target was passed to transform.
         if(animation == 35) {
            if(frame != 0) {
               if(this.position.frame == 1 && super.getPlayMode() == 3) {
                  if(this.getForm() == 12) {
                     this.setFramesAndSize(new int[]{76, 77, 78}, 64, 50);
                     this.setForm((byte)11);
                     this.setAction((byte)0);
                  } else if(this.getForm() == 11) {
                     this.setFramesAndSize(new int[]{97}, 85, 64);
                     this.setForm((byte)12);
                     this.setAction((byte)0);
                  }

                  this.position.setAnimationId((byte)0);
                  this.setAction((byte)0);
                  this.setNextAction((byte)2);
                  this.position.frame = 0;
                  this.position.timer = 0L;
                  this.busy = false;
                  this.invulnerable = false;
               }

               return;
            }

            this.setSize(34, 29);
            this.setAction((byte)5);
            this.position.frame = 1;
         } else {
            // Frame 0 starts the recovery effect, and the character then stays in animation 30
            // until updateRecovery clears pendingRecovery.
            if(animation == 30) {
               if(this.position.frame == 0) {
                  this.pendingRecovery = true;
                  this.position.frame = 1;
               }

               if(!this.pendingRecovery) {
                  this.position.setAnimationId((byte)0);
                  this.setAction((byte)0);
                  this.setNextAction((byte)2);
                  this.position.frame = 0;
                  this.position.timer = 0L;
               }

               return;
            }

            // Combo chain. Each time the play mode reaches 3, it moves one stage on, through
            // actions 20 to 25, if hitCount is nonzero, and otherwise drops back to idle. Frame 6
            // sets Y to the overlay's bottom minus 2 and switches to animation 22.
            if(animation == 20) {
               if(this.position.frame == 0 && super.getPlayMode() == 3) {
                  this.setAction((byte)20);
                  this.position.frame = 1;
               } else if(this.position.frame == 1 && super.getPlayMode() == 3) {
                  if(this.isOnCloud()) {
                     this.position.setAnimationId((byte)0);
                     this.setAction((byte)0);
                     this.setNextAction((byte)0);
                     return;
                  }

                  if(this.hitCount == 0) {
                     this.position.setAnimationId((byte)0);
                     this.setAction((byte)0);
                     this.setNextAction((byte)0);
                     this.attackEffect.stop();
                     super.clearPinned();
                  } else {
                     this.setAction((byte)21);
                     this.position.frame = 2;
                  }
               } else if(this.position.frame == 2 && super.getPlayMode() == 3) {
                  if(this.hitCount == 0) {
                     this.position.setAnimationId((byte)0);
                     this.setAction((byte)0);
                     this.setNextAction((byte)2);
                     this.attackEffect.stop();
                     super.clearPinned();
                  } else {
                     this.setAction((byte)22);
                     this.position.frame = 3;
                  }
               } else if(this.position.frame == 3 && super.getPlayMode() == 3) {
                  if(this.hitCount == 0) {
                     this.position.setAnimationId((byte)0);
                     this.setAction((byte)0);
                     this.setNextAction((byte)2);
                     this.attackEffect.stop();
                     super.clearPinned();
                  } else {
                     this.setAction((byte)23);
                     this.position.frame = 4;
                  }
               } else if(this.position.frame == 4 && super.getPlayMode() == 3) {
                  if(this.hitCount == 0) {
                     this.position.setAnimationId((byte)0);
                     this.setAction((byte)0);
                     this.setNextAction((byte)2);
                     this.attackEffect.stop();
                     super.clearPinned();
                  } else {
                     this.setAction((byte)24);
                     this.position.frame = 5;
                  }
               } else if(this.position.frame == 5 && super.getPlayMode() == 3) {
                  this.setAction((byte)25);
                  this.position.frame = 6;
                  this.subStep = 0;
               } else if(this.position.frame == 6 && super.getPlayMode() == 3) {
                  this.attackEffect.stop();
                  this.position.setY(this.overlay.position.getBottom() - 2);
                  super.clearPinned();
                  this.position.setAnimationId((byte)22);
               }

               // Action 24 hop: pinned on its first tick, it rises 3 pixels on sub-steps 0 and 1
               // and drops 3 on sub-steps 7 and 8, a net change of 0. It slides 5 pixels against
               // the facing direction on every tick.
               if(this.getAction() == 24) {
                  if(this.subStep == 0) {
                     super.pin();
                  }

                  if(this.subStep == 0 || this.subStep == 1) {
                     this.position.setY(this.position.getY() - 3);
                  }

                  if(this.subStep == 7 || this.subStep == 8) {
                     this.position.setY(this.position.getY() + 3);
                  }

                  if(!this.isMirrored()) {
                     this.position.alignTo((byte)2);
                     this.position.moveX(-5);
                  } else if(this.isMirrored()) {
                     this.position.alignTo((byte)10);
                     this.position.moveX(5);
                  }

                  ++this.subStep;
               }

               this.attackEffect.stop();
               // comboStep counts every call in animation 20. Effect 0 shows on steps 4 to 6 and
               // 10 to 12, and effect 1 on steps 20 and 21 and 32 to 35.
               if(this.comboStep >= 4 && this.comboStep <= 6) {
                  this.playAttackEffect(0);
               } else if(this.comboStep >= 10 && this.comboStep <= 12) {
                  this.playAttackEffect(0);
               } else if(this.comboStep >= 20 && this.comboStep <= 21) {
                  this.playAttackEffect(1);
               } else if(this.comboStep >= 32 && this.comboStep <= 35) {
                  this.playAttackEffect(1);
               }

               ++this.comboStep;
               return;
            }

            int dx;
            // Arc attack: actions 26, 26, 27 and 28 follow each other as the play mode reaches 3,
            // and frame 4 sets Y to the overlay's bottom minus 2 and switches to animation 24. It
            // is pinned while stepIndex is 0.
            if(animation == 23) {
               if(this.stepIndex == 0) {
                  super.pin();
               }

               if(this.position.frame == 0 && super.getPlayMode() == 3) {
                  this.setAction((byte)26);
                  this.position.frame = 1;
               } else if(this.position.frame == 1 && super.getPlayMode() == 3) {
                  this.setAction((byte)26);
                  this.position.frame = 2;
               } else if(this.position.frame == 2 && super.getPlayMode() == 3) {
                  this.setAction((byte)27);
                  this.position.frame = 3;
               } else if(this.position.frame == 3 && super.getPlayMode() == 3) {
                  this.setAction((byte)28);
                  this.position.frame = 4;
               } else if(this.position.frame == 4 && super.getPlayMode() == 3) {
                  this.attackEffect.stop();
                  this.stepIndex = 0;
                  this.position.setAnimationId((byte)24);
                  this.position.setY(this.overlay.position.getBottom() - 2);
                  super.clearPinned();
                  return;
               }

               // For the first 13 steps it moves 4 pixels up and 4 pixels against the facing
               // direction, 52 pixels of climb in all, and after that it moves 4 pixels down each
               // step.
               if(this.stepIndex < 13) {
                  dx = 0;
                  if(!this.isMirrored()) {
                     dx = -4;
                     this.position.alignTo((byte)2);
                  } else if(this.isMirrored()) {
                     dx = 4;
                     this.position.alignTo((byte)10);
                  }

                  this.position.moveX(dx);
                  this.position.setY(this.position.getY() - 4);
               } else {
                  dx = 0;
                  if(!this.isMirrored()) {
                     dx = -4;
                     this.position.alignTo((byte)2);
                  } else if(this.isMirrored()) {
                     dx = 4;
                     this.position.alignTo((byte)10);
                  }

                  this.position.moveX(dx);
                  this.position.setY(this.position.getY() + 4);
               }

               ++this.stepIndex;
               // The effect shows only when stepIndex has just reached 21, 22 or 23. Every other
               // step stops it.
               if(this.stepIndex == 21 || this.stepIndex == 22 || this.stepIndex == 23) {
                  this.playAttackEffect(1);
                  return;
               }

               this.attackEffect.stop();
               return;
            }

            // Special attack: after action 29 it hands off to animation 27 and resets phase, so a
            // later special starts counting from 0 again.
            if(animation == 25) {
               if(this.position.frame == 0 && super.getPlayMode() == 3) {
                  this.setAction((byte)29);
                  this.position.frame = 1;
               } else if(this.position.frame == 1 && super.getPlayMode() == 3) {
                  this.attackEffect.stop();
                  this.position.setAnimationId((byte)27);
                  this.setAction((byte)0);
                  this.setNextAction((byte)2);
                  this.phase = 0;
                  return;
               }

               this.attackEffect.stop();
               // Phase 7 and phase 8 each show one effect frame. The white flash is on only from
               // phase 9 until phase 10 clears it.
               if(this.phase == 7) {
                  this.playAttackEffect(2);
               } else if(this.phase == 8) {
                  this.playAttackEffect(3);
               }

               if(this.phase == 9) {
                  this.whiteFlash = true;
               } else if(this.phase == 10) {
                  this.whiteFlash = false;
               }

               ++this.phase;
               return;
            }

            if(animation == 31 || animation == 32) {
               this.updateEnemySequence();
               return;
            }

            // Dodge: the screen flashes at timer 4 and 5, and at timer 6 it moves to action 37 and
            // sets hovering. This branch does not leave frame 2.
            if(animation == 33) {
               if(this.position.frame == 0 && super.getPlayMode() == 3) {
                  this.setAction((byte)36);
                  this.position.frame = 1;
                  this.position.timer = 0L;
               } else if(this.position.frame == 1) {
                  if(this.position.timer == 5L || this.position.timer == 4L) {
                     this.screenFlash = 1;
                  } else if(this.position.timer == 6L) {
                     this.setAction((byte)37);
                     this.position.frame = 2;
                     this.position.timer = 0L;
                     this.hovering = true;
                  }
               }

               ++this.position.timer;
               return;
            }

            // Animation 28, started by a tap in form 12, changes to animation 34 when the play
            // mode reaches 3.
            if(animation == 28) {
               if(super.getPlayMode() == 3) {
                  this.position.setAnimationId((byte)34);
               }

               return;
            }

            // Knockback: it is invulnerable and pinned, and moves knockback pixels on ten frame-1
            // ticks and six frame-2 ticks. At 7 pixels a tick that is 112 pixels. It rises 1 pixel
            // per tick up to 5, then drops back. Frame 3 waits until its timer reaches 20. Frame 4
            // unpins, plays action 35 and adds pool entry 1001.
            if(animation == 29) {
               this.position.alignTo((byte)2);
               if(this.position.frame == 0) {
                  this.invulnerable = true;
                  super.pin();
                  this.position.frame = 1;
                  this.position.timer = 0L;
                  this.shakeCount = 0;
               } else if(this.position.frame == 1) {
                  if(this.position.timer >= 10L) {
                     this.position.frame = 2;
                     this.position.timer = 0L;
                  }

                  this.position.moveX(this.knockback);
                  if(this.shakeCount != 5) {
                     this.position.setY(this.position.getY() - 1);
                     ++this.shakeCount;
                  }
               } else if(this.position.frame == 2) {
                  this.position.moveX(this.knockback);
                  if(this.shakeCount != 0) {
                     this.position.setY(this.position.getY() + 1);
                     --this.shakeCount;
                  } else {
                     this.position.frame = 3;
                     this.position.timer = 0L;
                  }
               } else if(this.position.frame == 3) {
                  if(this.position.timer == 20L) {
                     this.position.frame = 4;
                     this.position.timer = 0L;
                  }
               } else if(this.position.frame == 4) {
                  super.clearPinned();
                  this.position.setAnimationId((byte)0);
                  this.setAction((byte)35);
                  this.position.frame = 0;
                  this.position.timer = 0L;
                  this.timer.add(1001, 2000, false);
               }

               ++this.position.timer;
            }

         }
      }
   }

   /**
    * Draw order: body, then attack effect, then the enemies, then the recovery effect on top.
    * Enemies are drawn only while enabled2 is set and the character is visible.
    */
   public final void draw(Graphics graphics) {
      super.draw(graphics);
      this.attackEffect.draw(graphics);
      if(this.enabled2 && super.isVisible()) {
         for(int i = 0; i < this.enemyCount; ++i) {
            if(this.shadow != null && this.shadow.isVisible()) {
               // One shadow sprite is reused for each enemy: it takes that enemy's X and is held
               // on the enemy's base row, so it stays on the ground while the enemy bobs.
               this.shadow.position.setPositionXYZ(this.enemies[i].position.getX(), this.enemies[i].position.getY(), -3);
               this.shadow.position.setY(this.enemyBaseY[i]);
               this.shadow.draw(graphics);
            }

            this.enemies[i].draw(graphics);
         }
      }

      this.effect.draw(graphics);
   }

   /**
    * Returns to form 11 in state 10, unlocked, with an attack damage of 10, and clears the busy
    * and finished flags.
    */
   public final void reset() {
      super.reset();
      this.setState((byte)10);
      super.setForm((byte)11);
      this.setAction((byte)0);
      super.setLocked(false);
      this.setAttackDamage(10);
      this.attackEffect.reset();
      this.busy = false;
      this.finished = false;
   }

   /**
    * When the superclass refuses the action, it returns false and leaves the frames as they were.
    * Otherwise it picks a frame list for the new action, using form 11 or 12 for idle, walk,
    * action 3 and hurt. Actions with no branch keep the frames they already had.
    */
   public final boolean setAction(byte action) {
      if(!super.setAction(action)) {
         return false;
      } else {
         byte current;
         if((current = super.getAction()) == 0) {
            if(this.getForm() == 11) {
               super.setFrames(new int[]{76, 77, 78}, 6, (byte)2);
            } else if(this.getForm() == 12) {
               super.setFrames(new int[]{97}, 6, (byte)2);
            }
         } else if(current == 36) {
            super.setFrames(new int[]{61}, 6, (byte)2);
         } else if(current == 4) {
            super.setFrames(new int[]{92}, 50, (byte)2);
         } else if(current == 5) {
            super.setFrames(new int[]{127, 128, 129}, 2, (byte)1);
         } else if(current == 2) {
            if(this.getForm() == 11) {
               if(super.getPinned()) {
                  super.setFrames(new int[]{76, 77, 78}, 6, (byte)2);
               } else {
                  super.setFrames(new int[]{79, 80, 81}, 2, (byte)3);
               }
            } else if(this.getForm() == 12) {
               super.setFrames(new int[]{97, 96, 97, 98}, 2, (byte)3);
            }
         } else if(current == 3) {
            if(this.getForm() == 11) {
               super.setFrames(new int[]{79, 79}, 6, (byte)1);
            } else if(this.getForm() == 12) {
               super.setFrames(new int[]{96, 97, 98}, 6, (byte)1);
            }
         } else if(current == 30) {
            super.setFrames(new int[]{99, 100}, 3, (byte)1);
         } else if(current == 31) {
            super.setFrames(new int[]{82}, 2, (byte)1);
         } else if(current == 34) {
            super.setFrames(new int[]{95}, 2, (byte)3);
         } else if(current == 35) {
            super.setFrames(new int[]{95, 94, 93, 76}, 3, (byte)1);
         } else if(current == 36) {
            super.setFrames(new int[]{92}, 3, (byte)3);
         } else if(current == 37) {
            super.setFrames(new int[]{86, 87, 88}, 3, (byte)3);
         } else if(current == 20) {
            super.setFrames(new int[]{82, 83, 84}, 1, (byte)1);
         } else if(current == 21) {
            super.setFrames(new int[]{85}, 2, (byte)1);
         } else if(current == 22) {
            super.setFrames(new int[]{83, 84}, 2, (byte)1);
         } else if(current == 23) {
            super.setFrames(new int[]{85}, 2, (byte)1);
         } else if(current == 24) {
            super.setFrames(new int[]{85, 86, 87, 88, 89}, 2, (byte)1);
         } else if(current == 25) {
            super.setFrames(new int[]{84}, 2, (byte)1);
         } else if(current == 26) {
            super.setFrames(new int[]{86, 87, 88}, 1, (byte)1);
         } else if(current == 27) {
            super.setFrames(new int[]{86, 87, 88, 89}, 1, (byte)1);
         } else if(current == 28) {
            super.setFrames(new int[]{85}, 1, (byte)1);
         } else if(current == 29) {
            super.setFrames(new int[]{91}, 20, (byte)1);
         } else if(current == 16) {
            if(this.getForm() == 11) {
               super.setFrames(new int[]{93}, 10, (byte)1);
            } else if(this.getForm() == 12) {
               super.setFrames(new int[]{97}, 10, (byte)1);
            }
         } else if(current == 10) {
            super.setFrames(new int[]{93, 94, 95}, 2, (byte)1);
         } else if(current == 11) {
            super.setFrames(new int[]{95}, 2, (byte)2);
         } else if(current == 32) {
            super.setFrames(new int[]{90}, 5, (byte)1);
         } else if(current == 33) {
            super.setFrames(new int[]{90}, 5, (byte)1);
         }

         return true;
      }
   }

   /**
    * Lets the player move 260 pixels either side of x and the view 150 pixels either side. For
    * example, x = 1000 gives the player 740 to 1260 and the view 850 to 1150.
    */
   public final void setCameraX(int x) {
      this.cameraX = x;
      this.position.setXRange(x - 150 - 110, x + 150 + 110);
      this.view.setXRange(x - 150, x + 150);
   }

   /**
    * World-wide limits: the player gets 0 to 9600 and the view 120 to 7080.
    */
   public final void resetCamera() {
      this.position.setXRange(0, 9600);
      this.view.setXRange(120, 7080);
   }

   // steps the recovery effect: show, move down, hold, move back; true once it is done
   private boolean updateRecovery() {
      // Timing: state 1 adds 3 to the offset on each tick, through 0, 3 and so on up to 18, and
      // leaves after seven ticks when the offset reaches 21. State -2 counts waitTicks from 0 to
      // 30. State 2 runs four ticks with offsets 0, -3, -6 and -9 before hiding the effect.
      if(this.recoveryState == 0) {
         this.effect.show();
         this.effect.position.setPosition(120, 80);
         this.recoveryOffset = 0;
         this.recoveryState = 1;
         this.screenFlash = 1;
      } else if(this.recoveryState == 1) {
         this.screenFlash = 2;
         this.effect.show();
         // Each tick moves the effect by the current offset measured from its own bottom edge, so
         // the steps add up rather than resetting.
         this.effect.position.setPosition(120, this.effect.position.getBottom() + this.recoveryOffset);
         this.recoveryOffset += 3;
         if(this.recoveryOffset >= 20) {
            this.recoveryOffset = 0;
            this.recoveryState = -2;
            this.waitTicks = 0;
         }
      } else if(this.recoveryState == -2) {
         if(this.waitTicks == 30) {
            this.recoveryOffset = 0;
            this.recoveryState = 2;
         } else {
            ++this.waitTicks;
         }
      } else if(this.recoveryState == 2) {
         this.screenFlash = 2;
         this.effect.position.setPosition(120, this.effect.position.getBottom() + this.recoveryOffset);
         this.recoveryOffset -= 3;
         if(this.recoveryOffset <= -12) {
            this.effect.hide();
            this.pendingRecovery = false;
            return true;
         }
      }

      return false;
   }

   /**
    * A recovery plays when the HUD's slot update reports true, and the HUD flip is turned on while
    * a combo is showing.
    */
   public final void rewardKill() {
      if(this.battleHud.updateSlots(1)) {
         this.beginRecovery();
      }

      if(this.comboDisplay.hasCombo()) {
         this.battleHud.setFlipOn();
      }

   }

   public final void release() {
      super.release();
   }

   /**
    * Only starts the transform animation. The form itself changes later in updateFrame, and
    * targetForm decides only whether the overlay is shown (11) or hidden (12).
    */
   public final void transform(byte targetForm) {
      this.position.setAnimationId((byte)35);
      this.setAction((byte)31);
      super.setNextAction((byte)0);
      this.busy = true;
      super.clearPinned();
      if(targetForm == 11) {
         this.overlay.show();
      } else if(targetForm == 12) {
         this.overlay.hide();
      }

   }

   /**
    * Only takes effect when idle in animation 0: it unlocks the character and sets action 0 again,
    * which reloads the idle frames.
    */
   public final void stopMotion() {
      if(this.position.getAnimationId() != 0) {
         return;
      }

      super.setLocked(false);
      this.setAction((byte)0);
   }

   /**
    * Wedge formation from 150 pixels behind the player: the middle enemy is on the player's row,
    * and the outer two are 20 pixels above and below it and 20 pixels forward.
    */
   private void initEnemies() {
      int baseX = this.position.getX() - 150;
      int baseY = this.position.getY();
      this.enemyBaseY[0] = baseY - 20;
      this.enemies[0].position.setPositionXYZ(baseX + 20, this.enemyBaseY[0], 0);
      this.enemyAnim[0] = 14;
      this.enemyVelocity[0] = 1;
      this.enemies[0].reset();
      this.enemyBaseY[1] = baseY;
      this.enemies[1].position.setPositionXYZ(baseX, this.enemyBaseY[1], 0);
      this.enemyAnim[1] = 4;
      this.enemyVelocity[1] = 1;
      this.enemies[1].reset();
      this.enemyBaseY[2] = baseY + 20;
      this.enemies[2].position.setPositionXYZ(baseX + 20, this.enemyBaseY[2], 0);
      this.enemyAnim[2] = 7;
      this.enemyVelocity[2] = 0;
      this.enemies[2].reset();
   }

   /**
    * Clears the invulnerable and finished flags and goes back to action 0, but does not change the
    * animation id.
    */
   public final void clearFlags() {
      this.invulnerable = false;
      this.finished = false;
      this.setAction((byte)0);
   }

   public final boolean isFlashingWhite() {
      return this.whiteFlash;
   }
}
