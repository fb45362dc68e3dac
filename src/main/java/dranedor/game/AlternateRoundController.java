package dranedor.game;

import cards.Card;
import cards.Rank;
import players.Player;

import java.util.List;

/**
 * The round of the second mode (GameSettings.isFastMode() false); otherwise as RoundController:
 * <ul>
 * <li>the dealer is asked like the others and may pass while others go; he must go only when
 * exactly one other does (so that at least two play), and is then told as going;</li>
 * <li>a dealer who goes takes the pinte into his hand at once (needing three tricks if it is an
 * AS) and, exchanging last, gets one card less than he gives back; there is no discard after the
 * exchanges except the mesa's in a mesa round;</li>
 * <li>a dealer who passes leaves the pinte on the table.</li>
 * </ul>
 */
public class AlternateRoundController extends RoundController {

    public AlternateRoundController(List players, Player trickLeader, GameTable table, boolean allowUndercut) {
        super(players, trickLeader, table, allowUndercut);
    }

    @Override
    protected void afterDecision(Player source, boolean bet) {
        // The threshold rises to 1 when the decision is the dealer's own go, as he then counts in
        // trickOrder.
        boolean othersGo = trickOrder.size() > (source == trickLeader && bet ? 1 : 0);
        if (source == trickLeader && bet) {
            super.takePinte();
            // An AS pinte makes him need 3 tricks instead of the default 2.
            if (trumpCard.getRank() == Rank.AS)
                table.setTricksNeeded(trickLeader, 3);
        }
        // The dealer decides last: exchanges start with the first in trickOrder, without mesa.
        if (source == trickLeader && othersGo) {
            table.setPlayOrder(trickOrder, false);
            ((Player) trickOrder.get(0)).chooseCardsToChange(this, table, trumpCard, trickLeader, trickOrder);
        } else if (source == playersInRound.get(playersInRound.size() - 2) && othersGo) {
            if (trickOrder.size() == 1)
                onPlayerDone(trickLeader, true);
            else
                trickLeader.decidePlay(this, table, trumpCard, trickLeader, playersInRound, trickOrder);
        } else {
            // Anything else, such as nobody going, is left to RoundController.
            super.afterDecision(source, bet);
        }
    }

    /** The dealer took the pinte when he went. */
    @Override
    protected void takePinte() {
    }

    /** The dealer gets one card less than he gave back. */
    @Override
    protected void dealCards() {
        // cardCounts holds what he gave back: giving 3 gets him 2; with nothing recorded he is
        // left as is, and 0 stays 0.
        Integer given = (Integer) cardCounts.get(trickLeader);
        if (given != null)
            cardCounts.put(trickLeader, Math.max(0, given - 1));
        super.dealCards();
    }

    /** Only the mesa discards; otherwise the tricks begin. */
    @Override
    protected void startDiscards() {
        if (opened) {
            super.startDiscards();
        } else {
            // No mesa: the first in trickOrder leads the first trick.
            activePlayer = (Player) trickOrder.get(0);
            dispatchTurn();
        }
    }

    /** The mesa's discard closes the exchanges: the dealer does not discard after it. */
    @Override
    public void onCardSelected(Player source, Card card) {
        // Cleared before the base call, so any later startDiscards goes straight to the tricks.
        opened = false;
        super.onCardSelected(source, card);
    }
}
