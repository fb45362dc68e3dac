package ui;

/**
 * Told when the user has finished choosing cards in the hand; the game screen implements it and
 * takes the next event of the game.
 */
public interface SelectionCallback {
	/**
	 * No value is passed; the call only signals that the choice is finished.
	 */
	public void avanzar();
}
