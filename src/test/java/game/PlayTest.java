/*
 * Plays rounds of the jump game inside the running MIDlet. Setup forces the main menu and presses
 * fire twice, on New game and then out of the story, so phase is 3 with the round startGame made.
 * Most tests build a separate BattleState that the frame loop never touches and step it by calling
 * update and keyPressed directly. Tests on the core's own round either pause the loop or take the
 * core's lock while changing it. Stars are cleared wherever they could add score or refill counts.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import javax.microedition.lcdui.Image;

import app.render.BattleRenderer;
import app.render.BattleState;
import ui.GameDisplay;

public class PlayTest
{
	private GameCore core;
	private GameDisplay keys;

	@Before
	public void startAGame()
	{
		this.core = Phone.start();
		this.keys = this.core.display;
		this.core.menu.setState(0);
		Phone.press(this.keys.keyFire, this.keys.keyFire);
		assertEquals(3, this.core.phase);
	}

	/** A round of its own, off the frame loop, with no stars in the way. */
	private BattleState round()
	{
		// The display only supplies the key codes and sounds; the core never sees this round.
		BattleState round = new BattleState(this.keys);
		round.pickups[0].kind = round.pickups[1].kind = 0;
		return round;
	}

	private static void launch(BattleState round)
	{
		// Fire sets the crouch with the timer at 0, and the sixth update brings the timer to 6 and
		// switches to flight, before any move; the first flight step comes on the next update.
		for (int i = 0; i < 6; i++)
			round.update();
		assertEquals(3, round.player.kind);
	}

	/** Puts the next outcrop where the aimed path comes back down to the first one's height. */
	private static void aimAtNextOutcrop(BattleState round)
	{
		round.pickups[0].kind = round.pickups[1].kind = 0;
		int i = 0;
		// trajectory holds the player's centre, 10 pixels above the feet, so adding 10 gives foot
		// height; the loop finds the first dot where the aimed path is back down to the first
		// outcrop's top.
		while (round.trajectory[i][1] + 10 < round.firstItem.y)
			i++;
		// Dot x is the player's centre, and the outcrop is 40 wide, so taking off 20 puts that
		// centre in the middle of the outcrop at the same height, where fly's landing test catches
		// it.
		round.secondItem.x = round.trajectory[i][0] - 20;
		round.secondItem.y = round.firstItem.y;
	}

	@Test
	public void aRendererMadeWithoutARoundPaintsWithoutOne()
	{
		// Passes as long as painting throws nothing.
		new BattleRenderer().paint(Image.createImage(240, 320).getGraphics());
	}

	@Test
	public void aimSetsAngleAndPowerAndTheJumpFollowsIt()
	{
		// Pausing stops tick, but keys in phase 3 still reach the round, so the test can step
		// frames itself without the loop moving the round.
		this.core.paused = true; // frames are stepped here
		BattleState round = this.core.battle;
		int[] before = round.trajectory[5].clone();
		// Angle goes 45 to 55 and back to 50; power goes 5 to 7 and back to 6.
		Phone.press(this.keys.keyLeft, this.keys.keyLeftAlt, this.keys.keyRight, this.keys.keyUp, this.keys.keyUpAlt, this.keys.keyDown);
		assertEquals(50, round.shotAngle);
		assertEquals(6, round.shotPower);
		assertFalse(before[0] == round.trajectory[5][0] && before[1] == round.trajectory[5][1]);
		Phone.screen();

		Phone.press(this.keys.keyFire);
		assertEquals(2, round.player.kind);
		launch(round);
		// Dot i is the position 2(i+1) updates after launch, hence two updates per dot; flight
		// adds the velocity step by step while the dots multiply it out, so truncation may differ
		// by a pixel.
		for (int i = 0; i < 4; i++)
		{
			round.update();
			round.update();
			assertEquals(round.trajectory[i][0], round.player.x + 10, 1);
			assertEquals(round.trajectory[i][1], round.player.y - 10, 1);
		}
		Phone.screen();
	}

	@Test
	public void brakeAndBoostWorkOnlyWhileTheirCountsLast()
	{
		BattleState round = round();
		round.keyPressed(this.keys.keyFire);
		launch(round);
		// One flight step runs first; the brake then zeroes vx, so the next update leaves x where
		// it was.
		round.update();
		int x = round.player.x;
		round.keyPressed(this.keys.keyLeft);
		round.update();
		assertEquals(2, round.brakeCount);
		assertEquals(x, round.player.x);

		// The boost sets vx to 1.5 from zero; the position gains 1.5 a frame, which shows as +1
		// here and +3 one frame later after truncation.
		round.keyPressed(this.keys.keyRightAlt);
		round.update();
		assertEquals(2, round.boostCount);
		assertEquals(x + 1, round.player.x);

		// With both counts at zero, both keys are ignored and vx stays 1.5.
		round.brakeCount = round.boostCount = 0;
		round.keyPressed(this.keys.keyLeftAlt);
		round.keyPressed(this.keys.keyRight);
		round.update();
		assertEquals(0, round.brakeCount + round.boostCount);
		assertEquals(x + 3, round.player.x);
	}

	@Test
	public void aStarIsCollectedOnceForFiveAndGivesBackBoostOrBrake()
	{
		BattleState round = round();
		// Moving the next outcrop far off to the right rules out a landing.
		round.secondItem.x = 1000;
		round.keyPressed(this.keys.keyFire);
		launch(round);
		BattleState.Pickup star = round.pickups[0];
		star.kind = 1;
		// This centres the star on the player's centre before the update moves him; the catch box
		// reaches 14 pixels each way, so the first flight step still collects it.
		star.x = round.player.x + 4;
		star.y = round.player.y - 16;
		// The refill goes to the smaller count, so boost (1, against brake 3) becomes 2.
		round.boostCount = 1;
		round.update();
		assertEquals(2, star.kind);
		assertEquals(5, round.score);
		assertEquals(2, round.boostCount);
		// The collected star rises once a frame and is removed when its rise passes 15; brake
		// still at 3 and score still at 5 show it was never taken twice.
		for (int i = 0; i < 16; i++)
			round.update();
		assertEquals(0, star.kind);
		assertEquals(5, round.score);
		assertEquals(3, round.brakeCount);
	}

	@Test
	public void landingScoresTenScrollsOnAndRaisesTheLevel()
	{
		BattleState round = round();
		// Three landings at 10 each; the level is 1 + landings / 3, so it reaches 2 on the third,
		// and no shot is lost.
		for (int landing = 1; landing <= 3; landing++)
		{
			aimAtNextOutcrop(round);
			// Scrolling rotates the outcrops, so the one landed on should come back as firstItem.
			Object next = round.secondItem;
			round.keyPressed(this.keys.keyFire);
			launch(round);
			while (round.player.kind == 3)
				round.update();
			assertEquals(1, round.player.kind);
			assertEquals(1, round.shotResult);
			assertEquals(10 * landing, round.score);
			assertFalse(round.impacted);

			while (round.player.kind == 1)
				round.update();
			assertSame(next, round.firstItem);
			assertEquals(0, round.player.kind);
			assertTrue(round.thirdItem.x > round.secondItem.x);
			// Scrolling takes 50 off the offset per pixel and wraps it only at -100 times the
			// screen width, so after one scroll it is below zero.
			assertTrue(round.scroll.offset < 0);
		}
		assertEquals(2, round.level);
		assertEquals(3, round.shotsLeft);
	}

	@Test
	public void aMissCrashesOnTheGroundAndCostsALife()
	{
		BattleState round = round();
		// The out-of-reach outcrop makes the jump end on the ground.
		round.secondItem.x = 1000;
		round.keyPressed(this.keys.keyFire);
		launch(round);
		while (!round.impacted)
			round.update();
		// Impact happens once the player's y reaches the ground line, 20 pixels above the bottom
		// of the screen.
		assertEquals(round.player.y, round.impactHeight);
		assertTrue(round.player.y >= GameDisplay.screenHeight - 20);
		// The impact phase advances every fourth frame, and the crash starts once it passes 2.
		while (round.player.kind == 3)
			round.update();
		assertEquals(3, round.impactPhase);
		assertEquals(4, round.player.kind);
		// The frame counts up each update; the life is taken only on the update that takes the
		// frame past 8, which is the ninth.
		for (int i = 0; i < 8; i++)
			round.update();
		assertEquals(8, round.player.frame);
		assertEquals(3, round.shotsLeft);
		round.update();
		assertEquals(2, round.shotsLeft);
		assertEquals(0, round.player.kind);
		assertEquals(round.firstItem.y, round.player.y);
		assertEquals(0, round.score);
	}

	@Test
	public void theLastLifeEndsTheGameIntoTheTopScoresAndTheSubmitPrompt() throws Exception
	{
		int[] top = this.core.midlet.topScores;
		// Sets a known table for the loop's tick to fold the score into.
		System.arraycopy(new int[] { 50, 40, 30, 20, 10 }, 0, top, 0, 5);
		// Holding the core's lock keeps tick from running against a half-edited round.
		synchronized (this.core)
		{
			this.core.battle.shotsLeft = 1;
			this.core.battle.score = 45;
			this.core.battle.secondItem.x = 1000;
			this.core.battle.pickups[0].kind = this.core.battle.pickups[1].kind = 0;
		}
		// The loop plays the jump, the miss and the crash; with shotsLeft reaching 0, tick fills
		// the table and choice and opens menu state 7.
		Phone.press(this.keys.keyFire);
		Phone.waitFor(() -> this.core.phase == 1);
		assertEquals(7, this.core.menu.state);
		// The 45 goes in between 50 and 40, and the 10 drops off the end.
		assertArrayEquals(new int[] { 50, 45, 40, 30, 20 }, top);
		assertEquals(45, this.core.choice);
	}

	@Test
	public void pauseResumesRestartsAndLeavesForTheMenu() throws Exception
	{
		BattleState round = this.core.battle;
		// Fire starts the crouch and the alternate pound key then pauses, opening the four-entry
		// pause menu.
		Phone.press(this.keys.keyFire, this.keys.keyPoundAlt);
		assertEquals(99, this.core.menu.state);
		assertEquals(4, this.keys.menuItems.length);
		int kind = round.player.kind;
		// 400 ms is about eight frames; an unchanged kind shows that no tick ran while paused.
		Thread.sleep(400);
		assertEquals(kind, round.player.kind);
		Phone.screen();

		// Fire on the first entry resumes, and the loop then finishes the crouch into flight.
		Phone.press(this.keys.keyFire);
		assertEquals(3, this.core.phase);
		Phone.waitFor(() -> round.player.kind == 3);

		// The second entry restarts, replacing the round with a new one.
		Phone.press(this.keys.keyPound, this.keys.keyDown, this.keys.keyFire);
		assertEquals(3, this.core.phase);
		assertNotSame(round, this.core.battle);

		// Two ups from the first of four entries wrap round to the third, which returns to the
		// main menu with its seven entries.
		Phone.press(this.keys.keyPound, this.keys.keyUp, this.keys.keyUp, this.keys.keyFire);
		assertEquals(1, this.core.phase);
		assertEquals(0, this.core.menu.state);
		assertEquals(7, this.keys.menuItems.length);
	}
}
