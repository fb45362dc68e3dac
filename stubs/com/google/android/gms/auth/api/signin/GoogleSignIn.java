// Stand-in for Google sign-in's GoogleSignIn (not the real SDK). The session is kept on the device
// (SharedPreferences "google_signin_stub", key "cuenta": the account name, absent when signed out).
// It opens when a sign-in result Intent carries an account name in the extra EXTRA_CUENTA and
// stays open until GoogleSignInClient.signOut().
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    /** The sign-in result's extra with the account name (what the sign-in screen would return). */
    public static final String EXTRA_CUENTA = "stubs.signin.CUENTA";

    // The application, kept by getClient for results that arrive without a context.
    private static Context aplicacion;

    static SharedPreferences sesion(Context context) {
        aplicacion = context.getApplicationContext();
        return aplicacion.getSharedPreferences("google_signin_stub", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        sesion(context);
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sesion(context).getString("cuenta", null) != null ? new GoogleSignInAccount() : null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String cuenta = data == null ? null : data.getStringExtra(EXTRA_CUENTA);
        // This also fails when no context has been seen yet; the real call needs only the Intent.
        if (cuenta == null || aplicacion == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        sesion(aplicacion).edit().putString("cuenta", cuenta).apply();
        return Tasks.forResult(new GoogleSignInAccount());
    }
}
