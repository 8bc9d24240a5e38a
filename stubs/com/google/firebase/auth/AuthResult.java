// Stand-in for Firebase Authentication (not served here): the result of a sign-in; see README.
package com.google.firebase.auth;

public interface AuthResult {
}
