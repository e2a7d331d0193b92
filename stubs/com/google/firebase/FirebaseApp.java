// Stand-in for com.google.firebase.FirebaseApp (firebase-common), which no registry here serves.
// There is no backend to set up: initializeApp only hands back the single app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
