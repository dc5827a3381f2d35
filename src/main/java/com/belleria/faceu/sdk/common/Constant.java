package com.belleria.faceu.sdk.common;

public class Constant {
    /**
     * Name of the library the engines belong to, set once by each engine class.
     */
    private static String libName;

    public static void setLibName(String name) {
        libName = name;
    }
}
