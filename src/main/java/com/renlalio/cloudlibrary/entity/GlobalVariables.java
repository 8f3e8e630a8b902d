/*
 * Keeps one shared GlobalVariables instance in a static field. getInstance fills it on the first
 * call with the result of j.c under key TAG, or, when that gives null, with a new instance that is
 * first handed to j.a. reset hands the current object to j.a under the same key.
 */
package com.renlalio.cloudlibrary.entity;

import com.renlalio.common.utils.j;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

public class GlobalVariables implements Serializable, Cloneable {

    private static final String TAG = "GlobalVariables";
    private static final long serialVersionUID = 1L;
    private static GlobalVariables instance;

    private GlobalVariables() {
    }

    public static GlobalVariables getInstance() {
        if (instance == null) {
            GlobalVariables g = (GlobalVariables) j.c(TAG);
            if (g == null) {
                g = new GlobalVariables();
                j.a(TAG, g);
            }
            instance = g;
        }
        return instance;
    }

    private GlobalVariables readResolve() throws ObjectStreamException, CloneNotSupportedException {
        // After deserialization the shared instance is replaced by a clone of the object just
        // read, so getInstance returns that clone afterwards.
        instance = (GlobalVariables) clone();
        return instance;
    }

    private void readObject(ObjectInputStream out) throws IOException, ClassNotFoundException {
        out.defaultReadObject();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void reset() {
        j.a(TAG, this);
    }
}
