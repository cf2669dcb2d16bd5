package game;

import app.text.StringUtils;
import app.debug.ServerConnection;

public class ActionEffects extends GameLoader {
   public static int effectCount;
   public static int selectedLayer;
   public static Sprite2[][] layerSets;
   public static Sprite2[] effectSprites;
   public static int[] groupSizes;
   public static int[] groupOrder;
   public static int[] dojoFrameOrder;
   public static boolean[] inputFlags;

    // moves the camera towards the fighters and derives the zoom from their distance
    public static final void updateCamera() {
        GameState2[] fighters = GameState.fighters;
        SpriteState p1 = fighters[0].slots[0];
        SpriteState p2 = fighters[1].slots[0];
        GameState gs = GameState.state;
        int mode = gs.cameraMode;
        float focusY;
        // Modes above 2 leave the targets as they were. Every mode sets cameraTargetY = 42 -
        // focusY, so a focus of 42 or more clamps to 0 and a focus of 10 or less clamps to 32.
        if (mode != 0) {
            if (mode != 1) {
                if (mode == 2) {
                    gs.cameraTargetX = p2.posX - 120.0F;
                    focusY = p2.posY;
                    gs.cameraTargetY = 202.0F - focusY - 160.0F;
                }
            } else {
                gs.cameraTargetX = p1.posX - 120.0F;
                focusY = p1.posY;
                gs.cameraTargetY = 202.0F - focusY - 160.0F;
            }
        } else {
            gs.cameraTargetX = (p1.posX + p2.posX - 240.0F) / 2.0F;
            focusY = (p1.posY + p2.posY) / 2.0F;
            gs.cameraTargetY = 202.0F - focusY - 160.0F;
        }

        if (gs.cameraTargetX < 0.0F) {
            gs.cameraTargetX = 0.0F;
        } else if (gs.cameraTargetX > 272.0F) {
            gs.cameraTargetX = 272.0F;
        }

        if (gs.cameraTargetY < 0.0F) {
            gs.cameraTargetY = 0.0F;
        } else if (gs.cameraTargetY > 32.0F) {
            gs.cameraTargetY = 32.0F;
        }

        if (gs.cameraMode == 0) {
            // Zoom starts only once the fighters are more than 170 apart. A distance of 340 gives
            // a target of 1.
            gs.zoomTarget = Math.max(0.0F, Math.abs(p1.posX - p2.posX) / 170.0F - 1.0F);
        } else {
            gs.zoomTarget = 0.0F;
        }

        gs.cameraPosX = GameState.approach(gs.cameraPosX, gs.cameraTargetX, 0.4F);
        gs.cameraPosY = GameState.approach(gs.cameraPosY, gs.cameraTargetY, 0.4F);
        // Modes 3 and above freeze the zoom where it is.
        gs.zoom = gs.cameraMode < 3 ? GameState.approach(gs.zoom, gs.zoomTarget, 0.25F) : gs.zoom;

        GameEngine.cameraOffset[0] = gs.cameraPosX - 256.0F + 120.0F;
        // At zoom 2/3 or above the factor is 0, so the vertical offset stays at -16 whatever
        // cameraPosY is.
        GameEngine.cameraOffset[1] = 16.0F - (Math.max(0.0F, 1.0F - gs.zoom * 1.5F) * (gs.cameraPosY - 32.0F) + 32.0F);
        GameEngine.cameraOffset[2] = (gs.zoom * 0.6F + 1.0F) * -GameState.stageScale;
    }

    public static final void releaseTarget() {
        int i;
        // Effect sprites are reset only while an overlay exists. The overlay is then detached and
        // marked absent with -1.
        if (GameState.state.overlayId >= 0) {
            for (i = 0; i < effectCount; i++) {
                effectSprites[i].count = 0;
                GameState.setTint(effectSprites[i].tint, GameEngine.frameTimer);
            }
        }

        if (GameState.state.overlayId >= 0) {
            GameState.spriteStates[GameState.state.overlayId].target = null;
            GameState.state.overlayId = -1;
        }

    }

    public static final void chooseLayerSet() {
        // pick random number
        int i = layerSets.length;
        int layerSetNumber = 1;
        // The draw happens before any branch, even when another rule picks the set.
        int randomSet = GameLoader.randomRange(0, i - 1);
        int flags = GameState.state.pressedFlags;

        int j;
        if ( (flags != 16400)
                && (flags != 10)
                && (ServerConnection.phase <= 0) )
        {
            if ( (GameState.state.pressedFlags & 16) != 0
                    && GameMenu.playerSlot >= 0 )
            {
                layerSetNumber = groupOrder[GameState.state.slots_[GameMenu.playerSlot]];
            } else {
                flags = GameState.state.pressedFlags;
                // a value of exactly 512 keeps layer set 1
                if (flags != 512) {
                    if ( (flags != 24576)
                            && (flags & 4096) == 0
                            && flags != 32) {
                        layerSetNumber = randomSet;
                    } else {
                        // Same mapping, using the control mode button index.
                        j = Math.min(layerSets.length - 1, GameMenu.controlModeButton.index - 1);
                        if (j >= 0) {
                            layerSetNumber = j;
                        } else {
                            layerSetNumber = GameLoader.randomRange(0, layerSets.length - 1);
                        }
                    }
                }
            }
        } else {
            // slotIndex counts from 1 here. 1 selects set 0, values past the end select the last
            // set, and 0 or less falls back to a random set.
            j = Math.min(layerSets.length - 1, GameState.state.slotIndex - 1);
            if (j >= 0) {
                layerSetNumber = j;
            } else {
                layerSetNumber = GameLoader.randomRange(0, layerSets.length - 1);
            }
        }

        // effectSprites must hold at least this many entries. Only pivots and padding are copied
        // here, because updateLayers copies the positions every frame.
        effectCount = groupSizes[layerSetNumber];

        // record selected layer set
        selectedLayer = layerSetNumber;

        for (j = 0; j < effectCount; j++) {
            //adjust sprite anchors
            effectSprites[j].pivotX = layerSets[layerSetNumber][j].pivotX;
            effectSprites[j].pivotY = layerSets[layerSetNumber][j].pivotY;
            effectSprites[j].padX = layerSets[layerSetNumber][j].padX;
            effectSprites[j].padY = layerSets[layerSetNumber][j].padY;
        }

    }

    // show a banner to signal a challenger's arrival
    public static final void showChallengerText() {
        GameLoader.playSound(14);
        ScreenFade.setFadeAlpha(-0.033333335F);
        AnimationEngine.setDigitVal(60, 3, 0);
        AnimationEngine.cacheValue(
                60,
                "T0='"
                        + GameState.localize("NEW\rCHALLENGER")
                        + "' SetShader(neg) setShader(neg) SetBgShader(neg) Y0 Y-20 X0 A-320 SetFont(red) Sx20 (A+40 PT0Q)8 w100 W100 "
                        + "(Sx+0.05 PT0Q)100 (Sx-4 PT0Q)4 Sx0 SetShader(0) setShader(0) SetBgShader(0) SetMenu(14) ..,");
    }

    public static final void showTimeOverText() {
        ScreenFade.setFadeAlpha(-0.025F);
        AnimationEngine.setDigitVal(60, 3, 0);
        GameState.state.bannerHandle = AnimationEngine.cacheValue(60,
                StringUtils.newBuilder("T0='").append(GameState.localize("TIME\rOVER"))
                .append("' SetShader(512) setShader(512) SetBgShader(512) Y0 Y-20 SetFont(red) Sx0")
                .append("(Sx+3 PT0Q)2 w110 W110 T5=0 (SetBgColor(FFFFFFFF) T5+0.2 Sx+4 PT0Q)5 (Sx+0.1 PT0Q)80 " +
                "(Sx+0.05 PT0Q)30 (Sx-8 T5-0.25 SetBgColor(FFFFFFFF) PT0Q)4 Sx0 T5=1 SetBgColor(FFFFFFFF) " +
                "SetShader(0) setShader(0) SetBgShader(0) (Q)100 ..,")
                .toString());
        GameLoader.playSound(1111);
    }

    // update layer sprites
    public static final void updateLayers() {
        int i;
        Sprite2 s1, s2;

        // there could just be no layer sets to load
        if (effectSprites == null) {
            return;
        }

        float f1;
        // Shake moves the layers only while mirrored, and with the sign inverted.
        if (GameState.state.shakeAmount > 0 && GameState.mirrored) {
            f1 = -GameState.state.shakeAmount;
        } else {
            f1 = 0.0F;
        }

        // every layer is shown by default
        for (i = 0; i < effectCount; i++) {
            inputFlags[i] = true;
        }

        // animated dojo backgrounds
        int j;
        // effectSprites[4] is written here, so a dojo set needs at least five layers.
        if (layerSets[selectedLayer][0].label.contains("dojo0")) {
            layerSets[selectedLayer][1].posX -= 0.05F;
            // Layer 1 drifts 0.05 left per update and jumps back to 550 once it passes -600.
            if (layerSets[selectedLayer][1].posX < -600.0F) {
                layerSets[selectedLayer][1].posX = 550.0F;
            }

            // The cast happens before the division, so the frame advances every 6 whole animTime
            // units and cycles through the six entries of dojoFrameOrder.
            i = (int) GameState.animTime / 6;
            j = dojoFrameOrder[i % 6];

            // Bit 0 of the frame picks the column and the higher bits pick the row. Frame 3 gives
            // pivot (136, 1066).
            effectSprites[4].pivotX = (j & 1) * 134 + 2;
            effectSprites[4].pivotY = (j >> 1) * 265 + 801;

            if (layerSets[selectedLayer][0].label.contains("dojo01")) {
                // "dojo01" also matches the "dojo0" check above, and it halves these sheet
                // coordinates.
                effectSprites[4].pivotX *= 0.5F;
                effectSprites[4].pivotY *= 0.5F;
            }

        } else if (layerSets[selectedLayer][0].label.contains("streets0")) {
            // layer 3 blinks
            inputFlags[3] = GameState.animTime % 32.0F < 16.0F;
        }

        // background layers are queued back to front
        for(i = effectCount-1; i >= 0; i--) {
            s1 = effectSprites[i];
            s2 = layerSets[selectedLayer][i];
            s1.posX = s2.posX;
            // The shake is scaled by (stageScale + height) / stageScale. A layer with height 0
            // moves by exactly the shake, and taller layers move further.
            s1.posY = (f1 * (GameState.stageScale + s2.height) / GameState.stageScale) + s2.posY;
            s1.height = s2.height;
            s1.width = s2.width;
            s1.scale = s2.scale;
            s1.priority = 100;

            // Layers past the 100-entry cap are dropped silently.
            if( (GameState.effectListSize < 100) && inputFlags[i]) {
                GameState.effectList[GameState.effectListSize++] = s1;
            }
        }
    }


    public static void updatePercentText() {
       int i = GameMenu.activePlayer;
       if (i < 0) {
          i = 0;
       }

       GameState2 gs1 = GameState.fighters[i];
       GameState2 gs2 = GameState.fighters[i ^ 1];
       float f1 = gs1.rotation * gs1.pivot;
       // (100 - speed) / 10 is floored and clamped to 0..9 to index comboScales. Speed 35 gives
       // 6.5, so index 6.
       float f2 = (100.0F - gs2.speed) * 10.0F / 100.0F;
       i = (int)Math.floor((double)f2);
       int j; SpriteState ss1;
       if (i >= 10) {
          j = 9;
       } else if (i < 0) {
          j = 0;
       } else {
          j = i;
       }

       float f3 = GameState.comboScales[j];
       // The lower bound depends on the opponent's sprite: 0.25 when its wrapMode is set, else
       // 0.1.
       if ((ss1 = gs2.stats.sprite) != null && ss1.wrapMode != 0) {
          f2 = 0.25F;
       } else {
          f2 = 0.1F;
       }

      // the value is raised to at least the threshold
      if (f1 <= f2) {
         f1 = f2;
      }

      // The value is truncated, not rounded. f1 of 0.25 with scale 1 gives "%25".
      int combo_calculated = (int)(f1 * 100.0F * f3);
      GameState.state.percentText = StringUtils.newBuilder("%").append(combo_calculated).toString();
    }

    public static final Sprite2 buildSprite(AnimPart defs, DrawCall draw, int spriteDef, boolean frontFacing) {
       Sprite2 spr = draw.sprite;
       float absPosX = draw.baseX + (draw.localX + defs.anchorX) * draw.scaleX * draw.flip - 256.0F;
       float absPosY;
       // Front-facing draws flip Y around 96 and ignore the camera, while the other path adds the
       // camera position.
       if (frontFacing) {
          spr.posX = absPosX;
          absPosY = (draw.localY + defs.anchorY) * draw.scaleY + (96.0F - draw.baseY);
          // Flag 64 suppresses the lift by half the scaled size.
          absPosY += (defs.flags & 64) == 0
                ? draw.scaleY * defs.sizeMul / 2.0F
                : 0.0F;
       } else {
          spr.posX = absPosX + GameState.cameraX;
          absPosY =
             (draw.localY + defs.anchorY) * draw.scaleY
                + draw.baseY
                - 96.0F
                + ((defs.flags & 64) == 0
                   ? draw.scaleY * defs.sizeMul / 2.0F
                   : 0.0F);
          absPosY += GameState.cameraY; // also move absolute posY with camera
       }

       spr.posY = absPosY;
       spr.height = -1.0F;
       spr.width = defs.scaleFactor * draw.scaleX;
       spr.scale = defs.sizeMul * draw.scaleY;
       spr.alpha = draw.rotationDeg;

       // rotate the sprite around the draw call's pivot
       if (spr.alpha != 0.0F) {
          // Converts degrees to radians. The pivot is moved into the same space as the position
          // before rotating.
          float arc = spr.alpha * 3.141592F / 180.0F;
          float pivotAbsX = draw.pivotX - 256.0F;

          float pivotAbsY;
          if (frontFacing) {
             pivotAbsY = 96.0F - draw.pivotY;
          } else {
             pivotAbsY = (draw.pivotY - 96.0F);
          }

          float rx = (spr.posX - pivotAbsX);
          float ry = (spr.posY - pivotAbsY);
          float s_arc = (float)Math.sin((double)arc);
          float c_arc = (float)Math.cos((double)arc);

          spr.posX = c_arc * rx + pivotAbsX - s_arc * ry;
          spr.posY = c_arc * ry + (s_arc * rx + pivotAbsY);
       }

       // mirrored drawing
       if (draw.flip < 0.0F) {
          // Mirrored frames start one past frameBase and step backwards.
          spr.pivotX = defs.frameBase + 1;
          spr.padX = -defs.frameStep;
       } else {
          spr.pivotX = defs.frameNext;
          spr.padX = defs.frameStep;
       }

       spr.pivotY = defs.pulse;
       spr.padY = defs.blend;
       spr.id = spriteDef;
       // Once the list holds 100 sprites, further sprites are filled in but not queued. The sprite
       // is still returned.
       if (GameState.effectListSize < 100) {
          GameState.effectList[GameState.effectListSize++] = spr;
       }

       return spr;
    }

    public static final Sprite2 buildSpriteFromSlot(DrawCall draw) {
       Batch part = draw.batch;
       int resolvedIndex = draw.frameIndex;
       // An out-of-range frame returns null and queues nothing.
       if (resolvedIndex < 0 || resolvedIndex >= part.capacity2) {
          return null;
       }

       AnimPart frameDef = part.parts[resolvedIndex];
       int spriteDefIndex = part.indices[frameDef.indexSlot];
       return buildSprite(frameDef, draw, spriteDefIndex, false);
    }

   public static void setSpriteParams(float inputParam1, float inputParam2, int inputParam3, int inputParam4, int inputParam5) {
      SpriteState obj = GameState.findSpriteAt(inputParam1, inputParam2, 16, inputParam3);
      if (obj == null) {
         return;
      }

      obj.matrix[1] = 1.0F;
      // inputParam4 must be a valid colorTable index. Nothing changes when no sprite is found.
      obj.matrix[2] = inputParam4 + 280;
      obj.matrix[3] = inputParam4 + 300;
      obj.matrix[4] = inputParam5;
      obj.matrix[5] = GameState.colorTable[inputParam4];
   }

   //add object to a [tempsprite] list
   public static final void buildSprites(ElementPool input) {
      for (int i = 0; i < input.cursor; i++) {
          buildSpriteFromSlot(input.items[i]);
      }
    }

    public static final void addGauge(GameState2 fighter, float energy) {
        GameState2 oppent_gs2;

        if (energy > 0.0F) {
            oppent_gs2 = GameState.fighters[fighter.count ^ 1];
            // Positive energy is ignored while any of these hold.
            if (fighter.extra != 0 || fighter.queue != 0 || oppent_gs2.gold != 1 || fighter.locked || fighter.jumping) {
                return;
            }

            // The gain grows as speed drops. Speed 40 gives a factor of 1.198 before
            // placement.scale and energy.
            fighter.height += ((100.0F - fighter.speed) * 0.0033F + 1.0F) * fighter.placement.scale * energy;
            if (fighter.height > fighter.opacity) {
                fighter.height = fighter.opacity;
                return;
            }
        } else {
            fighter.height += energy;
            if (fighter.height < 0.0F) {
                fighter.height = 0.0F;
                // In match state 4, an emptied gauge refills to opacity instead of staying at 0.
                if (GameState.state.matchState == 4) {
                    fighter.height = fighter.opacity;
                }
            }
        }

    }


     public static final void startFlash(GameState2 opponent, int param2) {
        GameState.applyEffect(opponent, param2 + 6, 1);

        String colorHex;
        // Any param2 other than 0 or 1 gets the third colour.
        if (param2 == 0) {
            colorHex = "FFc00000";
        } else if (param2 == 1) {
            colorHex = "FF0000c0";
        } else {
            colorHex = "FF00c000";
        }
        // The current overlayId is passed in and replaced by the new overlay.
        GameState.state.overlayId = GameState.createOverlay("Z250 SetColor(" + colorHex + ") " +
                "SetAlpha(1) SetBgShader(neg) " +
                "( Rect(0,0,320,240) SetAlpha(-0.04) Q)25 " +
                "SetShader(0) :L1 Q If power(0) >>L1 SetColor(FFFFFFFF) SetBgShader(0) SetAlpha(1) " +
                "( Rect(0,0,320,240) SetAlpha(-0.02) Q)50  .  ", GameState.state.overlayId);

        // The opponent keeps its current key timer, and the other fighter gets 256.
        GameState.fighters[opponent.count].cachedKey = GameState.fighters[opponent.count].keyTimer;
        GameState.fighters[opponent.count ^ 1].cachedKey = 256;
    }


     // resets one slot of a fighter
     public static final void initFighter(GameState2 opponent, int param2, float posX, float posY, int retreat) {
        SpriteState spr = opponent.slots[param2];
        spr.posX = posX;
        spr.posY = posY;
        spr.width = 0.0F;
        spr.height = 0.0F;
        spr.scale = 0.0F;
        spr.rotation = 0.0F;
        spr.zIndex = retreat;
        spr.textureIndex = param2;
        // Addition binds before the shift, so this is ((count + 1) << 8) | slot. Fighter 1, slot 3
        // gives 0x203 (515), and fighter 0 starts at 256.
        spr.spriteCount = opponent.count + 1 << 8 | param2;
        spr.scaleY = 1.0F;
        spr.alphaScale = 1.0F;
        spr.tintR = 0.0F;
        spr.tintG = 0.0F;
        spr.tintB = 0.0F;
        spr.pixelMode = 10000;
        spr.flagged = true;

        // erase the floats
        int idx;
        for (idx = 0; idx < 16; idx++) {
            spr.matrix[idx] = 0.0F;
        }

        Unit req = spr.extra;
        req.offsetX = 0.0F;
        req.offsetY = 0.0F;
        req.levelS = 0;
        req.stepCount = 0;
        req.stepTimer = 0;
        req.state = 0;
        req.progress = 0.0F;
        req.active = false;
        req.finished = false;
        req.flags = 0;

        spr.filterMode = 0;
        spr.wrapMode = 0;
        spr.hAlign = 0;
        spr.vAlign = 0;
        spr.clipped = false;
        spr.locked = false;
        spr.dirty = false;

        spr.clipCount = 0;
        spr.regionCount = 0;

        spr.pivotX = 0.0F;
        spr.pivotY = 0.0F;
        spr.depth = 0.0F;
        spr.anchor = 0;

        for (idx = 0; idx < 3; idx++) {
            spr.indices[idx] = -1;
            spr.weights[idx] = -1.0F;
        }

        for (idx = 0; idx < 4; idx++) {
            spr.colorTint[idx] = 1.0F;
        }

        spr.blendMode = 0;
        spr.flagsC = 1;
        spr.flipMode = 0;
        spr.tag = null;
        spr.minFilter = 0;
        spr.frame = 0;

        // Only the cursor is reset, so the buffer contents stay.
        spr.buffer.cursor = 0;

        spr.flagsD = 300;

        // depth must be a valid index into Batch.POOL.
        spr.parent = Batch.POOL[opponent.depth];
    }

   public static final void applyHitThreshold(GameState2 fighter, SpriteState slot, float threshold, boolean force) {
      boolean checkStatus;
      int p;
      // A positive pivotX is raised to the threshold, and otherwise the threshold goes into
      // pivotY. With force set, the value is written even when pivotX is already higher.
      if (slot.pivotX < threshold || force) {
         if (slot.pivotX > 0.0F) {
            slot.pivotX = threshold;
         } else {
            slot.pivotY = threshold;
         }
      }

      // the main slot also passes the threshold on to the active slots of both fighters
      if (slot == fighter.slots[0]) {
         // Slots 1 to 9 change only while they have a target. The opponent's slot 0 is never
         // touched.
         for (p = 1; p < 10; p++) {
            SpriteState s = fighter.slots[p];
            checkStatus = s.target != null;
            if (checkStatus && (s.pivotX < threshold || force)) {
               if (s.pivotX > 0.0F) {
                  s.pivotX = threshold;
               } else {
                  s.pivotY = threshold;
               }
            }
         }

         GameState2 opponent2 = GameState.fighters[fighter.count ^ 1];

         for (p = 1; p < 10; p++) {
            SpriteState opponentSlot = opponent2.slots[p];
            checkStatus = opponentSlot.target != null;
            if (checkStatus && (opponentSlot.pivotX < threshold || force)) {
               if (opponentSlot.pivotX > 0.0F) {
                  opponentSlot.pivotX = threshold;
               } else {
                  opponentSlot.pivotY = threshold;
               }
            }
         }
      }
   }

   public static final void emitHitBoxes(SpriteState slot, int frameIndex) {

      int boundedFrame = slot.parent.capacity2;
      // Frames at or past capacity2 fall back to frame 0.
      int resolvedIndex = frameIndex >= boundedFrame ? 0 : frameIndex;

      AnimPart frameDef = slot.parent.parts[resolvedIndex];

      int boundingVertCount = frameDef.frameCount;
      int subRecords = slot.regionCount;

      int startAt;
      // A frame without boxes of its own uses the alternate list. A negative start means there are
      // no boxes at all.
      if (boundingVertCount == 0) {
         boundingVertCount = frameDef.altFrameCount;
         startAt = frameDef.altFirstFrame;
      } else {
         startAt = frameDef.firstFrame;
      }

      if(startAt < 0) {
         return;
      }

      int b;
      for(int h = 0; h < boundingVertCount; h++) {
         // Each box takes four consecutive entries in idxShorts.
         int artboard_cords = h * 4;
         Rect2 coolie = Rect2.unpack(slot.parent.idxShorts, artboard_cords + startAt);

         // boxes smaller than 8 in either direction are skipped
         if(coolie.width >= 8 && coolie.height >= 8) {
            IntRect target = slot.regions[subRecords];
            // With zIndex above 0 the offsets are added, and otherwise subtracted, which mirrors
            // the box around posX.
            if(slot.zIndex > 0) {
               b = (int)((slot.posX + slot.offsetX + coolie.x + frameDef.anchorX) - (coolie.width / 2));
            } else {
               b = (int)((slot.posX - slot.offsetX - coolie.x - frameDef.anchorX) - (coolie.width / 2));
            }

            target.left = b;
            // Subtracting from 192 turns the upward Y into a downward screen top.
            target.top = (int)((192.0F - slot.posY - slot.offsetY - frameDef.anchorY) + (float)coolie.y - coolie.height);
            target.right = target.left + coolie.width;
            target.bottom = target.top + coolie.height;
            // ring buffer of 32 regions
            subRecords++;
            // regions is used as a ring of 32 entries. After the 32nd box the index wraps to 0 and
            // overwrites older boxes, so regionCount holds the next write position, not a total.
            subRecords &= 31;
         }
      }

      slot.regionCount = subRecords;
   }

    // separate skins
    public static final void separateFighters(SpriteState p1Slot, SpriteState p2Slot, float overlap) {
        // Anchor 2 leaves p1 alone. Anchor 1 only clamps it to the limits, and only anchor 0 takes
        // part in the push.
        if (p1Slot.anchor == 2) {
            return;
        }

        float side;
        if (p1Slot.posX < p2Slot.posX) {
            side = -1.0F;
        } else {
            side = 1.0F;
        }

        // horizontal limits follow the midpoint of both fighters, clamped
        float mobileLeft = (p1Slot.posX + p2Slot.posX - 360.0F - overlap) / 2.0F;
        if(mobileLeft < 0.0F) {
            mobileLeft = 0.0F;
        } else if(mobileLeft > 152.0F) {
            mobileLeft = 152.0F;
        }

        if(p1Slot.posX < 35.0F + mobileLeft) {
            p1Slot.posX = 35.0F + mobileLeft;
        } else if(p1Slot.posX > 325.0F + mobileLeft) {
            p1Slot.posX = 325.0F + mobileLeft;
        }

        if (p1Slot.anchor > 0) {
            return;
        }

        if(
                (Math.abs(p1Slot.posY - p2Slot.posY) < 40.0F) &&
                        (Math.abs(p1Slot.posX - p2Slot.posX) < 32.0F) )
        {
            if (overlap == 0.0F) {
                // push both apart by one unit
                p1Slot.posX += side;
                // p2 moves only when its own anchor is 0.
                if (p2Slot.anchor == 0) {
                    p2Slot.posX -= side;
                }
            }
            else if (GameState.signOf(overlap) == -side) {
                p1Slot.posX = p1Slot.posX - overlap / 2.0F - side;
                if (p2Slot.anchor == 0) {
                    p2Slot.posX = p2Slot.posX + overlap / 2.0F + side;
                }
            }

            // keep the other fighter inside the bounds and place p1 beside it
            if(p2Slot.posX < 32.0F) {
                if(p2Slot.anchor < 2) {
                    p2Slot.posX = 32.0F;
                }

                p1Slot.posX = 32.0F + p2Slot.posX;
            } else if(p2Slot.posX > 480.0F) {
               if(p2Slot.anchor < 2) {
                  p2Slot.posX = 480.0F;
               }

               p1Slot.posX = p2Slot.posX - 32.0F;
            }
        }
    }
}
