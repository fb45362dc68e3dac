/*
 * Drives the game's start menu: one click handler serves every button, and the buttons stay
 * disabled under a waiting overlay while cargando, esperandoLogin or pendienteDialogos is set.
 * onCreate starts Play Billing, whose callback chain ends in guardarEstadoCompra; onResume starts
 * a silent Google sign-in, whose callback loads local stats and walks a chain of leaderboard reads
 * that raise local records. Either path, or a 3-second timer on manejador, reaches
 * mostrarDialogosInicio. It asks for privacy consent first, then shows one startup dialog and
 * re-enables the menu. Interstitial ads are cached and shown before the game at a
 * session-dependent chance unless the no-ads subscription is active.
 */
package ixrabex.dranedor.actividades;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import ixrabex.dranedor.R;
import ixrabex.dranedor.util.PlanNotificacionService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import juegos.AnnotatedData;
import juegos.ClienteJuegos;
import marcadores.Puntuacion;
import dranedor.game.GameSettings;
import presentacion.Presentacion;

/**
 * The activity is its own View.OnClickListener, so onCreate registers this one instance on every
 * id in botonesMenu and onClick dispatches by view id.
 */
public class InicioActivity extends Activity implements View.OnClickListener {

    /**
     * Built in onCreate with games sign-in options. It serves silent sign-in in onResume, the
     * interactive intent on boton_signin and signOut in cerrarSesion.
     */
    private GoogleSignInClient clienteLogin = null;
    /**
     * Set only by cerrarSesion. Once true, onResume no longer attempts silent sign-in, so a user
     * who signed out is not signed back in automatically on returning to this screen.
     */
    private boolean loginIniciado = false;
    /**
     * Becomes true only after the billing chain has found the subscription product and read the
     * purchases. boton_sin_anuncios refuses to launch a purchase while it is false, and a lost
     * service connection clears it.
     */
    private boolean facturacionLista = false;
    /**
     * Whether the no-ads subscription applies, either confirmed by the store or taken from the
     * cached counter in guardarEstadoCompra. It suppresses ad loading and showing, hides the
     * purchase button and is passed as an extra to the game and stats screens.
     */
    private boolean sinAnuncios = false;

    /**
     * Created in onCreate, so posted work runs on the UI thread. Billing and sign-in callbacks
     * post view and dialog work through it, and both mostrarDialogosInicio and onStop clear every
     * pending message on it.
     */
    private Handler manejador;

    // Ids de todos los botones del menú
    final static private int[] botonesMenu = {
            R.id.boton_sin_anuncios,
            R.id.boton_jugar,
            R.id.boton_clasif,
            R.id.boton_hitos,
            R.id.boton_estad,
            R.id.boton_conectar,
            R.id.boton_novedades,
            R.id.boton_config,
            R.id.boton_tut,
            R.id.boton_signin,
            R.id.boton_signout,
            R.id.boton_privacidad
    };

    // Estado de cargando/conectando/pendiente de diálogos
    private boolean cargando, esperandoLogin, pendienteDialogos;

    // Para mostrar novedades
    private boolean mostrarNovedades, mostrarOtrosJuegos, consentimientoMostrado;

    // Estadísticas de la partida
    private GameStats estadisticas;
    /**
     * Set when a leaderboard value beats a local record during the sync chain. guardarPartida
     * saves the stats only when it is true and then resets it.
     */
    private boolean estadisticasModificadas;

    // Caché de anuncios
    private boolean anunciosListos; // Anuncios inicializados o no?
    /**
     * Holds the loaded ad until it is shown or fails to show, after which it is cleared, so each
     * loaded ad is used once.
     */
    private InterstitialAd anuncioIntersticial;
    /**
     * Load time of anuncioIntersticial. It is read only when the ad is non-null, because it stays
     * null until the first successful load.
     */
    private Date fechaAnuncio;

    // Estadísticas para la analítica
    private int sesiones;
    /**
     * Logs the login, tutorial_begin and consentimiento events.
     */
    private FirebaseAnalytics analytics;

    // Facturación
    private BillingClient facturacion;
    /**
     * Product details for the no-ads subscription, as found by the billing chain. They are needed
     * to build the purchase flow and stay null if the store did not list the product.
     */
    private SkuDetails detallesSinAnuncios;

    // Habilita o deshabilita los botones del menú según el estado de carga y de conexión
    private void actualizarBotones() {
        // Any of the three pending flags keeps every menu button disabled under the screen_wait
        // overlay. The individual buttons keep whatever visibility they had.
        if (cargando || esperandoLogin || pendienteDialogos) {
            findViewById(R.id.screen_wait).setVisibility(View.VISIBLE);
            for (int id : InicioActivity.botonesMenu)
                findViewById(id).setEnabled(false);
        } else {
            for (int id : InicioActivity.botonesMenu)
                findViewById(id).setEnabled(true);
            // The loop above has just re-enabled this button, so for an ad-free user it must be
            // disabled and hidden again here.
            if (sinAnuncios) {
                findViewById(R.id.boton_sin_anuncios).setEnabled(false);
                findViewById(R.id.boton_sin_anuncios).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.boton_sin_anuncios).setEnabled(true);
                findViewById(R.id.boton_sin_anuncios).setVisibility(View.VISIBLE);
            }
            // Sign-in state is re-read from the last signed-in account on each call, so the
            // sign-in and sign-out controls swap without any stored flag.
            if (estaConectado()) {
                findViewById(R.id.boton_signin).setVisibility(View.INVISIBLE);
                findViewById(R.id.texto_registrarse).setVisibility(View.INVISIBLE);
                findViewById(R.id.boton_signout).setVisibility(View.VISIBLE);
                findViewById(R.id.texto_registrado).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.boton_signin).setVisibility(View.VISIBLE);
                findViewById(R.id.texto_registrarse).setVisibility(View.VISIBLE);
                findViewById(R.id.boton_signout).setVisibility(View.INVISIBLE);
                findViewById(R.id.texto_registrado).setVisibility(View.INVISIBLE);
            }
            findViewById(R.id.screen_wait).setVisibility(View.INVISIBLE);
        }
    }

    // Carga un anuncio para mostrar en la transición hacia el juego
    // siempre que la carga de anuncios esté ya inicializada y no expirada
    private void cargarAnuncio() {
        // Does nothing until MobileAds.initialize has called back through alInicializarAnuncios,
        // or once the user is ad-free. An earlier call from onResume is simply repeated by that
        // callback.
        if ((!this.anunciosListos) || this.sinAnuncios) return;

        // Reloads when no ad is cached or the cached one is over 1800000 ms old; an ad loaded 31
        // minutes ago is replaced. The null test comes first, so fechaAnuncio is never read while
        // it is still unset.
        if ((this.anuncioIntersticial == null) || (new Date().getTime() - this.fechaAnuncio.getTime() > 1800000L)) { // 1800000L = media hora
            AdRequest anuncioReq = new AdRequest.Builder().build();
            InterstitialAd.load(this, (String) this.getResources().getText(R.string.ad_inicio_int_unit_id), anuncioReq, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // The load completes asynchronously, and the time is stamped here so the age
                    // check above measures from the successful load.
                    anuncioIntersticial = interstitialAd;
                    fechaAnuncio = new Date();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    anuncioIntersticial = null;
                }
            });
        }
    }

    // Nos conectamos a los juegos para comprobar las marcas y actualizar
    // las estadísticas locales si procede (marcas mejores)
    private void sincronizarPuntuaciones() {
        // Cargamos las estadísticas locales
        this.estadisticas = new GameStats();
        // Local stats are loaded before the account check, so estadisticas is set even when nobody
        // is signed in. nuevaPartida loads them itself if this has not run.
        this.estadisticas.load(this);

        // Obtenemos la cuenta conectada
        this.estadisticasModificadas = false;
        GoogleSignInAccount cuenta = GoogleSignIn.getLastSignedInAccount(this);

        // En principio, no deberíamos llegar aquí sin tener cuenta conectada
        if (cuenta != null) {
            // Starts a sequential chain in which each callback merges the score requested by the
            // previous step and then requests the next. The order is actualizarJulepesDados,
            // actualizarSaldoCorta, actualizarSaldoNormal, actualizarSaldoLarga, then
            // guardarPartida, which saves once at the end. Any ApiException ends the chain without
            // saving.
            final InicioActivity activity = this;

            // Obtenemos el cliente para las clasificaciones y pedimos la primera marca
            ClienteJuegos.clasificaciones(this, cuenta).cargarMarcaJugador(this.getString(R.string.marcador_julepometro), 2, 0).addOnCompleteListener(resultado -> activity.actualizarJulepesDados(cuenta, resultado));
        }
    }

    /**
     * Applies or caches the subscription state and, with ocultarCargando, ends the billing wait.
     * With fallo false the store answered: ad-free stores 4 under "val", otherwise the key is
     * removed. With fallo true a cached value from 1 to 4 keeps sinAnuncios true and is
     * decremented. Trace: 4 is stored, four failed starts read 4, 3, 2 and 1 and keep ads off, and
     * the fifth reads 0 and turns ads back on.
     */
    private void guardarEstadoCompra(boolean fallo, boolean ocultarCargando) {
        SharedPreferences.Editor editorPreferencias;
        SharedPreferences preferencias = this.getSharedPreferences("DranedorConfigFILE", MODE_PRIVATE);

        // Guardamos en caché el estado de la suscripción para cuando la tienda no responda
        editorPreferencias = preferencias.edit();
        if (!fallo) {
            if (sinAnuncios)
                editorPreferencias.putInt("val", 4);
            else
                editorPreferencias.remove("val");
        } else {
            // La tienda no respondió: usamos el estado guardado, que caduca tras varios usos
            int alturaNieve = preferencias.getInt("val", -1);
            // A missing key reads as -1, and both -1 and 0 take the else branch, so without a
            // cache ads stay on.
            if ((alturaNieve > 0) && (alturaNieve < 5)) {
                sinAnuncios = true;
                editorPreferencias.putInt("val", alturaNieve - 1);
            } else {
                sinAnuncios = false;
                editorPreferencias.remove("val");
            }
        }
        editorPreferencias.apply();

        if (ocultarCargando) {
            cargando = false;
            // If sign-in is still pending, alIniciarSesion posts the dialogs once it sees cargando
            // false, so nothing is posted from here.
            if (!esperandoLogin) {
                // Si la spinner ya no se está mostrando, oculta el botón de quitar anuncios
                // (si el usuario ya lo ha pagado) y muestra los diálogos pendientes
                final InicioActivity activity = this;
                // Posted through manejador so the dialog work runs on the UI thread in a later
                // message, after this billing callback has returned.
                manejador.post(() -> activity.mostrarDialogosInicio() );
            }
        }
    }


    /**
     * The flag lives in the DranedorSaveGameFILE preferences. nuevaPartida clears it, so a
     * declined recovery is not offered again.
     */
    private boolean hayPartidaGuardada() {
        final SharedPreferences preferencias = this.getSharedPreferences("DranedorSaveGameFILE", MODE_PRIVATE);
        return (preferencias.getBoolean("partida_grabada", false));
    }

    // Inicia el cliente de facturación y comprueba si el usuario ha pagado por quitar los anuncios
    private void iniciarFacturacion() {
        // The chain is startConnection, a details query for the subscription, a purchases query,
        // then an acknowledgement if needed. Each outcome of that chain reaches
        // guardarEstadoCompra with ocultarCargando true: success with fallo false, any failure
        // with fallo true. So cargando is cleared once the store answers.
        final InicioActivity activity = this;
        // Purchases made later through launchBillingFlow in onClick are delivered to
        // procesarCompras through this listener.
        PurchasesUpdatedListener recResultado = (resultado, compras) -> activity.procesarCompras(resultado, compras);

        BillingClient.Builder c = BillingClient.newBuilder(this);
        this.facturacion = c.setListener(recResultado).enablePendingPurchases().build();

        this.facturacion.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult resultado) {
                if (resultado.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Ok, podemos operar con la tienda, la facturación está lista
                    List<String> skuALista = new ArrayList<String>();
                    // The query names only the no-ads subscription id, queried with type "subs".
                    skuALista.add("dranedor.ixrabex.subs.quitar_anuncios");

                    SkuDetailsParams.Builder c = SkuDetailsParams.newBuilder();
                    c.setSkusList(skuALista).setType("subs");
                    activity.facturacion.querySkuDetailsAsync(c.build(), (resultado1, skuDetailsList) -> geConsultaDetallesSku(resultado1, skuDetailsList));
                } else {
                    activity.facturacionLista = false;
                    activity.guardarEstadoCompra(true, true);
                }
            }

            private void geConsultaDetallesSku(BillingResult resultado, List<SkuDetails> skuDetailsList) {
                if (resultado.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    activity.detallesSinAnuncios = null;
                    // The returned list is searched by id rather than assumed to hold one entry. A
                    // null or non-matching list leaves detallesSinAnuncios null, which is handled
                    // like a store failure and falls back to the cached state.
                    if (skuDetailsList != null)
                        for (SkuDetails skuDetail : skuDetailsList)
                            if (skuDetail.getSku().equals("dranedor.ixrabex.subs.quitar_anuncios")) {
                                activity.detallesSinAnuncios = skuDetail;
                                break;
                            }

                    if (activity.detallesSinAnuncios == null) {
                        activity.facturacionLista = false;
                        activity.guardarEstadoCompra(true, true);
                    } else {
                        // Purchases are queried only after the product is found, so whenever
                        // facturacionLista becomes true, detallesSinAnuncios is already non-null.
                        activity.facturacion.queryPurchasesAsync("subs", (resultado1, list) -> comprobarSiEstaPagado(resultado1, list));
                    }
                } else {
                    activity.facturacionLista = false;
                    activity.guardarEstadoCompra(true, true);
                }
            }

            // Responde si ha pagado o no al consultar la base de datos de la tienda
            private void comprobarSiEstaPagado(BillingResult resultado, List<Purchase> compras) {
                if (resultado.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only purchases in the PURCHASED state count; pending ones are skipped. If
                    // nothing matches, the user is recorded as not ad-free with fallo false, which
                    // also removes the cached counter.
                    for (Purchase compra : compras) {
                        if (compra.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            ArrayList<String> skuComprado = compra.getSkus();
                            for (String sku : skuComprado)
                                if (sku.equals("dranedor.ixrabex.subs.quitar_anuncios")) {
                                    // An unacknowledged subscription is acknowledged first, and
                                    // ads are removed only when alReconocerSuscripcion sees OK. An
                                    // already acknowledged subscription removes ads at once.
                                    if (!compra.isAcknowledged()) {
                                        // Obligatorio reconocer la compra (una vez por compra, a ser posible)
                                        AcknowledgePurchaseParams.Builder c = AcknowledgePurchaseParams.newBuilder();
                                        c.setPurchaseToken(compra.getPurchaseToken());

                                        AcknowledgePurchaseParams ra = c.build();
                                        activity.facturacion.acknowledgePurchase(ra, resultado1 -> alReconocerSuscripcion(resultado1));
                                    } else {
                                        activity.sinAnuncios = true;
                                        activity.facturacionLista = true;
                                        activity.guardarEstadoCompra(false, true);
                                    }
                                    // Returning here keeps the not-found path below from also
                                    // running. In the acknowledgement case that path would
                                    // otherwise end the billing wait with ads still on before the
                                    // store confirms.
                                    return;
                                }
                        }
                    }
                    activity.facturacionLista = true;
                    activity.guardarEstadoCompra(false, true);
                } else { // No pudo leer la base de datos de usuarios
                    activity.facturacionLista = false;
                    activity.guardarEstadoCompra(true, true);
                }
            }

            // Tras reconocer la suscripción, quita los anuncios si la tienda lo confirma
            private void alReconocerSuscripcion(BillingResult resultado) {
                // A failed acknowledgement is handled like an unreachable store, so the cached
                // counter decides the state.
                if (resultado.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    activity.sinAnuncios = true;
                    activity.facturacionLista = true;
                    activity.guardarEstadoCompra(false, true);
                } else {
                    activity.facturacionLista = false;
                    activity.guardarEstadoCompra(true, true);
                }
            }

            // Only facturacionLista is cleared; sinAnuncios and cargando keep their values.
            // boton_sin_anuncios then shows the store-unavailable message.
            @Override
            public void onBillingServiceDisconnected() {
                // Se perdió la conexión con el servicio de facturación
                activity.facturacionLista = false;
            }
        });
    }

    /**
     * Schedules 20 reminder alarms, each firing PlanNotificacionService with its index as the
     * notification id. The offsets accumulate 5 to 10 days per step: draws of 7, 5 and 10 give
     * days 7, 12 and 22. The last alarm therefore lands between 100 and 200 days out, always at
     * 14:00:00 local time.
     */
    private void programarNotificaciones() {
        NotificationManager administradorNotif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes notifications already posted; it does not cancel alarms.
        administradorNotif.cancelAll();

        Random generador = new Random();
        int aplazamiento = 0;
        for (int i = 0; i < 20; i++) {
            aplazamiento += 5 + generador.nextInt(6); // Entre 5 y 10 días más
            AlarmManager alarmas = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            Intent notificacionIntent = new Intent(getApplicationContext(), PlanNotificacionService.class);
            notificacionIntent.putExtra("ixrabex.dranedor.notificationId", i);

            // Request code i keeps the 20 PendingIntents distinct. On a later run the same codes
            // yield matching PendingIntents, and AlarmManager.set replaces an alarm already set
            // for the same PendingIntent, so a relaunch reschedules the set instead of adding to
            // it.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), i, notificacionIntent, PendingIntent.FLAG_IMMUTABLE);
            Calendar horaNotif = Calendar.getInstance();
            horaNotif.setTimeInMillis(System.currentTimeMillis());
            // The day offset is added before the clock fields are set, so it counts calendar days
            // from today and then pins the time of day.
            horaNotif.add(Calendar.DAY_OF_YEAR, aplazamiento);
            horaNotif.set(Calendar.HOUR_OF_DAY, 14);
            horaNotif.set(Calendar.MINUTE, 0);
            horaNotif.set(Calendar.SECOND, 0);
            alarmas.set(AlarmManager.RTC_WAKEUP, horaNotif.getTimeInMillis(), pendingIntent);
        }
    }

    // Nos dice si estamos conectados en los juegos de Google o no
    private boolean estaConectado() {
        // Any cached account counts as connected and no network check is made, so this reflects
        // the last sign-in result.
        return (GoogleSignIn.getLastSignedInAccount(this) != null);
    }

    /**
     * Third step of the chain. It receives the saldo_corta score requested by actualizarSaldoCorta
     * and raises saldoMaximoCorta if that score is higher. It then requests saldo_normal for
     * actualizarSaldoLarga.
     */
    private void actualizarSaldoNormal(GoogleSignInAccount cuenta, Task<AnnotatedData<Puntuacion>> resultado) {
        Puntuacion marcador = null;
        try {
            // getResult rethrows an API failure as ApiException. The catch returns, ending the
            // chain, so later scores are not read and nothing is saved.
            AnnotatedData<Puntuacion> instantanea = resultado.getResult(ApiException.class);
            if (instantanea != null)
                marcador = instantanea.obtener();
            if (marcador != null) {
                long marca = marcador.valor();
                // Only a higher remote score replaces the local one, and the long is narrowed to
                // int for this field.
                if (marca > this.estadisticas.saldoMaximoCorta) {
                    this.estadisticas.saldoMaximoCorta = (int) marca;
                    estadisticasModificadas = true;
                }
            }
        } catch (ApiException e) {
            return;
        }

        final InicioActivity activity = this;
        ClienteJuegos.clasificaciones(this, cuenta).cargarMarcaJugador(this.getString(R.string.marcador_saldo_normal), 2, 0).addOnCompleteListener(resultado1 -> activity.actualizarSaldoLarga(cuenta, resultado1) );
    }

    /**
     * Second step. It receives the julepes_dados score and raises julepesDados, which stays a
     * long. It then requests saldo_corta for actualizarSaldoNormal.
     */
    private void actualizarSaldoCorta(GoogleSignInAccount cuenta, Task<AnnotatedData<Puntuacion>> resultado) {
        Puntuacion marcador = null;
        try {
            AnnotatedData<Puntuacion> instantanea = resultado.getResult(ApiException.class);
            if (instantanea != null)
                marcador = instantanea.obtener();
            if (marcador != null) {
                long marca = marcador.valor();
                if (marca > this.estadisticas.julepesDados) {
                    this.estadisticas.julepesDados = marca;
                    estadisticasModificadas = true;
                }
            }
        } catch (ApiException e) {
            return;
        }

        final InicioActivity activity = this;
        ClienteJuegos.clasificaciones(this, cuenta).cargarMarcaJugador(this.getString(R.string.marcador_saldo_corta), 2, 0).addOnCompleteListener(resultado1 -> activity.actualizarSaldoNormal(cuenta, resultado1) );
    }

    // La siguiente marca es "JULEPES DADOS"
    private void actualizarJulepesDados(GoogleSignInAccount cuenta, Task<AnnotatedData<Puntuacion>> resultado) {
        // First step, fed by sincronizarPuntuaciones with the julepometro score. It then requests
        // julepes_dados for actualizarSaldoCorta.
        Puntuacion marcador = null;
        try {
            AnnotatedData<Puntuacion> instantanea = resultado.getResult(ApiException.class);
            if (instantanea != null)
                marcador = instantanea.obtener();
            if (marcador != null) {
                long marca = marcador.valor();
                // For example, a local 12 and a remote 15 set julepometro to 15 and mark the stats
                // as modified; a remote 10 leaves the 12 in place.
                if (marca > this.estadisticas.julepometro) {
                    this.estadisticas.julepometro = marca;
                    estadisticasModificadas = true;
                }
            }
        } catch (ApiException e) {
            return;
        }

        final InicioActivity activity = this;
        ClienteJuegos.clasificaciones(this, cuenta).cargarMarcaJugador(this.getString(R.string.marcador_julepes_dados), 2, 0).addOnCompleteListener(resultado1 -> activity.actualizarSaldoCorta(cuenta, resultado1) );
    }

    /**
     * Last step. It merges the saldo_larga score into saldoMaximoLarga and, if this or any earlier
     * step raised a record, saves the stats once. An early return in any earlier step skips this
     * save.
     */
    private void guardarPartida(Task<AnnotatedData<Puntuacion>> resultado) {
        Puntuacion marcador = null;
        try {
            AnnotatedData<Puntuacion> instantanea = resultado.getResult(ApiException.class);
            if (instantanea != null)
                marcador = instantanea.obtener();
            if (marcador != null) {
                long marca = marcador.valor();
                if (marca > this.estadisticas.saldoMaximoLarga) {
                    this.estadisticas.saldoMaximoLarga = (int) marca;
                    estadisticasModificadas = true;
                }
            }
        } catch (ApiException e) {
            return;
        }

        if (estadisticasModificadas) { // Grabar las nuevas marcas en el almacenamiento local
            estadisticasModificadas = false;
            this.estadisticas.save(this);
        }
    }

    // La siguiente marca es "SALDO LARGA"
    private void actualizarSaldoLarga(GoogleSignInAccount cuenta, Task<AnnotatedData<Puntuacion>> resultado) {
        // Fourth step. It receives the saldo_normal score and raises saldoMaximoNormal. It then
        // requests saldo_larga for guardarPartida.
        Puntuacion marcador = null;
        try {
            AnnotatedData<Puntuacion> instantanea = resultado.getResult(ApiException.class);
            if (instantanea != null)
                marcador = instantanea.obtener();
            if (marcador != null) {
                long marca = marcador.valor();
                if (marca > this.estadisticas.saldoMaximoNormal) {
                    this.estadisticas.saldoMaximoNormal = (int) marca;
                    estadisticasModificadas = true;
                }
            }
        } catch (ApiException e) {
            return;
        }

        final InicioActivity activity = this;
        ClienteJuegos.clasificaciones(this, cuenta).cargarMarcaJugador(this.getString(R.string.marcador_saldo_larga), 2, 0).addOnCompleteListener(resultado1 -> activity.guardarPartida(resultado1) );
    }

    /**
     * Callback for acknowledgements started from procesarCompras. Ads are turned off without
     * reading the result code, and only the in-memory flag changes, because preferences are
     * written only by guardarEstadoCompra.
     */
    private void alReconocerCompra(BillingResult resultado) {
        sinAnuncios = true;
        final InicioActivity activity = this;
        // The view refresh goes through manejador so that it runs on the UI thread.
        manejador.post(() -> activity.actualizarBotones() );
    }

    // Recibe las actualizaciones de compras de la tienda
    private void procesarCompras(BillingResult resultado, List<Purchase> compras) {
        // Handles the outcome of a purchase flow. With OK and a list, each PURCHASED entry for the
        // no-ads id is either acknowledged or applied. There is no early return here, so several
        // matching purchases are each handled.
        if ((resultado.getResponseCode() == BillingClient.BillingResponseCode.OK) && (compras != null)) {
            for (Purchase compra : compras)
                if (compra.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    ArrayList<String> skuComprado = compra.getSkus();
                    for (String sku : skuComprado)
                        if (sku.equals("dranedor.ixrabex.subs.quitar_anuncios")) {
                            if (!compra.isAcknowledged()) {
                                // Obligatorio reconocer la compra (una vez por compra, a ser posible)
                                AcknowledgePurchaseParams.Builder c = AcknowledgePurchaseParams.newBuilder();
                                c.setPurchaseToken(compra.getPurchaseToken());

                                AcknowledgePurchaseParams ra = c.build();
                                final InicioActivity activity = this;
                                facturacion.acknowledgePurchase(ra, resultado1 -> activity.alReconocerCompra(resultado1));
                            } else {
                                sinAnuncios = true;
                                final InicioActivity activity = this;
                                manejador.post(() -> activity.actualizarBotones() );
                            }
                        }
                }
        } else if (resultado.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            // Any other failure except a user cancel shows the store-unavailable dialog, and that
            // includes OK with a null list. The isFinishing check avoids building a dialog on a
            // closing activity.
            if (!this.isFinishing())
                new Builder(this).setMessage(R.string.tienda_no_disponible).setNeutralButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Cases that set i and break share the startActivity(i) at the bottom. Cases that show
     * dialogs, start flows or launch asynchronously return early. Unknown ids also return, so i is
     * never null when it is started.
     */
    public void onClick(View v) {
        Intent i = null;
        Task<Intent> intentMostrado;
        OnSuccessListener<Intent> ri;
        // Read once up front. The leaderboard and achievement cases still test it for null,
        // because estaConectado re-reads the account separately.
        GoogleSignInAccount cuenta = GoogleSignIn.getLastSignedInAccount(this);
        final InicioActivity activity = this;

        switch (v.getId()) {
            case R.id.boton_jugar:
                i = new Intent(this, DranedorActivity.class);
                i.putExtra("ixrabex.dranedor.sin_anuncios", sinAnuncios);
                i.putExtra("ixrabex.dranedor.conectar", estaConectado());

                // When an ad is due, mostrarAnuncioYLanzar starts the game itself after the ad
                // closes or fails to show, so this case must return rather than break.
                if (debeMostrarAnuncio()) {
                    mostrarAnuncioYLanzar(i);
                    return;
                }
                break;

            case R.id.boton_config:
                i = new Intent(this, ConfigActivity.class);
                break;

            case R.id.boton_privacidad:
                // The policy layout is inflated against the menu's container only to take its
                // layout parameters. attachToRoot is false, so the view ends up in the dialog
                // alone.
                ViewGroup vistaDialogo = (ViewGroup) findViewById(R.id.boton_jugar).getParent();
                View layoutConsentimiento = LayoutInflater.from(this).inflate(R.layout.layout_ver_politica, vistaDialogo, false);
                TextView tt = layoutConsentimiento.findViewById(R.id.enlace_privacidad);
                // LinkMovementMethod makes the link in the policy text respond to taps.
                tt.setMovementMethod(LinkMovementMethod.getInstance());

                String tituloUsuario = this.getResources().getString(R.string.tit_politica);
                if (!this.isFinishing())
                    new Builder(this)
                            .setTitle(tituloUsuario)
                            .setView(layoutConsentimiento)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, (dialog, id) -> cerrarPolitica(dialog, id))
                            .create().show();
                return;

            case R.id.boton_estad:
                i = new Intent(this, EstadActivity.class);
                i.putExtra("ixrabex.dranedor.sin_anuncios", sinAnuncios);
                break;

            case R.id.boton_clasif:
                if (estaConectado()) {
                    if (cuenta == null)
                        return;

                    // The intent arrives asynchronously, and abrirClasificacion starts it with
                    // request code 5001, which onActivityResult does not act on.
                    intentMostrado = ClienteJuegos.clasificaciones(this, cuenta).intentClasificaciones();

                    ri = intent -> activity.abrirClasificacion(intent);
                    intentMostrado.addOnSuccessListener(ri);
                } else {
                    if (this.isFinishing()) return;
                    new Builder(this).setMessage(R.string.clasif_no_disponible).setNeutralButton(android.R.string.ok, null).show();
                }
                return;

            case R.id.boton_hitos:
                if (estaConectado()) {
                    if (cuenta == null)
                        return;

                    intentMostrado = ClienteJuegos.logros(this, cuenta).intentLogros();

                    ri = intent -> activity.abrirHitos(intent);
                    intentMostrado.addOnSuccessListener(ri);
                } else {
                    if (this.isFinishing()) return;
                    new Builder(this).setMessage(R.string.hitos_no_disponibles).setNeutralButton(android.R.string.ok, null).show();
                }
                return;

            case R.id.boton_sin_anuncios:
                if ((this.facturacionLista) && (this.detallesSinAnuncios != null)) {
                    // The store on a device may not support subscriptions even when billing
                    // connected, so support is checked before the flow is launched.
                    BillingResult checkBillingResult = this.facturacion.isFeatureSupported("subscriptions");
                    if (checkBillingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        if (!this.isFinishing())
                            new Builder(this).setMessage(R.string.problema_subscripciones).setNeutralButton(android.R.string.ok, null).show();
                        return;
                    }

                    BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(this.detallesSinAnuncios).build();
                    // The outcome arrives in procesarCompras through the listener set in
                    // iniciarFacturacion, not in onActivityResult.
                    this.facturacion.launchBillingFlow(this, params);

                } else if (!this.isFinishing())
                    new Builder(this).setMessage(R.string.tienda_no_disponible).setNeutralButton(android.R.string.ok, null).show();
                return;

            case R.id.boton_tut:
                this.analytics.logEvent("tutorial_begin", null);
                i = new Intent(this, TutorialActivity.class);
                break;

            case R.id.boton_conectar:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Dranedor para Android");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "¡El primer juego de #Dranedor para Android! De Juegos Ejemplo: https://play.google.com/store/apps/details?id=ixrabex.dranedor");

                i = Intent.createChooser(shareIntent, "Comparte el Dranedor");
                break;

            case R.id.boton_novedades:
                mostrarDialogoNovedades();
                return;

            case R.id.boton_signin:
                // Inicia el flujo interactivo de autenticación
                startActivityForResult(this.clienteLogin.getSignInIntent(), 9001);
                return;

            case R.id.boton_signout:
                 // This also sets loginIniciado, so leaving and returning to this screen will not
                 // sign the user back in silently.
                 cerrarSesion();
                return;

            default:
                return;
        }
        startActivity(i);
    }

    /**
     * Counts the session, prepares sign-in and ads, schedules reminders and starts billing. Every
     * pending flag is set first, so the menu stays disabled until mostrarDialogosInicio clears
     * them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);

        // Creamos el registro de estadísticas de uso
        this.analytics = FirebaseAnalytics.getInstance(this);

        // Cliente de inicio de sesión para los juegos de Google
        GoogleSignInOptions opcionesJuegos = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        this.clienteLogin = GoogleSignIn.getClient(this, opcionesJuegos);

        // Manejador para utilizar en los temporizadotres
        manejador = new Handler();

        for (int id : InicioActivity.botonesMenu)
            findViewById(id).setOnClickListener(this);

        final InicioActivity activity = this;
        final OnInitializationCompleteListener ligadura = status -> activity.alInicializarAnuncios(status);

        // Initialization completes asynchronously in alInicializarAnuncios, which sets
        // anunciosListos and loads the first ad.
        MobileAds.initialize(this, ligadura ); // Inicializa el SDK de anuncios
        SharedPreferences preferencias = this.getSharedPreferences("init", MODE_PRIVATE);

        // ¿Muestro el diálogo de novedades o no?
        if (!preferencias.getBoolean("novedades_mostradas15", false)) {
            // The key is written by mostrarDialogoNovedades, so the news dialog is queued
            // automatically only until it has been shown once.
            this.mostrarNovedades = true;
        }

        // Actualizamos el contador de sesiones
        this.sesiones = preferencias.getInt("sesiones", 0);
        // The incremented count is saved straight away, so every onCreate counts as a session.
        this.sesiones++;

        SharedPreferences.Editor editorPreferencias = preferencias.edit();
        editorPreferencias.putInt("sesiones", this.sesiones);
        editorPreferencias.apply();

        // Every tenth session queues the other-games dialog: sessions 10, 20 and 30 do, session 11
        // does not. The same count also sets the ad chance in debeMostrarAnuncio.
        if ((this.sesiones % 10) == 0) this.mostrarOtrosJuegos = true;

        // Planificamos las notificaciones si la versión del sistema lo permite
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Alarms are scheduled only from API 23, the level at which the FLAG_IMMUTABLE used
            // for their PendingIntents exists.
            this.programarNotificaciones();
        }

        // Nos preparamos para dar la bienvenida al usuario
        this.pendienteDialogos = true;
        // All three flags start true so that actualizarBotones shows the waiting overlay. Billing
        // clears cargando, sign-in clears esperandoLogin and mostrarDialogosInicio clears
        // pendienteDialogos.
        this.esperandoLogin = true;
        this.cargando = true;

        actualizarBotones();
        // The billing result, or the cached fallback, ends the cargando state through
        // guardarEstadoCompra.
        this.iniciarFacturacion();
    }

    protected void onDestroy() {
        super.onDestroy();
        // facturacion is always built in onCreate, so it is set by the time this runs.
        this.facturacion.endConnection();
    }

    protected void onResume() {
        super.onResume();

        // Refreshes the cached ad each time the menu becomes visible, for example after the game
        // closes and its ad has been used.
        cargarAnuncio();

        // mientras el usuario se está conectando, deshabilitamos todos los botones y mostramos una spinner
        this.esperandoLogin = true;
        actualizarBotones();

        // Silent sign-in runs on every resume until the user signs out, and its callback clears
        // esperandoLogin.
        if (!this.loginIniciado)
            intentarInicioSesionSilencioso();
        else
            this.esperandoLogin = false;

        // If billing and sign-in are both finished, the dialogs show now. Otherwise a fallback
        // fires after 3000 ms and shows them even without an answer. mostrarDialogosInicio removes
        // this timer when a callback reaches it first.
        if (!cargando && !esperandoLogin) {
            mostrarDialogosInicio();
        } else {
            final InicioActivity activity = this;
            manejador.postDelayed(() -> activity.mostrarDialogosInicio(), 3000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        this.esperandoLogin = true;
        actualizarBotones();
        // Drops the dialog timer and any posted callbacks so that no dialog is built while the
        // activity is stopped; onResume posts them again.
        manejador.removeCallbacksAndMessages(null);
    }

    private void intentarInicioSesionSilencioso() {
        // Try to sign in without resorting to displaying the sign-in UI
        final InicioActivity activity = this;
        // Registering with this activity ties the listener to its lifecycle, so the listener is
        // removed when the activity stops.
        this.clienteLogin.silentSignIn().addOnCompleteListener(this, resultado -> activity.alIniciarSesion(resultado) );
    }

    /**
     * Runs whether or not the silent sign-in succeeded. The login event is logged only when an
     * account is present, and scores are synced, or just the local stats loaded, either way.
     */
    private void alIniciarSesion(Task<GoogleSignInAccount> resultado) {
        if (this.estaConectado()) {
            final Bundle info = new Bundle();
            info.putString("method", "Google");
            this.analytics.logEvent("login", info);
        }

        sincronizarPuntuaciones();

        this.esperandoLogin = false;
        // Comprobamos si todavía estamos cargando
        if (!cargando) {
            final InicioActivity activity = this;
            manejador.post(() -> activity.mostrarDialogosInicio());
        }
    }

    // Termina la sesión actual cuando el usuario pulsa sobre el botón
    private void cerrarSesion() {
        // Set before the connected check, so even a sign-out tap while disconnected stops silent
        // sign-in on later resumes.
        this.loginIniciado = true;
        if (!estaConectado()) return;

        // The buttons are not refreshed here. alCerrarSesion clears the flag and refreshes them
        // whatever the sign-out result.
        this.esperandoLogin = true;
        final InicioActivity activity = this;
        // Sign out
        this.clienteLogin.signOut().addOnCompleteListener(this, resultado -> activity.alCerrarSesion(resultado) );
    }

    // Al terminar la desconexión de los juegos de Google
    private void alCerrarSesion(Task<Void> resultado) {
        this.esperandoLogin = false;
        actualizarBotones();
    }

    // Nos permite saber si tenemos que mostrar un anuncio o no (y cuando)
    private boolean debeMostrarAnuncio() {
        // Randomly decides whether to show an ad before the game. It needs more than 50000 ms
        // since the last shown ad, as stored by mostrarAnuncioYLanzar, and more than 20 sessions.
        // The chance rises with sessions: 1 in 2 for 21–50, 2 in 3 for 51–100, 3 in 4 above 100. A
        // missing timestamp reads as 0 and passes the time test.
        if (this.sinAnuncios) return false;

        SharedPreferences preferencias = this.getSharedPreferences("DranedorConfigFILE", MODE_PRIVATE);

        long tiempoDesdeAnuncio = preferencias.getLong("timestamp_anuncio", 0); // Para evitar que se junten los anuncios
        Random generador = new Random();
        int pAnuncio = -1;
        if (new Date().getTime() - tiempoDesdeAnuncio > 50000) {
            if (this.sesiones > 100) {
                pAnuncio = generador.nextInt(4);
            } else if (this.sesiones > 50) {
                pAnuncio = generador.nextInt(3);
            } else if (this.sesiones > 20) {
                pAnuncio = generador.nextInt(2);
            }
        }

        return (pAnuncio > 0);
    }

    // Recibe el resultado del inicio de sesión en los juegos de Google
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Only the interactive sign-in request 9001 is handled; the leaderboard and achievement
        // results (5001, 5000) are ignored.
        super.onActivityResult(requestCode, responseCode, intent);

        // Resultado del flujo de autenticación
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                // getResult throws ApiException when sign-in fails or is cancelled, which leads to
                // the error dialog below.
                task.getResult(ApiException.class);
                if (this.estaConectado()) {
                    final Bundle info = new Bundle();
                    info.putString("method", "Google");
                    this.analytics.logEvent("login", info);
                }
                this.esperandoLogin = false;
                actualizarBotones();
                // Scores are synced only after success; a failure leaves the local stats as they
                // were.
                sincronizarPuntuaciones();
            } catch (ApiException e) {
                this.esperandoLogin = false;
                actualizarBotones();
                if (!this.isFinishing())
                    new Builder(this).setMessage(R.string.signin_other_error).setNeutralButton(android.R.string.ok, null).show();
            }
        }
    }

    // Muestra el lanzador de anuncios como mejor convenga
    private void mostrarAnuncioYLanzar(final Intent a) {
        // Starts the intent directly when no ad is cached, for example before the first load has
        // finished.
        if ((this.sinAnuncios) || (this.anuncioIntersticial == null))
            startActivity(a);
        else {
            InterstitialAd anuncio = this.anuncioIntersticial;
            // This callback is what starts the game, so it must be set before show(). The intent
            // is captured through the final parameter a.
            anuncio.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdShowedFullScreenContent() {
                    SharedPreferences.Editor editorPreferencias;
                    SharedPreferences preferencias = getSharedPreferences("DranedorConfigFILE", MODE_PRIVATE);
                    editorPreferencias = preferencias.edit();
                    // debeMostrarAnuncio compares against this timestamp to keep ads at least 50
                    // seconds apart.
                    editorPreferencias.putLong("timestamp_anuncio", new Date().getTime());
                    editorPreferencias.apply();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    anuncioIntersticial = null;
                    startActivity(a);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // The ad is single-use. Clearing it lets cargarAnuncio load a new one on the
                    // next resume.
                    anuncioIntersticial = null;
                    startActivity(a);
                }
            });
            anuncio.show(this);
        }
    }

    private void mostrarDialogoOtrosJuegos() {
        if (this.isFinishing()) return;

        // Clears the every-tenth-session flag when the dialog is shown.
        this.mostrarOtrosJuegos = false;
        ImageView vistaImg;
        vistaImg = new ImageView(this);
        vistaImg.setImageResource(R.drawable.otros_juegos);
        final InicioActivity activity = this;
        vistaImg.setOnClickListener(v -> activity.abrirOtrosJuegos(v));

        ScrollView layout = new ScrollView(this);
        layout.addView(vistaImg);

        // The image is the dialog body, wrapped in a ScrollView so it can scroll. Tapping it opens
        // the URL from resources in a browser through abrirOtrosJuegos.
        new Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.titulo_juegos_don_naipe)
                .setView(layout)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void abrirOtrosJuegos(View v) {
        Intent navegador = new Intent(Intent.ACTION_VIEW);
        navegador.setData(Uri.parse(this.getResources().getString(R.string.url_juegos_don_naipe)));
        startActivity(navegador);
    }


    private void mostrarDialogoNovedades() {
        if (this.isFinishing()) return;

        ScrollView layout = new ScrollView(this);
        TextView tt = new TextView(this);
        String masNovedades = "¡Estrenamos la versión 1.5 del Dranedor!\n  * Nuevos recursos gráficos\n  * Adaptación a tabletas mejorada\n  * Corrección de errores";
        tt.setText(masNovedades);
        tt.setPadding(25, 0, 25, 0);
        layout.addView(tt);

        new Builder(this)
                .setTitle("Novedades del Dranedor")
                .setView(layout)
                .setPositiveButton(R.string.ok, (dialog, id) -> cerrarNovedades(dialog, id))
                .create().show();
        // The flag and the saved key are set however the dialog was opened, so opening the news
        // from its button also stops the automatic display on later starts.
        this.mostrarNovedades = false;

        SharedPreferences.Editor editorPreferencias;
        SharedPreferences preferencias = this.getSharedPreferences("init", MODE_PRIVATE);
        editorPreferencias = preferencias.edit();
        editorPreferencias.putBoolean("novedades_mostradas15", true);
        editorPreferencias.apply();
    }


    /**
     * Left empty because AlertDialog dismisses itself after a button click.
     */
    private static void cerrarNovedades(DialogInterface dialog, int id) {
    }

    // Pregunta al usuario si quiere recuperar la partida guardada
    private void preguntarRecuperarPartida() {
        if (this.isFinishing()) return;

        final String tit = this.getResources().getString(R.string.titulo_recuperar_partida);
        final String msg = this.getResources().getString(R.string.mensaje_recuperar_partida);

        // The labels are swapped against the button roles: the positive button carries the "no"
        // text and discards the save through nuevaPartida, and the negative carries "si" and
        // continues. The dialog is not cancelable, so one of the two must be chosen.
        new AlertDialog.Builder(this)
                .setTitle(tit)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.no, (dialog, id) -> nuevaPartida(dialog, id))
                .setNegativeButton(R.string.si, (dialog, id) -> continuarPartidaGuardada(dialog, id))
                .create().show();
    }

    /**
     * Clears the saved-game flag so hayPartidaGuardada returns false next time, then counts the
     * game as abandoned.
     */
    private void nuevaPartida(DialogInterface dialog, int id) {
        SharedPreferences.Editor ed = this.getSharedPreferences("DranedorSaveGameFILE", MODE_PRIVATE).edit();
        ed.putBoolean("partida_grabada", false);
        ed.apply();

        // Descartamos la partida guardada y la contamos en las estadísticas
        if (this.estadisticas == null) {
            // The stats may not be loaded yet if no sign-in callback has run, so they are loaded
            // here.
            this.estadisticas = new GameStats();
            this.estadisticas.load(this);
            this.estadisticasModificadas = false;
        }
        this.estadisticas.partidasAbandonadas++; // Una partida más
        // A GameSettings is constructed with this context before the static getInstance() is read.
        // "Larga", "Normal" and "Corta" each have a counter; any other value raises only the
        // total.
        new GameSettings(this);
        switch (GameSettings.getInstance().getGameLength()) {
            case "Larga":
                this.estadisticas.largaAbandonadas++;
                break;
            case "Normal":
                this.estadisticas.normalAbandonadas++;
                break;
            case "Corta":
                this.estadisticas.cortaAbandonadas++;
                break;
        }
        // Saved immediately, independently of the sync chain's estadisticasModificadas flag.
        this.estadisticas.save(this);
    }

    /**
     * Starts the game with the same extras and the same random ad check as boton_jugar.
     */
    private void continuarPartidaGuardada(DialogInterface dialog, int id) {
        Intent i = new Intent(this, DranedorActivity.class);
        i.putExtra("ixrabex.dranedor.sin_anuncios", this.sinAnuncios);
        i.putExtra("ixrabex.dranedor.conectar", estaConectado());

        if (debeMostrarAnuncio())
            this.mostrarAnuncioYLanzar(i);
        else
            startActivity(i);
    }

    private void mostrarDialogosInicio() {
        // Billing, sign-in and the 3-second fallback all arrive here. Removing every pending
        // message first cancels the other paths already posted, so this code does not run again
        // through a queued call.
        manejador.removeCallbacksAndMessages(null);

        // Claro, tenemos GDPR :D
        boolean consentimientoDado = this.getSharedPreferences("init", MODE_PRIVATE).getBoolean("consentimiento", false);
        // Without stored consent, the consent dialog is shown once per activity instance and the
        // method returns early. The flags stay set and the menu stays disabled until acceptance
        // calls back into this method.
        if (!consentimientoDado) {
            if (this.isFinishing() || (this.consentimientoMostrado)) return;
            this.consentimientoMostrado = true;

            ViewGroup vistaDialogo = (ViewGroup) findViewById(R.id.boton_jugar).getParent();
            View layoutConsentimiento = LayoutInflater.from(this).inflate(R.layout.layout_dar_consentimiento, vistaDialogo, false);
            TextView tt = layoutConsentimiento.findViewById(R.id.enlace_privacidad);
            tt.setMovementMethod(LinkMovementMethod.getInstance());

            String tituloUsuario = this.getResources().getString(R.string.tit_dar_consentimiento);

            final InicioActivity activity = this;
            // The positive button carries the "no" text and leads to an explanation and then a
            // second consent dialog. The negative carries "aceptar" and stores consent directly.
            new AlertDialog.Builder(this)
                 .setTitle(tituloUsuario)
                 .setView(layoutConsentimiento)
                 .setIcon(android.R.drawable.ic_dialog_alert)
                 .setCancelable(false)
                 .setPositiveButton(R.string.no, (dialog, id) -> activity.mostrarAvisoConsentimiento(tituloUsuario, vistaDialogo, dialog, id))
                 .setNegativeButton(R.string.aceptar, (dialog, id) -> activity.aceptarConsentimientoDirecto(dialog, id))
                 .create()
                 .show();

            return;
        }

        // Still being in the cargando state here means the store has not answered, for example
        // when the 3000 ms fallback fires first. ocultarCargando is false so this call posts
        // nothing; cargando is cleared below instead.
        if (this.cargando) {
            // La facturación no respondió a tiempo: usamos el estado guardado
            guardarEstadoCompra(true, false);
        }

        // Exactly one startup dialog is shown, in this priority: saved-game recovery, other games,
        // news, then Presentacion. pendienteDialogos is set only in onCreate, so the remaining
        // choices are not revisited in this activity.
        if (this.pendienteDialogos && !this.isFinishing()) { // Muestra los diálogos sólo una vez
            this.pendienteDialogos = false;

            if (hayPartidaGuardada()) {
                preguntarRecuperarPartida();
            } else if (this.mostrarOtrosJuegos) {
                mostrarDialogoOtrosJuegos();
            } else if (this.mostrarNovedades) {
                mostrarDialogoNovedades();
            } else {
                Presentacion.mostrar(this);
            }
        }

        // Clearing both flags here, whatever billing and sign-in have done, is what re-enables the
        // menu after the fallback timer.
        this.cargando = false;
        this.esperandoLogin = false;
        actualizarBotones();
    }

    /**
     * First step of the "no" path. It explains why consent is needed, and its only button reopens
     * the consent dialog through mostrarConsentimiento.
     */
    private void mostrarAvisoConsentimiento(final String tituloUsuario, ViewGroup vistaDialogo, DialogInterface dialog, int id) {
        final InicioActivity activity = this;

        String msg = this.getResources().getString(R.string.info_no_consentimiento);
        new AlertDialog.Builder(this)
                .setTitle(tituloUsuario)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(R.string.ok, (dialog1, id1) -> activity.mostrarConsentimiento(vistaDialogo, tituloUsuario, dialog1, id1))
                .create()
                .show();
    }

    /**
     * Consent given from the second dialog is stored, logged as an analytics event, and the
     * startup sequence resumes. aceptarConsentimientoDirecto does the same without the event.
     */
    private void aceptarConsentimiento(DialogInterface dialog, int id) {
        SharedPreferences preferencias = this.getSharedPreferences("init", MODE_PRIVATE);
        SharedPreferences.Editor editorPreferencias = preferencias.edit();
        editorPreferencias.putBoolean("consentimiento", true);
        editorPreferencias.apply();

        this.analytics.logEvent("consentimiento", null);
        // With consent now stored, this call passes the consent check and runs the rest of the
        // startup flow.
        mostrarDialogosInicio();
    }

    private void aceptarConsentimientoDirecto(DialogInterface dialog, int id) {
        SharedPreferences preferencias = this.getSharedPreferences("init", MODE_PRIVATE);
        SharedPreferences.Editor editorPreferencias = preferencias.edit();
        editorPreferencias.putBoolean("consentimiento", true);
        editorPreferencias.apply();

        mostrarDialogosInicio();
    }

    /**
     * Second and last consent dialog. "salir" finishes the activity without storing anything, so
     * consent is asked again on the next start; "aceptar" stores it.
     */
    private void mostrarConsentimiento(ViewGroup vistaDialogo, String tituloUsuario, DialogInterface dialog, int id) {
        final InicioActivity activity = this;
        View layoutConsentimiento = LayoutInflater.from(this).inflate(R.layout.layout_dar_consentimiento, vistaDialogo, false);
        TextView tt = layoutConsentimiento.findViewById(R.id.enlace_privacidad);
        tt.setMovementMethod(LinkMovementMethod.getInstance());

        new AlertDialog.Builder(this)
                .setTitle(tituloUsuario)
                .setView(layoutConsentimiento)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(R.string.salir, (dialog1, id1) -> activity.salir(dialog1, id1))
                .setNegativeButton(R.string.aceptar, (dialog1, id1) -> activity.aceptarConsentimiento(dialog1, id1))
                .create()
                .show();
    }

    private void salir(DialogInterface dialog, int id) {
         this.finish();
    }

    /**
     * anunciosListos is what lets cargarAnuncio proceed; the initialization status itself is not
     * examined.
     */
    private void alInicializarAnuncios(InitializationStatus inicializationStatus) {
        this.anunciosListos = true;
        this.cargarAnuncio();
    }

    // Cerramos la ventana de privacidad
    private static void cerrarPolitica(DialogInterface dialog, int id) {}

    // Abre la ventana de clasificaciones de los juegos de Google
    private void abrirClasificacion(Intent i) {
        // Request code 5001 is not handled in onActivityResult, so returning from the leaderboard
        // only triggers the usual onResume work.
        startActivityForResult(i, 5001);
    }

    // Abre la ventana de logros de los juegos de Google
    private void abrirHitos(Intent i) {
        // Request code 5000 is likewise ignored by onActivityResult; returning from the
        // achievements screen runs only onResume.
        startActivityForResult(i, 5000);
    }
}
