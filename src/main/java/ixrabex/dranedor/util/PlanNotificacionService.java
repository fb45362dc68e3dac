/*
 * Runs when a scheduled alarm fires. It clears earlier notifications, registers the channel on
 * Android 8 and later, and picks a random reminder text from a string array. It then posts that
 * text under the id carried by the intent, and tapping the notification opens InicioActivity. As
 * an IntentService, the work in onHandleIntent runs off the main thread.
 */
package ixrabex.dranedor.util;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import ixrabex.dranedor.R;
import ixrabex.dranedor.actividades.InicioActivity;

import java.util.Random;

public class PlanNotificacionService extends IntentService {

    public PlanNotificacionService() {
        super("Servicio de notificaciones planificadas de Dranedor");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra falls back to 0, the same id the first alarm uses.
        int mNotificationId = intent.getIntExtra("ixrabex.dranedor.notificationId", 0);
        NotificationManager mNotificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(mNotificationManager != null) {
            // Clearing everything first means at most one reminder from this app stays visible.
            mNotificationManager.cancelAll();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Notificaciones del Dranedor";
            String description = "Canal de notificaciones del Dranedor";
            // This id must match the one passed to the builder below. Creating an already existing
            // channel again on every run is allowed and keeps the user's settings for it.
            NotificationChannel mChannel = new NotificationChannel("CanalNotificacionesDranedor", name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(description);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        String[] mensajes = getResources().getStringArray(R.array.notif_recordatorio_array);
        // The array must be non-empty, since nextInt(0) throws IllegalArgumentException.
        int rnd = new Random().nextInt(mensajes.length);
        String mensaje = mensajes[rnd];

        Bitmap bmLarge = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "CanalNotificacionesDranedor")
                        .setSmallIcon(R.drawable.icono_notificacion)
                        .setLargeIcon(bmLarge)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(mensaje)
                        .setTicker(mensaje)
                        .setAutoCancel(true);

        Intent resultIntent = new Intent(this, InicioActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
        if(mNotificationManager != null) {
            // Posting under an id that is already shown replaces that notification instead of
            // adding another.
            mNotificationManager.notify(mNotificationId, mBuilder.build());
        }
    }
}
