/*
 * Shows the final score against the best score kept in the RMS store "PlayerResult", then fades
 * the screen to black and scrolls an image upward until the scene finishes. enter loads sprites,
 * builds a black pixel buffer, compares the score with the stored best and rewrites the store on a
 * new record. After that, update and render run once per frame and share the phase and fadeAlpha
 * fields. Phase 0 waits, phase 1 fades, phase 2 reuses fadeAlpha as a scroll offset, and
 * isFinished turns true once scrolling ends.
 */
package game;

import Galtenix.Entity;
import Galtenix.ImageCache;
import Galtenix.NumberDisplay;
import Galtenix.RandomSource;
import Galtenix.Sprite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ResultScene implements RandomSource {
   private int maxWait;
   private Image buffer;
   private int height;
   private int width;
   private Sprite background;
   private Sprite scrollImage;
   private Entity camera;
   private NumberDisplay scoreDisplay;
   private Sprite scoreLabel;
   private Sprite recordLabel;
   private boolean finished;
   private boolean newRecord;
   private int waitTimer;
   private int score = 0;
   private int bestScore = 0;
   /**
    * Holds the overlay alpha during phase 1 and the upward scroll offset during phase 2.
    */
   private int fadeAlpha;
   private int phase;
   private Graphics graphics;
   /**
    * Overlay pixels, each refilled with one ARGB color every render. backupPixels keeps the
    * initial black fill read from buffer.
    */
   private int[] pixels;
   private int[] backupPixels;

   public ResultScene() {
      this.finished = false;
      this.scoreDisplay = null;
      this.background = null;
      this.scrollImage = null;
      this.scoreLabel = null;
      this.recordLabel = null;
      this.buffer = null;
      this.width = 240;
      this.height = 200;
      this.maxWait = 50;
      this.waitTimer = 0;
      this.background = new Sprite();
      this.scrollImage = new Sprite();
      this.scoreLabel = new Sprite();
      this.recordLabel = new Sprite();
      this.scoreDisplay = new NumberDisplay();
   }

   public final boolean enter(ImageCache imageCache, Entity camera, int score) {
      this.camera = camera;
      this.score = score;
      this.finished = false;
      this.background.setup(imageCache, 211, 240, 114, this.camera);
      this.background.reset();
      this.scrollImage.setup(imageCache, 214, 144, 378, this.camera);
      this.scrollImage.reset();
      this.scoreLabel.setup(imageCache, 210, 106, 23, this.camera);
      this.scoreLabel.reset();
      this.recordLabel.setup(imageCache, 212, 60, 13, this.camera);
      this.recordLabel.reset();
      // Ten image ids stored in index order for the digit display.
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
      this.scoreDisplay.init(imageCache, digitFrames, 8, 10, null);
      this.scoreDisplay.reset();
      // An off-screen 240 by 200 image, filled black only to obtain the starting pixel values for
      // the overlay arrays.
      this.buffer = Image.createImage(this.width, this.height);
      this.graphics = this.buffer.getGraphics();
      this.graphics.setColor(0, 0, 0);
      this.graphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
      this.backupPixels = new int[this.width * this.height];
      this.buffer.getRGB(this.backupPixels, 0, this.width, 0, 0, this.width, this.height);
      this.pixels = new int[this.backupPixels.length];
      System.arraycopy(this.backupPixels, 0, this.pixels, 0, this.pixels.length);
      this.phase = 0;
      this.fadeAlpha = 0;
      // With a stored best, a score that is lower or equal is replaced by the best so the best is
      // shown. For example, score 120 against best 150 displays 150 with newRecord false. With no
      // readable best, any score counts as a new record.
      if (this.loadBest()) {
         if (this.score > this.bestScore) {
            this.newRecord = true;
         } else {
            this.score = this.bestScore;
            this.newRecord = false;
         }
      } else {
         this.newRecord = true;
      }

      if (this.newRecord) {
         int value = this.score;
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream dataStream = new DataOutputStream(byteStream);
         int[] values = new int[1];

         // The old store is deleted so the reopened store holds just one record, which gets id 1
         // in a freshly created record store, the id loadBest reads. If the store is absent, the
         // exception is ignored.
         try {
            RecordStore.deleteRecordStore("PlayerResult");
         } catch (RecordStoreException e) {
         }

         try {
            RecordStore store = RecordStore.openRecordStore("PlayerResult", true);
            values[0] = value;

            try {
               // Writes the score as a 4-byte big-endian int, the format readInt in loadBest
               // expects.
               dataStream.writeInt(values[0]);
            } catch (IOException e) {
               e.printStackTrace();
            }

            byte[] data;
            try {
               store.addRecord(data = byteStream.toByteArray(), 0, data.length);
               byteStream.reset();
            } finally {
               store.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            e.printStackTrace();
         }

         try {
            dataStream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         try {
            byteStream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      this.camera.stopMoving();
      this.camera.setPosition(120, 320);
      this.background.position.setPosition(120, 220);
      this.scrollImage.position.setPosition(120, 770);
      this.scoreLabel.position.setPosition(60, 100);
      this.recordLabel.position.setPosition(200, 100);
      this.scoreDisplay.showNumber(this.score, 86, 92);
      return true;
   }

   public final boolean isFinished() {
      return this.finished;
   }

   public final void render(Graphics graphics) {
      // Phases 0 and 1 draw the score screen. The overlay drawn last covers a 240 by 200 area from
      // y 60 and is fully transparent in phase 0, where fadeAlpha is 0.
      if (this.phase == 0 || this.phase == 1) {
         this.background.draw(graphics);
         this.scoreLabel.draw(graphics);
         if (this.newRecord) {
            this.recordLabel.drawFrame(graphics, 212);
         } else {
            this.recordLabel.drawFrame(graphics, 213);
         }

         this.scoreDisplay.draw(graphics);
         // black overlay whose alpha grows with fadeAlpha
         int color = this.fadeAlpha << 24 | this.pixels[0] & 16777215;

         // The RGB part comes from pixels[0], which starts as the black fill from enter and keeps
         // that color since every pixel is rewritten with it. Only the top byte changes.
         for(int i = 0; i < this.pixels.length; ++i) {
            this.pixels[i] = color;
         }

         graphics.drawRGB(this.pixels, 0, this.width, 0, 60, this.width, this.height, true);
      } else if (this.phase == 2 || this.phase == 3 || this.phase == 4) {
         this.scrollImage.draw(graphics);
      }

   }

   public final void update() {
      if (this.phase == 0) {
         // waitTimer counts up to maxWait, 50, and the next update starts phase 1. enter does not
         // reset it; only the constructor starts it at 0.
         if (this.waitTimer != this.maxWait) {
            ++this.waitTimer;
         } else {
            this.phase = 1;
         }
      } else if (this.phase == 1) {
         // Steps by 2 from 0 to 252, so the darkest overlay drawn has alpha 252. The value is then
         // zeroed for reuse as the scroll offset.
         if (this.fadeAlpha <= 250) {
            this.fadeAlpha += 2;
         } else {
            this.phase = 2;
            this.fadeAlpha = 0;
         }
      } else if (this.phase == 2) {
         // From 0 the offset grows by 1 per update, placing the image at y 719, 718 and so on.
         // Once it exceeds 800 the phase becomes -2, for which render draws nothing, and the image
         // stops at y -81.
         if (this.fadeAlpha > 800) {
            this.phase = -2;
            this.finished = true;
         } else {
            ++this.fadeAlpha;
         }

         this.scrollImage.position.setPosition(120, 720 - this.fadeAlpha);
      }

   }

   /**
    * Returns true only when record 1 of "PlayerResult" was read as an int into bestScore. A
    * missing store (openRecordStore with create false throws), an empty store or a failed read
    * gives false.
    */
   private boolean loadBest() {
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
