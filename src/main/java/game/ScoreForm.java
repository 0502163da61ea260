package game;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import ui.GameDisplay;

/** Asks for the player's name and email and sends the score with them to the score server. */
final class ScoreForm extends Form implements CommandListener
{
	final GameMIDlet midlet;
	/**
	 * Names up to 20 characters and emails up to 40.
	 */
	final TextField nameField = new TextField("Name", "", 20, TextField.ANY);
	final TextField emailField = new TextField("Email", "", 40, TextField.EMAILADDR);
	final Command okCommand = new Command("OK", Command.OK, 1);
	private int score;

	ScoreForm(GameMIDlet midlet)
	{
		super("Submit your score");
		this.midlet = midlet;
		append(this.nameField);
		append(this.emailField);
		addCommand(this.okCommand);
		setCommandListener(this);
	}

	/** Takes choice as the score to send, and shows the form when visible. */
	final void show(boolean visible, int choice)
	{
		this.score = choice;
		if (visible)
			Display.getDisplay(this.midlet).setCurrent(this);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		this.midlet.playerName = this.nameField.getString();
		this.midlet.playerEmail = this.emailField.getString();
		Display.getDisplay(this.midlet).setCurrent(this.midlet.core.display);
		this.midlet.core.submitScreen.send(this);
	}

	/** Sends the score under the MIDlet's player name and email; true when the server took it. */
	final boolean submit()
	{
		HttpConnection connection = null;
		try
		{
			// Name and email go through GlobalScoreboard.encodeParam before going into the query
			// string; the score is a plain int.
			connection = (HttpConnection) Connector.open("http://scores.example/backend/submitscore.asp?game=" + GameDisplay.gameId
					+ "&name=" + GlobalScoreboard.encodeParam(this.midlet.playerName) + "&email="
					+ GlobalScoreboard.encodeParam(this.midlet.playerEmail) + "&score=" + this.score);
			// Only a 200 reply counts as taken; any exception gives false.
			return connection.getResponseCode() == HttpConnection.HTTP_OK;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			// Closes the connection whether the send worked or not.
			try
			{
				if (connection != null)
					connection.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
