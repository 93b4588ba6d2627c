package com.cytenia.object;

/**
 * One entry of the option menu: its title and drawable resource.
 */
public class OptionMenu {

    public String title;
    /**
     * A drawable resource id; both fields stay public and mutable.
     */
    public int resource;

    public OptionMenu(String title, int resource) {
        this.title = title;
        this.resource = resource;
    }
}
