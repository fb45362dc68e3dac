/*
 * Contract for card zones: measure must run before getPosition, which returns window coordinates
 * for slot pos.
 */
package app.cards;

import cards.Card;

import java.util.List;

public interface CardLayout {
	public void measure();
	public int[] getPosition(int cardCount, int pos);
	public void setDelay(int delay);
	public void setCards(List cards);
	public CardImageView takeCard(Card card, boolean animate);
	public void dealCards(List cards);
	
}
