// Stand-in for Google sign-in's GoogleSignInClient (not the real SDK): answers from the session
// GoogleSignIn keeps on the device.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount cuenta = GoogleSignIn.getLastSignedInAccount(context);
        return cuenta != null ? Tasks.forResult(cuenta)
                : Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    public Task<Void> signOut() {
        GoogleSignIn.sesion(context).edit().remove("cuenta").apply();
        return Tasks.forResult(null);
    }
}
