package app.render;

/** BattleRenderer makes one beside its state; the renderer draws everything itself and calls nothing on it. */
final class RenderHelper
{
	/**
	 * The renderer is not kept; the helper holds nothing.
	 */
	RenderHelper(BattleRenderer renderer)
	{
	}
}
