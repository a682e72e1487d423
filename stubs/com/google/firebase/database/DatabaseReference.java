// Stand-in for Firebase Realtime Database's reference to a node.
package com.google.firebase.database;

public class DatabaseReference {
}
