/*
 * Drives a two-phase intro animation through update. First two sprites slide down together and
 * pause. Then a third slides off to the left, and after that isFinished reports true. Only sprite
 * positions change here, and the other five sprites are only created and released.
 */
package game;

import Galtenix.RandomSource;
import Galtenix.Sprite;

public final class IntroScene2 implements RandomSource {
   private boolean finished;
   private Sprite sprite8;
   private Sprite sprite6;
   private Sprite sprite3;
   private Sprite sprite4;
   private Sprite sprite5;
   private Sprite sprite7;
   private Sprite sprite2;
   private Sprite sprite1;
   private byte phase;
   private int counter;

   public IntroScene2() {
      this.phase = 0;
      this.finished = false;
      this.counter = 0;
      this.sprite8 = null;
      this.sprite6 = null;
      this.sprite3 = null;
      this.sprite4 = null;
      this.sprite5 = null;
      this.sprite7 = null;
      this.sprite2 = null;
      this.sprite1 = null;
      this.sprite8 = new Sprite();
      this.sprite6 = new Sprite();
      this.sprite3 = new Sprite();
      this.sprite4 = new Sprite();
      this.sprite5 = new Sprite();
      this.sprite7 = new Sprite();
      this.sprite2 = new Sprite();
      this.sprite1 = new Sprite();
   }

   public final boolean isFinished() {
      return this.finished;
   }

   public final void release() {
      this.sprite8.release();
      this.sprite6.release();
      this.sprite3.release();
      this.sprite4.release();
      this.sprite5.release();
      this.sprite7.release();
      this.sprite2.release();
      this.sprite1.release();
   }

   public final void update() {
      if (this.phase == 0) {
         // Both sprites move 20 per update until sprite4 reaches y 285 or more; for example, from
         // 270 it jumps to 290 and stops. The counter is zeroed on every move, so the pause starts
         // only after arrival.
         if (this.sprite4.position.getY() < 285) {
            this.sprite4.position.shiftY(20);
            this.sprite5.position.shiftY(20);
            this.counter = 0;
         } else {
            // The post-increment compares the old value, so the counter passes 0 through 10 first
            // and phase 1 begins on the twelfth update after arrival.
            if (this.counter++ > 10) {
               this.phase = 1;
            }

         }
      } else {
         if (this.phase == 1) {
            // Moves 20 left per update until x is -110 or less. From 0 it reaches -120 in six
            // steps, and finished is set on the next update.
            if (this.sprite1.position.getX() > -110) {
               this.sprite1.position.shiftX(-20);
            } else {
               this.finished = true;
            }
         }

      }
   }
}
