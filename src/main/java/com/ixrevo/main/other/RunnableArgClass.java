package com.ixrevo.main.other;

/**
 * A Runnable that carries its result: the caller sets state (DialogUtils: 1 confirm, 2 cancel;
 * ImgUtils: 1 success, 0 failure) and, for saved or downloaded images, path, then calls run().
 */
public abstract class RunnableArgClass implements Runnable {
    public int state;
    public String path;
}
