// Stand-in for Google sign-in's GoogleSignInClient (not the real SDK): answers from the session
// GoogleSignIn keeps on the device.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import errores.ExcepcionApi;
import tareas.EstadoSesion;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** The interactive sign-in; its result Intent goes to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent("stubs.signin.INICIAR_SESION");
    }

    /** Silent sign-in: succeeds only while a session is open. */
    public EstadoSesion<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount cuenta = GoogleSignIn.getLastSignedInAccount(context);
        return new EstadoSesion<>(cuenta, cuenta != null ? null : new ExcepcionApi("signed out"));
    }

    /** Sign-out. */
    public EstadoSesion<Void> B() {
        GoogleSignIn.sesion(context).edit().remove("cuenta").apply();
        return new EstadoSesion<>(null, null);
    }
}
