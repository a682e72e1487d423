// Stand-in for the Firebase ktx entry object that the ktx extensions hang on.
package com.google.firebase.ktx

object Firebase
