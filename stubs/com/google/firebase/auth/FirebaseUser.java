// Stand-in for Firebase Authentication (not served here): the signed-in user; see README.
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
