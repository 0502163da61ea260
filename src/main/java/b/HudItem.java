package b;

/** A sprite on the play screen: where it is, which image it shows and its animation frame. */
public final class HudItem
{
	/**
	 * BattleState uses kind as the player's jump stage and frame as his animation step.
	 */
	public int x, y, kind, mode, frame, frameCount;
}
