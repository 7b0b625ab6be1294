/*
 * Runs a scripted cut scene in which parallax strips follow a camera entity while figures move
 * through numbered phases. Dialogue lines then play in a message box, a save prompt follows, and a
 * chapter transition ends the scene. Calls go in the order enter, configure, start, then update
 * and draw on every frame, and isReady turns true once the chapter scene finishes. Both update and
 * draw advance state: update moves figures and phases, while draw steps the dialogue lines and
 * finishes the transition.
 */
package Galtenix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import game.BossBar;
import game.CharacterPanel;
import game.TextRenderer;

public final class GameScene implements RandomSource
{
  public final boolean isReady() { return ready; }
  private boolean ready;
  
  public final boolean isActive() { return active; }
  private boolean active;
  
  public GameScene()
  {
    chapterFrame = null;
    upperStripLeft = null;
    upperStripRight = null;
    lowerStripLeft = null;
    lowerStripRight = null;
    layerMiddle = null;
    leftWheel = null;
    rightWheel = null;
    frontWheel = null;
    hudSprite = null;
    titleSprite = null;
    leftFigure = null;
    centerFigure = null;
    rightFigure = null;
    transitionActive = false;
    lineTimer = 0;
    phase = 0;
    velocityX = 0;
    velocityY = 0;
    ready = false;

    upperStripRight = new ScrollingStrip();
    upperStripLeft = new ScrollingStrip();
    lowerStripLeft = new ScrollingStrip();
    lowerStripRight = new ScrollingStrip();
    layerMiddle = new ScrollingStrip();
    leftWheel = new ScrollingStrip();
    rightWheel = new ScrollingStrip();
    frontWheel = new ScrollingStrip();
    hudSprite = new Sprite();
    titleSprite = new Sprite();
    leftFigure = new AnimSprite();
    centerFigure = new AnimSprite();
    rightFigure = new AnimSprite();
    messageBox = new CharacterPanel();
    chapterFrame = new BossBar();
    chapterScene = new ChapterScene();
  }

  public final boolean enter(ImageCache images, Entity scroll, TextRenderer font)
  {
    // The strips are all linked to the camera, so their scroll follows its x. The sprites get a
    // null parent and draw at their own coordinates.
    camera = scroll;
    textRenderer = font;
    upperStripLeft.setup(images, 108, 120, 128, -60, 240, 2, 3, 138, scroll);
    upperStripLeft.init();
    upperStripRight.setup(images, 108, 120, 128, 60, 240, 2, 3, 138, scroll);
    upperStripRight.init();
    lowerStripLeft.setup(images, 104, 120, 128, -60, 240, 8, 3, 266, scroll);
    lowerStripLeft.init();
    lowerStripRight.setup(images, 104, 120, 128, 60, 240, 8, 3, 266, scroll);
    lowerStripRight.init();
    layerMiddle.setup(images, 103, 120, 55, 60, 240, 20, 3, 281, scroll);
    layerMiddle.init();
    leftWheel.setup(images, 7, 46, 21, -60, 240, 10, 3, 100, scroll);
    leftWheel.init();
    rightWheel.setup(images, 7, 46, 21, 60, 340, 10, 3, 160, scroll);
    rightWheel.init();
    frontWheel.setup(images, 7, 46, 21, 100, 240, 10, 3, 180, scroll);
    frontWheel.init();
    hudSprite.setup(images, 130, 120, 98, null);
    hudSprite.reset();
    titleSprite.setup(images, 75, 25, 43, null);
    titleSprite.reset();
    int[] frames = { 7, 8, 9, 10 };
    leftFigure.initFrames(images, frames, 46, 21, null);
    leftFigure.reset();
    leftFigure.setSpeed(1, (byte)2);
    leftFigure.mirror();
    int[] frames2 = { 76, 77, 78 };
    centerFigure.initFrames(images, frames2, 64, 50, null);
    centerFigure.reset();
    centerFigure.setSpeed(3, (byte)2);
    centerFigure.mirror();
    rightFigure.initFrames(images, frames, 46, 21, null);
    rightFigure.reset();
    rightFigure.setSpeed(1, (byte)2);
    messageBox.load(images);
    messageBox.setPosition(20, 170, 21);
    chapterFrame.load(images);
    chapterFrame.setLayout(15, 90, 28);
    chapterScene.init(images, font);
    return true;
  }

  public final void handleKey(int key)
  {
    // Keys count only while the save prompt is up and the box is done. Key 5 or FIRE commits the
    // highlighted choice and closes the box, and any other key flips the highlight between the two
    // options.
    if (!messageBox.isDone())
      return;
    if (awaitingChoice)
    {
      if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE)
      {
        saveConfirmed = selectedYes;
        awaitingChoice = false;
        messageBox.close();
      }
      else
      {
        if (selectedYes)
          selectedYes = false;
        else {
          selectedYes = true;
        }
      }
    }
  }

  public final void start()
  {
    // Clears the timers and phase but keeps the positions and dialogue that configure set.
    active = true;
    started = true;
    lineTimer = 0;
    lineIndex = 0;
    phase = 0;
    transitionActive = false;
  }

  public final void draw(Graphics g)
  {
    if (!started)
      return;

    // In phase 7 the scene layers are skipped, and only the transition, dialogue and prompt parts
    // run.
    if (phase != 7)
    {
      upperStripLeft.draw(g);
      upperStripRight.draw(g);
      lowerStripLeft.draw(g);
      lowerStripRight.draw(g);
      layerMiddle.draw(g);
      leftWheel.draw(g);
      rightWheel.draw(g);
      frontWheel.draw(g);
      hudSprite.position.setPosition(140, 130);
      hudSprite.draw(g);
      titleSprite.position.setPosition(heroX, heroY);
      titleSprite.draw(g);
      leftFigure.position.setPosition(heroX + 10, heroY + 10);
      leftFigure.draw(g);
      centerFigure.position.setPosition(posX, posY);
      centerFigure.draw(g);
      rightFigure.position.setPosition(posX - 10, posY + 10);
      rightFigure.draw(g);
      messageBox.draw(g);
    }

    if (transitionActive)
    {
      chapterFrame.draw(g);

      // chapterScene.start() is called again on every frame in this state. When the chapter scene
      // reports finished, this scene marks itself ready and inactive and sets the camera's x range
      // for what comes next.
      if (chapterFrame.isFinished())
      {
        chapterScene.start();
        chapterScene.draw(g);
        if (chapterScene.isFinished())
        {
          ready = true;
          active = false;
          camera.setXRange(120, 2760);
          camera.setYRange(320, 320);
        }
      }
    }

    // Each line shows for 41 frames: lineTimer counts up from 0, and on the frame it equals 40 the
    // index moves on. After the last line, phase 1 and the prompt begin. The early return, which
    // also skips the bottom fill, covers a lineCount of 0.
    if (showingText && messageBox.isDone())
    {
      g.setColor(0xFF0000);
      if (lineIndex >= lineCount)
      {
        phase = 1;
        awaitingChoice = true;
        return;
      }
      for (int i = 0; i < lines[lineIndex].length; i++)
      {
        drawText(g, lines[lineIndex][i], 45, 180 + i * 15);
      }
      if (lineTimer == 40)
      {
        lineIndex++;
        lineTimer = 0;
        if (lineIndex == lineCount)
        {
          phase = 1;
          awaitingChoice = true;
        }
      }
      else
      {
        messageBox.select(linePortraits[lineIndex]);
        lineTimer++;
      }

    }

    if (awaitingChoice)
    {
      drawText(g, "是否保存游戏？", 50, 180);
      // Only the highlight rectangle differs between the branches: it surrounds the first label
      // when selectedYes is set and the second label otherwise.
      if (selectedYes)
      {
        g.setColor(245, 75, 0);
        g.drawRect(76, 195, 28, 16);
        drawText(g, "保存", 80, 195);
        drawText(g, "不保存", 110, 195);
      }
      else
      {
        g.setColor(245, 75, 0);
        g.drawRect(106, 195, 42, 16);
        drawText(g, "保存", 80, 195);
        drawText(g, "不保存", 110, 195);
      }
    }

    g.setColor(0, 0, 0);
    g.fillRect(0, 265, 240, 320);
  }

  /**
   * Shifts every position by (4, 15) before drawing. For example, the first dialogue line at (45,
   * 180) reaches the renderer as (49, 195).
   */
  private void drawText(Graphics g, String text, int x, int y)
  {
    x += 4;
    y += 15;
    textRenderer.drawText(g, text, x, y);
  }

  /**
   * Prepares a fresh run: it hides the box and frame, places the figures, stores the dialogue and
   * points chapterScene at the chapter. It also sets started, so draw renders before start is
   * called. lines needs lineCount rows and linePortraits one entry per row; the parameter unused
   * is never read.
   */
  public final void configure(String[][] textLines, int lineCount, int[] linePortraits, int unused, int chapter)
  {
    chapterFrame.setLayout(15, 90, 28);
    messageBox.hide();
    chapterFrame.hide();
    selectedYes = true;
    saveConfirmed = false;
    awaitingChoice = false;
    started = true;
    active = false;
    showingText = false;
    phase = 0;
    transitionActive = false;
    ready = false;
    waitTimer = 0;
    this.lineCount = lineCount;
    heroX = 150;
    heroY = 160;
    posX = 20;
    posY = 288;
    lineIndex = 0;
    lines = textLines;
    this.linePortraits = linePortraits;
    chapterScene.reset();
    chapterScene.setOffset(35, 110);
    chapterScene.setChapter(chapter);
  }

  public final void update()
  {
    // Starting at (20, 288), each step adds 1 to x and takes 2 from y. After 64 steps the point is
    // (84, 160), the first point where both tests hold.
    if (phase == 0)
    {
      if (posX > 83 && posY < 180)
      {
        if (!showingText)
        {
          showingText = true;
          messageBox.show();
          messageBox.restart();
        }
      }
      else
      {
        posX++;
        posY -= 2;
      }
    }
    else if (phase == 1)
    {
      if (awaitingChoice)
      {
        showingText = false;
        messageBox.select(-1);
        // If no key chooses within 151 frames, the prompt closes on its own and saveConfirmed
        // keeps the false that configure gave it.
        waitTimer++;
        if (waitTimer > 150)
        {
          awaitingChoice = false;
          messageBox.close();
        }
      }
      else if (posX > 128 && posY > 210)
      {
        phase = 2;
        velocityX = 0;
      }
      else
      {
        posX += 2;
        posY += 2;
      }
    }
    else if (phase == 2)
    {
      if (posX < 76)
      {
        phase = 3;
        velocityX = 2;
      }
      else
      {
        posX -= 2;
      }
    }
    else if (phase == 3)
    {
      // velocityX is 2 on entry and grows before use, so the steps are 3, then 4, then 5, and so
      // on; the value carries into phase 4.
      velocityX++;
      if (posX > 300)
        phase = 4;
      else
        posX += velocityX;
    }
    else if (phase == 4)
    {
      if (heroX < 40 && heroY < 0)
      {
        phase = 5;
      }
      else
      {
        // Each hero axis stops at its own limit. configure does not reset velocityY, which the
        // constructor alone zeroes.
        if (heroX > 40)
          heroX -= velocityX;
        if (heroY >= 0)
          heroY -= velocityY;
        velocityX++;
        velocityY += 2;
      }
    }
    else if (phase == 5)
    {
      phase = 6;
      transitionActive = true;
      chapterFrame.show();
      chapterFrame.restart();
    }
    else if (phase == 6 && chapterFrame.isFinished())
    {
      phase = 7;
    }

    // Runs in every phase: moveX(2) shifts the camera, whose x the linked strips read for their
    // scroll.
    camera.setXRange(120, 1800);
    camera.moveX(2);
  }

  
  private Entity camera;
  private ScrollingStrip upperStripLeft;
  private ScrollingStrip upperStripRight;
  private ScrollingStrip lowerStripLeft;
  private ScrollingStrip lowerStripRight;
  private ScrollingStrip layerMiddle;
  private ScrollingStrip leftWheel;
  private ScrollingStrip rightWheel;
  private ScrollingStrip frontWheel;
  private Sprite hudSprite;
  private Sprite titleSprite;
  private AnimSprite leftFigure;
  private AnimSprite centerFigure;
  private AnimSprite rightFigure;
  private TextRenderer textRenderer;
  private CharacterPanel messageBox;
  /**
   * Result of the save prompt for outside code; only handleKey sets it true.
   */
  public boolean saveConfirmed;
  private int posY;
  private int posX;
  private int heroY;
  private int heroX;
  private String[][] lines;
  private int[] linePortraits;
  private int lineIndex;
  private int lineTimer;
  private int lineCount;
  private boolean awaitingChoice;
  private boolean selectedYes;
  private int waitTimer;
  private boolean showingText;
  private BossBar chapterFrame;
  private boolean transitionActive;
  private boolean started;
  private ChapterScene chapterScene;
  private int phase;
  private int velocityY;
  private int velocityX;

  static { Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL  ); }
}
