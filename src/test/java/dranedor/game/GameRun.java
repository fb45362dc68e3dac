/*
 * Pulls events from GameDispatcher.takeEvent one by one, records each, and keeps a mirror of the
 * round. The mirror holds the phase reached in ORDER, each playing seat's cards from the deal, a
 * Trick replayed card by card, and counts of tricks and discards. Events must not go back to an
 * earlier phase, played cards must be legal in the mirror, trick winners must match it, and coin
 * totals must equal total at each checkpoint. Scripted seats give fixed go/pass answers before
 * their strategy takes over, so a test can force a given round.
 */
package dranedor.game;

import static org.junit.Assert.*;

import cards.Card;
import cards.Suit;
import eventos.*;
import ixrabex.dranedor.jugadores.EstrategiaDranedorPro;
import jugadores.JugadorHumano;
import jugadores.JugadorMaquina;
import players.Hand;
import players.Player;
import trick.Trick;

import java.util.*;

/**
 * Test helper: plays a game through the Partida's event queue, answering a human in seat 0 at
 * once, and checks every event: the order the screen handles them in, legal plays, trick
 * winners, hands and coins.
 */
class GameRun {
    static final String PRO = EstrategiaDranedorPro.class.getName();
    // the phases of a round, in order
    static final List<List<Class<?>>> ORDER = Arrays.asList(
            Arrays.asList(EventoNuevaRonda.class), Arrays.asList(EventoIr.class, EventoPreguntaIr.class),
            Arrays.asList(EventoRondaDesierta.class, EventoVaMesa.class), Arrays.asList(EventoCante.class, EventoTurnoCarta.class),
            Arrays.asList(EventoReparto.class), Arrays.asList(EventoDescartePlato.class, EventoDescarte.class),
            Arrays.asList(EventoReparteCarta.class, EventoRecogerBaza.class, EventoCambioTurno.class),
            Arrays.asList(EventoPuntuacion.class), Arrays.asList(EventoFinRonda.class));

    /** A computer player that first answers go/pass from its script, then by its strategy. */
    static class Scripted extends JugadorMaquina {
        /**
         * Answers are taken from the front, one per decidePlay call; when the deque is empty, the
         * strategy decides.
         */
        final Deque<Boolean> script = new ArrayDeque<>();

        Scripted(String name, String strategy, Boolean... answers) throws Exception {
            super(name, strategy);
            script.addAll(Arrays.asList(answers));
        }

        @Override
        public void decidePlay(TrickListener r, GameTable t, Card trump, Player d, List in, List order) {
            if (script.isEmpty())
                super.decidePlay(r, t, trump, d, in, order);
            else
                r.onPlayerDone(this, script.poll());
        }
    }

    final GameDispatcher partida = new GameDispatcher();
    final List<Player> players = new ArrayList<>();
    final List<EventoJuego> events = new ArrayList<>();
    /**
     * Read once, at construction, so a test must set the mode before building the run; when true,
     * check expects one more discard per round.
     */
    final boolean normal = GameSettings.getInstance().isFastMode();
    /**
     * The coins in play, which every checked coin total must equal; it defaults to 5 ×
     * pointsToWin, and tests that restore other figures set it themselves.
     */
    int total = 5 * GameSettings.getInstance().getPointsToWin();
    /**
     * phase is the ORDER index of the latest event, -1 before the first round; inPlay is the
     * number of seats dealt cards.
     */
    private int phase = -1, inPlay, tricks, discards;
    private boolean mesa;
    private Suit trump;
    private Trick trick;
    /**
     * Maps each seat number to the cards that seat still holds; filled at each deal and cleared at
     * the end of each round.
     */
    private final Map<Integer, List<Card>> hands = new HashMap<>();

    GameRun(Player... seats) {
        for (Player p : seats) {
            players.add(p);
            partida.addPlayer(p);
        }
        // Only a human in seat 0 is handed the dispatcher.
        if (seats[0] instanceof JugadorHumano)
            ((JugadorHumano) seats[0]).setPartida(partida);
    }

    /** Five computer players, seat i answering go/pass first with scripts[i]. */
    static GameRun machines(String strategy, Boolean[]... scripts) throws Exception {
        Player[] seats = new Player[5];
        // Seats beyond scripts.length get an empty script, so their strategy answers from the
        // start.
        for (int i = 0; i < 5; i++)
            seats[i] = new Scripted("J" + i, strategy, i < scripts.length ? scripts[i] : new Boolean[0]);
        return new GameRun(seats);
    }

    /** Takes events up to the end of the game, checking each and answering the human. */
    EventoFinPartida run() {
        while (true) {
            EventoJuego e = partida.takeEvent();
            // A null event means the dispatcher is waiting for an answer that nobody was asked
            // for.
            assertNotNull("the game waits with no question asked", e);
            check(e);
            if (e instanceof EventoFinPartida)
                return (EventoFinPartida) e;
            Player human = players.get(0);
            // The human always goes; in the exchange it changes the first size − 5 cards, which is
            // none with 5 cards and the first card with 6. It discards its first card and plays
            // the first legal card offered.
            if (e instanceof EventoPreguntaIr)
                ((EventoPreguntaIr) e).getRespuesta().responder(true);
            else if (e instanceof EventoTurnoCarta) // changes none, or the one he must as dealer with six
                ((EventoTurnoCarta) e).getOpciones().onCardsChosen(new ArrayList(human.getHand().getCards().subList(0,
                        human.getHand().getCards().size() - 5)));
            else if (e instanceof EventoDescarte)
                ((EventoDescarte) e).getOpciones().onCardChosen(human.getHand().getCards().get(0));
            else if (e instanceof EventoCambioTurno)
                ((EventoCambioTurno) e).getOpciones().onMatchingCardChosen((Card) ((EventoCambioTurno) e).getCartas().get(0));
        }
    }

    <T> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (EventoJuego e : events)
            if (type.isInstance(e))
                found.add(type.cast(e));
        return found;
    }

    private void check(EventoJuego e) {
        events.add(e);
        if (e instanceof EventoInicioRonda) {
            assertEquals(1, events.size());
            return;
        }
        if (e instanceof EventoBancarrota || e instanceof EventoFinPartida) {
            // Bankruptcy and the end of the game may come only before the first round or after
            // scoring, that is, at phase 7 or 8.
            assertTrue(e + " within a round", phase == -1 || phase >= 7);
            return;
        }
        int p = 0;
        // Finds the event's phase; every other event class must be listed in ORDER.
        while (!ORDER.get(p).contains(e.getClass()))
            p++;
        // A new round may start only at the very beginning or after a round's end. Any other event
        // may stay in its phase but never go back, which lets card plays, trick pickups and turns
        // interleave inside phase 6.
        assertTrue(e + " after phase " + phase, (p == 0) == (phase == -1 || phase == 8) && (p == 0 || p >= phase));
        phase = p;
        if (e instanceof EventoNuevaRonda) {
            EventoNuevaRonda n = (EventoNuevaRonda) e;
            // Only the pinte's suit matters to the mirror tricks.
            trump = n.getPinte().getSuit();
            mesa = false;
            assertEquals(total, sum(n.getMonedas()));
        } else if (e instanceof EventoRondaDesierta) {
            // A deserted round jumps to phase 8 so that the next EventoNuevaRonda passes the order
            // check.
            phase = 8;
        } else if (e instanceof EventoVaMesa) {
            mesa = true;
            assertEquals(6, ((EventoVaMesa) e).getCartas().size());
        } else if (e instanceof EventoReparto) {
            EventoReparto r = (EventoReparto) e;
            inPlay = r.getJugadores().size();
            assertTrue(inPlay >= 2);
            for (int i = 0; i < inPlay; i++)
                hands.put((Integer) r.getJugadores().get(i), new ArrayList<Card>(r.getCartas()[i]));
            // A fresh mirror trick for each deal, sized to the number of seats dealt and using the
            // undercut setting.
            trick = new Trick(trump, inPlay, GameSettings.getInstance().isAllowUndercut());
            tricks = discards = 0;
        } else if (e instanceof EventoDescartePlato) {
            discards++;
            // remove returns false when the seat does not hold the card, which fails the check.
            assertTrue(hands.get(((EventoDescartePlato) e).getJugador()).remove(((EventoDescartePlato) e).getCarta()));
        } else if (e instanceof EventoCambioTurno) {
            // The cards offered to the human must be exactly the legal ones for seat 0.
            assertEquals(new HashSet<>(legal(0)), new HashSet<>(((EventoCambioTurno) e).getCartas()));
        } else if (e instanceof EventoReparteCarta) {
            int seat = ((EventoReparteCarta) e).getJugador();
            Card card = ((EventoReparteCarta) e).getCarta();
            assertTrue(card + " is legal", legal(seat).contains(card));
            // The trick must see the cards in play order so that its winner can be compared at
            // EventoRecogerBaza.
            trick.play(card, players.get(seat));
            hands.get(seat).remove(card);
        } else if (e instanceof EventoRecogerBaza) {
            assertEquals(players.indexOf(trick.getWinner()), ((EventoRecogerBaza) e).getJugador());
            tricks++;
            trick = new Trick(trump, inPlay, GameSettings.getInstance().isAllowUndercut());
        } else if (e instanceof EventoPuntuacion) {
            assertEquals(total, sum(((EventoPuntuacion) e).getMonedas()));
        } else if (e instanceof EventoFinRonda) {
            assertEquals(5, tricks);
            // One discard per round in the normal mode, plus one for the mesa, so 0, 1 or 2.
            assertEquals((normal ? 1 : 0) + (mesa ? 1 : 0), discards);
            for (List<Card> hand : hands.values())
                assertTrue(hand.isEmpty());
            hands.clear();
            assertEquals(total, sum(((EventoFinRonda) e).getJugadas()));
        }
    }

    private List legal(int seat) {
        // Builds a Hand from the mirrored cards because legalCards takes a Hand.
        Hand hand = new Hand();
        for (Card c : hands.get(seat))
            hand.addCard(c);
        return trick.legalCards(hand);
    }

    static int sum(int[] values) {
        int s = 0;
        for (int v : values)
            s += v;
        return s;
    }
}
