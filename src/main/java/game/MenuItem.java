/*
 * A menu entry sprite that starts hidden after reset, draws only while visible, and sets its speed
 * whenever action 0 is chosen. Other calls pass straight to AnimSprite.
 */
package game;

import Galtenix.AnimSprite;
import Galtenix.Entity;
import Galtenix.ImageCache;
import Galtenix.RandomSource;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends AnimSprite implements RandomSource {
   public final boolean initFrames(ImageCache imageCache, int[] frames, int width, int height, Entity camera) {
      if (!super.initFrames(imageCache, frames, width, height, camera)) {
         return false;
      } else {
         return true;
      }
   }

   public final void draw(Graphics graphics) {
      if (!super.isVisible()) {
         return;
      }
      super.draw(graphics);
   }

   public final void reset() {
      super.reset();
      super.hide();
   }

   /**
    * The speed is set only when the base class accepts the action and the current action is then
    * 0. If the base class refuses, false is returned and nothing changes here.
    */
   public final boolean setAction(byte value) {
      if (!super.setAction(value)) {
         return false;
      } else {
         if (super.getAction() == 0) {
            super.setSpeed(2, (byte)1);
         }

         return true;
      }
   }

   public final void release() {
      super.release();
   }
}
