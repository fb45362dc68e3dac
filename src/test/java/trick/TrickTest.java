/*
 * Builds tricks with oros as trump and four machine players, plays the given cards in seat order,
 * and checks three things. These are which cards of a sample hand are legal, which rule class the
 * trick has chosen, and who wins a full trick. Cards are written as "suit_rank" strings, and the
 * legal cards are compared as one space-joined string in hand order.
 */
package trick;

import static org.junit.Assert.*;

import cards.Card;
import cards.Rank;
import cards.Suit;
import ixrabex.dranedor.jugadores.EstrategiaDranedorPro;
import jugadores.JugadorMaquina;
import org.junit.Test;
import players.Hand;
import players.Player;

import java.util.List;

/** Trump is oros throughout. */
public class TrickTest {
    private final Player[] players = new Player[4];

    /**
     * Each seat is a JugadorMaquina using the EstrategiaDranedorPro strategy, passed by class
     * name; the constructor may throw while creating it.
     */
    public TrickTest() throws Exception {
        for (int i = 0; i < 4; i++)
            players[i] = new JugadorMaquina("J" + i, EstrategiaDranedorPro.class.getName());
    }

    private static Card c(String name) {
        // Upper-casing maps "copas_sota" to the enum names COPAS and SOTA.
        String[] parts = name.toUpperCase().split("_");
        return new Card(Suit.valueOf(parts[0]), Rank.valueOf(parts[1]));
    }

    private static Trick trick(boolean undercut, Player[] players, String... played) {
        Trick trick = new Trick(Suit.OROS, 4, undercut);
        // played[i] goes to players[i], so the first card is players[0]'s lead.
        for (int i = 0; i < played.length; i++)
            trick.play(c(played[i]), players[i]);
        return trick;
    }

    /** The legal cards of the hand, checked against expected. */
    private static void legal(Trick trick, String hand, String expected) {
        Hand h = new Hand();
        for (String card : hand.split(" "))
            h.addCard(c(card));
        List<Card> cards = trick.legalCards(h);
        // The hand leads the failure message, so a failing case names its hand.
        assertEquals(hand + " -> ", expected, String.join(" ", cards.stream().map(Card::toString).toArray(String[]::new)));
    }

    @Test
    public void theLeadMayBeAnyCard() {
        legal(trick(false, players), "copas_dos oros_as espadas_rey", "copas_dos oros_as espadas_rey");
    }

    @Test
    public void followTheSuitLedAndBeatIfPossibleElseTrump() {
        Trick t = trick(false, players, "copas_sota");
        assertTrue(t.getRule() instanceof FollowRule);
        // Copas_rey beats the sota, so it is the only legal card.
        legal(t, "copas_rey copas_dos espadas_as oros_dos", "copas_rey");
        // No copas beats the sota, yet copas must still be followed.
        legal(t, "copas_dos oros_as", "copas_dos");
        // Without copas, a trump is required.
        legal(t, "espadas_as oros_dos", "oros_dos");
        legal(t, "espadas_as bastos_dos", "espadas_as bastos_dos");
    }

    @Test
    public void trumpLedMustBeAnsweredWithAHigherTrumpIfPossible() {
        Trick t = trick(false, players, "oros_sota");
        assertTrue(t.getRule() instanceof LeadTrumpRule);
        legal(t, "oros_rey oros_dos copas_as", "oros_rey");
        legal(t, "oros_dos copas_as", "oros_dos");
        legal(t, "copas_as espadas_dos", "copas_as espadas_dos");
    }

    @Test
    public void afterACutOvertrumpIfPossibleAndUndercutOnlyWhenSet() {
        Trick cut = trick(false, players, "copas_sota", "oros_rey");
        assertTrue(cut.getRule() instanceof CutRule);
        legal(cut, "copas_dos copas_as oros_as", "copas_dos copas_as");
        legal(cut, "oros_as oros_dos espadas_as", "oros_as");
        // Oros_dos cannot beat the rey, so without undercutting any card is allowed.
        legal(cut, "oros_dos espadas_as", "oros_dos espadas_as");
        Trick undercut = trick(true, players, "copas_sota", "oros_rey");
        assertTrue(undercut.getRule() instanceof TrumpFollowRule);
        legal(undercut, "copas_dos copas_as oros_as", "copas_dos copas_as");
        // With undercutting on, the lower trump becomes mandatory.
        legal(undercut, "oros_dos espadas_as", "oros_dos");
    }

    @Test
    public void theHighestTrumpElseTheHighestOfTheSuitLedWins() {
        // Espadas_as is neither led suit nor trump; copas_tres outranks sota and dos, so
        // players[2] wins.
        Trick t = trick(false, players, "copas_sota", "espadas_as", "copas_tres", "copas_dos");
        assertSame(players[2], t.getWinner());
        assertTrue(t.getRule() instanceof NoRule);
        // A full trick has NoRule and no legal cards.
        assertNull(t.legalCards(new Hand()));
        assertSame(players[3], trick(false, players, "copas_as", "oros_tres", "espadas_as", "oros_as").getWinner());
    }
}
