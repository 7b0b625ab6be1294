/*
 * Shows one frame, picked by index from a stored frame list, through an inner Sprite at a given
 * spot, optionally mirrored. load must run before play, because play sets an index into the list
 * that load stores. stop hides the inner sprite, and draw skips everything until play runs again.
 */
package Galtenix;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Sprite implements RandomSource
{
  private boolean playing;

  public AnimatedSprite()
  {
    playing = false;
    sprite = null;
    sprite = new Sprite();
  }

  public final void stop()
  {
    sprite.hide();
    playing = false;
  }
  
  public final void play( int animIndex, boolean mirror, int x, int y )
  {
    // animIndex indexes frames, not the image cache, so it must be below frames.length or draw
    // throws.
    currentFrame = animIndex;
    mirrored = mirror;
    playing = true;
    sprite.position.setPosition( x, y );
    sprite.show();
  }
  
  public final boolean load(ImageCache images, int[] frameList,
                            int frameWidth, int frameHeight, Entity parent)
  {
    sprite.setup( images, frameWidth, frameHeight, null );
    frames = frameList;
    return true;
  }

  public final void draw(Graphics g)
  {
    if ( !playing )
      return;
    if ( !mirrored )
      sprite.drawFrames( g, frames[currentFrame], 1, 0 );
    else if ( mirrored )
      // transform 2 mirrors the frame horizontally
      sprite.drawFrames( g, frames[currentFrame], 1, 2 );
  }

  public final void reset()
  {
    playing = false;
    super.reset();
    sprite.reset();
  }

  public final void release()
  {
    super.release();
  }

  private Sprite sprite;
  private int[] frames;
  private boolean mirrored;
  private int currentFrame;
}
