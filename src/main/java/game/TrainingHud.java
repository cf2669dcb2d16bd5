/*
 * Draws and updates the fight HUD from static state. updateHud sets the layout rows, decays
 * hudShift and each fighter's trailing health value through decayBar, and slides and fades the
 * popups. drawHud then renders the health panels (drawBarsFor with drawBarSegment), the segmented
 * fury bars (drawPlayerBarsFor with getBarColor), popups, titles, logs, the timed message or
 * script box, and at most one mode panel. initHud must run before popups are spawned or drawn,
 * since it loads the sprite sheet and fills the textPopups pool. drawBarsFor passes its shake
 * offset to drawBarSegment through shakeX and shakeY, getSpriteUv and getSpriteUvScaled share
 * colorScratch, and spawnPopup, showScript and setMessages supply the text that drawHud shows.
 */
package game;

import app.debug.PlayerInfo;
import app.debug.ServerConnection;
import app.save.Effect;
import app.save.InternedName;
import app.save.UnitRecord;
import app.text.StringUtils;

/**
 * HUD rendering: fighter bars, fury gauges, text popups, training overlays
 * and replay info.
 */
public class TrainingHud extends GameLoader {
	/**
	 * baseY, topY and nameY are rewritten by updateHud for the touch or non-touch layout; baseY is
	 * the fury bar's top, topY the health bar row and nameY the name row.
	 */
	public static int baseY;
	public static int topY = 15;
	public static int nameY;
	// bit 1: fighter HUD, bit 2: frame data panel
	public static int hudFlags = 3;
	/**
	 * edgeMargin is the x anchor for health segments (320 − edgeMargin on the right side), and
	 * nameInset shifts names in from each side; updateHud resets them to 8 and 15.
	 */
	public static int edgeMargin = 8;
	public static int nameInset = 15;
	/**
	 * Shown by drawBarsFor for slots 0 and 1 and set through setMessages.
	 */
	public static String leftName = "";
	public static String rightName = "";
	/**
	 * keyLabelWidthMax and labelWidthMax place the training list's key and move columns in
	 * drawHud.
	 */
	public static float keyLabelWidthMax;
	/**
	 * Set to 1 while a '$' script line is showing, which draws a pulsing highlight near the fury
	 * bar.
	 */
	public static int highlightFlag;
	/**
	 * Number of training rows drawn; it must not exceed the 16 entries in each label array.
	 */
	public static int comboSlots = 8;
	/**
	 * Training rows below this index are yellow, and the row at this index blinks while flashTimer
	 * is positive.
	 */
	public static int highlightSlots = 2;
	public static float labelWidthMax;
	/**
	 * Drives the message box fade and counts down 16 per unpaused drawHud call; message is its
	 * text, null when no message shows.
	 */
	public static int messageTimer;
	public static String message;
	/**
	 * Holds up to 8 lines plus a null end marker; currentLine is the line showing, null when no
	 * script runs, and scriptIndex is its position.
	 */
	public static String[] scriptLines = new String[9];
	public static String currentLine = "";
	public static int scriptIndex;
	public static int flashTimer;
	/**
	 * Move names per training row; the two arrays below hold key labels for either facing, chosen
	 * by the sign of zIndex.
	 */
	public static String[] moveLabels = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
	// A further name of moveLabels, for the same array.
	public static String[] labels = moveLabels;
	public static String[] moveLabelsPositive = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
	public static String[] moveLabelsNegative = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
	public static String trainingTitle = "ATTACK TRAINING";
	/**
	 * Pool of 32 popup objects filled once by initHud; entries 0 to popupCount − 1 are live,
	 * newest first.
	 */
	public static LabelInfo[] textPopups = new LabelInfo[32];
	/**
	 * RGBA rows chosen by spawnPopup's 1-based index.
	 */
	public static float[][] colorPalette = { { 0.2509804F, 0.2509804F, 1.0F, 1.0F }, { 1.0F, 0.2509804F, 0.2509804F, 1.0F },
			{ 0.2509804F, 1.0F, 0.2509804F, 1.0F } };

	/**
	 * barWidth is the popup width and slide distance, and labelPad insets the popup text; initHud
	 * sets both by language.
	 */
	public static float barWidth = 100.0F;
	public static float labelPad;
	public static int popupCount = 0;
	public static float hudAlpha;
	/**
	 * Reused by drawHud to rebuild the input log; setLength(0) clears it before each rebuild.
	 */
	public static StringBuffer replayBuffer = new StringBuffer();
	/**
	 * Stays −1 until initHud loads the sheet; every sprite draw in this class passes it.
	 */
	public static int spriteSheetId = -1;
	/**
	 * Offsets HUD positions and decays toward 0 in updateHud.
	 */
	public static int hudShift;
	// Set to 1 when the online sync is done and the fight starts; nothing in the tree reads it.
	public static int phase;
	/**
	 * Set by drawBarsFor and read by drawBarSegment as the jitter offset of the bar being drawn.
	 */
	public static float shakeX = 0.0F;
	public static float shakeY = 0.0F;

	/**
	 * Shared uv output of getSpriteUv and getSpriteUvScaled.
	 */
	public static float[] colorScratch = new float[4];
	/**
	 * Buffer filled by ServerConnection.getOpponents inside drawOpponentNames.
	 */
	public static PlayerInfo[] debugLines = new PlayerInfo[8];

	/**
	 * Renders the HUD in a fixed order: fighter bars and hint, popups, titles, record banner, hit
	 * or input log, level panel, then the message or script box, and last one mode panel, so later
	 * draws land on top. It also advances the title timers, messageTimer and flashTimer and steps
	 * the script, so each call moves those on.
	 */
	public static final void drawHud() {
		// Bit 1 of hudFlags and a visible state gate every fighter element up to the end of the
		// title loop; the sections after this block draw regardless.
		if (!GameState.current.hidden && (hudFlags & 1) == 1) {

			drawPlayerBarsFor(GameState.player1, 0, baseY);
			int roundFlags = GameState.instance.gameMode;
			// In gameMode 512 only player 1's fury bar is drawn here: both health panels, player
			// 2's fury bar and the hint number are skipped.
			if (roundFlags != 512) {
				// In gameMode 24576 the health panel of the fighter whose slot equals
				// GameMenu.activePlayer is left out, while the other one still draws.
				if (roundFlags != 24576 || GameMenu.activePlayer != GameState.player1.slot) {
					drawBarsFor(GameState.player1, GameState.player2);
				}
				if (GameState.instance.gameMode != 24576 || GameMenu.activePlayer != GameState.player2.slot) {
					drawBarsFor(GameState.player2, GameState.player1);
				}
				drawPlayerBarsFor(GameState.player2, 0, baseY);
				GameState current = GameState.instance;
				if (current.hasHint) {
					String hintText = String.valueOf((int) current.hintValue);
					// Pads to two digits after the int cast drops the fraction, so a hint of 7 or
					// 7.8 shows as "07".
					String padded = hintText.length() < 2 ? StringUtils.concat("0", hintText) : hintText;
					int hintFont = GameMenu.colorFont;
					GameLoader.platform.selectSpriteIndex(hintFont);
					FloatRect hintRect = GameState.makeRect(0.0F, topY + hudShift - 2, 320.0F, 32.0F);
					float hintValue = GameState.current.hintValue;
					// Yellow only while the value is strictly between 0 and 10 and
					// GameState.hintOn is set; 0 or 10 and above stay white.
					float[] hintTint = hintValue > 0.0F && hintValue < 10.0F && GameState.hintOn ? GameEngine.colorYellow : GameEngine.colorWhite;
					GameLoader.drawText(padded, hintRect, hintTint, 1, 0.5F);
				}
			}

			// Opponent names are listed only once a connection phase has started and the local
			// player holds a slot; the touch layout moves the list 16 units lower.
			if (ServerConnection.phase > 0 && ServerConnection.localPlayer.slot >= 0) {
				drawOpponentNames(5.0F, GameEngine.touchMode ? 200.0F : 184.0F);
			}

			int menuFont = GameMenu.menuRowFont;
			GameLoader.platform.selectSpriteIndex(menuFont);
			// Returns the shared colorScratch array, so the frame is read once here and reused for
			// every popup.
			float[] hpFrame = getSpriteUv(208);

			for (int i = 0; i < popupCount; i++) {
				LabelInfo label = textPopups[i];
				GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(label.x, label.y, barWidth, 12.0F), hpFrame, label.color, 0);
				String labelText = label.caption;
				float labelX = label.x + labelPad;
				float labelY = label.y;
				// Text is inset by labelPad and narrowed by 1.5 × labelPad: in English 100 − 15
				// leaves 85 units, otherwise 110 − 22.5 leaves 87.5.
				float labelWidth = barWidth - labelPad * 1.5F;
				float[] labelColor = GameState.colorOf(1.0F, 1.0F, 1.0F, label.color[3]);
				// Left-side popups (side > 0) use align 0 and right-side ones align 4, each OR'd
				// with 2; the alpha comes from the popup color, so the text fades with its backing
				// sprite.
				GameLoader.drawText(labelText, GameState.textRect(labelX, labelY, labelWidth, 12.0F), labelColor, ((label.side > 0) ? 0 : 4) | 2, 1.0F);
			}

			// fighters[i ^ 1] is the other fighter, whose stun level can gray out this fighter's
			// title.
			for (int i = 0; i < 2; i++) {
				GameState2 fighter = GameState.fighters[i];
				GameState2 other = GameState.fighters[i ^ 1];
				if (fighter.titleText != null) {
					int font = GameMenu.colorFont;
					GameLoader.platform.selectSpriteIndex(font);
					float textScale = 1.0F;
					// Same as titleStyle > 2: those titles grow by 0.3 per timer unit, so timer 2
					// gives scale 1.6.
					if (fighter.titleStyle >= 2 && fighter.titleStyle != 2) {
						textScale += fighter.titleTimer * 0.3F;
					}
					float slotX = 10.0F;
					// Style 2 titles slide left by 100 per timer unit while the timer is 2 or
					// more; timer 2.5 moves slotX from 10 to −240, and the right fighter's
					// mirrored position pushes it off the right edge.
					if (fighter.titleTimer >= 2.0F && fighter.titleStyle == 2) {
						slotX -= fighter.titleTimer * 100.0F;
					}
					// Styles below 2 are light blue; higher styles are red while the timer is
					// positive and white once it has run out.
					float[] nameColor = fighter.titleStyle < 2 ? (GameEngine.colorLightBlue)
							: (fighter.titleTimer > 0.0F ? GameState.colorOf(1.0F, 0.0F, 0.0F, 1.0F) : GameEngine.colorWhite);
					if (other.stunLevel > 1) {
						nameColor = GameEngine.colorGray;
						textScale = 1.0F;
					}

					int closeFont = GameMenu.comboFont;
					GameLoader.platform.selectSpriteIndex(closeFont);
					float nameW = GameLoader.platform.measureText(fighter.titleText) * 0.6F;
					// The right fighter's title is mirrored so its right edge sits slotX from the
					// screen's right edge; the width uses the base 0.6 draw scale.
					float nameX = (i == 0) ? slotX : ((320.0F - slotX) - nameW);
					GameLoader.drawText(fighter.titleText, GameState.makeRect(nameX, 57, nameW, 10.0F), nameColor, 3, textScale * 0.6F);
					int x1Font = GameMenu.oreFont;
					GameLoader.platform.selectSpriteIndex(x1Font);
					String centerText = fighter.title;
					// The subtitle box is 100 wide, so 220 − slotX puts its right edge at 320 −
					// slotX, in line with the title above.
					float centerX = i == 0 ? slotX : (220.0F - slotX);
					float centerY = 72;
					int centerAlign = i == 0 ? 0 : 4;
					GameLoader.drawText(centerText, GameState.makeRect(centerX, centerY, 100.0F, 10.0F), GameEngine.colorWhite, centerAlign, 1.0F);
				}

				// Decay runs even when titleText is null. Styles below 2 lose 0.05 × (frameStep +
				// 1) per call, 0.1 at frameStep 1, and clear the text on reaching 0; other styles
				// lose twice that and keep their text, so only their slide, scale and color
				// effects end.
				if (fighter.titleTimer > 0.0F) {
					if (fighter.titleStyle < 2) {
						fighter.titleTimer = (float) (fighter.titleTimer - (GameState.current.frameStep * 0.05D + 0.05000000074505806D));
						if (fighter.titleTimer <= 0.0F) {
							fighter.titleText = null;
							fighter.titleTimer = 0.0F;
						}
					} else {
						fighter.titleTimer = (float) (fighter.titleTimer - (GameState.current.frameStep * 0.1D + 0.10000000149011612D));
					}
				}
			}
		}

		// The banner shows outside combo mode for recordState 1, 2 or 3, and 101, with pulseSlow
		// as its alpha.
		if (!GameMenu.comboMode && GameState.current.recordState > 0) {
			int recordFont = GameMenu.colorFont;
			GameLoader.platform.selectSpriteIndex(recordFont);

			if (GameState.current.recordState == 1) {
				String readyText = GameMenu.bonusMode ? StringUtils.builder("COMBO CHALLENGE #").append(GameMenu.activeIndex + 1).append(" RECORD READY")
						              .toString() : (GameMenu.comboMode ? "READY" : "READY TO RECORD");
				GameLoader.drawText(GameState.localize(readyText), GameState.makeRect(0.0F, 50.0F, 320.0F, 190.0F), GameState.colorOf(1.0F, 1.0F, 0.0F, GameState.pulseSlow), 1, 0.4F);
			} else if (GameState.current.recordState == 2 || GameState.current.recordState == 3) {
				String recText = GameMenu.bonusMode ? StringUtils.builder("RECORDING COMBO #").append(GameMenu.activeIndex + 1).toString() : GameState.localize("RECORDING...");
				GameLoader.drawText(recText, GameState.textRect(0.0F, 50.0F, 320.0F, 190.0F), GameState.colorOf(1.0F, 0.0F, 0.0F, GameState.pulseSlow), 1, 0.5F);
			} else if (GameState.current.recordState == 101) {
				GameLoader.drawText(GameState.translate("REPLAY"), GameState.textRect(0.0F, 50.0F, 320.0F, 190.0F), GameState.colorOf(1.0F, 0.85F, 0.0F, GameState.pulseSlow), 1, 0.5F);
			}
		}

		if (GameState.current.recordState >= 0) {

			String hitsText = "";
			String logText;
			int validHits;
			// Outside combo mode, or at recordState 10 and above, the log is hitLog and the line
			// count used for scaling is offsetX; otherwise the raw input string is rebuilt below.
			if (!(GameMenu.comboMode && GameState.current.recordState < 10)) {
				validHits = ServerConnection.current.offsetX;
				logText = GameState.current.hitLog.toString();
			} else {
				String rawInputLog = ServerConnection.current.creator;
				replayBuffer.setLength(0);
				int linesPassed = 1;
				int framesHit = 0;
				for (int i = 0; i < rawInputLog.length(); i++) {
					char c = rawInputLog.charAt(i);
					// Mirror left/right directions when the fighter faces the other way
					if (GameState.fighters[GameMenu.activePlayer].slots[0].zIndex < 0) {
						// The facing check reads the same fighter for every character, so either
						// every '4' and '6' in the string swaps or none does.
						if (c == '4') {
							c = '6';
						} else if (c == '6') {
							c = '4';
						}
					}
					if (c == '\r') {
						framesHit++;
						// framesHit counts '\r' characters, and "&9" goes just before the one
						// whose count equals offsetX, so offsetX 2 marks the end of the second
						// line; offsetX 0 adds no marker.
						if (framesHit == ServerConnection.current.offsetX) {
							replayBuffer.append("&9");
						}
						linesPassed++;
					}
					replayBuffer.append(c);
				}

				// linesPassed starts at 1, so a string with n '\r' characters counts as n + 1
				// lines.
				validHits = linesPassed;
				logText = replayBuffer.toString();
				// The hit counter shows offsetX, not the number of lines counted.
				hitsText = String.format(GameState.translate("%d HITS"), new Object[] { ServerConnection.current.offsetX });
			}

			if (logText.length() > 0) {
				// The log column sits on the active player's side: x 15 for player 0, otherwise
				// 245.
				float textX = GameMenu.activePlayer == 0 ? 15.0F : 245.0F;
				float scaleH;
				// Screens wider than 640 pixels get the smaller 0.27 text scale.
				if (GameEngine.screenWidth > 640) {
					scaleH = 0.27F;
				} else {
					scaleH = 0.38F;
				}

				if (hitsText.length() > 0) {
					int timerFont = GameMenu.oreFont;
					GameLoader.platform.selectSpriteIndex(timerFont);
					float textWidth = 48.0F;
					GameLoader.drawText(hitsText, GameState.makeRect(textX, 38.0F, textWidth, 35.0F), GameEngine.colorGreen, 4, 0.75F);
				}

				// Backing panel height scales with scaleH: 420 × 0.38 = 159.6 units, 420 × 0.27 =
				// 113.4.
				GameLoader.setRect(textX, 45.0F, 48.0F, 420.0F * scaleH, GameState.colorOf(0.0F, 0.0F, 0.0F, 0.65F));
				// Text shrinks once there are more than 12 lines: with scaleH 0.38 and 24 lines,
				// 12 × 0.38 / 24 = 0.19. Math.max(1, …) keeps a zero count from dividing by zero.
				float minScale = Math.min(scaleH, (12.0F * scaleH) / Math.max(1, validHits));
				int safeFont = GameMenu.symbolFont;
				GameLoader.platform.selectSpriteIndex(safeFont);
				GameLoader.drawText(logText, GameState.makeRect(textX + 5.0F, 50.0F, 100.0F, 190.0F), GameState.colorOf(1.0F, 1.0F, 1.0F, 0.75F), 0, minScale);
			}
		}

		// The coin counter sits at y 1 in modes without bit 0x400 on screen 0; modes with that bit
		// draw it lower in the block below.
		if ((GameState.instance.gameMode & 0x400) == 0 && GameMenu.currentScreen == 0) {
			GameMenu.drawCoinCounter(12, 1, 0);
		}

		GameState current = GameState.instance;
		if (!current.hidden && (hudFlags & 1) == 1 && (current.gameMode & 0x400) != 0 && GameMenu.currentScreen == 0) {
			// This local baseY hides the static field for the rest of the block: the touch layout
			// uses 2 in gameMode 1041 and 45 otherwise, the non-touch layout 27, each plus
			// hudShift.
			int baseY = hudShift + (GameEngine.touchMode ? (GameState.instance.gameMode == 1041 ? 2 : 45) : 27);
			int timerFont = GameMenu.oreFont;
			GameLoader.platform.selectSpriteIndex(timerFont);
			// Level is playerUnit.width / 20 with two decimals, so width 45 shows "LEVEL 2.25".
			String levelText = GameState.translate("LEVEL") + String.format(" %.2f", new Object[] { GameState.instance.playerUnit.width / 20.0F });
			float levelY = GameEngine.touchMode ? (GameState.instance.gameMode == 1041 ? (baseY - 3) : (baseY - 16)) : (baseY + 6);
			GameLoader.drawText(levelText, GameState.makeRect(0.0F, levelY, 320.0F, 18.0F), null, 3, 1.0F);
			GameMenu.drawCoinCounter(12, baseY - 2, 0);
			UnitRecord record = GameState.instance.playerUnit;
			if (record.sequence > 0 || record.reserved != 0) {
				// sequence indexes bossTitles directly and must lie within it; with sequence 0 and
				// a nonzero reserved, entry 0 is shown.
				String unitName = GameState.bossTitles[GameState.instance.playerUnit.sequence].canonical;
				float[] unitColor = GameEngine.colorYellow;
				int unitFont = GameMenu.colorFont;
				GameLoader.platform.selectSpriteIndex(unitFont);
				GameLoader.drawText(unitName, GameState.makeRect(0.0F, baseY, 308.0F, 18.0F), unitColor, 4, 0.5F);
				// The soul label needs gameMode 1041, a positive soulCount on the fighter opposite
				// the active player and a nonzero reserved; only reserved values 1 and 2 have
				// text.
				if (GameState.instance.gameMode == 1041 && GameState.fighters[GameMenu.activePlayer ^ 1].soulCount > 0 && GameState.instance.playerUnit.reserved != 0) {
					int soulFont = GameMenu.oreFont;
					GameLoader.platform.selectSpriteIndex(soulFont);
					// With a positive sequence the label moves down by 55 in the touch layout or
					// 15 otherwise.
					if (GameState.instance.playerUnit.sequence > 0) {
						baseY += GameEngine.touchMode ? 55 : 15;
					}
					int reserved = GameState.instance.playerUnit.reserved;
					if (reserved == 1) {
						GameLoader.drawText(GameState.localize("(SOUL-EATER)"), GameState.makeRect(0.0F, baseY, 308.0F, 18.0F), GameEngine.colorRed, 4, 1.0F);
					} else if (reserved == 2) {
						GameLoader.drawText(GameState.localize("(LIFE-GIVER)"), GameState.makeRect(0.0F, baseY, 308.0F, 18.0F), GameEngine.colorBlue, 4, 1.0F);
					}
				}
			}
		}

		int centerFont = GameMenu.oreFont;
		GameLoader.platform.selectSpriteIndex(centerFont);

		// A timed message takes priority over the script box; only one of the two draws per call.
		if (message != null) {
			float alpha;
			// Fade over messageTimer t: above 2500 alpha is (3000 − t)/500, below 500 it is t/500,
			// otherwise 1. So t 2800 gives 0.4 and t 250 gives 0.5.
			if (messageTimer > 2500) {
				alpha = (3000 - messageTimer) / 500.0f;
			} else {
				alpha = 1.0f;
			}
			if (messageTimer < 500) {
				alpha = messageTimer / 500.0f;
			}
			GameLoader.setRect(70.0f, 70.0f, 180.0f, 70.0f, GameState.colorOf(0.0f, 0.0f, 0.0f, 0.8f * alpha));
			float[] msgTint = GameState.colorOf(1.0f, 1.0f, 1.0f, alpha);
			GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(70.0f, 70.0f, 180.0f, 70.0f), getSpriteUv(117), msgTint, 0);
			GameState.applyColor(msgTint, GameEngine.colorGreen);
			// Set after applyColor so the text keeps the fade alpha.
			msgTint[3] = alpha;
			int msgFont = GameMenu.tutorialFont;
			GameLoader.platform.selectSpriteIndex(msgFont);
			GameLoader.drawText(message, GameState.makeRectAligned(80.0f, 70.0f, 160.0f, 70.0f, 0), msgTint, 3, 0.5f);
			// Counts down 16 per unpaused call, so a timer of 3000 lasts 188 calls.
			if (!GameEngine.paused) {
				messageTimer -= 16;
			}
			// On expiry, recordState 4 opens the upload prompt and every other state calls
			// ActionEffects.resetGame(false).
			if (messageTimer <= 0) {
				message = null;
				messageTimer = 0;
				if (GameState.current.recordState == 4) {
					GameMenu.showUploadPrompt();
				} else {
					ActionEffects.resetGame(false);
				}
			}
		} else if (currentLine != null) {

			float scriptAlpha;
			// The script box fades in while dialogTimer t is above 500 with alpha (1000 − t)/500,
			// so t 750 gives 0.5; at 500 or below it is opaque.
			if (GameState.dialogTimer > 500) {
				scriptAlpha = (1000 - GameState.dialogTimer) / 500.0F;
			} else {
				scriptAlpha = 1.0F;
			}

			GameLoader.setRect(40.0F, 60.0F, 240.0F, 120.0F, GameState.colorOf(0.0F, 0.0F, 0.0F, 0.8F * scriptAlpha));
			float[] scriptTint = GameState.colorOf(1.0F, 1.0F, 1.0F, scriptAlpha);
			GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(40.0F, 60.0F, 240.0F, 120.0F), getSpriteUv(117), scriptTint, 0);

			GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(250.0F, 40.0F, 40.0F, 40.0F), getSpriteUv(116), scriptTint, 0);
			GameState.applyColor(scriptTint, GameEngine.colorBlue);
			scriptTint[3] = scriptAlpha;
			int scriptFont = GameMenu.tutorialFont;
			GameLoader.platform.selectSpriteIndex(scriptFont);
			GameLoader.drawText(currentLine, GameState.makeRectAligned(50.0F, 60.0F, 225.0F, 120.0F, 0), scriptTint, 18, 0.5F);

			// A negative dialogTimer adds the continue prompt with alpha 0.4 + 0.6 × pulseSlow,
			// worded for keyboard, button or touch input.
			if (GameState.dialogTimer < 0) {
				GameState.applyColor(scriptTint, GameEngine.colorOrange);
				scriptTint[3] = GameState.pulseSlow * 0.6F + 0.4F;
				GameLoader.drawText(GameState.translate(GameEngine.keyboardInput ? "Press Any Key" : (!GameEngine.touchMode ? "Press Any Button" : "Touch Screen to Continue")), GameState.textRect(40.0F, 60.0F, 230.0F, 110.0F, 0), scriptTint, 12, 0.3F);
			}

			// A null GameState.dialogText advances to the next line; the null that showScript
			// writes after the last line ends the script.
			if (GameState.dialogText == null) {
				scriptIndex++;
				highlightFlag = 0;
				if (scriptLines[scriptIndex] != null) {
					currentLine = scriptLines[scriptIndex];
					// A leading "$" marks a line that highlights the HUD corner
					if (currentLine.startsWith("$")) {
						highlightFlag = 1;
						// substring(2) drops the '$' and the character after it, so "$ Guard"
						// becomes "Guard".
						currentLine = currentLine.substring(2);
					}
					// Re-arms the dialog with the same showMessage call that showScript uses for
					// the first line.
					GameState.showMessage("", 1000, 0);
				} else {
					// At the end of the script gameMode 1041 sets forceWin, and currentLine
					// becomes null, so the script box stops until showScript sets a line again.
					GameState state = GameState.instance;
					if (state.gameMode == 1041) {
						state.forceWin = true;
					}
					currentLine = null;
					GameLoader.enableMusic();
				}
				// Each advance gives the player's fighter focus; while a line is still showing,
				// the fighter loses it.
				if (GameMenu.playerSlot >= 0) {
					GameState.fighters[GameMenu.playerSlot].hasFocus = true;
				}
			} else if (GameMenu.playerSlot >= 0) {
				GameState.fighters[GameMenu.playerSlot].hasFocus = false;
			}

			// A '$' line pulses a 150 × 40 highlight at x 3 and the static baseY − 15.
			if (highlightFlag != 0) {
				GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(3.0F, baseY - 15, 150.0F, 40.0F), getSpriteUv(117), GameState.colorOf(1.0F, 1.0F, 1.0F, GameState.pulseSlow), 1024);
			}
		}

		// The training list draws only in gameMode 512 with no script line showing and HUD bit 1
		// set; otherwise one of the two panels below may draw.
		if (GameState.instance.gameMode == 512 && currentLine == null && (hudFlags & 1) == 1) {
			int frameY;
			if (GameEngine.touchMode) {
				frameY = 5;
			} else {
				frameY = 10;
			}
			int titleFont = GameMenu.tutorialFont;
			GameLoader.platform.selectSpriteIndex(titleFont);
			GameLoader.drawText(trainingTitle, GameState.makeRectAligned(140.0F, frameY, 180.0F, 10.0F, 0), GameEngine.colorGreen, 3, 0.42F);
			frameY += 20;

			float keyX = 280.0F - keyLabelWidthMax * 1.0F;
			float keyY = frameY;
			FloatRect keyRect = GameState.makeRectAligned(keyX, keyY, 70.0F, 20.0F, 1);

			// The move column starts 1.4 × labelWidthMax to the left of the key column's left
			// edge.
			float moveX = keyRect.left - labelWidthMax * 1.0F * 1.4F;
			FloatRect moveRect = GameState.makeRectAligned(moveX, keyY, 70.0F, 20.0F, 0);

			// Counts down once per call while positive.
			if (flashTimer > 0) {
				flashTimer--;
			}

			for (int i = 0; i < comboSlots; i++) {

				String moveName;
				// Key labels come from moveLabelsPositive when the active fighter's zIndex is
				// positive, and from moveLabelsNegative otherwise, zero included.
				if (GameState.fighters[GameMenu.activePlayer].slots[0].zIndex > 0) {
					moveName = moveLabelsPositive[i];
				} else {
					moveName = moveLabelsNegative[i];
				}

				// Rows before highlightSlots are yellow and the rest blue; row highlightSlots
				// blinks while flashTimer runs, with (flashTimer & 3) < 2 giving two calls of
				// yellow and then two of white.
				float[] moveColor = i < highlightSlots ? (GameEngine.colorYellow) : (GameEngine.colorBlue);
				if (flashTimer > 0 && i == highlightSlots) {
					moveColor = (flashTimer & 3) < 2 ? (GameEngine.colorYellow) : (GameEngine.colorWhite);
				}

				int hudFont = GameMenu.tutorialFont;
				GameLoader.platform.selectSpriteIndex(hudFont);
				// A row without a key label moves its text 70 units right into the key column and
				// back again, and draws no key.
				if (moveName.length() == 0) {
					moveRect.left += 70.0F;
				}

				GameLoader.drawText(moveLabels[i], moveRect, moveColor, 0, 0.4F);
				if (moveName.length() == 0) {
					moveRect.left -= 70.0F;
				} else {
					int listFont = GameMenu.symbolFont;
					GameLoader.platform.selectSpriteIndex(listFont);
					GameLoader.drawText(moveName, keyRect, null, 0, 0.4F);
				}

				// Advancing each rect's bottom field by 16 moves both columns down one row.
				moveRect.bottom += 16.0F;
				keyRect.bottom += 16.0F;
			}

		} else if ((hudFlags & 2) == 2 && GameState.instance.gameMode == 32) {
			// The frame-data panel needs HUD bit 2 and gameMode 32. dataDisplayOption.minCount 0
			// shows the damage figures and 1 the start-up, active and recovery frames; any other
			// value draws nothing.
			int statFont = GameMenu.colorFont;
			GameLoader.platform.selectSpriteIndex(statFont);

			float labelX = 180.0F;
			float labelY = 60.0F;
			FloatRect labelRect = GameState.makeRectAligned(labelX, labelY, 80.0F, 20.0F, 0);

			float valueX = 230.0F;
			float valueY = 60.0F;
			FloatRect valueRect = GameState.makeRectAligned(valueX, valueY, 80.0F, 20.0F, 1);

			float[] statColor = GameState.colorOf(1.0F, 1.0F, 0.1F, 0.9F);
			float labelScale = 0.45F;

			int mode = GameState.dataDisplayOption.minCount;
			if (mode == 0) {

				GameLoader.drawText(GameState.localize("DAMAGE:"), labelRect, statColor, 2, labelScale);
				GameLoader.drawText(GameState.instance.scoreText, valueRect, statColor, 6, labelScale);
				labelRect.bottom += 16.0F;
				valueRect.bottom += 16.0F;

				GameLoader.drawText(GameState.localize("COMBO DMG:"), labelRect, statColor, 2, labelScale);
				GameLoader.drawText(GameState.instance.comboText, valueRect, statColor, 6, labelScale);
				labelRect.bottom += 16.0F;
				valueRect.bottom += 16.0F;

				GameLoader.drawText(GameState.localize("DMG MULTIPLIER:"), labelRect, statColor, 2, labelScale);
				GameLoader.drawText(GameState.instance.damageText, valueRect, statColor, 6, labelScale);
				labelRect.bottom += 16.0F;
				valueRect.bottom += 16.0F;

			} else if (mode == 1) {

				GameLoader.drawText(GameState.localize("START-UP:"), labelRect, statColor, 2, labelScale);
				GameLoader.drawText(GameState.current.startupFrames, valueRect, statColor, 6, labelScale);
				labelRect.bottom += 16.0F;
				valueRect.bottom += 16.0F;

				GameLoader.drawText(GameState.localize("ACTIVE:"), labelRect, statColor, 2, labelScale);
				GameLoader.drawText(GameState.current.activeFrames, valueRect, statColor, 6, labelScale);
				labelRect.bottom += 16.0F;
				valueRect.bottom += 16.0F;

				GameLoader.drawText(GameState.localize("RECOVERY:"), labelRect, statColor, 2, labelScale);
				GameLoader.drawText(GameState.current.recoveryFrames, valueRect, statColor, 6, labelScale);
				labelRect.bottom += 16.0F;
				valueRect.bottom += 16.0F;
			} else {
				return;
			}

		} else if (GameState.instance.gameMode == 4096) {
			// Page counts become whole seconds by integer division, so 2999 shows as 2.
			int elapsedSec = ServerConnection.current.getWrittenPageCount() / 1000;
			int totalSec = ServerConnection.current.getPageCount() / 1000;

			int timerFont = GameMenu.oreFont;
			GameLoader.platform.selectSpriteIndex(timerFont);
			String replayText = String.format(GameState.localize("REPLAY: %d/%d secs"), new Object[] { elapsedSec, totalSec });
			// In replay mode with sequence −2 the text becomes four frame bits named through
			// stateNames, and showWarning is set to 1 when the pair (0,0)/(0,1) differs from
			// (1,0)/(1,1).
			if (GameState.replayMode && ServerConnection.current.sequence == -2) {
				byte f1 = ServerConnection.getFrameBit(0, 0);
				byte f2 = ServerConnection.getFrameBit(0, 1);
				byte f3 = ServerConnection.getFrameBit(1, 0);
				byte f4 = ServerConnection.getFrameBit(1, 1);
				replayText = String.format("%d: %s/%s = %s/%s", new Object[] { ServerConnection.current.spareValue, GameState.stateNames[f1], GameState.stateNames[f2], GameState.stateNames[f3], GameState.stateNames[f4] });
				if (f1 != f3 || f2 != f4) {
					GameEngine.showWarning = 1;
				}
			}
			GameLoader.drawText(replayText, GameState.makeRectAligned(0.0F, 2.0F, 318.0F, 20.0F, 0), null, 4, 1.0F);
		}
	}

	/**
	 * Draws one fighter's health panel: the frame, the trailing and current bars, the name,
	 * optional strips and the rank row, mirrored for slot 1. It writes shakeX and shakeY before
	 * the segment draws that read them; the opponent only decides the frame tint.
	 */
	public static final void drawBarsFor(GameState2 fighter, GameState2 opponent) {
		// +1 for slot 0, drawn from the left edge, and −1 otherwise; the sign flips x positions
		// and segment widths.
		int subTeam = fighter.slot == 0 ? 1 : -1;

		// Shake offset for this fighter's bar
		if (fighter.slots[0].depth > 0.0F) {
			shakeX = GameLoader.randomRangeSeeded(-2, 2);
			shakeY = GameLoader.randomRangeSeeded(-3, 3);
		} else {
			shakeX = 0.0F;
			// Without shake the bar moves down by half of hudShift with integer division, so 15
			// gives 7.
			shakeY = hudShift / 2;
		}

		float[] bgColor = null;
		// The frame pulses toward red, with green and blue following pulseSlow, when
		// canUsePower(opponent) holds and this fighter's controlMode is 1.
		if (GameState.canUsePower(opponent) && fighter.controlMode == 1) {
			float pulse = GameState.pulseSlow;
			bgColor = GameState.colorOf(1.0F, pulse, pulse, 1.0F);
		}

		// The right-side frame starts at x 160 and the left at 0, each 160 wide, 3 above topY plus
		// the shake.
		float[] hpBarUV = GameState.spriteRect(subTeam < 0 ? 160 : 0, shakeY + topY - 3.0F, 160.0F, 20.0F);
		GameLoader.platform.drawSprite(spriteSheetId, hpBarUV, getSpriteUv(subTeam < 0 ? 141 : 140), bgColor, 0);

		float[] currHpTint = GameState.colorOf(1.0F, 1.0F, 1.0F, 1.0F);
		// posX is drawn behind speed only while the two differ; decayBar walks posX toward speed,
		// so the gap closes over successive updates.
		if (fighter.posX != fighter.speed) {
			drawBarSegment(142, fighter.posX, subTeam < 0 ? 320 - edgeMargin : edgeMargin, topY, subTeam, currHpTint);
		}

		if (fighter.posX2 != fighter.speed) {
			drawBarSegment(143, fighter.posX2, subTeam < 0 ? 320 - edgeMargin : edgeMargin, topY, subTeam, GameEngine.colorWhite);
		}

		// speed draws last with no tint, which lets drawBarSegment switch to frame 159 and a
		// pulsing tint once the value is 20 or less.
		drawBarSegment(144, fighter.speed, subTeam < 0 ? 320 - edgeMargin : edgeMargin, topY, subTeam, null);

		if (GameState.instance.gameMode != 1041) {
			// Names are skipped in gameMode 1041; right-side names move by −nameInset and are
			// right-aligned.
			int nameX = subTeam < 0 ? (-nameInset) : nameInset;
			FloatRect nameRect = GameState.makeRectAligned(nameX, nameY + hudShift, 320.0F, 32.0F, 1);
			// Uses menuTimerB unless mode bit 0x1000 is set or a connection phase has started.
			int nameFont = (GameState.instance.gameMode & 0x1000) == 0 && ServerConnection.phase <= 0 ? GameMenu.menuTimerB : GameMenu.colorFont;
			GameLoader.platform.selectSpriteIndex(nameFont);
			String label = fighter.slot == 0 ? leftName : rightName;
			int align = subTeam < 0 ? 4 : 0;
			GameLoader.drawText(label, nameRect, GameEngine.colorBlue, align, 0.5f);
		}

		// With bit 2 of bitFlags, two 4-unit strips at y 26 show placement.skewY and mode as
		// widths, ending at x 312 on the right side.
		if ((GameState.current.bitFlags & 2) != 0) {
			float stepVal = subTeam < 0 ? (312.0F - fighter.placement.skewY) : 8.0F;
			float[] speedUV = GameState.spriteRect(stepVal, 26.0F, fighter.placement.skewY, 4.0F);
			GameLoader.platform.drawSprite(spriteSheetId, speedUV, getSpriteUv(144), null, 0);
			stepVal = subTeam < 0 ? (312.0F - fighter.mode) : 8.0F;
			speedUV = GameState.spriteRect(stepVal, 26.0F, fighter.mode, 4.0F);
			GameLoader.platform.drawSprite(spriteSheetId, speedUV, getSpriteUv(142), null, 0);
		}

		int roundFlags = GameState.instance.gameMode;
		// Rank marks skip modes 1041 and 24576. lastSlot + 1 marks are drawn 10 apart, leftward
		// from 130 for slot 0 and rightward from 175 otherwise; the first rank1 use frame 206, the
		// rest 207, so lastSlot 2 with rank1 1 gives one 206 and two 207.
		if (roundFlags != 1041 && roundFlags != 24576) {
			for (int i = 0; i <= GameState.current.lastSlot; i++) {
				int starX = subTeam > 0 ? (130 - i * 10) : (i * 10 + 175);
				GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(starX, nameY + 3 + hudShift, 10.0F, 10.0F), getSpriteUv(i < fighter.rank1 ? 206 : 207), null, 0);
			}
		}
	}

	/**
	 * Draws one fighter's segmented fury bar, portrait icon, notice glyph and fury label, mirrored
	 * by slot through xOffset. It reads the opponent's rageState, fury and statusFlags, advances
	 * noticeTimer, and through getBarColor may switch activeButtons 8 and 9.
	 */
	public static final void drawPlayerBarsFor(GameState2 fighter, int xOffset, int yOffset) {
		int dir = fighter.slot == 0 ? 1 : -1;

		float[] barColor;
		// A fighter without placement draws nothing, not even the stamina strip.
		if (fighter.placement == null) {
			return;
		}

		// The stamina strip shows when scaleX is positive: a black frame staminaMax/2 + 2 wide and
		// a green fill scaleX/2 wide; staminaMax 100 and scaleX 60 give 52 and 30.
		if (fighter.scaleX > 0) {

			float staminaX = dir < 0 ? 313.0F - fighter.staminaMax * 0.5F - 2.0F : 7.0F;
			float staminaY = GameEngine.touchMode ? 59.0F : 40.0F;
			float staminaW = fighter.staminaMax * 0.5F + 2.0F;

			GameLoader.platform.drawRect(staminaX, staminaY, staminaW, 4.0F, GameEngine.colorBlack);

			float valueX = dir < 0 ? 312.0F - fighter.scaleX * 0.5F : 8.0F;
			float valueY = GameEngine.touchMode ? 60.0F : 41.0F;
			float valueW = fighter.scaleX * 0.5F;
			float valueH = 2.0F;

			GameLoader.platform.drawRect(valueX, valueY, valueW, valueH, GameEngine.colorGreen);
		}

		// hudShift is added only after the stamina strip, so that strip does not move with it.
		xOffset += hudShift;

		GameState2 opponent = GameState.fighters[fighter.slot ^ 1];

		boolean tutorialHint = false;
		if (GameState.instance.gameMode == 512 && GameMenu.courseIndex == 1) {
			tutorialHint = true;
		}
		boolean showTapPrompt = false;
		// The tap prompt needs a negative holdState, speed below 10 or the course-1 tutorial,
		// controlMode 1, state 54, none of the opponent's flag bits in 21505, and a template
		// wrapMode of 0.
		if (fighter.holdState < 0 && (fighter.speed < 10.0F || tutorialHint) && fighter.controlMode == 1 && fighter.state == 54 && (opponent.statusFlags & 21505) == 0 && fighter.stats.template.wrapMode == 0) {
			showTapPrompt = true;
		}

		// An opponent rageState of 3 or more jitters this whole panel by up to 3 each way, and the
		// bar turns yellow when the opponent's fury is at least 35% of its furyMax, such as 35 of
		// 100.
		if (opponent.rageState >= 3) {
			xOffset += GameLoader.randomRangeSeeded(-3, 3);
			yOffset += GameLoader.randomRangeSeeded(-3, 3);
			if (opponent.fury >= opponent.furyMax * 0.35F) {
				barColor = GameEngine.colorYellow;
			} else {
				barColor = getBarColor(fighter, fighter.fury);
			}
		} else {
			barColor = getBarColor(fighter, fighter.fury);
		}

		if (!fighter.hideBars) {
			int[] slotData = fighter.placement.coords;
			float remaining = fighter.fury;
			int startX = dir < 0 ? 320 - xOffset : xOffset;
			int[] splits = fighter.statIndices;
			int firstSplit = splits[0];
			int secondSplit = splits[1];

			// Each unit is 12 wide, signed by dir, and holds 8 fury. The bar runs cap, left fill,
			// bracket, middle fill, bracket, right fill, cap, which adds up to
			// coords[statIndices[1]] + coords[4] units.
			float charWidth = dir * 12;
			float fillStep = 8.0F;

			// Left cap
			float fillVal = Math.min(fillStep, remaining);
			// Each piece draws its frame, then a fill as wide as the fury left for it, and
			// subtracts its capacity from remaining. With fills of 2, 2 and 2 the bar holds 80; 30
			// fury fills the cap (8) and left fill (16), 6 of the first bracket, and nothing
			// after.
			GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(startX, yOffset, charWidth, 25.0F), getSpriteUv(145), null, 0);
			if (remaining > 0.0F) {
				GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(startX, yOffset + 3, charWidth * fillVal / fillStep, 12.0F), getSpriteUvScaled(152, fillVal), barColor, 0);
			}
			remaining -= fillStep;

			// Left fill
			startX = (int) (startX + charWidth);
			// leftFill is coords[firstSplit] − 2, the units between the cap and the first bracket.
			int leftFill = slotData[firstSplit] - 2;
			float fillVal1 = Math.min(leftFill * fillStep, remaining);
			GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(startX, yOffset, leftFill * charWidth, 25.0F), getSpriteUv(146), null, 0);
			if (remaining > 0.0F) {
				// Passing fillVal1 / leftFill makes the uv width the filled share of the whole
				// frame: 8 of 16 fury gives half.
				GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(startX, yOffset + 3, charWidth * fillVal1 / fillStep, 12.0F), getSpriteUvScaled(153, fillVal1 / leftFill), barColor, 0);
			}
			remaining -= leftFill * 8;

			// First bracket
			startX = (int) (startX + leftFill * charWidth);
			float fillV = Math.min(fillStep, remaining);
			GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(startX, yOffset, charWidth, 25.0F), getSpriteUv(147), null, 0);
			if (remaining > 0.0F) {
				GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(startX, yOffset + 3, charWidth * fillV / fillStep, 12.0F), getSpriteUvScaled(154, fillV), barColor, 0);
			}
			remaining -= fillStep;

			// Middle fill
			startX = (int) (startX + charWidth);
			// The middle fill has coords[secondSplit] − coords[firstSplit] − 1 units; the right
			// fill below has coords[4] − 1.
			int midFill = slotData[secondSplit] - slotData[firstSplit] - 1;
			float fillVal2 = Math.min(midFill * fillStep, remaining);
			GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(startX, yOffset, midFill * charWidth, 25.0F), getSpriteUv(148), null, 0);
			if (remaining > 0.0F) {
				GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(startX, yOffset + 3, charWidth * fillVal2 / fillStep, 12.0F), getSpriteUvScaled(155, fillVal2 / midFill), barColor, 0);
			}
			remaining -= midFill * 8;

			// Second bracket
			startX = (int) (startX + midFill * charWidth);
			float fillV2 = Math.min(fillStep, remaining);
			GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(startX, yOffset, charWidth, 25.0F), getSpriteUv(149), null, 0);
			if (remaining > 0.0F) {
				GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(startX, yOffset + 3, charWidth * fillV2 / fillStep, 12.0F), getSpriteUvScaled(156, fillV2), barColor, 0);
			}
			remaining -= fillStep;

			// Right fill
			startX = (int) (startX + charWidth);
			int rightFill = slotData[4] - 1;
			float fillVal3 = Math.min(rightFill * fillStep, remaining);
			GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(startX, yOffset, rightFill * charWidth, 25.0F), getSpriteUv(150), null, 0);
			if (remaining > 0.0F) {
				GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(startX, yOffset + 3, charWidth * fillVal3 / fillStep, 12.0F), getSpriteUvScaled(157, fillVal3 / rightFill), barColor, 0);
			}
			remaining -= rightFill * 8;

			// Right cap
			startX = (int) (startX + rightFill * charWidth);
			float fillV3 = Math.min(fillStep, remaining);
			GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(startX, yOffset, charWidth, 25.0F), getSpriteUv(151), null, 0);
			if (remaining > 0.0F) {
				// The last cap's fill is trimmed by 1.5 toward the inside.
				GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(startX, yOffset + 3, charWidth * fillV3 / fillStep - dir * 1.5F, 12.0F), getSpriteUvScaled(158, fillV3), barColor, 0);
			}
		}

		if (!fighter.hideBars) {
			// Portrait icon frame is portraitIndex + 200 when colorMode is 0, otherwise 205; it
			// sits 5 in from the left edge, or begins 26 in from the right edge for slot 1.
			int armorStatIdx = fighter.colorMode == 0 ? fighter.portraitIndex + 200 : 205;
			GameLoader.platform.drawSprite(spriteSheetId, GameState.spriteRect(dir < 0 ? 320 - xOffset - 26 : xOffset + 5, yOffset + 15, 22.0F, 10.0F), getSpriteUv(armorStatIdx), null, 0);
		}

		// The "N" glyph shows on screen 0 while noticeTimer is below 25. A positive timer counts
		// up each call with alpha 1 − 0.04t and scale 0.4 + 0.03t, so t 10 gives 0.6 and 0.7, and
		// t 25 ends it at alpha 0.
		if (fighter.noticeTimer < 25 && GameMenu.currentScreen == 0) {
			float[] soulColor = GameState.colorOf(1.0F, 1.0F, 0.0F, 1.0F);
			float animAlpha;
			if (fighter.noticeTimer > 0) {
				fighter.noticeTimer++;
				soulColor[3] = 1.0F - fighter.noticeTimer * 0.04F;
				animAlpha = 0.4F + fighter.noticeTimer * 0.03F;
			} else if (fighter.state != 54) {
				// A state other than 54 tints the glyph orange at base scale; state 54 pulses its
				// scale by pulseSlow × 0.05.
				GameState.applyColor(soulColor, GameEngine.colorOrange);
				animAlpha = 0.4F;
			} else {
				animAlpha = 0.4F + GameState.pulseSlow * 0.05F;
			}
			GameLoader.platform.selectSpriteIndex(GameMenu.symbolFont);
			// The glyph sits furyMax × 1.5 − 10 in from the panel edge, mirrored for slot 1.
			float msgX = dir < 0 ? 320 - xOffset - fighter.furyMax * 1.5F + 10.0F : fighter.furyMax * 1.5F + xOffset - 10.0F;
			float msgY = yOffset + 20;
			GameLoader.platform.drawGlyph("N", GameState.spriteRect(msgX, msgY, 1.0F, 1.0F), soulColor, 3, 0, animAlpha);
			SpriteState actor;
			// "X" is added only while noticeTimer is 0, when state is 54 or holdState is negative
			// with a template whose wrapMode is nonzero, or when the opponent has any flag bit in
			// 21505.
			if (fighter.noticeTimer == 0
					&& ((fighter.state == 54 || fighter.holdState < 0) && (actor = fighter.stats.template) != null && actor.wrapMode != 0 || (opponent.statusFlags & 21505) != 0)) {
				GameLoader.platform.selectSpriteIndex(GameMenu.oreFont);
				msgX = dir < 0 ? 320 - xOffset - fighter.furyMax * 1.5F + 10.0F : fighter.furyMax * 1.5F + xOffset - 10.0F;
				msgY = yOffset + 21;
				GameLoader.platform.drawGlyph("X", GameState.spriteRect(msgX, msgY, 1.0F, 1.0F), GameEngine.colorYellow, 3, 0, 1.95F);
			}
		}

		// A nonzero colorMode stops here, so such fighters get no fury label.
		if (fighter.colorMode != 0) {
			return;
		}

		// Fury meter
		if ((fighter.fury >= fighter.mass || opponent.rageState >= 3 || showTapPrompt) && !fighter.hideBars) {
			// The label shows when fury reaches mass, the opponent's rageState is 3 or more, or
			// the tap prompt is on, and bars are not hidden. The default "FURY" in yellow at 2.5 +
			// 0.75 × pulseSlow stays for the rage case.
			int furyTimerFont = GameMenu.oreFont;
			GameLoader.platform.selectSpriteIndex(furyTimerFont);

			String label = GameState.localize("FURY");
			float scale = GameState.pulseSlow * 0.75F + 2.5F;
			float[] color = GameEngine.colorYellow;
			// The tap prompt comes first: "TAP HERE!" in the tutorial course, or in touch mode
			// while pulseSlow is below 0.7, so touch mode alternates it with "ESCAPE".
			if (showTapPrompt) {
				if (GameEngine.touchMode && GameState.pulseSlow < 0.7F || tutorialHint) {
					label = GameState.localize("TAP HERE!");
					color = GameEngine.colorGreen;
					scale = GameState.pulseSlow * 0.3F + 1.5F;
				} else {
					label = GameState.localize("ESCAPE");
					color = GameEngine.colorGreen;
					scale = GameState.pulseSlow * 0.3F + 2.0F;
				}
			} else if (opponent.rageState < 3) {
				// Without rage the text names the tier by furyMax and furyRed, while scale uses
				// mass and furyRed: fury up to mass gives 1.0 + 0.5 × pulseSlow, up to furyRed 1.5
				// + …, above it 2.0 + ….
				scale = GameState.pulseSlow * 0.5F + 2.0F;
				label = GameState.translate(fighter.fury >= fighter.furyMax ? "MAX" : (fighter.fury >= fighter.furyRed ? "RED" : "BLUE"));
				if (fighter.fury <= fighter.mass) {
					scale = GameState.pulseSlow * 0.5F + 1.0F;
				} else if (fighter.fury <= fighter.furyRed) {
					scale = GameState.pulseSlow * 0.5F + 1.5F;
				}
				color = fighter.fury >= fighter.furyMax ? GameEngine.colorYellow
						: fighter.fury >= fighter.furyRed ? GameEngine.colorOrange
								: fighter.fury >= fighter.mass ? GameEngine.colorLightBlue : GameEngine.colorWhite;
			}

			// The label is centered furyMax × 0.7 in from the panel edge and 8 below its top.
			float glowX = dir < 0 ? (320 - xOffset - fighter.furyMax * 0.7F) : (xOffset + fighter.furyMax * 0.7F);
			float glowY = yOffset + 8;
			GameLoader.platform.drawGlyph(label, GameState.spriteRect(glowX, glowY, 1.0F, 1.0F), color, 3, 0, scale);
		}
	}

	/**
	 * Sets up a fade: alpha runs from 0 to 1 for a positive duration, from 1 to 0
	 * for a negative one.
	 */
	public static final void setFadeAlpha(float duration) {
		float absDuration = Math.abs(duration);
		float startAlpha = duration < 0.0F ? 1.0F : 0.0F;
		float endAlpha = duration < 0.0F ? 0.0F : 1.0F;
		// Both calls use slot 8; the named builder's matrix then receives the start alpha, the
		// signed duration and the step.
		Sprite.obtainTinted(8, (float[]) null);
		SpriteState builder = Sprite.obtainNamed(8, "SetAlpha(#1) Q (T1+#2 SetAlpha(#1) Q)-3 ..,");
		builder.matrix[1] = startAlpha;
		builder.matrix[2] = startAlpha > endAlpha ? -absDuration : absDuration;
		// The step is 1 / |duration| for either sign: −30 gives start 1, matrix[2] −30 and (0 − 1)
		// / −30 = 1/30, and +30 gives start 0, matrix[2] 30 and 1/30.
		builder.matrix[3] = (endAlpha - startAlpha) / builder.matrix[2];
	}

	public static int drawOpponentNames(float x, float y) {
		// Fills the shared 8-entry debugLines buffer and draws that many names 8 units apart,
		// returning the count.
		int count = ServerConnection.getOpponents(debugLines);
		if (count > 0) {
			int font = GameMenu.arialFont;
			GameLoader.platform.selectSpriteIndex(font);
			FloatRect rect = GameState.makeRectAligned(x, y, 320.0f, 20.0f, 0);
			for (int i = 0; i < count; i++) {
				String name = debugLines[i].name;
				// mark 0 draws gray, otherwise colorPalettes[i] by list position; replay mode
				// appends the latest and best ping after "&4".
				float[] color = (debugLines[i].mark == 0) ? GameEngine.colorGray : GameEngine.colorPalettes[i];
				if (GameState.replayMode) {
					name = name + " &4" + debugLines[i].latestPing + ":" + debugLines[i].bestPing;
				}
				GameLoader.drawText(name, rect, color, 0, 0.15f);
				rect.bottom += 8.0f;
			}
		}
		return count;
	}

	/**
	 * Loads the fx2 sprite sheet and creates the text popups once.
	 */
	public static final void initHud() {
		// The sheet loads on every call, but the popup objects are made only while textPopups[0]
		// is null, so repeat calls keep the existing popups and popupCount.
		spriteSheetId = GameLoader.platform.loadSprite("fx2", false, 0);
		if (textPopups[0] != null) {
			return;
		}
		popupCount = 0;
		for (int i = 0; i < 32; i++) {
			textPopups[i] = new LabelInfo();
		}
		// Non-English text gets wider popups: 110 with pad 15, against 100 with pad 10.
		if (GameEngine.languageCode.equals("en")) {
			barWidth = 100.0F;
			labelPad = 10.0F;
		} else {
			barWidth = 110.0F;
			labelPad = 15.0F;
		}
		GameEngine.updateLayout();
	}

	/**
	 * Updates HUD layout, bar decay and popup sliding/fading.
	 */
	public static final void updateHud() {
		if (!GameState.current.forceWin) {
			// Integer division shrinks hudShift by a fifth unless forceWin is set: 20, 16, 12, 9,
			// 7, 5, 4, 3, 2, 1, 0, reaching zero from either sign.
			hudShift = hudShift * 4 / 5;
		}
		float shiftAmount;
		// The touch layout outside mode bit 0x1000 uses topY 19, baseY 33 and nameY 3; otherwise
		// 15, 203 and 28. drawOffsetY follows with 15 or 13.
		if (GameEngine.touchMode && (GameState.instance.gameMode & 0x1000) == 0) {
			topY = 19;
			baseY = 33;
			nameY = 3;
			shiftAmount = 15.0F;
		} else {
			topY = 15;
			baseY = 203;
			nameY = 28;
			shiftAmount = 13.0F;
		}
		ActionEffects.drawOffsetY = shiftAmount;
		edgeMargin = 8;
		nameInset = 15;
		// decayBar runs only here, so the trailing health value moves only when updateHud is
		// called.
		decayBar(GameState.player1);
		decayBar(GameState.player2);

		for (int i = 0; i < popupCount; i++) {
			LabelInfo li = textPopups[i];
			// Phase 1 popups stay pinned to their edge, x 0 on the left or 320 − barWidth on the
			// right, and lose 1 life per call: below 20 alpha is life/20, and below 0 the count
			// drops. From 100 that takes 101 calls, fading over the last 20.
			if (li.phase != 0) {
				// Popup has arrived: hold at the edge, then fade out
				li.x = li.side > 0 ? 0.0F : 320.0F - barWidth;
				li.life -= 1.0F;
				if (li.life < 0.0F) {
					// Removes the last entry, which is the oldest because spawnPopup inserts at
					// index 0.
					popupCount--;
				} else if (li.life < 20.0F) {
					li.color[3] = li.life / 20.0F;
				}
				continue;
			}
			// Sliding popups move 9 per call; from 100, slide reaches 1 after 11 calls and drops
			// below 1 on the 12th, which switches to phase 1.
			li.slide -= 9.0F;
			if (li.slide < 1.0F) {
				li.phase = 1;
				li.slide = 0.0F;
			}
			int side = li.side;
			// Push later popups on the same side down
			for (int j = i + 1; j < popupCount; j++) {
				// While a popup slides, each later popup on the same side moves down 1.5 per call,
				// so 12 slide calls push older popups 18 units, more than the 12-unit popup
				// height.
				if (textPopups[j].side == side) {
					textPopups[j].y += 1.5F;
				}
			}
			// x is −slide on the left, running 100 to 0 off-screen, or slide + 320 − barWidth on
			// the right, running 320 to 220.
			li.x = li.side > 0 ? -li.slide : li.slide + (320.0F - barWidth);
			li.color[3] = 1.0F;
		}
	}

	/**
	 * Draws one bar piece from the HUD sheet, cropped to value out of 100 and anchored at x,
	 * growing in direction dir. It reads shakeX and shakeY as drawBarsFor set them and edits the
	 * shared uv array in place.
	 */
	public static final void drawBarSegment(int frame, float value, float x, float y, int dir, float[] tint) {
		if (value <= 0.0F) {
			return;
		}
		// Values above 100 clamp to 100, so percent equals the clamped value; zero or less has
		// already returned.
		float percent = (value > 100.0F ? 100.0F : value) * 100.0F / 100.0F;
		// Low value without a tint: flashing warning frame
		if (tint == null && percent <= 20.0F) {
			frame = 159;
			tint = GameState.colorOf(1.0F, GameState.pulseSlow, 1.0F, 1.0F);
		}
		float empty = 100.0F - percent;
		float emptyRatio = empty * 0.01F;
		float[] uv = getSpriteUv(frame);
		float uvWidth = uv[2];
		// The crop removes the empty share from the frame's left: at 60 the left moves by 0.4 ×
		// width and the width becomes 0.6 × width.
		uv[0] = emptyRatio * uvWidth + uv[0];
		uv[2] = uvWidth * percent * 0.01F;
		float left = shakeX + x;
		float direction = dir;
		// Each percent is 1.375 units, so 100 spans 137.5. At 60 with dir −1 and x 312 the rect
		// starts at 257 with width −82.5 and so ends at 174.5, like the full bar; the lost part is
		// at the outer edge.
		float[] rect = GameState.spriteRect(empty * 1.375F * direction + left, shakeY + y, percent * 1.375F * direction, 8.0F);
		GameLoader.platform.drawSprite(spriteSheetId, rect, uv, tint, 0);
	}

	/**
	 * Adds a popup label at the front of the list, sliding in from its side.
	 */
	public static final void spawnPopup(InternedName name, boolean side, int index) {
		// Takes the spare LabelInfo at index popupCount, shifts entries up one and reuses it at
		// index 0; this needs popupCount below the 32 slots and a pool already filled by initHud.
		int limit = popupCount;
		LabelInfo label = textPopups[limit];
		while (limit > 0) {
			textPopups[limit] = textPopups[limit - 1];
			limit--;
		}
		textPopups[0] = label;
		popupCount++;
		label.caption = name.canonical;
		// true places the popup on the right (−1), false on the left (1).
		label.side = side ? -1 : 1;
		float start = label.slide = barWidth;
		label.x = label.side > 0 ? -start : 320.0f;
		// Every popup starts at y 85.312, and updateHud pushes older same-side popups down from
		// there.
		label.y = 85.312F;
		label.phase = 0;
		// index is 1-based: 1 to 3 select the three colorPalette rows, and color[3] later serves
		// as the popup's alpha.
		GameState.applyColor(label.color, colorPalette[index - 1]);
		label.life = 100.0f;
	}
	// showAnnouncement is a further name of spawnPopup.
	public static final void showAnnouncement(InternedName name, boolean side, int index) { spawnPopup(name, side, index); }
	// showText is a further name of spawnPopup for a plain (already translated) text.
	public static final void showText(String text, boolean side, int index) { spawnPopup(InternedName.intern(text), side, index); }

	/**
	 * Starts a tint flash on the fighter unless one is already running.
	 */
	public static final void setFlash(GameState2 fighter, float[] color, float duration, float intensity, float target) {
		// A flashState above 1 blocks a new flash, while states 0 and 1 are overwritten.
		if (fighter.flashState > 1) {
			return;
		}
		float[] tint = fighter.tint;
		tint[0] = color[0];
		tint[1] = color[1];
		tint[2] = color[2];
		tint[3] = intensity;
		fighter.origin = intensity;
		fighter.pulse = target;
		// flashStep is negative when the intensity falls toward the target and positive when it
		// rises.
		fighter.flashStep = intensity > target ? -duration : duration;
		fighter.flashState = 1;
		fighter.stateB = 0;
		fighter.tagB = 0;
	}

	/**
	 * Sets the fighter names; empty names keep the previous ones.
	 */
	public static final void setMessages(String left, String right) {
		// Also drops every popup by zeroing popupCount, keeping the LabelInfo objects in the pool.
		// Empty strings keep the current names, and a null would throw on length().
		popupCount = 0;
		if (left.length() > 0) {
			leftName = left;
		}
		if (right.length() > 0) {
			rightName = right;
		}
	}

	/**
	 * Sprite frame uv with its width scaled by fill / 8.
	 */
	public static final float[] getSpriteUvScaled(int frameIndex, float fill) {
		AnimPart anim = Batch.POOL[15].parts[frameIndex];
		float[] uv = colorScratch;
		uv[0] = anim.rawLeft;
		uv[1] = anim.rawTop;
		// fill 8 gives the full frame width and 4 gives half; the result shares colorScratch with
		// getSpriteUv, so it holds only until the next call to either.
		uv[2] = fill * anim.rawWidth / 8.0F;
		uv[3] = anim.rawHeight;
		return uv;
	}

	/**
	 * Returns the bar color for the given fury value and updates the fury
	 * buttons for the focused side.
	 */
	public static final float[] getBarColor(GameState2 fighter, float barValue) {
		// A positive colorMode returns early without touching the buttons: flashState 2 gives the
		// flash tint with alpha (pulseSlow + 1)/2, otherwise statusFlags bit 0x800, then bit 4,
		// then fighterColorTable[colorMode − 1].
		int colorMode = fighter.colorMode;
		boolean state = true;
		if (colorMode > 0) {
			float[] color;
			if (fighter.flashState == 2) {
				float[] tint = fighter.tint;
				color = GameState.colorOf(tint[0], tint[1], tint[2], (GameState.pulseSlow + 1.0F) * 0.5F);
			} else {
				int flags = fighter.statusFlags;
				color = (flags & 0x800) != 0 ? GameState.fighterColorHigh
						: ((flags & 4) != 0 ? GameState.fighterColorMid
								: GameState.fighterColorTable[colorMode - 1]);
			}
			return color;
		}
		// Buttons 8 and 9 can only be enabled when lockState is 0 and the menu screen is 0;
		// otherwise each tier can only disable them.
		if (fighter.lockState != 0 || GameMenu.currentScreen != 0) {
			state = false;
		}
		// wave truncates pulseSlow × 128 to an integer before dividing by 255, so 0.5 gives 64/255
		// ≈ 0.251; the max tier below skips the truncation.
		float wave = (int) (GameState.pulseSlow * 128.0F) / 255.0F;

		// Tiers are tested from the top and the first threshold reached wins: furyMax and furyRed
		// enable both buttons, mass only button 8, and lower tiers neither. Only the fighter whose
		// slot equals focusSide changes the buttons.
		if (barValue >= fighter.furyMax) {
			if (fighter.slot == GameState.focusSide) {
				Effect[] buttons = GameEngine.activeButtons;
				buttons[8].enabled = state;
				buttons[9].enabled = state;
			}
			float bright = GameState.pulseSlow * 128.0F / 255.0F;
			return GameState.colorOf(1.0F, bright, bright, 0.95F);
		}
		if (barValue >= fighter.furyRed) {
			if (fighter.slot == GameState.focusSide) {
				Effect[] buttons = GameEngine.activeButtons;
				buttons[8].enabled = state;
				buttons[9].enabled = state;
			}
			return GameState.colorOf(1.0F, wave, wave, 0.95F);
		}
		if (barValue >= fighter.mass) {
			if (fighter.slot == GameState.focusSide) {
				Effect[] buttons = GameEngine.activeButtons;
				buttons[8].enabled = state;
				buttons[9].enabled = false;
			}
			return GameState.colorOf(wave, wave, 1.0F, 0.95F);
		}
		// Below mass the colors are fixed: dark blue from 24, cyan at 0.8 alpha from 12, light
		// gray below that.
		if (barValue >= 24.0F) {
			if (fighter.slot == GameState.focusSide) {
				Effect[] buttons = GameEngine.activeButtons;
				buttons[8].enabled = false;
				buttons[9].enabled = false;
			}
			return GameState.colorOf(0.0F, 0.0F, 0.8F, 0.95F);
		}
		if (barValue >= 12.0F) {
			if (fighter.slot == GameState.focusSide) {
				Effect[] buttons = GameEngine.activeButtons;
				buttons[8].enabled = false;
				buttons[9].enabled = false;
			}
			return GameState.colorOf(0.0F, 0.8F, 0.8F, 0.8F);
		}
		if (fighter.slot == GameState.focusSide) {
			Effect[] buttons = GameEngine.activeButtons;
			buttons[8].enabled = false;
			buttons[9].enabled = false;
		}
		return GameState.colorOf(0.8F, 0.8F, 0.8F, 0.95F);
	}

	/**
	 * Moves the displayed HP toward the actual HP, snapping when within 1.
	 */
	public static final void decayBar(GameState2 fighter) {
		if (fighter.hpDecaying) {
			float diff = fighter.posX - fighter.speed;
			// dir is the sign of the gap, so diff × dir is its size. With posX 50 and speed 40,
			// posX drops by moveSpeed each call until the gap is under 1, then snaps to 40 and
			// clears hpDecaying.
			float dir = (diff < 0.0F) ? -1.0F : 1.0F;
			if (diff * dir < 1.0F) {
				fighter.posX = fighter.speed;
				fighter.hpDecaying = false;
			} else {
				fighter.posX -= dir * GameState.moveSpeed;
			}
		}
	}

	/**
	 * Sprite frame uv from the HUD sprite pool. Returns the shared scratch array.
	 */
	public static final float[] getSpriteUv(int frameIndex) {
		// Frames come from Batch.POOL[15]; edits to the returned array, as drawBarSegment makes,
		// change only the scratch values, which the next call overwrites.
		AnimPart anim = Batch.POOL[15].parts[frameIndex];
		float[] uv = colorScratch;
		uv[0] = anim.rawLeft;
		uv[1] = anim.rawTop;
		uv[2] = anim.rawWidth;
		uv[3] = anim.rawHeight;
		return uv;
	}

	/**
	 * Splits the text at '|' into script lines and shows the first one.
	 */
	public static final void showScript(String text) {
		String[] lines = scriptLines;
		// Leaves one of the 9 slots free for the null written at count, which ends drawHud's
		// advance through the lines.
		int count = GameLoader.splitOn(lines, lines.length - 1, text, '|');
		currentLine = scriptLines[0];
		scriptLines[count] = null;
		scriptIndex = 0;
		GameState current = GameState.instance;
		// gameMode 1041 clears forceWin here, and drawHud sets it again once the script ends.
		if (current.gameMode == 1041) {
			current.forceWin = false;
		}
		// Starts the first line's dialog with the same showMessage call that drawHud makes on each
		// advance.
		GameState.showMessage("", 1000, 0);
	}
}
