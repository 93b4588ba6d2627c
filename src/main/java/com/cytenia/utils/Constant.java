package com.cytenia.utils;

public class Constant {
    // 1 while the usage-access permission is missing (no foreground app can be read), else 0.
    public static int app_permission;
}
