/*
 * Holds one actor on a tile map: its tile position, facing and walk animation, how it is drawn and
 * what it saves. Movement is in half-tile steps: each move call turns the actor, starts a step
 * after checking walkability on the GameMap, or completes a pending one, and each step advances
 * the walk frame. draw offsets the sprite by 8 pixels while a moving flag is set, and an actor of
 * kind 8 also scrolls the map camera. storageMode selects both the drawing (figures for 1, chests
 * for 2) and the fields save writes and load reads back, so both sides must use the same mode.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MapActor {

    /**
     * keep also sets the initial flagged value; the shorter constructor leaves both false.
     */
    public MapActor(GameMap gm, int tileX, int tileY, int mode, int type, boolean keep) {
        movingHorizontally = false;
        movingVertically = false;
        facing = 2;
        frame = 1;
        step = 0;
        map = gm;
        x = tileX;
        y = tileY;
        kind = type;
        storageMode = mode;
        persistent = keep;
        startX = x;
        startY = y;
        overlay = 0;
        if(persistent) {
            flagged = true;
            return;
        } else {
            flagged = false;
            return;
        }
    }

    public MapActor(GameMap gm, int tileX, int tileY, int mode, int type) {
        movingHorizontally = false;
        movingVertically = false;
        facing = 2;
        frame = 1;
        step = 0;
        map = gm;
        x = tileX;
        y = tileY;
        kind = type;
        storageMode = mode;
        persistent = false;
        startX = x;
        startY = y;
        overlay = 0;
        flagged = false;
    }

    /**
     * Cycles frame 1, 2, 1, 0, 1, and so on, with step recording which side frame 1 came from:
     * after step 0 it goes to 2, otherwise to 0.
     */
    public final void advanceFrame(){
        switch(frame){
            case 0:
                step = 0;
                frame = 1;
                break;

            case 1:
                if(step == 0)
                    frame = 2;
                else
                    frame = 0;
                step = 1;
                break;

            case 2:
                step = 2;
                frame = 1;
                break;
            default:
                break;
        }
    }

    /**
     * The first call only turns the actor to face 0; a later call completes a pending vertical
     * half-step, or otherwise starts a new step if the tile is free.
     */
    public final void moveUp() {
        if(facing != 0){
            facing = 0;
            return;
        }
        if(movingVertically){
            movingVertically = false;
            advanceFrame();
            return;
        }
        // Halfway through a horizontal step the actor covers x and x+1, so both tiles above must
        // be walkable.
        if(y - 1 >= 0 && (movingHorizontally && map.isWalkable(x, y - 1) && map.isWalkable(x + 1, y - 1) || !movingHorizontally && map.isWalkable(x, y - 1))) {
            // Up and left change the tile coordinate at the start of the step, and the moving flag
            // draws the actor 8 pixels back toward the old tile; down and right change it only
            // when the step completes.
            y--;
            movingVertically = true;
            advanceFrame();
            // Kind 8 pulls the camera up when it comes within 3 rows of the top edge, never above
            // row 0.
            if(kind == 8 && map.cameraY > 0 && y - map.cameraY <= 3)
                map.cameraY--;
        } else {
            // A blocked step still animates, so the actor walks on the spot.
            advanceFrame();
        }
    }

    public final void moveDown(){
        if(facing != 2){
            facing = 2;
            return;
        }
        if(movingVertically){
            y++;
            movingVertically = false;
            advanceFrame();
            return;
        }
        if(y + 1 < map.mapHeight && (movingHorizontally && map.isWalkable(x, y + 1) && map.isWalkable(x + 1, y + 1) || !movingHorizontally && map.isWalkable(x, y + 1))){
            movingVertically = true;
            advanceFrame();
            // Checked before y changes: the camera follows down once kind 8 is 9 or more rows
            // below its top, and stops at mapHeight-13.
            if(kind == 8 && map.cameraY < map.mapHeight - 13 && y - map.cameraY >= 9)
                map.cameraY++;
        } else {
            advanceFrame();
        }
    }

    public final void moveLeft(){
        if(facing != 3){
            facing = 3;
            return;
        }
        if(movingHorizontally){
            movingHorizontally = false;
            advanceFrame();
            return;
        }
        if(x - 1 >= 0 && (movingVertically && map.isWalkable(x - 1, y) && map.isWalkable(x - 1, y + 1) || !movingVertically && map.isWalkable(x - 1, y))){
            x--;
            movingHorizontally = true;
            advanceFrame();
            if(kind == 8 && map.cameraX > 0 && x - map.cameraX <= 3)
                map.cameraX--;
        } else {
            advanceFrame();
        }
    }

    public final void moveRight(){
        if(facing != 1){
            facing = 1;
            return;
        }
        if(movingHorizontally){
            x++;
            movingHorizontally = false;
            advanceFrame();
            return;
        }
        if(x + 1 < map.mapWidth && (movingVertically && map.isWalkable(x + 1, y) && map.isWalkable(x + 1, y + 1) || !movingVertically && map.isWalkable(x + 1, y))){
            movingHorizontally = true;
            advanceFrame();
            // The camera follows right once x is 7 or more columns in, and stops at mapWidth-11.
            if(kind == 8 && map.cameraX < map.mapWidth - 11 && x - map.cameraX >= 7)
                map.cameraX++;
        } else {
            advanceFrame();
        }
    }

    /**
     * Resets the animation and clears both moving flags so a placed actor stands whole on its
     * tile.
     */
    public final void place(int tileX, int tileY, byte dir){
        x = tileX;
        y = tileY;
        facing = dir;
        step = 0;
        frame = 1;
        movingHorizontally = false;
        movingVertically = false;
    }

    public final void draw(Graphics g) {
        if(storageMode == 1) {
            // Pixel position at 16 pixels per tile, with the sprite row starting one tile higher
            // and 8 pixels added during a half-step.
            int i = (x - map.cameraX) * 16;
            if(movingHorizontally)
                i += 8;
            int j = (y - map.cameraY - 1) * 16;
            if(movingVertically)
                j += 8;

            // Kinds 8 and 9 take 12 frames each from image 13, 3 per facing: kind 9 facing 1 at
            // frame 2 uses frame 12+3+2 = 17.
            if((kind != 8) && (kind != 9)){
                if(kind == 6) {
                    Sprites.drawTypedIcon(g, i, j + 6, facing, frame);
                } else if(kind == 7) {
                    // Kind 7 uses frames 24 to 26 when facing 2 and 27 to 29 when facing 0; any
                    // other facing shows frame 0.
                    int frameIndex = 0;
                    if(facing == 2)
                        frameIndex = 24 + frame;
                    else
                    if(facing == 0)
                        frameIndex = 27 + frame;
                    Sprites.drawImageAligned(g, Sprites.images[13], frameIndex * 16, 0, 16, 24, i, j + 8, 20);
                } else
                if(kind == 5) {
                    // Kind 5 has a fixed frame for facings 2 and 3 and animates only when facing
                    // 1.
                    int frameIndex = 0;
                    if(facing == 2)
                        frameIndex = 30;
                    else
                    if(facing == 3)
                        frameIndex = 31;
                    else
                    if(facing == 1)
                        frameIndex = 32 + frame;
                    Sprites.drawImageAligned(g, Sprites.images[13], frameIndex * 16, 0, 16, 24, i, j + 8, 20);
                } else
                if(kind >= 1 && kind <= 4) {
                    // Kinds 1 to 4 are drawn at the tile position without the half-step offset.
                    Sprites.drawRoleIcon(g, kind, (x - map.cameraX) * 16, (y - map.cameraY) * 16 - 8);
                }
            }
            else
                Sprites.drawImageAligned(g, Sprites.images[13], ((kind - 8) * 12 + (facing * 3 + frame)) * 16, 0, 16, 24, i, j + 8, 20);
            // A non-zero overlay is drawn over the actor.
            if(overlay != 0)
                Sprites.drawWideIcon(g, overlay, i, j + 12);
        } else if(storageMode == 2) {
            Sprites.drawChest(g, flagged, (x - map.cameraX) * 16, (y - map.cameraY) * 16);
            return;
        }
    }

    /**
     * Mode 1 writes position and facing, mode 0 adds the start tile and flagged, and mode 2 writes
     * only flagged; load reads the same sequence back.
     */
    public final void save(DataOutputStream out) throws IOException {
        if(storageMode == 1){
            out.writeInt(x);
            out.writeInt(y);
            out.writeByte(facing);
        }else if(storageMode == 0){
            out.writeInt(x);
            out.writeInt(y);
            out.writeByte(facing);
            out.writeInt(startX);
            out.writeInt(startY);
            out.writeBoolean(flagged);
        }else
        if(storageMode == 2)
            out.writeBoolean(flagged);
    }

    public final void load(DataInputStream in) throws IOException {
        if(storageMode == 1){
            x = in.readInt();
            y = in.readInt();
            facing = in.readByte();
        } else
        if(storageMode == 0){
            x = in.readInt();
            y = in.readInt();
            facing = in.readByte();
            startX = in.readInt();
            startY = in.readInt();
            flagged = in.readBoolean();
        } else
        if(storageMode == 2)
            flagged = in.readBoolean();
    }

    private GameMap map;
    public int x;
    public int y;
    public int startX;
    public int startY;
    public int kind;
    public boolean flagged;
    public int storageMode;
    public boolean movingHorizontally = false;
    public boolean movingVertically = false;
    public byte facing = 2;
    private byte frame = 1;
    private byte step = 0;
    public boolean persistent;
    public int overlay;
}
