/*
 * Runs a single round as a chain of callbacks. startRound deals and asks the first player to
 * decide, and each player answers through a TrickListener method that picks who acts next.
 * Decisions fill trickOrder with the players who go. Then each of them exchanges cards in that
 * order, replacements are dealt and the leader takes the trump card, discards follow, and tricks
 * go around trickOrder until the table reports the round over. Every step is reported to the
 * registered GameListeners using seat indexes into the shared seat list, and cardCounts, the two
 * decks and trickOrder carry state from step to step, so the callbacks must come in this order.
 */
package dranedor.game;

import cards.Card;
import cards.Deck;
import players.Player;
import trick.NoRule;
import trick.Trick;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//
// controlador de la ronda
//

public class RoundController implements TrickListener {

    /**
     * Leader of the round, chosen by the table in startRound; he decides last and is in trickOrder
     * whenever the round reaches the exchanges.
     */
    protected Player trickLeader;
    /**
     * Set only in an opened round, where this player gets six cards from the deck and plays
     * against the leader.
     */
    private Player dealerPlayer;
    /**
     * Player whose card is awaited in the current trick.
     */
    protected Player activePlayer;

    protected GameTable table;
    /**
     * Every seat in seat order, bankrupt or not; positions in this list are the seat numbers sent
     * to listeners.
     */
    private List seats;
    /**
     * Non-bankrupt players starting after the leader and, with five seats, ending on the leader.
     */
    protected List playersInRound;

    /**
     * Number of cards each player gave up, keyed by player. dealCards draws exactly that many for
     * each player, so every player in trickOrder needs an entry first.
     */
    protected Map cardCounts;
    /**
     * Players who go, in decision order. The leader is appended, or the dealer player is put first
     * in an opened round, and exchanges, discards and turns all follow this list.
     */
    protected List trickOrder;

    private Trick roundState;

    private boolean allowUndercut;
    /**
     * True when the leader went and nobody before him did; then the dealer player takes part in
     * the round.
     */
    protected boolean opened;

    protected Card trumpCard;

    private Deck deck;
    /**
     * Collects passed hands and exchanged cards, and refills deck when deck runs out.
     */
    private Deck reserveDeck;

    private List listeners;

    private void notifyRoundOver() {
        // The table closes the round before finishTurn, because the dispatcher's finishTurn reads
        // scores and may start the next round right away.
        table.closeRound(listeners);
        for (Object pl : listeners) {
            GameListener gl = (GameListener)pl;
            gl.finishTurn();
        }
    }

    protected void dispatchTurn() {
        // A fresh trick for each lead, sized to the number of players in trickOrder.
        roundState = new Trick(trumpCard.getSuit(), trickOrder.size(), allowUndercut);
        activePlayer.playTurn(this, roundState, table, trumpCard, trickOrder);
    }

    private Player nextPlayer(List list, Player player) {
        // Cyclic successor: in [A, B, C] the player after C is A. A player not in the list gives
        // index -1 + 1, so the first element.
        return (Player)(list.get((list.indexOf(player) + 1) % list.size()));
    }

    // primero las cartas del palo del triunfo, luego el resto
    private List sortTrumpFirst(Collection cards) {
        // Example: [x, T1, y, T2] with T in the trump suit gives [T1, T2, x, y]. Relative order is
        // kept, and a card equal to one already added is skipped.
        List resultList = new ArrayList();
        Iterator<Card> it = cards.iterator();
        while (it.hasNext()) {
            Card card = it.next();
            if (card.getSuit() == trumpCard.getSuit())
                resultList.add(card);
        }
        it = cards.iterator();
        while (it.hasNext()) {
            Card card = it.next();
            if (!resultList.contains(card))
                resultList.add(card);
        }
        return resultList;
    }

    private void resolveTrick() {
        // The winner is recorded and reported before the round-over check, and if the round goes
        // on he leads the next trick.
        Player nextTurn = roundState.getWinner();
        table.recordTrick(nextTurn, roundState);
        for (Object pl : listeners) {
            GameListener gl = (GameListener)pl;
            gl.requestPlay(seats.indexOf(nextTurn), roundState);
        }
        if (table.isRoundOver()) {
            // terminó la mano
            notifyRoundOver();
        } else {
            activePlayer = nextTurn;
            dispatchTurn();
        }
    }

    protected void dealCards() {
        Iterator players = trickOrder.iterator();
        while(players.hasNext()) {
            Player pl = (Player)players.next();
            int cardCount = (Integer)cardCounts.get(pl);
            for (int i = 0; i < cardCount; i++) {
                // The refill is checked card by card, so one player can get cards from both the
                // deck and the recycled reserve.
                if (deck.size() == 0) {
                    deck.addCards(reserveDeck.getCards());
                    deck.shuffle();
                    reserveDeck = new Deck(true);
                }
                Card card = deck.draw();
                pl.addCard(card);
            }
        }
    }

    //
    // Implementacion de TrickListener
    //

    @Override
    public void onCardPlayed(Player source, Card card) {
        roundState.play(card, source);
        for (Object pl : listeners) {
            GameListener gl = (GameListener)pl;
            gl.sendCardPlayed(seats.indexOf(source), card);
        }
        // The turn moves cyclically through trickOrder; a NoRule result from the trick is what
        // ends the trick here.
        activePlayer = nextPlayer(trickOrder, activePlayer);
        if (roundState.getRule() instanceof NoRule) {
            resolveTrick();
        } else {
            activePlayer.playTurn(this, roundState, table, trumpCard, trickOrder);
        }
    }

    @Override
    public void onCardSelected(Player source, Card card) {
        for (Object pl : listeners) {
            GameListener gl = (GameListener)pl;
            gl.sendCardPicked(seats.indexOf(source), card);
        }
        // In an opened round the dealer player discards first and the leader then discards. The
        // leader's discard, or the only discard otherwise, starts play with trickOrder[0].
        if (opened && source != trickLeader) {
            trickLeader.chooseDiscard(this, table, trumpCard, trickOrder);
        } else {
            activePlayer = (Player)(trickOrder.get(0));
            dispatchTurn();
        }
    }

    @Override
    public void onPlayerDone(Player source, boolean bet) {

        // Sorted before a passing player's cards are removed, so listeners get the hand as it was
        // at the decision.
        List trumpFirstHand = sortTrumpFirst(source.getHand().getCards());
        if (bet) {
            // apuesta
            trickOrder.add(source);
        } else {
            // paso
            reserveDeck.addCards(source.getHand().getCards());
            // getCards returns a copy, so removing the cards while walking it is safe.
            Iterator<Card> iterator = source.getHand().getCards().iterator();
            while (iterator.hasNext())
                source.getHand().removeCard(iterator.next());
        }

        for (Object job : listeners) {
            GameListener listener = (GameListener)job;
            listener.sendTurnChanged(seats.indexOf(source), bet, (source == trickLeader), trumpFirstHand);
        }
        afterDecision(source, bet);
    }

    /**
     * What follows a decision once it is recorded and told: the mesa or a deserted round after
     * the dealer's, the exchanges once the last before the dealer has spoken and somebody goes
     * (the dealer then plays as well), else the next player's decision.
     */
    protected void afterDecision(Player source, boolean bet) {
        // The leader bets first: the dealer is seat 0, or the next player in the round if the
        // leader is seat 0 or seat 0 is bankrupt. The dealer gets six cards from the deck and
        // asks to change none.
        if (source == trickLeader && bet) {
            opened = true;
            if (trickLeader != seats.get(0) && !table.estaEnBancarrota((Player)(seats.get(0)))) {
                dealerPlayer = (Player)(seats.get(0));
            } else {
                // Because playersInRound ends on the leader, the next player wraps to its first
                // element.
                dealerPlayer = nextPlayer(playersInRound, trickLeader);
            }
            // Placed first, so in play the dealer player leads the first trick and discards before
            // the leader.
            trickOrder.add(0, dealerPlayer);
            cardCounts.put(dealerPlayer, 0);
            table.setPlayOrder(trickOrder, true);
            for (int i = 0; i < 6; i++) {

                Card card = deck.draw();
                dealerPlayer.addCard(card);

            }
            List dealerFirst = sortTrumpFirst(dealerPlayer.getHand().getCards());
            for (Object job : listeners) {
                GameListener listener = (GameListener)job;
                listener.dealt(seats.indexOf(trickLeader), seats.indexOf(dealerPlayer), dealerFirst);
            }
            // Only the leader exchanges in this case; he is last in trickOrder, so his
            // onCardsDealt triggers the deal.
            trickLeader.chooseCardsToChange(this, table, trumpCard, trickLeader, trickOrder);
        } else if (source == trickLeader && !bet) {
            // Nobody went: the next leader is announced, and this controller makes no further
            // calls because the dispatcher builds a new round.
            trickLeader = nextPlayer(playersInRound, trickLeader);
            for (Object job : listeners) {
                GameListener listener = (GameListener)job;
                listener.beginRound(trickLeader);
            }
        } else if (source == playersInRound.get(playersInRound.size() - 2) && trickOrder.size() > 0) {
            opened = false;
            trickOrder.add(trickLeader);
            table.setPlayOrder(trickOrder, false);
            Player nextPlayer = ((Player)(trickOrder.get(0)));
            nextPlayer.chooseCardsToChange(this, table, trumpCard, trickLeader, trickOrder);
        } else {
            Player nextPlayer = nextPlayer(playersInRound, source);
            nextPlayer.decidePlay(this, table, trumpCard, trickLeader, playersInRound, trickOrder);
        }
    }

    @Override
    public void onCardsDealt(Player source, List card) {
        for (Object pl : listeners) {
            GameListener gl = (GameListener)pl;
            gl.sendPlayerCards(seats.indexOf(source), card);
        }
        // The count is stored before the deal, so dealCards replaces exactly what was given up.
        cardCounts.put(source, card.size());
        reserveDeck.addCards(card);
        // The last in play order (the leader, when he plays) exchanges last, so only then are
        // replacements dealt and the trump card given to the leader.
        if (source == trickOrder.get(trickOrder.size() - 1)) {
            dealCards();
            takePinte();
            List firstPlayers = new ArrayList();
            // The three summaries follow trickOrder: seat index, hand with trumps first, and
            // number of cards drawn, one entry per player.
            List[] hands = new List[trickOrder.size()];
            List cardsToDeal = new ArrayList();
            for (int i = 0; i < trickOrder.size(); i++) {
                hands[i] = sortTrumpFirst(((Player)(trickOrder.get(i))).getHand().getCards());
                firstPlayers.add(seats.indexOf((Player)(trickOrder.get(i))));
                cardsToDeal.add(cardCounts.get((Player)(trickOrder.get(i))));
            }
            for (Object pl : listeners) {
                GameListener gl = (GameListener)pl;
                gl.sendRoundSummary(firstPlayers, hands, cardsToDeal);
            }
            startDiscards();
        } else {
            Player nextPlayer = nextPlayer(trickOrder, source);
            nextPlayer.chooseCardsToChange(this, table, trumpCard, trickLeader, trickOrder);
        }
    }

    /** After the exchanges the leader takes the pinte into his hand. */
    protected void takePinte() {
        trickLeader.addCard(trumpCard);
    }

    /** After the exchanges: the mesa discards first (then the leader), else the leader. */
    protected void startDiscards() {
        if (opened)
            dealerPlayer.chooseDiscard(this, table, trumpCard, trickOrder);
        else
            trickLeader.chooseDiscard(this, table, trumpCard, trickOrder);
    }

    //
    // Implementacion de la interface publica
    //

    public RoundController(List players, Player trickLeader, GameTable table, boolean allowUndercut) {
        seats = players;
        this.trickLeader = trickLeader;
        this.table = table;
        this.allowUndercut = allowUndercut;
        playersInRound = new ArrayList();
        trickOrder = new ArrayList();
        listeners = new ArrayList();
    }

    public void startRound() {

        table.resetRound();

        // The table picks this round's leader from the previous one.
        Player firstPlayer = table.chooseDealer(trickLeader, listeners);
        trickLeader = firstPlayer;

        // jugadores no eliminados que entran en la ronda
        for (int i = 0; i < 5; i++) {
            // Five steps from the leader visit each of the five seats once. Example: leader at
            // seat 2 and nobody bankrupt gives seats 3, 4, 0, 1, 2.
            firstPlayer = nextPlayer(seats, firstPlayer);
            if (!table.estaEnBancarrota(firstPlayer))
                playersInRound.add(firstPlayer);
        }

        // Too few players: the listeners restart and nothing is dealt.
        if (playersInRound.size() < GameSettings.getInstance().getMinPlayers()) {
            for (Object pl : listeners) {
                GameListener gl = (GameListener)pl;
                gl.restartRound();
            }
            return;
        }

        // The player after the leader decides first, so the leader decides last.
        firstPlayer = nextPlayer(playersInRound, trickLeader);

        cardCounts = new HashMap();

        reserveDeck = new Deck(true);
        deck = new Deck(false);
        deck.shuffle();
        // Five cards go to each player in the round from firstPlayer on. The next card of the deck
        // becomes the trump card and stays out of every hand until takePinte.
        trickLeader.deal(deck, playersInRound, firstPlayer, 5, GameSettings.getInstance().isAlwaysEnabled());
        trumpCard = deck.draw();

        // Hands are sent for every seat, bankrupt seats included.
        List[] hands = new List[seats.size()];
        for (int i = 0; i < seats.size(); i++) {
            List trumpFirstHand = sortTrumpFirst(((Player)(seats.get(i))).getHand().getCards());
            hands[i] = trumpFirstHand;
        }
        for (Object pl : listeners) {
            GameListener gl = (GameListener)pl;
            gl.sendTableState(hands, trumpCard, seats.indexOf(trickLeader));
        }

        // Cleared so decisions start with nobody going, because afterDecision tests its size.
        trickOrder.clear();
        firstPlayer.decidePlay(this, table, trumpCard, trickLeader, playersInRound, trickOrder);
    }

    public void addListener(GameListener listener) {
        listeners.add(listener);
    }

}
