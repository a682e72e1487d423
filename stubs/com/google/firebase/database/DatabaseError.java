// Stand-in for Firebase Realtime Database's error.
package com.google.firebase.database;

public class DatabaseError {
}
