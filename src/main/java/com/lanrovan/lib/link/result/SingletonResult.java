/*
 * Routing outcome with no data, handed out as one eagerly created shared instance.
 */
package com.lanrovan.lib.link.result;

public class SingletonResult implements Outcome {

    private static SingletonResult instance = new SingletonResult();

    public static SingletonResult getInstance() {
        return instance;
    }


}
