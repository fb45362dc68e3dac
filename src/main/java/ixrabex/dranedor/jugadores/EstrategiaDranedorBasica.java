/*
 * Picks cards for a trick-taking game with a trump suit, which is the suit of the startedSuit
 * card. accept sums per-card weights from computeCardWeights to decide on a declared song,
 * selectCards picks low-weight cards to give up, and selectCard returns the lowest-weighted card.
 * playCard rebuilds all of its knowledge from the table on every call by running
 * computeNeighbours, trackPlayedCards, refreshCardSets and prepareRound in that order, because
 * each step reads fields set by the one before it. It then scores every legal card and returns a
 * random card among those with the top score.
 */
package ixrabex.dranedor.jugadores;

import cards.Card;
import cards.CardComparator;
import cards.Rank;
import cards.RankComparator;
import cards.Suit;
import dranedor.game.GameTable;
import players.Hand;
import players.Player;
import players.Strategy;
import trick.AnyRule;
import trick.CutRule;
import trick.FollowRule;
import trick.LeadTrumpRule;
import trick.Trick;
import trick.TrumpFollowRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Every field is reassigned during playCard before it is read; accept, selectCards and selectCard
 * read no fields.
 */
public class EstrategiaDranedorBasica extends Strategy{
	private List followingPlayers; //lista de jugadores que juegan despues de mi
	private List precedingPlayers; // lista de jugadores que juegan antes que yo
	/**
	 * Maps each player to TRUE when that player has won more than one trick; for this player,
	 * tricks still expected (pendingCount) also count.
	 */
	private Map multiCardFlags;
	private SortedSet playedCards; // cartas jugadas hasta ahora
	private Map cardsBySuit; // cartas de cada palo que se jugaron
	private Map rankOrderBySuit; // ranks no jugados de cada palo ordenados por force
	private Map winningRanksBySuit; // ranks con los que garantizo ganar
	private SortedSet strongCards; // cartas mas fuertes de la mano que garantizan ganar
	private List unseenRanks; // ranks no jugados del palo de triunfo ordenados por force

	/**
	 * Number of completed tricks on the table, set by trackPlayedCards.
	 */
	private int tricksPlayed;

	private Map suitPlayCounts; // cuantas veces se salio de cada palo
	private Map voidSuits; // palos que cada jugador no tiene
	private Map suitCounts; // cuantas cartas de cada palo se jugaron
	/**
	 * Holds currentTable.tricksWon for each player, not a count of cards.
	 */
	private Map cardCounts;

	/**
	 * MAX_SCORE is added as a bonus in several branches, and MAX_SCORE - MIN_SCORE (20) is
	 * subtracted from trump cards in scoreAlternatives.
	 */
	private final int MAX_SCORE = 10;
	private final int MIN_SCORE = -10;

	/**
	 * Copied from this player's multiCardFlags entry; on a lead it favours trump and suits where a
	 * winning rank is held.
	 */
	private boolean preferHighPlay;
	/**
	 * Tricks that countTricksWon expects the held trumps or strong cards to take.
	 */
	private int pendingCount;
	/**
	 * 5 minus tricksPlayed; countTricksWon only trusts the strongCards count when it equals this.
	 */
	private int targetCount;

	/**
	 * Splits the other seats into those still to play and those that already played, by the number
	 * of cards in the current trick. With 4 players, me at index 1 and 2 cards down: following is
	 * index 2, and preceding is index 0 then index 3.
	 */
	private void computeNeighbours(Trick currentTrick, List players, Player me) {
		
		followingPlayers = new ArrayList();
		precedingPlayers = new ArrayList();
		
		int playedCards = currentTrick.getCards().size();
		// Seats after me that have not played yet, excluding me.
		int playersInTable = players.size() - 1 - playedCards;
		
		for (int i = 1; i <= playersInTable; i++) {
			followingPlayers
					.add(players.get((players.indexOf(me) + i) % players.size()));
		}

		for (int i = 1; i <= playedCards; i++) {
			// Adding players.size() before the modulo keeps the index non-negative when stepping
			// back past seat 0.
			precedingPlayers.add(players.get(((players.indexOf(me) - i) + players.size())
					% players.size()));
		}
		
	}

	/**
	 * Scores the legal cards when they cannot beat the trick's current winner, so that the
	 * cheapest card is shed. Trump cards get rankIndex - 20, strong cards get -10, and the rest
	 * get their rankIndex. For example, a trump at index 3 scores -17 and a plain card at index 2
	 * scores 2, so the plain card wins the top-score pick in playCard.
	 */
	private int[] scoreAlternatives(Hand hand, List legalFaces, Trick currentTrick,
			GameTable currentTable, Card startedSuit, List players, Player me) {
		
		int[] scores = new int[legalFaces.size()];
		
		// This replaces the state built by playCard; trackPlayedCards resets unseenRanks and the
		// maps and includes the current trick's cards.
		trackPlayedCards(currentTrick, currentTable, players, me, startedSuit, hand);

		// Speculative mode keeps the current trick's cards counted as played, unlike the pass in
		// playCard.
		refreshCardSets(currentTrick, players, me, startedSuit, hand,currentTable, cardsBySuit, true);
		
		// trackPlayedCards skipped the current trick's lead when counting, so the lead suit is
		// counted here.
		suitPlayCounts.put(currentTrick.cardAt(0).getSuit(),
				(Integer) suitPlayCounts.get(currentTrick.cardAt(0).getSuit()) + 1);

		for (Iterator iterator = legalFaces.iterator(); iterator
				.hasNext();) {
			int index;
			Card card = (Card) iterator.next();
			index = legalFaces.indexOf(card);

            Suit suit = card.getSuit();

			// Here startedSuit gives the trump suit, not the led suit.
			if (suit == startedSuit.getSuit()) {
				scores[index] += rankIndex(card, hand)
						- (MAX_SCORE - MIN_SCORE);
			} else if (strongCards.contains(card)) {
				scores[index] -= MAX_SCORE;
			} else {
				scores[index] += rankIndex(card, hand);
			}
		}
		
		return scores;
	}

	// estimates how many tricks the trumps in hand can win
	private int countTricksWon(Trick currentTrick, List players, Player me,
			Card startedSuit, Hand hand) {

		// Remains 0 on the branch where no trump rank is unseen.
		int wonCards = 0;

		if (unseenRanks.size() > 0) {
			List mySuit = new ArrayList();

			for (Iterator iterator = hand.getCards().iterator(); iterator
					.hasNext();) {
				Card card = (Card) iterator.next();
				
				if (card.getSuit() == startedSuit.getSuit())
					mySuit.add(card.getRank());
			}

			List unseen = new ArrayList();
			unseen.addAll(unseenRanks);
			unseen.removeAll(mySuit);

			// Each held trump, from the end of the hand order, is matched against the unseen
			// trumps. If an unseen rank has a smaller value(), it is used up and no trick is
			// counted; otherwise a trick is counted and the last unseen rank is dropped. Held
			// values [1, 6] against unseen [3, 7]: 6 loses to 3, then 1 beats 7, giving 1.
			outterloop: for (int j = mySuit.size() - 1; j >= 0; j--) {

				Rank myRank = (Rank) mySuit.remove(j);

				if (unseen.size() > 0) {
					for (int i = unseen.size() - 1; i >= 0; i--) {
						
						Rank rank = (Rank) unseen.get(i);
						
						if (rank.value() < myRank.value()) {
							unseen.remove(rank);
							continue outterloop;
						}
					}
				}

				wonCards = wonCards + 1;

				if (unseen.size() > 0) {
					unseen.remove(unseen.size() - 1);
				}
			}

			// unseenRanks also contains my own trumps, so equality means every unplayed trump is
			// in my hand.
			if (unseenRanks.size() == hand.countOfSuit(startedSuit.getSuit())) {
				int wonCardsByStrength = strongCards.size();
				if (wonCardsByStrength == targetCount)
					return wonCardsByStrength;
			}
			
		} else {
			
			// The strongCards count is accepted only on a lead or when the led suit has a winning
			// rank.
			int wonCardsByStrength = strongCards.size();
			
			if (wonCardsByStrength == targetCount) {
				
				if (!(currentTrick.getRule() instanceof AnyRule)) {
					Suit startedSuit2 = currentTrick.cardAt(0).getSuit();
					if (((SortedSet) winningRanksBySuit.get(startedSuit2)).size() > 0) {
						return wonCardsByStrength;
					}
				} else {
					return wonCardsByStrength;
				}
			}
		}
		return wonCards;
	}

	/**
	 * The card's position among unplayed ranks of its suit; List.indexOf gives -1 if the rank is
	 * absent.
	 */
	private int rankIndex(Card card, Hand hand) {
		return ((List) rankOrderBySuit.get(card.getSuit())).indexOf(card
				.getRank());
	}

	/**
	 * Rebuilds from scratch the played cards, lead counts per suit, suits each player lacks, and
	 * unseen trump ranks. It reads every finished trick on the table and, once it has a lead card,
	 * the current trick.
	 */
	private void trackPlayedCards(Trick currentTrick,
			GameTable currentTable, List players, Player me,
			Card startedSuit, Hand hand) {

        Suit trumpSuit = startedSuit.getSuit();

        cardsBySuit = new HashMap();
		playedCards = new TreeSet(new CardComparator());
		suitPlayCounts = new HashMap();
		voidSuits = new HashMap();
		suitCounts = new HashMap();
		cardCounts = new HashMap();

		Player currentPlayer;
		// The update clause runs after the body assigns currentPlayer, so each player gets an
		// empty void set and a tricks-won count.
		for (Iterator iterator = players.iterator(); iterator.hasNext();
				voidSuits.put(currentPlayer, new HashSet()),
				cardCounts.put(currentPlayer, currentTable
					.tricksWon(currentPlayer))) {
			currentPlayer = (Player) iterator.next();
		}

        Suit[] suits = Suit.values();

		for (int i = 0; i < suits.length; i++) {
            Suit suit = suits[i];
			cardsBySuit.put(suit, new TreeSet(new RankComparator()));
			suitPlayCounts.put(suit, 0);
		}

		ArrayList cardTricks = new ArrayList();
		cardTricks.addAll(currentTable.getTricks());
		
		tricksPlayed = cardTricks.size();
		
		// Starts as every rank in Rank.values() order; played trumps are removed below, which
		// keeps that order.
		unseenRanks = new ArrayList();
		for (Rank rank : Rank.values()) {
			unseenRanks.add(rank);
		}
		
		// An AnyRule trick is a fresh lead with no cardAt(0), so it is not added.
		if (!(currentTrick.getRule() instanceof AnyRule))
			cardTricks.add(currentTrick);

		for (Iterator iterator = cardTricks.iterator(); iterator.hasNext();) {

			Trick trick = (Trick) iterator.next();
            Suit startingSuit = trick.cardAt(0).getSuit();
			
			// The current trick's lead is counted later, in scoreAlternatives.
			if (trick != currentTrick) {
				suitPlayCounts.put(startingSuit,
						(Integer) (suitPlayCounts.get(startingSuit)) + 1);
			}
			
			Card card;
			// The update clause records each card's rank in its suit set after the body has read
			// the card.
			for (Iterator iterator2 = trick.getCards().iterator(); iterator2
					.hasNext(); ((SortedSet) cardsBySuit.get(card.getSuit()))
					.add(card.getRank())) {
				
				card = (Card) iterator2.next();
				playedCards.add(card);
				
				if (card.getSuit() == trumpSuit) {
					unseenRanks.remove(card.getRank());
				}
			}

			Player player;
			for (Iterator iterator1 = players.iterator(); iterator1.hasNext();) {
				player = (Player) iterator1.next();
				
				if (trick.cardOf(player) != null) {
                    Suit playedSuit = trick.cardOf(player).getSuit();
					
					// Not following the lead suit marks the player void in it. Not trumping as
					// well marks them void in trump, but only when no earlier card in that trick
					// was a trump.
					if (playedSuit != startingSuit) {
						((Set) voidSuits.get(player)).add(startingSuit);
						
						if (playedSuit != trumpSuit && trumpSuit != null) {
							int position = trick
									.getCards().indexOf(
											trick.cardOf(player));
							
							boolean hadSuit = false;
							
							for (Iterator iterator3 = trick
									.getCards().subList(0, position)
									.iterator(); iterator3.hasNext();) {
								Card card2 = (Card) iterator3.next();
								
								if (card2.getSuit() == trumpSuit) {
									hadSuit = true;
								}
							}
							
							if (!hadSuit) {
								((Set) voidSuits.get(player)).add(trumpSuit);
							}
						}
					}
				}
			}
		}

		for (int i = 0; i < suits.length; i++) {
            Suit suit = suits[i];
			int suitsRemaining = ((SortedSet) cardsBySuit.get(suit)).size();
			suitCounts.put(suit, suitsRemaining);
		}

        Suit[] suits1 = Suit.values();
		for (int i = 0; i < suits1.length; i++) {
            Suit suit = suits1[i];
           
			int cardsInSuit = hand.countOfSuit(suit);
			
			if (cardsInSuit == 0) {
				((Set) voidSuits.get(me)).add(suit);
			}
			
			// When played cards plus my own cards of a suit reach 10, every other player is marked
			// void in it.
			if ((Integer) (suitCounts.get(suit)) + cardsInSuit == 10) {
				Player player;
				for (Iterator iterator1 = players.iterator(); iterator1.hasNext();) {
					player = (Player) iterator1.next();
					
					if (player != me) {
						((Set) voidSuits.get(player)).add(suit);
					}
				}
			}
		}

	}

	/**
	 * Derives winningRanksBySuit, strongCards and rankOrderBySuit from cardsBySuit and
	 * unseenRanks. When speculative is false, it first treats the current trick's cards as
	 * unplayed.
	 */
	private void refreshCardSets(Trick trick, List players, Player me, Card startedSuit, 
			Hand hand, GameTable currentTable, Map cardsBySuit, boolean speculative) {
		
		if (!speculative) {
			for (Iterator iterator = trick.getCards().iterator(); iterator
					.hasNext();) {
				Card card = (Card) iterator.next();
				((SortedSet) cardsBySuit.get(card.getSuit())).remove(card
						.getRank());
                if (card.getSuit() == startedSuit.getSuit()) {
                    // keeps unseenRanks ordered by force
                    int insertIndex = 0;
                    // Inserts at the first position whose value() exceeds the card's value,
                    // keeping values ascending; inserting 5 into [1, 4, 8] gives [1, 4, 5, 8].
                    for (; insertIndex < unseenRanks.size()
                            && card.getRank().value() >= ((Rank) unseenRanks
                            .get(insertIndex)).value(); insertIndex++)
                        ;
                    unseenRanks.add(insertIndex, card.getRank());
                }
            }
		}

		winningRanksBySuit = new HashMap();
		strongCards = new TreeSet(new CardComparator());

        Suit[] suits = Suit.values();
        for (int i = 0; i < suits.length; i++) {
            Suit currentSuit = suits[i];
            SortedSet suitPlayedCards = (SortedSet) cardsBySuit.get(currentSuit);
			Set suitHandCards = hand.ranksOf(currentSuit);
			SortedSet winningCards = new TreeSet(new RankComparator());

			// Walks ranks from the top: held ranks are winning, played ranks are skipped, and the
			// first rank that is neither held nor played ends the run. Holding A and C with B
			// played gives A and C; with B unplayed it gives only A.
			if (currentSuit == startedSuit.getSuit()) {
				Rank rank;
				for (Iterator iterator1 = unseenRanks.iterator(); iterator1
						.hasNext();) {
					rank = (Rank) iterator1.next();
					
					if (suitHandCards.contains(rank)) {
						winningCards.add(rank);
						strongCards.add(hand.cardOf(currentSuit, rank));
					} else {
						if (!suitPlayedCards.contains(rank))
							break;
					}
				}
			} else {
				for (Rank rank : Rank.values()) {
					
					if (suitHandCards.contains(rank)) {
						winningCards.add(rank);
						strongCards.add(hand.cardOf(currentSuit, rank));
					} else {
						if (!suitPlayedCards.contains(rank))
							break;
					}
				}
			}
			winningRanksBySuit.put(currentSuit, winningCards);
		}

        // If every other player is void in a non-trump suit, all my cards of that suit count as
        // strong.
        for (int i = 0; i < suits.length; i++) {
            Suit suit = suits[i];
            if (suit == startedSuit.getSuit()) {
				continue;
			}
			boolean winningSuit = true;
			
			for (Iterator iterator1 = players.iterator(); iterator1.hasNext();) {
				Player player = (Player) iterator1.next();
				
				if (player != me)
					if (!((Set) voidSuits.get(player)).contains(suit)) {
						winningSuit = false;
					}
			}
			
			if (winningSuit) {
				Rank rank;
				Set ranks = hand.ranksOf(suit);
				for (Iterator iterator1 = ranks.iterator(); iterator1.hasNext();) {
					rank = (Rank) iterator1.next();
					strongCards.add(hand.cardOf(suit, rank));
				}
				winningRanksBySuit.put(suit, ranks);
			}
		}

		// Non-trump suits get their unplayed ranks in Rank.values() order.
		rankOrderBySuit = new HashMap();
		
		for (int i = 0; i < suits.length; i++) {
            Suit suit = suits[i];
			
			if (suit != startedSuit.getSuit()) {
				ArrayList rankList = new ArrayList();
				SortedSet suitPlayedCards = (SortedSet) cardsBySuit.get(suit);
				for (Rank rank : Rank.values()) {
					if (!suitPlayedCards.contains(rank))
						rankList.add(rank);
				}

				rankOrderBySuit.put(suit, rankList);
			} else {
				// This stores the unseenRanks list itself, so rankIndex for trump follows any
				// later change to unseenRanks.
				rankOrderBySuit.put(suit, unseenRanks);
			}
		}

	}

	/**
	 * Must run after refreshCardSets, since countTricksWon reads strongCards and
	 * winningRanksBySuit.
	 */
	private void prepareRound(Trick trick, List players, Player me, Card startedSuit, Hand hand) {

		targetCount = 5 - tricksPlayed;

		pendingCount = countTricksWon(trick, players, me, startedSuit, hand);

		preferHighPlay = false;

		multiCardFlags = new HashMap();

		for (Iterator iterator = players.iterator(); iterator.hasNext();) {
			Player player = (Player) iterator.next();
			if ((Integer) cardCounts.get(player) > 1) {
				multiCardFlags.put(player, Boolean.TRUE);
			} else {
				multiCardFlags.put(player, Boolean.FALSE);
			}
		}
		
		// My flag is also set when expected tricks plus won tricks exceed 1; for example, 1
		// expected and 1 won gives TRUE.
		if (pendingCount
				+ (Integer) cardCounts.get(me) > 1) {
			multiCardFlags.put(me, Boolean.TRUE);
		}
		
		if ((Boolean) multiCardFlags.get(me)) {
			preferHighPlay = true;
		}
		
	}

	/**
	 * Returns one weight per card, in the order of myHand.getCards(), which selectCards and
	 * selectCard index into. Off-suit cards weigh 0 except off-suit aces. In-suit aces weigh 1,
	 * and a TRES weighs 0.9 with other cards of its suit, otherwise 0.7.
	 */
	private List computeCardWeights(Hand myHand, Suit suit, int playersCount) {
		
		Float trumpWeight = 0.7f;
		
		int cardsInSuit = myHand.countOfSuit(suit);
		
		List weights = new ArrayList();

		for (Iterator iterator = myHand.getCards().iterator(); iterator
				.hasNext();) {
			Card currentCard = (Card) iterator.next();

			if (currentCard.getSuit() != suit
					&& currentCard.getRank() != Rank.AS) {
				weights.add(new Float(0f));
			} else {

				if (currentCard.getSuit() != suit
						&& currentCard.getRank() == Rank.AS) {
					// With 3 players an off-suit ace weighs 0.25 - 0.15 = 0.10.
					weights.add(new Float(0.25f - playersCount * 0.05f));
				} else {

					if (currentCard.getRank() == Rank.AS) {
						weights.add(new Float(1f));
					} else {

						if (currentCard.getRank() == Rank.TRES) {
							if (cardsInSuit > 1)
								weights.add(new Float(0.9f));
							else
								weights.add(trumpWeight);
						} else {

							if (currentCard.getRank() == Rank.REY && cardsInSuit > 2) {
								weights.add(trumpWeight);
							} else {
								// Falls linearly with value(): value 0 gives 0.6 and value 9 gives
								// 0.2.
								weights
										.add(new Float(0.2f
												+ ((9f - currentCard
														.getRank().value()) * 0.4f / 9f)));
							}
						}
					}
				}
			}
		}

		return weights;
	}

	/**
	 * Returns true when the summed weights reach a randomised threshold.
	 */
	@Override
	public boolean accept(Hand myHand, GameTable gameTable, Card declaredSong, Player singer, List cantesRegalados,
			List playersList, Player me) {
		
		int playersCount = playersList.size() + 1;

        // The declared card is taken out so it is not weighed, then put back after weighing.
        if (singer == me) {
			myHand.removeCard(declaredSong);
		}
		
		List weights = computeCardWeights(myHand, declaredSong.getSuit(), playersCount);
		
		if (singer == me) {
			myHand.addCard(declaredSong);
		}
		
		float ratio = 0f;
		
		for (Iterator iterator = weights.iterator(); iterator.hasNext();) {
			Float weight = (Float) iterator.next();
			ratio = ratio + weight;
		}

		// With 4 players the threshold ranges from 0.78 to 0.97, since nextInt(20) yields 0 to 19.
		return ratio >= 0.54f + 0.06f * playersCount + new Random().nextInt(20) / 100f;

	}

	/**
	 * Returns the cards to give up. Zero-weight cards are always included, and cards weighing
	 * under 0.2 are included at random.
	 */
	@Override
	public List selectCards(Hand myHand, GameTable gameTable, Card player1Suit,Player currentPlayer, List cantesRegalados, Player me) {
		
		List weakCards = new ArrayList();
		// The count of cantesRegalados is used as the player count in the weights.
		int playersCount = cantesRegalados.size();
		
		List weights = computeCardWeights(myHand, player1Suit.getSuit(),playersCount);

		for (int i = 0; i < myHand.getCards().size(); i++) {
			if ((Float) weights.get(i) < 0.01f) {
				weakCards.add(myHand.getCards().get(i));
			} else {
				// A card weighing 0.10 is included only when the draw lands roughly from 11 to 19.
				if ((Float) weights.get(i) < 0.2f) {
					int threshold = new Random().nextInt(20);
					if ((Float) weights.get(i) < threshold / 100f) {
						weakCards.add(myHand.getCards().get(i));
					}
				}
			}
		}

		return weakCards;
		
	}

	/**
	 * Returns the lowest-weighted card in hand. Ties go to the card with the lowest value (9 -
	 * value(), or 7 - value() for a singleton), then to a random pick.
	 */
	@Override
	public Card selectCard(Hand myHand, GameTable gameTable,Card startedSuit, List legalFaces, Player me) {

		// The number of legal cards is used as the player count in the weights.
		int playersCount = legalFaces.size();

		List weights = computeCardWeights(myHand, startedSuit.getSuit(), playersCount);

		float lowestWeight = 10f;

		for (Iterator iterator = weights.iterator(); iterator.hasNext();) {
			float weight = (Float) iterator.next();
			if (weight < lowestWeight) {
				lowestWeight = weight;
			}
		}

		List lowestCards = new ArrayList();

		for (int i = 0; i < myHand.getCards().size(); i++) {
			// Exact float equality works here because equal weights come from the same constants
			// or the same formula.
			if ((Float) weights.get(i) == lowestWeight) {
				lowestCards.add(myHand.getCards().get(i));
			}
		}

		if (lowestCards.size() == 1) {
			return (Card) lowestCards.get(0);
		}

		List cardValues = new ArrayList();
		int lowestValue = 10;

		for (Iterator iterator = lowestCards.iterator(); iterator.hasNext();) {
			Card currentCard = (Card) iterator.next();
			int order = currentCard.getRank().value();
			// For example, two zero-weight cards of value 3, one a singleton: 7 - 3 = 4 beats 9 -
			// 3 = 6, so the singleton is returned.
			int value = 9 - order;

			// a card alone in its suit is valued two points lower
			if (myHand.countOfSuit(currentCard.getSuit()) == 1) {
				value = 7 - order;
			}

			cardValues.add(value);

			if (value < lowestValue) {
				lowestValue = value;
			}
		}

		List lowestFaces = new ArrayList();

		for (int i = 0; i < lowestCards.size(); i++) {
			if ((Integer) cardValues.get(i) == lowestValue) {
				lowestFaces.add(lowestCards.get(i));
			}
		}

		if (lowestFaces.size() == 1) {
			return (Card) lowestFaces.get(0);
        }

        return (Card) lowestFaces.get(new Random().nextInt(lowestFaces.size()));
	}

	/**
	 * Returns the only legal card at once; otherwise it rebuilds state, scores each legal card,
	 * and picks at random among the top scores.
	 */
	@Override
	public Card playCard(Hand hand, List possibleCards, Trick currentTrick,
			GameTable currentGameTable, Card startedSuit, List players, Player me) {

		int[] scores;
		
		if (possibleCards.size() == 1) {
			return (Card) possibleCards.get(0);
        }
		
		// The order matters: each call reads fields that the previous call sets.
		computeNeighbours(currentTrick, players, me);

		trackPlayedCards(currentTrick, currentGameTable, players, me,
				startedSuit, hand);
		refreshCardSets(currentTrick, players, me, startedSuit, hand,
				currentGameTable, cardsBySuit, false);
		prepareRound(currentTrick, players, me, startedSuit, hand);

		scores = new int[possibleCards.size()];
		int score = 0;

		// First play of the trick
		if (currentTrick.getRule() instanceof AnyRule) {
			int index;
			
			Map hints = new HashMap();
			
			Suit[] suits = Suit.values();
			
			Suit suit;
			
			// Per-suit bonuses for a lead: trump gets +10 when preferHighPlay is set. Other suits
			// get +5 when preferHighPlay matches whether a winning rank is held in them.
			for (int i1 = 0; i1 < suits.length; i1++) {
				suit = suits[i1];
				hints.put(suit, 0);
			}
			
			for (int i1 = 0; i1 < suits.length; i1++) {
				Suit suit1 = suits[i1];
				
				if (suit1 == startedSuit.getSuit()) {
					
					if (preferHighPlay) {
						hints.put(suit1, (Integer) hints.get(suit1) + MAX_SCORE);
					}
					
				} else {

					if (preferHighPlay
							&& ((SortedSet) winningRanksBySuit.get(suit1))
									.size() > 0) {
						hints.put(suit1, (Integer) hints.get(suit1) + 5);
					}
					
					if (!preferHighPlay
							&& ((SortedSet) winningRanksBySuit.get(suit1))
									.size() == 0) {
						hints.put(suit1, (Integer) hints.get(suit1) + 5);
					}
				}
			}
			
			Card card1;
			int score1;
			
			// The update clause stores each card's score plus its suit hint after the body
			// computes score1.
			for (Iterator iterator = possibleCards.iterator(); iterator
					.hasNext(); scores[possibleCards.indexOf(card1)] = score1
					+ (Integer) hints.get(card1.getSuit())) {

				card1 = (Card) iterator.next();
				index = possibleCards.indexOf(card1);
				
				score1 = scores[index];
				
				// Against one opponent, and for non-trump leads, the score is 10 - rankIndex; a
				// trump with no winning rank gets rankIndex + 10 instead.
				if (players.size() == 2) {
					score = MAX_SCORE - rankIndex(card1, hand);
					score1 += score;
				} else {
					
					if (card1.getSuit() == startedSuit.getSuit()) {
						
						if (((SortedSet) winningRanksBySuit.get(startedSuit
								.getSuit())).size() > 0) {
							score = MAX_SCORE - rankIndex(card1, hand);
							score1 += score;
						} else {
							score = rankIndex(card1, hand)
									+ MAX_SCORE;
							score1 += score;
						}
					} else {
						score = MAX_SCORE - rankIndex(card1, hand);
						score1 += score;
					}
				}
			}
			
		} else {
			
			// If someone hasn't played yet
			if (currentTrick.getCards().size() != players.size() - 1) {
				
				// Only the first legal card is compared with the current winner, and the result is
				// applied to the whole legal list.
				if (((Card) possibleCards.get(0)).strength(currentTrick
						.cardAt(0).getSuit(), startedSuit.getSuit()) > currentTrick
						.winningCard().strength(
								currentTrick.cardAt(0).getSuit(),
								startedSuit.getSuit())) {

					if ((currentTrick.getRule() instanceof FollowRule)
							&& ((Card) possibleCards.get(0)).getSuit() != startedSuit
									.getSuit()) {
						// Set when a later player lacks this card's suit but is not known to lack
						// trump. In that case a higher rankIndex is preferred; otherwise a lower
						// one is.
						boolean playerHasSuit = false;
						
						for (Iterator iterator = followingPlayers.iterator(); iterator
								.hasNext();) {
							Player player = (Player) iterator.next();
							
							if (((Set) voidSuits.get(player))
									.contains(((Card) possibleCards.get(0))
											.getSuit())
									&& !((Set) voidSuits.get(player))
											.contains(startedSuit.getSuit())) {
								playerHasSuit = true;
							}
						}
						
						for (Iterator iterator = possibleCards.iterator(); iterator
								.hasNext();) {
							Card currentCard = (Card) iterator.next();
							score = rankIndex(currentCard, hand);
							if (playerHasSuit) {
								score = score
										+ scores[possibleCards.indexOf(currentCard)];
							} else {
								score = scores[possibleCards.indexOf(currentCard)]
										- score;
							}
							scores[possibleCards.indexOf(currentCard)] = score;
						}
						
					} else {
						
						// Under LeadTrumpRule the lower index is preferred when a winning trump is
						// held. Rules not matched by these branches leave every score at 0, so the
						// pick is fully random.
						if (((currentTrick.getRule() instanceof FollowRule)
								|| (currentTrick.getRule() instanceof CutRule) || (currentTrick
								.getRule() instanceof TrumpFollowRule))
								&& ((Card) possibleCards.get(0)).getSuit() == startedSuit
										.getSuit()) {
							
							for (Iterator iterator = possibleCards.iterator(); iterator
									.hasNext();) {
								Card currentCard = (Card) iterator.next();
								score = rankIndex(currentCard, hand);
								score = score + scores[possibleCards.indexOf(currentCard)];
								scores[possibleCards.indexOf(currentCard)] = score;
							}
							
						} else {
							
							if (currentTrick.getRule() instanceof LeadTrumpRule) {
								if (((SortedSet) winningRanksBySuit .get(startedSuit.getSuit())).size() > 0) {
									for (Iterator iterator = possibleCards .iterator(); iterator.hasNext();) {
										Card currentCard = (Card) iterator.next();
										score = rankIndex(currentCard, hand);
										score = scores[possibleCards.indexOf(currentCard)] - score;
										scores[possibleCards.indexOf(currentCard)] = score;
									}
									
								} else {

									for (Iterator iterator = possibleCards .iterator(); iterator.hasNext();) {
										Card currentCard = (Card) iterator.next();
										score = rankIndex(currentCard, hand);
										score = score + scores[possibleCards.indexOf(currentCard)];
										scores[possibleCards.indexOf(currentCard)] = score;
									}
									
								}
							}
						}
					}
					
				} else {

					// When the card cannot beat the winner, scores come from scoreAlternatives,
					// which also rebuilds the tracked state.
					scores = scoreAlternatives(hand, possibleCards, currentTrick,
						currentGameTable, startedSuit, players, me);
				}
				
			} else {

				// Everyone else has played
				if (currentTrick.getCards().size() == players.size() - 1) {
					
					if (((Card) possibleCards.get(0)).strength(currentTrick .cardAt(0).getSuit(), startedSuit.getSuit()) > currentTrick.winningCard().strength(currentTrick .cardAt(0).getSuit(), startedSuit.getSuit())) {
						for (Iterator iterator = possibleCards.iterator(); iterator.hasNext();) {
							Card currentCard = (Card) iterator.next();
							score = rankIndex(currentCard, hand);
							// As the last to play and able to win, the higher rankIndex is
							// preferred, with a flat +10.
							scores[possibleCards.indexOf(currentCard)] += score + MAX_SCORE;
						}
						
					} else {

						scores = scoreAlternatives(hand, possibleCards, currentTrick, currentGameTable,startedSuit, players, me);
					}
				}
			}
		}
        // Scores here stay above -100; the lowest possible is a trump at index 0 in
        // scoreAlternatives, which scores -20.
        int choicesIterator = -100;
        for (int k = 0; k < possibleCards.size(); k++) {
            Integer scoreToCompare = scores[k];
            if (scoreToCompare > choicesIterator)
                choicesIterator = scoreToCompare;
        }

		List choices = new ArrayList();
		
		for (int i1 = 0; i1 < possibleCards.size(); i1++) {
			if (scores[i1] == choicesIterator) {
				choices.add((Card) possibleCards.get(i1));
			}
		}

		// Ties between equal top scores are broken at random.
		return (Card) choices.get(new Random().nextInt(choices.size()));
	}

}
