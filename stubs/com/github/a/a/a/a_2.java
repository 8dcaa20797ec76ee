// Stand-in for the FFmpeg wrapper's "a command is already running" exception.
package com.github.a.a.a;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
