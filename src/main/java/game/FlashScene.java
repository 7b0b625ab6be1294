/*
 * Shows a blinking sign sprite for a limited time. enter loads the sign's image and start makes
 * the scene visible in stage 2 and places the sign. render, called once per frame, blinks the sign
 * and counts frames until it hides the scene again. The three other sprites are only created and
 * released.
 */
package game;

import Galtenix.ImageCache;
import Galtenix.RandomSource;
import Galtenix.Sprite;

import javax.microedition.lcdui.Graphics;

public final class FlashScene implements RandomSource {
   private Sprite sign;
   private Sprite sprite2 = null;
   private Sprite sprite3 = null;
   private Sprite sprite4 = null;
   private boolean visible;
   private int frameCounter;
   private byte stage;

   public FlashScene() {
      this.sign = null;
      this.frameCounter = 0;
      this.sprite2 = new Sprite();
      this.sprite3 = new Sprite();
      this.sprite4 = new Sprite();
      this.sign = new Sprite();
   }

   public final void hide() {
      this.visible = false;
   }

   public final void show() {
      this.visible = true;
   }

   /**
    * Prepares the sign's image for render. Always returns true.
    */
   public final boolean enter(ImageCache imageCache) {
      this.sign.setup(imageCache, 198, 60, 30, null);
      this.sign.reset();
      return true;
   }

   public final void render(Graphics graphics) {
      if (this.visible) {
         switch (this.stage) {
            case 1:
               return;
            case 2:
               // the timer advances twice per frame; the sprite shows in the second half of each cycle
               if (++this.sign.position.timer > 40L) {
                  this.sign.position.timer = 0L;
               } else if (++this.sign.position.timer > 20L) {
                  this.sign.draw(graphics);
               }
               break;
            default:
               return;
         }

         // Only stage 2 gets here, so frames are counted only while the sign blinks. start does
         // not reset the count, and the scene hides on the 201st counted frame.
         if (this.frameCounter == 200) {
            this.frameCounter = 0;
            this.visible = false;
         } else {
            ++this.frameCounter;
         }

      }
   }

   public final void start() {
      this.visible = true;
      this.stage = 2;
      this.sign.position.setPosition(190, 110);
   }

   /**
    * Every sprite field becomes null, so no method that touches a sprite may be called after this.
    */
   public final void release() {
      this.sprite2.release();
      this.sprite2 = null;
      this.sprite3.release();
      this.sprite3 = null;
      this.sprite4.release();
      this.sprite4 = null;
      this.sign.release();
      this.sign = null;
   }
}
