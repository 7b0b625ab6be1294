/*
 * Runs the title screen and its five-entry menu. enter loads sprites and the best score saved in
 * the "PlayerResult" record store. update then advances a state machine once per frame: it slides
 * the header and footer in, waits for a key, plays the character panel and enables the menu in
 * state 6. onKey moves the selection or acts on it, and render draws either the help page or the
 * title layout, plus the blinking prompt and the selected entry's label. isFinished reports true
 * once entry 1, 2 or 5 is confirmed.
 */
package game;

import Galtenix.Entity;
import Galtenix.ImageCache;
import Galtenix.MusicPlayer;
import Galtenix.NumberDisplay;
import Galtenix.RandomSource;
import Galtenix.Sprite;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class TitleScreen implements RandomSource {
   /**
    * Shifts the background, help page, menu rows and prompt down by 30 pixels.
    */
   private int yOffset = 30;
   private Sprite background;
   private Sprite footer;
   private Sprite header;
   private TextRenderer textRenderer;
   private Entity camera;
   private Sprite helpPage;
   private boolean musicEnabled;
   private NumberDisplay bestScoreDisplay;
   private Sprite scoreLabel;
   private Sprite menuList;
   private CharacterPanel panel;
   private boolean ready;
   /**
    * True until the footer slide ends; it is set again by the first key press after that.
    */
   private boolean inputLocked;
   private MusicPlayer sound;
   /**
    * Shared counter: a delay and slide step count in states 0 to 2, then the prompt blink phase
    * once input unlocks.
    */
   private int blinkTimer;
   private int bestScore;
   /**
    * State values: 0 delay, 1 header slide, 2 footer slide, 3 waiting for a key, 4 and 5 panel
    * animation, 6 menu active.
    */
   private int state;
   private int animFrame;
   public byte mode;
   public byte selection;
   public byte flag;

   public TitleScreen() {
      this.scoreLabel = null;
      this.bestScoreDisplay = null;
      this.flag = 0;
      this.selection = 1;
      this.mode = 1;
      this.background = null;
      this.helpPage = null;
      this.panel = null;
      this.menuList = null;
      this.header = null;
      this.footer = null;
      this.musicEnabled = true;
      this.animFrame = 0;
      this.state = 0;
      this.blinkTimer = 0;
      this.inputLocked = true;
      this.background = new Sprite();
      this.helpPage = new Sprite();
      this.bestScoreDisplay = new NumberDisplay();
      this.scoreLabel = new Sprite();
      this.panel = new CharacterPanel();
      this.menuList = new Sprite();
      this.header = new Sprite();
      this.footer = new Sprite();
      this.musicEnabled = true;
   }

   public final boolean enter(ImageCache imageCache, Entity camera, TextRenderer textRenderer) {
      this.camera = camera;
      this.textRenderer = textRenderer;
      this.ready = false;
      this.background.setup(imageCache, 133, 239, 219, this.camera);
      this.background.reset();
      this.helpPage.setup(imageCache, 209, 96, 98, this.camera);
      this.helpPage.reset();
      this.menuList.setup(imageCache, 60, 120, 114, this.camera);
      this.menuList.reset();
      this.header.setup(imageCache, 72, 181, 62, this.camera);
      this.header.reset();
      this.footer.setup(imageCache, 74, 243, 163, this.camera);
      this.footer.reset();
      this.panel.load(imageCache);
      this.panel.setPosition(50, 230, 16);
      this.scoreLabel.setup(imageCache, 210, 106, 23, this.camera);
      this.scoreLabel.reset();
      int[] digitFrames;
      (digitFrames = new int[10])[0] = 186;
      digitFrames[1] = 187;
      digitFrames[2] = 188;
      digitFrames[3] = 189;
      digitFrames[4] = 190;
      digitFrames[5] = 191;
      digitFrames[6] = 192;
      digitFrames[7] = 193;
      digitFrames[8] = 194;
      digitFrames[9] = 195;
      this.bestScoreDisplay.init(imageCache, digitFrames, 8, 10, null);
      this.bestScoreDisplay.reset();
      // Without a readable saved score, the display shows 0.
      if (!this.loadResult()) {
         this.bestScore = 0;
      }

      this.camera.stopMoving();
      this.camera.setPosition(120, 320);
      this.background.position.setPosition(120, 219 + this.yOffset);
      this.helpPage.position.setPosition(120, 170 + this.yOffset);
      this.header.position.setPosition(120, -25);
      this.footer.position.setPosition(120, 540);
      this.scoreLabel.position.setPosition(120, 305);
      this.bestScoreDisplay.showNumber(this.bestScore, 146, 297);
      return true;
   }

   public final boolean isFinished() {
      return this.ready;
   }

   public final void onKey(int keyCode) {
      // the first key press after the intro opens the menu
      if (!this.inputLocked) {
         this.inputLocked = true;
         this.state = 4;
      }
      // Only state 6 handles keys, so the key that unlocks input, having moved the state to 4, is
      // not also taken as a menu action.
      if (this.state == 6) {
         // Up and left raise the selection and down and right lower it, wrapping so 5 goes to 1
         // and 1 goes to 5.
         if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT) {
            if (this.selection == 5) {
               this.selection = 1;
            } else {
               this.selection = (byte)(this.selection + 1);
            }
         } else if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT) {
            if (this.selection == 1) {
               this.selection = 5;
            } else {
               --this.selection;
            }
         } else if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
            // Entry 4 toggles music through the MusicPlayer given to setSound, which must be
            // called first, and keeps ready false. Entries 1, 2 and 5 set ready so isFinished
            // returns true.
            if (this.selection == 4) {
               if (!this.musicEnabled) {
                  this.musicEnabled = true;
                  this.sound.resume();
                  this.sound.playHeadTheme();
               } else {
                  this.musicEnabled = false;
                  this.sound.stop();
               }

               this.ready = false;
            } else if (this.selection == 1) {
               this.ready = true;
            } else if (this.selection == 2) {
               this.ready = true;
            } else if (this.selection == 3) {
               // the help page is shown while this item is selected
            } else if (this.selection == 5) {
               this.ready = true;
            }
         }
      }
   }

   public final void render(Graphics graphics) {
      // While entry 3 is selected, the whole 240 by 320 screen is cleared to a dark color and the
      // help page replaces the title layout.
      if (this.selection == 3) {
         graphics.setColor(27, 36, 41);
         graphics.fillRect(0, 0, 240, 320);
         this.helpPage.draw(graphics);
         this.panel.draw(graphics);
      } else {
         this.background.draw(graphics);
         // Per render, animFrame runs 0, 1, 2, 3 and then 1, 2, 3 on repeat, since 3 resets it to
         // 0 before the increment. show is called at 0 and 1 and hide at 2, and at 3 the hidden
         // state is left, so after the first pass menuList is shown one render in three.
         if (this.animFrame == 2) {
            this.menuList.hide();
         } else if (this.animFrame == 3) {
            this.animFrame = 0;
         } else {
            this.menuList.show();
         }

         ++this.animFrame;
         // The one menuList sprite is drawn at four spots, moving its position before each draw:
         // columns x 60 and 180, rows y 144 and 258.
         this.menuList.position.setPosition(60, 114 + this.yOffset);
         this.menuList.drawTiled(graphics, 1, 2);
         this.menuList.position.setPosition(180, 114 + this.yOffset);
         this.menuList.draw(graphics);
         this.menuList.position.setPosition(60, 228 + this.yOffset);
         this.menuList.drawTiled(graphics, 1, 3);
         this.menuList.position.setPosition(180, 228 + this.yOffset);
         this.menuList.drawTiled(graphics, 1, 5);
         this.footer.draw(graphics);
         this.panel.draw(graphics);
         this.header.draw(graphics);
      }

      // blinking prompt with a black outline
      if (!this.inputLocked) {
         // With blinkTimer starting at 0, the prompt draws at 0 to 4 and is skipped at 5 to 9. At
         // 10 the timer resets and becomes 1 after the increment, so later cycles last ten renders
         // with four drawn.
         if (this.blinkTimer <= 4 || this.blinkTimer >= 10) {
            if (this.blinkTimer == 10) {
               this.blinkTimer = 0;
            } else {
               int textY = 230 + this.yOffset;
               int textX = 120;
               String prompt = "Press Any Key!";
               graphics.setColor(0, 0, 0);
               // Anchor 17 is Graphics.HCENTER | Graphics.TOP. The four black copies, offset by
               // one pixel diagonally, form an outline under the white text.
               graphics.drawString(prompt, textX - 1, textY - 1, 17);
               graphics.drawString(prompt, textX + 1, textY - 1, 17);
               graphics.drawString(prompt, textX - 1, textY + 1, 17);
               graphics.drawString(prompt, textX + 1, textY + 1, 17);
               graphics.setColor(255, 255, 255);
               graphics.drawString(prompt, textX, textY, 17);
            }
         }

         ++this.blinkTimer;
      }

      // The selected entry's label and the best score are drawn only once the menu is active.
      if (this.state == 6) {
         if (this.selection == 1) {
            this.drawText(graphics, "開始遊戲", 100, 261);
         } else if (this.selection == 2) {
            this.drawText(graphics, "讀取進度", 100, 261);
         } else if (this.selection == 3) {
            this.drawText(graphics, "遊戲說明", 100, 261);
         } else if (this.selection == 4) {
            if (this.musicEnabled) {
               this.drawText(graphics, "音樂（開）", 100, 261);
            } else {
               this.drawText(graphics, "音樂（關）", 100, 261);
            }
         } else if (this.selection == 5) {
            this.drawText(graphics, "離開遊戲", 100, 261);
         }

         this.scoreLabel.draw(graphics);
         this.bestScoreDisplay.draw(graphics);
      }

   }

   private void drawText(Graphics graphics, String text, int x, int y) {
      this.textRenderer.drawText(graphics, text, x, y);
   }

   public final void setSound(MusicPlayer sound) {
      this.sound = sound;
   }

   public final void release() {
      this.background.release();
      this.background = null;
      this.panel.release();
      this.panel = null;
      this.menuList.release();
      this.menuList = null;
      this.helpPage.release();
      this.helpPage = null;
      this.scoreLabel.release();
      this.scoreLabel = null;
   }

   public final void update() {
      // State 0 waits 11 updates: blinkTimer goes from 1 to 11, and the first value over 10 starts
      // the header slide with the counter at 16.
      if (this.state == 0) {
         ++this.blinkTimer;
         if (this.blinkTimer > 10) {
            this.blinkTimer = 16;
            this.state = 1;
         }

      } else if (this.state == 1) {
         // The header is set to its getBottom value plus twice the counter, a step of 32 first and
         // 2 last over 16 updates.
         this.header.position.setY(this.header.position.getBottom() + (this.blinkTimer << 1));
         --this.blinkTimer;
         if (this.blinkTimer == 0) {
            this.blinkTimer = 17;
            this.state = 2;
         }

      } else if (this.state == 2) {
         // The footer moves the other way in steps from 34 down to 2 over 17 updates. The counter
         // then stays at 0 for the blink and input unlocks.
         this.footer.position.setY(this.footer.position.getBottom() - (this.blinkTimer << 1));
         --this.blinkTimer;
         if (this.blinkTimer == 0) {
            this.blinkTimer = 0;
            this.state = 3;
            this.inputLocked = false;
         }

      } else if (this.state == 4) {
         // A single update in state 4 restarts the panel. State 5 then waits until the panel
         // reports isDone before the menu becomes active.
         this.panel.show();
         this.panel.restart();
         this.state = 5;
      } else {
         if (this.state == 5 && this.panel.isDone()) {
            this.state = 6;
         }

      }
   }

   /**
    * Reads the record ResultScene writes. Returns true only when record 1 yields an int; a missing
    * or empty store or a failed read gives false, and enter falls back to 0.
    */
   private boolean loadResult() {
      try {
         RecordStore store;
         (store = RecordStore.openRecordStore("PlayerResult", false)).getNumRecords();
         if (store.getNumRecords() == 0) {
            store.closeRecordStore();
            return false;
         } else {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream dataStream = new DataInputStream(byteStream);

            try {
               this.bestScore = dataStream.readInt();
            } catch (IOException e) {
               e.printStackTrace();
               store.closeRecordStore();
               return false;
            }

            try {
               dataStream.close();
               byteStream.close();
            } catch (IOException e) {
               return false;
            }

            store.closeRecordStore();
            return true;
         }
      } catch (Exception e) {
         return false;
      }
   }
}
