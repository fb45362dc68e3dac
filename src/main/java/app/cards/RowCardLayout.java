package app.cards;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import cards.Card;
import ixrabex.dranedor.R;
import players.CardCallback;
import ui.SelectionCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RowCardLayout implements CardLayout {

	private int delay;
	private final LinearLayout layout;
	private final Context context;
	
	private final int cardWidth;
	private int extent;
	private int[] origin;
	private final ImageView backgroundView;
	private final String packageName;
	
	// list of all cards in this deck
	private List cards;
	private CardImageView selectedCard;
	
	public RowCardLayout(LinearLayout layout, ImageView backgroundView, Context context) {
		this.layout = layout;
		this.context = context;
		this.backgroundView = backgroundView;
		this.packageName = context.getPackageName();
		
		float density = context.getResources().getDisplayMetrics().density;
    	cardWidth = (int) (context.getResources().getInteger(R.integer.card_width) * density);
	}

	// slides every remaining card to its place in the row
	private void animateCards() {
		for (int i = 0; i < cards.size(); i++) {
			CardImageView carta = (CardImageView) cards.get(i);
			int[] pos = getPosition(cards.size(), i);
			
			carta.animate()
				.setStartDelay(delay)
				.setDuration(delay)
				.x(pos[0]);
		}
		
	}

	
	public void measure() {
		
		// get top left corner
		this.origin = new int[2];
		layout.getLocationInWindow(origin);
        extent = layout.getWidth();
	}
	
	
	/*
	 * Get the window position of the card at index pos in a row of the given size,
	 * with the row centered horizontally in the layout.
	 */
	public int[] getPosition(int cards, int pos) {
		int[] coords = new int[2];
		
		coords[0] = origin[0];
		coords[1] = origin[1];
		
		// Cards do not overlap in a row, so the row is cardWidth per card and centered in extent.
		int totalExtent = this.cardWidth * cards;
		
		coords[0] +=  pos * cardWidth + (extent - totalExtent) / 2;
		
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
		
		// the deck has provided the card, just need to find it and remove it from the list

		for (CardImageView c : (List<CardImageView>) this.cards) {
			if (c.getCarta() == card)
				carta = (CardImageView) c;
		}
		
		this.cards.remove(carta);
		
		if (animate)
			animateCards();
		
		return carta;
	}

	/**
	 * Shows the given cards face up, in order, on the views of this row.
	 */
	@Override
	public void dealCards(List cards) {
		int i = 0;
		for (Card c : (List<Card>) cards) {
			((CardImageView) this.cards.get(i)).setCarta(c);
			i++;
		}
	}

	private Map selection;
	
	/**
	 * Lets the user select one and only one card at a time by touching it.
	 * The selected card is tinted, and the button confirms the choice.
	 */
	public void setupSingleSelect(final Button button, final CardCallback cardCallback, final SelectionCallback selectionCallback) {
		// Starts with no selection, so the button should start disabled for a click on it to be
		// valid.
		selectedCard = null;
		
		for (int i = 0; i < this.cards.size(); i++) {
			CardImageView card = (CardImageView) this.cards.get(i);

			card.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View imageView) {
					
					// Clicking the selected card again deselects it and disables the button.
					if (imageView == selectedCard) {
						// unfade selection
						((CardImageView) imageView).clearColorFilter();
						// deselect it
						selectedCard = null;
						button.setEnabled(false);
					} else {
						// unfade previously selected
						if (selectedCard != null) {
							selectedCard.clearColorFilter();
						}

						selectedCard = (CardImageView) imageView;
						// fade selected
						selectedCard.setColorFilter(ContextCompat.getColor(context, R.color.accent));
						// select it
						button.setEnabled(true);
					}
					
					
				}
			});
		}

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads selectedCard at click time, so the button must only be clickable while a
				// card is selected.
				Card card = selectedCard.getCarta();
				
				cardCallback.onCardChosen(card);
				
				// Listeners are removed before finishing so a second click can't report the choice
				// twice.
				button.setOnClickListener(null);
				
				for (int i = 0; i < cards.size(); i++) {
					CardImageView carta = (CardImageView) cards.get(i);
					carta.setOnClickListener(null);
					carta.clearColorFilter();
				}
				button.setVisibility(View.GONE);
				selectionCallback.avanzar();
			}

		});

	}

	/**
	 * Lets the user pick one of the given cards from this row. The other cards are
	 * tinted and the background is highlighted until a card is picked.
	 */
	public void highlightMatches(final List cards, final CardCallback cardCallback, final SelectionCallback selectionCallback) {

		for (int i = 0; i < this.cards.size(); i++) {
			CardImageView carta = (CardImageView) this.cards.get(i);
			// Uses contains, so the Card objects must match by equals; non-matching cards get no
			// listener.
			if (cards.contains(carta.getCarta())) {

				// got to set an onclick callback only for this cards
				
				carta.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cardCallback.onMatchingCardChosen(((CardImageView) v).getCarta());
						
						// unhighlight
						backgroundView.setImageResource(context.getResources().getIdentifier("tapete", "drawable", packageName));
						// Clears listeners on every card, including the faded ones that had none.
						for (int i = 0; i < RowCardLayout.this.cards.size(); i++) {
							CardImageView carta = (CardImageView) RowCardLayout.this.cards.get(i);
							carta.setOnClickListener(null);
							carta.clearColorFilter();
						}
						selectionCallback.avanzar();
					}

				});

			} else {

				// fade
				carta.setColorFilter(ContextCompat.getColor(context, R.color.accent));
				
			}

		}
		
		
		// The highlighted background stays until a matching card is clicked, which restores the
		// normal one.
		backgroundView.setImageResource(context.getResources().getIdentifier("tapete_brillo", "drawable", packageName));		
	}
	
	/**
	 * Lets the user select several cards by touching them; touching a selected card
	 * deselects it. When enableDisableButton is set, the button is only enabled while
	 * at least one card is selected. The button confirms the selection.
	 */
	public void setupMultiSelect(final boolean enableDisableButton, final Button button, final CardCallback cardCallback, final SelectionCallback selectionCallback) {
		// Every current card starts unselected, so selection.get never returns null for those
		// views.
		selection = new HashMap();
		
		for (int i = 0; i < this.cards.size(); i++) {
			CardImageView card = (CardImageView) this.cards.get(i);
			selection.put(card, false);
			
			card.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View imageView) {
					if ((Boolean) selection.get(imageView)) {
						((CardImageView) imageView).clearColorFilter();
						selection.put((CardImageView) imageView, false);
					} else {
						((CardImageView) imageView).setColorFilter(ContextCompat.getColor(context, 
								R.color.accent));
						selection.put((CardImageView) imageView, true);
					}
					
					if (enableDisableButton) {
						updateButton(button);
					}
					
				}
			});
		}

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chosen cards are collected in row order, and can be empty if the button is left
				// enabled.
				List cartas = new ArrayList();
				for (int i = 0; i < cards.size(); i++) {
					CardImageView card = (CardImageView) cards.get(i);
					
					if ((boolean) selection.get(card))
						cartas.add(card.getCarta());
					
					card.setOnClickListener(null);
					card.clearColorFilter();
				}
				
				cardCallback.onCardsChosen(cartas);
				
				button.setOnClickListener(null);
				button.setVisibility(View.GONE);
				selectionCallback.avanzar();
			}

		});

	}

	/**
	 * Enables the button only while at least one card is marked true.
	 */
	private void updateButton(Button button) {
		// check if at least one is selected
		
		boolean found = false;
		for (Boolean o : (Collection<Boolean>) selection.values()) {
			if (o == true) {
				found = true;
				break;
			}
		}
		button.setEnabled(found);
		
	}

}
