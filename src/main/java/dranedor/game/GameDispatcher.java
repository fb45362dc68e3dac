/*
 * Bridges the round controllers and a consumer that polls for events. Each callback from a round
 * wraps its arguments into an EventoJuego and puts it on one unbounded queue, sometimes adding
 * scores, trick counts or the hands count read from the table, and takeEvent hands the events out
 * in arrival order. startGame or restoreGame must run first, because they build the table that
 * most callbacks read and they start the first round. Each round is a new controller with this
 * object as its listener, and beginRound and finishTurn start the next one, so rounds chain
 * through these callbacks. handsLeft and currentPlayer are the state carried from one round to the
 * next.
 */
package dranedor.game;

import cards.Card;
import eventos.EventoBancarrota;
import eventos.EventoCambioTurno;
import eventos.EventoCante;
import eventos.EventoDescarte;
import eventos.EventoDescartePlato;
import eventos.EventoFinPartida;
import eventos.EventoFinRonda;
import eventos.EventoInicioRonda;
import eventos.EventoIr;
import eventos.EventoJuego;
import eventos.EventoNuevaRonda;
import eventos.EventoPreguntaIr;
import eventos.EventoRecogerBaza;
import eventos.EventoReparteCarta;
import eventos.EventoReparto;
import eventos.EventoRondaDesierta;
import eventos.EventoPuntuacion;
import eventos.EventoTurnoCarta;
import eventos.EventoVaMesa;
import players.CardCallback;
import players.Player;
import players.PlayerListener;
import trick.Trick;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

// convierte los avisos de la ronda y de los jugadores en eventos encolados;
// si la espera se interrumpe, cada metodo vuelve a intentarlo

public class GameDispatcher implements GameListener, PlayerListener {
    /**
     * Unbounded, so put never waits for space; consumers read it through takeEvent without
     * blocking.
     */
    private BlockingQueue queue;

    /**
     * Seats in the order addPlayer received them. A seat number in any event is an index into this
     * list, and the round controllers share this same list.
     */
    private List players;
    /**
     * Starts the next round. startGame sets it at random and restoreGame from the saved index;
     * after that beginRound or table.nextStarter sets it.
     */
    private Player currentPlayer;

    private GameTable table;
    /**
     * Hands still to play; reaching zero or below in finishTurn ends the match.
     */
    private int handsLeft;

    /**
     * Copied from isFastMode: true picks RoundController, false picks AlternateRoundController.
     */
    private boolean useStandardRounds;
    private boolean allowUndercut;

    /**
     * Queues EventoFinPartida: false when the hand count runs out, true from restartRound when too
     * few players remain.
     */
    private void enqueueDeal(boolean isRepeat) {
        try {
            queue.put(new EventoFinPartida(table, isRepeat));
        } catch (InterruptedException e) {
            enqueueDeal(isRepeat);
        }
    }

    /**
     * Builds a fresh controller for each round with the current starter and registers this
     * dispatcher, so that round's callbacks come back here.
     */
    private void startRound() {
        if (useStandardRounds) {
            RoundController round = new RoundController(players, currentPlayer, table, allowUndercut);
            round.addListener(this);
            round.startRound();
        } else {
            AlternateRoundController round = new AlternateRoundController(players, currentPlayer, table, allowUndercut);
            round.addListener(this);
            round.startRound();
        }
    }

    /**
     * Settings are read once here from the GameSettings singleton, so a later settings change
     * needs a new dispatcher. The table stays null until startGame or restoreGame.
     */
    public GameDispatcher() {
        players = new ArrayList();
        queue = new LinkedBlockingQueue();

        // obtiene la configuracion
        handsLeft = GameSettings.getInstance().getHandsPerMatch();
        useStandardRounds = GameSettings.getInstance().isFastMode();
        allowUndercut = GameSettings.getInstance().isAllowUndercut();
    }

    @Override
    public void requestPlay(int player, Trick roundState) {
        try {
            // Also carries how many tricks the winning seat holds, read from the table after the
            // round has recorded the trick.
            queue.put(new EventoRecogerBaza(roundState, player, table.tricksWon((Player)(players.get(player)))));
        } catch (InterruptedException e) {
            requestPlay(player, roundState);
        }
    }

    @Override
    public void trickWon(CardCallback lastPlayer, List playersLeftRound) {
        try {
            queue.put(new EventoCambioTurno(lastPlayer, playersLeftRound));
        } catch (InterruptedException e) {
            trickWon(lastPlayer, playersLeftRound);
        }
    }

    @Override
    public void beginRound(Player player) {
        try {
            // If put is interrupted after the event has been queued, the retry queues a second
            // EventoRondaDesierta.
            queue.put(new EventoRondaDesierta(handsLeft));
            // The round that called this passes its next leader, and a fresh controller starts
            // with that player inside this same call.
            currentPlayer = player;
            startRound();
        } catch (InterruptedException e) {
            beginRound(player);
        }
    }

    @Override
    public void dealt(int player, int firstPlayer, List cards) {
        try {
            queue.put(new EventoVaMesa(player, firstPlayer, cards));
        } catch (InterruptedException e) {
            dealt(player, firstPlayer, cards);
        }
    }

    @Override
    public void restartRound() {
        enqueueDeal(true);
    }

    @Override
    public void sendRoundSummary(List firstPlayers, List[] hands, List cardsToDeal) {
        try {
            queue.put(new EventoReparto(firstPlayers, hands, cardsToDeal));
        } catch (InterruptedException e) {
            sendRoundSummary(firstPlayers, hands, cardsToDeal);
        }
    }

    @Override
    public void sendScores() {
        try {
            queue.put(new EventoPuntuacion(table.getScores()));
        } catch (InterruptedException e) {
            sendScores();
        }
    }

    @Override
    public void sendTurn(int player) {
        try {
            queue.put(new EventoBancarrota(player));
        } catch (InterruptedException e) {
            sendTurn(player);
        }
    }

    @Override
    public void sendCardPicked(int player, Card card) {
        try {
            queue.put(new EventoDescartePlato(player, card));
        } catch (InterruptedException e) {
            sendCardPicked(player, card);
        }
    }

    @Override
    public void finishTurn() {
        try {
            if (!table.isVoidHand())
                handsLeft--;
            // EventoFinRonda carries the count after the decrement. With 8 hands, the first counted
            // hand reports 7.
            queue.put(new EventoFinRonda(table.getScores(), table.getRoundPoints(), table.getRoundTricks(), table.getDranedores(), table.getPositions(), table.getMessage(), handsLeft));
            // Order matters here: an exhausted hand count ends the match even when too few players
            // remain. Example: with 4 hands per match and no void hands, the fourth call leaves 0
            // and queues EventoFinPartida(false).
            if (handsLeft <= 0) {
                enqueueDeal(false);
            } else if (players.size() - table.getEliminatedCount() < GameSettings.getInstance().getMinPlayers()) {
                restartRound();
            } else {
                // Otherwise the table picks the next starter from the current one, and the next
                // round begins at once, inside this call.
                currentPlayer = table.nextStarter(currentPlayer);
                startRound();
            }
        } catch (InterruptedException e) {
            finishTurn();
        }
    }

    @Override
    public void sendTrick(CardCallback lastPlayer) {
        try {
            queue.put(new EventoTurnoCarta(lastPlayer));
        } catch (InterruptedException e) {
            sendTrick(lastPlayer);
        }
    }

    @Override
    public void sendTurnChanged(int player, boolean hasWagered, boolean isMano, List callerHand) {
        try {
            queue.put(new EventoIr(player, hasWagered, isMano, callerHand));
        } catch (InterruptedException e) {
            sendTurnChanged(player, hasWagered, isMano, callerHand);
        }
    }

    @Override
    public void sendTableState(List[] hands, Card trumpCard, int mano) {
        try {
            // Also carries the current scores and the hands left, so the consumer can show them
            // with the new deal.
            queue.put(new EventoNuevaRonda(hands, trumpCard, mano, table.getScores(), handsLeft));
        } catch (InterruptedException e) {
            sendTableState(hands, trumpCard, mano);
        }
    }

    @Override
    public void sendPlayerCards(int player, List cards) {
        try {
            queue.put(new EventoCante(player, cards));
        } catch (InterruptedException e) {
            sendPlayerCards(player, cards);
        }
    }

    @Override
    public void sendPlayerDone(CardCallback player) {
        try {
            queue.put(new EventoDescarte(player));
        } catch (InterruptedException e) {
            sendPlayerDone(player);
        }
    }

    @Override
    public void sendSeatUpdate(CardCallback player, boolean enable) {
        try {
            queue.put(new EventoPreguntaIr(player, enable));
        } catch (InterruptedException e) {
            sendSeatUpdate(player, enable);
        }
    }

    @Override
    public void sendCardPlayed(int player, Card card) {
        try {
            queue.put(new EventoReparteCarta(player, card));
        } catch (InterruptedException e) {
            sendCardPlayed(player, card);
        }
    }

    //
    // implementacion de la interface publica
    //

    public void addPlayer(Player player) {
        players.add(player);
    }

    public EventoJuego takeEvent() {
        // Non-blocking: returns null when no event is waiting, so callers have to poll.
        return (EventoJuego)queue.poll();
    }

    public void startGame() {
        // debo de tener todos los players listos
        int size = GameSettings.getInstance().getPlayerCount();
        // Does nothing unless exactly getPlayerCount players, 5, were added.
        if (players.size() != size)
            return;
        int points = GameSettings.getInstance().getPointsToWin();
        int tableSize = GameSettings.getInstance().getTableSize();
        table = new GameTable(players, points, tableSize);

        // el primer jugador se elige al azar
        int playerIndex = new Random().nextInt(players.size());
        currentPlayer = (Player)(players.get(playerIndex));

        // dispatch game started
        try {
            // EventoInicioRonda is queued before the round starts, so it comes before every event
            // that round produces.
            queue.put(new EventoInicioRonda(players));
            startRound();
        } catch (InterruptedException e) {
            startGame();
        }
    }

    /**
     * The table and players parameters hide the fields with the same names, hence the this.
     * prefixes. The int array and boolean array carry saved data into GameTable, and handStarter
     * is a seat index.
     */
    public void restoreGame(int handsLeft, int handStarter, int[] table, boolean[] players) {

        // Stored before the player-count check, so it is kept even when the restore returns early.
        this.handsLeft = handsLeft;

        int size = GameSettings.getInstance().getPlayerCount();
        if (this.players.size() != size)
            return;

        this.table = new GameTable(this.players, table, players, GameSettings.getInstance().getTableSize());

        currentPlayer = (Player)(this.players.get(handStarter));

        // dispatch game started
        try {
            queue.put(new EventoInicioRonda(this.players));
            startRound();
        } catch (InterruptedException e) {
            startGame();
        }
    }
}
