/*
 * Draws one battle-screen frame onto a MIDP Graphics on each paint call and advances the animation
 * counters it keeps in its own fields as it draws. paint clears to black and draws the sky and a
 * plane that crosses the screen diagonally and then waits. When a BattleState is present, it also
 * draws the scrolling background, ground tiles, pickups, three HUD items through paintItem, the
 * player sprite for its kind, and a status bar whose numbers go through drawDigits. Some state
 * counters, such as player.frame and bonusTimer, are advanced here too, so the paint rate sets
 * their speed. paint expects the images set by loadImages.
 */
package app.render;

import b.HudItem;
import ui.GameDisplay;
import game.TextRenderer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Anchors given to drawImage are sums of MIDP Graphics constants: 20 is top-left, 36 bottom-left,
 * 17 top-centre, 24 top-right, 33 bottom-centre and 3 fully centred.
 */
public final class BattleRenderer {

	private BattleState state;
	private RenderHelper helper;

	/**
	 * Scratch fields shared by paint and paintItem; paintItem overwrites cx and cy for each item
	 * it draws.
	 */
	private int cx, cy, index;
	/**
	 * phase 0 moves the intro plane and phase 1 counts a pause; the offsets grow by 4 per moving
	 * frame and return to 0 after the pause.
	 */
	public int frame, phase, offsetX, offsetY;
	/**
	 * ballFrame cycles 0 to 14 in paintItem and animFrame cycles 0 to 3; aimX and aimY are written
	 * by player kind 2 on frame 1 and read by kind 3.
	 */
	private int ballFrame, aimX, aimY, animFrame;
	private Image skyImage;
	private Image[] starImages, planeImages, explosionImages, skinImages, cannonImages, smokeImages, dustImages,
			ballImages, flagImages, pointsImages, smallDigits;
	public Image[] digitImages;
	private Image gridImage, plus10Image, plus5Image, s1Image, brImage, scoreImage, brakeImage, bsImage, pointerImage,
			levelImage, boostImage, closeImage, shotFlashImage, flameImage, point1Image, point2Image;
	private Image[] stickImages;
	public Image crosshairImage, overlayImage;

	/* Constructors */

	public BattleRenderer(BattleState state) {
		// The image fields stay null until loadImages is called on this instance.
		this.state = state;
		this.helper = new RenderHelper(this);
	}

	/**
	 * Loads the images at once but leaves state null, so paint stops after the sky and the intro
	 * plane.
	 */
	public BattleRenderer() {
		loadImages();
	}

	/* Methods */

	public final void paint(Graphics g) {
		// Clear screen
		g.setColor(0, 0, 0);
		// Resets the clip to the full screen so a clip left by earlier drawing cannot crop this
		// frame.
		g.setClip(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
		g.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);

		// Bg
		g.drawImage(skyImage, 0, 0, 20);

		// Intro plane
		switch (this.phase) {
		case 1: // Pause between passes
			// frame is set to 0 when the plane leaves, so the pause lasts about 200 paint calls.
			if (this.frame < 200) {
				this.frame++;
				break;
			}

			// Reset vars
			this.offsetY = this.offsetX = 0;
			// After the reset, control falls into default and breaks, so the plane reappears on
			// the next call.
			this.frame = 1;
			this.phase = 0;

			// Fall through
		default:
			break;

		case 0: // Plane passing
			g.drawImage(this.planeImages[0], GameDisplay.screenWidth - this.offsetX,
					GameDisplay.screenHeight - this.offsetY, 20);

			// The second plane image is drawn only on even frames, 30 px right and 18 px below the
			// first, so it blinks.
			if (this.frame % 2 == 0)
				g.drawImage(this.planeImages[1], GameDisplay.screenWidth - this.offsetX + 30,
						GameDisplay.screenHeight - this.offsetY + 18, 20);

			// Next frame
			if (this.frame < 10)
				this.frame++;
			else
				this.frame = 1;

			// The plane keeps moving while either coordinate is still above minus half that
			// dimension. On a 240x320 screen the height test holds longest and stops at offset
			// 480, after 120 moving frames.
			if (GameDisplay.screenWidth - this.offsetX > -(GameDisplay.screenWidth / 2)
					|| GameDisplay.screenHeight - this.offsetY > -(GameDisplay.screenHeight / 2)) {
				this.offsetX += 4;
				this.offsetY += 4;
				break;
			}

			// Plane has left the screen, start the pause
			this.frame = 0;
			this.phase = 1;

			break;
		}

		// A renderer made without a round draws only the sky and the plane's pass
		if (this.state == null)
			return;

		// Parallax background
		g.drawImage(s1Image, state.scroll.offset / 100, state.ground.y - gridImage.getHeight(), 36);
		// A second copy one screen width to the right fills the gap; Java integer division
		// truncates the offset toward zero, and the gridImage height lifts both copies to sit on
		// the ground tiles.
		g.drawImage(s1Image, GameDisplay.screenWidth + state.scroll.offset / 100,
				state.ground.y - gridImage.getHeight(), 36);

		// Ground
		g.drawImage(gridImage, state.ground.x, state.ground.y, 36);
		g.drawImage(gridImage, state.ground.secondX, state.ground.y, 36);
		g.drawImage(gridImage, state.ground.thirdX, state.ground.y, 36);

		// Pickups
		for (index = 0; index < state.pickups.length; index++) {
			// A pickup is drawn only while -50 < x < screenWidth.
			cx = state.pickups[index].x;
			cy = state.pickups[index].y;

			// Draw only visible ones
			if (cx >= GameDisplay.screenWidth || cx <= -50)
				continue;

			switch (state.pickups[index].kind) {
			case 1: // Star
				// A star pickup's variant indexes starImages, so it must be between 0 and 5.
				g.drawImage(this.starImages[state.pickups[index].variant], cx, cy, 20);
				break;

			default:
				break;

			// Variant 5 swaps in bsImage; either image is drawn top-centred and raised by rise
			// pixels.
			case 2: // +5
				if (state.pickups[index].variant == 5)
					g.drawImage(bsImage, cx, cy - state.pickups[index].rise, 17);
				else
					g.drawImage(plus5Image, cx, cy - state.pickups[index].rise, 17);
				break;
			}
		}

		// Items
		paintItem(g, state.firstItem);
		paintItem(g, state.secondItem);
		paintItem(g, state.thirdItem);

		// The player, the aiming guides and the bonus sign are drawn only while shots remain.
		if (state.shotsLeft > 0) {
			int playerX = state.player.x;
			int playerY = state.player.y;

			// A player with y at or below 0 is above the visible area and gets a marker instead of
			// its sprite.
			if (playerY > 0)
				switch (state.player.kind) {
				default:
					break;

				case 0:
					g.drawImage(this.stickImages[0], playerX, playerY, 36);

					if (this.animFrame < 3)
						this.animFrame++;
					else
						this.animFrame = 0;

					/* Aiming: barrel, trajectory, target and shot values */
					if (state.shotResult != 1) {
						g.drawImage(brImage, playerX + 30, playerY + 5, 36);
						g.setColor(0);

						// Each trajectory entry holds an x,y pair drawn as a 2x2 black dot.
						for (int i = 0; i < state.trajectory.length; i++)
							g.fillRect(state.trajectory[i][0], state.trajectory[i][1], 2, 2);

						g.setColor(0xFFFFFF);
						g.drawLine(playerX + 30, playerY - 20, state.targetX, state.targetY);
						g.drawImage(pointerImage, state.targetX, state.targetY, 3);

						TextRenderer.drawString(g, Integer.toString(state.shotAngle), playerX + 90, playerY - 20 + 3,
								GameDisplay.textFont);
						// Power is shown times ten, so a shotPower of 7 reads 70.
						TextRenderer.drawString(g, Integer.toString(state.shotPower * 10), playerX + 90,
								playerY - 6 + 1, GameDisplay.textFont);
					}
					break;

				case 1:
					g.drawImage(this.stickImages[0], playerX, playerY, 36);

					if (this.animFrame < 3)
						this.animFrame++;
					else
						this.animFrame = 0;
					break;

				case 2:
					if (state.player.frame == 1) {
						g.drawImage(this.cannonImages[state.player.frame], playerX - 5, playerY + 5, 36);
						// The cannon position from frame 1 is kept in aimX and aimY. Case 3 draws
						// its recoil frames there, not at the moving player position.
						this.aimX = playerX - 5;
						this.aimY = playerY + 5;
						break;
					}

					// All cannon frames other than 1 are drawn at the player position with no
					// offset.
					g.drawImage(this.cannonImages[state.player.frame], playerX, playerY, 36);
					break;

				case 3:
					if (!state.impacted) {
						// Cannon frames 2 and 3 each show for one paint call while player.frame
						// advances from 0 to 2. After that only the flame is drawn.
						if (state.player.frame == 0) {
							g.drawImage(this.cannonImages[2], this.aimX, this.aimY, 36);
							state.player.frame++;
						} else if (state.player.frame == 1) {
							g.drawImage(this.cannonImages[3], this.aimX, this.aimY, 36);
							state.player.frame++;
						}

						g.drawImage(this.flameImage, playerX, playerY, 36);
						break;
					}

					switch (state.impactPhase) {
					case 0:
						// Before the sprite falls, it is bottom-centred half a flame width right
						// of the player.
						g.drawImage(this.cannonImages[4], playerX + flameImage.getWidth() / 2, playerY, 33);
						break;

					case 1:
						// During impact phase 1 the sprite is drawn halfway between the player y
						// and the ground line at screenHeight - 5, offset by impactHeight.
						g.drawImage(this.cannonImages[4], playerX + flameImage.getWidth() / 2,
								playerY + (GameDisplay.screenHeight - 10 + 5 - state.impactHeight) / 2, 33);
						break;

					case 2:
						g.drawImage(this.cannonImages[5], playerX + flameImage.getWidth() / 2,
								GameDisplay.screenHeight - 10 + 5, 33);
						break;
					}
					break;

				case 4: // Explosion
					// Frames 0, 2, 4, 6 and 8 show explosion image 1, frames 1 and 5 image 0, and
					// frames 3 and 7 image 2. Any other frame draws nothing.
					switch (state.player.frame) {
					default:
						break;

					case 0:
					case 4:
					case 8:
						g.drawImage(this.explosionImages[1], playerX, playerY, 36);
						break;

					case 1:
					case 5:
						g.drawImage(this.explosionImages[0], playerX, playerY, 36);
						break;

					case 2:
					case 6:
						g.drawImage(this.explosionImages[1], playerX, playerY, 36);
						break;

					case 3:
					case 7:
						g.drawImage(this.explosionImages[2], playerX, playerY, 36);
						break;
					}
					break;

				case 7:
					g.drawImage(this.cannonImages[0], playerX, playerY, 36);
					break;

				case 9:
					// The frame must also stay below 4, the length of smokeImages.
					if (state.player.frame < state.player.frameCount)
						g.drawImage(this.smokeImages[state.player.frame], playerX, playerY, 36);
					break;

				case 11:
					// Kind 11 shows dust before impact and then the same three impact phases as
					// kind 3.
					if (!state.impacted)
						g.drawImage(this.dustImages[0], playerX, playerY, 36);
					else {
						switch (state.impactPhase) {
						case 0:
							g.drawImage(this.cannonImages[4], playerX + flameImage.getWidth() / 2, playerY, 33);
							break;

						case 1:
							g.drawImage(this.cannonImages[4], playerX + flameImage.getWidth() / 2,
									playerY + (GameDisplay.screenHeight - 10 + 5 - state.impactHeight) / 2, 33);
							break;

						case 2:
							g.drawImage(this.cannonImages[5], playerX + flameImage.getWidth() / 2,
									GameDisplay.screenHeight - 10 + 5, 33);
							break;
						}
					}
					break;
				}
			else { // Above the screen: red marker at the top
				g.setColor(0xFF0000);

				// Widths 1, 3, 5 up to 13, each moved left by half its width and down by one row,
				// stack into a red downward-pointing triangle centred on playerX.
				for (int i = 1; i < 15; i += 2)
					g.drawRect(playerX - i / 2, i / 2, i, 1);

				// A player that goes above the screen is forced to frame 4.
				if (state.player.frame != 4)
					state.player.frame = 4;
			}

			/* Rising +10 bonus sign */
			if (state.shotResult == 1 && state.bonusTimer++ < 14)
				g.drawImage(this.plus10Image, playerX, playerY - state.bonusTimer, 33);
		}

		// Status bar
		g.drawImage(levelImage, 2, 5, 20);
		// Orientation 6 spaces the small digits 12 px apart, right-anchored.
		drawDigits(g, smallDigits, GameDisplay.screenWidth / 2 - 35, 3, state.level, 6, 24);

		g.drawImage(boostImage, 2, 20, 20);
		drawDigits(g, smallDigits, GameDisplay.screenWidth / 2 - 35, 18, state.boostCount, 6, 24);

		g.drawImage(brakeImage, GameDisplay.screenWidth / 2, 20, 17);
		drawDigits(g, smallDigits, GameDisplay.screenWidth / 2 + 35, 18, state.brakeCount, 6, 24);

		g.drawImage(scoreImage, GameDisplay.screenWidth, 5, 24);
		// Orientation 8 spaces the score digits 16 px apart.
		drawDigits(g, digitImages, GameDisplay.screenWidth - 20, 16, state.score, 8, 24);

		// Accessories
		g.drawImage(this.shotFlashImage, GameDisplay.screenWidth / 2 - brakeImage.getWidth() / 2, 0, 20);

		// Shots left
		g.drawImage(closeImage, GameDisplay.screenWidth / 2 + 35 - brakeImage.getWidth() / 2 - 20, 5, 20);

		// shotsLeft indexes smallDigits here, so it must be 0 to 9 even when no player is drawn.
		g.drawImage(smallDigits[state.shotsLeft], GameDisplay.screenWidth / 2 + 35 + 9 - brakeImage.getWidth() / 2 - 20,
				3, 20);

		// A roundState of -1 adds a crosshair at the screen centre.
		if (state.roundState == -1)
			g.drawImage(crosshairImage, GameDisplay.screenWidth / 2, GameDisplay.screenHeight / 2,
					Graphics.VCENTER | Graphics.HCENTER);
	}

	/**
	 * Draws a HUD item when it is on screen.
	 */
	private void paintItem(Graphics g, HudItem item) {
		// An item is drawn only while -45 < x < screenWidth; otherwise cx and cy keep their
		// earlier values.
		if (item.x >= GameDisplay.screenWidth || item.x <= -45)
			return;

		cx = item.x;
		cy = item.y;

		switch (item.kind) {
		default:
			break;

		case 0:
			g.drawImage(point1Image, cx, cy, 20);
			break;

		case 1:
			g.drawImage(point2Image, cx, cy, 20);

			// ballFrame / 5 maps 0-4, 5-9 and 10-14 onto the three ball images, so each shows for
			// five calls.
			if (this.ballFrame < 14)
				this.ballFrame++;
			else
				this.ballFrame = 0;

			// Ball
			g.drawImage(ballImages[this.ballFrame / 5], cx + 5, cy + 10, 36);

			// Flag
			if (item.mode == 1)
				g.drawImage(flagImages[item.frame], cx - 4, cy, 20);
			break;

		case 2:
			break;

		case 3:
			if (item.mode == 1) {
				// In mode 1 the points image for each frame is drawn 2 px lower per frame until
				// frameCount is reached.
				if (item.frame < item.frameCount)
					g.drawImage(pointsImages[item.frame], cx, cy + item.frame * 2, 20);
			} else
				g.drawImage(pointsImages[0], cx, cy, 20);
			break;
		}
	}

	/**
	 * Draws count as decimal digits, right-anchored and spaced 2 * orientation apart, with the
	 * last digit at x + digitCount * orientation. For example, 305 with orientation 6 puts 3 at x
	 * - 6, 0 at x + 6 and 5 at x + 18. A count of 0 draws a single zero at x + orientation.
	 */
	public static void drawDigits(final Graphics g, final Image[] digitImages, int x, int y, int count,
			final int orientation, final int digitHeight) {
		// Counting digits
		int digitCount = 0;
		int mask = 1;

		// Counts decimal digits; a count of 0 or below gives 0 here.
		for (int m = count; m > 0; m /= 10) {
			digitCount++;
		}

		if (count == 0) { // Single zero
			g.drawImage(digitImages[0], x + orientation, y, 24);
			return;
		}

		// Rounding down to even and then adding one for odd counts leaves anchor equal to
		// digitCount.
		int anchor = (digitCount / 2) << 1;
		if ((digitCount & 1) == 1)
			anchor++;

		x += anchor * orientation;

		for (int k = 1; k <= digitCount; ++k) {
			// Builds mask as 10 to the power digitCount - k, the place value of the k-th digit
			// from the left.
			for (int j = 1; j < digitCount - (k - 1); ++j)
				mask *= 10;

			g.drawImage(digitImages[count / mask], x + (k - digitCount) * 2 * orientation, y, 24);

			// Decrease mask for next digit
			count %= mask;
			// count %= mask drops the digit just drawn, and mask restarts at 1 for the next place.
			mask = 1;
		}
	}

	/**
	 * Array sizes here bound the indexes paint uses: six star variants, cannon frames 0 to 5,
	 * explosion images 0 to 2, four smoke frames and ten of each digit set.
	 */
	public final void loadImages() {
		this.digitImages = new Image[10];

		for (int i = 0; i < digitImages.length; i++)
			this.digitImages[i] = GameDisplay.loadImage(new StringBuffer().append("/c/").append(i).toString());

		this.planeImages = new Image[2];

		for (int i = 0; i < planeImages.length; i++)
			this.planeImages[i] = GameDisplay.loadImage(new StringBuffer().append("/r").append(i).toString());

		this.smallDigits = new Image[10];

		for (int i = 0; i < smallDigits.length; i++)
			this.smallDigits[i] = GameDisplay.loadImage(new StringBuffer().append("/sm/").append(i).toString());

		this.skyImage = GameDisplay.loadImage("/sky");

		this.starImages = new Image[6];

		for (int i = 0; i < starImages.length; i++)
			this.starImages[i] = GameDisplay.loadImage(new StringBuffer().append("/f").append(i).toString());

		this.cannonImages = new Image[6];

		for (int i = 0; i < cannonImages.length; i++)
			this.cannonImages[i] = GameDisplay.loadImage(new StringBuffer().append("/cw/f").append(i).toString());

		this.explosionImages = new Image[3];

		for (int i = 0; i < explosionImages.length; i++)
			this.explosionImages[i] = GameDisplay.loadImage(new StringBuffer().append("/cw/ef").append(i).toString());

		this.smokeImages = new Image[4];

		for (int i = 0; i < smokeImages.length; i++)
			this.smokeImages[i] = GameDisplay.loadImage(new StringBuffer().append("/cw/s").append(i).toString());

		this.skinImages = new Image[2];

		for (int i = 0; i < skinImages.length; i++)
			this.skinImages[i] = GameDisplay.loadImage(new StringBuffer().append("/sk").append(i).toString());

		this.flameImage = GameDisplay.loadImage("/cw/fl");

		this.stickImages = new Image[1];

		for (int i = 0; i < stickImages.length; i++)
			this.stickImages[i] = GameDisplay.loadImage(new StringBuffer().append("/cw/st").append(i).toString());

		this.dustImages = new Image[1];

		for (int i = 0; i < dustImages.length; i++)
			this.dustImages[i] = GameDisplay.loadImage(new StringBuffer().append("/cw/d").append(i).toString());

		this.shotFlashImage = GameDisplay.loadImage("/cw/sf");

		this.gridImage = GameDisplay.loadImage("/grd2");
		this.point1Image = GameDisplay.loadImage("/pt/p1");
		this.point2Image = GameDisplay.loadImage("/pt/p2");

		this.flagImages = new Image[2];

		for (int i = 0; i < flagImages.length; i++)
			this.flagImages[i] = GameDisplay.loadImage(new StringBuffer().append("/pt/f").append(i).toString());

		this.ballImages = new Image[3];

		for (int i = 0; i < ballImages.length; i++) {
			this.ballImages[i] = GameDisplay.loadImage(new StringBuffer().append("/pt/g").append(i).toString());
		}

		this.pointsImages = new Image[4];

		for (int i = 0; i < pointsImages.length; i++)
			pointsImages[i] = GameDisplay.loadImage(new StringBuffer().append("/pt/ps").append(i).toString());

		this.s1Image = GameDisplay.loadImage("/s1");

		this.brImage = GameDisplay.loadImage("/br");
		this.brakeImage = GameDisplay.loadImage("/bk");
		this.levelImage = GameDisplay.loadImage("/le");
		this.boostImage = GameDisplay.loadImage("/bt");
		this.pointerImage = GameDisplay.loadImage("/pt");
		this.scoreImage = GameDisplay.loadImage("/sc");
		this.closeImage = GameDisplay.loadImage("/sm/x");
		this.bsImage = GameDisplay.loadImage("/bs");

		this.plus10Image = GameDisplay.loadImage("/+10");
		this.plus5Image = GameDisplay.loadImage("/+5");
	}
}
