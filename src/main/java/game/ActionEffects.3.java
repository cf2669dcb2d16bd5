package game;

import app.debug.ServerConnection;
import app.save.InternedName;

// Works out how much damage an attack deals to its target, applies it, and triggers the
// related effects and status updates.
public class ActionEffects extends Engine {
    public static final float calculateDamage(
      Fighter actorChar, Fighter victimChar, Actor hitDef, float damage, int hitType) {
        if (actorChar.gold == 2 || actorChar.gold == 3) {
            return 0.0f;
        }
        // Applied before the negative check, so in practice mode a count 0 attacker always deals a
        // fixed positive amount.
        if (Game.practiceMode && actorChar.count == 0) {
            if (Game.instance.stageId == 1041) {
                damage = 32.0f;
            } else {
                damage = 50.0f;
            }
        }
        // On negative damage, a victim with gold 1 is healed, capped at 100, and 0 is returned;
        // any other victim gets the negative value back without any health change.
        if (damage < 0.0f) {
            if (victimChar.gold == 1) {
                victimChar.speed -= damage;
                if (victimChar.speed > 100.0f) {
                    victimChar.speed = 100.0f;
                }
                damage = 0.0f;
            }
            return damage;
        }
        float sum = 0.0f;
        // This flag is consumed once: it is cleared here, and hitType is forced to 0 so that the
        // mode 5 branch below runs the full finishing path.
        if ((actorChar.order & 8192) != 0 && damage > 0.0f && actorChar.depth == 6) {
            hitDef.mode = 5;
            if (victimChar.state == 59 || victimChar.state == 9) {
                applyMove(victimChar, 54, true);
            }
            setStateFlags(actorChar, 8192, false);
            hitType = 0;
        }
        // Only the first matching flag applies its multiplier. Damage 10 with flag 4 against a
        // phase 2 victim gives 10.5, then 12.075 after the phase 2 bonus below.
        if ((actorChar.order & 4) != 0 && damage > 0.0f) {
            if (victimChar.phase == 2) {
                damage = damage * 1.05f;
            } else if (actorChar.yIndex > 0 && actorChar.active) {
                damage = damage * 1.25f;
            } else {
                damage = damage * 1.5f;
            }
            if (hitType == 0) {
                Playback.flash(
                  victimChar,
                  Game.color(0.8f, 0.0f, 0.0f, 1.0f),
                  hitDef.attack.height == 1 ? 0.1f : 0.2f, 1.0f, 0.0f);
            }
        } else if ((actorChar.order & 0x1000) != 0) {
            damage = damage * 0.55f;
        } else if ((victimChar.order & 1) != 0
          && (victimChar.yIndex < 2 || actorChar.phase == 2)) {
            damage = damage * 0.6f;
        } else if ((actorChar.order & 0x400) != 0) {
            damage = damage * 0.7f;
        }
        if (victimChar.phase == 2) {
            damage = damage * 1.15f;
        }
        float scaledDamage = damage * actorChar.placement.damageScale;
        damage = scaledDamage;
        // hitType 1 skips combo scaling and table weighting, so the scaled damage is applied as it
        // is.
        if (hitType == 1) {
            int guardRank = Engine.randomRangeSeeded(0, 3);
            if ((hitDef.attack.posY & 15) > 2) {
                victimChar.applyEvent(1060 + (guardRank & 1), 1);
            }
            if (victimChar.gap < 1.0f) {
                victimChar.gap = 40.0f;
            }
            BinaryStream.finishCombo(victimChar, actorChar);
        } else {
            if (actorChar.strength == 0 && hitType == 0) {
                victimChar.posX2 = victimChar.speed;
                victimChar.hasFocus = false;
            }
            sum = actorChar.rotation * actorChar.pivot;
            // the combo scaling never drops below this floor
            float comboScale = (hitDef.mode != 0) ? 0.25f : 0.1f;
            if (sum <= comboScale) {
                if (hitType == 0) {
                    actorChar.hitPoints += 1;
                    if (actorChar.hitPoints == 3) {
                        Playback.showPopup(InternedName.intern("Fury Warning"), actorChar.count == 1, 2);
                    } else if (actorChar.hitPoints > 5
                      && ((actorChar.hitPoints - 3 - 3) + 1) % 3 == 0) {
                        Playback.showPopup(InternedName.intern("Fury Bonus"), victimChar.count == 1, 2);
                    }
                }
            } else {
                comboScale = sum;
            }
            // Truncated percentage of the scaled damage before table weighting, shown in
            // parentheses in the status text.
            int scaleFactor = (int) (damage * 100.0f);
            if (actorChar.sprite == Game.instance.fighters && hitType == 0 && victimChar.gold == 1) {
                // 0.35 * damage is clamped to 2..15, so damage 20 gives 7 and damage 100 gives 15;
                // the doublings can raise it further, but the gain is capped at 20 below.
                float b = Math.max(
                  2.0f,
                  Math.min(
                    15.0f,
                    0.35f * damage));
                float basePercent = b;
                if (Game.instance.stageId == 1041 && hitDef.mode > 0) {
                    b *= 2.0f;
                }
                if (hitDef.attack.vertices != 0) {
                    b *= 2.0f;
                    basePercent *= 1.5f;
                }
                if (actorChar.locale == 0) {
                    b *= 0.75f;
                    basePercent *= 0.65f;
                }
                float scoreGain = Math.min(20.0f, b);
                float scorePreview = Math.min(20.0f, basePercent);
                if (Game.instance.fighters.size == 0) {
                    addScore(scoreGain);
                } else if (actorChar.sprite != null) {
                    actorChar.sprite.ratio += scoreGain;
                }
                if (actorChar.strength < 15) {
                    spawnScoreEffect(actorChar, scorePreview);
                }
            }
            float damageLeft = comboScale * victimChar.placement.takenScale * damage;
            float remainingHealth = victimChar.speed;
            float maxDamage = Game.damageTable[Math.max(0, Math.min(9, (int) Math.floor(
              ((100.0f - remainingHealth) * 10.0f) / 100.0f)))];
            float totalDamage = 0.0f;
            // each whole unit of damage is weighted by the table entry for the current health bracket
            while (damageLeft >= 1.0f) {
                // Health bracket index is (100 - health) * 10 / 100, floored and clamped to 0..9;
                // health 100 gives 0, health 35 gives 6, and health above 100 or below 0 still
                // lands in the table.
                float step = Game.damageTable[Math.max(0, Math.min(9, (int) Math.floor(
                          ((100.0f - remainingHealth) * 10.0f) / 100.0f)))];
                totalDamage += step;
                remainingHealth -= step;
                damageLeft -= 1.0f;
            }
            // Only whole units are table-weighted; the leftover fraction below 1.0 is added
            // unweighted, so a damageLeft of 2.5 becomes two table steps plus 0.5.
            damage = totalDamage + damageLeft;
            if (actorChar.count == 0) {
                Game.instance.statusText = String.valueOf(
                  (int) (100.0f * damage))
                  + "("
                  + scaleFactor
                  + ")";
            }
            if (hitType == 0) {
                actorChar.strength += 1;
                actorChar.friction += damage;
                victimChar.keyY = 0.0f;
                victimChar.lift0 = 0.0f;
                // The combo label and damage total start showing from the second consecutive hit.
                if (actorChar.strength > 1) {
                    actorChar.zName = String.valueOf(actorChar.strength) + "H";
                    actorChar.yB = 1.0f;
                    actorChar.title = String.format(
                      Game.translate("%d DAMAGE"), Integer.valueOf(Math.round(
                        actorChar.friction * 100.0f)));
                    if (ServerConnection.phase > 0
                      || Game.instance.stageId == 10
                      || Game.instance.stageId == 24576) {
                        actorChar.title = String.valueOf(actorChar.title)
                          + " &4" + actorChar.level + "&1Pts";
                    }
                    if (victimChar.handle > 0) {
                        victimChar.handle = 2;
                        actorChar.heading = 0;
                    }
                }
                if (actorChar.count == 0) {
                    Game.instance.statusValue = String.valueOf((int) (actorChar.friction * 100.0f));
                    updatePercentText();
                }
                BinaryStream.onReceiveHit(victimChar, actorChar);
                Game game = Game.instance;
                if (game.phaseCode == 2) {
                    game.phaseCode = 3;
                }
            }
            if (hitDef.mode == 5) {
                if (hitType == 0) {
                    victimChar.zone2 = 2;
                    Game.instance.paused = false;
                    Game.instance.roundOver = true;
                    Game.instance.cameraMode = 1;
                    Engine.stopTrack();
                    // A finishing hit that would not empty health leaves the victim at 1 instead
                    // of recording a knockout.
                    if (damage < victimChar.speed) {
                        victimChar.speed = 1.0f;
                        victimChar.posX = 1.0f;
                    } else {
                        if (Game.instance.meter >= 50.0f) {
                            actorChar.nextId |= 1048576;
                        }
                        victimChar.stats.recordKnockout(hitDef);
                    }
                }
            } else if (hitType == 2) {
                victimChar.zone = 50;
            } else {
                if (hitDef.mode > 0
                  && victimChar.zone2 == 1) {
                    victimChar.zone2 = 2;
                }
                victimChar.posX = victimChar.speed - damage;
                if (actorChar.sprite != null) {
                    // Attacker heals by a quarter of the damage (8 gives 2) or by the full damage,
                    // capped at 100 either way.
                    if (actorChar.sprite.slots[5] == 104) {
                        actorChar.speed = Math.min(
                          100.0f,
                          damage / 4.0f + actorChar.speed);
                        actorChar.posX = actorChar.speed;
                        actorChar.posX2 = actorChar.posX;
                    } else if (actorChar.sprite.slots[5] == 108) {
                        actorChar.speed = Math.min(
                          100.0f, actorChar.speed + damage);
                        actorChar.posX = actorChar.speed;
                        actorChar.posX2 = actorChar.posX;
                    }
                }
            }
        }
        // All effects above have already run; only the health loss is skipped, and 0 is returned.
        if (victimChar.gold == 3) {
            return 0.0f;
        }
        victimChar.speed -= damage;
        if (victimChar.sprite != null
          && victimChar.phase == 0
          && victimChar.speed < 20.0f) {
            // Requires phase 0 and sets phase 1, so this triggers at most once while health stays
            // below 20.
            if (victimChar.sprite.slots[5] == 109) {
                Playback.showPopup(
                  InternedName.intern("Berserk Mode"), victimChar.count == 1, 2);
                victimChar.phase = 1;
                victimChar.height = victimChar.opacity;
            }
        }
        // Only non-type-0 hits are stopped at zero here and report 0 damage; type-0 hits can drive
        // health below zero.
        if (victimChar.speed < 0.0f && hitType != 0) {
            if (hitType == 2) {
                victimChar.posX *= 0.5f;
                victimChar.speed = 0.0f;
            } else {
                if (victimChar.zone2 != 0
                  && hitDef.mode <= 2
                  && (victimChar.order & 1) == 0) {
                    victimChar.speed = 0.0f;
                }
                victimChar.posX = 0.0f;
            }
            damage = 0.0f;
        } else if (victimChar.gold == 1) {
            if (!Game.instance.cinematic) {
                if (Game.player1.rank1 == Game.instance.roundIndex
                  && Game.player2.rank1 == Game.instance.roundIndex) {
                    if (Game.instance.stageId != 32
                      && ((Game.instance.stageId != 1041
                      && Game.player1.speed < 40.0f && Game.player2.speed < 40.0f)
                      || (Game.instance.stageId == 1041
                      && Game.players[GameMenu.activePlayer].speed < 20.0f))) {
                        Game.showMessage(" T5=0 SetBgShader(trans)  (T5+0.0125 SetBgColor(FFFFFFFF) Q)80 SetBgShader(gray) .  ", -1);
                        Engine.stopTrack();
                        Game.instance.cameraMode = 1;
                        Game.instance.cinematic = true;
                    }
                }
            }
        }
        // For type 2 hits posX keeps the value it was set to above.
        if (hitType != 2) {
            victimChar.posX = victimChar.speed;
        }

        return damage;
    }
}
