/*
 * An immutable pair of a message and a name, set once in the constructor and read through getters;
 * it does not implement BaseModel.
 */
package com.minobex.jiazhanghui.mode;

public class SchoolEvent {

    private String mMsg;
    private String name;

    public SchoolEvent(String msg, String name) {
        this.mMsg = msg;
        this.name = name;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getName() {
        return name;
    }
}
