/*
 * Runs the tile-based overworld: it loads three byte layers per map, keeps the player, the
 * wandering enemies and the placed characters, and each frame steps them and draws them. enterMap
 * is the hub. handleTrigger, setStage and load all call it to swap in a map's layers, pick its
 * sprite set, park the fixed sprites and respawn enemies; each caller then places the player and
 * calls updateCamera. update moves the player from GameScreen.keyInput, follows hotspots into
 * other maps, and hands off to GameScreen states and battles when the player touches an enemy.
 * render paints the 11 by 13 tile view at cameraX and cameraY, and save and load stream the same
 * state in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameMap {
   private GameScreen game;
   /**
    * Width and height in tiles of the loaded map, set by loadMap; each layer array holds mapWidth
    * * mapHeight bytes.
    */
   public int mapWidth = 0;
   public int mapHeight = 0;
   /**
    * Row-major tile layers: ground (layer 0), blocking objects (layer 1, where any nonzero value
    * blocks movement in isWalkable) and an overlay (layer 2) drawn over the sprites. Each one is
    * null if its resource failed to load.
    */
   public byte[] baseTiles = null;
   public byte[] itemTiles = null;
   public byte[] overlayTiles = null;
   /**
    * Top-left tile of the visible 11 by 13 window, clamped to the map by updateCamera.
    */
   public int cameraX = 0;
   public int cameraY = 0;
   public MapActor player;
   /**
    * Level range set per map by enterMap, which resets it to 1..1 before applying each map's own
    * values.
    */
   public byte minEnemyLevel = 1;
   public byte maxEnemyLevel = 2;
   public int stageId = 1;
   public int mapId;
   /**
    * Points at one of the per-map arrays below or is null: map 2 uses stage2Sprites, 3
    * stage3Sprites, 4 stage4Sprites, 5 stage5Sprites, 6 stage6Sprites and 8 stage8Sprites. The
    * arrays live for the whole game, so their state carries across map changes and is saved.
    */
   public MapActor[] activeSprites;
   public MapActor[] stage3Sprites;
   public MapActor[] stage2Sprites;
   public MapActor[] stage4Sprites;
   public MapActor[] stage6Sprites;
   public MapActor[] stage5Sprites;
   public MapActor[] stage8Sprites;
   /**
    * Seven shared characters that enterMap parks at (-1, -1) and then places per map;
    * findFixedSprite looks them up by kind.
    */
   public MapActor[] fixedSprites;
   /**
    * Rebuilt by enterMap with fresh random positions on every entry, and null on maps 1, 7 and 8.
    * A flagged enemy is not moved, drawn or fought.
    */
   public MapActor[] enemies;
   /**
    * Cycles 1, 2, 3 and advances on every fourth update, when animTick wraps; it picks the enemy
    * icon frame.
    */
   public int animFrame;
   public int animTick;
   /**
    * The loops in update and handleTrigger run to a fixed 12, so this array must keep exactly
    * twelve entries.
    */
   public Hotspot[] triggers;
   /**
    * Flipped every third update; hotspot arrows are drawn only while it is true, which makes them
    * blink.
    */
   private boolean blinkOn = false;
   private int blinkTick = 0;
   /**
    * Zero means no popup. The values 1, 2 and 3 draw "+ popupValue" above the player in red, green
    * or yellow, and update clears the popup once popupAge reaches 30.
    */
   public int popupKind = 0;
   public int popupValue;
   public int popupAge;
   /**
    * Indexed by map id minus one, so map ids run from 1 to 8.
    */
   public static final String[] mapNames = new String[]{"菜园", "枫林山路", "大雾山", "艾而迪镇", "昆石岭山", "圣安医院废墟", "酒吧", "海兰房间"};
   /**
    * One-item menu that loadMap builds with the current map's name; it is drawn while showMessage
    * is set.
    */
   private ScrollMenu messageBox;
   /**
    * Set on each hotspot transition and cleared by update after eight ticks.
    */
   public boolean showMessage;
   private int messageTimer;

   /**
    * Sizes the per-map arrays and the 12 hotspots before initObjects fills them, and creates the
    * player first so it exists before any map is entered.
    */
   public GameMap(GameScreen game) {
      this.game = game;
      this.stage3Sprites = new MapActor[10];
      this.stage2Sprites = new MapActor[9];
      this.stage4Sprites = new MapActor[7];
      this.stage6Sprites = new MapActor[5];
      this.stage5Sprites = new MapActor[3];
      this.stage8Sprites = new MapActor[3];
      this.triggers = new Hotspot[12];
      this.player = new MapActor(this, 0, 0, 1, 8);
      this.fixedSprites = new MapActor[7];
      this.initObjects();
   }

   /**
    * Fills every per-map sprite slot at a fixed tile position. Each slot gets a value from
    * GameScreen.randomRange over a range set per array, from 1..3 for stage3Sprites up to 9..10
    * for stage5Sprites. It then resets the animation and popup and builds the twelve hotspots.
    */
   public final void initObjects() {
      this.stage3Sprites[0] = new MapActor(this, 5, 7, 2, GameScreen.randomRange(1, 3));
      this.stage3Sprites[1] = new MapActor(this, 30, 38, 2, GameScreen.randomRange(1, 3));
      this.stage3Sprites[2] = new MapActor(this, 21, 5, 2, GameScreen.randomRange(1, 3));
      this.stage3Sprites[3] = new MapActor(this, 8, 21, 2, GameScreen.randomRange(1, 3));
      this.stage3Sprites[4] = new MapActor(this, 10, 24, 2, GameScreen.randomRange(1, 3));
      this.stage3Sprites[5] = new MapActor(this, 17, 22, 2, GameScreen.randomRange(1, 3));
      this.stage3Sprites[6] = new MapActor(this, 7, 30, 2, GameScreen.randomRange(1, 3));
      this.stage3Sprites[7] = new MapActor(this, 10, 29, 2, GameScreen.randomRange(1, 3));
      this.stage3Sprites[8] = new MapActor(this, 15, 26, 2, GameScreen.randomRange(1, 3));
      this.stage3Sprites[9] = new MapActor(this, 21, 19, 2, GameScreen.randomRange(1, 3));
      this.stage2Sprites[0] = new MapActor(this, 1, 2, 2, GameScreen.randomRange(1, 5));
      this.stage2Sprites[1] = new MapActor(this, 6, 10, 2, GameScreen.randomRange(1, 5));
      this.stage2Sprites[2] = new MapActor(this, 1, 12, 2, GameScreen.randomRange(1, 5));
      this.stage2Sprites[3] = new MapActor(this, 1, 23, 2, GameScreen.randomRange(1, 5));
      this.stage2Sprites[4] = new MapActor(this, 4, 18, 2, GameScreen.randomRange(1, 5));
      this.stage2Sprites[5] = new MapActor(this, 6, 15, 2, GameScreen.randomRange(1, 5));
      this.stage2Sprites[6] = new MapActor(this, 7, 20, 2, GameScreen.randomRange(1, 5));
      this.stage2Sprites[7] = new MapActor(this, 9, 24, 2, GameScreen.randomRange(1, 5));
      this.stage2Sprites[8] = new MapActor(this, 3, 22, 2, GameScreen.randomRange(1, 5));
      this.stage4Sprites[0] = new MapActor(this, 3, 4, 2, GameScreen.randomRange(3, 7));
      this.stage4Sprites[1] = new MapActor(this, 30, 4, 2, GameScreen.randomRange(3, 7));
      this.stage4Sprites[2] = new MapActor(this, 2, 35, 2, GameScreen.randomRange(3, 7));
      this.stage4Sprites[3] = new MapActor(this, 19, 32, 2, GameScreen.randomRange(3, 7));
      this.stage4Sprites[4] = new MapActor(this, 19, 18, 2, GameScreen.randomRange(3, 7));
      this.stage4Sprites[5] = new MapActor(this, 30, 18, 2, GameScreen.randomRange(3, 7));
      this.stage4Sprites[6] = new MapActor(this, 30, 27, 2, GameScreen.randomRange(3, 7));
      this.stage6Sprites[0] = new MapActor(this, 29, 9, 2, GameScreen.randomRange(5, 8));
      this.stage6Sprites[1] = new MapActor(this, 3, 4, 2, GameScreen.randomRange(5, 8));
      this.stage6Sprites[2] = new MapActor(this, 18, 20, 2, GameScreen.randomRange(5, 8));
      this.stage6Sprites[3] = new MapActor(this, 7, 29, 2, GameScreen.randomRange(5, 8));
      this.stage6Sprites[4] = new MapActor(this, 28, 32, 2, GameScreen.randomRange(5, 8));
      this.stage5Sprites[0] = new MapActor(this, 23, 2, 2, GameScreen.randomRange(9, 10));
      this.stage5Sprites[1] = new MapActor(this, 17, 37, 2, GameScreen.randomRange(9, 10));
      this.stage5Sprites[2] = new MapActor(this, 26, 18, 2, GameScreen.randomRange(9, 10));
      this.stage8Sprites[0] = new MapActor(this, 3, 2, 2, GameScreen.randomRange(1, 2));
      this.stage8Sprites[1] = new MapActor(this, 7, 6, 2, GameScreen.randomRange(1, 2));
      this.stage8Sprites[2] = new MapActor(this, 7, 8, 2, GameScreen.randomRange(1, 2));
      this.animFrame = 1;
      this.animTick = 0;
      this.popupKind = 0;
      this.triggers[0] = new Hotspot(0, 13, 1, 1, (byte)3, 1, 0);
      this.triggers[1] = new Hotspot(7, 25, 1, 1, (byte)2, 1, 1);
      this.triggers[2] = new Hotspot(21, 4, 1, 1, (byte)1, 1, 2);
      this.triggers[3] = new Hotspot(8, 0, 2, 1, (byte)0, 2, 0);
      this.triggers[4] = new Hotspot(4, 25, 4, 1, (byte)2, 2, 1);
      this.triggers[5] = new Hotspot(0, 21, 1, 2, (byte)3, 5, 0);
      this.triggers[6] = new Hotspot(32, 11, 1, 2, (byte)1, 3, 0);
      this.triggers[7] = new Hotspot(29, 38, 2, 1, (byte)2, 4, 0);
      this.triggers[8] = new Hotspot(11, 4, 3, 1, (byte)0, 4, 1);
      this.triggers[9] = new Hotspot(15, 38, 6, 1, (byte)2, 6, 0);
      this.triggers[10] = new Hotspot(4, 8, 2, 1, (byte)2, 8, 0);
      this.triggers[11] = new Hotspot(2, 3, 3, 1, (byte)0, 1, 3);
      // The last arguments 1, 2, 3, 4, 5, 7 and 9 include every kind that findFixedSprite is
      // called with here. All seven start off the map at (-1, -1) until enterMap places them.
      this.fixedSprites[0] = new MapActor(this, -1, -1, 1, 1);
      this.fixedSprites[1] = new MapActor(this, -1, -1, 1, 2);
      this.fixedSprites[2] = new MapActor(this, -1, -1, 1, 3);
      this.fixedSprites[3] = new MapActor(this, -1, -1, 1, 4);
      this.fixedSprites[4] = new MapActor(this, -1, -1, 1, 5);
      this.fixedSprites[5] = new MapActor(this, -1, -1, 1, 7);
      this.fixedSprites[6] = new MapActor(this, -1, -1, 1, 9);
   }

   /**
    * The destination is the first hotspot whose type and subtype equal source's mappedType and
    * mappedSubtype, and its type is the map to enter.
    */
   public final void handleTrigger(Hotspot source) {
      Hotspot target = null;

      // find the hotspot this one leads to
      for(int i = 0; i < 12; ++i) {
         if (this.triggers[i].type == source.mappedType && this.triggers[i].subtype == source.mappedSubtype) {
            target = this.triggers[i];
            break;
         }
      }

      // The map must be entered first, because enterMap reloads mapWidth and mapHeight and
      // updateCamera needs them to clamp correctly.
      this.enterMap(target.type);
      this.player.x = target.centerX();
      this.player.y = target.centerY();
      this.updateCamera();
      // The player faces away from the destination's side. Using the move codes in update, side 0
      // gives facing 2 (down), 1 gives 3 (left), 2 gives 0 (up) and 3 gives 1 (right).
      switch(target.side) {
      case 0:
         this.player.facing = 2;
         break;
      case 1:
         this.player.facing = 3;
         break;
      case 2:
         this.player.facing = 0;
         break;
      case 3:
         this.player.facing = 1;
      }

      // Shows the new map's name for eight updates.
      this.showMessage = true;
      this.messageTimer = 0;
      // These fixups run after enterMap because enterMap parks every fixed sprite off the map.
      switch(this.stageId) {
      case 50:
         if (this.mapId == 1) {
            this.findFixedSprite(9).place(9, 14, (byte)0);
         }
         break;
      case 51:
         // In stage 51, leaving through the hotspot of type 1 and subtype 1 hands control to the
         // transition screen with stage 7 and ends the method.
         if (source.type == 1 && source.subtype == 1) {
            this.game.transitionScreen.setStage(7);
            this.game.setState(1);
            return;
         }
         break;
      case 52:
         if (this.mapId == 3) {
            this.findFixedSprite(9).place(14, 10, (byte)1);
            // Clears flagged on enemy slot 0 of the newly entered map, so update will move it,
            // draw it and collide with it.
            this.enemies[0].flagged = false;
         }
         break;
      case 61:
         if (this.mapId == 6) {
            this.enemies[0].flagged = false;
         }

         if (source.type == 1 && source.subtype == 2) {
            // Crossing this hotspot also writes save slot 3.
            this.game.saveGame(3);
         }
         break;
      case 80:
         if (this.mapId == 5) {
            this.enemies[0].flagged = false;
         }

         if (source.type == 2 && source.subtype == 1) {
            this.game.saveGame(3);
            return;
         }
      }

   }

   /**
    * Runs one frame of overworld logic. Hotspots are tested before the player moves, and the
    * scripted checks run after the move. Enemies act and collide only on the frames where animTick
    * wraps, so an encounter is detected at most once every fourth update.
    */
   public final void update() {
      ++this.blinkTick;
      if (this.blinkTick == 3) {
         this.blinkTick = 0;
         this.blinkOn = !this.blinkOn;
      }

      MapActor sprite;
      // The popup's age counts only while a popup is showing, and the popup ends when popupAge
      // reaches 30.
      if (this.popupKind != 0) {
         ++this.popupAge;
         if (this.popupAge >= 30) {
            this.popupKind = 0;
         }
      }

      // A hit on an active hotspot changes maps at once. A hit on an inactive one shows dialog 120
      // and switches GameScreen to state 5 instead. Either way the rest of the frame is skipped.
      for(int i = 0; i < 12; ++i) {
         if (this.triggers[i].hits(this.player.x, this.player.y, this.game.keyInput.facing, this.mapId)) {
            if (this.triggers[i].active) {
               this.handleTrigger(this.triggers[i]);
               return;
            }

            this.game.messagePanel.showDialog(120);
            this.game.setState(5);
            return;
         }
      }

      // Facing codes map to moves: 0 up, 1 right, 2 down and 3 left; any other value leaves the
      // player where it is.
      switch(this.game.keyInput.facing) {
      case 0:
         this.player.moveUp();
         break;
      case 1:
         this.player.moveRight();
         break;
      case 2:
         this.player.moveDown();
         break;
      case 3:
         this.player.moveLeft();
      }

      // Two scripted events open a dialog and stop the frame: in stage 50, the kind 9 fixed sprite
      // coming within inCamera range; in stage 60 on map 4, the player entering the rectangle x
      // 13..18, y 7..10.
      if (this.stageId == 50) {
         if (this.inCamera((sprite = this.findFixedSprite(9)).x, sprite.y)) {
            this.game.messagePanel.showDialog(13);
            this.game.setState(5);
            return;
         }
      } else if (this.stageId == 60 && this.mapId == 4 && this.player.x >= 13 && this.player.x <= 18 && this.player.y >= 7 && this.player.y <= 10) {
         this.game.messagePanel.showDialog(65);
         this.game.setState(5);
         return;
      }

      if (this.showMessage) {
         ++this.messageTimer;
         if (this.messageTimer == 8) {
            this.messageTimer = 0;
            this.showMessage = false;
         }
      }

      ++this.animTick;
      if (this.animTick == 4) {
         this.animTick = 0;
         ++this.animFrame;
         if (this.animFrame == 4) {
            this.animFrame = 1;
         }

         // Enemies act only on these ticks, and a null enemies array (maps 1, 7 and 8) skips both
         // movement and collision.
         if (this.enemies != null) {
            int count = this.enemies.length;

            for(int i = 0; i < count; ++i) {
               // An enemy moves only if it is unflagged and either its position or its start tile
               // passes inCamera, so enemies far off-screen stay frozen.
               if (!this.enemies[i].flagged && (this.inCamera(this.enemies[i].x, this.enemies[i].y) || this.inCamera(this.enemies[i].startX, this.enemies[i].startY))) {
                  // chase the player when close by
                  if (Math.abs(this.enemies[i].x - this.player.x) <= 2 && Math.abs(this.enemies[i].y - this.player.y) <= 2) {
                     // A chase takes one step and tries x before y. A blocked direction falls
                     // through to the next one, and if all are blocked the enemy wanders instead.
                     // Example: an enemy at (10, 5) with the player at (9, 7) is within range (1
                     // and 2), so it steps to (9, 5) if that tile is walkable.
                     if (this.enemies[i].x > this.player.x && this.isWalkable(this.enemies[i].x - 1, this.enemies[i].y)) {
                        --this.enemies[i].x;
                        continue;
                     }

                     if (this.enemies[i].x < this.player.x && this.isWalkable(this.enemies[i].x + 1, this.enemies[i].y)) {
                        ++this.enemies[i].x;
                        continue;
                     }

                     if (this.enemies[i].y > this.player.y && this.isWalkable(this.enemies[i].x, this.enemies[i].y - 1)) {
                        --this.enemies[i].y;
                        continue;
                     }

                     if (this.enemies[i].y < this.player.y && this.isWalkable(this.enemies[i].x, this.enemies[i].y + 1)) {
                        ++this.enemies[i].y;
                        continue;
                     }
                  }

                  // otherwise wander near the start position
                  if (!this.enemies[i].persistent) {
                     // Wandering keeps an enemy within two tiles of its start on each axis. It
                     // makes up to four tries: step one tile along the current facing if that tile
                     // is walkable and in range, otherwise pick a random facing and try again.
                     // After four failures the enemy stays put. isWalkable ignores enemies, so two
                     // enemies may share a tile.
                     for(int attempt = 0; attempt < 4; ++attempt) {
                        int nextX = this.enemies[i].x;
                        int nextY = this.enemies[i].y;
                        switch(this.enemies[i].facing) {
                        case 0:
                           --nextY;
                           break;
                        case 1:
                           ++nextX;
                           break;
                        case 2:
                           ++nextY;
                           break;
                        case 3:
                           --nextX;
                        }

                        if (this.isWalkable(nextX, nextY) && Math.abs(nextX - this.enemies[i].startX) <= 2 && Math.abs(nextY - this.enemies[i].startY) <= 2) {
                           this.enemies[i].x = nextX;
                           this.enemies[i].y = nextY;
                           break;
                        }

                        this.enemies[i].facing = (byte)GameScreen.randomRange(0, 3);
                     }
                  }
               }
            }

            // hasSpriteAt also counts flagged enemies, so the loop below checks flagged again
            // before starting a fight.
            if (this.hasSpriteAt(this.player.x, this.player.y, this.enemies)) {
               for(int i = 0; i < count; ++i) {
                  if (this.enemies[i].x == this.player.x && this.enemies[i].y == this.player.y && !this.enemies[i].flagged) {
                     // An enemy with persistent set first writes save slot 3, then starts a fight
                     // that depends on the stage. Stage 52 starts battle phase 3 with dialog 27,
                     // stage 61 starts phase 4 directly, and stage 80 starts phase 5 with dialog
                     // 97. In any other stage only the save happens, and the enemy is still
                     // flagged.
                     if (this.enemies[i].persistent) {
                        this.game.saveGame(3);
                        switch(this.stageId) {
                        case 52:
                           this.game.battleScene.startPhase(3);
                           this.game.screenState = 3;
                           this.game.messagePanel.showDialog(27);
                           this.game.setState(5);
                           break;
                        case 61:
                           this.game.battleScene.startPhase(4);
                           this.game.setState(3);
                           break;
                        case 80:
                           this.game.battleScene.startPhase(5);
                           this.game.screenState = 3;
                           this.game.messagePanel.showDialog(97);
                           this.game.setState(5);
                        }
                     } else {
                        this.game.battleScene.startPhase(0);
                        this.game.setState(3);
                     }

                     // Flagging stops this enemy from moving, being drawn or colliding again until
                     // something clears it.
                     this.enemies[i].flagged = true;
                     return;
                  }
               }

            }
         }
      }
   }

   /**
    * Returns the first fixed sprite with storageMode 1 and the given kind, or null. Callers that
    * chain place() on the result rely on a match existing.
    */
   public final MapActor findFixedSprite(int kind) {
      if (this.fixedSprites != null) {
         for(int i = 0; i < this.fixedSprites.length; ++i) {
            if (this.fixedSprites[i].storageMode == 1 && this.fixedSprites[i].kind == kind) {
               return this.fixedSprites[i];
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Reads exactly mapWidth * mapHeight bytes, so loadMap must set the size first. Any exception
    * makes it return null, for example a missing resource (getResourceAsStream returns null) or a
    * file that ends early.
    */
   private byte[] loadMapLayer(String path) {
      try {
         DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
         byte[] data = new byte[this.mapWidth * this.mapHeight];

         for(int i = 0; i < this.mapWidth * this.mapHeight; ++i) {
            data[i] = stream.readByte();
         }

         stream.close();
         return data;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Map 1 is 22 by 26 tiles, map 2 is 11 by 26, maps 3 to 6 are 33 by 39, and maps 7 and up are
    * 11 by 13. Each layer is read from "/map/" + map + digit + ".dat", so map 3 reads /map/30.dat,
    * /map/31.dat and /map/32.dat, each 33 * 39 = 1287 bytes.
    */
   public final void loadMap(int map) {
      this.messageBox = new ScrollMenu(1, mapNames[map - 1].length(), 1, false);
      this.messageBox.items[0] = mapNames[map - 1];
      this.messageBox.itemEnabled[0] = true;
      if (map == 1) {
         this.mapWidth = 22;
         this.mapHeight = 26;
      } else if (map == 2) {
         this.mapWidth = 11;
         this.mapHeight = 26;
      } else if (map <= 6) {
         this.mapWidth = 33;
         this.mapHeight = 39;
      } else {
         this.mapWidth = 11;
         this.mapHeight = 13;
      }

      this.baseTiles = this.loadMapLayer(new StringBuffer("/map/").append(map).append("0.dat").toString());
      this.itemTiles = this.loadMapLayer(new StringBuffer("/map/").append(map).append("1.dat").toString());
      this.overlayTiles = this.loadMapLayer(new StringBuffer("/map/").append(map).append("2.dat").toString());
   }

   /**
    * Out-of-range coordinates and unknown layers read as 0. The index is row-major: on a 22-wide
    * map, (3, 2) is 2 * 22 + 3 = 47.
    */
   public final int getTile(int layer, int x, int y) {
      if (x >= 0 && x < this.mapWidth && y >= 0 && y < this.mapHeight) {
         int index = y * this.mapWidth + x;
         switch(layer) {
         case 0:
            return this.baseTiles[index];
         case 1:
            return this.itemTiles[index];
         case 2:
            return this.overlayTiles[index];
         default:
            return 0;
         }
      } else {
         return 0;
      }
   }

   /**
    * Matches only the exact tile, and a null array never matches.
    */
   public final boolean hasSpriteAt(int x, int y, MapActor[] sprites) {
      if (sprites != null) {
         int count = sprites.length;

         for(int i = 0; i < count; ++i) {
            if (sprites[i].x == x && sprites[i].y == y) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * A tile is blocked by any active or fixed sprite standing on it, or by a nonzero tile in layer
    * 1; enemies are not checked.
    */
   public final boolean isWalkable(int x, int y) {
      return !this.hasSpriteAt(x, y, this.activeSprites) && !this.hasSpriteAt(x, y, this.fixedSprites) && this.getTile(1, x, y) == 0;
   }

   /**
    * Stages 30, 40, 50 and 90 switch maps and place the player. Any other stage only records
    * stageId and recenters the camera on the current map.
    */
   public final void setStage(int stage) {
      this.stageId = stage;
      switch(this.stageId) {
      case 30:
         this.enterMap(3);
         this.player.place(31, 12, (byte)1);
         break;
      case 40:
         this.enterMap(2);
         this.player.x = 8;
         this.player.y = 0;
         break;
      case 50:
         this.enterMap(1);
         this.player.place(4, 5, (byte)2);
         // Must come after enterMap, which parks the fixed sprites at (-1, -1).
         this.findFixedSprite(9).place(9, 14, (byte)0);
         // Stage 50 also resets battle progress: unit 1 is removed, unit 0 goes back to level 1,
         // all ten learned flags are cleared, and both units' exp is set to zero.
         this.game.battleScene.units[1].present = false;
         this.game.battleScene.units[0].setLevel((byte)1);

         int i;
         for(i = 0; i < 10; ++i) {
            this.game.battleScene.learned[i] = false;
         }

         for(i = 0; i < 2; ++i) {
            this.game.battleScene.units[i].exp = 0;
         }
         break;
      case 90:
         this.enterMap(7);
         this.player.place(2, 5, (byte)2);
      }

      this.updateCamera();
   }

   /**
    * True for x from cameraX to cameraX + 9 and y from cameraY to cameraY + 11, which is one
    * column and one row short of the drawn 11 by 13 view.
    */
   private boolean inCamera(int x, int y) {
      return x >= this.cameraX && x < this.cameraX + 11 - 1 && y >= this.cameraY && y < this.cameraY + 13 - 1;
   }

   /**
    * True only at a Manhattan distance of exactly 1, so diagonal neighbours and the same tile
    * don't count.
    */
   private boolean isAdjacent(int x1, int y1, int x2, int y2) {
      return Math.abs(x2 - x1) + Math.abs(y2 - y1) == 1;
   }

   /**
    * Finds the sprite next to tile (x, y) and turns the player, and a fixed sprite as well, to
    * face it. Active sprites are searched before fixed ones, and the first adjacent one wins.
    * Directions are judged from the player's position, not from (x, y).
    */
   public final MapActor probeSprite(int x, int y) {
      // On map 7, probing tile (8, 6) reaches the kind 5 fixed sprite, which enterMap places at
      // (8, 4), two tiles away.
      if (this.mapId == 7 && x == 8 && y == 6) {
         int count = this.fixedSprites.length;

         for(int i = 0; i < count; ++i) {
            if (this.fixedSprites[i].storageMode == 1 && this.fixedSprites[i].kind == 5) {
               return this.fixedSprites[i];
            }
         }
      }

      int i;
      int count;
      if (this.activeSprites != null) {
         count = this.activeSprites.length;

         for(i = 0; i < count; ++i) {
            if (this.isAdjacent(this.activeSprites[i].x, this.activeSprites[i].y, x, y)) {
               if (this.activeSprites[i].x < this.player.x) {
                  this.player.facing = 3;
               } else if (this.activeSprites[i].x > this.player.x) {
                  this.player.facing = 1;
               } else if (this.activeSprites[i].y < this.player.y) {
                  this.player.facing = 0;
               } else if (this.activeSprites[i].y > this.player.y) {
                  this.player.facing = 2;
               }

               return this.activeSprites[i];
            }
         }
      }

      if (this.fixedSprites != null) {
         count = this.fixedSprites.length;

         for(i = 0; i < count; ++i) {
            if (this.isAdjacent(this.fixedSprites[i].x, this.fixedSprites[i].y, x, y)) {
               if (this.fixedSprites[i].x < this.player.x) {
                  // The fixed sprite turns back toward the player. For example, a sprite left of
                  // the player faces right (1) while the player faces left (3).
                  this.fixedSprites[i].facing = 1;
                  this.player.facing = 3;
               } else if (this.fixedSprites[i].x > this.player.x) {
                  this.fixedSprites[i].facing = 3;
                  this.player.facing = 1;
               } else if (this.fixedSprites[i].y < this.player.y) {
                  this.fixedSprites[i].facing = 2;
                  this.player.facing = 0;
               } else if (this.fixedSprites[i].y > this.player.y) {
                  this.fixedSprites[i].facing = 0;
                  this.player.facing = 2;
               }

               return this.fixedSprites[i];
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Loads the map, clears enemies and activeSprites, and parks every fixed sprite before the
    * per-map setup, so nothing placed on the previous map carries over. The player is not moved
    * here; callers position it.
    */
   public final void enterMap(int map) {
      this.mapId = map;
      this.loadMap(map);
      this.enemies = null;
      this.activeSprites = null;

      for(int i = 0; i < this.fixedSprites.length; ++i) {
         this.fixedSprites[i].y = -1;
         this.fixedSprites[i].x = -1;
      }

      this.minEnemyLevel = 1;
      this.maxEnemyLevel = 1;
      switch(map) {
      case 1:
         this.findFixedSprite(2).place(14, 18, (byte)2);
         break;
      case 2:
         this.activeSprites = this.stage2Sprites;
         this.minEnemyLevel = 4;
         this.maxEnemyLevel = 7;
         this.enemies = new MapActor[10];
         this.spawnEnemies(0, 9);
         break;
      case 3:
         this.activeSprites = this.stage3Sprites;
         this.findFixedSprite(3).place(9, 1, (byte)2);
         // Runs after activeSprites and the kind 3 sprite are set, so the random spot avoids them.
         this.placeRandomly(this.findFixedSprite(1));
         this.minEnemyLevel = 1;
         this.maxEnemyLevel = 2;
         this.enemies = new MapActor[31];
         // Slot 0 gets a fixed position from the six-argument constructor, and spawnEnemies fills
         // the rest. Enemy counts are 31 on maps 3 and 5, 26 on map 6, 20 on map 4 and 10 on map
         // 2.
         this.enemies[0] = new MapActor(this, 17, 9, 0, 0, true);
         this.spawnEnemies(1, 30);
         break;
      case 4:
         this.activeSprites = this.stage4Sprites;
         this.minEnemyLevel = 3;
         this.maxEnemyLevel = 5;
         this.findFixedSprite(4).place(5, 19, (byte)2);
         this.placeRandomly(this.findFixedSprite(1));
         this.enemies = new MapActor[20];
         this.spawnEnemies(0, 19);
         break;
      case 5:
         this.activeSprites = this.stage5Sprites;
         this.minEnemyLevel = 6;
         this.maxEnemyLevel = 8;
         this.placeRandomly(this.findFixedSprite(1));
         this.enemies = new MapActor[31];
         this.enemies[0] = new MapActor(this, 29, 6, 0, 0, true);
         this.spawnEnemies(1, 30);
         break;
      case 6:
         this.activeSprites = this.stage6Sprites;
         this.minEnemyLevel = 4;
         this.maxEnemyLevel = 6;
         this.enemies = new MapActor[26];
         this.enemies[0] = new MapActor(this, 15, 5, 0, 0, true);
         this.spawnEnemies(1, 25);
         break;
      case 7:
         this.findFixedSprite(5).place(8, 4, (byte)2);
         this.findFixedSprite(9).place(6, 7, (byte)2);
         this.findFixedSprite(2).place(2, 9, (byte)2);
         this.findFixedSprite(3).place(8, 9, (byte)2);
         break;
      case 8:
         this.activeSprites = this.stage8Sprites;
      }

      // Map 1 uses playSound(15, -1), map 7 plays nothing, and every other map uses
      // playShortSound(15).
      if (this.mapId == 1) {
         this.game.playSound(15, -1);
      } else if (this.mapId != 7) {
         this.game.playShortSound(15);
      }

   }

   /**
    * Picks random coordinates until one is walkable, so the map must have at least one free tile
    * or this never returns.
    */
   private void placeRandomly(MapActor sprite) {
      int x;
      int y;
      do {
         x = GameScreen.randomRange(0, this.mapWidth - 1);
         y = GameScreen.randomRange(0, this.mapHeight - 1);
      } while(!this.isWalkable(x, y));

      sprite.place(x, y, (byte)2);
   }

   /**
    * Fills slots from..to inclusive and records each enemy's spawn tile as its start, which limits
    * how far it can wander.
    */
   private void spawnEnemies(int from, int to) {
      for(int i = from; i <= to; ++i) {
         this.enemies[i] = new MapActor(this, -1, -1, 0, 0);
         this.placeRandomly(this.enemies[i]);
         this.enemies[i].startX = this.enemies[i].x;
         this.enemies[i].startY = this.enemies[i].y;
      }

   }

   /**
    * Centers the view on the player (5 columns left, 6 rows up) and clamps it to the map. On a 33
    * by 39 map, a player at (30, 2) gives cameraX 25, clamped to 33 - 11 = 22, and cameraY -4,
    * clamped to 0.
    */
   public final void updateCamera() {
      this.cameraX = this.player.x - 5;
      this.cameraY = this.player.y - 6;
      if (this.cameraX < 0) {
         this.cameraX = 0;
      } else if (this.cameraX + 11 > this.mapWidth) {
         this.cameraX = this.mapWidth - 11;
      }

      if (this.cameraY < 0) {
         this.cameraY = 0;
      } else if (this.cameraY + 13 > this.mapHeight) {
         this.cameraY = this.mapHeight - 13;
      }

   }

   /**
    * Paint order sets the layering: ground, the blocking layer, active sprites, blinking hotspot
    * arrows, fixed sprites at or above the player's row, the player, fixed sprites below it, the
    * popup, enemies, the overlay layer and finally the map-name banner. The view is 11 by 13 tiles
    * of 16 pixels, which is 176 by 208 pixels.
    */
   public final void render(Graphics g) {
      for(int row = 0; row < 13; ++row) {
         for(int col = 0; col < 11; ++col) {
            Sprites.drawTile(g, this.getTile(0, this.cameraX + col, this.cameraY + row), col * 16, row * 16);
         }
      }

      // multi-tile objects are drawn once, from their top-left tile
      for(int row = 0; row < 13; ++row) {
         for(int col = 0; col < 11; ++col) {
            int tile;
            if ((tile = this.getTile(1, this.cameraX + col, this.cameraY + row)) >= 1 && tile <= 98) {
               Sprites.drawTile(g, tile, col * 16, row * 16);
            } else if (tile == 114) {
               if (this.getTile(1, this.cameraX + col, this.cameraY + row - 1) != tile) {
                  Sprites.drawTile(g, tile, col * 16, row * 16);
               } else if (row == 0) {
                  int offsetY = -1;

                  while(this.getTile(1, this.cameraX + col, this.cameraY + offsetY - 1) == tile) {
                     --offsetY;
                  }

                  Sprites.drawTile(g, tile, col * 16, offsetY * 16);
               }
            } else if (tile >= 99 && tile <= 127) {
               if (this.getTile(1, this.cameraX + col - 1, this.cameraY + row) != tile) {
                  if (this.getTile(1, this.cameraX + col, this.cameraY + row - 1) != tile) {
                     Sprites.drawTile(g, tile, col * 16, row * 16);
                  } else if (row == 0) {
                     int offsetY = -1;

                     while(this.getTile(1, this.cameraX + col, this.cameraY + offsetY - 1) == tile) {
                        --offsetY;
                     }

                     Sprites.drawTile(g, tile, col * 16, offsetY * 16);
                  }
               } else if (col == 0) {
                  int offsetX = -1;

                  while(this.getTile(1, this.cameraX + offsetX - 1, this.cameraY + row) == tile) {
                     --offsetX;
                  }

                  if (this.getTile(1, this.cameraX + col, this.cameraY + row - 1) != tile) {
                     Sprites.drawTile(g, tile, offsetX * 16, row * 16);
                  } else if (row == 0) {
                     int offsetY = -1;

                     while(this.getTile(1, this.cameraX + offsetX, this.cameraY + offsetY - 1) == tile) {
                        --offsetY;
                     }

                     Sprites.drawTile(g, tile, offsetX * 16, offsetY * 16);
                  }
               }
            }
         }
      }

      int count;
      if (this.activeSprites != null) {
         count = this.activeSprites.length;

         for(int i = 0; i < count; ++i) {
            this.activeSprites[i].draw(g);
         }
      }

      // Arrows mark only active hotspots on the current map and are centered on the hotspot's
      // center tile.
      if (this.blinkOn) {
         g.setColor(255, 0, 0);

         for(int i = 0; i < this.triggers.length; ++i) {
            if (this.triggers[i].active && this.triggers[i].type == this.mapId) {
               Sprites.drawTriangle(g, this.triggers[i].side, (this.triggers[i].centerX() - this.cameraX) * 16 + 8, (this.triggers[i].centerY() - this.cameraY) * 16 + 8, 4);
            }
         }
      }

      if (this.fixedSprites != null) {
         count = this.fixedSprites.length;

         for(int i = 0; i < count; ++i) {
            // Fixed sprites on or above the player's row are drawn first so the player covers
            // them; sprites below the player cover it.
            if (this.fixedSprites[i].y <= this.player.y) {
               this.fixedSprites[i].draw(g);
            }
         }
      }

      this.player.draw(g);
      if (this.fixedSprites != null) {
         count = this.fixedSprites.length;

         for(int i = 0; i < count; ++i) {
            if (this.fixedSprites[i].y > this.player.y) {
               this.fixedSprites[i].draw(g);
            }
         }
      }

      if (this.popupKind != 0) {
         switch(this.popupKind) {
         case 1:
            g.setColor(255, 0, 0);
            break;
         case 2:
            g.setColor(0, 255, 0);
            break;
         case 3:
            g.setColor(255, 255, 0);
         }

         // Anchor 65 is Graphics.HCENTER | Graphics.BASELINE, so the text is centered over the
         // player with its baseline one tile above the top of the player's tile.
         g.drawString(new StringBuffer("+ ").append(this.popupValue).toString(), (this.player.x - this.cameraX) * 16 + 8, (this.player.y - this.cameraY - 1) * 16, 65);
      }

      if (this.enemies != null) {
         count = this.enemies.length;

         for(int i = 0; i < count; ++i) {
            if (!this.enemies[i].flagged) {
               // Each enemy icon is anchored at its tile's horizontal center and bottom edge.
               Sprites.drawEnemyIcon(g, this.animFrame, (this.enemies[i].x - this.cameraX) * 16 + 8, (this.enemies[i].y - this.cameraY + 1) * 16);
            }
         }
      }

      // Overlay runs span only horizontally, and cells in column 0 walk left to draw a run that
      // starts off-screen.
      if (this.overlayTiles != null) {
         for(int row = 0; row < 13; ++row) {
            for(int col = 0; col < 11; ++col) {
               int tile;
               if ((tile = this.getTile(2, this.cameraX + col, this.cameraY + row)) >= 99 && tile <= 127) {
                  if (this.getTile(2, this.cameraX + col - 1, this.cameraY + row) != tile) {
                     Sprites.drawTile(g, tile, col * 16, row * 16);
                  } else if (col == 0) {
                     int offsetX = -1;

                     while(this.getTile(2, this.cameraX + offsetX - 1, this.cameraY + row) == tile) {
                        --offsetX;
                     }

                     Sprites.drawTile(g, tile, offsetX * 16, row * 16);
                  }
               }
            }
         }
      }

      if (this.showMessage) {
         // The point (88, 104) is the center of the 176 by 208 view.
         this.messageBox.drawPanel(g, 88, 104, 17);
      }

   }

   /**
    * Writes, in order: mapId, stageId, the player, every enemy of the current map (none on maps
    * without enemies), the seven fixed sprites, then the stage3, stage2, stage4, stage6, stage5
    * and stage8 sprites (10, 9, 7, 5, 3 and 3 records), and last the active flags of triggers 0 to
    * 2 only. The enemy count is not written; it follows from mapId.
    */
   public final void save(DataOutputStream out) throws IOException {
      out.writeInt(this.mapId);
      out.writeInt(this.stageId);
      this.player.save(out);
      if (this.enemies != null) {
         for(int i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].save(out);
         }
      }

      for(int i = 0; i < this.fixedSprites.length; ++i) {
         this.fixedSprites[i].save(out);
      }

      for(int i = 0; i < this.stage3Sprites.length; ++i) {
         this.stage3Sprites[i].save(out);
      }

      for(int i = 0; i < this.stage2Sprites.length; ++i) {
         this.stage2Sprites[i].save(out);
      }

      for(int i = 0; i < this.stage4Sprites.length; ++i) {
         this.stage4Sprites[i].save(out);
      }

      for(int i = 0; i < this.stage6Sprites.length; ++i) {
         this.stage6Sprites[i].save(out);
      }

      for(int i = 0; i < this.stage5Sprites.length; ++i) {
         this.stage5Sprites[i].save(out);
      }

      for(int i = 0; i < this.stage8Sprites.length; ++i) {
         this.stage8Sprites[i].save(out);
      }

      for(int i = 0; i < 3; ++i) {
         out.writeBoolean(this.triggers[i].active);
      }

   }

   /**
    * Fields must be read in exactly the order save writes them. enterMap runs first because it
    * rebuilds the enemies array for the saved map, and that array's length decides how many enemy
    * records follow. The random enemy positions it produces are then overwritten from the stream.
    */
   public final void load(DataInputStream in) throws IOException {
      this.mapId = in.readInt();
      this.stageId = in.readInt();
      this.enterMap(this.mapId);
      this.player.load(in);
      // The camera is recomputed after the player's position is read, because enterMap doesn't
      // move the player.
      this.updateCamera();
      if (this.enemies != null) {
         for(int i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].load(in);
         }
      }

      for(int i = 0; i < this.fixedSprites.length; ++i) {
         this.fixedSprites[i].load(in);
      }

      for(int i = 0; i < this.stage3Sprites.length; ++i) {
         this.stage3Sprites[i].load(in);
      }

      for(int i = 0; i < this.stage2Sprites.length; ++i) {
         this.stage2Sprites[i].load(in);
      }

      for(int i = 0; i < this.stage4Sprites.length; ++i) {
         this.stage4Sprites[i].load(in);
      }

      for(int i = 0; i < this.stage6Sprites.length; ++i) {
         this.stage6Sprites[i].load(in);
      }

      for(int i = 0; i < this.stage5Sprites.length; ++i) {
         this.stage5Sprites[i].load(in);
      }

      for(int i = 0; i < this.stage8Sprites.length; ++i) {
         this.stage8Sprites[i].load(in);
      }

      // Only the first three hotspots' active flags are restored, matching save.
      for(int i = 0; i < 3; ++i) {
         this.triggers[i].active = in.readBoolean();
      }

   }
}
