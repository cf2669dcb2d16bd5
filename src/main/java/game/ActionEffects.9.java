package game;

import app.save.StatBlock;

// This file holds one section of the ActionEffects class: sprite facing and hitbox
// collision, bonus scoring, state flag handling, trail and score effects, and the
// stage and banner messages. Members used here but declared in other parts:
//   public static final boolean applyMove(GameState2 state, int move, boolean flag)
//   public static final void releaseTarget()
//   public static void setSpriteParams(float x, float y, int facing, int kind, int layer)
public class ActionEffects extends GameLoader {
	public static float drawOffsetY = 15f;
	public static int effectCount;
	public static Sprite2[] effectSprites;
	static public final boolean updateFacing(SpriteState p, GameState2 n, GameState2 s) {
		// Faces toward slot 0 of s. Changes reach n only when the facing actually flips.
		boolean fxl = p.posX > s.slots[0].posX;
		if (n == null) {
			p.zIndex = fxl?-1:1;
		} else {
			int mirror1 = fxl ? -1 : 1;
			if (mirror1 != p.zIndex) {
				boolean[] fl2 = n.flags;
				p.zIndex = mirror1;
				boolean mirror2 = mirror1 > 0;
				n.facingCode = mirror2 ? 5 : 6;
				// tick takes the other code: facing right gives facingCode 5 and tick 6.
				n.tick = 11 - n.facingCode;
				if (fl2[n.tick] && (s.page & 2) != 0) {
					n.xIndex = n.tick;
				}
				if (!n.visible) {
					return false;
				}
				// The move is applied only when posY is exactly 10, tier is 0 and state is not
				// 0x3b. Only then is true returned.
				if (p.posY != 10f || n.tier != 0 || n.state == 0x3b) {
					return false;
				}
				applyMove(n, 5, false);
				return true;
			}
		}
		return false;
	}
	public static IntRect frontList;
	public static IntRect backList;
	/**
	 * Returns true at the first clip of p1 that overlaps any region of p2.
	 */
	static public final boolean collidesWithHitboxes(SpriteState p1, SpriteState p2) {
		int px = (int)p1.posX;
		// Y is flipped against 192. frontList and backList are shared scratch space across calls.
		int py = (int)(192f - p1.posY);
		for (int i1 = 0; i1 < p1.clipCount; i1++) {
			IntRect rc1 = p1.clips[i1];
			int t;
			// mirror the hitbox horizontally when facing left
			if (p1.zIndex < 0) {
				// Mirroring swaps the x edges so left2 stays below top2. For example, px 100,
				// left2 -10 and top2 20 give 80 to 110.
				t = px - rc1.left2;
				frontList.left2 = px - rc1.top2;
			} else {
				t = px + rc1.top2;
				frontList.left2 = px + rc1.left2;
			}
			frontList.top2 = t;
			frontList.right2 = py - rc1.right2;
			frontList.bottom2 = py - rc1.bottom2;
			int sz = p2.regionCount;
			for (int i2 = 0; i2 < sz; i2++) {
				if (GameState.intersect(frontList, p2.regions[i2], backList)) {
					return true;
				}
			}
		}
		return false;
	}
	static public final void drawSprites(GameState2 goFrame) {
		for (int i1 = 0; i1 < 10; i1++) {
			SpriteState p1 = goFrame.slots[i1];
			if (p1.script == null) {
				continue;
			}
			int sz = p1.regionCount;
			for (int i2 = 0; i2 < sz; i2++) {
				// Regions are drawn only when unitX is not positive and the label exceeds the
				// opponent's iconId. Clips are always drawn.
				if (goFrame.unitX > 0 || p1.extra.label <= GameState.players[goFrame.count^1].iconId) {
					continue;
				}
				IntRect rc1 = p1.regions[i2];
				FloatRect q2 = GameState.scratchRect;
				q2.right = rc1.top2 - rc1.left2;
				q2.bottom = rc1.bottom2 - rc1.right2;
				q2.left = (q2.right * 0.5f) + (rc1.left2 - 256f);
				q2.top = 96f - rc1.right2 - (q2.bottom * 0.5f) + drawOffsetY;
				drawBox(0, q2, -1f, null, GameState.color(1, 1, 0, 0.5f), 0, 0f);
			}
			sz = p1.clipCount;
			for (int i2 = 0; i2 < sz; i2++) {
				IntRect rc2 = p1.clips[i2];
				FloatRect q2 = GameState.scratchRect;
				q2.right = rc2.top2 - rc2.left2;
				q2.bottom = rc2.right2 - rc2.bottom2;
				if (p1.zIndex < 0) {
					q2.left = p1.posX - rc2.top2 - 256 + (q2.right * 0.5f);
				} else {
					q2.left = p1.posX + rc2.left2 - 256f + (q2.right * 0.5f);
				}
				q2.top = 96f - (192f - p1.posY) + rc2.right2 + drawOffsetY;
				drawBox(0, q2, -1f, null, GameState.color(1f, 0f, 0f, p1.extra.posY > 0 ? 1 : 0.25f), 0, 0f);
			}
		}
	}
	static public void addComboTime(GameState2 goFrame, float amt) {
		StatBlock s1 = goFrame.sprite;
		if (s1 != null) {
			s1.ratio += amt;
		}
	}
	static public void awardBonusScore(GameState2 goFrame, int points) {
		debugLog("BONUS SCORE:" + points);
		// Points of zero or less spawn nothing. Above 200 the tiers start at the highest;
		// otherwise they start at randomRange(3, 5) and walk down.
		while (points > 0) {
			int i1;
			if (points > 200) {
				i1 = GameState.bonusValues.length - 1;
			} else {
				i1 = randomRange(3, 5);
			}
			while (points > 0 && i1 >= 0) {
				int cm;
				if (i1 == 0) {
					// Tier 0 may spawn up to 20 pieces per pass, and other tiers up to
					// randomRange(0, 3). A piece is spawned only if its value fits the remaining
					// points.
					cm = 20;
				} else {
					cm = randomRange(0, 3);
				}
				for (int i2 = 0; i2 < cm && points > 0; i2++) {
					if (points >= GameState.bonusValues[i1]) {
						setSpriteParams(goFrame.velocity.x + randomRange(-5, 5), goFrame.velocity.y + randomRange(-5, 5), goFrame.slots[1].zIndex, i1, GameState.current.bonusLayer);
						points -= GameState.bonusValues[i1];
					}
				}
				i1--;
			}
		}
	}
	static public final void setStateFlags(GameState2 goFrame, int layer, boolean flag) {
		SpriteState p1 = goFrame.slots[0];
		GameState2 goFrame2 = GameState.players[goFrame.count ^ 1];
		// Clearing any bit of this group resets queue, gravity, matrix[7] and activeExtra, even if
		// other group bits stay set. Bit 0x1000 is in this mask, so it also runs the block at the
		// end.
		if ((layer & 0x1dc05) != 0) {
			int code = goFrame.order;
			if (flag) {
				code |= layer;
				goFrame.order = code;
				p1.matrix[7] = 1;
				if (goFrame.yIndex < 2) {
					goFrame.queue = 1;
					goFrame.gravity = goFrame.opacity;
					goFrame.wordB = 0.15f;
				}
				goFrame.activeExtra = goFrame.extra;
			} else {
				code &= ~layer;
				goFrame.order = code;
				goFrame.queue = 0;
				goFrame.gravity = 0;
				p1.matrix[7] = 0;
				goFrame.activeExtra = 0;
			}
		} else {
			int code = goFrame.order;
			code = flag ? (code | layer) : (code & ~layer);
			goFrame.order = code;
			if (layer == 0x20000) {
				releaseTarget();
				for (int i1 = 0; i1 < effectCount; i1++) {
					effectSprites[i1].layer = !flag ? 0 : 512;
				}
				goFrame.lane = flag ? 512 : goFrame.keyTimer;
				goFrame2.lane = !flag ? goFrame2.keyTimer : 512;
			} else if (layer == 0x2000) {
				releaseTarget();
				for (int i1 = 0; i1 < effectCount; i1++) {
					effectSprites[i1].layer = !flag ? 0 : 256;
				}
				goFrame.lane = goFrame.keyTimer;
				goFrame2.lane = !flag ? goFrame2.keyTimer : 256;
				if (goFrame.depth == 6) {
					// Normal play comes back on clear only while the opponent's speed is not
					// negative.
					if (!flag && goFrame2.speed >= 0) {
						GameState.current.normalPlay = true;
						GameState.current.effectActive = false;
						GameState.current.effectMode = 0;
					} else if (flag) {
						GameState.current.normalPlay = false;
						GameState.current.effectActive = true;
						stopTrack();
						GameState.current.effectMode = 1;
					}
				}
			} else if (layer == 0x10000) {
				goFrame.jumping = !flag;
			} else if ((layer & 960) != 0 && flag) {
				goFrame.order &= ~960;
				goFrame.order |= layer;
			}
		}
		if ((layer & 1025) != 0 && !flag) {
			goFrame.recB = 0;
			goFrame.norm1 = 0;
		}
		if ((layer & 0x1000) != 0) {
			goFrame.nextRow = !flag ? 0 : 8;
			goFrame.layer = 0;
			goFrame.maxHp = 0;
			goFrame.trailTimer = 0;
			goFrame.offsetY2 = !flag ? 0 : layer;
		}
	}
	static public void showMessage(String msg1, int code) {
		Sprite.obtainSimple(59, 3, 0);
		Sprite s = Sprite.obtainNamed(59, "Y0 O" + code + "SetFont(mini) SetColor(ffffffff) Sx0 (Sx+2 PT0Q)8 (PT0Q)150 SetAlpha(1) (SetAlpha(-0.05) PT0Q)20 ..,");
		s.texts[0] = msg1;
	}
	static public void emitTrail(GameState2 n) {
		int i1;
		float alp = 1f;
		// With maxHp 3, df is 0.25 and the copies get alpha 0.75, 0.5 and 0.25. Alpha never
		// reaches zero.
		float df = 1f / (n.maxHp + 1);
		alp -= df;
		// Start one cell behind layer, wrapping to the last of the nextRow cells.
		i1 = n.layer - 1;
		if (i1 < 0) {
			i1 = n.nextRow - 1;
		}
		// walk the ring buffer backwards, fading each older trail copy
		for (int i2 = 0; i2 < n.maxHp; i2++, alp -= df) {
			Sprite2 spr1 = n.cells[i1];
			float[] f1 = spr1.tint;
			float[] f2 = n.scales;
			f1[0] = f2[0]; f1[1] = f2[1]; f1[2] = f2[2]; f1[3] = f2[3] * alp;
			spr1.count = 200;
			// Copies beyond the 100-entry draw queue are dropped.
			if (GameState.queuedCount < 100) {
				GameState.drawQueue[GameState.queuedCount++] = spr1;
			}
			if (--i1 < 0) {
				i1 = n.nextRow - 1;
			}
		}
	}
	static public void spawnScoreEffect(GameState2 goFrame, float points) {
		if (GameState.current.progress.minLevel > GameState.current.progress.width || GameEngine.noEffects) {
			return;
		}
		int i1;
		// For example, points 3 at level 100 with count 1 give 3 * 1.4 / 3 = 1.4, which is index
		// 1. Above difficulty 250 the value shrinks further: difficulty 350 divides it by 2.5.
		float fi = points * (GameState.current.progress.width <= 1200?(1f + GameState.current.progress.count * 0.4f):1.4f) / 3f;
		if (GameState.current.difficulty > 250) {
			fi /= 1.5f + (GameState.current.difficulty - 250) / 100f;
		}
		if (fi < 0.25f) {
			return;
		}
		i1 = Math.min(GameState.bonusValues.length - 1, (int)fi);
		SpriteState p2 = GameState.players[goFrame.count ^ 1].slots[0];
			float px = goFrame.velocity.x;
			// Spawns at the opponent's x when the recorded position is more than 50 away from
			// them.
			if (Math.abs(px - p2.posX) > 50) {
				px = p2.posX;
			}
			setSpriteParams(px, goFrame.velocity.y,
				goFrame.slots[0].zIndex, i1, 1);
	}
	static public final void setAnimationFrame(GameState2 goFrame, int index) {
		goFrame.kills = index;
		goFrame.statIndices = GameState.statIndexTable[goFrame.kills];
		// opacity depends on nudge, so it must be set after it.
		goFrame.mass = goFrame.placement.values[goFrame.statIndices[0]]*8;
		goFrame.nudge = goFrame.placement.values[goFrame.statIndices[1]]*8;
		goFrame.opacity = goFrame.placement.values[4]*8 + goFrame.nudge;
	}
	static public void addScore(float points) {
		int i1;
		// A penalty is ignored once weight is already zero. Below, weight is clamped at zero but
		// ratio is not.
		if (GameState.current.progress.weight == 0 && points < 0) {
			return;
		}
		// The 1.5x boost is capped at 20, so with this item the points > 20 branch below is never
		// taken.
		if (GameState.current.progress.equipment[5] == 105) {
			points = Math.min(20.0f, points * 1.5f);
		}
		GameState.current.progress.weight += points;
		GameState.current.progress.ratio += points;
		if (points < 0) {
			if (GameState.current.progress.weight < 0) {
				GameState.current.progress.weight = 0;
			}
			GameState.current.progress.width = (int)(GameState.current.progress.weight / 20f);
			GameState.current.levelText = String.format(GameState.translate("LEVEL %d"), GameState.current.progress.width);
			return;
		} else if (points > 20) {
			GameState.current.progress.width = (int)(GameState.current.progress.weight / 20f);
			GameState.current.levelText = String.format(GameState.translate("LEVEL %d"), GameState.current.progress.width);
			playSfx(26);
			return;
		} else if (GameState.current.progress.weight >= GameState.current.progress.width * 20 + 20){
			GameState.current.progress.width++;
			// Level 40 gives i1 = 1. A world change happens only on every 20th level with an
			// in-range table row and a non-negative unlock entry.
			i1 = GameState.current.progress.width / 20 - 1;
			int byteId = -1;
			if (i1 >= 0 && i1 < (GameState.worlds.length - 1) * 10) {
				byteId = GameState.levelTable[i1][0];
			}
			boolean validE2 = false;
			if (GameState.current.progress.width % 20 == 0 && i1 >= 0 && i1 < (GameState.worlds.length - 1) * 10 && byteId >= 0 && GameState.unlockTable[byteId] >= 0) {
				validE2 = true;
			}
			GameState.current.levelText = String.format(GameState.translate("LEVEL %d"), GameState.current.progress.width);
			Sprite.obtainSimple(60, 3, 0);
			if (validE2) {
				GameState.current.progress.count = GameState.levelTable[i1][1];
				GameState.current.progress.reserved = GameState.levelTable[i1][3];
				playSfx(14);
				if (GameState.current.mode == 1041) {
					ScreenFx.setFadeAlpha(-1f/30f);
					GameState.runScript("SetShader(neg) setShader(neg) SetBgShader(neg) SCX120 SCY80Z460 Ss0 (Ss+0.5 IP121Q)8 w100 W100 (Ss+0.01 IP121Q)95 (Ss-1.2 IP121Q)5 Ss0 SetShader(0) setShader(0) SetBgShader(0) SetMenu(3) .   ", -1);
					if (GameState.current.progress.reserved == 1) {
						GameState.current.progress.energy = 0;
					}
				}
			} else {
				playSfx(26);
				Sprite s = Sprite.obtainNamed(60, "Y0 Y-40 X0 A-320 SetFontColor(FFFFFFFF) SetFont(clrfnt) Sx16 (A+40 PT0Q)8 (Sx+0.05 PT0Q)40 (Sx-4 PT0Q)4 Sx0 .., ");
				s.texts[0] = GameState.current.levelText;
			}
		}
	}
	static public void startStage(int index) {
		// index is 1-based, and stageIndex is 0-based.
		GameState.stageIndex = index - 1;
		GameMenu.countdown = 30000;
		GameMenu.changeScreen(2);
	}
	static public final void showBanner(String msg1) {
		playSfx(28);
		ScreenFx.setFadeAlpha(-1f/30f);
		Sprite.obtainSimple(60, 3, 0);
		Sprite.obtainNamed(60, "T0='" + msg1 + "' SetFontColor(FF0000FF) SetShader(neg) setShader(neg) SetBgShader(neg) Y0 Y-20 X0 A-320 SetFont(red) Sx20 (A+40 PT0Q)8 w100 W100 (Sx+0.05 PT0Q)100 (Sx-4 PT0Q)4 Sx0 SetShader(0) setShader(0) SetBgShader(0) (Q)50 SetFState(2) setFState(2) ..,    ");
	}
}
