/*
 * Pairs an Entity position with an image cache, a frame size, a visibility flag and a byte state,
 * and draws cached frames bottom-centred on that entity. setup must run before drawing, and reset
 * makes the sprite visible. Every draw method leads to drawFrames, which can repeat one frame side
 * by side. The state predicates test byte ranges that overlap.
 */
package Galtenix;

import javax.microedition.lcdui.Graphics;

public class Sprite implements RandomSource
{
  private int drawX;
  private int screenX;
  private int screenY;
  public Entity position;
  private int frameIndex = 0;
  private boolean visible;
  private ImageCache imageSource;
  /**
   * Only setState and reset change it. Because the ranges overlap, one value can satisfy several
   * predicates: 8 counts as jumping, falling and idle.
   */
  private byte state;
  private int frameHeight;
  private int frameWidth;
  public final void setSize(int width, int height)
  {
    frameWidth = width;
    frameHeight = height;
  }

  public void hide() { visible = false; }
  public void show() { visible = true; }

  /**
   * @return the current state
   */
  public final byte getState() { return state; }
  public Sprite()
  {
    position = null;
    state = 0;

    position = new Entity();
  }

  /**
   * Also sets the frame that draw and drawTiled use. Both setup forms return true.
   */
  public final boolean setup(ImageCache imageSource, int frameIndex, int width, int height, Entity parent)
  {
    position.setup(width, height, parent);
    frameWidth = width;
    frameHeight = height;
    this.imageSource = imageSource;
    this.frameIndex = frameIndex;
    return true;
  }

  public final boolean setup(ImageCache imageSource, int width, int height, Entity parent)
  {
    position.setup(width, height, parent);
    frameWidth = width;
    frameHeight = height;
    this.imageSource = imageSource;
    return true;
  }
  public final boolean isDyingState()
  {
    if (state >= 12 &&
        state <= 16)
    {
      return true;
    }
    return false;
  }

  public final boolean isMovingState()
  {
    if ( ( state >= 1 &&
           state <= 4 ) ||
         state == 16 )
    {
      return true;
    }
    return false;
  }

  public final boolean isWalkingState()
  {
    if ((state >= 1 &&
          state <= 5) ||
         (state >= 15 &&
          state <= 16) )
    {
      return true;
    }
    return false;
  }

  public final boolean isJumpingState()
  {
    if (state >= 8 &&
        state <= 12)
    {
      return true;
    }
    return false;
  }

  public final boolean isFallingState()
  {
    if (state >= 7 &&
        state <= 13)
    {
      return true;
    }
    return false;
  }

  public final boolean isIdleState()
  {
    if (state >= 4 &&
        state <= 8)
    {
      return true;
    }
    return false;
  }

  public boolean isVisible() { return visible; }
  public final void drawTiled(Graphics g, int frameCount, int flip)
  {
    drawFrames(g, frameIndex, frameCount, flip);
  }

  public final void drawFrame(Graphics g, int frame)
  {
    drawFrames(g, frame, 1, 0);
  }

  public void draw(Graphics g)
  {
    drawFrames(g, frameIndex, 1, 0);
  }

  /**
   * The top-left is x minus half the width and bottom minus the height, then shifted by the
   * parent's left and relative top. Example: width 46, height 21, x 100, bottom 200 and no parent
   * give (77, 179). Nothing is drawn while hidden or for counts below 1.
   */
  public final void drawFrames(Graphics g, int frame, int frameCount, int flip)
  {
    if (!visible || frameCount < 1)
    {
      return;
    }

    screenX = position.getX() - (frameWidth >> 1);
    screenY = position.getBottom() - frameHeight;
    if (position.parent != null)
    {
      screenX -= position.parent.getLeft();
      screenY -= position.parent.getRelativeTop();
    }
    // Counts 1 to 4 are written out, and larger counts take the loop; each copy sits frameWidth
    // right of the one before.
    if (frameCount == 1)
    {
      drawX = screenX;
      // Translating there and back lets drawRegion use (0, 0) with anchor 20, TOP | LEFT, and
      // leaves later drawing unshifted.
      g.translate(drawX, screenY);
      g.drawRegion(imageSource.getImage(frame), 0, 0, frameWidth, frameHeight, flip, 0, 0, 20);
      g.translate(-drawX, -screenY);
    }
    else if (frameCount == 2)
    {
      drawX = screenX;
      g.translate(drawX, screenY);
      g.drawRegion(imageSource.getImage(frame), 0, 0, frameWidth, frameHeight, flip, 0, 0, 20);
      g.translate(-drawX, -screenY);
      drawX = screenX + frameWidth;
      g.translate(drawX, screenY);
      g.drawRegion(imageSource.getImage(frame), 0, 0, frameWidth, frameHeight, flip, 0, 0, 20);
      g.translate(-drawX, -screenY);
    }
    else if (frameCount == 3)
    {
      drawX = screenX;
      g.translate(drawX, screenY);
      g.drawRegion(imageSource.getImage(frame), 0, 0, frameWidth, frameHeight, flip, 0, 0, 20);
      g.translate(-drawX, -screenY);
      drawX += frameWidth;
      g.translate(drawX, screenY);
      g.drawRegion(imageSource.getImage(frame), 0, 0, frameWidth, frameHeight, flip, 0, 0, 20);
      g.translate(-drawX, -screenY);
      drawX += frameWidth;
      g.translate(drawX, screenY);
      g.drawRegion(imageSource.getImage(frame), 0, 0, frameWidth, frameHeight, flip, 0, 0, 20);
      g.translate(-drawX, -screenY);
    }
    else if (frameCount == 4)
    {
      drawX = screenX;
      g.translate(drawX, screenY);
      g.drawRegion(imageSource.getImage(frame), 0, 0, frameWidth, frameHeight, flip, 0, 0, 20);
      g.translate(-drawX, -screenY);
      drawX += frameWidth;
      g.translate(drawX, screenY);
      g.drawRegion(imageSource.getImage(frame), 0, 0, frameWidth, frameHeight, flip, 0, 0, 20);
      g.translate(-drawX, -screenY);
      drawX += frameWidth;
      g.translate(drawX, screenY);
      g.drawRegion(imageSource.getImage(frame), 0, 0, frameWidth, frameHeight, flip, 0, 0, 20);
      g.translate(-drawX, -screenY);
      drawX += frameWidth;
      g.translate(drawX, screenY);
      g.drawRegion(imageSource.getImage(frame), 0, 0, frameWidth, frameHeight, flip, 0, 0, 20);
      g.translate(-drawX, -screenY);
    }
    else
    {
      for (int i = 0; i < frameCount; i++)
      {
        drawX = screenX + i * frameWidth;
        g.translate(drawX, screenY);
        g.drawRegion(imageSource.getImage(frame), 0, 0, frameWidth, frameHeight, flip, 0, 0, 20);
        g.translate(-drawX, -screenY);
      }
    }
  }

  public void reset()
  {
    // Visible after reset even if hide was called, with the entity reset too.
    state = 0;
    visible = true;
    position.reset();
  }

  public boolean setState(byte state)
  {
    // Returns true only on an actual change, letting callers detect transitions.
    if (this.state == state)
    {
      return false;
    }
    else
    {
      this.state = state;
      return true;
    }
  }

  public void release()
  {
    if (this.position != null)
    {
      this.position = null;
    }
  }
}
