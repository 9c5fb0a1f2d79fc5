// Stand-in for the document database's read source choice.
package com.google.firebase.firestore;

public enum Source { DEFAULT, SERVER, CACHE }
