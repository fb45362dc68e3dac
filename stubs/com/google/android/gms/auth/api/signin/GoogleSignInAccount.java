// Stand-in for Google sign-in's GoogleSignInAccount (not the real SDK): the signed-in player.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    GoogleSignInAccount() {
    }
}
