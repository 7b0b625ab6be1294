/*
 * Models an on-screen object with x, y and z coordinates, a size and an optional parent entity.
 * Every position change goes through recalcBounds, which keeps the derived left edge and bottom
 * line in step, and moveX and moveY clamp against ranges that must be set first. setTarget records
 * a destination that moveTowardTarget approaches a little on each call, while setAnimationId
 * restarts the frame and timer animation state.
 */
package Galtenix;

public final class Entity implements RandomSource
{
    public Entity parent;
    private byte animationId;
    public byte frame;
    public long timer;
    /**
     * Clamping ranges for moveX and moveY; all start at 0, so until setXRange and setYRange are
     * called any nonzero move snaps that coordinate to 0.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    private int left;
    private int bottom;
    private int x;
    private int y;
    private int z;
    private int width;
    private int height;
    private boolean active;
    private int targetX;
    private int targetY;
    private int targetZ;
    private boolean moving;

    public Entity()
    {
        this.parent = null;
        this.minX = 0;
        this.maxX = 0;
        this.minY = 0;
        this.maxY = 0;
        this.timer = 0;
        this.moving = false;
        this.active = false;
    }

    /**
     * Gives the parent a target on this entity's row: direction 10 places it left of this entity's
     * x, direction 2 right of it, any other value on x itself, always with z 0. With x 100, width
     * 40 and parent width 30, direction 10 gives 100 - 20 + 10 = 90. A parent must be set.
     */
    public final void alignTo(byte direction)
    {
        int destX;
        int destY;
        if (direction == 10)
        {
            destX = this.x - (this.width / 2) + (this.parent.width / 3);
            destY = this.y;
            this.parent.setTarget(destX, destY, 0);
            return;
        }

        if (direction == 2)
        {
            destX = this.x + (this.width / 2) - (this.parent.width / 3);
            destY = this.y;
            this.parent.setTarget(destX, destY, 0);
            return;
        }

        this.parent.setTarget(this.x, this.y, 0);
    }

    public final boolean isActive()
    {
        return this.active;
    }

    public final int getMaxX()
    {
        return this.maxX;
    }

    public final int getMaxY()
    {
        return this.maxY;
    }

    public final int getMinX()
    {
        return this.minX;
    }

    public final int getMinY()
    {
        return this.minY;
    }

    public final byte getAnimationId()
    {
        return this.animationId;
    }

    public final int getBottom()
    {
        return this.bottom;
    }

    public final int getLeft()
    {
        return this.left;
    }

    /**
     * The top edge comes from the bottom line, which already has z subtracted.
     */
    public final int getRelativeTop()
    {
        return this.bottom - this.height;
    }

    public final int getY()
    {
        return this.y;
    }

    public final int getZ()
    {
        return this.z;
    }

    public final int getX()
    {
        return this.x;
    }

    /**
     * Left edge relative to the parent's, or the absolute one when there is no parent.
     */
    public final int getLocalLeft()
    {
        if (this.parent == null) return this.left;

        return this.left - this.parent.left;
    }

    public final int getLocalTop()
    {
        if (this.parent == null) return this.getRelativeTop();

        return this.getRelativeTop() - this.parent.getRelativeTop();
    }

    public final int getDistX()
    {
        return this.targetX - this.x;
    }

    public final int getDistY()
    {
        return this.targetY - this.y;
    }

    /**
     * The new width only affects left after the next position setter, since neither this method
     * nor reset recalculates bounds.
     */
    public final boolean setup(int width, int height, Entity parent)
    {
        this.width = width;
        this.height = height;
        this.parent = parent;
        this.reset();
        return true;
    }

    public final boolean isMoving()
    {
        return this.moving;
    }

    // X and Y always follow the target; Z only when followZ is set.
    // The step is scaled so the axis with the largest distance moves by speed.
    public final void moveTowardTarget(int speed, boolean followX, boolean followY, boolean followZ)
    {
        int[] steps = new int[3];
        int distX = this.getDistX();
        int distY = this.getDistY();
        int distZ = followZ ? this.targetZ - this.z : 0;
        boolean moved;
        // moving is cleared only by a call that finds the entity already on target; the call that
        // arrives leaves it true until the next call.
        if (distX == 0 && distY == 0 && distZ == 0)
        {
            this.moving = false;
            moved = false;
        }
        else
        {
            int stepX;
            int stepY;
            int stepZ;
            // The axis with the largest distance takes the full speed and the others get speed
            // scaled by their share of it, truncated by integer division; that largest distance is
            // the divisor and cannot be 0 here. Distances (10, 4, 0) at speed 3 give steps (3, 1,
            // 0).
            if (Math.abs(distX) >= Math.abs(distY) && Math.abs(distX) >= Math.abs(distZ))
            {
                stepX = Math.abs(speed);
                stepY = Math.abs((speed * distY) / distX);
                stepZ = Math.abs((speed * distZ) / distX);
            }
            else if (Math.abs(distY) >= Math.abs(distX) && Math.abs(distY) >= Math.abs(distZ))
            {
                stepX = Math.abs((speed * distX) / distY);
                stepY = Math.abs(speed);
                stepZ = Math.abs((speed * distZ) / distY);
            }
            else
            {
                stepX = Math.abs((speed * distX) / distZ);
                stepY = Math.abs((speed * distY) / distZ);
                stepZ = Math.abs(speed);
            }

            // A step longer than the remaining distance is replaced by the distance itself, so the
            // entity lands exactly on the target: distance 2 with step 3 moves 2.
            if (distX > 0 && distX >= stepX)
            {
                steps[0] = stepX;
            }
            else if (distX < 0 && -distX >= stepX)
            {
                steps[0] = -stepX;
            }
            else
            {
                steps[0] = distX;
            }

            if (distY > 0 && distY >= stepY)
            {
                steps[1] = stepY;
            }
            else if (distY < 0 && -distY >= stepY)
            {
                steps[1] = -stepY;
            }
            else
            {
                steps[1] = distY;
            }

            if (distZ > 0 && distZ >= stepZ)
            {
                steps[2] = stepZ;
            }
            else if (distZ < 0 && -distZ >= stepZ)
            {
                steps[2] = -stepZ;
            }
            else
            {
                steps[2] = distZ;
            }

            moved = true;
        }

        if (!moved) return;

        // x and y are clamped to their ranges; z is not.
        this.moveX(steps[0]);
        this.moveY(steps[1]);
        this.shiftZ(steps[2]);
    }

    public final void reset()
    {
        this.setAnimationId(((byte)0));
        this.frame = 0;
        this.timer = 0;
        this.moving = false;
        this.active = false;
    }

    public final void setActive(boolean active)
    {
        this.active = active;
    }

    public final void setXRange(int minX, int maxX)
    {
        this.minX = minX;
        this.maxX = maxX;
    }

    public final void setYRange(int minY, int maxY)
    {
        this.minY = minY;
        this.maxY = maxY;
    }

    /**
     * Restarts the animation by zeroing frame and timer and stops movement. It returns false and
     * changes nothing only when the same nonzero id is already set, so reset's request for id 0
     * always goes through.
     */
    public final boolean setAnimationId(byte animationId)
    {
        if (this.animationId != 0 && this.animationId == animationId) return false;

        this.moving = false;
        this.animationId = animationId;
        this.timer = 0;
        this.frame = 0;
        return true;
    }

    public final void setY(int y)
    {
        this.y = y;
        this.recalcBounds();
    }

    public final void setZ(int z)
    {
        this.z = z;
        this.recalcBounds();
    }

    public final void setTarget(int targetX, int targetY, int targetZ)
    {
        this.moving = true;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    public final void setX(int x)
    {
        this.x = x;
        this.recalcBounds();
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
        this.recalcBounds();
    }

    public final void setPositionXYZ(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.recalcBounds();
    }

    /**
     * Clamps to minX..maxX and returns true when the move reaches or passes a bound, or when dx is
     * 0. With range 0 to 100, x 95 and dx 10, it moves 5 to 100 and returns true.
     */
    public final boolean moveX(int dx)
    {
        if (dx != 0)
        {
            if (this.x + dx <= this.minX)
            {
                this.shiftX(this.minX - this.x);
                return true;
            }

            if (this.x + dx >= this.maxX)
            {
                this.shiftX(this.maxX - this.x);
                return true;
            }

            this.shiftX(dx);
            return false;
        }

        return true;
    }

    public final boolean moveY(int dy)
    {
        if (dy != 0)
        {
            if (this.y + dy <= this.minY)
            {
                this.shiftY(this.minY - this.y);
                return true;
            }

            if (this.y + dy >= this.maxY)
            {
                this.shiftY(this.maxY - this.y);
                return true;
            }

            this.shiftY(dy);
            return false;
        }

        return true;
    }

    public final void shiftX(int dx)
    {
        this.x += dx;
        this.recalcBounds();
    }

    public final void shiftY(int dy)
    {
        this.y += dy;
        this.recalcBounds();
    }

    public final void shiftZ(int dz)
    {
        this.z += dz;
        this.recalcBounds();
    }

    public final void stopMoving()
    {
        this.moving = false;
    }

    /**
     * left is x minus half the width, where the arithmetic shift rounds an odd width's half down,
     * and bottom is y minus z.
     */
    private void recalcBounds()
    {
        this.left = this.x - (this.width >> 1);
        this.bottom = this.y - this.z;
    }
}
