package com.wellaren.data;

/** A bundled module: a web page ("Web") or a forum ("Forum", with its server's address). */
public final class Module {
    public long id;
    public String guid;
    public String title;
    public String type;
    public String url;

    public String getGuid() {
        return guid;
    }

    @Override
    public String toString() {
        return title;
    }
}
