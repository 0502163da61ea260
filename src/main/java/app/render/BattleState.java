package app.render;

import java.util.Random;

import b.HudItem;
import ui.GameDisplay;

/**
 * A round of play: the player stands on the first rocky outcrop and jumps for the second.
 * The player's kind is where he is in the jump: 0 aiming, 2 crouching, 3 in flight
 * (impacted once he reaches the ground), 4 crashing and 1 standing while the scene scrolls on.
 */
public final class BattleState
{
	/**
	 * A star's kind is 1 while it can be taken, 2 while it rises after being taken and 0 once
	 * gone; variant cycles 0 to 5 only while kind is 1.
	 */
	public static final class Pickup
	{
		public int x, y, kind, variant, rise;
	}

	/**
	 * Three ground copies GRID_WIDTH apart; wrap moves the one that leaves on the left to the far
	 * right.
	 */
	public static final class Ground
	{
		public int x, y, secondX, thirdX;
	}

	/**
	 * offset counts hundredths of a pixel and stays within (-screenWidth * 100, 0].
	 */
	public static final class Scroll
	{
		public int offset;
	}

	// Sizes of the outcrop, ground and star images and of the player's sprite
	private static final int OUTCROP_WIDTH = 40, GRID_WIDTH = 120, GROUND_HEIGHT = 20, STAR_SIZE = 12, PLAYER_SIZE = 20;
	/**
	 * scrollScene stops when the landed outcrop reaches FIRST_X, so it must be where the first
	 * outcrop is placed.
	 */
	private static final int FIRST_X = 10, SCROLL_STEP = 4;
	/**
	 * Added to vy after each move; updateAim's path formula assumes this order.
	 */
	private static final double GRAVITY = 0.5;

	public HudItem firstItem = new HudItem(), secondItem = new HudItem(), thirdItem = new HudItem();
	public final HudItem player = new HudItem();
	public final Pickup[] pickups = { new Pickup(), new Pickup() };
	public final Ground ground = new Ground();
	public final Scroll scroll = new Scroll();
	/**
	 * Twelve points of the aimed path, two frames apart.
	 */
	public final int[][] trajectory = new int[12][2];
	/**
	 * shotAngle is degrees above level, kept in 5 to 85; shotPower is kept in 1 to 10.
	 */
	public int targetX, targetY, shotAngle = 45, shotPower = 5;
	// roundState stays 0: the renderer's crosshair view (-1) is not part of a round
	public int shotResult, bonusTimer, roundState, impactPhase, impactHeight;
	/**
	 * True from touching the ground until aim() stands the player up again; it stops fly() and the
	 * brake and boost keys.
	 */
	public boolean impacted;
	public int score, level = 1, shotsLeft = 3, boostCount = 3, brakeCount = 3;

	private final GameDisplay display;
	private final Random random = new Random();
	/**
	 * The exact flight position; player.x and player.y hold it cut to whole pixels.
	 */
	private double x, y, vx, vy;
	private int timer, landings;

	public BattleState(GameDisplay display)
	{
		this.display = display;
		this.ground.y = GameDisplay.screenHeight;
		this.ground.secondX = GRID_WIDTH;
		this.ground.thirdX = 2 * GRID_WIDTH;
		placeOutcrop(this.firstItem, FIRST_X);
		placeOutcrop(this.secondItem, nextX(this.firstItem));
		placeOutcrop(this.thirdItem, nextX(this.secondItem));
		placeStar(this.pickups[0], this.firstItem, this.secondItem);
		placeStar(this.pickups[1], this.secondItem, this.thirdItem);
		aim();
	}

	/** Where the outcrop after this one goes: a gap that grows with the level. */
	private int nextX(HudItem item)
	{
		// The gap after an outcrop's right edge is 20 plus a random part: 20 to 54 pixels at level
		// 1, growing to 20 to 89 from level 8 on.
		return item.x + OUTCROP_WIDTH + 20 + this.random.nextInt(30 + Math.min(this.level, 8) * 5);
	}

	private void placeOutcrop(HudItem item, int x)
	{
		item.x = x;
		// The top of the outcrop, from 40 up to about a third of the screen higher; screenHeight
		// must be at least 3, or nextInt throws.
		item.y = GameDisplay.screenHeight - 40 - this.random.nextInt(GameDisplay.screenHeight / 3);
		item.kind = this.random.nextInt(2);
	}

	/** Places a star over the gap between two outcrops. */
	private void placeStar(Pickup star, HudItem from, HudItem to)
	{
		star.kind = 1;
		// Centres the star between the right edge of from and the left edge of to; with from.x 10
		// and to.x 100 the gap is 50 to 100, so x is 69.
		star.x = (from.x + OUTCROP_WIDTH + to.x - STAR_SIZE) / 2;
		// 30 to 59 pixels above the higher of the two tops.
		star.y = Math.min(from.y, to.y) - 30 - this.random.nextInt(30);
	}

	/** Stands the player on the first outcrop, aiming. */
	private void aim()
	{
		this.player.kind = 0;
		this.player.frame = 0;
		this.player.x = this.firstItem.x + 5;
		// player.y is the player's feet; his centre is half a sprite above it.
		this.player.y = this.firstItem.y;
		this.impacted = false;
		this.shotResult = 0;
		updateAim();
	}

	/** The dotted path of the jump as aimed, the same steps as the flight, and the aim line's end. */
	private void updateAim()
	{
		// speed runs from 3.6 at power 1 to 9 at power 10; vx and vy set here are the launch
		// velocity, so every change of aim has to come through this method.
		double angle = Math.toRadians(this.shotAngle), speed = 3 + this.shotPower * 0.6;
		this.vx = speed * Math.cos(angle);
		this.vy = -speed * Math.sin(angle);
		for (int i = 0; i < this.trajectory.length; i++)
		{
			// After t frames fly() has added gravity t - 1 times, so the fall is GRAVITY * (0 + 1
			// + ... + t-1) = GRAVITY * t(t-1)/2: 0.5 pixel after 2 frames, 1.5 after 3.
			int t = 2 * (i + 1);
			this.trajectory[i][0] = (int) (this.player.x + this.vx * t) + PLAYER_SIZE / 2;
			this.trajectory[i][1] = (int) (this.player.y + this.vy * t + GRAVITY * t * (t - 1) / 2) - PLAYER_SIZE / 2;
		}
		// The aim line is 18 pixels long at power 1 and 45 at power 10.
		int length = 15 + this.shotPower * 3;
		this.targetX = this.player.x + 30 + (int) (Math.cos(angle) * length);
		this.targetY = this.player.y - 20 - (int) (Math.sin(angle) * length);
	}

	public final void keyPressed(int keyCode)
	{
		GameDisplay d = this.display;
		// Only while aiming; fire returns at once, as the aim does not change.
		if (this.player.kind == 0)
		{
			if ((keyCode == d.keyFire) || (keyCode == d.keyFireAlt))
			{
				this.player.kind = 2;
				this.timer = 0;
				d.playSound(1);
				return;
			}
			else if ((keyCode == d.keyLeft) || (keyCode == d.keyLeftAlt))
				this.shotAngle = Math.min(85, this.shotAngle + 5);
			else if ((keyCode == d.keyRight) || (keyCode == d.keyRightAlt))
				this.shotAngle = Math.max(5, this.shotAngle - 5);
			else if ((keyCode == d.keyUp) || (keyCode == d.keyUpAlt))
				this.shotPower = Math.min(10, this.shotPower + 1);
			else if ((keyCode == d.keyDown) || (keyCode == d.keyDownAlt))
				this.shotPower = Math.max(1, this.shotPower - 1);
			updateAim();
		}
		else if (this.player.kind == 3 && !this.impacted)
		{
			// Only in the air; a brake leaves vy and gravity acting, so the player drops straight
			// down.
			if (((keyCode == d.keyLeft) || (keyCode == d.keyLeftAlt)) && this.brakeCount > 0)
			{
				// Brake: the forward motion stops at once
				this.brakeCount--;
				this.vx = 0;
			}
			else if (((keyCode == d.keyRight) || (keyCode == d.keyRightAlt)) && this.boostCount > 0)
			{
				this.boostCount--;
				this.vx += 1.5;
				this.vy -= 3;
			}
		}
	}

	/** One frame of play. */
	public final void update()
	{
		// Stars animate every frame, whatever the player is doing.
		for (int i = 0; i < this.pickups.length; i++)
		{
			Pickup star = this.pickups[i];
			if (star.kind == 1)
				star.variant = (star.variant + 1) % 6;
			else if (star.kind == 2 && ++star.rise > 15)
				star.kind = 0;
		}

		switch (this.player.kind)
		{
		case 1:
			scrollScene();
			break;
		case 2: // Crouch: two frames, then the launch
			// timer is 0 from the fire key: the second crouch frame shows on the third update, the
			// launch comes on the sixth.
			if (++this.timer == 3)
				this.player.frame = 1;
			else if (this.timer == 6)
			{
				this.player.kind = 3;
				this.player.frame = 0;
				this.timer = 0;
				// The flight starts from the standing position, as updateAim's path does.
				this.x = this.player.x;
				this.y = this.player.y;
			}
			break;
		case 3:
			if (!this.impacted)
				fly();
			else if (++this.timer % 4 == 0 && ++this.impactPhase > 2)
			{
				this.player.kind = 4;
				this.player.frame = 0;
				this.player.y = GameDisplay.screenHeight - 5;
			}
			break;
		case 4: // Crash: a life goes; with lives left the player is back on the first outcrop
			// A life is taken only once the crash has shown frames 0 to 8; at 0 lives the player
			// stays crashed and GameCore ends the game.
			if (++this.player.frame > 8 && --this.shotsLeft > 0)
				aim();
			break;
		}
	}

	private void fly()
	{
		// The height before this frame's move, so a fall that passes the outcrop's top between two
		// frames still lands.
		double lastY = this.y;
		this.x += this.vx;
		this.y += this.vy;
		this.vy += GRAVITY;
		this.player.x = (int) this.x;
		this.player.y = (int) this.y;
		int centreX = this.player.x + PLAYER_SIZE / 2, centreY = this.player.y - PLAYER_SIZE / 2;

		for (int i = 0; i < this.pickups.length; i++)
		{
			Pickup star = this.pickups[i];
			// Taken when the two centres are within 13 pixels on both axes.
			if (star.kind == 1 && Math.abs(star.x + STAR_SIZE / 2 - centreX) < 14 && Math.abs(star.y + STAR_SIZE / 2 - centreY) < 14)
			{
				star.kind = 2;
				star.rise = 0;
				this.score += 5;
				// The star refills whichever of boost and brake is lower, brake on a tie; neither
				// is capped.
				if (this.boostCount < this.brakeCount)
					this.boostCount++;
				else
					this.brakeCount++;
				this.display.playSound(2);
			}
		}

		// A landing needs the player falling, crossing the outcrop's top this frame and his centre
		// over its width; it is checked before the ground, so it wins.
		if (this.vy > 0 && lastY <= this.secondItem.y && this.y >= this.secondItem.y && centreX >= this.secondItem.x
				&& centreX <= this.secondItem.x + OUTCROP_WIDTH)
		{
			this.player.y = this.secondItem.y;
			this.player.kind = 1;
			this.shotResult = 1;
			this.bonusTimer = 0;
			this.score += 10;
			// Every third landing raises the level: 3 landings give level 2, 6 give level 3.
			this.level = 1 + ++this.landings / 3;
			this.display.playSound(3);
		}
		else if (this.y >= GameDisplay.screenHeight - GROUND_HEIGHT)
		{
			this.impacted = true;
			this.impactPhase = 0;
			this.impactHeight = this.player.y;
			this.timer = 0;
			this.display.playSound(4);
		}
	}

	/** Moves the scene left until the outcrop landed on stands where the first one did, then aims again. */
	private void scrollScene()
	{
		// The step is cut short so secondItem.x reaches FIRST_X exactly, which the == test below
		// needs: from 95 it takes 21 steps of 4, then one of 1.
		int step = Math.min(SCROLL_STEP, this.secondItem.x - FIRST_X);
		this.firstItem.x -= step;
		this.secondItem.x -= step;
		this.thirdItem.x -= step;
		this.player.x -= step;
		for (int i = 0; i < this.pickups.length; i++)
			this.pickups[i].x -= step;
		this.ground.x = wrap(this.ground.x - step);
		this.ground.secondX = wrap(this.ground.secondX - step);
		this.ground.thirdX = wrap(this.ground.thirdX - step);
		// The far strip, drawn twice side by side, moves at half the ground's speed; offset is
		// 100 times the pixels
		if ((this.scroll.offset -= step * 50) <= -GameDisplay.screenWidth * 100)
			this.scroll.offset += GameDisplay.screenWidth * 100;

		if (this.secondItem.x == FIRST_X)
		{
			// The outcrop left behind is reused as the new third; it is placed before the star,
			// which uses its position, and aim() comes last to stand the player on the new first.
			HudItem passed = this.firstItem;
			this.firstItem = this.secondItem;
			this.secondItem = this.thirdItem;
			this.thirdItem = passed;
			placeOutcrop(this.thirdItem, nextX(this.secondItem));
			// The star over the new first gap moves to index 0; the other is reused for the new
			// gap.
			Pickup star = this.pickups[0];
			this.pickups[0] = this.pickups[1];
			this.pickups[1] = star;
			placeStar(star, this.secondItem, this.thirdItem);
			aim();
		}
	}

	/** Moves a ground copy that has left the screen on the left behind the other two. */
	private static int wrap(int x)
	{
		// A copy at or past -GRID_WIDTH jumps three widths on: -120 becomes 240.
		return x <= -GRID_WIDTH ? x + 3 * GRID_WIDTH : x;
	}
}
