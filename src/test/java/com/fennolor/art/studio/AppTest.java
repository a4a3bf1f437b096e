/*
 * Base class for the app's Robolectric tests. The class-level hook starts the shared content
 * server through MainActivityTest before any subclass test runs. The after-each hook clears the
 * sign-in property, the Firebase user and the AppSession statics, so that no test sees another
 * test's state.
 */
package com.fennolor.art.studio;

import com.fennolor.art.studio.activity.MainActivityTest;
import com.fennolor.art.studio.time.AppSession;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * The app's tests: one content server for all, and each test starts signed out on a fresh
 * database.
 */
public abstract class AppTest {

    @BeforeClass
    public static void contentServer() throws Exception {
        MainActivityTest.server();
    }

    @After
    public void resetSession() throws Exception {
        System.clearProperty("signin.account");
        FirebaseAuth.getInstance().signOut();
        AppSession.currentUser = null;
        AppSession.config = null;
        // Nulls FirebaseDatabase's private static field named instance by reflection;
        // getDeclaredField throws NoSuchFieldException if the library has no field by that name.
        Field database = FirebaseDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
    }
}
