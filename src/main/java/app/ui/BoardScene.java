/*
 * Lays out, draws and handles touch areas for an on-screen board layer. Screens call the static
 * helpers while drawing; these route to layoutSprite, which paints button frames, sliders and
 * scroll bars and then registers a Sprite. That sprite's touch rectangle is widened by per-type
 * margins, clamped to the screen and split against overlapping neighbours. Touch events come back
 * through onEvent, which turns them into key presses on the DialogHelper or option writes on the
 * current form, using keys packed as an id half and a value half. paint renders the controller's
 * forms into an off-screen buffer texture, can save that buffer as an image file first, and copies
 * it into the layer rectangle; draw adds list scroll arrows and animated selection boxes. The
 * static helpers use the shared instance, so getInstance must run before any of them, and
 * loadTextures must fill textures before any frame is drawn.
 */
package app.ui;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Vector;

import app.screen.Action;
import app.screen.FrameLimiter;
import app.screen.GameForm;
import app.screen.GameForm2;
import ralrarex.android.form.Form;
import ralrarex.android.resource2.PackUtil;
import ralrarex.android.resource2.ResourceArchive;
import ralrarex.android.sprite.Hero;
import ralrarex.android.sprite.Sprite;
import ralrarex.android.sprite.SpriteEvent;
import ralrarex.android.sprite.SpriteHint;
import ralrarex.android.sprite.SpriteLayer;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.DialogHelper;
import ralrarex.android.ui.DrawParams;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Texture;
import ralrarex.android.ui.TileLayout;

public final class BoardScene extends SpriteLayer implements Scene {
    /**
     * Image names read by loadTextures; the position of each name is the texture index used in
     * column 0 of frameTable.
     */
    protected static final String[] textureFiles = { "buttoneffect.png" };
    /**
     * Filled by loadTextures; drawFrame and createObject index it directly, so no frame can be
     * drawn before loading has run.
     */
    protected static Texture[] textures = null;
    /**
     * Shared instance created lazily by getInstance; every static helper dereferences it without a
     * null check.
     */
    protected static BoardScene instance = null;
    /**
     * Nominal width that each texture's frameTable coordinates refer to; drawFrame divides the
     * loaded texture's real width by it, so a 256-wide image gives scale 2 and doubles every
     * source coordinate.
     */
    protected static final int[] textureSizes = { 128 };
    // texture index, draw offset x/y, source x/y/width/height
    public static final int[][] frameTable = {
            { 0, -5, -8, 0, 57, 15, 20 },
            { 0, -4, -8, 15, 57, 15, 20 },
            { 0, -9, -12, 31, 57, 20, 26 },
            { 0, -6, -12, 52, 57, 20, 26 },
            { 0, -11, -11, 1, 85, 22, 21 },
            { 0, -11, -11, 24, 85, 22, 21 },
            { 0, -14, -14, 47, 85, 28, 28 },
            { 0, -14, -14, 76, 85, 28, 28 },
            { 0, 0, 0, 70, 1, 7, 26 },
            { 0, 0, 0, 78, 1, 8, 26 },
            { 0, 0, 0, 87, 1, 7, 26 },
            { 0, -2, -13, 73, 57, 9, 23 },
            { 0, -9, -7, 0, 3, 18, 14 },
            { 0, -9, 15, 0, 18, 18, 14 },
            { 0, -12, -10, 22, 0, 25, 17 },
            { 0, -12, 15, 22, 21, 25, 17 }
    };
    // touch margins left/right/top/bottom, overlap flag, clamp-to-screen flag
    protected static final int[][] typeParams = {
            { 10, 10, 10, 10, 1, 1 },
            { 120, 120, 120, 20, 1, 1 },
            { 31, 31, 18, 18, 1, 1 },
            { 16, 16, 8, 8, 1, 1 },
            { 0, 0, 0, 0, 0, 1 },
            { 0, 0, 0, 0, 1, 1 },
            { 0, 0, 0, 0, 1, 1 },
            { 0, 0, 0, 0, 1, 1 },
            { 40, 40, 10, 10, 1, 1 },
            { 40, 40, 10, 10, 1, 1 },
            { 240, 240, 10, 10, 1, 1 },
            { 0, -10, 3, 3, 1, 1 },
            { 20, 40, 0, 0, 0, 1 },
            { 0, 0, 0, 0, 0, 0 },
            { 20, 40, 0, 0, 0, 1 },
            { 20, 40, 0, 0, 0, 1 },
            { 0, 0, 0, 0, 0, 1 },
            { 0, 0, 0, 0, 0, 1 },
            { 0, 0, 0, 0, 1, 1 },
            { 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 1, 1 },
            { 0, 0, 0, 0, 1, 1 },
            { 0, 0, 0, 0, 1, 1 },
            { 0, 0, 0, 0, 1, 1 },
            { 0, 0, 0, 0, 1, 1 }
    };
    /**
     * Reused holder for the scroll thumb's top and length, filled in layoutSprite and overwritten
     * by each scroll bar laid out.
     */
    private int[] thumbBounds = new int[2];
    /**
     * Animation counter for the pulsing selection boxes in draw, advanced once per box drawn and
     * cleared by resetSelection.
     */
    private int frame;
    /**
     * Checked by paint: when set and a buffer exists, the next paint writes the buffer to a file
     * and clears this flag whatever the outcome.
     */
    private boolean saveRequested;
    /**
     * File name for the saved image; null makes paint build one from the current time, and a .jpg
     * or .jpeg ending switches the format to JPEG.
     */
    private String saveName;
    /**
     * Size of the saved image as a percent of the buffer; 0 instead saves a full-screen composite
     * with the Geometry overlay.
     */
    private int savePercent;
    protected IApplication app = IApplication.getInstance();
    protected DialogHelper uiManager = DialogHelper.getInstance();
    protected EffectPool objectFactory = EffectPool.getInstance();
    protected FrameLimiter controller = FrameLimiter.getInstance();
    protected Texture bufferTexture;
    protected Canvas bufferCanvas;
    protected DrawParams drawParams;
    /**
     * Selection boxes queued by layoutSprite as {kind, x, y, width, height}; draw paints those of
     * kind 0 and then empties the vector, so boxes must be queued again for every frame.
     */
    protected Vector pendingBoxes = new Vector();
    /**
     * Id of the selected sprite, or -1 for none; layoutSprite compares it with PackUtil.pack(type,
     * value) and onEvent with Sprite.getId.
     */
    private long selectedId;
    /**
     * Text shown by NoticeTask; it is read when the task runs on the handler, not when the task is
     * posted.
     */
    String noticeMessage;
    /**
     * Frame counter for the highlight pulse and the border blink in layoutSprite, advanced once
     * per draw.
     */
    private int tick = 0;

    /**
     * Private, so getInstance is the only way to get an instance; the scale comes from the
     * application and the selection starts empty at -1.
     */
    private BoardScene() {
        this.setScale(IApplication.getInstance().getScale());
        this.drawParams = new DrawParams();
        this.selectedId = -1;
        this.frame = 0;
    }

    /**
     * Registers a touch area covering the whole layer in logical units; nothing is drawn because
     * the canvas is null.
     */
    public static Sprite createSprite(int type, int value, SpriteHint hint) {
        return instance.layoutSprite(null, type, 0, 0, instance.getPercentX(), instance.getPercentY(), value, hint);
    }

    /**
     * Same as createSprite with type 2 and value 0. With margins {31,31,18,18} the area starts
     * outside the layer and is clamped back to it, unless the hint sets flag 0x20.
     */
    public static Sprite createDefaultSprite(SpriteHint hint) {
        return instance.layoutSprite(null, 2, 0, 0, instance.getPercentX(), instance.getPercentY(), 0, hint);
    }

    /**
     * Draws whatever decoration the type has and registers its touch area; x and y are relative to
     * the canvas origin.
     */
    public static Sprite drawSprite(Canvas canvas, int type, int x, int y, int width, int height, int value) {
        return instance.layoutSprite(canvas, type, x, y, width, height, value, null);
    }

    public static Sprite drawSpriteWithHint(Canvas canvas, int type, int x, int y, int width, int height, int value, SpriteHint hint) {
        return instance.layoutSprite(canvas, type, x, y, width, height, value, hint);
    }

    /**
     * Lays out one tile of a TileLayout. layout.getRect(index) gives the offset and size of that
     * tile's touch area inside the tile at x, y. For types 1, 18 and 23 an arrow frame is drawn
     * first.
     */
    public static Sprite drawTileSprite(Canvas canvas, int type, int x, int y, TileLayout layout, int index, int value, SpriteHint hint) {
        final short[] rect = layout.getRect(index);
        if (canvas != null) {
            layout.update();
            boolean pressed = false;
            switch (type) {
                case 1:
                case 18: {
                    if (BoardScene.instance.isPressed(type, value)) {
                        pressed = true;
                    }
                    int frameIndex;
                    if (pressed) {
                        frameIndex = 2;
                    }
                    else {
                        frameIndex = 0;
                    }
                    // Pressed adds 2 to the frame, and the tile index picks the member of the
                    // pair. Type 1 not pressed at index 3 draws frame 0, at any other index frame
                    // 1; pressed at index 3 it draws frame 2.
                    drawFrameScaled(canvas, x, y, frameIndex + ((index == 3) ? 0 : 1));
                    break;
                }
                case 23: {
                    if (BoardScene.instance.isPressed(type, value)) {
                        pressed = true;
                    }
                    int frameIndex;
                    if (pressed) {
                        frameIndex = 14;
                    }
                    else {
                        frameIndex = 12;
                    }
                    // Type 23 uses frames 12 and 13, or 14 and 15 when pressed; here index 0 takes
                    // the first frame of each pair.
                    drawFrameScaled(canvas, x, y, frameIndex + ((index == 0) ? 0 : 1));
                    break;
                }
            }
        }
        // The touch area is placed at the tile rect, offset from the tile origin. setTilePosition
        // keeps the tile origin itself, made absolute when a canvas is given.
        Sprite sprite = BoardScene.instance.layoutSprite(canvas, type, x + rect[0], y + rect[1], rect[2], rect[3], value, hint);
        if (sprite == null) {
            sprite = null;
        }
        else if (canvas == null) {
            sprite.setTilePosition(x, y, index);
        }
        else {
            sprite.setTilePosition(canvas.getOriginX() + x, canvas.getOriginY() + y, index);
        }
        return sprite;
    }

    /**
     * Shorthand for a type 1 tile with no hint.
     */
    public static Sprite drawTileSpriteAt(final Canvas canvas, final int x, final int y, final TileLayout layout, final int index, final int value) {
        return drawTileSprite(canvas, 1, x, y, layout, index, value, null);
    }

    // The screens call the helpers above under these names too.
    public static Sprite addTouchArea(Canvas canvas, int type, int x, int y, int width, int height, int value) {
        return drawSprite(canvas, type, x, y, width, height, value);
    }

    public static Sprite addTouchArea(Canvas canvas, int type, int x, int y, int width, int height, int value, SpriteHint hint) {
        return drawSpriteWithHint(canvas, type, x, y, width, height, value, hint);
    }

    public static Sprite addButton(Canvas canvas, int type, int x, int y, int width, int height, int value) {
        return drawSprite(canvas, type, x, y, width, height, value);
    }

    public static Sprite drawArrow(Canvas canvas, int x, int y, TileLayout layout, int index, int value) {
        return drawTileSpriteAt(canvas, x, y, layout, index, value);
    }

    public static Sprite drawArrowButton(Canvas canvas, int type, int x, int y, TileLayout layout, int index, int value, SpriteHint hint) {
        return drawTileSprite(canvas, type, x, y, layout, index, value, hint);
    }

    public static Sprite drawSpriteButton(Canvas canvas, int type, int x, int y, TileLayout layout, int index, int value, SpriteHint hint) {
        return drawTileSprite(canvas, type, x, y, layout, index, value, hint);
    }

    public static Sprite registerTouch(SpriteHint hint) {
        return createDefaultSprite(hint);
    }

    public static Sprite setTouchFrames(SpriteHint hint) {
        return createDefaultSprite(hint);
    }

    public static Sprite markSpriteDirty(int type, int value, SpriteHint hint) {
        return createSprite(type, value, hint);
    }

    /** The view the board is shown on. */
    public static DialogHelper getScreen() {
        // Returns the same DialogHelper singleton that the uiManager field holds.
        return DialogHelper.getInstance();
    }

    // A packed key keeps its id in the high 16 bits; the low 16 bits carry a sub value.
    private void storeOption(final int key, final int newValue, final Sprite sprite) {
        // Writes newValue under the id half of key on the current form; a key whose id half is
        // zero writes nothing, so only the linked keys take effect.
        final Hero form = this.controller.getCurrentForm();
        final int keyBase = key & 0xFFFF0000;
        if (keyBase != 0) {
            form.setOption(keyBase, newValue);
        }
        // Each linked key in the sprite's hint is also written: its id half receives its own value
        // half as PackUtil.unpack returns it, whatever newValue is.
        if (sprite != null && sprite.hint != null && sprite.hint.linkedKeys != null) {
            final int[] linkedKeys = sprite.hint.linkedKeys;
            for (int i = 0; i < linkedKeys.length; ++i) {
                final int linkedBase = linkedKeys[i] & 0xFFFF0000;
                form.setOption(linkedBase, PackUtil.unpack(linkedKeys[i])[1]);
            }
        }
    }

    private void applySpriteEvent(int action, final int key, final SpriteEvent event) {
        // Only action 5 does anything: it sends the key bit 1 << key, and keys 16 to 19 also spawn
        // an effect from the sprite's centre.
        final Sprite sprite = event.sprite;
        switch (action) {
            case 5: {
                this.uiManager.sendKeyPress(1 << key);
                // direction keys spawn an effect that moves the same way
                if (key == 16) {
                    // Key 16 uses frame 2 with velocityX -10, key 18 frame 3 with +10, key 17
                    // frame 14 with velocityY -10, and key 19 frame 15 with +10.
                    this.createObject(0, sprite.centerX, sprite.centerY, 2, sprite).velocityX = -10.0f;
                    break;
                }
                if (key == 18) {
                    this.createObject(0, sprite.centerX, sprite.centerY, 3, sprite).velocityX = 10.0f;
                    break;
                }
                if (key == 17) {
                    this.createObject(0, sprite.centerX, sprite.centerY, 14, sprite).velocityY = -10.0f;
                    break;
                }
                if (key == 19) {
                    this.createObject(0, sprite.centerX, sprite.centerY, 15, sprite).velocityY = 10.0f;
                    break;
                }
                break;
            }
        }
    }

    private void storeKeyValue(final int key, final Sprite sprite) {
        // Splits a packed key: the id half becomes the option key and the value half the stored
        // value, so key 0x00050002 stores 2 under 0x00050000.
        this.storeOption(key & 0xFFFF0000, PackUtil.unpack(key)[1], sprite);
    }

    public static void loadTextures(final ResourceArchive resourceArchive) {
        // Loads one texture per name in textureFiles from the archive; an exception stops the loop
        // and is caught, leaving the later entries null.
        try {
            BoardScene.textures = new Texture[BoardScene.textureFiles.length];
            for (int i = 0; i < BoardScene.textures.length; ++i) {
                BoardScene.textures[i] = Texture.load(resourceArchive.getEntryBytes(BoardScene.textureFiles[i]));
            }
        } catch (Exception ex) {
        }
    }

    private static void drawFrame(final Canvas canvas, final float x, final float y, final float width, final float height, final int frameIndex) {
        // Draws one frameTable entry stretched to width by height. The offsets in columns 1 and 2
        // are scaled by 0.75, and the source rect by the texture's real width over its nominal
        // size, rounded to the nearest pixel: at scale 2, frame 0's source (0,57,15,20) becomes
        // (0,114,30,40).
        final int[] frameData = BoardScene.frameTable[frameIndex];
        final Texture texture = BoardScene.textures[frameData[0]];
        final float scale = texture.getWidth() / (float) BoardScene.textureSizes[frameData[0]];
        canvas.drawImage(texture, x + 0.75f * frameData[1], y + 0.75f * frameData[2], width, height, (int)(scale * frameData[3] + 0.5f), (int)(scale * frameData[4] + 0.5f), (int)(scale * frameData[5] + 0.5f), (int)(scale * frameData[6] + 0.5f));
    }

    private static void drawFrameScaled(final Canvas canvas, final float x, final float y, final int frameIndex) {
        // Draws a frame at three quarters of its source size, so frame 6 at 28 by 28 comes out 21
        // by 21.
        final int[] frameData = BoardScene.frameTable[frameIndex];
        drawFrame(canvas, x, y, 0.75f * frameData[5], 0.75f * frameData[6], frameIndex);
    }

    private static boolean rectsOverlap(final int x1, final int y1, final int width1, final int height1, final int x2, final int y2, final int width2, final int height2) {
        // Edges are inclusive, so rectangles that only touch count as overlapping: (0,0,10,10) and
        // (10,0,5,5) give true because 0 <= 15 and 10 >= 10.
        return x1 <= x2 + width2 && y1 <= y2 + height2 && x1 + width1 >= x2 && y1 + height1 >= y2;
    }

    /**
     * Works in two parts. With a canvas it first draws the type's decoration. Then, unless a form
     * change or hint flag 0x40 stops it, it builds the touch rectangle, registers it with
     * addSprite and shares it out with overlapping sprites. With a null canvas only the touch area
     * is built. Once the canvas origin is folded into x and y and zeroed, the finally block
     * restores it on every exit.
     */
    private Sprite layoutSprite(final Canvas canvas, final int type, int x, int y, int width, int height, final int value, SpriteHint hint) {
        if (canvas != null) {
            if (type == 21) {
                if (this.isPressed(type, value)) {
                    // Type 21 puts its frame 15 units left of the right edge at mid height, using
                    // frame 6 when pressed and 4 otherwise. Type 20 mirrors it from the left edge
                    // with frames 7 and 5.
                    drawFrameScaled(canvas, (float)(x + width - 15), (float)(height / 2 + y), 6);
                } else {
                    drawFrameScaled(canvas, (float)(x + width - 15), (float)(height / 2 + y), 4);
                }
            } else if (type == 20) {
                if (this.isPressed(type, value)) {
                    drawFrameScaled(canvas, (float)(x + 15), (float)(height / 2 + y), 7);
                } else {
                    drawFrameScaled(canvas, (float)(x + 15), (float)(height / 2 + y), 5);
                }
            } else if (type == 19) {
                // slider: track and knob
                final int trackY = (height - 4) / 2 + y;
                // The track is two overlapping dark rects, one 4 high and inset by a pixel and one
                // 2 high at full width, which cuts its corners.
                canvas.setColorRgb(30, 30, 30);
                canvas.fillRect((float)(x + 1), (float)trackY, (float)(width - 2), 4.0f);
                canvas.fillRect((float)x, (float)(trackY + 1), (float)width, 2.0f);
                // hint.area[4] is the number of stops, so width 102 with 11 stops gives step 10,
                // and an option of 3 puts the knob at x + 30. hint must be non-null for this type.
                final int step = (width - 2) / (hint.area[4] - 1);
                drawFrameScaled(canvas, (float)(this.readOption(value) * step + x), (float)(trackY + 2), 11);
                // The touch area shrinks to a 32-wide box starting 15 left of the knob.
                x = this.readOption(value) * step + x - 15;
                width = 32;
            } else if (type == 12 || type == 14 || type == 15) {
                // scroll bar
                final int total = hint.params[0];
                final int visible = hint.params[1];
                boolean dragging = this.isDragging(type, value);
                if (total <= visible) {
                    dragging = false;
                }
                // While a scroll bar is dragged, the selection box is dropped.
                if (dragging) {
                    resetSelection();
                }
                int[] thumb = null;
                if (type == 12 || type == 14) {
                    final int spriteValue = this.readOption(value);
                    // When total is below visible, lastIndex is raised to visible - 1 so the thumb
                    // fills the track. The thumb is highlighted only while a list longer than the
                    // window is being dragged.
                    int lastIndex = total - 1;
                    boolean highlight;
                    if (lastIndex < visible - 1) {
                        lastIndex = visible - 1;
                        highlight = false;
                    } else {
                        highlight = dragging;
                    }
                    if (lastIndex <= visible - 1) {
                        highlight = false;
                    }
                    // Draws a background 2 wider than the bar, a centre line, and top and bottom
                    // edge lines.
                    canvas.setColor(Canvas.rgb(168, 95, 80));
                    canvas.fillRect((float)x, (float)(y - 1), (float)(width + 2), (float)(height + 2));
                    canvas.setColor(Canvas.rgb(202, 150, 66));
                    canvas.fillRect((float)(width / 2 + x + 1), (float)y, 1.0f, (float)(height - 2));
                    canvas.setColor(Canvas.rgb(202, 150, 66));
                    canvas.fillRect((float)(x + 1), (float)y, (float)width, 1.0f);
                    canvas.setColor(Canvas.rgb(202, 150, 66));
                    canvas.fillRect((float)(x + 1), (float)(y - 1 + height - 2), (float)width, 1.0f);
                    if (lastIndex < 0) {
                        lastIndex = 0;
                    }
                    // Thumb top and length are proportional. Total 20, visible 5, height 100 and
                    // position 6 give thumbY = y + 30 and a length of 25; at position 18 the top
                    // is y + 90 and the length is trimmed to 10.
                    final int thumbY = y + spriteValue * height / (lastIndex + 1);
                    final int count = lastIndex + 1;
                    int thumbHeight = visible * height / count;
                    // The thumb is trimmed so it never draws past the bottom of the track. A
                    // non-positive length skips the thumb and leaves thumb null, so no
                    // touch area is shaped from it.
                    if (thumbY + thumbHeight > y + height) {
                        thumbHeight = y + height - thumbY;
                    }
                    if (thumbHeight > 0) {
                        int color;
                        int edgeColor;
                        if (highlight) {
                            color = Canvas.rgb(240, 130, 0);
                            edgeColor = Canvas.rgb(240, 130, 0);
                        } else {
                            color = Canvas.rgb(243, 210, 114);
                            edgeColor = Canvas.rgb(202, 150, 66);
                        }
                        canvas.setColor(color);
                        canvas.fillRect((float)(x + 1), (float)thumbY, (float)width, (float)(thumbHeight + 1));
                        canvas.setColor(edgeColor);
                        canvas.fillRect((float)(x + 1), (float)thumbY, 1.0f, 1.0f);
                        canvas.fillRect((float)(x + width - 1 + 1), (float)thumbY, 1.0f, 1.0f);
                        canvas.fillRect((float)(x + 1), (float)(thumbY + thumbHeight - 1), 1.0f, 2.0f);
                        canvas.fillRect((float)(x + width - 1 + 1), (float)(thumbY + thumbHeight - 1), 1.0f, 2.0f);
                        // The top and length are kept in thumbBounds for the touch area built
                        // below.
                        this.thumbBounds[0] = thumbY;
                        this.thumbBounds[1] = thumbHeight;
                        thumb = this.thumbBounds;
                    }
                }
                if (thumb != null) {
                    // While dragging, the hint also records geometry for the drag handling.
                    if (dragging && total - visible > 0) {
                        // while dragging, the touch area covers a much larger region
                        hint.flags |= 0x24;
                        // For type 15, hint.area carries the bar's rectangle in absolute units
                        // plus the total, the current position and the visible count. When the
                        // canvas scale differs, size and position are rescaled by canvas scale
                        // over layer scale and shifted by the canvas offset.
                        if (type == 15) {
                            int canvasX;
                            int areaX;
                            int canvasY;
                            if (canvas != null) {
                                canvasX = canvas.getOriginX();
                                canvasY = canvas.getOriginY();
                                areaX = x + canvasX;
                                y += canvasY;
                            } else {
                                canvasY = 0;
                                canvasX = 0;
                                areaX = x;
                            }
                            if (canvas != null && canvas.getScale() != this.getScale()) {
                                final double ratio = canvas.getScale() / (double)this.getScale();
                                width = (int) (width * ratio);
                                height = (int) (height * ratio);
                                areaX = (int)((areaX - canvasX) * ratio) + canvasX + canvas.getOffset()[0] * 100 / this.getScale();
                                y = (int)((y - canvasY) * ratio) + canvasY + canvas.getOffset()[1] * 100 / this.getScale();
                            }
                            hint.area = new int[] { areaX, y, width, height, 0, total, this.readOption(value), visible };
                        }
                        else {
                            int areaX;
                            if (canvas != null) {
                                areaX = canvas.getOriginX() + x;
                                y += canvas.getOriginY();
                            } else {
                                areaX = x;
                            }
                            // A one-row window records the track in hint.area. Otherwise
                            // scrollStep is the number of track pixels per item: height 100, thumb
                            // 25, total 20 and visible 5 give 75 / 15 = 5, and anything below 1 is
                            // raised to 1.
                            if (visible == 1) {
                                hint.area = new int[] { areaX, y, width, height, 0, total };
                            }
                            else {
                                hint.scrollStep = (height - thumb[1]) / (total - visible);
                                if (hint.scrollStep <= 0) {
                                    hint.scrollStep = 1;
                                }
                            }
                        }
                        // The dragging area becomes a band 125 wide, starting 30 left of the bar,
                        // and 2000 tall, so a finger can wander far up or down without leaving it.
                        x -= 30;
                        y = -1000;
                        width = 125;
                        height = 2000;
                    } else {
                        // When not dragging, the area is the 5-wide strip of the thumb itself;
                        // with no thumb it keeps the bar's full rectangle.
                        y = thumb[0];
                        width = 5;
                        height = thumb[1];
                    }
                }
            }
        }
        // During a form change, touch areas are kept only when both forms are type 4 list forms;
        // any other change returns null after the decoration above has been drawn.
        if (this.controller.getNextForm() != this.controller.getCurrentForm()) {
            final Form current = this.controller.getCurrentForm();
            final Form next = this.controller.getNextForm();
            if (current.getType() != next.getType() || current.getType() != 4 || !((Action)current).isListForm() || !((Action)next).isListForm()) {
                return null;
            }
        }
        // Flag 0x40 lets the decoration be drawn but registers no touch area.
        if (hint != null && (hint.flags & 0x40) != 0x0) {
            return null;
        }
        int originX = 0;
        int originY = 0;
        // Folding the origin into x and y lets every rectangle below, and the sprite itself, use
        // absolute coordinates.
        if (canvas != null) {
            originX = canvas.getOriginX();
            originY = canvas.getOriginY();
            x += originX;
            y += originY;
            canvas.setOrigin(0, 0);
        }
        try {
            if (canvas != null && hint != null) {
                // Flag 0x10 queues a selection box for draw when this sprite is the selected one
                // and the layer is not busy.
                if ((hint.flags & 0x10) != 0x0 && BoardScene.instance != null && BoardScene.instance.selectedId == PackUtil.pack(type, value) && !this.isBusy()) {
                    this.pendingBoxes.add(new int[] { 0, canvas.getOriginX() + x, canvas.getOriginY() + y, width, height });
                }
                final int savedColor = canvas.getColor();
                final int highlightColor = Canvas.rgb(239, 154, 22);
                // Flag 0x100 pulses a highlight while the option under value differs from value's
                // low half. Alpha follows the sine of tick % 45 * 4 degrees, so it rises from 0 to
                // about 95 and falls back every 45 ticks. hint.params, when set, gives the rect
                // relative to the original origin.
                if ((hint.flags & 0x100) != 0x0 && this.readOption(value) != (value & 0xFFFF)) {
                    canvas.setColor(highlightColor);
                    final int alpha = (int)(96.0 * Math.sin(Math.toRadians(this.tick % 45 * 4)));
                    canvas.setBlend(1, alpha, 255 - alpha);
                    if (hint.params != null) {
                        canvas.fillRect((float)(hint.params[0] + originX), (float)(hint.params[1] + originY), (float)hint.params[2], (float)hint.params[3]);
                    }
                    else {
                        canvas.fillRect((float)x, (float)y, (float)width, (float)height);
                    }
                    canvas.resetBlend();
                }
                // Flag 0x80 draws an outline that moves in by one pixel and back every 12 ticks,
                // so it blinks.
                if ((hint.flags & 0x80) != 0x0) {
                    canvas.setColor(highlightColor);
                    final int inset = this.tick / 12 % 2;
                    canvas.drawRect(x + inset, y + inset, width - inset * 2, height - inset * 2);
                }
                canvas.setColor(savedColor);
            }
            // When touchEnabled is off, drawing still happens but no touch area is made.
            if (!touchEnabled) {
                return null;
            }
            // hint.margins, if present, replaces the per-type margins. Type 2 with {31,31,18,18}
            // and a 100 by 20 button at (50,40) yields left 19, right 181, top 22 and bottom 78.
            int[] margins = BoardScene.typeParams[type];
            if (hint != null && hint.margins != null) {
                margins = hint.margins;
            }
            int left = x - margins[0];
            int right = x + width + margins[1];
            int top = y - margins[2];
            int bottom = y + height + margins[3];
            switch (type) {
                case 8: {
                    // Type 8 loses its right margin during a form change.
                    if (this.controller.getNextForm() != this.controller.getCurrentForm()) {
                        right = x + width;
                        break;
                    }
                    break;
                }
                case 9: {
                    // Type 9 loses its left margin when a type 8 sprite is already registered.
                    if (this.findSpriteByType(8) != null) {
                        left = x;
                        break;
                    }
                    break;
                }
                case 12:
                case 14:
                case 15: {
                    // A dragged scroll bar gets hint flag 0x8, with a hint created if needed;
                    // otherwise it gets 20 extra units above and below.
                    if (this.isDragging(type, value)) {
                        if (hint == null) {
                            hint = new SpriteHint();
                        }
                        hint.flags |= 0x8;
                        break;
                    }
                    top -= 20;
                    bottom += 20;
                    break;
                }
                case 13: {
                    // keep the scroll arrows clear of the list arrows
                    final int count = this.getSpriteCount();
                    for (int i = 0; i < count; ++i) {
                        final Sprite other = this.getSprite(i);
                        if (other.type == 2 || other.type == 3) {
                            final int direction = value & 0xFFFF;
                            if (direction == 0 && rectsOverlap(left, top, right - left, bottom - top, other.x, other.y, other.width, other.height)) {
                                top = other.y + other.height;
                            }
                            if (direction == 1 && rectsOverlap(left, top, right - left, bottom - top, other.x, other.y, other.width, other.height)) {
                                bottom = other.y;
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    // A dragged slider takes the whole layer as its touch area.
                    if (this.isDragging(type, value)) {
                        hint.flags |= 0x8;
                        left = 0;
                        top = 0;
                        right = this.getPercentX();
                        bottom = this.getPercentY();
                        break;
                    }
                    break;
                }
            }
            if (canvas != null) {
                // The canvas offset is turned into layer units and scaled to the canvas: offset 30
                // at layer scale 150, with equal scales, moves the area by 20.
                final int[] offset = canvas.getOffset();
                final double ratio = this.getScale() / (double)canvas.getScale();
                final int offsetX = (int) (offset[0] * 100 / this.getScale() * ratio);
                final int offsetY = (int) (ratio * (offset[1] * 100 / this.getScale()));
                left += offsetX;
                right += offsetX;
                top += offsetY;
                bottom += offsetY;
            }
            // Clamping follows typeParams column 5 and is skipped when the hint has flag 0x20. The
            // limit is the layer size over the scale, so width 480 at scale 150 caps right at 320.
            if (BoardScene.typeParams[type][5] == 1 && (hint == null || (hint.flags & 0x20) == 0x0)) {
                final int scale = (canvas != null) ? canvas.getScale() : this.getScale();
                final int maxX = this.getWidth() * 100 / scale;
                final int maxY = this.getHeight() * 100 / scale;
                if (left < 0) {
                    left = 0;
                }
                if (top < 0) {
                    top = 0;
                }
                if (right > maxX) {
                    right = maxX;
                }
                if (bottom > maxY) {
                    bottom = maxY;
                }
            }
            int areaWidth = right - left;
            int areaHeight = bottom - top;
            // Converts to the canvas scale around the original origin: with canvas scale 200 and
            // layer scale 100, a point 10 right of the origin moves to 20 and the size doubles.
            if (canvas != null && canvas.getScale() != this.getScale()) {
                final double ratio = canvas.getScale() / (double)this.getScale();
                left = (int)((left - originX) * ratio) + originX;
                top = (int)((top - originY) * ratio) + originY;
                areaWidth = (int)(areaWidth * ratio);
                areaHeight = (int)(ratio * areaHeight);
            }
            // The sprite keeps the touch rect, while setDrawPosition records where the sprite was
            // drawn.
            final Sprite sprite = this.addSprite(type, left, top, areaWidth, areaHeight, value, hint);
            sprite.setDrawPosition(x, y);
            int ownMask = 0;
            // Column 4 of typeParams lets sprites of the same type share out their overlaps;
            // hint.overlapMask adds bits for other types.
            if (BoardScene.typeParams[type][4] == 1) {
                ownMask = 1 << type | 0;
            }
            final int overlapMask = (hint != null) ? (ownMask | hint.overlapMask) : ownMask;
            // split the touch areas of overlapping sprites between them
            for (int count = this.getSpriteCount(), j = 0; j < count; ++j) {
                Sprite other = this.getSprite(j);
                if (other != sprite) {
                    int otherMask = 0;
                    if (BoardScene.typeParams[other.type][4] == 1) {
                        otherMask = 1 << other.type | 0;
                    }
                    if (other.hint != null) {
                        otherMask |= other.hint.overlapMask;
                    }
                    if (((otherMask & 1 << sprite.type) != 0x0 || (1 << other.type & overlapMask) != 0x0) && sprite.getLayer() == other.getLayer()
                            && rectsOverlap(sprite.x, sprite.y, sprite.width, sprite.height, other.x, other.y, other.width, other.height)) {
                        int overlapX = sprite.width - (other.x - sprite.x);
                        if (other.x < sprite.x) {
                            overlapX = other.width - (sprite.x - other.x);
                        }
                        int overlapY = sprite.height - (other.y - sprite.y);
                        if (other.y < sprite.y) {
                            overlapY = other.height - (sprite.y - other.y);
                        }
                        boolean horizontal = overlapX < overlapY;
                        if (sprite.x == other.x && sprite.width == other.width) {
                            horizontal = false;
                        }
                        if (sprite.y == other.y && sprite.height == other.height) {
                            horizontal = true;
                        }
                        if (horizontal) {
                            Sprite leftSprite;
                            Sprite rightSprite;
                            if (other.x < sprite.x) {
                                leftSprite = other;
                                rightSprite = sprite;
                            }
                            else {
                                leftSprite = sprite;
                                rightSprite = other;
                            }
                            leftSprite.width -= overlapX / 2;
                            final int rest = overlapX - overlapX / 2;
                            rightSprite.x += rest;
                            rightSprite.width -= rest;
                        }
                        else {
                            Sprite upperSprite;
                            Sprite lowerSprite;
                            if (other.y < sprite.y) {
                                upperSprite = other;
                                lowerSprite = sprite;
                            }
                            else {
                                upperSprite = sprite;
                                lowerSprite = other;
                            }
                            upperSprite.height -= overlapY / 2;
                            final int rest = overlapY - overlapY / 2;
                            lowerSprite.y += rest;
                            lowerSprite.height -= rest;
                        }
                    }
                }
            }
            return sprite;
        }
        finally {
            if (canvas != null) {
                canvas.setOrigin(originX, originY);
            }
        }
    }

    /**
     * A zero key is read as key 20. Only action 5 acts: if the id half is zero it sends the bit 1
     * << key as a key press, otherwise it stores the packed value.
     */
    private void applyCursorEvent(final int action, int key, final SpriteEvent event) {
        if (key == 0) {
            key = 20;
        }
        final boolean keyOnly = PackUtil.unpack(key)[0] == 0;
        switch (action) {
            case 5: {
                if (keyOnly) {
                    this.uiManager.sendKeyPress(1 << key);
                    return;
                }
                this.storeKeyValue(key, event.sprite);
            }
        }
    }

    private int readOption(final int key) {
        // Reads the option under the id half of key from the current form, defaulting to 0.
        return this.controller.getCurrentForm().getOption(key & 0xFFFF0000, 0);
    }

    public static BoardScene getInstance() {
        // Creates the shared instance on the first call.
        if (BoardScene.instance == null) {
            BoardScene.instance = new BoardScene();
        }
        return BoardScene.instance;
    }

    public static Sprite createPreviewSprite() {
        // Registers type 2 over the whole layer with no hint; nothing is drawn.
        return BoardScene.instance.layoutSprite(null, 2, 0, 0, BoardScene.instance.getPercentX(), BoardScene.instance.getPercentY(), 0, null);
    }

    private static void resetSelection() {
        // Clears the selected id and restarts the box animation; does nothing before the instance
        // exists.
        if (BoardScene.instance != null) {
            BoardScene.instance.selectedId = -1;
            BoardScene.instance.frame = 0;
        }
    }

    public final Particle createObject(final int kind, final int x, final int y, final int frameIndex, final Sprite sprite) {
        // Frame -1 makes an effect with no image. Otherwise the effect gets the texture and, in
        // order, the draw width and height at 0.75 scale and the source x, y, width and height
        // scaled to the texture's real size. Its start point is shifted by the frame's offsets
        // times 0.75.
        if (frameIndex == -1) {
            return this.objectFactory.create(this, kind, x, y, sprite, null);
        }
        final int[] frameData = BoardScene.frameTable[frameIndex];
        final float scale = BoardScene.textures[frameData[0]].getWidth() / (float)BoardScene.textureSizes[frameData[0]];
        return this.objectFactory.create(this, kind, x + 0.75f * frameData[1], y + 0.75f * frameData[2], sprite, new Object[] { BoardScene.textures[frameData[0]], new float[] { 0.75f * frameData[5], 0.75f * frameData[6], scale * frameData[3], scale * frameData[4], scale * frameData[5], scale * frameData[6] } });
    }

    /** The sprite of this type and value drawn last, or null. */
    public final Sprite findOption(final int type, final int value) {
        // Scans from index 0 and returns the first sprite whose type and value both match.
        for (int i = 0; i < this.getSpriteCount(); i++) {
            if (this.getSprite(i).type == type && this.getSprite(i).value == value) {
                return this.getSprite(i);
            }
        }
        return null;
    }

    /**
     * Dispatches a touch event on the sprite's type. A current GameForm2 sees each event first and
     * stops it by returning false from onOption.
     */
    @Override
    protected final void onEvent(final SpriteEvent event) {
        final Sprite sprite = event.sprite;
        if (this.controller.getCurrentForm() instanceof GameForm2 && !((GameForm2)this.controller.getCurrentForm()).onOption(event)) {
            return;
        }
        switch (sprite.type) {
            case 0: {
                final int action = event.action;
                final int value = sprite.value;
                switch (action) {
                    case 1:
                        // 1048576 is 1 << 20, the same bit sent for the default key 20. Action 2
                        // writes the sprite value under key 196608, whose low half is zero, so
                        // storeOption uses it as it is.
                        this.uiManager.sendKeyPress(1048576);
                        break;
                    case 2:
                        this.storeOption(196608, value, event.sprite);
                        break;
                }
                break;
            }
            case 1:
            case 18: {
                this.applySpriteEvent(event.action, sprite.value, event);
                break;
            }
            // Types 2 and 3 store their packed value on actions 1 and 2, and action 1 also sends
            // the 1 << 20 key press.
            case 2: {
                final int action = event.action;
                final int value = sprite.value;
                switch (action) {
                    case 1:
                    case 2:
                        this.storeKeyValue(value, event.sprite);
                        if (action == 1) {
                            this.uiManager.sendKeyPress(1048576);
                        }
                        break;
                }
                break;
            }
            case 3: {
                final int action = event.action;
                final int value = sprite.value;
                switch (action) {
                    case 1:
                    case 2:
                        this.storeKeyValue(value, event.sprite);
                        if (action == 1) {
                            this.uiManager.sendKeyPress(1048576);
                        }
                        break;
                }
                break;
            }
            case 4: {
                this.applyCursorEvent(event.action, sprite.value, event);
                break;
            }
            // Key sprites, where a zero value means key 20. A value with an empty id half sends
            // key down on action 0 and key up on actions 6 and 10; otherwise action 0 stores the
            // value.
            case 5: {
                final int action = event.action;
                int value = sprite.value;
                if (value == 0) {
                    value = 20;
                }
                final boolean keyOnly = PackUtil.unpack(value)[0] == 0;
                switch (action) {
                    case 0:
                        if (keyOnly) {
                            this.uiManager.sendKeyDown(1 << value);
                            break;
                        }
                        this.storeKeyValue(value, event.sprite);
                        break;
                    case 6:
                    case 10:
                        if (keyOnly) {
                            this.uiManager.sendKeyUp(1 << value);
                        }
                        break;
                }
                break;
            }
            // Like type 5 but only on action 0, with no key up.
            case 6: {
                final int action = event.action;
                int value = sprite.value;
                if (value == 0) {
                    value = 20;
                }
                final boolean keyOnly = PackUtil.unpack(value)[0] == 0;
                switch (action) {
                    case 0:
                        if (keyOnly) {
                            this.uiManager.sendKeyDown(1 << value);
                            break;
                        }
                        this.storeKeyValue(value, event.sprite);
                        break;
                }
                break;
            }
            // Like type 6 but triggered by action 1.
            case 7: {
                final int action = event.action;
                int value = sprite.value;
                if (value == 0) {
                    value = 20;
                }
                final boolean keyOnly = PackUtil.unpack(value)[0] == 0;
                switch (action) {
                    case 1:
                        if (keyOnly) {
                            this.uiManager.sendKeyDown(1 << value);
                            break;
                        }
                        this.storeKeyValue(value, event.sprite);
                        break;
                }
                break;
            }
            // With no type 9 sprite, type 8 behaves like type 2. With one, a tap acts only when
            // the option differs from the value's low half: it sends 1 << 16 and stores the value,
            // with no confirm key.
            case 8: {
                final int action = event.action;
                final int value = sprite.value;
                switch (action) {
                    case 1:
                    case 2:
                        if (this.findSpriteByType(9) == null) {
                            this.storeKeyValue(value, event.sprite);
                            if (action == 1) {
                                this.uiManager.sendKeyPress(1048576);
                            }
                            break;
                        }
                        if (this.readOption(value) != (value & 0xFFFF)) {
                            this.uiManager.sendKeyPress(65536);
                            this.storeKeyValue(value, event.sprite);
                        }
                        break;
                }
                break;
            }
            // Same handling as types 2 and 3.
            case 9: {
                final int action = event.action;
                final int value = sprite.value;
                switch (action) {
                    case 1:
                    case 2:
                        this.storeKeyValue(value, event.sprite);
                        if (action == 1) {
                            this.uiManager.sendKeyPress(1048576);
                        }
                        break;
                }
                break;
            }
            // Stores the packed value on actions 1 and 2; type 11 below repeats this handling
            // exactly.
            case 10: {
                final int action = event.action;
                final int value = sprite.value;
                final Sprite target = event.sprite;
                switch (action) {
                    case 1:
                    case 2:
                        this.storeKeyValue(value, event.sprite);
                        if (action == 1) {
                            // the first tap selects a selectable item, the next one confirms it
                            if (target.hasFlag(16) && this.selectedId != target.getId()) {
                                this.selectedId = event.sprite.getId();
                            } else {
                                this.uiManager.sendKeyPress(1048576);
                            }
                        }
                        break;
                }
                break;
            }
            case 11: {
                final int action = event.action;
                final int value = sprite.value;
                final Sprite target = event.sprite;
                switch (action) {
                    case 1:
                    case 2:
                        this.storeKeyValue(value, event.sprite);
                        if (action == 1) {
                            if (target.hasFlag(16) && this.selectedId != target.getId()) {
                                this.selectedId = event.sprite.getId();
                            } else {
                                this.uiManager.sendKeyPress(1048576);
                            }
                        }
                        break;
                }
                break;
            }
            // Action 8 scrolls by delta from the current position and action 9 jumps to delta.
            // Other actions leave position at Integer.MAX_VALUE and skip the rest. params[2], if
            // present, is the option key of a cursor.
            case 12:
            case 14:
            case 15: {
                final int action = event.action;
                final int value = sprite.value;
                final Sprite target = event.sprite;
                final int[] params = event.sprite.hint.params;
                final int total = params[0];
                final int visible = params[1];
                int cursorKey;
                if (2 < params.length) {
                    cursorKey = params[2];
                } else {
                    cursorKey = -1;
                }
                int position = Integer.MAX_VALUE;
                switch (action) {
                    case 8:
                        position = this.readOption(value) + event.delta;
                        break;
                    case 9:
                        position = event.delta;
                        break;
                }
                if (position != Integer.MAX_VALUE) {
                    // Clamped to 0 .. total - visible: total 20, visible 5, current 3 and delta 20
                    // give 23, cut to 15. If total is below visible, the upper bound is negative
                    // and the lower clamp lifts it to 0.
                    if (position > total - visible) {
                        position = total - visible;
                    }
                    if (position < 0) {
                        position = 0;
                    }
                    if (this.readOption(value) != position) {
                        // shift is the scroll change, 12 in that example. The cursor moves with
                        // it, twice as far for type 14, and goes to 0 if the result is negative;
                        // for the other types it is also capped at total - 1.
                        final int shift = position - this.readOption(value);
                        this.storeOption(value, position, event.sprite);
                        if (cursorKey != -1) {
                            // move the cursor along with the scrolled list
                            int cursor = 0;
                            final int current = this.readOption(cursorKey);
                            if (target.type == 14) {
                                final int moved = current + shift * 2;
                                if (moved >= 0) {
                                    cursor = moved;
                                }
                            } else {
                                final int moved = current + shift;
                                if (moved >= 0) {
                                    cursor = moved;
                                }
                                if (cursor >= total) {
                                    cursor = total - 1;
                                }
                            }
                            this.storeOption(cursorKey, cursor, event.sprite);
                        }
                    }
                }
                break;
            }
            // An arrow press (action 13) moves the cursor one step, up for direction 0 and down
            // for 1, within 0 .. total - 1. It then scrolls so the cursor stays in view and the
            // window does not run past the end. Nothing happens without a cursor key in params[2].
            case 13: {
                final int action = event.action;
                final int value = sprite.value;
                final SpriteHint hint = event.sprite.hint;
                final int total = hint.params[0];
                final int visible = hint.params[1];
                int cursorKey;
                if (2 < hint.params.length) {
                    cursorKey = hint.params[2];
                } else {
                    cursorKey = -1;
                }
                if (cursorKey != -1) {
                    final int direction = value & 0xFFFF;
                    switch (action) {
                        case 13:
                            if (direction == 0 && this.readOption(cursorKey) > 0) {
                                this.storeOption(cursorKey, this.readOption(cursorKey) - 1, event.sprite);
                            }
                            if (direction == 1 && this.readOption(cursorKey) < total - 1) {
                                this.storeOption(cursorKey, this.readOption(cursorKey) + 1, event.sprite);
                            }
                            // Total 10, visible 4, scroll 5 and cursor 8 moving down give cursor
                            // 9; 9 >= 5 + 4, so scroll becomes 9 - 3 = 6, showing items 6 to 9.
                            if (this.readOption(cursorKey) >= this.readOption(value) + visible) {
                                this.storeOption(value, this.readOption(cursorKey) - (visible - 1), event.sprite);
                            }
                            if (this.readOption(cursorKey) < this.readOption(value)) {
                                this.storeOption(value, this.readOption(cursorKey), event.sprite);
                            }
                            // Pulls the scroll back one step at a time until scroll + visible no
                            // longer exceeds total or scroll is 0: total 3, visible 4 and scroll 1
                            // end at 0.
                            while (this.readOption(value) > 0 && total < this.readOption(value) + visible) {
                                this.storeOption(value, this.readOption(value) - 1, event.sprite);
                            }
                            break;
                    }
                }
                break;
            }
            // Type 16 is the full-layer sprite draw adds when something is selectable. Actions 0
            // and 1 clear the selection when findSpriteInState finds no scroll bar of type 12, 14
            // or 15 and findSpriteById does not find the selected sprite, each using the action
            // number as the state. Action 7 checks only the selected sprite, and action 0 also
            // restarts the box animation.
            case 16: {
                final int action = event.action;
                switch (action) {
                    case 0:
                        this.frame = 0;
                        if (this.findSpriteInState(12, 0) == null && this.findSpriteInState(14, 0) == null && this.findSpriteInState(15, 0) == null && (this.selectedId == -1 || this.findSpriteById(this.selectedId, 0) == null)) {
                            resetSelection();
                        }
                        break;
                    case 1:
                        if (this.selectedId != -1 && this.findSpriteInState(12, 1) == null && this.findSpriteInState(14, 1) == null && this.findSpriteInState(15, 1) == null && this.findSpriteById(this.selectedId, 1) == null) {
                            resetSelection();
                        }
                        break;
                    case 7:
                        if (this.selectedId != -1 && this.findSpriteById(this.selectedId, 7) == null) {
                            resetSelection();
                        }
                        break;
                }
                break;
            }
            case 17: {
                break;
            }
            // A slider writes the event's value directly on action 9.
            case 19: {
                final int action = event.action;
                final int value = sprite.value;
                switch (action) {
                    case 9:
                        this.storeOption(value, event.value, event.sprite);
                        break;
                }
                break;
            }
            case 20: {
                this.applyCursorEvent(event.action, sprite.value, event);
                break;
            }
            case 21: {
                this.applyCursorEvent(event.action, sprite.value, event);
                break;
            }
            // Type 22 stores its packed value on action 13 only.
            case 22: {
                final int action = event.action;
                final int value = sprite.value;
                switch (action) {
                    case 13:
                        this.storeKeyValue(value, event.sprite);
                        break;
                }
                break;
            }
            // Handled like type 1, then the frame limiter is asked to refresh.
            case 23: {
                this.applySpriteEvent(event.action, sprite.value, event);
                FrameLimiter.getInstance().refresh();
                break;
            }
            // Same handling as types 2 and 3.
            case 24: {
                final int action = event.action;
                final int value = sprite.value;
                switch (action) {
                    case 1:
                    case 2:
                        this.storeKeyValue(value, event.sprite);
                        if (action == 1) {
                            this.uiManager.sendKeyPress(1048576);
                        }
                        break;
                }
                break;
            }
        }
    }

    @Override
    public final void prepare(final Canvas canvas) {
        super.prepare(canvas);
    }

    /**
     * Before the layer draws its sprites, registers extra touch areas derived from those made this
     * frame, then paints the queued selection boxes.
     */
    @Override
    public final void draw(final Canvas canvas) {
        Sprite firstItem = null;
        Sprite lastItem = null;
        Sprite scrollBar = null;
        Sprite selectable = null;
        // Keeps the last scroll bar of type 12 or 15 and the last flag-16 sprite, plus the type 11
        // list items with the lowest and highest value low half.
        for (int count = this.getSpriteCount(), i = 0; i < count; ++i) {
            final Sprite sprite = this.getSprite(i);
            if (sprite.type == 12 || sprite.type == 15) {
                scrollBar = sprite;
            }
            if (sprite.type == 11) {
                final short order = PackUtil.unpack(sprite.value)[1];
                if (firstItem == null || PackUtil.unpack(firstItem.value)[1] > order) {
                    firstItem = sprite;
                }
                if (lastItem == null || PackUtil.unpack(lastItem.value)[1] < order) {
                    lastItem = sprite;
                }
            }
            if (sprite.hasFlag(16)) {
                selectable = sprite;
            }
        }
        // The first item's area grows 10 upward and the last item's area 10 downward.
        if (firstItem != null) {
            firstItem.y -= 10;
            firstItem.height += 10;
        }
        if (lastItem != null) {
            lastItem.height += 10;
        }
        // Arrows get a copy of the scroll bar's params, so they share its total, visible count and
        // cursor key. The upper arrow spans from the top of the layer to the first item; the lower
        // one starts below the last item and is 240 tall. The low bit of the value gives the
        // direction that onEvent reads, and an arrow is made only while the matching item or arrow
        // is pressed.
        if (firstItem != null && scrollBar != null) {
            // scroll arrows above the first and below the last list item
            final int[] params = new int[scrollBar.hint.params.length];
            System.arraycopy(scrollBar.hint.params, 0, params, 0, params.length);
            final SpriteHint arrowHint = SpriteHint.of(params);
            if (this.isPressed(11, firstItem.value) || this.isPressed(13, (scrollBar.value | 0x0))) {
                this.addSprite(13, firstItem.x, 0, firstItem.width, firstItem.y, scrollBar.value | 0x0, arrowHint);
            }
            if (this.isPressed(11, lastItem.value) || this.isPressed(13, (scrollBar.value | 0x1))) {
                this.addSprite(13, lastItem.x, lastItem.y + lastItem.height, lastItem.width, 240, scrollBar.value | 0x1, arrowHint);
            }
        }
        // A type 16 sprite covering the layer catches touches outside the selected item; onEvent
        // then clears the selection.
        if (selectable != null) {
            this.addSprite(16, 0, 0, this.getPercentX(), this.getPercentY(), 0, SpriteHint.ofFlags(1));
        }
        final int originX = canvas.getOriginX();
        final int originY = canvas.getOriginY();
        final int savedScale = canvas.getScale();
        // Boxes are drawn in layer coordinates, with the origin moved to the layer's position
        // divided by the app scale; origin and scale are restored before super.draw.
        canvas.setOrigin(this.getX() * 100 / this.app.getScale(), this.getY() * 100 / this.app.getScale());
        canvas.setScale(this.getScale() + 1);
        for (int i = 0; i < this.pendingBoxes.size(); ++i) {
            final int[] box = (int[]) this.pendingBoxes.elementAt(i);
            if (box[0] == 0) {
                int boxX = box[1];
                int boxY = box[2];
                int boxWidth = box[3];
                int boxHeight = box[4];
                int speed;
                // Boxes larger than 30 in both directions are inset 4 on each side and 3 at top
                // and bottom, and advance one phase every 3 frames; smaller boxes advance every 2
                // frames.
                if (box[3] > 30 && box[4] > 30) {
                    boxX += 4;
                    boxY += 3;
                    boxWidth -= 8;
                    boxHeight -= 6;
                    speed = 3;
                }
                else {
                    speed = 2;
                }
                // Six phases fade alpha from 255 down to 96 in steps of 32: frame 7 at speed 3 is
                // phase 2, which gives alpha 192.
                final int phase = this.frame / speed % 6;
                int alpha;
                if (phase == 0) {
                    alpha = 255;
                }
                else if (phase == 1) {
                    alpha = 224;
                }
                else if (phase == 2) {
                    alpha = 192;
                }
                else if (phase == 3) {
                    alpha = 160;
                }
                else if (phase == 4) {
                    alpha = 128;
                }
                else {
                    alpha = 96;
                }
                // The box is drawn 2 in from each side and 3 beyond top and bottom, as a 5-wide
                // left cap (frame 8), a stretched middle (9) and a 5-wide right cap (10).
                final int left = boxX + 2;
                final int top = boxY - 3;
                final int innerWidth = boxWidth - 4;
                final int innerHeight = boxHeight + 6;
                canvas.setBlend(1, alpha, 255 - alpha);
                drawFrame(canvas, (float)(left - 5), (float)top, 5.0f, (float)innerHeight, 8);
                drawFrame(canvas, (float)left, (float)top, (float)innerWidth, (float)innerHeight, 9);
                drawFrame(canvas, (float)(left + innerWidth), (float)top, 5.0f, (float)innerHeight, 10);
                // From phase 1 on, a second copy grows by phase units on every side, giving an
                // expanding outline.
                if (phase > 0) {
                    drawFrame(canvas, (float)(left - 5 - phase), (float)(top - phase), 5.0f, (float)(phase * 2 + innerHeight), 8);
                    drawFrame(canvas, (float)(left - phase), (float)(top - phase), (float)(phase * 2 + innerWidth), (float)(phase * 2 + innerHeight), 9);
                    drawFrame(canvas, (float)(left + innerWidth + phase), (float)(top - phase), 5.0f, (float)(phase * 2 + innerHeight), 10);
                }
                canvas.setBlend(0, 255, 0);
                // frame advances for each box drawn, so all boxes share one counter.
                this.frame = (this.frame + 1) % Integer.MAX_VALUE;
            }
        }
        // Boxes are cleared at each draw, so layoutSprite must queue them again.
        this.pendingBoxes.removeAllElements();
        this.tick = (this.tick + 1) % Integer.MAX_VALUE;
        canvas.setScale(savedScale);
        canvas.setOrigin(originX, originY);
        super.draw(canvas);
    }

    @Override
    protected final void rebuild() {
        super.rebuild();
    }

    /**
     * Each paint may first save the last buffer as an image; it then renders the forms into the
     * off-screen buffer and copies it into the layer's rectangle.
     */
    @Override
    public final void paint(final Canvas canvas) {
        if (this.saveRequested && this.bufferTexture != null) {
            // Only a mounted external storage is used. The directory comes from EXTERNAL_STORAGE2,
            // then EXTERNAL_STORAGE, then Environment.
            if (Environment.getExternalStorageState().equals("mounted")) {
                String storagePath = System.getenv("EXTERNAL_STORAGE2");
                if (storagePath == null) {
                    storagePath = System.getenv("EXTERNAL_STORAGE");
                }
                if (storagePath == null) {
                    storagePath = Environment.getExternalStorageDirectory().getPath();
                }
                final File file = new File(storagePath + "/gamestudio/");
                file.mkdirs();
                final Date date = new Date();
                String fileName = this.saveName;
                // The default name is year, month and day, a dash, then hour, minute and second,
                // as .png. Date.getYear counts from 1900 and getMonth from 0, hence the additions.
                if (fileName == null) {
                    fileName = String.format("%4d%02d%02d-%02d%02d%02d.png", date.getYear() + 1900, date.getMonth() + 1, date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds());
                }
                final String path = file.getAbsolutePath() + "/" + fileName;
                Bitmap bitmap = null;
                FileOutputStream fileOutputStream = null;
                try {
                    final Bitmap source = (Bitmap)this.bufferTexture.getNative();
                    // savePercent 0 saves a screen-sized image: black, then the buffer stretched
                    // to the layer's rectangle, then the Geometry overlay. Any other value scales
                    // the buffer alone, so 50 turns 640 by 360 into 320 by 180.
                    if (this.savePercent == 0) {
                        final Texture texture = Texture.createBitmap(this.uiManager.getWidth(), this.uiManager.getHeight(), false, Bitmap.Config.ARGB_8888);
                        final Canvas textureCanvas = texture.getCanvas();
                        textureCanvas.setColorRgb(0, 0, 0);
                        textureCanvas.fillRect(0.0f, 0.0f, texture.getWidth(), texture.getHeight());
                        textureCanvas.drawImage(this.bufferTexture, this.getX(), this.getY(), this.getWidth(), this.getHeight(), 0, 0, this.bufferTexture.getWidth(), this.bufferTexture.getHeight());
                        Geometry.getInstance().paint(textureCanvas);
                        bitmap = (Bitmap)texture.getNative();
                    }
                    else {
                        bitmap = Bitmap.createScaledBitmap(source, source.getWidth() * this.savePercent / 100, source.getHeight() * this.savePercent / 100, true);
                    }
                    fileOutputStream = new FileOutputStream(path);
                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
                    final String lowerCase = fileName.toLowerCase();
                    if (lowerCase.endsWith(".jpg") || lowerCase.endsWith(".jpeg")) {
                        compressFormat = Bitmap.CompressFormat.JPEG;
                    }
                    // Quality 100 matters only for JPEG. A false result is raised as an exception
                    // so the failure notice is shown.
                    final boolean compress = bitmap.compress(compressFormat, 100, fileOutputStream);
                    if (!compress) {
                        throw new Exception("compress result=" + compress);
                    }
                    fileOutputStream.flush();
                    this.noticeMessage = file.getAbsolutePath() + "/\n" + fileName;
                    // The notice is shown through the app's handler, where NoticeTask runs the
                    // Toast.
                    this.app.getHandler().post(new ScreenshotSavedTask(this));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    this.noticeMessage = "抓取失败\n" + ex;
                    this.app.getHandler().post(new ScreenshotFailedTask(this));
                }
                finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        }
                        catch (Exception e) {}
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    this.saveRequested = false;
                }
            }
            else {
                this.noticeMessage = "没有SD卡";
                this.app.getHandler().post(new NoStorageTask(this));
                this.saveRequested = false;
            }
        }
        final int appScale = this.app.getScale();
        // The buffer is sized in logical units: a 960-wide layer at app scale 150 gives 640.
        final int bufferWidth = this.getWidth() * 100 / appScale;
        final int bufferHeight = this.getHeight() * 100 / appScale;
        // A new size disposes the old canvas and texture and makes new ones. It then refreshes the
        // controller and lets a type 9 form refit its view.
        if (this.bufferTexture == null || this.bufferTexture.getWidth() != bufferWidth || this.bufferTexture.getHeight() != bufferHeight) {
            if (this.bufferTexture != null) {
                this.bufferCanvas.dispose();
                this.bufferTexture.dispose();
            }
            this.bufferTexture = Texture.create(bufferWidth, bufferHeight);
            this.bufferCanvas = this.bufferTexture.getCanvas();
            final Form form = this.controller.getForm(0);
            this.controller.refresh();
            if (form.getType() == 9) {
                ((GameForm)form).fitView();
            }
        }
        // beginFrame may hand back a different canvas, which is kept for the next frame; the
        // controller draws its forms between beginFrame and endFrame.
        this.bufferCanvas = this.uiManager.beginFrame(this.bufferCanvas);
        this.bufferCanvas.applyParams(this.drawParams);
        this.controller.draw(this.bufferCanvas);
        this.uiManager.endFrame(this.bufferCanvas);
        canvas.drawImage(this.bufferTexture, this.getX(), this.getY(), this.getWidth(), this.getHeight(), 0, 0, this.bufferTexture.getWidth(), this.bufferTexture.getHeight());
        // Guides are red lines across the layer at markerY and markerX, converted from logical
        // units by the layer scale.
        if (Geometry.getInstance().showGuides) {
            canvas.setColorRgb(255, 0, 0);
            canvas.drawLine(this.getX(), this.getY() + this.markerY * this.getScale() / 100.0f, this.getX() + this.getWidth(), this.getY() + this.markerY * this.getScale() / 100.0f);
            canvas.drawLine(this.getX() + this.markerX * this.getScale() / 100.0f, this.getY(), this.getX() + this.markerX * this.getScale() / 100.0f, this.getY() + this.getHeight());
        }
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    /**
     * Suspending or cancelling drops the selection and restarts the box animation.
     */
    @Override
    public final void onSuspend() {
        resetSelection();
    }

    @Override
    public final void onCancel() {
        resetSelection();
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
    }

    /** Shows the notice of a screenshot on the UI thread. */
    private static class NoticeTask implements Runnable {
        private final BoardScene scene;

        NoticeTask(final BoardScene scene) {
            this.scene = scene;
        }

        /**
         * noticeMessage is read at run time, so if a later message is set before this runs, the
         * later text is shown.
         */
        @Override
        public final void run() {
            Toast.makeText(this.scene.app, this.scene.noticeMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The three subclasses add no behaviour and differ only by type.
     */
    private static final class ScreenshotSavedTask extends NoticeTask {
        ScreenshotSavedTask(final BoardScene scene) {
            super(scene);
        }
    }

    private static final class ScreenshotFailedTask extends NoticeTask {
        ScreenshotFailedTask(final BoardScene scene) {
            super(scene);
        }
    }

    private static final class NoStorageTask extends NoticeTask {
        NoStorageTask(final BoardScene scene) {
            super(scene);
        }
    }

    /**
     * Layer width in logical units: 480 at scale 150 gives 320. layoutSprite uses it to span the
     * whole layer.
     */
    public final int getPercentX() {
        return this.getWidth() * 100 / this.getScale();
    }

    public final int getPercentY() {
        return this.getHeight() * 100 / this.getScale();
    }

    /**
     * In layout mode 2 this is Geometry's scale times 82 over the layer scale, so equal scales
     * give 82; otherwise it is 0.
     */
    public final int getHintOffset() {
        final Geometry geometry = Geometry.getInstance();
        if (geometry.getLayoutMode() == 2) {
            return geometry.getScale() * 82 / this.getScale();
        }
        return 0;
    }
}
