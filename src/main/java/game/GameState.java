/*
 * Drives the game's front-end screens as a state machine keyed by an integer code. These are the
 * main menu, story and instruction text, top scores, the global-score and submit prompts, the
 * in-game menu and dialogs, all sharing one GameCore. setState loads each screen's text lines or
 * menu and resets the highlighted row. paint draws whatever the current code names. handleKey
 * turns key codes, each accepted in a primary and an alternate form, into scrolling, menu moves,
 * volume changes or transitions. Results are written back to GameCore fields such as phase,
 * choice, textScroll and the submit form and screen, where other code picks them up.
 */
package game;

import javax.microedition.lcdui.Graphics;

import ui.GameDisplay;

final class GameState
{
	private final GameCore game;
	/**
	 * Highlighted row in the menu states 0, 10 and 99; every setState call zeroes it, and the up
	 * and down handlers wrap it within the menu length.
	 */
	private int selection;
	/**
	 * Normally changed through setState; the -20 branch of handleKey assigns it directly, which
	 * skips setState's phase reset, content loading and selection reset.
	 */
	int state;

	GameState(GameCore game, int state)
	{
		this.game = game;
		// Calling setState here loads the first screen's content and sets phase, so a new instance
		// is ready to paint at once.
		setState(state);
	}

	final void setState(int state)
	{
		// Every transition forces phase to 1, so callers that need another phase (the dialog and
		// decline paths in handleKey) must assign it after calling setState.
		this.game.phase = 1;
		this.state = state;
		switch (this.state)
		{
		case 0:
			// Dropping the form and submit screen on the way back to the main menu makes the state
			// 7 handlers build fresh ones for the next submission.
			if (this.game.submitForm != null)
				this.game.submitForm = null;
			if (this.game.submitScreen != null)
			{
				this.game.submitScreen = null;
			}

			this.game.display.loadMenu(this.state);
			// The last argument equals the 18-pixel row pitch that paint uses for menu rows.
			this.game.display.setMenuLayout(104, 25, 18);
			break;
		case 1:
			this.game.textLines = new String[] { "Is there life on Mars?", "Join our intrepid space", "travelling Sumo to find", "out. With the constitution", "of a mini truck and diet", "rich with flatulent gases,", "Spaceman Sumo is the", "only human strong", "enough and heavy", "enough to brave the", "gravity less environment", "on Mars. Help him propel", "himself from one rocky", "outcrop to another in", "the hunt for elusive", "Martians." };

			// Scroll is reset so each text screen opens at its first line.
			this.game.textScroll = 0;
			break;
		case 2:
			this.game.textLines = new String[] { "Guide Spaceman Sumo", "from one rocky outcrop", "to another. Control the", "power and direction of", "each jump to propel him.", "4 & 6 control the", "direction, while 2 & 8", "control power. Press 5", "to launch. Press 4 to", "apply brakes to make", "Spaceman Sumo stop", "instantly, press 6 to", "give him a boost if", "required. Collect stars", "for bonus points as well", "as to replenish boost", "and brake power." };

			this.game.textScroll = 0;
			this.game.choice = 0;
			break;
		case 3:
			break;
		case 4:
			this.game.textLines = new String[] { "Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility" };
			break;
		case 5:
			this.game.textLines = new String[] { "Did you know that Kelpo", "is a fatal delicacy?", "Now experience the", "same heart pounding", "but yet deliciously", "prepared menu of games", "@ www.games.example.", "What are you waiting", "for? Get Hooked!" };

			this.game.textScroll = 0;
			break;
		case 99:
			this.game.display.loadMenu(this.state);

			this.game.display.setMenuLayout(104, 25, 18);
			break;
		case 7:
			this.game.textLines = new String[] { "Submit your score", "to compete with", "gamers all round", "the globe. (This", "feature will depend", "on carrier networks", "and handset", "compatibility.)" };
			break;
		case 30:
			// The dialog starts with option 1 chosen; up and down in this state switch choice
			// between 1 and 2.
			this.game.choice = 1;
			break;
		}

		// Done after every branch, so any menu that is opened highlights its first row.
		this.selection = 0;
	}

	final void paint(Graphics g) {
		// The whole screen is cleared first because most screens draw only part of it.
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);

		this.game.paintBackground(g);

		switch (this.state) {
		case 1:
		case 2:
			this.game.drawText(g, this.game.textLines, 10, 75, 8, 15);
			break;
		case 0:
		case 10:
			g.setColor(153, 0, 0);
			// Row i of the menu has its top at 70 + i * 18, so with selection 2 the 16-pixel bar
			// spans y 106 to 121, leaving a 2-pixel gap before the next row.
			g.fillRect(0, 70 + this.selection * 18, GameDisplay.screenWidth, 16);

			for (int i = 0; i < this.game.display.menuItems.length; i++) {
				this.game.midlet.font.drawString(g, this.game.display.menuItems[i], 20, 70 + i * 18 + 1, 20);
			}

			// Volume bar, clipped to the current volume level
			if (this.game.display.menuItems[2].equals("Sound on")) {
				g.drawImage(this.game.volumeFrame, 95, 106, 20);
				// The clip width is 5 pixels per volume step, so volume 0 to 5 reveals 0 to 25
				// pixels of the bar; volume 3 shows 15.
				g.setClip(104, 107, 5 * this.game.volume, 15);
				g.drawImage(this.game.volumeBar, 104, 107, 20);
				// Restores a wide clip so later drawing is not cut to the volume bar.
				g.setClip(0, 0, 320, 320);
			}
			break;
		case 3:
			this.game.midlet.font.drawString(g, "Top Score", GameDisplay.screenWidth / 2, 70, 17);

			this.game.midlet.font.drawString(g, "Top 5", 25, 95, 20);
			this.game.midlet.font.drawString(g, "Score", GameDisplay.screenWidth / 2, 95, 20);

			g.setColor(255, 255, 255);

			for (int i = 0; i < 5; i++) {
				// The rule for row i sits at 109 + 15 * i, one pixel above that row's text at 110
				// + 15 * i.
				g.fillRect(10, 80 + i * 15 + 5 + 10 + 15 - 1, GameDisplay.screenWidth - 2 * 10, 1);

				this.game.midlet.font.drawString(g, "" + (i + 1), 25, 95 + i * 15 + 15, 20);

				// Reads topScores[0] through [4], so the MIDlet's array needs at least five
				// entries.
				this.game.midlet.font.drawString(g, "" + this.game.midlet.topScores[i], GameDisplay.screenWidth / 2, 95 + i * 15 + 15, 20);
			}

			break;
		case 7:
			this.game.drawText(g, this.game.textLines, 20, 70, 12, 14);
			// Anchors 20 and 24 are Graphics TOP|LEFT and TOP|RIGHT, which left-aligns Yes and
			// right-aligns No against the screen edges.
			this.game.midlet.font.drawString(g, "Yes(*)", 2, GameDisplay.screenHeight - 18, 20);
			this.game.midlet.font.drawString(g, "No(#)", GameDisplay.screenWidth - 2, GameDisplay.screenHeight - 18, 24);
			break;
		case 4:
			this.game.drawText(g, this.game.textLines, 30, 80, 12, 15);
			this.game.midlet.font.drawString(g, "Yes(*)", 2, GameDisplay.screenHeight - 18, 20);
			this.game.midlet.font.drawString(g, "No(#)", GameDisplay.screenWidth - 2, GameDisplay.screenHeight - 18, 24);
			break;
		case 5:
			this.game.drawText(g, this.game.textLines, 10, 80, 5, 15);
			break;
		case 99:
			g.setColor(153, 0, 0);
			// The in-game menu starts 10 pixels lower than the main menu and indents its text to x
			// = 30.
			g.fillRect(0, 80 + this.selection * 18, GameDisplay.screenWidth, 16);

			for (int i = 0; i < this.game.display.menuItems.length; i++) {
				this.game.midlet.font.drawString(g, this.game.display.menuItems[i], 30, 80 + i * 18 + 1, 20);
			}

			break;
		case 6:
		case 30:
			// States 6 and 30 share the dialog renderer, fed by the display's current dialog lines
			// and options.
			GameDisplay.dialog.paint(g, this.game.display.dialogLines, this.game.display.dialogOptions, GameDisplay.dialogStyle);
		}
	}

	final void handleKey(int keyCode) {
		switch (this.state) {
		case -200:
			// State -200 only waits for fire and then returns to -20.
			if ((keyCode == this.game.display.keyFire) || (keyCode == this.game.display.keyFireAlt))
				setState(-20);
			break;
		case 1:
			if ((keyCode == this.game.display.keyFire) || (keyCode == this.game.display.keyFireAlt))
			{
				// Fire starts play straight from the story text; up and down only move textScroll.
				this.game.startGame();
			}
			else if ((keyCode == this.game.display.keyDown) || (keyCode == this.game.display.keyDownAlt)) {
				this.game.textScroll += 1;
			}
			else if ((keyCode == this.game.display.keyUp) || (keyCode == this.game.display.keyUpAlt)) {
				this.game.textScroll -= 1;
			}

			break;
		case 2:
		case 3:
		case 5:
			if ((keyCode == this.game.display.keyFire) || (keyCode == this.game.display.keyFireAlt))
			{
				// Instructions, top scores and the promo text all return to the main menu on fire.
				setState(0);
			}
			else if ((keyCode == this.game.display.keyDown) || (keyCode == this.game.display.keyDownAlt)) {
				this.game.textScroll += 1;
			}
			else if ((keyCode == this.game.display.keyUp) || (keyCode == this.game.display.keyUpAlt)) {
				this.game.textScroll -= 1;
			}

			break;
		case 4:
			if ((keyCode == this.game.display.keyPound) || (keyCode == this.game.display.keyPoundAlt)) {
				setState(0);
			}
			else if ((keyCode == this.game.display.keyStar) || (keyCode == this.game.display.keyStarAlt)) {
				// The scoreboard fetches its data inside its constructor, so the network request
				// runs here, before phase becomes -4.
				this.game.scoreboard = new GlobalScoreboard(this.game.midlet, this.game.display, 110);
				this.game.phase = -4;
			}
			break;
		case 6:
			// Any key leaves the dialog; phase 6 is set after setState, which would otherwise
			// leave it at 1.
			setState(66);
			this.game.phase = 6;
			break;
		case 7:
			if ((keyCode == this.game.display.keyStar) || (keyCode == this.game.display.keyStarAlt)) {
				// Submit screen and form are created lazily and kept until a return to the main
				// menu clears them.
				if (this.game.submitScreen == null) {
					this.game.submitScreen = new SubmitScreen(this.game);
				}
				if (this.game.submitForm == null) {
					this.game.submitForm = new ScoreForm(this.game.midlet);
				}
				this.game.submitForm.show(true, this.game.choice);
				this.game.phase = 10;
			}
			else if ((keyCode == this.game.display.keyPound) || (keyCode == this.game.display.keyPoundAlt)) {
				if (this.game.submitForm == null) {
					this.game.submitForm = new ScoreForm(this.game.midlet);
				}
				this.game.submitForm.show(false, this.game.choice);
				// Declining still submits the score under a placeholder name
				ScoreForm form = this.game.submitForm;
				form.nameField.setString("AAA");
				form.emailField.setString("AAA");
				form.midlet.playerName = form.nameField.getString();
				form.midlet.playerEmail = form.emailField.getString();
				form.submit();
				// setState(0) also discards the form and submit screen used for this placeholder
				// submission.
				setState(0);
				this.game.phase = 1;
			}
			break;
		default:
			// Every remaining state is handled here by key first and then by state, so a state
			// absent from an inner switch ignores that key.
			if ((keyCode == this.game.display.keyFire) || (keyCode == this.game.display.keyFireAlt)) {
				switch (this.state) {
				case -30:
					break;
				case -20:
					switch (this.selection) {
					case 0:
						setState(0);
						break;
					default:
						// Any row other than 0 moves to -200 without setState, so phase and
						// selection keep their current values.
						this.game.counter = 0;
						this.game.choice = 1;
						this.state = -200;
					}
					break;
				case 0:
					switch (this.selection) {
					case 0:
						setState(1);
						this.game.choice = 0;

						// Clearing the menu items and stopping sounds here is safe because
						// setState(0) reloads the menu when the player returns.
						this.game.display.menuItems = null;
						this.game.display.stopSounds();
						break;
					case 1:
						setState(2);
						break;
					case 2:
						// The state is unchanged, so the menu stays open; paint checks row 2's
						// text for "Sound on" to decide whether to draw the volume bar.
						this.game.display.toggleSound();
						break;
					case 3:
						setState(3);
						break;
					case 4:
						setState(4);
						break;
					case 5:
						setState(5);
						break;
					case 6:
						this.game.display.stopSounds();
						this.game.midlet.exit();
						break;
					}
					break;
				case 1:
					if ((keyCode == this.game.display.keyFire) || (keyCode == this.game.display.keyFireAlt))
						setState(0);
					break;
				case 10:
					switch (this.selection) {
					case 0:
						setState(0);
						break;
					case 1:
						setState(30);
						break;
					case 2:
						setState(20);
						break;
					}
					break;
				case 30:
					this.game.phase = 3;
					this.game.choice = 0;
					break;
				case 99:
					switch (this.selection) {
					case 0:
						// Row 0 resumes play by clearing the pause flag and setting phase 3.
						this.game.phase = 3;

						this.game.paused = false;
						break;
					case 1:
						this.game.startGame();
						break;
					case 2:
						// Drops the submit objects before collecting garbage, then puts GameCore's
						// menu object back at the main menu.
						this.game.submitForm = null;
						this.game.submitScreen = null;
						System.gc();
						this.game.menu.setState(0);
						this.game.phase = 1;
						break;
					case 3:
						this.game.midlet.exit();
						break;
					}
					break;
				}
			}
			else if ((keyCode == this.game.display.keyDown) || (keyCode == this.game.display.keyDownAlt)) {
				switch (this.state) {
				case -100:
					// Choice steps 1 to 2 to 3 and stops at 3; the up handler steps it back and
					// stops at 1.
					switch (this.game.choice) {
					case 1:
						this.game.choice = 2;
						break;
					case 2:
						this.game.choice = 3;
						break;
					}
					break;
				case 0:
				case 99:
					// Wraps past the end: with 7 items, down from row 6 gives row 0.
					this.selection = (this.selection + 1) % this.game.display.menuItems.length;
					break;
				case 30:
					this.game.choice = 2;
					break;
				}
			}
			else if ((keyCode == this.game.display.keyUp) || (keyCode == this.game.display.keyUpAlt)) {
				switch (this.state) {
				case -100:
					switch (this.game.choice) {
					case 2:
						this.game.choice = 1;
						break;
					case 3:
						this.game.choice = 2;
						break;
					}
					break;
				case 0:
				case 99:
					// Wraps before the start: up from row 0 gives -1, and adding the length
					// selects the last row.
					if (--this.selection < 0)
						this.selection += this.game.display.menuItems.length;
					break;
				case 30:
					this.game.choice = 1;
					break;
				}
			}
			else if ((keyCode == this.game.display.keyLeft) || (keyCode == this.game.display.keyLeftAlt)) {
				switch (this.state) {
				case 0:
					// Volume stays within 0 to 5, and each of the five controls is set to volume *
					// 20, so level 3 gives 60.
					if (this.game.volume > 0) {
						this.game.volume--;
						this.game.display.volume1.setLevel(this.game.volume * 20);
						this.game.display.volume2.setLevel(this.game.volume * 20);
						this.game.display.volume3.setLevel(this.game.volume * 20);
						this.game.display.volume4.setLevel(this.game.volume * 20);
						this.game.display.volume5.setLevel(this.game.volume * 20);
					}
					break;
				}
			}
			else if ((keyCode == this.game.display.keyRight) || (keyCode == this.game.display.keyRightAlt)) {
				switch (this.state)
				{
				case 0:
					if (this.game.volume < 5)
					{
						this.game.volume++;
						this.game.display.volume1.setLevel(this.game.volume * 20);
						this.game.display.volume2.setLevel(this.game.volume * 20);
						this.game.display.volume3.setLevel(this.game.volume * 20);
						this.game.display.volume4.setLevel(this.game.volume * 20);
						this.game.display.volume5.setLevel(this.game.volume * 20);
					}
					break;
				}
			}
			break;
		}
	}
}
