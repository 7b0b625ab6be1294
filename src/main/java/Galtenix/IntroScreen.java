/*
 * Plays a closing screen made of a sprite tied to the camera entity, text lines shown one by one
 * in a message box, and a black overlay that fades in. start must run first, since it adds the
 * lines, places the camera and builds the pixel arrays. After that, render draws the screen and
 * steps through the lines, and update raises the fade until isFinished turns true.
 */
package Galtenix;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.CharacterPanel;
import game.TextRenderer;

public final class IntroScreen implements RandomSource
{
  public final boolean isFinished() { return this.finished; }
  private boolean finished;
  
  public IntroScreen()
  {
    finished = false;
    sprite = null;
    messageBox = null;
    screenWidth = 239;
    screenHeight = 320;
    sprite = new Sprite();
    messageBox = new CharacterPanel();
    lines = new String[20][];
    for ( int i = 0; i < 20; i++ ) lines[i] = new String[ 5 ];
    lineCount = 0;
    lineTimer = 0;
    phase = 0;
  }
  
  private void addLine(String[] line)
  {
    if (lineCount > 20) return;
    // Swaps in the given array for the preallocated row at lineCount.
    lines[lineCount] = line;
    lineCount++;
  }
  
  public final boolean start(ImageCache images, Entity camera, TextRenderer font)
  {
    world = camera;
    textRenderer = font;
    // Each call to start appends both lines again, so lineCount grows on every restart.
    addLine( new String[] { "大家来", "一起吃三藏火锅." } );
    addLine( new String[] { "  游戏结束" } );
    finished = false;
    sprite.setup(images, 133, 239, 219, world);
    sprite.reset();
    messageBox.load(images);
    messageBox.setPosition(40, 190, 21);
    world.stopMoving();
    world.setPosition(120, 320);
    sprite.position.setPosition(120, 269);
    lineIndex = 0;
    messageBox.show();
    messageBox.restart();
    buffer = Image.createImage(screenWidth, screenHeight);
    bufferGraphics = buffer.getGraphics();
    bufferGraphics.setColor(0, 0, 0);
    bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
    pixels = new int[screenWidth * screenHeight];
    // The later code uses only the colour of the first pixel from the buffer: render keeps its low
    // 24 bits and replaces the alpha.
    buffer.getRGB(pixels, 0, screenWidth, 0, 0, screenWidth, screenHeight);
    overlayPixels = new int[pixels.length];
    System.arraycopy(pixels, 0, overlayPixels, 0, overlayPixels.length);
    fadeLevel = 0;
    textShowing = false;
    lineTimer = 0;
    return true;
  }

  public final void render(Graphics g)
  {
    sprite.draw(g);
    // black overlay whose alpha grows with fadeLevel
    int alphaMask = this.fadeLevel << 24 | overlayPixels[0] & 0xFFFFFF;
    for (int i = 0; i < this.overlayPixels.length; i++ )
    {
      this.overlayPixels[i] = alphaMask;
    }
    g.drawRGB(this.overlayPixels, 0, screenWidth, 0, 0, screenWidth, screenHeight, true);
    messageBox.draw(g);
    if (messageBox.isDone())
    {
      // Once set, textShowing stays true, so update keeps fading whatever the box does later.
      this.textShowing = true;
      g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM ) );
      g.setColor(0xFF0000);
      if (lineIndex >= lineCount)
      {
        messageBox.close();
        phase = 1;
        return;
      }
      for ( int i = 0; i < lines[lineIndex].length; i++ )
      {
        this.textRenderer.drawText(g, this.lines[lineIndex][i], 70, 215 + i * 15);
      }
      // A line shows for 42 frames, because it advances on the frame when lineTimer reaches 41.
      if (lineTimer > 40)
      {
        lineIndex++;
        lineTimer = 0;
        if (lineIndex > lines[lineIndex].length)
        {
          messageBox.close();
          phase = 1;
        }
      }
      else
      {
        lineTimer++;
      }
    }
  }

  public final void update()
  {
    if (phase == 1 && !messageBox.isVisible())
    {
      phase = 2;
    }
    if (this.textShowing)
    {
      // fadeLevel climbs by 2 from 0 and reaches 240 after 120 updates, so finished turns true on
      // the 121st update after the text appears.
      if (fadeLevel >= 240)
        finished = true;
      else
        fadeLevel += 2;
    }
  }
  
  private Entity world;
  private Sprite sprite;
  private CharacterPanel messageBox;
  private TextRenderer textRenderer;
  private String[][] lines;
  private int[] pixels;
  private int[] overlayPixels;
  private Graphics bufferGraphics;
  private int screenHeight;
  private int screenWidth;
  private Image buffer;
  private int lineIndex;
  private int lineTimer;
  private int lineCount;
  private boolean textShowing;
  private int fadeLevel;
  private int phase;
}
