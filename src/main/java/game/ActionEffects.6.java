package game;

import game.sprite.Sprite;

/**
 * Hit resolution that reads and writes the fighters in GameState.attacker and GameState.defender
 * instead of taking parameters, so both must be set before resolveHit runs.
 */
public class ActionEffects extends GameLoader {
	public static Element[][] elementGrid;

	// Resolves the attacker's current hit against the defender: a clash with the defender's own
	// attack, a block, a clean hit or a guard break, followed by the gauge and score updates.
	public static final void resolveHit() {
		// Cleared first so that every early return below leaves the defender with tag 0.
		GameState.defender.tag = 0;
		Actor attack = GameState.attacker.unitRef;
		if (attack == null) {
			return;
		}
		Unit unit = attack.extra;
		unit.kindS = 0;

		Fighter defender = GameState.defender;
		Actor guard = defender.slots[0];
		Actor template = unit.template;
		// When the template has a texture this is a clash between two attacks. The branch always
		// returns, so none of the block or hit logic below runs.
		if (template.textureIndex > 0) {
			if (template.minFilter > 0) {
				float[] templateMatrix = template.matrix;
				// Java binds && tighter than ||, so this reads as matrix[11] == 1, or matrix[11]
				// == 0 together with a textured attack.
				if (templateMatrix[11] == 1.0F || templateMatrix[11] == 0.0F && attack.textureIndex > 0) {
					float pending;
					if (template.extra.hpScale >= 1.0F) {
						attack.extra.defS = 2;
						int queued = attack.minFilter;
						if (queued > 0) {
							attack.cursor = queued;
							attack.script = attack.tag;
							attack.indices[0] = -1;
							attack.weights[0] = -1.0F;
							attack.blendMode = 0;
							attack.minFilter = -1;
							pending = attack.matrix[11];
						} else {
							pending = 0.0F;
						}
					} else {
						pending = 0.0F;
					}

					template.cursor = template.minFilter;
					template.script = template.tag;
					template.indices[0] = -1;
					template.weights[0] = -1.0F;
					template.blendMode = 0;
					template.minFilter = -1;
					if (template.matrix[11] == 1.0F || pending > 0.0F) {
						// Truncates toward zero. For example, hpScale 1.6 gives clashLevel 2 and a
						// hold of 4 for both sides.
						int clashLevel = (int) (attack.extra.hpScale + 1.0F);
						float hold = clashLevel * 2;
						GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, 0, attack.zIndex);
						applyHitThreshold(GameState.attacker, attack, hold, false);
						applyHitThreshold(GameState.defender, template, hold, false);
						// Chained assignment: the attacker's slot 0 gets the depth first, and the
						// same value is then copied to the defender's slot 0.
						float depth = GameState.attacker.slots[0].depth = clashLevel;
						GameState.defender.slots[0].depth = depth;
						template.extra.hpScale = 0.0F;
						GameLoader.playSound(6);
					}
				}
			}
			return;
		}

		// Each of these checks ends the call without counting the hit, so focus is not incremented
		// and no state changes.
		if (defender.unitX > 0.0F) {
			Fighter attacker = GameState.attacker;
			if (attacker.unitX == 0.0F || attacker.posY <= GameState.defender.posY) {
				return;
			}
		}
		if (attack.extra.levelS == 1 && GameState.defender.velocityY > 0.0F) {
			return;
		}
		if (attack.extra.levelS == 2 && GameState.defender.width > 0.0F) {
			return;
		}
		if ((attack.extra.spdS & 2) != 0 && GameState.defender.posX2 > 0.0F) {
			return;
		}
		// The low four bits of atkS hold the attack level, from 0 to 15.
		int attackLevel = attack.extra.atkS & 0xf;
		Fighter attacker = GameState.attacker;
		attacker.focus++;
		if ((attacker.order & 0x400) != 0) {
			attacker.variant = 3;
		}

		// If neither the texture test nor the level test passes, or the guard's hpScale is not
		// above attacker.iconId, nothing further happens. No gauge is added and stats are not
		// copied.
		if ((attack.textureIndex > 0 && attack.matrix[11] == 0.0F || attackLevel >= (guard.extra.atkS & 0xf))
				&& guard.extra.hpScale > GameState.attacker.iconId) {
			Unit hit = attack.extra;
			float power = hit.mpScale;
			Fighter target = GameState.defender;
			int guardMode;
			if ((target.order & 0x201) == 0 && (hit.atkS & 0x40) == 0 && !hit.flagS) {
				if ((target.visible || target.state == 59 || target.state == 9 && guard.matrix[5] != 0.0F)
						&& (guard.posY == 10.0F && BattleRules.findOpponentTarget(GameState.defender, GameState.attacker, true) != null)) {
					applyMove(GameState.defender, 59, GameState.defender.tier == 0);
					guard.zIndex = -GameState.attacker.slots[0].zIndex;
					if (GameState.defender.flags[8]) {
						GameState.defender.tier = 2;
					} else {
						GameState.defender.tier = 1;
					}
				}
				guardMode = GameState.defender.tier;
			} else {
				guardMode = 0;
			}

			float chipDamage = (GameState.attacker.page & 8) > 0 && guardMode < 64 ? attack.extra.zS : 0.0F;
			int blockLevel;
			float powerCost;
			if (GameState.match.pressedKey == 32 && GameState.defender.visible && GameState.defender.frames == 3) {
				if (GameState.defender.height >= 24.0F) {
					blockLevel = GameLoader.randomRangeSeeded(1, 3);
				} else {
					blockLevel = 1;
				}

				GameState.defender.flags[GameState.defender.index] = attack.extra.levelS == 1;
				if (!GameState.defender.flags[GameState.defender.index]) {
					MatchFlags.fighterMasks[GameState.defender.count] &= ~(1 << GameState.defender.index - 1);
				}

				powerCost = 0.0F;
			} else if (!GameState.demoMode && GameState.defender.textUtil.kind != 5
					|| GameState.defender.count != GameState.humanPlayer || !GameState.defender.visible) {
				// The int cast truncates first, so the thresholds work out to 0–5 for level 1,
				// 6–10 for level 2, 11–17 for level 3, and 18 or more for no block.
				int distance = (int) (GameState.defender.groupIndex - guard.matrix[15]);
				if (GameState.defender.state == 9) {
					if (distance <= 5) {
						blockLevel = 1;
					} else {
						float timing = distance;
						if (timing < 10.5F) {
							blockLevel = 2;
						} else if (timing < 17.5F) {
							blockLevel = 3;
						} else {
							blockLevel = 0;
						}
					}

					// A positive aux0 forces level 2, which is the counter block. It overrides the
					// timing above and skips the gauge check at the failure test below.
					if (GameState.defender.aux0 > 0) {
						blockLevel = 2;
					}
				} else {
					blockLevel = 0;
				}

				if (blockLevel > 0) {
					Sprite sprite = GameState.defender.sprite;
					if (sprite != null && sprite.tags[5] == 'p') {
						blockLevel = 1;
					}
				}

				int stance = (int) GameState.defender.slots[0].matrix[1];
				if (blockLevel == 2) {
					powerCost = 16.0F;
				} else if (blockLevel == 3) {
					powerCost = 24.0F;
				} else {
					powerCost = 0.0F;
				}

				// Stance 0 cannot block attacks with levelS 1, and stance 1 cannot block attacks
				// with levelS 2. Those pairs fall through to an unblocked hit.
				if ((stance != 0 || attack.extra.levelS != 1) && (stance != 1 || attack.extra.levelS != 2)) {
					// A power block fails when defender.height is below its cost, which is 16 for
					// level 2 and 24 for level 3. It then drops to an unblocked hit.
					if (blockLevel > 1 && GameState.defender.height < powerCost && GameState.defender.aux0 == 0) {
						GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, 6, attack.zIndex);
						Hud.showText(GameState.localize("Block Failed"), GameState.defender.count == 1, 1);
						blockLevel = 0;
					}
				} else {
					blockLevel = 0;
				}
			} else {
				blockLevel = 1;
				powerCost = 0.0F;
			}

			// An attack with flagR skips the block even when blockLevel is above 0. The hit path
			// then shows "UNBLOCKABLE".
			if (!attack.extra.flagR && blockLevel > 0) {
				if (GameState.defender.textUtil.kind == 6) {
					guard.matrix[0] = 1.0F;
				}

				float stanceValue;
				if (guard.posY > 10.0F) {
					stanceValue = 2.0F;
				} else {
					stanceValue = GameState.defender.flags[GameState.defender.index] ? 1.0F : 0.0F;
				}
				guard.matrix[1] = stanceValue;
				guard.matrix[5] = 1.0F;
				applyMove(GameState.defender, 9, true);
				attack.extra.defS = 2;
				attack.extra.atkS = 0;
				if (attack == GameState.attacker.slots[0]) {
					GameState.attacker.tier = 0;
				}
				GameState.attacker.slots[0].extra.tierS = 4;
				boolean neutral = GameState.defender.sprite == GameState.match.neutralSprite;

				// blockLevel is 1 to 3 here, so blockFlashes indices 0 to 2 cover timed blocks and
				// index 3 is reserved for the counter block.
				Hud.flash(GameState.defender, GameState.defender.aux0 > 0 ? GameState.blockFlashes[3] : GameState.blockFlashes[blockLevel - 1], 0.04F, 1.0F, 0.0F);
				if (GameState.defender.aux0 > 0) {
					GameLoader.playSound(1200);
					Hud.showText(GameState.localize("Counter Block!"), GameState.defender.count == 1, 3);
					GameState.match.meter += 1.0F;
					if (neutral) {
						spawnScoreEffect(GameState.attacker, 9.0F);
					}
					// A counter block costs no gauge, because the deduction below only applies
					// while powerCost is positive.
					powerCost = 0.0F;
				} else if (blockLevel > 1) {
					Hud.showText(GameState.localize("Power Block"), GameState.defender.count == 1, 2);
					if (neutral) {
						spawnScoreEffect(GameState.attacker, 3.0F);
					}
				} else {
					Hud.showText(GameState.localize("Block"), GameState.defender.count == 1, 1);
					if (neutral) {
						spawnScoreEffect(GameState.attacker, 6.0F);
					}
				}

				int attackerState = GameState.attacker.state;
				if (attackerState >= 16 && attackerState < 27 || attackerState >= 33 && attackerState <= 41 || attackerState == 70) {
					GameState.attacker.aux0 = GameState.attacker.state;
				}

				// Cleared after use so that a counter block applies only once.
				GameState.defender.aux0 = 0;
				if (powerCost > 0.0F) {
					addGauge(GameState.defender, -powerCost);
				}
				if (blockLevel == 1) {
					addGauge(GameState.defender, 1.0F);
				}
				addComboTime(GameState.defender, 2.0F);
				GameState.defender.blockStreak++;
				GameState.attacker.blockedCount++;
				GameState match = GameState.match;
				match.blockCount++;
				match.meter += blockLevel > 1 ? 0.5F : 1.0F;
				int streak = GameState.defender.blockStreak;
				// The low 12 bits count blocks and bit 0x4000 marks the bonus as awarded. It
				// therefore fires once, on the 21st block.
				if ((streak & 0xfff) > 20 && (streak & 0x4000) == 0) {
					GameState.defender.blockStreak = streak | 0x4000;
					if (GameState.match.meter > 0.0F) {
						GameState.match.meter += 5.0F;
					}
					Hud.showText(GameState.localize("Blockmaster here!"), GameState.defender.count == 1, 3);
				}

				GameState.playAnimation(GameState.defender, 12, -1);
				int blockStun = blockLevel > 1 ? 30 : 24;
				Fighter blocker = GameState.defender;
				blocker.hitPoints = 4;
				// hitPoints must be set before this line because mass reads it. The result is 24 -
				// 7 - 4 = 13 for a level-1 block and 19 for a power block, with unitX set to 26 or
				// 32.
				blocker.mass = blockStun - 7 - blocker.hitPoints;
				blocker.unitX = blockStun + 2;
				applyHitThreshold(GameState.attacker, attack, blockStun, true);
				GameLoader.playSound(21);
				GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, 13, attack.zIndex);
				// blockLevel is 1 to 3 here, so index 0 of blockDamageScale is never used on this
				// path.
				float blockDamage = GameState.blockDamageScale[blockLevel] / GameState.defender.placement.defense * power;
				calculateDamage(GameState.attacker, GameState.defender, attack, blockDamage, 2);
				MoveEvents.checkMoveFinished(GameState.defender, 37);
				MoveEvents.checkMoveFinished(GameState.defender, guard.posY > 10.0F ? 98 : 66);
			} else if (((guardMode & 1) == 0 || attack.extra.levelS == 1) && ((guardMode & 2) == 0 || attack.extra.levelS == 2)
					&& (guardMode & 3) != 3) {
				attack.extra.defS = 1;
				GameState.attacker.aux2 = GameState.attacker.state;
				boolean forced = GameState.match.pressedKey == 32 && (GameState.inputMask.bits & 1 << GameState.attacker.count) != 0;

				// Bit 4 of tierS is dropped for attacks below level 3 or for chained attacks, so
				// those hits cannot become the stronger counter.
				if ((guard.extra.tierS & 4) != 0 && ((attack.extra.atkS & 0xf) < 3 || attack.wrapMode != 0)) {
					guard.extra.tierS &= ~4;
				}

				if (GameState.defender.state == 32 || (guard.extra.tierS & 5) != 0) {
					forced = true;
				}

				if (!forced) {
					Sprite sprite = GameState.attacker.sprite;
					if (sprite != null && sprite.tags[5] == 'o') {
						forced = GameLoader.randomRange(0, 100) < (!GameState.defender.active ? 20 : 50);
					}
				}

				if (GameState.attacker.closed && attack.vAlign == 0) {
					GameState.match.meter += 0.75F;
				}

				if ((!GameState.defender.visible || forced) && GameState.attacker.strength == 0) {
					if (forced || GameState.defender.page > 0 && guard.extra.hpScale > 0.0F) {
						if (attack.extra.hpScale > 4.0F) {
							GameState.match.cameraMode = 3;
						}

						// Sets kindS to 1, or to 5 when the guard still has bit 4 of tierS. The
						// bit-4 test below and the multipliers that follow depend on this value.
						attack.extra.kindS = guard.extra.tierS & 4 | 1;
						GameState.attacker.closed = true;
						addComboTime(GameState.attacker, 1.0F);
						GameState.playAnimation(GameState.attacker, 11, -1);
						GameState.attacker.level += 5;
						forced = true;
					}

					if ((attack.extra.kindS & 4) != 0) {
						GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, 13, attack.zIndex);
						GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, 6, attack.zIndex);
						GameState.showText("ScShake(10) SetColor(802020F0) ( Z250 Rect() Q)20 ScShake(0) .  ", -1);
					}
				}

				int defenderState = GameState.defender.state;
				if ((GameState.defender.page & 4) == 0 && defenderState != 2 && guardMode != 2 && (guard.extra.tierS & 2) == 0
						&& (defenderState != 54 || guard.matrix[5] != 1.0F)) {
					if ((defenderState == 54 || defenderState == 55 || defenderState == 64) && guard.matrix[5] == 2.0F) {
						guard.matrix[5] = 2.0F;
					} else {
						guard.matrix[5] = 0.0F;
					}
				} else {
					guard.matrix[5] = 1.0F;
					attack.extra.wS *= 1.15F;
					attack.extra.xS *= 1.25F;
				}

				// Counter hits lengthen the hit
				int kind = attack.extra.kindS;
				// For kind 1, wS and xS are multiplied by 1.5 and tS by 1.25. For any other kind
				// (5), wS is doubled and tS is multiplied by 4.
				if (kind != 0) {
					if (kind == 1) {
						attack.extra.wS *= 1.5F;
						attack.extra.tS *= 1.25F;
						attack.extra.xS *= 1.5F;
					} else {
						attack.extra.wS *= 2.0F;
						attack.extra.tS *= 4.0F;
					}
				}

				float duration = attack.extra.wS;
				// Divides by wS, so wS is assumed to be non-zero.
				GameState.attacker.speedScale = -attack.extra.xS * 1.33F / duration;
				GameState.defender.speedScale = GameState.attacker.speedScale;
				guard.matrix[2] = attack.extra.tS;
				// Rounds up: a wS of 9 gives 5. Both slots receive the same value because duration
				// equals wS.
				guard.matrix[3] = (int) Math.ceil(duration * 0.5F);
				guard.matrix[4] = (int) Math.ceil(attack.extra.wS * 0.5F);

				// When defender.order has bit 1 set, damage is applied here. The early return
				// below also skips the gauge, hit counting and stats copy at the end.
				if ((GameState.defender.order & 1) != 0) {
					calculateDamage(GameState.attacker, GameState.defender, attack, power, 3);
					Fighter locked = GameState.defender;
					if (locked.speed >= 0.0F
							&& (locked.yIndex < 2 || attack.hAlign < Math.min(GameState.attacker.phase == 2 ? 1 : GameState.defender.yIndex - 1, 3) && !forced && attack.wrapMode < 5)
							&& GameState.defender.page >= 0) {
						attack.extra.defS = 2;
						attack.extra.kindS = 0;
						attack.hAlign++;
						guard.depth = guard.matrix[2];
						GameLoader.playSound(6);
						applyHitThreshold(GameState.attacker, attack, attack.extra.wS, true);
						applyHitThreshold(GameState.defender, attack, attack.extra.wS, true);
						GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, GameState.defender.state == 9 ? 3 : 2, attack.zIndex);
						return;
					}

					guardMode = 0;
				} else {
					if ((GameState.attacker.order & 0x400) != 0) {
						GameState.attacker.variant = 3;
					}
				}

				applyHitThreshold(GameState.attacker, attack, attack.extra.tS, true);

				if (GameState.defender.state != 8) {
					if (attack.extra.costS > 0) {
						GameState.defender.hue = attack.extra.costS;
						GameState.defender.groupName = attack.extra.nameS;
						GameState.defender.tag = 64;
						GameState.defender.unitName = attack.extra.iconS;
						guard.matrix[5] = 0.0F;
						GameState.defender.applyEvent(3, GameLoader.randomRangeSeeded(1, 3));
						if (attack.extra.kindS != 0) {
							applyHitThreshold(GameState.defender, GameState.defender.slots[0], attack.extra.tS, false);
						}
					} else {
						GameState.defender.tag = 54;
					}

					if (GameState.attacker.heading > 1) {
						if (GameState.settings.popupLevel == 1) {
							Hud.showText(GameState.localize("Counter-Link"), GameState.attacker.count == 1, 1);
						}

						GameState.attacker.group = 0;
					} else if (GameState.attacker.group >= 0) {
						int side = GameState.defender.xIndex;
						if (side != 0 && GameState.defender.flags[side]) {
							if (GameState.settings.popupLevel == 1) {
								Hud.showText(GameState.localize("Cross-Up"), GameState.attacker.count == 1, 3);
							}

							GameState.defender.xIndex = 0;
							if (GameState.match.meter > 0.0F) {
								GameState.match.meter += 2.0F;
							}
						}
					} else {
						if (GameState.attacker.strength > 0 && !GameState.attacker.paused) {
							if (GameState.settings.popupLevel == 1) {
								Hud.showText(GameState.localize("Link"), GameState.attacker.count == 1, 1);
							}

							GameState.attacker.level++;
						}

						GameState.attacker.group = 0;
					}

					GameState.attacker.heading = 0;
					if (GameState.defender.tag == 54 || GameState.defender.tag == 64) {
						GameState.defender.bias = 0.0F;
					}
				}

				int counterKind = attack.extra.kindS;
				if (counterKind != 0) {
					if (counterKind == 1) {
						// For example, a speed of 40 gives 6 + 7 = 13, plus baseValue.
						attack.extra.weightS = (100.0F - GameState.attacker.speed) * 0.1F + 7.0F + GameState.attacker.placement.baseValue;
					} else {
						// The cost term caps at 20. A cost of 3 gives 15 + 5 = 20 plus baseValue,
						// and any cost of 4 or more gives 25 plus baseValue.
						attack.extra.weightS = Math.min(20, GameState.attacker.cost * 5) + 5 + GameState.attacker.placement.baseValue;
					}
				}

				float guardY = guard.posY;
				// Only applies while posY is below 20. It lifts posY past the 10 threshold used by
				// the block checks: 11 becomes 13.5 and 5 becomes 12.5.
				if (guardY < 20.0F && (guardY > 10.0F || (attack.extra.atkS & 0x80) != 0 || GameState.defender.paused)) {
					guard.posY = Math.max(12.5F, guard.posY + 2.5F);
				}

				if (GameState.attacker.iconId < -1 && attack.extra.kindS == 0 && attack.textureIndex == 0
						&& ((GameState.attacker.page & 1) != 0 || GameState.attacker.locked)) {
					GameState.attacker.iconId = -1;
				}

				if ((GameState.attacker.order & 0x400) != 0) {
					GameState.attacker.iconId = -2;
				} else if (GameState.defender.mode >= 0.0F && attack.wrapMode == 0) {
					int stunKind = attack.extra.kindS;
					float stunGain;
					if (stunKind != 0) {
						// Counter hits multiply speedS by 1.1 or 1.5. Without a counter, the gain
						// is zero when matrix[5] is 2 or more (or NaN), and 0.75 × speedS
						// otherwise. A locked attacker halves the result.
						stunGain = attack.extra.speedS * (stunKind == 1 ? 1.1F : 1.5F);
					} else if (!(guard.matrix[5] < 2.0F)) {
						stunGain = 0.0F;
					} else {
						stunGain = attack.extra.speedS * 0.75F;
					}

					float scaledGain = GameState.attacker.locked ? stunGain * 0.5F : stunGain;
					Fighter stunned = GameState.defender;
					stunned.mode += scaledGain;
					if (stunned.mode > stunned.placement.stunLimit && stunned.speed > 0.0F) {
						GameState.attacker.level += 5;
						// A mode of -1 fails the mode >= 0 check above, so stun stops building
						// until something else resets mode.
						GameState.defender.mode = -1.0F;
						Hud.showText(GameState.localize("STUN"), GameState.defender.count == 1, 2);
						GameState.defender.tag = 10;
						GameState.attacker.pivot = Math.max(0.5F, GameState.attacker.pivot);
						updatePercentText();
						GameMenu.appendOutput("K", 10);
						GameLoader.playSound(11);
						if (attack.extra.defS == 1) {
							attack.extra.defS = 2;
						}
					}
				}

				int sparkId = attackLevel > 3 ? 0 : 1;
				if (guardMode > 0 || attack.extra.flagS) {
					if (attack.extra.flagS) {
						Hud.showText(GameState.localize("UNGUARDABLE"), GameState.attacker.count == 1, 3);
					}
					sparkId = 6;
				}

				if (blockLevel > 0 && attack.extra.flagR) {
					Hud.showText(GameState.localize("UNBLOCKABLE"), GameState.attacker.count == 1, 3);
					GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, 6, attack.zIndex);
				}

				GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, sparkId, attack.zIndex);
				int attackFlags = attack.extra.atkS;
				// Bit 0x10 picks the alternate sounds, and 0x10 together with 0x20 picks sound 3.
				if ((attackFlags & 0x10) == 0) {
					if (attackLevel > 1) {
						GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, 10, attack.zIndex);
					}

					if (attackLevel > 3) {
						GameLoader.playSound(GameLoader.randomRangeSeeded(0, 1) + 1);
					} else {
						GameLoader.playSound(0);
					}
				} else if ((attackFlags & 0x30) == 48) {
					GameLoader.playSound(3);
				} else {
					GameLoader.playSound(4);
				}
			} else {
				attack.extra.defS = 2;
				// Guarded hit: uS and vS are rounded up. vS must be non-zero for the speedScale
				// division below.
				GameState.defender.hitPoints = (int) Math.ceil(attack.extra.uS);
				GameState.defender.mass = (int) Math.ceil(attack.extra.vS);
				GameState.defender.visible = false;
				GameState.attacker.speedScale = -attack.extra.yS / attack.extra.vS;
				GameState.defender.speedScale = GameState.attacker.speedScale;
				applyHitThreshold(GameState.attacker, attack, attack.extra.uS, true);
				calculateDamage(GameState.attacker, GameState.defender, attack, chipDamage, 1);
				GameLoader.playSound((attack.extra.atkS & 0x10) != 0 ? 6 : 5);
				GameState.spawnEffect(GameState.attacker.velocity.x, GameState.attacker.velocity.y, GameState.defender.state == 9 ? 3 : 2, attack.zIndex);
				MoveEvents.checkMoveFinished(GameState.defender, 33);
			}

			// Gauge is granted only on the first hit of a non-chained attack. With pivot 0.4 and
			// meterS 10, gaugeScale is 0.6 and gaugeGain is 6. The attacker gets 3.6 on a clean
			// hit and 1.8 otherwise. The defender gets 1.8, halved to 0.9 unless defS is 1.
			if (attack.hAlign == 0 && attack.wrapMode == 0) {
				float gaugeScale = Math.max(0.1F, Math.min(GameState.attacker.pivot * 1.5F, 1.0F));
				float gaugeGain = attack.extra.meterS * 0.6F;
				if (GameState.defender.page >= 0 || GameState.defender.slots[0].matrix[5] != 2.0F) {
					addGauge(GameState.attacker, attack.extra.defS == 1 ? gaugeGain * gaugeScale * 1.0F : gaugeGain * gaugeScale * 0.5F);
				}

				float defenderScale = GameState.attacker.boost > 3 ? 2.5F : gaugeScale * 0.5F;
				float defenderGain = gaugeGain * defenderScale;
				addGauge(GameState.defender, attack.extra.defS != 1 ? defenderGain * 0.5F : defenderGain);
			} else if (GameState.attacker.boost > 3) {
				// Later hits with boost above 3 shrink with each hit: meterS × 2.5 / (hAlign + 1).
				addGauge(GameState.defender, attack.extra.meterS * 2.5F / (attack.hAlign + 1.0F));
			}

			// hAlign counts every connection of this attack. vAlign counts clean hits only, so the
			// bonuses below fire on the first clean hit only.
			attack.hAlign++;
			Unit result = attack.extra;
			if (result.defS == 1) {
				attack.vAlign++;
				if (attack.vAlign == 1) {
					int chain = attack.wrapMode;
					if (chain != 0) {
						if (chain < 5) {
							int texture = attack.textureIndex;
							if (texture < 2 || texture >= 7) {
								Fighter scorer = GameState.attacker;
								scorer.level += scorer.bonusLevel;
								scorer.bonusLevel = 0;
								GameState match = GameState.match;
								match.comboCount++;
								if (match.meter > 0.0F) {
									// Only applied while the meter is positive. A wrapMode of 3
									// adds ceil(1.5) + 2 = 4.
									match.meter = (float) (Math.ceil(attack.wrapMode * 0.5F) + 2.0 + match.meter);
								}
							}
						}
					} else {
						int speedFlags = result.spdS;
						if ((speedFlags & 1) != 0) {
							GameState.attacker.level += 5;
						} else if ((speedFlags & 8) != 0) {
							GameState.attacker.level += 10;
						}
					}
				}

				// The default is 0.05. States 19 and 23 have no entry of their own and keep it.
				// Each state matches at most one of the three chains below.
				float recoil = 0.05F;
				int state = GameState.attacker.state;
				if (state >= 16 && state <= 26) {
					if (state == 18) {
						recoil = 0.08F;
					} else if (state == 17) {
						recoil = 0.05F;
					} else if (state == 16) {
						recoil = 0.04F;
					}

					if (state == 22) {
						recoil = 0.1F;
					} else if (state == 21) {
						recoil = 0.05F;
					} else if (state == 20) {
						recoil = 0.04F;
					}

					if (state != 26) {
						if (state == 25) {
							recoil = 0.05F;
						} else if (state == 24) {
							recoil = 0.04F;
						}
					} else {
						recoil = 0.04F;
					}
				} else if (state == 70) {
					recoil = 0.04F;
				}

				GameState.attacker.recoil = (GameState.attacker.order & 0x400) != 0 ? recoil * 1.75F : recoil;
			}

			GameState.defender.stats.copyFrom(GameState.attacker.unitRef);
		}
	}
}
