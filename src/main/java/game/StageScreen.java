/*
 * An animated sprite whose shadow sprite follows its position, moved both by a scripted scroll and
 * by its animation states. After restart, move pushes it along x by a growing step each tick and
 * returns early until 15 ticks have run and finished is set. After that the scroll continues and
 * the rest of move also runs. When animation id 101 is active, jumping and moving states shift it
 * by ±9 on x, and dying and idle states shift it by ±9 on y. setFocus narrows the x ranges of the
 * sprite and of the scroller entity around a point, and setBounds restores the stage-wide limits;
 * load must run first because it binds the scroller.
 */
package game;

import Galtenix.AnimSprite;
import Galtenix.Entity;
import Galtenix.ImageCache;
import Galtenix.RandomSource;
import Galtenix.Sprite;

import javax.microedition.lcdui.Graphics;

public final class StageScreen extends AnimSprite implements RandomSource
{
    public Sprite shadow;
    private Entity scroller;
    private boolean scrolling;
    private boolean finished;
    private int scrollPos;
    private int focusX;
    private int tickCount;
    private int idleTimer;
  
    public StageScreen()
    {
        scrolling = false;
        focusX = 0;
        shadow = null;
        shadow = new Sprite();
    }

    public final void halt()
    {
        position.setAnimationId((byte)0);
    }

    public final boolean load(ImageCache cache, int frameIds[], int frameWidth, int frameHeight, int spriteIds[], int spriteWidth, int spriteHeight, Entity entity)
    {
        // Frames are set up at 46 by 21 and the shadow at 30 by 6; any failed setup makes load
        // return false.
        if(!super.initFrames(cache, frameIds, 46, 21, entity))
            return false;
        // X may span the whole stage width, 0 to 9600, and Y stays between 140 and 200.
        super.position.setXRange(0, 9600);
        super.position.setYRange(140, 200);
        if(!shadow.setup(cache, spriteIds[0], 30, 6, entity))
            return false;
        shadow.reset();
        scroller = entity;
        return true;
    }

    public final boolean isFinished()
    {
        return finished;
    }


    /**
     * Hides the sprite and clears every scroll and bobbing counter; restart is needed to begin a
     * scripted scroll.
     */
    public final void reset()
    {
        super.reset();
        super.hide();
        idleTimer = 0;
        scrolling = false;
        finished = false;
        focusX = 0;
        scrollPos = 0;
        tickCount = 0;
    }

    public final void release()
    {
        super.release();
    }

    public final boolean setAction(byte value)
    {
        if(!super.setAction(value))
            return false;
        // Action 0 also sets speed 2; other actions keep the current speed.
        if(super.getAction() == 0)
        {
            super.setSpeed(2, (byte)2);
        }
        return true;
    }

    public final boolean setState(byte state)
    {
        if(!super.setState(state))
            return false;
        // Walking states face mirrored and falling states unmirrored; other states keep their
        // orientation.
        if(super.isWalkingState())
        {
            super.mirror();
            return true;
        }
        if(super.isFallingState())
        {
            super.unmirror();
        }
        return true;
    }
 
    /**
     * The sprite's range is 110 pixels wider on each side than the scroller's. For example, focus
     * 1000 gives the sprite 740 to 1260 and the scroller 850 to 1150.
     */
    public final void setFocus(int x)
    {
        focusX = x;
        position.setXRange(focusX - 150 - 110, focusX + 150 + 110);
        scroller.setXRange(focusX - 150, focusX + 150);
    }

    public final void restart()
    {
        scrolling = true;
        scrollPos = 0;
        tickCount = 0;
        finished = false;
    }

    public final void setBounds()
    {
        position.setXRange(0, 9600);
        scroller.setXRange(120, 7080);
    }
 
    public final void move()
    {
        if(!super.isVisible())
          return;
          
         if (scrolling) {
            // moveX receives 0, 2, 4 … 28 over the first 15 ticks, 2 more each tick. The shadow is
            // re-placed after every call so it does not lag.
            position.moveX(scrollPos);
            scrollPos += 2;
            shadow.position.setPositionXYZ(position.getX(), position.getY(), 0);
            if(!finished)
            {
                // tickCount counts 0 to 13 on ticks 1 to 14; the 15th tick sets finished and
                // returns.
                if(tickCount >= 14)
                {
                  finished = true;
                  return;
                }
                tickCount++;
                return;
            } 
         }
 
        // Under animation id 101, state flags nudge the position by 9 per tick. If the position is
        // active, it is then aligned with 2 when mirrored and 10 otherwise.
        if(position.getAnimationId() == 101)
        {
            if(super.isJumpingState())
            {
                position.moveX(9);
            }
            else 
            if(super.isMovingState())
            {
                position.moveX(-9);
            }
            if(super.isDyingState())
            {
              position.moveY(9);
            }
            else 
            if(super.isIdleState())
            {
              position.moveY(-9);
            }
 
            if(position.isActive())
            {
                if(super.isMirrored())
                    position.alignTo((byte)2);
                else
                    position.alignTo((byte)10);
            }
        }
        
        if(shadow != null)
            shadow.position.setPositionXYZ(position.getX(), position.getY(), 0);
 
        // small idle bobbing: right, down, left, up
        if(super.isVisible())
        {
            // Bobbing cycle: calls with idleTimer 1 to 4 shift x by +1, 5 to 9 shift z by +1, 10
            // to 14 shift x by -1 and 15 to 19 shift z by -1. At 20 idleTimer becomes -1, so later
            // cycles start from 0 and shift x five times instead of four.
            if(++idleTimer < 5)
                position.shiftX(1);
            else
            if(idleTimer < 10)
                position.shiftZ(1);
            else
            if(idleTimer < 15)
                position.shiftX(-1);
            else
            if(idleTimer < 20)
                position.shiftZ(-1);
            else
                idleTimer = -1;
        } else {       
            idleTimer = 0;  
        }
    }
 
    /**
     * Draws the sprite and then its shadow, and nothing while hidden.
     */
    public final void draw(Graphics g)
    {
        if(!super.isVisible())
          
       return;
       super.draw(g);
       shadow.draw(g);
    }
}
