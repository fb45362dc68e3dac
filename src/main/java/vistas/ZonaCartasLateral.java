package vistas;

import android.content.Context;
import android.widget.LinearLayout;

import app.cards.CardImageView;
import app.cards.CardLayout;
import cards.Card;
import ixrabex.dranedor.R;

import java.util.List;
import java.util.Random;

/**
 * A hand shown by card backs (dealCards), overlapping and centred along the layout, horizontally
 * in modes 2 and 3, vertically otherwise.
 */
public class ZonaCartasLateral implements CardLayout {

	private int delay;
	private LinearLayout layout;
	private Context context;
	private int cardHeight;
	private int cardWidth;
	private int extent;
	private int[] origin;
	private int gap;
	// modes 2 and 3 lay the hand out horizontally, any other mode vertically
	private int layoutMode;
	
	// list of all cards in this hand
	private List cards;
	
	public ZonaCartasLateral(LinearLayout layout, Context context, int layoutMode) {
		this.layout = layout;
		this.context = context;
		this.layoutMode = layoutMode;
		
		float density = context.getResources().getDisplayMetrics().density;
    	cardHeight = (int) (context.getResources().getInteger(R.integer.card_height) * density);
    	cardWidth = (int) (context.getResources().getInteger(R.integer.card_width) * density);
    	// Cards overlap by gap pixels, leaving cardWidth - gap of each card visible; horizontal
    	// modes overlap less.
    	gap = (int) (cardWidth * 0.78);
    	
    	if (this.layoutMode == 2 || this.layoutMode == 3) {
    		gap = (int) (cardWidth * 0.69);
    	}
	}

	// moves every remaining card to its position in the hand
	private void animateCards() {
		for (int i = 0; i < cards.size(); i++) {
			CardImageView carta = (CardImageView) cards.get(i);
			int[] pos = getPosition(cards.size(), i);
			
			// Start delay and duration are both delay, so each move waits delay ms and then lasts
			// delay ms.
			carta.animate()
				.setStartDelay(delay)
				.setDuration(delay)
				.x(pos[0])
				.y(pos[1]);
		}
		
	}

	
	/**
	 * Must run after layout, when getWidth and getHeight are no longer 0; getPosition reads
	 * origin, so it needs a measure first.
	 */
	public void measure() {
		
		// get top left corner
		this.origin = new int[2];
		layout.getLocationInWindow(origin);
		
		if (layoutMode == 2 || layoutMode == 3) {
        	// extent is the length along which the hand is spread: width for horizontal modes,
        	// height otherwise.
        	extent = (int) ((layout.getWidth()));
        } else {
        	extent = layout.getHeight();
        }
		
	}
	
	
	/*
	 * Get the window position of the card at index pos in a hand of the given size,
	 * with the overlapping cards centered along the layout.
	 */
	public int[] getPosition(int cards, int pos) {
		int[] coords = new int[2];
		
		coords[0] = origin[0];
		coords[1] = origin[1];
		
		// Length of the overlapped hand, e.g. 3 cards of width 100 with gap 78 gives 300 - 156 =
		// 144.
		int totalExtent = this.cardWidth * cards - this.gap * (cards - 1);
		
		
		if (layoutMode == 2 || layoutMode == 3) {
			// Centers the hand: with extent 400 and totalExtent 144, card 1 lands at origin + 22 +
			// 128 = 150.
			coords[0] +=  pos * (cardWidth - gap) + (extent - totalExtent) / 2;
		} else {
			// With cardHeight 140 and cardWidth 100, each card is also moved 20 right and 20 up.
			coords[1] +=  pos * (cardWidth - gap) + (extent - totalExtent) / 2;
			
			// horizontal adjustment for height measures
			coords[0] += (cardHeight - cardWidth) / 2;
			// vertical adjustment for width measures
			coords[1] -= (cardHeight - cardWidth) / 2;
		}
		
		return coords;
	}

	@Override
	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	@Override
	public void setCards(List cards) {
		this.cards = cards;
	}

	@Override
	public CardImageView takeCard(Card card, boolean animate) {
		CardImageView carta = null;
		if (cards.size() > 0) {
			// A random view is removed; on an empty hand null is returned and the remaining cards
			// are still re-laid when animate is set.
			int pos = new Random().nextInt(this.cards.size());
			carta = (CardImageView) this.cards.get(pos);
			this.cards.remove(pos);
		}
		if (animate)
			animateCards();
		return carta;
	}


	@Override
	public void dealCards(List cards) {
		// Turns the cards given by setCards, so setCards must run first.
		for (CardImageView c : (List<CardImageView>) this.cards) {
			c.showBack();
		}
	}
}
