// Stand-in for the crash-reporting kit's event logger: getInstance() always works, nothing is sent.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() { return INSTANCE; }
}
