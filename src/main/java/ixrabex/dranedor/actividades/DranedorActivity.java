/*
 * Runs the on-screen table for a five-seat card game by pulling events one at a time from a
 * GameDispatcher in avanzar and routing each by type to a handler. Each handler animates card
 * views, updates the scoreboard or opens a dialog, and then posts the next avanzar on the shared
 * Handler. Play therefore moves as a chain of delayed callbacks whose delays are multiples of
 * velocidad, and the chain waits in one-second retries while dialogoAbierto is set. Startup runs
 * onCreate, then a one-shot layout listener, calcularPosiciones, iniciarPartida and a sequential
 * sound load, and only the last loaded sound starts the first avanzar. Lifecycle methods save a
 * resumable game to preferences, track play time for interstitial ads, and sync statistics and
 * achievements with Google Play Games when signed in.
 */
package ixrabex.dranedor.actividades;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import ixrabex.dranedor.R;
import cards.Card;
import app.cards.CardImageView;

import cards.Rank;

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
import ui.SelectionCallback;

import vistas.MarcadorJugadores;
import app.cards.ScoreTable;
import app.cards.CardLayout;
import app.cards.RowCardLayout;
import vistas.ZonaCartasLateral;

import dranedor.game.GameSettings;
import dranedor.game.GameTable;
import dranedor.game.GameDispatcher;

import players.Player;
import jugadores.JugadorHumano;
import jugadores.JugadorMaquina;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import juegos.ClienteJuegos;

/**
 * avanzar is the SelectionCallback method, and this activity is passed as the callback to the hand
 * views, so a human selection resumes the event chain through it.
 */
public class DranedorActivity extends Activity implements SelectionCallback {

	/**
	 * Source of every game event. It is created in iniciarPartida after the first layout pass, so
	 * it is still null if the screen stops before then, which onStop checks.
	 */
	private GameDispatcher partida;
	/**
	 * Main-thread Handler that carries every delayed step of the game; abandonarPartida clears all
	 * its pending callbacks to stop play.
	 */
	private Handler handler;

	// Vistas
	private RelativeLayout mesa;
	/**
	 * tapeteView is measured for every table position; pinteView shows the revealed card's
	 * drawable, and iniciarRonda clears it with resource 0.
	 */
	private ImageView tapeteView, pinteView;
	/**
	 * Scoreboard layouts indexed by seat 0..4; each is brought to the front after a card moves
	 * into that seat's zone so it stays above the card.
	 */
	private RelativeLayout[] marcadorLayouts;
	private MarcadorJugadores marcadorJugadores;
	/**
	 * The human's hand zone, also stored as zonasCartas[0].
	 */
	private RowCardLayout manoJugador;
	/**
	 * One card zone per seat 0..4, giving slot positions with getPosition(totalCards, slot).
	 */
	private CardLayout[] zonasCartas;
	/**
	 * The latest card each seat played, indexed by seat; procesarReparte replaces the entry and
	 * removes the old view from mesa.
	 */
	private CardImageView[] cartasJugadas;
	/**
	 * Deck views in stack order with the top card last; dealing always takes the last index, so
	 * indexes stay valid as views are removed.
	 */
	private List<CardImageView> cartasMazo;
	/**
	 * Face-down views thrown to the centre pile; when the deck runs out during a deal they are
	 * moved back into cartasMazo.
	 */
	private List<CardImageView> cartasRepartidas;
	/**
	 * Per-seat lists of the views shown in each zone; the same list objects are passed to the
	 * zones through setCards in iniciarVistas.
	 */
	private List<CardImageView>[] cartasMesa;
	/**
	 * View of the revealed card. It is taken out of cartasMazo at the end of the opening deal,
	 * moved to posPinte by mostrarPinte, and handed to the dealer by repartirMesa, which then sets
	 * it to null.
	 */
	private CardImageView cartaPinte;
	/**
	 * Landing spot of each seat's played card, indexed by seat and filled by calcularPosiciones.
	 */
	private int[] xPosCartas;
	private int[] yPosCartas;
	/**
	 * Off-screen target, per seat, where the cards of a collected trick fly.
	 */
	private int[] xSalida;
	private int[] ySalida;
	/**
	 * Top-left corner of the deck stack; each card j of the deck is shifted up and left by j/40 of
	 * a seventh of a card.
	 */
	private int[] posMazo;
	/**
	 * Base point of the centre pile; RepartoMesaTask adds up to one card width in x and half a
	 * card width in y.
	 */
	private int[] posCentro;
	private int[] posPinte;
	/**
	 * Card size in pixels, from the dp integer resources times the display density.
	 */
	private int altoCarta;
	private int anchoCarta;

	// Propiedades de la partida
	private int platosRestantes;
	/**
	 * Seat index of the current round's dealer, taken from EventoNuevaRonda.
	 */
	private int repartidor;
	/**
	 * mesaEnJuego is set by procesarVaMesa and cleared at each new round; jugadorMesa is true only
	 * when seat 0 is the seat named by that event.
	 */
	private boolean mesaEnJuego, jugadorMesa;
	/**
	 * Seat indices taking part in the round, in turn order; procesarCartasMesa replaces the whole
	 * list with the event's list.
	 */
	private List<Integer> jugadoresActivos;
	/**
	 * Read from GameSettings.isFastMode(); it chooses between the two dealing and discarding flows
	 * used throughout this class.
	 */
	private boolean modoNormal;
	/**
	 * Base delay in milliseconds; nearly every animation duration and postDelayed delay is a
	 * multiple of it.
	 */
	private int velocidad;
	/**
	 * Bankruptcy per seat 0..4; bankrupt seats keep their coin display frozen and are saved with
	 * zero coins.
	 */
	private boolean[] enBancarrota;
	/**
	 * quiereIr mirrors the dealer's go decision; puedeDecidir lets the dealer pick up the revealed
	 * card only once per round and is reset by iniciarRonda.
	 */
	private boolean puedeDecidir, quiereIr;

	// Sonido
	private boolean sonidoActivo;
	/**
	 * Created in iniciarSonidos; soundIds holds 11 sample ids in the same order as its resIds
	 * array.
	 */
	private SoundPool soundPool;
	private int[] soundIds;

	// Google Play
	private boolean conectado = false;
	private GoogleSignInClient clienteGoogle = null;
	/**
	 * Local statistics and pending achievement flags; guardarLogros pushes them to Google Play
	 * Games when signed in and always saves them.
	 */
	private GameStats estadisticas;

	// Anuncios
	private boolean sinAnuncios = false;
	/**
	 * Loaded interstitial, or null before loading finishes and after it is dismissed or fails to
	 * show.
	 */
	private InterstitialAd anuncio;
	/**
	 * Load time of anuncio; it is set together with anuncio, so it is non-null whenever anuncio is
	 * non-null.
	 */
	private Date fechaAnuncio;
	/**
	 * tiempoEspera is the play time in milliseconds needed before a mid-game ad, raised by 5000
	 * after each shown ad; tiempoJugado adds up the time of finished foreground sessions.
	 */
	private long tiempoEspera = 210000, tiempoJugado = 0;
	/**
	 * Start of the current foreground session, set in onResume and reset when an ad is shown.
	 */
	private Date fechaInicioSesion;

	// Indica si la actividad está visible (entre onStart y onStop)
	private boolean activo;
	/**
	 * Cleared when the game ends or is abandoned; it decides whether onStop saves the game and
	 * whether play resumes after an ad.
	 */
	private boolean partidaEnCurso = true;

	// Firebase
	private FirebaseAnalytics analytics;

	/**
	 * Values read by iniciarJuego, from the instance state first and else from the save file, and
	 * applied by iniciarPartida through restoreGame.
	 */
	private boolean partidaRestaurada;
	private int platosRestaurados;
	private int repartidorRestaurado;
	private int[] monedasRestauradas;
	private boolean[] bancarrotasRestauradas;

	// Mientras está activo se detiene el avance del juego
	private boolean dialogoAbierto = false;
	// Impide que onStart reanude el juego mientras el usuario tiene un diálogo abierto
	private boolean dialogoBloqueado = false;

	/**
	 * Adds small random offsets to the centre pile and to played cards.
	 */
	private Random aleatorio;


	/**
	 * One step of dealing from the deck: each run moves one card to seat jugador and reposts
	 * itself with one fewer pending card. When the seat is done, it moves to the next seat, with
	 * paso counting the seats visited. When paso reaches zonasCartas.length it calls
	 * finalizarTurno. indiceVista is the deck index to take; cantidades is the number of cards per
	 * seat; aMesa sends the finish through repartirMesa; cartasRecibidas holds the human's cards
	 * to reveal, or null.
	 */
	private class RepartoJugadoresTask implements Runnable {

		private final int indiceVista;
		private final int[] cantidades;
		private final int pendientes;
		private final int jugador;
		private final int paso;
		private final boolean aMesa;
		private final List<Card> cartasRecibidas;

		RepartoJugadoresTask(int indice, int[] cant, int pend, int jug, int pas, boolean mesa,
				List<Card> cartas) {
			indiceVista = indice;
			cantidades = cant;
			pendientes = pend;
			jugador = jug;
			paso = pas;
			aMesa = mesa;
			cartasRecibidas = cartas;
		}

		/**
		 * Recycled cards go back to the deck without rotation.
		 */
		private void moverCartaMesa(CardImageView carta, int[] destino) {
			animarCarta(carta, destino, 0, velocidad * 2);
		}

		/**
		 * Plays the first loaded sample, R.raw.barajeo.
		 */
		private void sonarInicio() {
			reproducirSonido(0);
		}

		/**
		 * aMesa is true only when procesarCartasMesa runs in modoNormal, so the revealed card then
		 * goes to the dealer. In every other case the human's cards are revealed and the dealer's
		 * zone is refreshed before the chain continues.
		 */
		private void finalizarTurno() {
			if (aMesa) {
				repartirMesa(cartasRecibidas);
			} else {
				if (modoNormal) {
					if (repartidor != 0) {
						if (cartasRecibidas != null)
							manoJugador.dealCards(cartasRecibidas);
					}
				} else {
					// Reveals the human's cards only when seat 0 is among the active seats.
					for (int j : jugadoresActivos) {
						if (j == 0 && cartasRecibidas != null) {
							manoJugador.dealCards(cartasRecibidas);
						}
					}
					if (repartidor != 0) {
						zonasCartas[repartidor].dealCards(null);
					}
					// With no mesa in play, finTurnoRonda schedules both the cleanup and the next
					// avanzar itself, so returning here keeps avanzar from running twice.
					if (!mesaEnJuego) {
						finTurnoRonda();
						return;
					}
				}
				avanzar();
			}
		}

		@Override
		public void run() {
			// pendientes is zero for a seat whose cantidades entry is zero, so the run then only
			// passes on to the next seat.
			if (pendientes > 0) {
				// Sonido de repartir carta
				reproducirSonido(1);

				// Si se acabaron las cartas devolvemos al mazo las del centro de la mesa
				if (cartasMazo.size() == 0) {
					// Every centre card goes back onto the deck, one every 2·velocidad ms. With 3
					// centre cards, i=2 moves at 2v, i=1 at 4v and i=0 at 6v, and dealing resumes
					// at 8v.
					int cartasRepartir = cartasRepartidas.size();
					Toast.makeText(DranedorActivity.this, "Se acabaron las cartas",
							Toast.LENGTH_LONG).show();
					int incX = anchoCarta / 7;
					int incY = altoCarta / 7;
					// Recuperamos las cartas
					int indiceInicial = cartasRepartir - 1;
					for (int i = cartasRepartir - 1; i >= 0; i--) {
						CardImageView carta = cartasRepartidas.remove(i);
						cartasMazo.add(carta);
						final int[] destino = new int[] { posMazo[0] - (incX * i / 40),
								posMazo[1] - (incY * i / 40) };
						// Mandamos las cartas al mazo
						final CardImageView finalCarta = carta;
						// Con el retraso las cartas entran al mazo una a una
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								moverCartaMesa(finalCarta, destino);
							}
						}, (long) (cartasRepartir - i) * velocidad * 2);
					}
					if (sonidoActivo) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								sonarInicio();
							}
						}, (long) cartasRepartir * velocidad * 2);
					}
					// Tras la recuperación de las cartas seguimos repartiendo
					handler.postDelayed(new RepartoJugadoresTask(indiceInicial, cantidades,
							pendientes, jugador, paso, aMesa, cartasRecibidas), (long) (cartasRepartir + 1) * velocidad * 2);
					// The current card is not dealt in this run; the task posted above retries
					// with the same pendientes once the deck is refilled.
					return;
				}

				// Removing by object after get keeps the list in sync with the view just moved.
				CardImageView carta = cartasMazo.get(indiceVista);
				cartasMesa[jugador].add(carta);
				cartasMazo.remove(carta);

				// Total cards this seat will hold, so its zone can lay them out. With 2 cards
				// already there, the new card makes the size 3, and with pendientes 3 the result
				// is 3 + 3 - 1 = 5, with the new card in slot 2.
				int n_cartas = (pendientes + cartasMesa[jugador].size() - 1);
				// En modo normal el repartidor recibe 6 cartas
				if (jugador == repartidor && modoNormal) {
					n_cartas = 6;
				}
				// The moving card goes above the others, then the scoreboard goes above the card,
				// and invalidate redraws the table in that order.
				carta.bringToFront();
				// El marcador debe estar delante de la carta
				marcadorLayouts[jugador].bringToFront();
				mesa.invalidate();

				int[] destino = zonasCartas[jugador].getPosition(n_cartas,
						cartasMesa[jugador].size() - 1);
				// Seats 1 and 4 hold their cards turned 90 degrees; the other seats keep 0.
				int rotacion = (jugador == 0 || jugador == 2 || jugador == 3) ? 0 : 90;

				animarCarta(carta, destino, rotacion, velocidad * 2);
			}

			// The same seat keeps taking cards at the next lower deck index while more are
			// pending. Once the seat is done, dealing finishes when every seat has been visited,
			// and otherwise moves on.
			if (pendientes > 1) {
				handler.postDelayed(
						new RepartoJugadoresTask(indiceVista - 1, cantidades, pendientes - 1, jugador,
								paso, aMesa, cartasRecibidas),
						velocidad * 2);
			} else if (paso == zonasCartas.length) {
				// Ya hemos dado sus cartas a todos los jugadores
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finalizarTurno();
					}
				}, velocidad * 2);
			} else {
				// Wraps around all five seats, inactive ones included, because their cantidades
				// entries are zero and they pass straight on.
				int siguienteJugador = (jugador + 1) % zonasCartas.length;
				int pendientes2 = cantidades[siguienteJugador];
				int paso2 = paso + 1;
				int indiceVista2 = indiceVista;
				// The index drops only when this seat actually took a card, so it keeps pointing
				// at the top of the shrinking deck.
				if (cantidades[jugador] != 0) {
					indiceVista2--;
				}
				handler.postDelayed(
						new RepartoJugadoresTask(indiceVista2, cantidades, pendientes2, siguienteJugador, paso2,
								aMesa, cartasRecibidas),
						velocidad * 2);
			}
		}
	}

	/**
	 * Moves a seat's discarded cards from its zone to the centre pile face down, one card every
	 * 2·velocidad ms. After the last card, avanzar runs only when esUltimo is set. With an empty
	 * list nothing moves, and because 0 < -1 is false the task goes straight to the esUltimo
	 * check.
	 */
	private class RepartoMesaTask implements Runnable {
		private final List<Card> cartasReparto;
		private final int indiceCarta;
		private final int jugadorReparto;
		private final boolean esUltimo;

		RepartoMesaTask(List<Card> cartas, int indice, int jugador,
				boolean ultimo) {
			cartasReparto = cartas;
			indiceCarta = indice;
			jugadorReparto = jugador;
			esUltimo = ultimo;
		}

		@Override
		public void run() {
			if (cartasReparto.size() > 0) {
				Card carta = cartasReparto.get(indiceCarta);
				// The zone gives back the view holding this card, and the view then joins the
				// centre pile list used by recycling and cleanup.
				CardImageView cartaView = zonasCartas[jugadorReparto].takeCard(carta, false);
				cartasRepartidas.add(cartaView);
				cartaView.showBack();

				final CardImageView finalCartaView = cartaView;
				finalCartaView.bringToFront();

				// La llevamos al centro de la mesa con algo de desorden
				int[] destino = new int[] {
						posCentro[0]
								+ aleatorio.nextInt(anchoCarta),
						posCentro[1]
								+ aleatorio.nextInt(anchoCarta / 2) };
				animarCarta(finalCartaView, destino, 0, velocidad * 2);
				reproducirSonido(4);
			}
			if (indiceCarta < cartasReparto.size() - 1) {
				handler.postDelayed(new RepartoMesaTask(cartasReparto, indiceCarta + 1,
						jugadorReparto, esUltimo), velocidad * 2);
			} else if (esUltimo) {
				avanzar();
			}
		}
	}

	// Carga un anuncio intersticial si no hay uno reciente
	private void cargarAnuncio() {
		// Runs at the start of every round so an ad is usually ready for the end-of-round dialog.
		if (!sinAnuncios) {
			// Se recarga el anuncio si no hay ninguno o tiene más de media hora
			if (anuncio == null || (new Date().getTime() - fechaAnuncio.getTime()) > 1000 * 60 * 30) {
				AdRequest adRequest = new AdRequest.Builder().build();

				InterstitialAd.load(this, (String) getResources().getText(R.string.ad_dranedor_int_unit_id), adRequest,
						new InterstitialAdLoadCallback() {
							@Override
							public void onAdLoaded(InterstitialAd ad) {
								anuncio = ad;
								fechaAnuncio = new Date();
								// Whether the ad closes or fails to show, anuncio is cleared and
								// continuarTrasAnuncio resumes play or finishes, so the event
								// chain does not stay stalled after a show attempt.
								anuncio.setFullScreenContentCallback(new FullScreenContentCallback() {
									@Override
									public void onAdDismissedFullScreenContent() {
										anuncio = null;
										continuarTrasAnuncio();
									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
										anuncio = null;
										continuarTrasAnuncio();
									}

									// Showing an ad restarts the play-time count, so the next
									// mid-game ad needs a full tiempoEspera again, now 5000 ms
									// longer; the show time is also saved under timestamp_anuncio
									// in DranedorConfigFILE.
									@Override
									public void onAdShowedFullScreenContent() {
										// Reiniciamos el tiempo de juego
										fechaInicioSesion = new Date();
										tiempoJugado = 0;
										// Aumentar el tiempo de espera
										tiempoEspera += 5000;
										// Guardar fecha
										SharedPreferences config = getSharedPreferences("DranedorConfigFILE",
												MODE_PRIVATE);
										SharedPreferences.Editor editor = config.edit();
										Date date = new Date();
										long tiempo = date.getTime();
										editor.putLong("timestamp_anuncio", tiempo);
										editor.apply();
									}
								});
							}

							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								// A failed load leaves anuncio null; the next iniciarRonda tries
								// again.
								anuncio = null;
							}
						});
			}
		}
	}

	// Si hay sesión de Google se sincronizan los logros; si no, se avisa
	// al usuario del hito alcanzado con un Toast
	private void mostrarHito(String descripcion) {
		// When signed in, guardarLogros pushes every pending achievement flag, including the one
		// just set, and the text message is shown only when there is no signed-in account.
		boolean intentarGuardarLogros = false;
		if (conectado
				&& GoogleSignIn.getLastSignedInAccount(this)
				!= null) {
			intentarGuardarLogros = true;
		}
		if (intentarGuardarLogros) {
			guardarLogros();
		} else {
			Toast.makeText(this, "Hito: " + descripcion, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends every active seat's played card to the trick winner's off-screen exit over
	 * 18·velocidad ms.
	 */
	private void recogerCartas(EventoRecogerBaza evento) {
		// Sonido recoger cartas
		reproducirSonido(4);
		int[] destino = new int[] { xSalida[evento.getJugador()], ySalida[evento.getJugador()] };
		for (int i = 0; i < jugadoresActivos.size(); i++) {
			animarCarta(cartasJugadas[jugadoresActivos.get(i)], destino, 0, velocidad * 18);
		}
	}

	/**
	 * Runs after the cards have left, as scheduled by procesarRecogida; the value passed to the
	 * scoreboard is one below getBazas().
	 */
	private void actualizarMarcador(EventoRecogerBaza evento) {
		marcadorJugadores.setBazas(evento.getJugador(), evento.getBazas() - 1);
	}

	// Calcula dónde se echan las cartas, dónde están el mazo, el pinte y el centro
	// y hacia dónde salen las bazas recogidas
	private void calcularPosiciones() {
		// Posiciones iniciales
		xPosCartas = new int[5];
		yPosCartas = new int[5];

		int[] posActual = new int[2];
		tapeteView.getLocationInWindow(posActual);
		int[] tamTapete = new int[2];
		tamTapete[0] = tapeteView.getWidth();
		tamTapete[1] = tapeteView.getHeight();

		// inferior total
		xPosCartas[0] = posActual[0] + tamTapete[0] / 2 - (anchoCarta / 3);
		yPosCartas[0] = posActual[1] + tamTapete[1] / 2 - (altoCarta / 6);
		// derecha total
		xPosCartas[1] = posActual[0] + tamTapete[0] * 2 / 3;
		yPosCartas[1] = posActual[1] + tamTapete[1] / 2 - altoCarta / 2;
		// superior derecha
		xPosCartas[2] = posActual[0] + tamTapete[0] * 2 / 3 - anchoCarta * 3 / 4;
		yPosCartas[2] = posActual[1] + tamTapete[1] / 2 - altoCarta + altoCarta / 14;
		// superior izquierda
		xPosCartas[3] = posActual[0] + tamTapete[0] / 3 - anchoCarta / 2;
		yPosCartas[3] = posActual[1] + tamTapete[1] / 2 - altoCarta + altoCarta / 14;
		// izquierda total
		xPosCartas[4] = posActual[0] + tamTapete[0] / 3 - anchoCarta - anchoCarta / 4;
		yPosCartas[4] = posActual[1] + tamTapete[1] / 2 - altoCarta / 2;

		// The revealed card sits a fifth of a card left of the felt, and the deck starts 1.1 card
		// widths to its right.
		posPinte = new int[2];
		posPinte[0] = posActual[0] - anchoCarta / 5;
		posPinte[1] = posActual[1] + tamTapete[1] / 2 - altoCarta / 2;

		posMazo = new int[2];
		posMazo[0] = posActual[0] - anchoCarta / 10 + anchoCarta;
		posMazo[1] = posActual[1] + tamTapete[1] / 2 - altoCarta / 2;

		posCentro = new int[2];
		posCentro[0] = posActual[0] + tamTapete[0] / 2;
		posCentro[1] = posActual[1] + tamTapete[1] / 6;

		// A qué posición van las cartas del jugador X tras la recogida
		xSalida = new int[5];
		ySalida = new int[5];
		xSalida[0] = mesa.getWidth() / 2 - anchoCarta / 2;
		ySalida[0] = mesa.getHeight() + anchoCarta;
		xSalida[1] = mesa.getWidth() + anchoCarta * 2;
		ySalida[1] = mesa.getHeight() / 2 - anchoCarta;
		xSalida[2] = mesa.getWidth() * 5 / 6 - anchoCarta / 2;
		ySalida[2] = -altoCarta - anchoCarta;
		xSalida[3] = (mesa.getWidth() / 6) - anchoCarta / 2;
		ySalida[3] = -altoCarta - anchoCarta;
		xSalida[4] = -2 * anchoCarta;
		ySalida[4] = mesa.getHeight() / 2 - anchoCarta;
	}

	// Crea la partida con los nombres y la muestra
	private void iniciarPartida() {

		// Settings are then read through GameSettings.getInstance() for the whole game.
		new GameSettings(this);
		sonidoActivo = GameSettings.getInstance().isSoundEnabled();
		int platosMaximos = GameSettings.getInstance().getHandsPerMatch();
		platosRestantes = platosMaximos;
		modoNormal = GameSettings.getInstance().isFastMode();
		enBancarrota = new boolean[5];
		jugadoresActivos = new ArrayList<Integer>();

		// Players are added in the same order as the name indexes 0..4 used for the labels and
		// zones, with the human first as seat 0.
		partida = new GameDispatcher();

		// Creamos al jugador humano
		JugadorHumano jugadorHumano = new JugadorHumano(GameSettings.getInstance().getPlayerName(0));
		partida.addPlayer(jugadorHumano);

		// Añadimos los jugadores maquina

		try {
			partida.addPlayer(new JugadorMaquina(GameSettings.getInstance().getPlayerName(1), GameSettings.getInstance()
					.getStrategy(1)));
			partida.addPlayer(new JugadorMaquina(GameSettings.getInstance().getPlayerName(2), GameSettings.getInstance()
					.getStrategy(2)));
			partida.addPlayer(new JugadorMaquina(GameSettings.getInstance().getPlayerName(3), GameSettings.getInstance()
					.getStrategy(3)));
			partida.addPlayer(new JugadorMaquina(GameSettings.getInstance().getPlayerName(4), GameSettings.getInstance()
					.getStrategy(4)));
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		TextView nombre = (TextView) this.findViewById(R.id.nombre_J0);
		nombre.setText(GameSettings.getInstance().getPlayerName(0));
		nombre = (TextView) this.findViewById(R.id.nombre_J1);
		nombre.setText(GameSettings.getInstance().getPlayerName(1));
		nombre = (TextView) this.findViewById(R.id.nombre_J2);
		nombre.setText(GameSettings.getInstance().getPlayerName(2));
		nombre = (TextView) this.findViewById(R.id.nombre_J3);
		nombre.setText(GameSettings.getInstance().getPlayerName(3));
		nombre = (TextView) this.findViewById(R.id.nombre_J4);
		nombre.setText(GameSettings.getInstance().getPlayerName(4));

		// Nos registramos
		jugadorHumano.setPartida(partida);

		// Restauramos la partida guardada
		if (partidaRestaurada) {
			partida.restoreGame(platosRestaurados, repartidorRestaurado, monedasRestauradas,
					bancarrotasRestauradas);
			platosRestantes = platosRestaurados;
			enBancarrota = bancarrotasRestauradas;
			// Indicamos la bancarrota en el marcador
			for (int index = 0; index < enBancarrota.length; index++) {
				if (enBancarrota[index]) {
					marcadorJugadores.setEstado(index, "bancarrota");
				}
			}
		} else {
			partida.startGame();
		}

		// Registramos que se inicia una nueva partida
		Bundle bundle = new Bundle();
		bundle.putBoolean("modo_normal", GameSettings.getInstance().isFastMode());
		bundle.putString("duracion", GameSettings.getInstance().getGameLength());
		bundle.putString("nivel", GameSettings.getInstance().getDifficulty());
		analytics.logEvent("nueva_partida", bundle);

		// Iniciamos los sonidos
		iniciarSonidos();
	}

	// Crea la interfaz: Instancia las vistas
	private void iniciarVistas() {

		// Tamaño de las cartas en píxeles a partir de los dp
		altoCarta = (int) (getResources().getInteger(R.integer.card_height) * getResources()
				.getDisplayMetrics().density);
		anchoCarta = (int) (getResources().getInteger(R.integer.card_width) * getResources()
				.getDisplayMetrics().density);

		mesa = (RelativeLayout) findViewById(R.id.mesa);
		tapeteView = (ImageView) findViewById(R.id.tapete_view);
		pinteView = (ImageView) findViewById(R.id.pinte);
		final Button boton = (Button) findViewById(R.id.boton_descartarse);
		boton.setVisibility(View.GONE);

		marcadorLayouts = new RelativeLayout[5];
		marcadorLayouts[0] = (RelativeLayout) findViewById(R.id.marcador_J0);
		marcadorLayouts[1] = (RelativeLayout) findViewById(R.id.marcador_J1);
		marcadorLayouts[2] = (RelativeLayout) findViewById(R.id.marcador_J2);
		marcadorLayouts[3] = (RelativeLayout) findViewById(R.id.marcador_J3);
		marcadorLayouts[4] = (RelativeLayout) findViewById(R.id.marcador_J4);

		marcadorJugadores = new MarcadorJugadores(marcadorLayouts, (TextView) findViewById(R.id.plato));

		zonasCartas = new CardLayout[5];
		// The human's zone takes the activity as its callback and is also used as seat 0 in
		// zonasCartas.
		manoJugador = new RowCardLayout((LinearLayout) findViewById(R.id.cartas_jugador), tapeteView,
				DranedorActivity.this);
		zonasCartas[0] = manoJugador;
		zonasCartas[1] = new ZonaCartasLateral(
				(LinearLayout) findViewById(R.id.cartas_derecha), this, 1);
		zonasCartas[2] = new ZonaCartasLateral(
				(LinearLayout) findViewById(R.id.cartas_arriba_der), this, 2);
		zonasCartas[3] = new ZonaCartasLateral(
				(LinearLayout) findViewById(R.id.cartas_arriba_izq), this, 3);
		zonasCartas[4] = new ZonaCartasLateral(
				(LinearLayout) findViewById(R.id.cartas_izquierda), this, 4);
		cartasJugadas = new CardImageView[5];
		cartasMazo = new ArrayList<CardImageView>();
		cartasRepartidas = new ArrayList<CardImageView>();

		// Each zone gets the same list object that this activity clears and fills, so both see the
		// same views.
		cartasMesa = new List[5];
		for (int i = 0; i < 5; i++) {
			cartasMesa[i] = new ArrayList<CardImageView>();
			zonasCartas[i].setCards(cartasMesa[i]);
		}

		final ImageButton botonConfig = (ImageButton) findViewById(R.id.boton_config);
		botonConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abrirConfig(v);
			}
		});
	}

	// Crea y muestra el dialogo de configuración
	private void abrirConfig(View v) {
		dialogoAbierto = true;
		dialogoBloqueado = true;

		RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_config_dranedor, mesa, false);

		final SeekBar rangoVelocidad = (SeekBar) rl.findViewById(R.id.rapidez);
		final CheckBox opcionSonido = (CheckBox) rl.findViewById(R.id.sonido);

		final SharedPreferences config = this.getSharedPreferences("DranedorConfigFILE", MODE_PRIVATE);

		if (rangoVelocidad != null) {
			rangoVelocidad.setMax(getResources().getInteger(R.integer.rango_rapidez));
		}

		// The slider is inverted against the stored delay. With max_rapidez 100 and a stored 40,
		// the slider shows 60, and moving it right lowers the delay.
		int rangoInicial = getResources().getInteger(R.integer.rango_rapidez) / 2;
		int vSlider = getResources().getInteger(R.integer.max_rapidez)
				- (config.getInt("rapidez", rangoInicial));

		if (rangoVelocidad != null) {
			rangoVelocidad.setProgress(vSlider);
		}
		if (opcionSonido != null) {
			opcionSonido.setChecked(sonidoActivo);
		}

		// A dialog cannot be attached to a finishing activity, so none is built then.
		if (!this.isFinishing()) {
			new AlertDialog.Builder(this).setTitle(
					getResources().getString(R.string.menu_config))
					.setView(rl).setPositiveButton(R.string.ok,
							(dialog, whichButton) -> {
								guardarConfig(rangoVelocidad, opcionSonido,
										config, dialog,
										whichButton);
							})
					.setOnCancelListener(
							dialog -> onConfigCancel(dialog))
					.create().show();
		}
	}

	/**
	 * Turns the slider back into a delay, velocidad = max_rapidez - progress, and stores both
	 * settings. If the slider is missing, the current velocidad is still saved. Both pause flags
	 * are then cleared so the one-second retry in avanzar resumes play.
	 */
	private void guardarConfig(SeekBar rangoVelocidad, CheckBox opcionSonido, SharedPreferences config,
			DialogInterface dialog, int whichButton) {

		if (rangoVelocidad != null) {
			velocidad = getResources().getInteger(R.integer.max_rapidez) - rangoVelocidad.getProgress();

		}
		if (opcionSonido != null) {
			sonidoActivo = opcionSonido.isChecked();
		}

		SharedPreferences.Editor editor = config.edit();
		editor.putInt("rapidez", velocidad);
		editor.putBoolean("sonido", sonidoActivo);
		editor.apply();

		dialogoAbierto = false;
		dialogoBloqueado = false;
	}

	// Cancela el diálogo
	private void onConfigCancel(@SuppressWarnings("unused") DialogInterface dialog) {
		dialogoAbierto = false;
		dialogoBloqueado = false;
	}

	/**
	 * Ends the game at the user's request. Clearing partidaEnCurso stops onStop from saving it
	 * again and makes continuarTrasAnuncio finish after an ad. The saved-game flag is reset so the
	 * next launch starts fresh.
	 */
	private void abandonarPartida(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused")
			int whichButton) {
		partidaEnCurso = false;

		SharedPreferences juego = getSharedPreferences("DranedorSaveGameFILE", MODE_PRIVATE);
		SharedPreferences.Editor editor = juego.edit();
		editor.putBoolean("partida_grabada", false);
		editor.apply();

		estadisticas.partidasAbandonadas++;
		// Only the three known game lengths have their own counter; any other value counts only in
		// the total.
		switch (GameSettings.getInstance().getGameLength()) {
			case "Corta":
				estadisticas.cortaAbandonadas++;
				break;
			case "Normal":
				estadisticas.normalAbandonadas++;
				break;
			case "Larga":
				estadisticas.largaAbandonadas++;
				break;
		}
		guardarLogros();

		analytics.logEvent("abandonar_partida", null);

		// Dejamos de ejecutar el procesador de eventos
		handler.removeCallbacksAndMessages(null);

		// Mostrar anuncio o salir
		if (!sinAnuncios && anuncio != null) {
			mostrarAnuncio();
		} else {
			finish();
		}
	}

	/**
	 * Cancel button of the quit dialog; it lifts the pause like the other dialog exits.
	 */
	private void cancelarSalir(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int whichButton) {
		dialogoAbierto = false;
		dialogoBloqueado = false;
	}

	private void cancelarSalirDialogo(@SuppressWarnings("unused") DialogInterface dialog) {
		dialogoAbierto = false;
		dialogoBloqueado = false;
	}

	// Procesa el siguiente evento de la partida
	@Override
	public void avanzar() {
		// While paused, no event is taken; the check repeats every 1000 ms, so events stay queued
		// in the dispatcher.
		if (dialogoAbierto) {
			// No avanza hasta que no está el dialogo cerrado
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					avanzar();
				}
			}, 1000);
			return;
		}
		EventoJuego evento = partida.takeEvent();
		// The dispatcher has nothing yet, so it is polled again after velocidad ms.
		if (evento == null) {
			// Todavía no hay evento, volvemos a intentarlo más tarde
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					avanzar();
				}

			}, velocidad);
		} else if (evento instanceof EventoInicioRonda) {
			iniciarRepartoInicial();
		} else if (evento instanceof EventoNuevaRonda) {
			iniciarRonda((EventoNuevaRonda) evento);
		} else if (evento instanceof EventoPreguntaIr) {
			mostrarDecisionIr((EventoPreguntaIr) evento);
		} else if (evento instanceof EventoIr) {
			procesarIr((EventoIr) evento);
		} else if (evento instanceof EventoRondaDesierta) {
			procesarRondaSinIr((EventoRondaDesierta) evento, true);
		} else if (evento instanceof EventoVaMesa) {
			procesarVaMesa((EventoVaMesa) evento);
		} else if (evento instanceof EventoTurnoCarta) {
			mostrarTurnoJugador((EventoTurnoCarta) evento);
		} else if (evento instanceof EventoCante) {
			procesarCante((EventoCante) evento);
		} else if (evento instanceof EventoReparto) {
			procesarCartasMesa((EventoReparto) evento);
		} else if (evento instanceof EventoDescarte) {
			mostrarDescarte((EventoDescarte) evento);
		} else if (evento instanceof EventoDescartePlato) {
			procesarEleccion((EventoDescartePlato) evento);
		} else if (evento instanceof EventoCambioTurno) {
			mostrarCambioTurno((EventoCambioTurno) evento);
		} else if (evento instanceof EventoReparteCarta) {
			procesarReparte((EventoReparteCarta) evento);
		} else if (evento instanceof EventoRecogerBaza) {
			procesarRecogida((EventoRecogerBaza) evento);
		} else if (evento instanceof EventoPuntuacion) {
			procesarPuntuacion((EventoPuntuacion) evento);
		} else if (evento instanceof EventoBancarrota) {
			procesarBancarrota((EventoBancarrota) evento);
		} else if (evento instanceof EventoFinRonda) {
			finRonda((EventoFinRonda) evento);
		} else if (evento instanceof EventoFinPartida) {
			procesarFinPartida((EventoFinPartida) evento);
		} else {
			avanzar();
		}
	}

	// Crea el SoundPool y carga los sonidos del juego
	@TargetApi(21)
	private void iniciarSonidos() {
		// Indicamos que usaremos el control de volumen del sistema en la app
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// API 21 and later use the builder with game audio attributes; older versions use the
		// deprecated constructor with the same 8-stream limit.
		if (Build.VERSION.SDK_INT >= 21) {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build();
			soundPool = new SoundPool.Builder()
					.setMaxStreams(8)
					.setAudioAttributes(audioAttributes)
					.build();
		} else {
			soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		}
		// reproducirSonido(n) plays resIds[n]; for example 4 is R.raw.baza and 10 is
		// R.raw.bancarrota.
		soundIds = new int[11];

		int[] resIds = new int[] { R.raw.barajeo, R.raw.reparte_carta,
				R.raw.echar_carta, R.raw.turno, R.raw.baza,
				R.raw.cante, R.raw.fin_juego, R.raw.gana, R.raw.pierde,
				R.raw.moneda, R.raw.bancarrota };

		cargarSonidos(0, resIds);
	}

	/**
	 * Loads one sample and sets a listener bound to its index, so the next load starts only after
	 * this one completes.
	 */
	private void cargarSonidos(final int index, final int[] resIds) {
		soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> onSoundLoaded(index, resIds,
				soundPool, sampleId, status));
		soundIds[index] = soundPool.load(this, resIds[index], 1);
	}

	private void onSoundLoaded(int index, int[] resIds, @SuppressWarnings("unused") SoundPool soundPool, @SuppressWarnings("unused") int sampleId,
			@SuppressWarnings("unused") int status) {
		// Mientras cargamos sonidos no avanzamos
		if (11 == index + 1) {
			avanzar();
		} else {
			cargarSonidos(index + 1, resIds);
		}
	}

	// Prepara las zonas de cartas de los jugadores
	private void iniciarRepartoInicial() {
		velocidad = GameSettings.getInstance().getSpeed();
		for (int i = 0; i < 5; i++) {
			zonasCartas[i].setDelay(velocidad * 8 / 2);
		}
		for (int j = 0; j < 5; j++) {
			zonasCartas[j].measure();
		}
		avanzar();
	}

	/**
	 * Clears the table and deals a new round. It preloads an ad, removes every card view from mesa
	 * and from the lists, and rebuilds the active seats from the non-empty hands. It then stacks a
	 * 40-card deck with the revealed card at position i and deals every active hand face down
	 * through RevelarPinteTask.
	 */
	private void iniciarRonda(EventoNuevaRonda evento) {

		cargarAnuncio();
		// Ocultamos el pinte
		pinteView.setImageResource(0);
		marcadorJugadores.reiniciar();
		mesaEnJuego = false;
		int i;
		puedeDecidir = true;
		// Eliminar las cartas que queden en el tapete
		// Mazo
		for (CardImageView carta : cartasMazo) {
			mesa.removeView(carta);
		}
		cartasMazo.clear();
		// Cartas del centro de la mesa
		for (CardImageView carta : cartasRepartidas) {
			mesa.removeView(carta);
		}
		cartasRepartidas.clear();
		// Pinte
		if (cartaPinte != null) {
			if (cartaPinte.getParent() == mesa) {
				mesa.removeView(cartaPinte);
			}
		}
		// Cartas de los jugadores
		for (List<CardImageView> mano : cartasMesa) {
			for (CardImageView carta : mano) {
				mesa.removeView(carta);
			}
			mano.clear();
		}
		jugadoresActivos.clear();

		// A seat with an empty hand is left out of the round and greyed out on the scoreboard.
		for (int index = 0; index < zonasCartas.length; index++) {
			if (evento.getManos()[index].isEmpty()) {
				marcadorJugadores.desactivar(index, "");
			} else {
				marcadorJugadores.mostrarTexto(index, "", false);
				marcadorJugadores.setMonedas(index, evento.getMonedas()[index]);
				jugadoresActivos.add(index);
			}
		}

		// A bankrupt human ends the game here, before any cards are drawn.
		if (enBancarrota[0]) {
			procesarBancarrotaFinal();
			return;
		}

		jugadorMesa = false;
		// The last entry of the coin array is the plate and the entries before it are seats 0..4.
		marcadorJugadores.setPlato(evento.getMonedas()[evento.getMonedas().length - 1]);

		Toast.makeText(DranedorActivity.this, "NUEVA RONDA", velocidad * 18).show();
		// Deck index of the revealed card. With 4 players of 5 cards, i = 39 - 20 = 19, which
		// becomes the top of the deck once the 20 dealt cards, indexes 39 down to 20, have been
		// taken.
		i = 39 - jugadoresActivos.size()
				* evento.getManos()[0].size();
		// Creamos las cartas del mazo; la de posición i es el pinte
		int incX = anchoCarta / 7;
		int incY = altoCarta / 7;
		for (int j = 0; j < 40; j++) {
			CardImageView carta = new CardImageView(this);
			if (j == i) {
				carta.setCarta(evento.getPinte());
			} else {
				carta.showBack();
			}
			// Card j is drawn j/40 of a seventh of a card up and left, so the top card, j = 39,
			// sits highest.
			carta.setX(posMazo[0] - (incX * j / 40));
			carta.setY(posMazo[1] - (incY * j / 40));
			mesa.addView(carta);
			// Layout params exist only after addView, so the size is set afterwards.
			carta.getLayoutParams().height = altoCarta;
			carta.getLayoutParams().width = anchoCarta;
			cartasMazo.add(carta);
		}
		reproducirSonido(0);
		final int repartidorF = evento.getRepartidor();
		repartidor = evento.getRepartidor();
		marcadorJugadores.mostrarTextoRepartidor(repartidorF, "");
		final Card carta = evento.getPinte();

		// Deals one card per run, starting from the top of the deck, to the active seats in turn
		// from the seat after the dealer. The slot is (39 - indiceVista) / number of players, so
		// with 4 players the first four cards take slot 0 and the next four take slot 1. restantes
		// counts the cards still to deal.
		class RevelarPinteTask implements Runnable {
			private final int indiceVista;
			private final int restantes;
			private final int jugador;
			private final Card carta;

			RevelarPinteTask(int indice, int restantesIniciales,
					int jugadorInicial, Card cartaInicial) {
				indiceVista = indice;
				restantes = restantesIniciales;
				jugador = jugadorInicial;
				carta = cartaInicial;
			}

			/**
			 * The deck top is now the revealed card at indiceVista - 1. It is kept as cartaPinte
			 * and stays on mesa, and the human's hand is then shown face up.
			 */
			private void recibirCartas(final EventoNuevaRonda evento) {
				cartaPinte = cartasMazo.remove(indiceVista - 1);
				manoJugador.dealCards(evento.getManos()[0]);
			}

			@Override
			public void run() {
				reproducirSonido(1);
				CardImageView vistaCarta = cartasMazo.get(indiceVista);
				vistaCarta.bringToFront();
				marcadorLayouts[jugador].bringToFront();
				mesa.invalidate();
				int[] destino = zonasCartas[jugador].getPosition(evento.getManos()[0].size(),
						(39 - indiceVista) / jugadoresActivos.size());
				int rotacion = (jugador == 0 || jugador == 2 || jugador == 3) ? 0 : 90;
				animarCarta(vistaCarta, destino, rotacion, velocidad * 2);
				cartasMesa[jugador].add(vistaCarta);

				// Eliminamos la carta del mazo
				cartasMazo.remove(vistaCarta);
				// After the last card the revealed card's drawable, looked up by the name from
				// carta.toString(), is shown; the hand is revealed after 15·velocidad ms and the
				// next event is taken after 24·velocidad ms.
				if (restantes == 1) {
					// Mostramos el pinte
					int pinteId = getResources().getIdentifier(carta.toString(),
							"drawable", getPackageName());
					pinteView.setImageResource(pinteId);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							recibirCartas(evento);
						}
					}, velocidad * 15);

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							avanzar();
						}
					}, velocidad * 24);

				} else {
					int siguienteJugador = siguienteJugador(jugador);
					handler.postDelayed(new RevelarPinteTask(indiceVista - 1, restantes - 1,
							siguienteJugador, carta), velocidad * 2);
				}
			}
		}
		// Dealing starts 18·velocidad ms after the deck appears, beginning from its top index.
		handler.postDelayed(new RevelarPinteTask(cartasMazo.size() - 1,
				jugadoresActivos.size() * evento.getManos()[0].size(), siguienteJugador(repartidorF), carta),
				velocidad * 18);
	}

	private void procesarCartasMesa(final EventoReparto evento) {
		// Outside modoNormal, when the dealer goes and is not the human, the dealer's zone is
		// refreshed first. The same event is retried after 15·velocidad ms, and clearing quiereIr
		// stops this branch from running again on the retry.
		if (!modoNormal && quiereIr) {
			if (repartidor != 0) {
				zonasCartas[repartidor].dealCards(null);
				quiereIr = false;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						reintentarReparto(evento);
					}
				}, velocidad * 15);
				return;
			}
		}

		jugadoresActivos = evento.getJugadores();
		// The revealed card moves to its place beside the deck in modoNormal, or when the dealer
		// is out of the round.
		if (modoNormal || !jugadoresActivos.contains(repartidor)) {
			mostrarPinte();
		}
		// cantidades is indexed by seat, while the event's lists follow jugadoresActivos. The
		// human's cards are taken from the position where seat 0 appears, and dealing starts with
		// the first active seat at paso 1.
		int[] cantidades = new int[zonasCartas.length];
		// Cartas que recibe el jugador humano
		List<Card> mano = null;

		for (int i = 0; i < jugadoresActivos.size(); i++) {
			int jugador = jugadoresActivos.get(i);
			cantidades[jugador] = (Integer) evento.getCantidades().get(i);
			if (jugador == 0) {
				mano = evento.getCartas()[i];
			}
			// En modo normal el repartidor tiene seis cartas
			int nCartasFinales = (jugador == repartidor && modoNormal) ? 6 : 5;
			if (cartasMesa[jugador].size() == 6) {
				nCartasFinales = 6;
			}
			// Recolocamos las cartas que ya tiene cada jugador
			for (int j = 0; j < cartasMesa[jugador].size(); j++) {
				int[] destino = zonasCartas[jugador].getPosition(nCartasFinales, j);
				int rotacion = (jugador == 0 || jugador == 2 || jugador == 3) ? 0 : 90;
				animarCarta(cartasMesa[jugador].get(j), destino, rotacion, velocidad * 2);
			}
		}

		// El humano siempre es jugador 0
		handler.postDelayed(
				new RepartoJugadoresTask(cartasMazo.size() - 1, cantidades,
						cantidades[jugadoresActivos.get(0)],
						jugadoresActivos.get(0), 1, modoNormal, (List) mano),
				velocidad * 8);
	}

	private void reintentarReparto(EventoReparto evento) {
		procesarCartasMesa(evento);
	}

	/**
	 * Moves the revealed card from the deck to its display spot.
	 */
	private void mostrarPinte() {
		// Sonido mover la carta del mazo
		reproducirSonido(1);
		animarCarta(cartaPinte, posPinte, 0, velocidad * 2);
	}

	/**
	 * Asks the human whether to go by placing an overlay at the centre of the table. Outside
	 * modoNormal, a dealer facing an ace as the revealed card is warned first. No avanzar is
	 * posted here; play resumes when one of the two buttons is pressed.
	 */
	private void mostrarDecisionIr(EventoPreguntaIr evento) {
		marcadorJugadores.marcarTurno(0, evento.esRepartidor());

		if (!modoNormal && evento.esRepartidor()) {
			Card pinte = cartaPinte.getCarta();
			if (pinte.getRank() == Rank.AS) {
				Toast toast = Toast
						.makeText(
								this,
								"Si juegas la ronda necesitarás 3 bazas para no ser dranedor por el AS del pinte",
								velocidad * 24);
				toast.show();
			}
		}
		LayoutInflater li = LayoutInflater.from(getBaseContext());
		final View fondoDecidir = li.inflate(R.layout.layout_decision_ir, mesa, false);

		// Colocamos la pregunta en el centro de la pantalla
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mesa.addView(fondoDecidir, params);

		TextView mensaje;
		// Both branches use the same TextView; only the text differs, with pregunta_mesa used for
		// the dealer in modoNormal.
		int textoPregunta = R.string.pregunta_ir;
		if (modoNormal && evento.esRepartidor()) {
			mensaje = (TextView) findViewById(R.id.mensaje_ir);
			textoPregunta = R.string.pregunta_mesa;
		} else {
			mensaje = (TextView) findViewById(R.id.mensaje_ir);
		}
		mensaje.setText(textoPregunta);

		final Button botonVoy = (Button) findViewById(R.id.boton_voy);
		final Button botonNovoy = (Button) findViewById(R.id.boton_novoy);
		// The views are found through the activity because the overlay has just been added to mesa
		// inside the content view.
		botonNovoy.setOnClickListener(view -> rechazarIr(evento, fondoDecidir, view));
		botonVoy.setOnClickListener(view -> confirmarIr(evento, fondoDecidir, view));
	}

	/**
	 * Answers the event's response object before removing the overlay and taking the next event.
	 */
	private void rechazarIr(EventoPreguntaIr evento, View fondoDecidir,
			View view1) {
		reproducirSonido(5);
		evento.getRespuesta().responder(false);
		mesa.removeView(fondoDecidir);
		avanzar();
	}

	private void confirmarIr(EventoPreguntaIr evento, View fondoDecidir,
			View view1) {
		reproducirSonido(5);
		evento.getRespuesta().responder(true);
		mesa.removeView(fondoDecidir);
		avanzar();
	}

	/**
	 * quiereIr follows the dealer's choice whoever that is. A human who goes shows the text and
	 * continues after 18·velocidad ms, and one who passes has the discards sent to the centre,
	 * which ends with avanzar. A machine's choice is shown after an 8·velocidad ms pause through
	 * procesarDecisionIr.
	 */
	private void procesarIr(EventoIr evento) {
		if (evento.getJugador() == repartidor) {
			quiereIr = evento.va();
		}
		if (evento.getJugador() == 0) {
			if (evento.va()) {
				marcadorJugadores.mostrarTexto(evento.getJugador(), getResources().getString(R.string.indicacion_va), false);
				if (!modoNormal && evento.getJugador() == repartidor) {
					marcadorJugadores.mostrarTextoRepartidor(evento.getJugador(), getResources().getString(R.string.indicacion_va));
				}

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						avanzar();
					}
				}, velocidad * 18);
			} else {
				marcadorJugadores.desactivar(evento.getJugador(), getResources().getString(R.string.indicacion_no_va));
				handler.postDelayed(
						new RepartoMesaTask(evento.getDescartes(), 0, evento.getJugador(), true), 2 * velocidad);
			}
		} else {
			marcadorJugadores.marcarTurno(evento.getJugador(), evento.esRepartidor());
			// Sonido decidir
			reproducirSonido(5);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					procesarDecisionIr(evento);
				}
			}, velocidad * 8);
		}
	}

	/**
	 * A machine that goes continues at once, with an ace warning when it is the dealer outside
	 * modoNormal. One that passes sends its discards to the centre, and that task calls avanzar at
	 * the end.
	 */
	private void procesarDecisionIr(EventoIr evento) {
		if (evento.va()) {
			marcadorJugadores.mostrarTexto(evento.getJugador(), getResources().getString(R.string.indicacion_va), false);
			if (!modoNormal && evento.getJugador() == repartidor) {
				marcadorJugadores.mostrarTextoRepartidor(evento.getJugador(), getResources().getString(R.string.indicacion_va));
				if (cartaPinte.getCarta().getRank() == Rank.AS) {
					Toast toast = Toast.makeText(
							this,
							GameSettings.getInstance().getPlayerName(evento.getJugador())
									+ " necesita 3 bazas para no ser dranedor por llevarse el AS",
							velocidad * 24);
					toast.show();
				}
			}
			avanzar();
		} else {
			marcadorJugadores.desactivar(evento.getJugador(), getResources().getString(R.string.indicacion_no_va));
			handler.postDelayed(new RepartoMesaTask(evento.getDescartes(), 0, evento.getJugador(), true), 2 * velocidad);
		}
	}

	/**
	 * Outside modoNormal, the first turn of a round where the dealer goes first gives the dealer
	 * the revealed card, then comes back after 18·velocidad ms with puedeDecidir cleared so this
	 * happens only once. Nothing here posts avanzar; the chain waits on the callback given to
	 * manoJugador.
	 */
	private void mostrarTurnoJugador(EventoTurnoCarta evento) {
		// Antes el repartidor recoge el pinte
		if (!modoNormal && puedeDecidir && quiereIr) {
			repartirMesa(null);
			puedeDecidir = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					procesarTurnoJugador(evento);
				}
			}, velocidad * 18);
			return;
		}
		marcadorJugadores.marcarTurno(0, repartidor == 0);
		// Sonido turno
		reproducirSonido(3);
		// A human dealer outside modoNormal starts with the button disabled and parar set.
		boolean parar = false;

		final Button boton = (Button) findViewById(R.id.boton_descartarse);
		boton.setVisibility(View.VISIBLE);

		if (!modoNormal && repartidor == 0) {
			boton.setEnabled(false);
			parar = true;
		} else {
			boton.setEnabled(true);
		}
		manoJugador.setupMultiSelect(parar, boton, evento.getOpciones(), DranedorActivity.this);

	}

	/**
	 * Re-entry point used after the dealer has taken the revealed card.
	 */
	private void procesarTurnoJugador(EventoTurnoCarta evento) {
		mostrarTurnoJugador(evento);
	}

	/**
	 * Uses the same once-per-round guard as mostrarTurnoJugador, so the dealer takes the revealed
	 * card before any discard count is shown.
	 */
	private void procesarCante(final EventoCante evento) {
		if (!modoNormal && puedeDecidir && quiereIr) {
			repartirMesa(null);
			puedeDecidir = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					reintentarCante(evento);
				}
			}, velocidad * 18);
			return;
		}
		marcadorJugadores.marcarTurno(evento.getJugador(), repartidor == evento.getJugador());
		String textoCante = "";
		// En modo no normal el repartidor no cuenta el pinte entre sus descartes
		int n_cartas = evento.getDescartes().size();
		if (!modoNormal && evento.getJugador() == repartidor) {
			n_cartas--;
		}
		// Counts outside 0..5 leave the text empty.
		switch (n_cartas) {
			case 0:
				textoCante = "cero";
				break;
			case 1:
				textoCante = "una";
				break;
			case 2:
				textoCante = "dos";
				break;
			case 3:
				textoCante = "tres";
				break;
			case 4:
				textoCante = "cuatro";
				break;
			case 5:
				textoCante = "cinco";
				break;
		}
		if (repartidor == evento.getJugador()) {
			marcadorJugadores.mostrarTextoRepartidor(evento.getJugador(), textoCante);
		} else {
			marcadorJugadores.mostrarTexto(evento.getJugador(), textoCante, false);
		}
		// The discards travel to the centre, and the last one calls avanzar.
		handler.postDelayed(new RepartoMesaTask(evento.getDescartes(), 0, evento.getJugador(), true), 2 * velocidad);
	}

	private void reintentarCante(EventoCante evento) {
		procesarCante(evento);
	}

	/**
	 * The button starts disabled and the single-choice hand waits for the human, whose callback
	 * resumes the chain.
	 */
	private void mostrarDescarte(EventoDescarte evento) {
		// Ponemos que juega el humano
		marcadorJugadores.marcarTurno(0, repartidor == 0);
		// Sonido turno
		reproducirSonido(3);

		final Button boton = (Button) findViewById(R.id.boton_descartarse);
		boton.setVisibility(View.VISIBLE);
		boton.setEnabled(false);
		manoJugador.setupSingleSelect(boton, evento.getOpciones(), DranedorActivity.this);
	}

	/**
	 * Throws one card to the centre without ending on avanzar. Outside modoNormal, or for the
	 * dealer, the round step ends through finTurnoRonda; otherwise the next event comes after
	 * 15·velocidad ms.
	 */
	private void procesarEleccion(final EventoDescartePlato evento) {
		marcadorJugadores.marcarTurno(evento.getJugador(), repartidor == evento.getJugador());
		List<Card> noDeseadas = new ArrayList<Card>();
		Card descarte = evento.getCarta();
		noDeseadas.add(descarte);
		handler.postDelayed(new RepartoMesaTask(noDeseadas, 0, evento.getJugador(), false),
				velocidad * 2);
		if (!modoNormal || evento.getJugador() == repartidor) {
			finTurnoRonda();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					avanzar();
				}
			}, velocidad * 15);
		}
	}

	/**
	 * Updates the human's round streaks, then schedules the trick cleanup at 15·velocidad ms and
	 * avanzar at 24·velocidad ms. The human counts as playing when seated in the round and not
	 * holding the mesa. Streak achievements fire on an exact count, so only once per streak.
	 */
	private void finTurnoRonda() {
		boolean humanoJugando = false;
		for (int jugador : jugadoresActivos) {
			if (jugador == 0) {
				if (mesaEnJuego) {
					if (!jugadorMesa) humanoJugando = true;
				} else humanoJugando = true;
			}
		}
		if (humanoJugando) {
			estadisticas.rachaRondasJugadas++;
			estadisticas.rachaRondasSinJugar = 0;
			if (estadisticas.rachaRondasJugadas == 5) {
				estadisticas.logroJugarCincoRondas = true;
				estadisticas.sincronizado = false;
				mostrarHito(getString(R.string.hito_jugar_cinco_rondas_texto));
			}
		} else {
			estadisticas.rondasSinJugar++;
			estadisticas.rachaRondasJugadas = 0;
			estadisticas.rachaRondasSinJugar++;
			if (estadisticas.rachaRondasSinJugar == 4) {
				estadisticas.logroNoJugarCuatroRondas = true;
				estadisticas.sincronizado = false;
				mostrarHito(getString(R.string.hito_nojugar_cuatro_rondas_texto));
			}
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				limpiarBazas();
			}
		}, velocidad * 15);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				avanzar();
			}
		}, velocidad * 24);
	}

	/**
	 * Shows a played card by creating a new view at the hand card's spot, turned -90 for seat 1
	 * and 90 for seat 4. The hand view is removed, and the new view slides to the seat's play spot
	 * with a jitter below altoCarta/6 in x and anchoCarta/6 in y. The next event follows at
	 * 9·velocidad ms, just after the 8·velocidad ms animation.
	 */
	private void procesarReparte(EventoReparteCarta evento) {
		final int jugador = evento.getJugador();
		Card carta = evento.getCarta();

		// Eliminamos la carta jugada anteriormente por este jugador
		if (cartasJugadas[jugador] != null) {
			mesa.removeView(cartasJugadas[jugador]);
		}
		final ImageView cartaMano = zonasCartas[jugador].takeCard(carta, true);
		cartasJugadas[jugador] = new CardImageView(this);
		cartasJugadas[jugador].setX(cartaMano.getX());
		cartasJugadas[jugador].setY(cartaMano.getY());
		// Los jugadores laterales tienen las cartas giradas
		if (jugador == 1)
			cartasJugadas[jugador].setRotation(-90);
		if (jugador == 4)
			cartasJugadas[jugador].setRotation(90);
		cartasJugadas[jugador].setCarta(carta);
		mesa.addView(cartasJugadas[jugador]);
		cartasJugadas[jugador].getLayoutParams().height = altoCarta;
		cartasJugadas[jugador].getLayoutParams().width = anchoCarta;
		// Eliminamos la vista de la carta en la mano
		mesa.removeView(cartaMano);
		int[] destino = new int[] { xPosCartas[jugador] + aleatorio.nextInt(altoCarta / 6),
				yPosCartas[jugador] + aleatorio.nextInt(anchoCarta / 6) };
		animarCarta(cartasJugadas[jugador], destino, 0, velocidad * 8);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finAnimacion();
			}
		}, velocidad * 9);
	}

	/**
	 * Plays R.raw.echar_carta when the card lands, then takes the next event.
	 */
	private void finAnimacion() {
		// Sonido echar carta
		reproducirSonido(2);
		avanzar();
	}

	/**
	 * A seat goes for the mesa. The revealed card moves aside and six cards are dealt to that seat
	 * only, because starting at paso 5, which equals zonasCartas.length, makes finalizarTurno run
	 * as soon as its six cards are placed. The human's cards are shown only when seat 0 is the
	 * mesa seat.
	 */
	private void procesarVaMesa(EventoVaMesa evento) {
		mesaEnJuego = true;
		Toast.makeText(DranedorActivity.this,
				GameSettings.getInstance().getPlayerName(evento.getJugador()) + " va a por la mesa",
				velocidad * 18).show();
		marcadorJugadores.setEstado(evento.getJugadorMesa(), "MESA");
		marcadorJugadores.mostrarTexto(evento.getJugadorMesa(), "", false);
		jugadorMesa = (evento.getJugadorMesa() == 0) ? true : false;
		mostrarPinte();
		int[] cantidades = new int[zonasCartas.length];
		cantidades[evento.getJugadorMesa()] = 6;
		List mano = null;
		if (evento.getJugadorMesa() == 0) {
			mano = evento.getCartas();
		}
		handler.postDelayed(
				new RepartoJugadoresTask(cartasMazo.size() - 1, cantidades, 6, evento.getJugadorMesa(), 5,
						false, mano),
				velocidad * 8);
	}

	/**
	 * Gives the revealed card to the dealer as the last slot. Outside modoNormal the dealer's
	 * first five cards slide into a six-card layout and the revealed card takes slot 5; in
	 * modoNormal it goes after the current cards. cartaPinte is then cleared, so later cleanup
	 * does not touch it.
	 */
	private void repartirMesa(List<Card> mano) {
		// Sonido repartir carta
		reproducirSonido(1);
		cartasMesa[repartidor].add(cartaPinte);

		cartaPinte.bringToFront();
		marcadorLayouts[repartidor].bringToFront();
		int n_cartas = cartasMesa[repartidor].size();
		if (!modoNormal) {
			n_cartas = 6;
			for (int i = 0; i < 5; i++) {
				int[] destino = zonasCartas[repartidor].getPosition(6, i);
				int rotacion = (repartidor == 0 || repartidor == 2 || repartidor == 3) ? 0 : 90;
				final CardImageView finalCartaView = cartasMesa[repartidor].get(i);
				animarCarta(finalCartaView, destino, rotacion, velocidad * 2);
			}
		}

		int[] destino = zonasCartas[repartidor].getPosition(n_cartas,
				n_cartas - 1);
		int rotacion = (repartidor == 0 || repartidor == 2 || repartidor == 3) ? 0 : 90;

		animarCarta(cartaPinte, destino, rotacion, velocidad * 2);
		cartaPinte = null;
		// Only in modoNormal does this method continue the chain, dealing the human's cards and
		// calling avanzar after 18·velocidad ms; otherwise the caller continues.
		if (modoNormal) {
			final List<Card> finalCartas = mano;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					procesarCartasJugador(finalCartas);
				}

			}, velocidad * 18);
		}
	}

	/**
	 * The human's cards are shown unless the human holds the mesa, the dealer's zone is refreshed,
	 * and play continues.
	 */
	private void procesarCartasJugador(List<Card> cartas) {

		if (!jugadorMesa) {
			if (cartas != null) {
				manoJugador.dealCards(cartas);
			}
		}
		if (repartidor != 0) {
			zonasCartas[repartidor].dealCards(null);
		}
		avanzar();
	}

	/**
	 * Second pass for an unplayed round, which shows the dialog.
	 */
	private void procesarRondaDesierta(EventoRondaDesierta evento) {
		procesarRondaSinIr(evento, false);
	}

	/**
	 * On the first pass, with jugar set, the round counts as sat out for the human, and the method
	 * comes back after 1000 ms without it. The second pass shows a dialog that cannot be
	 * cancelled, so only its OK button continues play.
	 */
	private void procesarRondaSinIr(final EventoRondaDesierta evento, boolean jugar) {

		if (jugar) {
			estadisticas.rondasSinJugar++;
			estadisticas.rachaRondasJugadas = 0;
			estadisticas.rachaRondasSinJugar++;
			if (estadisticas.rachaRondasSinJugar == 4) {
				estadisticas.logroNoJugarCuatroRondas = true;
				estadisticas.sincronizado = false;
				mostrarHito(getString(R.string.hito_nojugar_cuatro_rondas_texto));
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					procesarRondaDesierta(evento);
				}
			}, 1000);
			return;
		}

		String mensaje = "Ningún jugador se atrevió a ir";
		if (evento.getPlatosRestantes() == 1) {
			mensaje += "\n" + "A falta de repartir el plato para terminar la partida";
		} else {
			mensaje += "\n" + "Faltan " + evento.getPlatosRestantes() + " platos para terminar la partida";
		}


		if (!this.isFinishing()) {
			new AlertDialog.Builder(this).setTitle("Ronda desierta")
					.setMessage(mensaje).setCancelable(false)
					.setPositiveButton(R.string.ok, (dialog, whichButton) -> onDesiertaOk(dialog, whichButton))
					.create().show();
		}
	}

	/**
	 * Shows an ad when mid-game play time exceeds tiempoEspera and one is loaded; otherwise
	 * continues.
	 */
	private void onDesiertaOk(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int whichButton) {
		// Mostrar anuncio si ha pasado el tiempo suficiente
		if (puedeMostrarAnuncio(true) && anuncio != null) {
			mostrarAnuncio();
		} else {
			avanzar();
		}
	}

	/**
	 * Marks a seat bankrupt so procesarPuntuacion stops updating its coins, and continues after
	 * 15·velocidad ms.
	 */
	private void procesarBancarrota(final EventoBancarrota evento) {
		// Sonido bancarrota
		reproducirSonido(10);
		marcadorJugadores.setEstado(evento.getJugador(), "bancarrota");
		Toast.makeText(DranedorActivity.this,
				GameSettings.getInstance().getPlayerName(evento.getJugador()) + " está en bancarrota",
				velocidad * 18).show();
		enBancarrota[evento.getJugador()] = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				avanzar();
			}
		}, velocidad * 15);

	}

	/**
	 * Plays R.raw.moneda, updates the coins of every seat that is not bankrupt and the plate from
	 * the last array entry, then continues after 4·velocidad ms.
	 */
	private void procesarPuntuacion(EventoPuntuacion evento) {
		// Sonido moneda
		reproducirSonido(9);
		for (int i = 0; i < zonasCartas.length; i++) {
			if (!enBancarrota[i]) {
				marcadorJugadores.setMonedas(i, evento.getMonedas()[i]);
			}
		}
		marcadorJugadores.setPlato(evento.getMonedas()[evento.getMonedas().length - 1]);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				avanzar();
			}
		}, velocidad * 2L * 2L);
	}

	/**
	 * Points for a finishing position by game length and difficulty level. Normal at level 2 in
	 * second place gives 8. Position 5 and unknown combinations give 0.
	 */
	private int puntosJulepometro(int posicion) {
		String duracion = GameSettings.getInstance().getGameLength();
		int nivel = GameSettings.getInstance().getDifficultyLevel();
		if (duracion.equals("Corta") && nivel == 1) {
			if (posicion == 1) return 6;
			if (posicion == 2) return 4;
			if (posicion == 3) return 2;
			if (posicion == 4) return 1;
		} else if (duracion.equals("Corta") && nivel == 2) {
			if (posicion == 1) return 8;
			if (posicion == 2) return 5;
			if (posicion == 3) return 3;
			if (posicion == 4) return 1;
		} else if (duracion.equals("Normal") && nivel == 1) {
			if (posicion == 1) return 8;
			if (posicion == 2) return 5;
			if (posicion == 3) return 3;
			if (posicion == 4) return 2;
		} else if (duracion.equals("Normal") && nivel == 2) {
			if (posicion == 1) return 12;
			if (posicion == 2) return 8;
			if (posicion == 3) return 4;
			if (posicion == 4) return 2;
		} else if (duracion.equals("Larga") && nivel == 1) {
			if (posicion == 1) return 12;
			if (posicion == 2) return 8;
			if (posicion == 3) return 5;
			if (posicion == 4) return 2;
		} else if (duracion.equals("Larga") && nivel == 2) {
			if (posicion == 1) return 18;
			if (posicion == 2) return 12;
			if (posicion == 3) return 8;
			if (posicion == 4) return 3;
		}
		return 0;
	}

	/**
	 * Ends the game for a bankrupt human. It clears the save, counts the result, flags and syncs
	 * the achievement, and shows the end dialog after 1000 ms. If the activity is not visible it
	 * returns before the dialog, so no further step is scheduled.
	 */
	private void procesarBancarrotaFinal() {

		partidaEnCurso = false;

		// Borramos la partida guardada
		SharedPreferences juego = getSharedPreferences("DranedorSaveGameFILE",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = juego.edit();
		editor.putBoolean("partida_grabada", false);
		editor.apply();

		estadisticas.partidasBancarrota++;
		switch (GameSettings.getInstance().getGameLength()) {
			case "Corta":
				estadisticas.cortaBancarrota++;
				break;
			case "Normal":
				estadisticas.normalBancarrota++;
				break;
			case "Larga":
				estadisticas.largaBancarrota++;
				break;
		}
		estadisticas.logroBancarrota = true;
		estadisticas.sincronizado = false;
		mostrarHito(getString(R.string.hito_bancarrota_texto));
		guardarLogros();

		// Los dialogos no pueden mostrarse cuando la Activity no esté activa
		if (!activo) {
			return;
		}
		// Mostramos un cuadro de dialogo y saldremos de la partida
		Bundle bundle = new Bundle();
		bundle.putBoolean("modo_normal", GameSettings.getInstance().isFastMode());
		bundle.putString("duracion", GameSettings.getInstance().getGameLength());
		bundle.putString("nivel", GameSettings.getInstance().getDifficulty());
		bundle.putString("resultado", "Bancarrota");
		analytics.logEvent("fin_partida", bundle);
		String resultado = GameSettings.getInstance().getPlayerName(0) + " quedó en bancarrota";
		String textoGanador = resultado;
		int resId = R.drawable.fondo_perder;

		LayoutInflater li = LayoutInflater.from(getBaseContext());
		final View fondoGanador = li.inflate(R.layout.layout_fin_partida, mesa, false);

		TextView infoGanador = (TextView) fondoGanador.findViewById(R.id.texto_resultado);
		infoGanador.setText(textoGanador);
		ImageView imagen = (ImageView) fondoGanador.findViewById(R.id.fondo);
		imagen.setImageResource(resId);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Fin de la partida")
				.setView(fondoGanador).setCancelable(false).setPositiveButton(R.string.ok,
						(dialog1, whichButton) -> onBancarrotaOk(dialog1, whichButton))
				.create();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mostrarBancarrota(dialog);
			}
		}, 1000);
	}

	/**
	 * End of game uses the fixed 50,000 ms threshold; without an ad the activity simply finishes.
	 */
	private void onBancarrotaOk(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int whichButton) {
		// Mostrar anuncio si ha pasado el tiempo suficiente
		if (puedeMostrarAnuncio(false) && anuncio != null) {
			mostrarAnuncio();
		} else {
			finish();
		}
	}

	/**
	 * Plays R.raw.pierde with the dialog.
	 */
	private void mostrarBancarrota(AlertDialog dialog) {
		if (!this.isFinishing()) {
			dialog.show();
		}
		reproducirSonido(8);
	}

	/**
	 * Trick collection timeline: the cards fly at 8·velocidad ms, the trick count changes at
	 * 18·velocidad ms and the next event comes at 26·velocidad ms.
	 */
	private void procesarRecogida(final EventoRecogerBaza evento) {
		marcadorJugadores.marcarTurno(evento.getJugador(), false);
		// 1. Movemos las cartas hacia el ganador de la baza
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				recogerCartas(evento);
			}
		}, velocidad * 8);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				actualizarMarcador(evento);
			}
		}, velocidad * 18);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				avanzar();
			}
		}, velocidad * 26);
	}

	/**
	 * When the activity is not visible it returns without a dialog or a new avanzar.
	 */
	private void finRonda(EventoFinRonda evento) {
		if (!activo) {
			return;
		}

		Bundle bundle = new Bundle();
		analytics.logEvent("fin_ronda", bundle);

		// Estadísticas acerca de la ronda
		boolean jugadorHumano = false;
		// The human counts as playing the round when seated and not the seat that took the mesa.
		for (int jugador : jugadoresActivos) {
			if (jugador == 0 && !(mesaEnJuego && jugadorMesa)) {
				jugadorHumano = true;
			}
		}
		boolean hitoMostrado = false;
		if (jugadorHumano) {
			// Index 0 of the trick and coin arrays is the human.
			int baza = evento.getBazas()[0];
			int monedasHumano = evento.getMonedas()[0];
			if (baza == 5) {
				estadisticas.logroGanarTodasBazas = true;
				estadisticas.sincronizado = false;
				hitoMostrado = true;
				mostrarHito(getString(R.string.hito_ganar_todas_bazas_texto));
			}
			if (monedasHumano >= 100) {
				estadisticas.logroGanarCienMonedas = true;
				estadisticas.sincronizado = false;
				hitoMostrado = true;
				mostrarHito(getString(R.string.hito_ganar_cien_monedas_ronda_texto));
			}
			if (monedasHumano <= -70) {
				estadisticas.logroPerderSetentaMonedas = true;
				estadisticas.sincronizado = false;
				hitoMostrado = true;
				mostrarHito(getString(R.string.hito_perder_setenta_monedas_ronda_texto));
			}
			// Cuenta como dranedor dado si otro jugador es dranedor
			// o si se juega la mesa y el humano gana más de 3 bazas
			boolean otroFalla = false;
			boolean falla;
			falla = evento.getJulepes()[0];
			boolean fallaOtro = false;
			for (int jugador : jugadoresActivos) {
				if (jugador == 0) {
					continue;
				}
				if (evento.getJulepes()[jugador]) fallaOtro = true;
			}
			if (!falla && mesaEnJuego && baza > 3) otroFalla = true;
			if (!falla && fallaOtro) otroFalla = true;
			// A failure resets the success streak and lengthens the failure streak; a success does
			// the opposite, and milestones fire at exactly 5, 10 and 20.
			if (falla) {
				estadisticas.rachaSinDranedor = 0;
				estadisticas.rachaJulepes++;
				estadisticas.rondasDranedor++;
				estadisticas.bazasDranedor += baza;
				estadisticas.monedasDranedor += monedasHumano;
				if (estadisticas.rachaJulepes == 5) {
					estadisticas.logroRachaFallosCinco = true;
					estadisticas.sincronizado = false;
					hitoMostrado = true;
					mostrarHito(getString(R.string.hito_racha_fallos_cinco_texto));
				}
			} else {
				estadisticas.rachaSinDranedor++;
				estadisticas.rachaJulepes = 0;
				if (estadisticas.rachaSinDranedor == 5) {
					estadisticas.logroRachaCinco = true;
					estadisticas.sincronizado = false;
					hitoMostrado = true;
					mostrarHito(getString(R.string.hito_racha_cinco_texto));
				}
				if (estadisticas.rachaSinDranedor == 10) {
					estadisticas.logroRachaDiez = true;
					estadisticas.sincronizado = false;
					hitoMostrado = true;
					mostrarHito(getString(R.string.hito_racha_diez_texto));
				}
				if (estadisticas.rachaSinDranedor == 20) {
					estadisticas.logroRachaVeinte = true;
					estadisticas.sincronizado = false;
					hitoMostrado = true;
					mostrarHito(getString(R.string.hito_racha_veinte_texto));
				}
				if (otroFalla) {
					estadisticas.rondasDandoDranedor++;
					estadisticas.bazasDandoDranedor += baza;
					estadisticas.monedasDandoDranedor += monedasHumano;
					estadisticas.julepesDados++;
					estadisticas.julepesPendientes++;
					estadisticas.sincronizado = false;
				} else {
					estadisticas.rondasSinDranedor++;
					estadisticas.bazasSinDranedor += baza;
					estadisticas.monedasSinDranedor += monedasHumano;
				}
			}
			// Dealer statistics are kept only in modoNormal when the human dealt and no mesa was
			// played.
			if (modoNormal && repartidor == 0 && !mesaEnJuego) {
				// Estadísticas del humano como repartidor
				if (falla) {
					estadisticas.repartidorRondasDranedor++;
					estadisticas.repartidorBazasDranedor += baza;
					estadisticas.repartidorMonedasDranedor += monedasHumano;
				} else if (otroFalla) {
					estadisticas.repartidorRondasDandoDranedor++;
					estadisticas.repartidorBazasDandoDranedor += baza;
					estadisticas.repartidorMonedasDandoDranedor += monedasHumano;
				} else {
					estadisticas.repartidorRondasSinDranedor++;
					estadisticas.repartidorBazasSinDranedor += baza;
					estadisticas.repartidorMonedasSinDranedor += monedasHumano;
				}
			}
			// Mesa statistics apply when another seat holds the mesa and the human plays against
			// it.
			if (mesaEnJuego && !jugadorMesa) {
				if (falla) {
					estadisticas.mesaRondasDranedor++;
					estadisticas.mesaBazasDranedor += baza;
					estadisticas.mesaMonedasDranedor += monedasHumano;
					estadisticas.logroPerderMesa = true;
					estadisticas.sincronizado = false;
					hitoMostrado = true;
					mostrarHito(getString(R.string.hito_perder_mesa_texto));
				} else if (otroFalla) {
					estadisticas.mesaRondasDandoDranedor++;
					estadisticas.mesaBazasDandoDranedor += baza;
					estadisticas.mesaMonedasDandoDranedor += monedasHumano;
				} else {
					estadisticas.mesaRondasSinDranedor++;
					estadisticas.mesaBazasSinDranedor += baza;
					estadisticas.mesaMonedasSinDranedor += monedasHumano;
				}
			}
		}

		ScoreTable tabla = new ScoreTable(this);
		tabla.fillTable(evento.getJugadas(), evento.getMonedas(), evento.getJulepes(), evento.getPagos());

		// The dialog text says how many rounds remain: none, one, or the number.
		platosRestantes = evento.getPlatosRestantes();
		String mensaje = evento.getMensaje();
		if (platosRestantes == 0)
			mensaje += "\n" + "No hay más platos por disputar";
		else if (platosRestantes == 1)
			mensaje += "\n" + "Un plato más para terminar la partida";
		else
			mensaje += "\n" + platosRestantes + " platos para terminar la partida";

		ScrollView vistaScroll = new ScrollView(this);
		vistaScroll.addView(tabla);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Ronda terminada")
				.setMessage(mensaje).setView(vistaScroll).setCancelable(false)
				.setPositiveButton(R.string.ok, (dialog1, whichButton) -> onRondaOk(dialog1, whichButton))
				.create();
		// When an achievement message was just shown, the round dialog waits 1000 ms so the
		// message appears first.
		if (!hitoMostrado) {
			if (!this.isFinishing()) {
				dialog.show();
			}
			reproducirSonido(6);
		} else {
			// Esperamos a mostrarlo hasta que se haya mostrado el hito
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mostrarRondaTerminada(dialog);
				}
			}, 1000);
		}
	}

	private void mostrarRondaTerminada(AlertDialog dialog) {
		if (!this.isFinishing()) {
			dialog.show();
		}
		reproducirSonido(6);
	}

	/**
	 * A bankrupt human goes to the end of the game; otherwise an ad is shown if due, or play
	 * continues.
	 */
	private void onRondaOk(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int whichButton) {
		if (enBancarrota[0]) {
			procesarBancarrotaFinal();
		} else {
			// Mostrar anuncio si ha pasado el tiempo suficiente
			if (puedeMostrarAnuncio(true) && anuncio != null) {
				mostrarAnuncio();
			} else {
				avanzar();
			}
		}
	}

	/**
	 * Lays each active seat's first five cards back into a five-slot layout and clears the
	 * scoreboard texts. It also removes the centre pile, the remaining deck and a revealed card
	 * still on the table. Each active seat's list must hold at least five views here.
	 */
	private void limpiarBazas() {
		// Recolocamos las cartas de los jugadores
		for (int i = 0; i < jugadoresActivos.size(); i++) {
			int jugador = jugadoresActivos.get(i);
			marcadorJugadores.mostrarTexto(jugador, "", true);
			int duracion = velocidad * 2;
			for (int k = 0; k < 5; k++) {
				int[] destino = zonasCartas[jugador].getPosition(5, k);
				int rotacion = (jugador == 0 || jugador == 2 || jugador == 3) ? 0 : 90;
				final CardImageView finalCartaView = cartasMesa[jugador].get(k);
				animarCarta(finalCartaView, destino, rotacion, duracion);
			}
		}
		// Cartas del centro de la mesa
		for (int i = cartasRepartidas.size() - 1; i >= 0; i--) {
			CardImageView carta = cartasRepartidas.remove(i);
			mesa.removeView(carta);
		}
		// Mazo
		for (int j = cartasMazo.size() - 1; j >= 0; j--) {
			CardImageView carta = cartasMazo.remove(j);
			mesa.removeView(carta);
		}
		// Pinte
		if (cartaPinte != null) {
			if (cartaPinte.getParent() == mesa) {
				mesa.removeView(cartaPinte);
			}
		}
	}

	/**
	 * Next active seat after the given one, wrapping around. With active seats [0, 2, 4], seat 4
	 * gives 0. A seat not in the list leaves index -1, so the first active seat is returned.
	 */
	private int siguienteJugador(int jugador) {
		int index = -1;
		for (int i = 0; i < jugadoresActivos.size(); i++) {
			if (jugadoresActivos.get(i) == jugador) {
				index = i;
				break;
			}
		}
		index++;
		index = index % jugadoresActivos.size();
		return jugadoresActivos.get(index);
	}

	/**
	 * Ends the game. It clears the save, then, when visible, logs the result, builds the result
	 * text and background from the human's position, updates balance records, and adds julepómetro
	 * points and placing counters when the human is not bankrupt. It syncs, and shows the dialog
	 * at once or after 1000 ms when a warning toast came first.
	 */
	private void procesarFinPartida(EventoFinPartida evento) {

		partidaEnCurso = false;

		// Borramos la partida guardada
		SharedPreferences juego = getSharedPreferences("DranedorSaveGameFILE",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = juego.edit();
		editor.putBoolean("partida_grabada", false);
		editor.apply();
		if (!activo) {
			return;
		}

		GameTable estado = evento.getEstado();
		// The first player of the final state is read as the human, whose position, coins and
		// bankruptcy set the whole result.
		Player ganador = (Player) estado.getJugadores().get(0);

		int monedas = estado.getMonedas(ganador);

		Bundle bundle = new Bundle();
		bundle.putBoolean("modo_normal", GameSettings.getInstance().isFastMode());
		bundle.putString("duracion", GameSettings.getInstance().getGameLength());
		bundle.putString("nivel", GameSettings.getInstance().getDifficulty());
		bundle.putString("resultado", String.valueOf(estado.getPosicion(ganador)));
		bundle.putInt("monedas", monedas);
		analytics.logEvent("fin_partida", bundle);

		String textoGanador = null;
		int resId = R.drawable.fondo_perder;
		switch (estado.getPosicion(ganador)) {
			case 1:
				textoGanador = "¡" + ganador.getName() + " queda primero!";
				resId = R.drawable.fondo_ganar;
				break;
			case 2:
				textoGanador = ganador.getName() + " queda segundo";
				resId = R.drawable.fondo_medio;
				break;
			case 3:
				textoGanador = ganador.getName() + " queda tercero";
				resId = R.drawable.fondo_medio;
				break;
			case 4:
				textoGanador = ganador.getName() + " queda cuarto";
				break;
			case 5:
				textoGanador = ganador.getName() + " queda último";
				break;
			default:
				resId = 0;
				break;
		}
		// Bankruptcy is added to the position text.
		if (estado.estaEnBancarrota(ganador)) {
			textoGanador += " y en bancarrota";
		}
		// Advertencia
		boolean advertenciaEnviada = evento.faltanJugadores();
		if (advertenciaEnviada) {
			Toast toast = Toast
					.makeText(
							this,
							"No hay jugadores suficientes para continuar la partida",
							velocidad * 18);
			toast.show();
		}


		// Comprobamos si se ha alcanzado el récord de saldo de esta duración de partida
		String duracionPartida = GameSettings.getInstance().getGameLength();
		switch (duracionPartida) {
			case "Corta":
				if (monedas > estadisticas.saldoMaximoCorta) {
					estadisticas.saldoMaximoCorta = monedas;
					estadisticas.sincronizado = false;
				}
				break;
			case "Normal":
				if (monedas > estadisticas.saldoMaximoNormal) {
					estadisticas.saldoMaximoNormal = monedas;
					estadisticas.sincronizado = false;
				}
				break;
			case "Larga":
				if (monedas > estadisticas.saldoMaximoLarga) {
					estadisticas.saldoMaximoLarga = monedas;
					estadisticas.sincronizado = false;
				}
				break;
		}
		// Only games finished without bankruptcy add points and count towards placings. Larga at
		// level 2 in first place adds 18 and the text 18 puntos más al julepómetro.
		if (!estado.estaEnBancarrota(ganador)) {
			int puntosExtra = puntosJulepometro(estado.getPosicion(ganador));
			estadisticas.julepometro = estadisticas.julepometro + puntosExtra;
			estadisticas.sincronizado = false;
			if (puntosExtra == 1) {
				textoGanador += "\n" + puntosExtra + " punto más al julepómetro.";
			} else if (puntosExtra > 1) {
				textoGanador += "\n" + puntosExtra + " puntos más al julepómetro.";
			}
			// Solo se contabilizan las partidas sin bancarrota
			if (estado.getPosicion(ganador) == 1) {
				estadisticas.victoriasPendientes++;
				estadisticas.partidasPrimero++;
				switch (duracionPartida) {
					case "Corta":
						estadisticas.cortaPrimero++;
						break;
					case "Normal":
						estadisticas.normalPrimero++;
						break;
					case "Larga":
						estadisticas.largaPrimero++;
						break;
				}
			} else if (estado.getPosicion(ganador) == 2) {
				estadisticas.partidasSegundo++;
				switch (duracionPartida) {
					case "Corta":
						estadisticas.cortaSegundo++;
						break;
					case "Normal":
						estadisticas.normalSegundo++;
						break;
					case "Larga":
						estadisticas.largaSegundo++;
						break;
				}
			} else if (estado.getPosicion(ganador) == 3) {
				estadisticas.partidasTercero++;
				switch (duracionPartida) {
					case "Corta":
						estadisticas.cortaTercero++;
						break;
					case "Normal":
						estadisticas.normalTercero++;
						break;
					case "Larga":
						estadisticas.largaTercero++;
						break;
				}
			} else if (estado.getPosicion(ganador) == 4) {
				estadisticas.partidasCuarto++;
				switch (duracionPartida) {
					case "Corta":
						estadisticas.cortaCuarto++;
						break;
					case "Normal":
						estadisticas.normalCuarto++;
						break;
					case "Larga":
						estadisticas.largaCuarto++;
						break;
				}
			} else if (estado.getPosicion(ganador) == 5) {
				estadisticas.partidasUltimo++;
				switch (duracionPartida) {
					case "Corta":
						estadisticas.cortaUltimo++;
						break;
					case "Normal":
						estadisticas.normalUltimo++;
						break;
					case "Larga":
						estadisticas.largaUltimo++;
						break;
				}
			}
		}

		guardarLogros();

		// Mostramos un cuadro de dialogo y saldremos de la partida
		LayoutInflater li = LayoutInflater.from(getBaseContext());
		final View fondoGanador = li.inflate(R.layout.layout_fin_partida,
				mesa, false);

		TextView infoGanador = (TextView) fondoGanador.findViewById(R.id.texto_resultado);
		infoGanador.setText(textoGanador);
		ImageView imagen = (ImageView) fondoGanador.findViewById(R.id.fondo);
		imagen.setImageResource(resId);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Fin de la partida")
				.setView(fondoGanador).setCancelable(false)
				.setPositiveButton(R.string.ok, (dialog1, whichButton) -> onFinPartidaOk(dialog1, whichButton))
				.create();

		// Winners hear R.raw.gana; bankrupt, fourth or last hear R.raw.pierde; second and third
		// get no sound.
		if (!advertenciaEnviada) {
			if (!this.isFinishing()) {
				dialog.show();
			}
			if (estado.getGanadores().contains(ganador)) {
				reproducirSonido(7);
			} else if (estado.estaEnBancarrota(ganador) || estado.getPosicion(ganador) == 4
					|| estado.getPosicion(ganador) == 5) {
				reproducirSonido(8);
			}
		} else {
			// Esperamos a mostrarlo hasta que se haya visto la advertencia
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mostrarFinHito(dialog, estado, ganador);
				}
			}, 1000);
		}
	}

	/**
	 * Like the bankruptcy exit, this uses the 50,000 ms threshold, then finishes.
	 */
	private void onFinPartidaOk(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int whichButton) {
		// Mostrar anuncio si ha pasado el tiempo suficiente
		if (puedeMostrarAnuncio(false) && anuncio != null) {
			mostrarAnuncio();
		} else {
			finish();
		}
	}

	/**
	 * Delayed twin of the immediate dialog path in procesarFinPartida.
	 */
	private void mostrarFinHito(AlertDialog dialog, GameTable estado, Player ganador) {
		if (!this.isFinishing()) {
			dialog.show();
		}
		if (estado.getGanadores().contains(ganador)) {
			reproducirSonido(7);
		} else if (estado.estaEnBancarrota(ganador) || estado.getPosicion(ganador) == 4
				|| estado.getPosicion(ganador) == 5) {
			reproducirSonido(8);
		}
	}

	// Indica si hay que mostrar un anuncio o no
	private boolean puedeMostrarAnuncio(boolean jugando) {
		if (sinAnuncios) {
			return false;
		}
		// Tiempo mínimo de juego en la sesión para mostrar el anuncio
		long tiempoFalta = jugando ? tiempoEspera : 50000;
		Date date = new Date();
		long tiempoTotal = tiempoJugado + (date.getTime() - fechaInicioSesion.getTime());

		if (tiempoTotal > tiempoFalta) {
			return true;
		} else {
			return false;
		}
	}

	// Muestra el anuncio si existe
	private void mostrarAnuncio() {
		if (!sinAnuncios) {
			if (anuncio != null) {
				anuncio.show(DranedorActivity.this);
			}
		}
	}

	// Continúa la partida cuando se cierra el anuncio
	private void continuarTrasAnuncio() {
		if (partidaEnCurso) {
			avanzar();
		} else {
			// La partida ha terminado, salimos
			finish();
		}
	}

	/**
	 * Runs the whole onCreate, including super.onCreate. Instance state takes priority over the
	 * save file, and missing saved platos and repartidor default to 1. Positions and the game wait
	 * for the first layout, and the listener removes itself so that happens once.
	 */
	private void iniciarJuego(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dranedor);

		// Inicializamos el Analytics
		analytics = FirebaseAnalytics.getInstance(this);

		estadisticas = new GameStats();
		estadisticas.load(this);

		// Con más de 50 sesiones se reduce la espera entre anuncios
		SharedPreferences shp = this.getSharedPreferences("init", MODE_PRIVATE);
		int sesiones = shp.getInt("sesiones", 0);
		// Players with more than 50 sessions get a 190,000 ms wait instead of 210,000.
		if (sesiones > 50) {
			tiempoEspera = 190000;
		}

		Intent intent = getIntent();

		// Indica si hay que conectar con Google
		conectado = intent.getBooleanExtra("ixrabex.dranedor.conectar", false);
		// Indica si la versión del juego tiene anuncios o no
		sinAnuncios = intent.getBooleanExtra("ixrabex.dranedor.sin_anuncios", false);
		if (conectado) {
			clienteGoogle = GoogleSignIn.getClient(this,
					new GoogleSignInOptions.Builder(
							GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
							.build());
		}

		partidaRestaurada = false;
		// Partida guardada en el estado de la instancia
		if (savedInstanceState != null) {
			platosRestaurados = savedInstanceState
					.getInt("ixrabex.dranedor.platos_fin_partida");
			repartidorRestaurado = savedInstanceState
					.getInt("ixrabex.dranedor.repartidor_partida");
			monedasRestauradas = savedInstanceState
					.getIntArray("ixrabex.dranedor.monedas_partida");
			bancarrotasRestauradas = savedInstanceState
					.getBooleanArray("ixrabex.dranedor.bancarrotas_partida");
			partidaRestaurada = true;
		}
		if (!partidaRestaurada) {
			// Recuperamos la partida grabada en las preferencias
			SharedPreferences juego = getSharedPreferences("DranedorSaveGameFILE", MODE_PRIVATE);
			boolean grabada = juego.getBoolean("partida_grabada", false);
			if (grabada) {
				platosRestaurados = juego.getInt("platos", 1);
				repartidorRestaurado = juego.getInt("repartidor", 1);
				monedasRestauradas = new int[6];
				monedasRestauradas[0] = juego.getInt("monedas0", 0);
				monedasRestauradas[1] = juego.getInt("monedas1", 0);
				monedasRestauradas[2] = juego.getInt("monedas2", 0);
				monedasRestauradas[3] = juego.getInt("monedas3", 0);
				monedasRestauradas[4] = juego.getInt("monedas4", 0);
				monedasRestauradas[5] = juego.getInt("monedas5", 0);
				bancarrotasRestauradas = new boolean[5];
				bancarrotasRestauradas[0] = juego.getBoolean("bancarrota0", false);
				bancarrotasRestauradas[1] = juego.getBoolean("bancarrota1", false);
				bancarrotasRestauradas[2] = juego.getBoolean("bancarrota2", false);
				bancarrotasRestauradas[3] = juego.getBoolean("bancarrota3", false);
				bancarrotasRestauradas[4] = juego.getBoolean("bancarrota4", false);
				partidaRestaurada = true;
			}
		}

		aleatorio = new Random();
		handler = new Handler();
		iniciarVistas();

		// Las posiciones se calculan cuando el layout ya tiene tamaño
		tapeteView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				tapeteView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				calcularPosiciones();
				iniciarPartida();
			}
		});
	}

	/**
	 * When signed in, each pending achievement flag is unlocked and cleared, and pending win and
	 * julepe counts are added to each counter achievement and zeroed. Leaderboards get the current
	 * totals, and the stats are marked synced and saved. Without an account the stats are only
	 * saved, keeping pending flags for a later sync.
	 */
	private void guardarLogros() {
		if (conectado
				&& GoogleSignIn.getLastSignedInAccount(this)
				!= null) {
			GoogleSignInAccount account = GoogleSignIn
					.getLastSignedInAccount(this);
			if (account != null) {
				// Los avisos de Google Play se muestran sobre la mesa
				ClienteJuegos.general(this, account)
						.setVistaAvisos(findViewById(R.id.mesa));
				// Desbloqueamos los logros pendientes
				if (estadisticas.logroRachaCinco) {
					ClienteJuegos.logros(this, account).desbloquear(
							getString(R.string.hito_racha_cinco));
					estadisticas.logroRachaCinco = false;
				}
				if (estadisticas.logroRachaDiez) {
					ClienteJuegos.logros(this, account).desbloquear(
							getString(R.string.hito_racha_diez));
					estadisticas.logroRachaDiez = false;
				}
				if (estadisticas.logroRachaVeinte) {
					ClienteJuegos.logros(this, account).desbloquear(
							getString(R.string.hito_racha_veinte));
					estadisticas.logroRachaVeinte = false;
				}
				if (estadisticas.logroRachaFallosCinco) {
					ClienteJuegos.logros(this, account).desbloquear(
							getString(R.string.hito_racha_fallos_cinco));
					estadisticas.logroRachaFallosCinco = false;
				}
				if (estadisticas.logroJugarCincoRondas) {
					ClienteJuegos.logros(this, account).desbloquear(
							getString(R.string.hito_jugar_cinco_rondas));
					estadisticas.logroJugarCincoRondas = false;
				}
				if (estadisticas.logroNoJugarCuatroRondas) {
					ClienteJuegos.logros(this, account).desbloquear(
							getString(R.string.hito_nojugar_cuatro_rondas));
					estadisticas.logroNoJugarCuatroRondas = false;
				}
				if (estadisticas.logroGanarTodasBazas) {
					ClienteJuegos.logros(this, account).desbloquear(
							getString(R.string.hito_ganar_todas_bazas));
					estadisticas.logroGanarTodasBazas = false;
				}
				if (estadisticas.logroGanarCienMonedas) {
					ClienteJuegos.logros(this, account).desbloquear(
							getString(R.string.hito_ganar_cien_monedas_ronda));
					estadisticas.logroGanarCienMonedas = false;
				}
				if (estadisticas.logroPerderSetentaMonedas) {
					ClienteJuegos.logros(this, account).desbloquear(
							getString(R.string.hito_perder_setenta_monedas_ronda));
					estadisticas.logroPerderSetentaMonedas = false;
				}
				if (estadisticas.logroBancarrota) {
					ClienteJuegos.logros(this, account).desbloquear(
							getString(R.string.hito_bancarrota));
					estadisticas.logroBancarrota = false;
				}
				if (estadisticas.logroPerderMesa) {
					ClienteJuegos.logros(this, account).desbloquear(
							getString(R.string.hito_perder_mesa));
					estadisticas.logroPerderMesa = false;
				}
				if (estadisticas.victoriasPendientes > 0) {
					ClienteJuegos.logros(this, account).incrementar(
							getString(R.string.hito_ganar_diez_partidas),
							estadisticas.victoriasPendientes);
					ClienteJuegos.logros(this, account).incrementar(
							getString(R.string.hito_ganar_cincuenta_partidas),
							estadisticas.victoriasPendientes);
					ClienteJuegos.logros(this, account).incrementar(
							getString(R.string.hito_ganar_doscientas_partidas),
							estadisticas.victoriasPendientes);
					ClienteJuegos.logros(this, account).incrementar(
							getString(R.string.hito_ganar_mil_partidas),
							estadisticas.victoriasPendientes);
					estadisticas.victoriasPendientes = 0;
				}
				if (estadisticas.julepesPendientes > 0) {
					ClienteJuegos.logros(this, account).incrementar(
							getString(R.string.hito_cuarenta_julepes),
							estadisticas.julepesPendientes);
					ClienteJuegos.logros(this, account).incrementar(
							getString(R.string.hito_doscientos_julepes),
							estadisticas.julepesPendientes);
					ClienteJuegos.logros(this, account).incrementar(
							getString(R.string.hito_mil_julepes),
							estadisticas.julepesPendientes);
					ClienteJuegos.logros(this, account).incrementar(
							getString(R.string.hito_cincomil_julepes),
							estadisticas.julepesPendientes);
					estadisticas.julepesPendientes = 0;
				}
				if (estadisticas.julepometro > 0) {
					ClienteJuegos.clasificaciones(this, account).enviarPuntuacion(
							getString(R.string.marcador_julepometro),
							estadisticas.julepometro);
				}
				if (estadisticas.julepesDados > 0) {
					ClienteJuegos.clasificaciones(this, account).enviarPuntuacion(
							getString(R.string.marcador_julepes_dados),
							estadisticas.julepesDados);
				}
				if (estadisticas.saldoMaximoCorta > 0) {
					ClienteJuegos.clasificaciones(this, account).enviarPuntuacion(
							getString(R.string.marcador_saldo_corta),
							estadisticas.saldoMaximoCorta);
				}
				if (estadisticas.saldoMaximoNormal > 0) {
					ClienteJuegos.clasificaciones(this, account).enviarPuntuacion(
							getString(R.string.marcador_saldo_normal),
							estadisticas.saldoMaximoNormal);
				}
				if (estadisticas.saldoMaximoLarga > 0) {
					ClienteJuegos.clasificaciones(this, account).enviarPuntuacion(
							getString(R.string.marcador_saldo_larga),
							estadisticas.saldoMaximoLarga);
				}
				// Grabamos las estadisticas
				estadisticas.sincronizado = true;
				estadisticas.save(this);
			}
		} else {
			estadisticas.save(this);
		}
	}

	// Guarda el estado de la partida para poder restaurarla
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("ixrabex.dranedor.platos_fin_partida", platosRestantes);
		outState.putInt("ixrabex.dranedor.repartidor_partida", repartidor);
		int[] marcador = new int[6];
		// Al repartidor se le devuelve la puesta del plato, que se descuenta del plato
		for (int i = 0; i < 5; i++) {
			if (enBancarrota[i]) {
				marcador[i] = 0;
			} else {
				// A dealer showing 40 coins with a table size of 5 is saved as 45, and a plate of
				// 25 is saved as 20.
				if (i == repartidor) {
					marcador[i] = marcadorJugadores.getMonedas(i) + GameSettings.getInstance().getTableSize();
				} else {
					marcador[i] = marcadorJugadores.getMonedas(i);
				}
			}
		}
		// El marcador del plato
		marcador[5] = marcadorJugadores.getPlato() - GameSettings.getInstance().getTableSize();
		outState.putIntArray("ixrabex.dranedor.monedas_partida", marcador);
		outState.putBooleanArray("ixrabex.dranedor.bancarrotas_partida", enBancarrota);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		iniciarJuego(savedInstanceState);
	}

	// Botón físico back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Con back se pregunta si se quiere abandonar la partida
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (!this.isFinishing() && partidaEnCurso) {
				dialogoAbierto = true;
				dialogoBloqueado = true;
				String textoMensaje = (String) this.getResources().getText(R.string.really_quit);

				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.quit)
						.setMessage(textoMensaje)
						.setNegativeButton(R.string.salir,
								(dialog, whichButton) -> {
									abandonarPartida(dialog,
											whichButton);
								})
						.setPositiveButton(R.string.cancelar,
								(dialog, whichButton) -> {
									cancelarSalir(dialog, whichButton);
								})
						.setOnCancelListener(dialog -> cancelarSalirDialogo(dialog)).show();
			}
			return true; // true = ya hecho
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rotation is animated only when the current angle, cut to an int, differs from the target.
	 */
	private void animarCarta(final CardImageView vistaCarta, final int[] destino, final int rotacion, final int duracion) {
		if ((int) vistaCarta.getRotation() == rotacion) {
			vistaCarta.animate().setDuration(duracion).x(destino[0]).y(destino[1]);
		} else {
			vistaCarta.animate().setDuration(duracion).rotation(rotacion).x(destino[0]).y(destino[1]);
		}
	}

	/**
	 * Volume follows the music stream level: level 7 of 15 plays at about 0.47 on both channels,
	 * at priority 1, with no loop, at normal speed.
	 */
	private void reproducirSonido(int sonido) {
		if (sonidoActivo) {
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			float volumen = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			soundPool.play(soundIds[sonido], volumen, volumen, 1, 0, 1.0f);
		}
	}

	/**
	 * Highlights the human's playable cards and waits for the hand's callback to continue.
	 */
	private void mostrarCambioTurno(EventoCambioTurno evento) {
		marcadorJugadores.marcarTurno(0, false);
		// Sonido turno
		reproducirSonido(3);
		manoJugador.highlightMatches(evento.getCartas(), evento.getOpciones(), this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Contamos el tiempo que hemos estado jugando
		Date fechaFinSesion = new Date();
		long tiempoSesion = fechaFinSesion.getTime() - fechaInicioSesion.getTime();
		tiempoJugado += tiempoSesion;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (conectado) {
			// Al recuperar la sesión se sincronizan las estadísticas pendientes
			clienteGoogle.silentSignIn().addOnCompleteListener(DranedorActivity.this, this::alCambiarSesion);
		}
		// Indicamos cuando comienza nuestro tiempo de sesion
		fechaInicioSesion = new Date();
	}

	/**
	 * Pushes pending statistics only when sign-in succeeded and something changed since the last
	 * sync.
	 */
	private void alCambiarSesion(Task<GoogleSignInAccount> sesion) {
		if (sesion.isSuccessful()) {
			if (!estadisticas.estaSincronizado()) {
				guardarLogros();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		activo = true;
		// Si el usuario no tiene un diálogo abierto se reanuda el juego
		if (!dialogoBloqueado) {
			dialogoAbierto = false;
		}
		// Mantener la pantalla encendida durante la partida
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onStop() {
		super.onStop();
		activo = false;
		dialogoAbierto = true;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Si cerramos la aplicación dejamos guardada la partida
		if (partida != null && partidaEnCurso) {
			SharedPreferences juego = getSharedPreferences("DranedorSaveGameFILE", MODE_PRIVATE);
			SharedPreferences.Editor editor = juego.edit();
			editor.putBoolean("partida_grabada", true);
			int[] monedas = new int[6];
			for (int i = 0; i < 5; i++) {
				if (enBancarrota[i]) monedas[i] = 0;
				else if (i == repartidor) {
					monedas[i] = marcadorJugadores.getMonedas(i)
							+ GameSettings.getInstance().getTableSize();
				} else {
					monedas[i] = marcadorJugadores.getMonedas(i);
				}
			}
			monedas[5] = marcadorJugadores.getPlato() - GameSettings.getInstance().getTableSize();
			editor.putInt("platos", platosRestantes);
			editor.putInt("repartidor", repartidor);
			editor.putInt("monedas0", monedas[0]);
			editor.putInt("monedas1", monedas[1]);
			editor.putInt("monedas2", monedas[2]);
			editor.putInt("monedas3", monedas[3]);
			editor.putInt("monedas4", monedas[4]);
			editor.putInt("monedas5", monedas[5]);
			editor.putBoolean("bancarrota0", enBancarrota[0]);
			editor.putBoolean("bancarrota1", enBancarrota[1]);
			editor.putBoolean("bancarrota2", enBancarrota[2]);
			editor.putBoolean("bancarrota3", enBancarrota[3]);
			editor.putBoolean("bancarrota4", enBancarrota[4]);
			editor.apply();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when the screen closes before its first layout, which creates the sounds.
		if (soundPool != null) {
			soundPool.release();
		}
	}
}
