/*
 * Plays a chapter intro on a map: a marker sprite walks one pixel per axis per frame from the
 * previous chapter's map point to the current one, and once it stops the chapter title is drawn
 * until 40 frames later the scene reports finished. init supplies the text renderer and marker
 * image, setChapter chooses the route and title, and start enables drawing. draw advances the
 * animation on every call, so it must be called exactly once per frame.
 */
package Galtenix;

import game.TextRenderer;

import javax.microedition.lcdui.Graphics;

public final class ChapterScene {
    private boolean finished;
    private int chapter;
    /**
     * Draw calls counted while the marker sits on its target; finished turns true when this
     * reaches 40.
     */
    private int frames;
    private Sprite marker;
    private boolean started;
    private int offsetX = 0;
    private int offsetY = 0;
    private int targetX = 0;
    private int targetY = 0;
    private int stepX;
    private int stepY;
    private int curX;
    private int curY;
    /**
     * Map point of each chapter, indexed by chapter number minus one; pointX[i] pairs with
     * pointY[i].
     */
    private int[] pointX;
    private int[] pointY;
    private TextRenderer textRenderer;

    public ChapterScene() {
        curX = 0;
        curY = 0;
        this.pointX = new int[]{16, 38, 83, 115, 160, 113, 56, 100, 137, 155};
        this.pointY = new int[]{78, 65, 76, 79, 74, 62, 56, 50, 48, 36};
        this.finished = false;
        this.marker = new Sprite();
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void start() {
        this.started = true;
    }

    public final void init(ImageCache cache, TextRenderer renderer) {
        this.textRenderer = renderer;
        this.marker.setup(cache, 205, 14, 19, null);
        this.marker.reset();
    }

    public final void draw(Graphics graphics) {
        if(!this.started) {
            return;
        }

        // Each axis stops on its own; because the step is ±1, the coordinate lands exactly on its
        // target rather than passing it.
        if(this.curX != this.targetX) {
            this.curX += this.stepX;
        }

        if(this.curY != this.targetY) {
            this.curY += this.stepY;
        }

        this.marker.position.setPosition(this.offsetX + this.curX, this.offsetY + this.curY);
        this.marker.draw(graphics);
        // The chapter title only appears once the marker has reached its target
        if(this.curX != this.targetX || this.curY != this.targetY) {
            return;
        }

        if(this.chapter == 1) {
            this.textRenderer.drawText(graphics, "第一章 断魂谷", this.offsetX + 50, this.offsetY + 110);
        } else {
            if(this.chapter == 2) {
                this.textRenderer.drawText(graphics, "第二章 迷雾森林", this.offsetX + 50, this.offsetY + 110);
            } else {
                if(this.chapter == 3) {
                    this.textRenderer.drawText(graphics, "第三章 火龙谷", this.offsetX + 50, this.offsetY + 110);
                } else {
                    if(this.chapter == 4) {
                        this.textRenderer.drawText(graphics, "第四章 死亡沼泽", this.offsetX + 50, this.offsetY + 110);
                    } else {
                        if(this.chapter == 5) {
                            this.textRenderer.drawText(graphics, "第五章 巨石崖", this.offsetX + 50, this.offsetY + 110);
                        } else {
                            if(this.chapter == 6) {
                                this.textRenderer.drawText(graphics, "第六章 食人湖泊", this.offsetX + 50, this.offsetY + 110);
                            } else {
                                if(this.chapter == 7) {
                                    this.textRenderer.drawText(graphics, "第七章 半兽人废墟", this.offsetX + 50, this.offsetY + 110);
                                } else {
                                    if(this.chapter == 8) {
                                        this.textRenderer.drawText(graphics, "第八章 恶龙谷", this.offsetX + 50, this.offsetY + 110);
                                    } else {
                                        if(this.chapter == 9) {
                                            this.textRenderer.drawText(graphics, "第九章 恶龙深谷", this.offsetX + 50, this.offsetY + 110);
                                        } else {
                                            if(this.chapter == 10) {
                                                this.textRenderer.drawText(graphics, "第十章 恶龙堡", this.offsetX + 50, this.offsetY + 110);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For chapter 3 the marker goes from (38, 65) to (83, 76): y arrives after 11 draws and x
        // after 45, so the title first shows on draw 45 and finished becomes true on draw 84.
        ++this.frames;
        if(this.frames != 40) {
            return;
        }
        this.finished = true;
    }

    public final void reset() {
        this.started = false;
        this.offsetX = 0;
        this.offsetY = 0;
        this.chapter = 0;
        this.stepX = 0;
        this.stepY = 0;
        this.curX = 0;
        this.curY = 0;
        this.frames = 0;
        this.finished = false;
    }

    /**
     * Starts the marker on the previous chapter's point and aims it at this chapter's; chapter 1
     * starts on its own point, so its title shows on the first draw. Returns false without changes
     * for 0 or anything above 10.
     */
    public final boolean setChapter(int chapter) {
        if(chapter != 0 && chapter <= 10) {
            if(chapter == 1) {
                this.curX = this.pointX[0];
                this.curY = this.pointY[0];
                this.targetX = this.pointX[0];
                this.targetY = this.pointY[0];
            }
            else {
                this.curX = this.pointX[chapter - 2];
                this.curY = this.pointY[chapter - 2];
                this.targetX = this.pointX[chapter - 1];
                this.targetY = this.pointY[chapter - 1];
            }

            // A step of -1 is also picked when the coordinates are equal, but draw never applies
            // it because that axis is already on target.
            if(this.curX < this.targetX) {
                this.stepX = 1;
            }
            else {
                this.stepX = -1;
            }

            if(this.curY < this.targetY) {
                this.stepY = 1;
            }
            else {
                this.stepY = -1;
            }

            this.chapter = chapter;
            return true;
        }

        return false;
    }

    /**
     * Sets the screen offset added to marker and title positions to (35, 110).
     */
    public final void setOffset(int x, int y) {
        this.offsetX = 35;
        this.offsetY = 110;
    }
}
